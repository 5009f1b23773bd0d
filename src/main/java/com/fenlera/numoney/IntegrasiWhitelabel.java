/*
 * Links an account to a phone number: the user enters a number and PIN, and a POST sends them with
 * the username and a signature to the integration endpoint. The username and password arrive as
 * Intent extras and are kept in fields. After a successful link, isSukses is set and the result
 * dialog's OK button signs in with those same credentials. A successful sign-in stores the
 * returned user and opens MainActivity. A sign-in result of "GL-035" starts this activity again
 * with the same extras, so the user is asked to link again.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.rey.material.widget.ProgressView;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PasswordView;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyUtils;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrasiWhitelabel extends AppCompatActivity {
    Button btn_integrasi, btn_ok;
    RequestQueue requestQueue;
    EditText input_nomor;
    String username, password;
    ProgressView circularProgressBar;
    PasswordView input_pin;
    TextView tv_header, tv_notifikasi;
    private FirebaseAnalytics analytic;
    /**
     * Set by the integration response before its dialog is shown; the dialog's OK button reads it
     * to decide whether to sign in.
     */
    Boolean isSukses = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrasi_whitelabel);

        analytic = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "IntegrasiWhitelabel");
        analytic.logEvent("ScreenView", bundle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // getStringExtra returns null if the launcher did not add these extras; both values are
        // passed on unchanged to the requests.
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");


        btn_integrasi = findViewById(R.id.btn_integrasi);
        input_nomor = findViewById(R.id.input_nomor);
        input_pin = findViewById(R.id.input_pin);
        circularProgressBar = findViewById(R.id.circular_progress1);


        btn_integrasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN and phone number are read when the button is clicked, not when the
                // screen is created.
                IntegrasiWL(input_pin.getText().toString(),username,input_nomor.getText().toString());
            }
        });

    }

    /**
     * Shows a one-action dialog through TmoneyDialog. Only the yes action does anything, which is
     * to dismiss the dialog.
     */
    public void ShowDialogCekEmail(String header, String body){
        TmoneyDialog.showDialog1(this, header, body, new DialogActions() {
            @Override
            public void yesClicked(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void noClicked(Dialog dialog) {

            }
        });
    }

    /**
     * The result dialog for integration. Its OK button closes it, and when isSukses is true it
     * also starts login with the stored username and password.
     */
    public void ShowDialogIntegrasi(String header, String body){

        final Dialog dialog = new Dialog(this);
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
                if (!isSukses) {
                    dialog.cancel();

                } else {
                    dialog.cancel();
                    login(username,password);
                }
            }
        });

    }

    /**
     * Posts the PIN, username and phone number with a signature, then reports the outcome through
     * ShowDialogIntegrasi. The request queue is created on the first call and reused by login.
     */
    private void IntegrasiWL(final String pin, final String username, final String phoneno) {


        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.whitelabelint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only a resultCode of exactly "0" counts as success. Any other code
                            // shows the server's resultDesc and leaves isSukses false, so OK just
                            // closes the dialog.
                            if(obj.getString("resultCode").matches("0")){
                                isSukses = true;
                                ShowDialogIntegrasi("Integrasi Berhasil","Selamat!\nIntegrasi akun anda berhasil dilakukan.");

                            } else {
                                isSukses = false;
                                ShowDialogIntegrasi("Integrasi Gagal", obj.getString("resultDesc"));
                            }
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TmoneyProgressDialog.dismiss();
                            isSukses = false;
                            ShowDialogIntegrasi("Integrasi Gagal", "Integrasi akun anda gagal dilakukan.");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Transport and HTTP errors never reach onResponse. isSukses is left unchanged
                // here, and ErrorHandle shows the message.
                ErrorHandle.onFailure(IntegrasiWhitelabel.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userName", username);
                params.put("pin", pin);
                params.put("phoneNo", phoneno);
                // The signature is TmoneyUtils.getSHA256 over the phone number and username, the
                // same pair sent in the fields above.
                params.put("signature", TmoneyUtils.getSHA256(phoneno, username));
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                System.out.println("terminal: "+TmoneyApp.terminalApp);

                return params;
            }
        };
        // no timeout, no retries
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        // This JVM-wide property turns off HTTP keep-alive for every later HttpURLConnection in
        // the process, not only for this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);


    }
    /**
     * Signs in with the given credentials and stores the returned user record. Touches are blocked
     * while the request runs.
     */
    private void login(final String username, final String password) {

        TmoneyProgressDialog.show(this);
        // FLAG_NOT_TOUCHABLE makes the window ignore touches. Every response branch, the catch and
        // the error listener clear it again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.signIn,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog is dismissed before parsing, so every later
                            // branch and the catch start with it already closed.
                            TmoneyProgressDialog.dismiss();

                            JSONObject obj = new JSONObject(response);
                            System.out.println(obj.optString("resultCode"));
                            // Both getString calls throw when their field is missing, so even a
                            // success body without resultDesc goes to the catch.
                            String code = obj.getString("resultCode");
                            String desc = obj.getString("resultDesc");

                            if(code.matches("0")){
                                JSONObject user = obj.getJSONObject("user");

                                ModelUser modelUser = new ModelUser();

                                // getString throws JSONException for any missing field. In that
                                // case nothing is stored and the catch reports the failure.
                                modelUser.setId(0);
                                modelUser.setNama(user.getString("custName"));
                                modelUser.setBalance(user.getString("balance"));
                                modelUser.setIdTmoney(user.getString("idTmoney"));
                                modelUser.setIdFusion(user.getString("idFusion"));
                                modelUser.setToken(user.getString("token"));
                                modelUser.setTokenExpire(user.getString("tokenExpiry"));

                                UserDatasource userDb = new UserDatasource(IntegrasiWhitelabel.this);
                                // The stored record is what other screens read later through
                                // UserDatasource.getUser, such as the logout in
                                // HubungiKamiActivity.
                                userDb.insert(modelUser);

                                circularProgressBar.setVisibility(View.GONE);

                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                Intent intent = new Intent(IntegrasiWhitelabel.this,MainActivity.class);
                                // CLEAR_TOP removes any activities above an existing MainActivity
                                // in the task, so it comes back on top instead of being stacked
                                // again.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            } else if(code.matches("GL-035")){
                                circularProgressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Intent intent = new Intent(IntegrasiWhitelabel.this,IntegrasiWhitelabel.class);
                                intent.putExtra("username", username);
                                intent.putExtra("password", password);
                                startActivity(intent);

                            }else{
                                // Any other result code shows the server's description in the
                                // one-action dialog and leaves the user on this screen.
                                ShowDialogCekEmail("Gagal Login",desc);
                                circularProgressBar.setVisibility(View.GONE);
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            circularProgressBar.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            ShowDialogCekEmail("Gagal Login", "Terjadi kesalahan, silakan coba lagi.");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("error");
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();

                ErrorHandle.onFailure(IntegrasiWhitelabel.this, error);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The timestamp is read once, so the datetime field and the signature computed
                // from it always use the same value.
                String datetime = TmoneyUtils.getDateTime();

                params.put("userName", username);
                params.put("password", password);
                params.put("datetime", datetime);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                params.put("signature", TmoneyUtils.getSHA256(datetime, username));



                return params;
            }
        };

        requestQueue.add(objectRequest);
    }

}
