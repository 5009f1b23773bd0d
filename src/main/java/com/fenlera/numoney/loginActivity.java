/*
 * Runs the sign-in screen. It restores a remembered username from preferences, posts the
 * credentials to the sign-in endpoint, and opens the main screen or an integration screen
 * depending on the result code. It also offers a password-reset dialog. Every network call goes
 * through one Volley queue held in requestQueue, which is created on first use, and each request
 * builds its form fields in getParams. On create the screen asks for the phone-state permission.
 * Once it is granted, the device ID is saved, sent with the push token and kept in the imei field
 * for later logins, while the reset dialog depends on isAvaliable, which the per-keystroke
 * username check sets before the send button reads it.
 */
package com.fenlera.numoney;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rey.material.widget.ProgressView;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyUtils;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class loginActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches so that a phone-state grant leads to
     * setImei.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    Button btn_registrasi, btn_login, btn_tentang, btn_lupa_password, btn_ok, btn_upgrade, btn_faq;
    EditText et_name, input_email;
    ShowHidePasswordEditText et_password;
    Button btn_batal, btn_kirim;
    TextView tv_notifikasi, tv_header;
    /**
     * UnameValue and PasswordValue hold whatever the last load, save or delete of preferences read
     * or wrote, and each of those calls overwrites them.
     */
    private String UnameValue;
    String PasswordValue;
    private final String DefaultUnameValue ="";
    private final String DefaultPasswordValue="";
    private static final String PREFS_NAME = "preferences";
    private static final String PREF_UNAME = "Username";
    /**
     * This class never writes a real password under this key: savePreferences removes it and
     * deletePreferences sets it to an empty string.
     */
    private static final String PREF_PASSWORD = "Password";
    Typeface tf;
    String value1;
    ToggleButton toggle;
    Drawable addIconTrue, addIconfalse;
    /**
     * Shared between cekUsername, which sets it from each check reply, and the reset dialog's send
     * button, which reads it; it is not reset when a new dialog opens.
     */
    Boolean isAvaliable = false;
    ProgressView circularProgressBar;
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    private TextInputLayout input_layout_email;
    private FirebaseAnalytics analytic;
    /**
     * Created on first use by login, LupaPassword, cekUsername or kirimToken, then reused for
     * every later request.
     */
    RequestQueue requestQueue;
    String token;
    /**
     * token and imei are filled only by setImei, so imei stays null until the phone-state
     * permission is granted.
     */
    String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.d("on create", "on create");
        // Logs a ScreenView event with the screen name before any views are bound.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "LoginActivity");
        analytic.logEvent("ScreenView", bundle);

        btn_registrasi       = findViewById(R.id.btn_registrasi);
        btn_login            = findViewById(R.id.btn_login);
        btn_tentang          = findViewById(R.id.btn_tentang);
        btn_lupa_password    = findViewById(R.id.btn_lupa_password);
        btn_upgrade          = findViewById(R.id.btn_upgrade);
        et_name              = findViewById(R.id.input_name);
        input_layout_email   = findViewById(R.id.input_layout_email);
        et_password          = findViewById(R.id.input_password);
        btn_faq              = findViewById(R.id.buttonfaq);
        circularProgressBar  = findViewById(R.id.circular_progress1);
        toggle               = findViewById(R.id.toggleButton);

        // Must run after et_name and toggle are bound above, because it writes the saved name into
        // et_name and may check toggle.
        loadPreferences();

        tf = Typeface.createFromAsset(getResources().getAssets(), "font/Roboto-Regular.otf");
        et_password.setTypeface(tf);
        // This second call replaces the font loaded from assets just above, so the password field
        // ends up in the system sans-serif face.
        et_password.setTypeface(Typeface.SANS_SERIF);



        Drawable drawable_password  = et_password.getBackground();
        // mutate() gives the password background its own drawable state, so the grey tint does not
        // carry over to other views that share the same drawable.
        drawable_password.mutate().setColorFilter(getResources().getColor(R.color.grey2), PorterDuff.Mode.SRC_ATOP);

        Drawable drawable  = et_name.getBackground();
        drawable.setColorFilter(getResources().getColor(R.color.grey2), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from API 16, so API 16 itself and older versions use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            et_name.setBackground(drawable);
        }else{
            et_name.setBackgroundDrawable(drawable);
        }

        TextView version = findViewById(R.id.tvVersion);
        version.setText(TmoneyApp.versionapp);

        // The upgrade button only logs an analytics event and starts no screen.
        btn_upgrade.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","Update");
                analytic.logEvent("action",bundle);
            }
        });

        btn_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "FAQ");
                analytic.logEvent("action", bundle);
                Intent intent =new Intent(loginActivity.this,FAQActivity.class);
                startActivity(intent);
            }

        });

        btn_registrasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Bundle bundle = new Bundle();
                btn_registrasi.setVisibility(View.VISIBLE);
                bundle.putString("ButtonClicked", "Registrasi");
                analytic.logEvent("action", bundle);
                Intent intent =new Intent(loginActivity.this,FormRegisterBasic.class);
                startActivity(intent);

            }

        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The raw username text is kept in value1 so the empty check below can use it.
                value1 = et_name.getText().toString();
                //Validate name of user

                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","Login");
                analytic.logEvent("action",bundle);

                // Three cases: a valid address clears the stored user and logs in, an empty field
                // shows an error, and any other text clears the field error without sending a
                // request.
                if(isValidEmail(et_name.getText().toString()))
                {
                    // Removes the stored user before the request goes out, so a failed attempt
                    // leaves no user stored.
                    userDb.deleteUser();
                    //api login
                    login(et_name.getText().toString(), et_password.getText().toString(),imei);
                }
                else if(TextUtils.isEmpty(value1))
                {
                    et_name.setError("Mohon Masukan Email Anda");
                }
                else{
                    et_name.setError(null);

                }

                // The remember setting is applied on every tap, whichever validation branch ran
                // above, so an unchecked toggle blanks the saved name even when no login was sent.
                if(toggle.isChecked()){
                    savePreferences();
                }else{
                    deletePreferences();
                }
            }

        });

        btn_tentang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "About");
                analytic.logEvent("action", bundle);
                Intent intent = new Intent(loginActivity.this,TentangActivity.class);
                intent.putExtra("fromLogin",true);
                startActivity(intent);
            }

        });

        btn_lupa_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPassword");
                analytic.logEvent("action", bundle);
                ShowDialogLupa();
            }

        });

        // Runs before askImei so the security provider is installed or repaired before setImei can
        // start kirimToken.
        updateAndroidSecurityProvider(this);

        askImei();
    }

    /**
     * Either reads the device ID at once when the permission is already held, or asks for it and
     * leaves the rest to onRequestPermissionsResult.
     */
    private void askImei() {
        System.out.println("ask imei");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions exists only from API 23, so on older versions nothing is
            // requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);


        }else{
            setImei();
        }
    }

    public static boolean isValidEmail(String email)
    {
        String expression = "^[\\w\\.]+@([\\w-]+\\.)+[A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * A one-button info dialog: the yes button dismisses it and the no callback does nothing.
     */
    public void ShowDialogCekEmail(String header, String body) {

        TmoneyDialog.showDialog1(loginActivity.this, header, body, new DialogActions() {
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
     * Each call inflates a new dialog and rebinds the shared dialog fields to its views, so those
     * fields always point at the most recently opened dialog.
     */
    public void ShowDialogLupa()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input);
        dialog.setCancelable(true);

        tv_header            = dialog.findViewById(R.id.tv_header);
        input_email          = dialog.findViewById(R.id.input_email);
        btn_batal            = dialog.findViewById(R.id.btn_batal);
        btn_kirim            = dialog.findViewById(R.id.btn_kirim);
        // Attaching the watcher means each edit to the field triggers cekUsername, which keeps
        // isAvaliable current before send is tapped.
        input_email.addTextChangedListener(emailWatcher);
        tv_header.setText("Masukkan Username");

        dialog.show();
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }

        });
        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // matches("") is a full regex match against an empty pattern, so it is true only
                // for an empty field.
                if (input_email.getText().toString().matches(""))
                {
                    ShowDialogCekEmail("Info", "Harap masukkan username Anda");
                }
                else if(isValidEmail(input_email.getText().toString())){
                    // Input that contains at least one digit, contains the portal domain text and
                    // is at least 19 characters long gets a portal notice instead of a reset
                    // request.
                    if(input_email.getText().toString().matches("^(?=.*[0-9])(?=.*@acme.example).{19,}$")){
                        System.out.println("test1");
                        ShowDialogCekEmail("INFO", "User " + input_email.getText().toString()+  " menggunakan password portal Acme. Silakan melakukan penggantian password pada aplikasi Acme Pass: pass.example");
                    }else{
                        System.out.println("test2");
                        // The reset request is sent only while isAvaliable is false. A last check
                        // reply of 188 for a valid address sets it true and shows the
                        // not-registered notice instead, whereas 187 or any other code lets the
                        // reset go ahead.
                        if(!isAvaliable){
                            // The input dialog is closed before the reset request starts, so its
                            // result appears in a separate info dialog.
                            dialog.cancel();
                            LupaPassword(input_email.getText().toString());
                        }else{
                            ShowDialogCekEmail("Info","Akun yang Anda masukkan tidak terdaftar");
                        }
                    }

                }else{
                    ShowDialogCekEmail("Info","Harap masukkan username Anda secara valid");
                }




            }

        });

    }

    /**
     * Posts the sign-in form and handles three outcomes in the listener: success stores the user
     * and opens the main screen, GL-035 hands the credentials to the integration screen, and any
     * other code shows the server's description.
     */
    private void login(final String username, final String password, final String kimei)
    {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        final StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.signIn,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TmoneyProgressDialog.dismiss();
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    String code = obj.getString("resultCode");
                    String desc = obj.getString("resultDesc");
                    // matches() is a full regex match, and these literals contain no special
                    // characters, so it behaves like an equality check: "0" matches only "0", not
                    // "00" or "10".
                    if(code.matches("0")){

                        JSONObject user = obj.getJSONObject("user");

                        ModelUser modelUser       = new ModelUser();
                        // The stored user always gets id 0; any earlier record was removed by
                        // deleteUser before the request.
                        modelUser.setId(0);
                        modelUser.setNama(user.getString("custName"));
                        modelUser.setBalance(user.getString("balance"));
                        modelUser.setIdTmoney(user.getString("idTmoney"));
                        modelUser.setIdFusion(user.getString("idFusion"));
                        modelUser.setToken(user.getString("token"));
                        modelUser.setTokenExpire(user.getString("tokenExpiry"));

                        UserDatasource userDb = new UserDatasource(loginActivity.this);
                        userDb.insert(modelUser);

                        circularProgressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Intent intent =new Intent(loginActivity.this,MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings up an existing main screen and closes any
                        // activities above it in the task instead of stacking a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                    else if(code.matches("GL-035")){
                        // The integration screen receives the username and password typed for this
                        // attempt as extras.
                        Intent intent =new Intent(loginActivity.this,IntegrasiWhitelabel.class);
                        intent.putExtra("username",username);
                        intent.putExtra("password",password);
                        startActivity(intent);
                    }
                    else{
                        ShowDialogCekEmail("Gagal Login",desc);
                        circularProgressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowDialogCekEmail("Gagal Login", "Terjadi kesalahan. Silakan coba lagi.");
                    circularProgressBar.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error");
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                // Network and HTTP failures go to the shared error handler, and the window is made
                // touchable again.
                ErrorHandle.onFailure(loginActivity.this, error);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The datetime is read once and used both as its own field and in the signature,
                // so the two always agree for this request.
                String datetime = TmoneyUtils.getDateTime();
                params.put("userName",username);
                params.put("password",password);
                params.put("datetime",datetime);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);
                params.put("signature",TmoneyUtils.getSHA256(datetime,username));
                // imei is still null when the permission was never granted, so an empty string is
                // sent instead.
                params.put("imei",kimei != null ? kimei : "");
                System.out.println(username);
                System.out.println(TmoneyUtils.getDateTime());
                System.out.println(TmoneyApp.terminalApp);
                System.out.println(TmoneyUtils.getSHA256(datetime,username));
                System.out.println(TmoneyApp.publicKeyApp);
                System.out.println("imei login: "+kimei);
                return params;
            }
        };

        // Initial timeout 0 ms, -1 retries and backoff 1. In Volley's retry check the first retry
        // already makes the count exceed -1, so a timed-out request fails at once without a second
        // try.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1f));
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the username to the reset endpoint. RP-001 means the reset link was sent; any other
     * code shows the server's description.
     */
    private void LupaPassword(final String email)
    {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        final StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPassword,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Full regex match against a literal with no special characters, so
                            // only the exact code RP-001 counts as success.
                            if(obj.getString("resultCode").matches("RP-001")){
                                ShowDialogCekEmail("Cek Email","Link untuk ubah password akun "+ TmoneyApp.cobrandingName +" telah dikirimkan ke alamat email Anda");
                            }
                            else{
                                ShowDialogCekEmail("Gagal",obj.getString("resultDesc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is wrapped as a Volley ParseError so it goes
                            // through the same error handler as network failures.
                            ErrorHandle.onFailure(loginActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(loginActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userName",email);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);
                return params;
            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1f));
        // This sets a process-wide system property that the platform's HttpURLConnection reads
        // when deciding whether to reuse connections, so it also affects later requests.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Asks the server whether the typed username exists and shows the result as an icon at the end
     * of the field, while setting isAvaliable for the reset dialog.
     */
    private void cekUsername(final String username)
    {
        addIconfalse = getResources().getDrawable(R.drawable.terdaftar);
        // setCompoundDrawables draws with the bounds already set on the drawable, so both icons
        // are fixed at 50 by 50 here.
        addIconfalse.setBounds(0, 0, 50, 50);

        addIconTrue = getResources().getDrawable(R.drawable.tersedia);
        addIconTrue.setBounds(0, 0, 50, 50);

        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }

        final StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.checkEmail,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("resultCode");
                    // 188 with a valid address gives the tersedia icon and isAvaliable true, and
                    // 188 with an invalid address gives the terdaftar icon. 187 gives the tersedia
                    // icon but isAvaliable false.
                    if(code.matches("188"))
                    {
                        if(isValidEmail(input_email.getText().toString())) {
                            isAvaliable=true;
                            input_email.setCompoundDrawables(null, null, addIconTrue, null);
                        }else{
                            isAvaliable=false;
                            input_email.setCompoundDrawables(null, null, addIconfalse, null);
                        }
                    }else if(code.matches("187"))
                    {
                        isAvaliable=false;
                        input_email.setCompoundDrawables(null, null, addIconTrue, null);
                    }else {
                        isAvaliable=false;
                        input_email.setCompoundDrawables(null, null, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(loginActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userName",username);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);
                return params;
            }
        };

        requestQueue.add(objectRequest);
    }

    private final TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit to the field starts a new checkEmail request, so typing
            // "abc" sends three checks.
            cekUsername(input_email.getText().toString());
        }
    };

    /**
     * Stores the typed username and removes any stored password. The password text is copied into
     * PasswordValue but never written to preferences.
     */
    private void savePreferences() {

        // SharedPreferences is a light-weighted storage, 
        // used to save pairs (key, value)

        //Retrieves a SharedPreferences object that's private to your package.
        //Pass the name of the shared preferences file and the operating mode
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        //1. Get user name typed by user
        UnameValue = et_name.getText().toString();
        //2. Get password EditText reference then
        //    get password string typed by user
        PasswordValue = et_password.getText().toString(); 
        System.out.println("onPause save name: "+UnameValue);
        //3. Save the user name using SharedPreferences
        editor.putString(PREF_UNAME, UnameValue);
        editor.remove(PREF_PASSWORD);

        //Call commit() to save the changes
        editor.commit(); 
    }

    /**
     * Writes empty strings instead of removing the keys, so the next loadPreferences reads "" and
     * leaves the toggle unchecked.
     */
    private void deletePreferences(){

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        UnameValue = et_name.getText().toString();
        PasswordValue = et_password.getText().toString();
        System.out.println("onPause save name: "+UnameValue);
        editor.putString(PREF_UNAME, "");
        editor.putString(PREF_PASSWORD, "");
        editor.commit();
    }

    /**
     * The default values are empty strings, so on a first launch the name field is set to empty
     * and the toggle stays as the layout defines it.
     */
    private void loadPreferences() {

        //Retrieve the saved data
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        UnameValue = settings.getString(PREF_UNAME, DefaultUnameValue);
        PasswordValue = settings.getString(PREF_PASSWORD, DefaultPasswordValue);
        //Set the EditText's text to the saved user name
        et_name.setText(UnameValue);
        // Only a non-empty saved name checks the toggle. This method never unchecks it, so an
        // empty name leaves the toggle's current state unchanged.
        if(!UnameValue.equals(""))
            toggle.setChecked(true);

        System.out.println("onResume load name: "+UnameValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        // Stops the timer service whenever this screen comes to the front.
        stopService(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Default back handling finishes the activity first, then the whole app process is ended.
        super.onBackPressed();
        android.os.Process.killProcess(android.os.Process.myPid());// mengembalikan/menutupnya....!!
    }

    /**
     * Must run only after the phone-state permission is granted, because it reads the device ID.
     * It then sends the stored push token with that ID.
     */
    private void setImei(){
        System.out.println("set imei");
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // getDeviceId may return null. putString with null acts like remove, so the read below
        // falls back to "".
        editor.putString("imei", getIMEI(this));
        editor.commit();
        // regId defaults to "" when no push token is stored in the ah_firebase preferences.
        token = pref.getString("regId", "");
        imei = pref.getString("imei", "");
        System.out.println("token : " + token);
        System.out.println("imen : " + imei);

        kirimToken(token,imei);

    }

    /**
     * Reads the device ID through TelephonyManager. The caller must already hold READ_PHONE_STATE.
     */
    public String getIMEI(Context context){
        TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mngr.getDeviceId();

        return  imei;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the phone-state request code is handled here; any other code falls through with no
        // effect.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setImei();

                } else {
                    // A denial calls askImei again only while the system still allows asking.
                    // The device ID is read only after a grant.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        askImei();
                    }


                }
                return;
            }
        }
    }

    /**
     * Posts the device ID and push token with the terminal value. The reply is parsed but changes
     * no screen state, and failures are only printed, with no message to the user.
     */
    private void kirimToken(final String ktoken, final String kimei)
    {
        System.out.println("kirim token");
        TmoneyProgressDialog.show(this);
        System.out.println("kirim token");
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        final StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.pushFirebase,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress dialog is dismissed before parsing, so it closes even
                            // when the reply is malformed.
                            TmoneyProgressDialog.dismiss();
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            obj.getString("resultCode").matches("0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Both values come from setImei's preference reads, which use "" as their default,
                // so a missing token or ID is sent as an empty field rather than null.
                params.put("imei",kimei);
                params.put("token",ktoken);
                params.put("terminal",TmoneyApp.terminalApp);
                return params;
            }
        };

        // Same no-retry policy as login, so a timeout fails at once.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1f));
        requestQueue.add(objectRequest);
    }

    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // installIfNeeded runs synchronously and updates the platform security provider
            // through Google Play services when that is needed.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed,
            // up-to-date, or enabled
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // When Google Play services cannot be used, only a log line is written and the screen
            // continues with the existing provider.
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

}
