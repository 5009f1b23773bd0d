/*
 * Runs a sign-up screen. Each edit of the email field is checked against a remote service, the
 * form is validated locally when the register button is tapped, and the account data is then
 * posted to a sign-up endpoint. The email watcher clears isAvaliable and isExist and calls
 * cekUsername, whose response may set one of them again. The button handler reads these flags to
 * choose between a dialog and Register. Register sets isSukses before calling ShowDialogRegister,
 * and the dialog's OK button reads isSukses and isExist to decide whether to open loginActivity.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field state is shared between the click handler, the watcher and the Volley callbacks, which all
 * run on the main thread, so the flags need no locking.
 */
public class FormRegisterBasic extends AppCompatActivity{
    Button btn_register, btn_ok;
    EditText input_email, input_name, input_nomor;
    ShowHidePasswordEditText input_password, input_konfirmasi;
    TextInputLayout signup_input_layout_email, signup_input_layout_name, signup_input_layout_hp, signup_input_layout_password, signup_input_layout_konfirmasi;
    /**
     * These three flags start false and are the only link between the asynchronous email check,
     * the button handler and the dialog's OK button.
     */
    Boolean isAvaliable=false;
    Boolean isSukses=false;
    Boolean isExist=false;
    TextView tv_header, tv_notifikasi;
    /**
     * These hold name, phone and email as read at the moment of the click and are used only to
     * choose the empty-field messages.
     */
    String value1,value2,value3;
    /**
     * The queue is created lazily by whichever network method runs first and is then reused by
     * both.
     */
    RequestQueue requestQueue;
    /**
     * The icons are reloaded and given bounds on every cekUsername call.
     */
    Drawable addIconfalse, addIconTrue;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_register_basic);
        analytic = FirebaseAnalytics.getInstance(this);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        analytic = FirebaseAnalytics.getInstance(this);
        // The screen-view event is logged on every onCreate, including when the activity is
        // recreated.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "FormRegisterActivity");
        analytic.logEvent("ScreenView", bundle);

        // The toolbar's up arrow behaves exactly like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_register=findViewById(R.id.btn_register);
        input_email=findViewById(R.id.input_email);
        signup_input_layout_email=findViewById(R.id.signup_input_layout_email);
        input_name=findViewById(R.id.input_name);
        signup_input_layout_name=findViewById(R.id.signup_input_layout_name);
        input_nomor=findViewById(R.id.input_nomor);
        signup_input_layout_hp=findViewById(R.id.signup_input_layout_hp);
        input_password=findViewById(R.id.input_password);
        signup_input_layout_password=findViewById(R.id.signup_input_layout_password);
        input_konfirmasi=findViewById(R.id.input_konfirmasi);
        signup_input_layout_konfirmasi=findViewById(R.id.signup_input_layout_konfirmasi);

        // The watcher is attached after all views are bound, because afterTextChanged reads
        // input_email directly.
        input_email.addTextChangedListener(emailWatcher);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                value1=input_name.getText().toString();
                value2=input_nomor.getText().toString();
                value3=input_email.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "Register");
                analytic.logEvent("action", bundle);

                // Checks run in a fixed order: email format, then empty fields, then the server
                // availability flags, then password strength, then confirmation. Only when all of
                // them pass is Register called.
                if(isValidEmail(input_email.getText().toString())){
                    // String.matches("") is true only for a zero-length string, so a field holding
                    // just spaces counts as filled here.
                    if(input_name.getText().toString().matches("") || input_password.getText().toString().matches("") ||
                            input_email.getText().toString().matches("") || input_nomor.getText().toString().matches("")) {
                        isSukses= false;
                        if (TextUtils.isEmpty(value1)) {
                            input_name.setError("Mohon Masukan Nama Anda");
                        }
                        else
                            signup_input_layout_name.setError(null);
                        if (TextUtils.isEmpty(value2)) {
                            input_nomor.setError("mohon Masukan No Hp Anda");
                        }
                        else
                            signup_input_layout_hp.setError(null);
                    }  else {
                        // isAvaliable becomes true only when a check answers 188 while the field
                        // holds a valid address. Before any answer arrives it is still false.
                        // isExist is set by a non-188 answer, and both flags are cleared on every
                        // edit of the email field.
                        if(!isAvaliable){
                            isSukses= false;
                            if(isExist)
                                ShowDialogRegister("Akun Sudah Terdaftar", "Username Anda sudah terdaftar di aplikasi yang berlogo 'Powered by t-money'\n\nSilakan login menggunakan Password yang sudah Anda miliki.");
                            else
                                ShowDialogRegister("Gagal Register", "Email yang anda masukkan tidak valid.");
                        } else {
                            // The regex requires a digit, a lowercase letter and an uppercase
                            // letter, and at least 8 characters. For example, "Abcdefg1" passes,
                            // while "abcdefg1" fails for lack of an uppercase letter.
                            if(input_password.getText().toString().matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}$")){
                                // The comparison is exact and case-sensitive, so "Abcdefg1" and
                                // "abcdefg1" count as different.
                                if(input_password.getText().toString().equals(input_konfirmasi.getText().toString())){
                                    Register(input_email.getText().toString(), input_password.getText().toString(), input_name.getText().toString(), input_nomor.getText().toString());
                                }
                                else
                                    input_konfirmasi.setError("Konfirmasi password tidak sama, harap masukan kembali");
                            } else {
                                input_password.setError("Password harus mengandung huruf besar, huruf kecil, angka dan minimal 8 karakter");
                            }
                        }
                    }
                } else {
                    // This is reached for an empty email as well as a malformed one, and value3
                    // decides which message is shown.
                    isSukses= false;
                    if (TextUtils.isEmpty(value3)) {
                        input_email.setError("Mohon Masukan Email Anda");
                    }  else
                        input_email.setError("Format Email Salah");
                }
            }
        });
    }

    public static boolean isValidEmail(String email){
        String expression = "^[\\w\\.]+@([\\w-]+\\.)+[A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Each call builds a new dialog and rebinds tv_header, tv_notifikasi and btn_ok to it. The OK
     * handler reads isSukses and isExist when it is tapped, not when the dialog is shown.
     */
    public void ShowDialogRegister(String header, String body){
        final Dialog dialog = new Dialog(FormRegisterBasic.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notifikasi);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_ok = dialog.findViewById(R.id.btn_ok);
        tv_header.setText(header);
        tv_notifikasi.setText(body);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK always closes the dialog. It then opens loginActivity with
                // FLAG_ACTIVITY_CLEAR_TOP after a successful sign-up, or when the email was
                // reported as already registered. Any other failure just returns to the form.
                if(!isSukses) {
                    dialog.cancel();
                    if(isExist){
                        Intent intent = new Intent(FormRegisterBasic.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    dialog.cancel();
                    Intent intent = new Intent(FormRegisterBasic.this, loginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A POST is sent for each call. Its answer either marks the email as available, marking the
     * field with the tersedia icon, or sets isExist and puts an error on the field.
     */
    private void cekUsername(final String username){
        addIconfalse = getResources().getDrawable(R.drawable.terdaftar);
        // setCompoundDrawables draws using the bounds already set on a drawable, so both icons get
        // a 50 by 50 box before use.
        addIconfalse.setBounds(0, 0, 50, 50);
        addIconTrue = getResources().getDrawable(R.drawable.tersedia);
        addIconTrue.setBounds(0, 0, 50, 50);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.checkEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response.toString());
                        if(!username.equals(input_email.getText().toString()))
                            return;
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // result code 188: the username is still available
                            if(resObj.getString("resultCode").matches("188")){
                                // The format is checked again here, so a partly typed address that
                                // the server calls available still leaves isAvaliable false.
                                if(isValidEmail(input_email.getText().toString())){
                                    isAvaliable=true;
                                    input_email.setCompoundDrawables(null, null, addIconTrue, null);
                                } else
                                    isAvaliable=false;
                            } else {
                                // Any result code other than 188 is treated as already registered.
                                // When the button is tapped, this leads to the dialog that sends
                                // the user to login.
                                isExist= true;
                                input_email.setError("Email Anda Suadh Terdaftar");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error");
                        error.printStackTrace();
                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userName", username);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }

        };
        requestQueue.add(objectRequest);

    }

    /**
     * The request is sent with values captured at click time, so edits made while it is in flight
     * do not change what is posted.
     */
    private void Register(final String username, final String pass, final String name, final String phone) {
        // The progress dialog is dismissed on each outcome: a parsed reply, a parse failure, or a
        // network error.
        TmoneyProgressDialog.show(this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.signUp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // resultCode must be exactly "0" to count as success. Any other code
                            // shows the server's resultDesc as the failure text.
                            if(resObj.getString("resultCode").matches("0")){
                                isSukses = true;
                                ShowDialogRegister("Registrasi Berhasil", "Silahkan cek email anda \nuntuk verifikasi akun Anda");

                            } else {
                                isSukses = false;
                                ShowDialogRegister("Registrasi Gagal", resObj.getString("resultDesc"));
                            }
                            // The dismissal comes after ShowDialogRegister, so the progress
                            // indicator stays up until the result dialog has been built.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TmoneyProgressDialog.dismiss();
                            // isSukses is reset so that OK on the failure dialog stays on the
                            // form, unless isExist is still true from the email check.
                            isSukses = false;
                            ShowDialogRegister("Registrasi Gagal", "Silakan coba lagi.");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        // The Volley error is passed to ErrorHandle.onFailure with this activity
                        // as context, and no result dialog is shown on this path.
                        ErrorHandle.onFailure(FormRegisterBasic.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accType", "1");
                params.put("userName", username);
                params.put("password", pass);
                params.put("fullName", name);
                params.put("phoneNo", phone);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }

        };
        // A negative retry count leaves Volley no further attempt, so a timed-out sign-up is not
        // resent automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This standard JVM property tells the platform's HttpURLConnection, process-wide, not to
        // reuse persistent connections for later requests.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    private final TextWatcher emailWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The flags are cleared before the check is sent, so until a reply for the current text
        // arrives, the button treats the email as unchecked. A request goes out on every
        // keystroke.
        public void afterTextChanged(Editable s) {
            isAvaliable=false;
            isExist=false;
            cekUsername(input_email.getText().toString());
        }
    };


}
