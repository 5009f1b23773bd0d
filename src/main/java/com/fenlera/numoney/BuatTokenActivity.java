/*
 * Lets the stored user reserve a token by entering a PIN, or ask the server to reset that PIN.
 * onCreate reads the user and profile from the local datasources, shows the formatted balance, and
 * wires the two buttons to BuatToken and LupaPin. Each of those shows a progress dialog, creates
 * the shared Volley queue on first use, and POSTs the stored idTmoney, idFusion and token with the
 * app terminal and key. The resultCode in the JSON reply picks what happens next: a status screen,
 * a return to login with local data cleared, or a dialog. onResume and every user interaction
 * restart TimerService with a five-minute interval.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuatTokenActivity extends AppCompatActivity  {

    private CountDownTimer timer;
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    TextView tv_status;
    PinEntryView input_pin;
    Button btn_buat_token, btn_lupa_pin;
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    TextView tv_saldo;
    /**
     * Filled only from a successful BuatToken reply and forwarded as the "token" and "expired"
     * extras.
     */
    String code,expired;
    /**
     * Stays null until the first request; LupaPin and BuatToken then reuse the same queue.
     */
    RequestQueue requestQueue;
    private FirebaseAnalytics analytic;

    /**
     * Reacts to every edit, so deleting back below six digits and retyping the sixth hides the
     * keyboard again.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hide the keyboard once the full 6-digit PIN has been entered
            if (s.length() == 6){
                // Example: a PIN of 12345 stays at length 5 with the keyboard up; typing a sixth
                // digit makes the length 6 and the keyboard is hidden.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buat_token);

        this.analytic = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString("ScreenName", "CreateTokenActivity");
        analytic.logEvent("ScreenView", params);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("BUAT TOKEN");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Read once here; the request bodies built later read idTmoney, idFusion and token from
        // this object, so later changes to the stored user are not seen until the activity is
        // recreated.
        modelUser = userDb.getUser();

        tv_status = findViewById(R.id.tv_status);

        input_pin = findViewById(R.id.input_pin);

        btn_buat_token = findViewById(R.id.btn_buat_token);

        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        // Shows the balance from the locally stored profile, formatted by TmoneyRupiah.convert; no
        // server call refreshes it on this screen.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", params);
                LupaPin();
            }
        });

        btn_buat_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked", "CreateToken");
                analytic.logEvent("action", params);
                // The PIN text is taken at click time and sent as is; no length check happens
                // here, so a short or empty PIN still reaches the server.
                BuatToken(input_pin.getText().toString());
            }
        });

        input_pin.addTextChangedListener(pinWatcher);

    }

    private void LupaPin() {

        // Shown before the request is queued; the response listener and the error listener each
        // dismiss it.
        TmoneyProgressDialog.show(BuatTokenActivity.this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(BuatTokenActivity.this);

        // The form fields come from the getParams override below, and any reply body is handled as
        // a String and parsed as JSON by hand.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed body leaves no progress dialog
                        // on screen behind its parse notice.
                        TmoneyProgressDialog.dismiss();


                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // String.matches needs the whole resultCode to match, so "RP-005"
                            // matches but "RP-0051" does not.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(BuatTokenActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(final Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(final Dialog dialog) {

                                    }
                                });
                            } else {

                                // Any code other than RP-005 and GL-007 falls through to the
                                // dialog below, which shows the server's resultDesc.
                                if(obj.getString("resultCode").matches("GL-007")) {
                                    // Clear stored user data and return to the login screen
                                    userDb.deleteUser();
                                    profilDb.deleteProfil();

                                    Intent i = new Intent(BuatTokenActivity.this, loginActivity.class);
                                    // With CLEAR_TOP, if loginActivity is already in the task, the
                                    // activities above it are finished; this activity itself is
                                    // not finished here.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } else {
                                    TmoneyDialog.showDialog1(BuatTokenActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                        @Override
                                        public void yesClicked(final Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void noClicked(final Dialog dialog) {

                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON, or that lacks resultCode or
                            // resultDesc, is wrapped in a ParseError and routed through
                            // ErrorHandle like a network failure.
                            ErrorHandle.onFailure(BuatTokenActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(BuatTokenActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // A zero initial timeout and a retry count of -1 make Volley's attempt check fail after
        // the first try, so a failed POST is reported through the error listener rather than sent
        // again.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
        // Sets a process-wide property that turns off HTTP keep-alive for connections opened after
        // it, not only for this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    private void BuatToken(final String pin) {

        TmoneyProgressDialog.show(BuatTokenActivity.this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(BuatTokenActivity.this);

        // Uses baseURLProd as the host, while LupaPin posts to baseURL.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.buatToken,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Placed inside the try before parsing, so the dialog is gone on both
                            // the success path and the JSON failure path.
                            TmoneyProgressDialog.dismiss();

                            JSONObject obj = new JSONObject(response);

                            // Only a resultCode of exactly "0" counts as success; tokenCode and
                            // tokenExpired must then both be present, or the catch below shows the
                            // generic failure dialog.
                            if (obj.getString("resultCode").matches("0")) {
                                code = obj.getString("tokenCode");
                                expired = obj.getString("tokenExpired");

                                Intent intent = new Intent(BuatTokenActivity.this, StatusTransaksiTokenActivity.class);
                                // StatusTransaksiTokenActivity receives three extras: "data" with
                                // the message, "token" and "expired".
                                intent.putExtra("data","Reservasi Token\nAnda berhasil!");
                                intent.putExtra("token",code);
                                intent.putExtra("expired",expired);
                                startActivity(intent);

                            } else {
                                // For GL-010 a fixed invalid-PIN message replaces the server's
                                // resultDesc, and the PIN field is emptied so the user can type it
                                // again.
                                if (obj.getString("resultCode").matches("GL-010")){
                                    ShowDialogCekEmail("Info", "PIN T-MONEY NU Money yang anda masukkan tidak valid di dalam sistem kami");
                                    input_pin.setText("");
                                }else {
                                    ShowDialogCekEmail("Info", obj.getString("resultDesc"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSON problem, including a success reply missing tokenCode, ends
                            // in this fixed retry message instead of ErrorHandle.
                            ShowDialogCekEmail("Info", "Reservasi Token gagal, silakan coba lagi");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();

                        error.printStackTrace();
                        ErrorHandle.onFailure(BuatTokenActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // The only field that LupaPin does not also send; it is the PIN text captured when
                // the button was clicked.
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Shows a one-button info dialog that closes on confirm; BuatToken uses it for every reply
     * that is not a success.
     */
    public void ShowDialogCekEmail(String header, String body) {
        TmoneyDialog.showDialog1(BuatTokenActivity.this, header, body, new DialogActions() {
            @Override
            public void yesClicked(final Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void noClicked(final Dialog dialog) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stopping before starting means the service is begun afresh with the new extras each time
        // rather than only receiving another start command.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        // 5 * 60 * 1000 gives 300000 ms, passed under "key.interval".
        extras.putInt("key.interval", 5 * 60 * 1000);
        intent.putExtras(extras);
        startService(intent);

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        extras.putInt("key.interval", 5 * 60 * 1000);
        intent.putExtras(extras);
        startService(intent);
    }

}
