/*
 * Shows the quote from the inquiry screen as read-only text, takes a PIN, and sends the final
 * request to the same endpoint with transactionType "2". On resultCode "0" it opens
 * StatusTarikTunaiActivity. On GL-010 it clears the PIN for another try, and on other codes it
 * shows the server's description. A separate forgot-PIN request goes to the resetPin endpoint; its
 * GL-007 result clears the local user and profile and opens the login screen. Both requests share
 * one request queue that is created on first use and stopped in onDestroy, and both disable Volley
 * retries.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class TarikTunaiKonfirmasiActivity extends AppCompatActivity {

    /**
     * This placeholder is replaced in onCreate. Its ids and token go into both request bodies.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);

    RequestQueue requestQueue;
    EditText input_transaksi, input_nominal, input_admin, input_total;
    Button btn_reservasi, btn_lupa_pin;
    PinEntryView input_pin;
    /**
     * These are read from the intent in onCreate. transcatinId, amount and refNo are sent back
     * unchanged in TarikTunaiRequest.
     */
    String transcatinId, amount, customerCode, customerName, receiverCode, refNo, feeAmount, totalAmount;
    /**
     * Replaced in onCreate and used only to show the stored balance.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    TextView tv_saldo;
    private CountDownTimer timer;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarik_tunai_konfirmasi);

        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTarikTunaiActivity");
        analytic.logEvent("ScreenView", bundle);

        //action button back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);

        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        //get data from intent

        Intent intent = getIntent();
        // The keys must match the ones the inquiry screen puts. If an extra is missing, the field
        // is null and is sent that way in getParams.
        transcatinId = intent.getStringExtra("transcatinId");
        amount = intent.getStringExtra("amount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        customerCode = intent.getStringExtra("customerCode");
        customerName = intent.getStringExtra("customerName");
        receiverCode = intent.getStringExtra("receiverCode");

        input_transaksi = findViewById(R.id.input_transaksi);
        input_nominal = findViewById(R.id.input_nominal);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);

        input_pin = findViewById(R.id.input_pin);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);
        btn_reservasi = findViewById(R.id.btn_reservasi);

        input_transaksi.setText("Tarik Tunai");
        // Only formatted copies go into the text fields. The request sends the original intent
        // strings, not this text.
        input_nominal.setText(TmoneyRupiah.convert(amount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        input_transaksi.setHintTextColor(getResources().getColor(R.color.colorPrimary));
        // All four fields are disabled so the quote can be read but not edited.
        input_transaksi.setEnabled(false);
        input_nominal.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        btn_reservasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN text is sent as typed. Whether it is right is decided only by the
                // server's resultCode.
                TarikTunaiRequest(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);
                LupaPin();
            }
        });
    }

    /**
     * Posts the user's ids and token to baseURL plus resetPin. Note that this uses baseURL, not
     * baseURLProd. Only GL-007 leads to navigation; both RP-005 and the fallback branch just show
     * resultDesc.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);
        // Initialize a new RequestQueue instance
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Both this branch and the final else show resultDesc the same way.
                            // The checks differ only in which code they name.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(TarikTunaiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // Both local stores are cleared before loginActivity opens, so the
                                // ids and token used above are no longer kept on the device.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TarikTunaiKonfirmasiActivity.this, loginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                                // login instance in the task instead of stacking a new copy on
                                // top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                TmoneyDialog.showDialog1(TarikTunaiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON failure is wrapped in a Volley ParseError, so ErrorHandle
                            // treats it the same way as a network error.
                            ErrorHandle.onFailure(TarikTunaiKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(TarikTunaiKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating a HashMap for putting all the parameters to be send to the server
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                //returning the parameters
                return params;
            }
        };
        // A timeout of 0 ms, a maximum retry count of -1 and a backoff multiplier of 1.0. The -1
        // count leaves no attempt for Volley's retry check, so a failed request is never resent
        // automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1, 1.0f));
        // Sets a process-wide system property, so it affects later HTTP connections anywhere in
        // the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Sends the quote identifiers and the PIN with transactionType "2" to the same URL the inquiry
     * step used. The progress dialog opened here is dismissed in both listeners.
     */
    private void TarikTunaiRequest(final String pin) {
        TmoneyProgressDialog.show(this);
        // Initialize a new RequestQueue instance
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.tariktunaiinquiry,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println("ini" + response.toString());
                            // A resultCode of exactly "0" opens the status screen. It passes the
                            // receiverCode from this response, not the one from the intent, and
                            // uses CLEAR_TOP to drop activities above an existing status screen.
                            if (obj.getString("resultCode").matches("0")) {
                                Intent intent = new Intent(TarikTunaiKonfirmasiActivity.this, StatusTarikTunaiActivity.class);
                                intent.putExtra("receiverCode", obj.getString("receiverCode"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (obj.getString("resultCode").matches("GL-010")) {
                                // On GL-010 the user stays on this screen. The description is
                                // shown, and the PIN is cleared just below so it can be typed
                                // again.
                                TmoneyDialog.showDialog1(TarikTunaiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                                // Runs as soon as the dialog is shown, not when it is dismissed.
                                input_pin.setText("");
                            } else {
                                TmoneyDialog.showDialog1(TarikTunaiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The message differs from the inquiry screen's because this request
                            // may already have been processed. It asks the user to check the
                            // balance and transaction history before trying again.
                            TmoneyDialog.showDialog1(TarikTunaiKonfirmasiActivity.this, "Info", "Status transaksi tidak dapat dibaca. Periksa saldo dan riwayat transaksi sebelum mengulang.", new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dialog) {

                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        // HTTP and network failures go to ErrorHandle.onFailure. Because retries
                        // are disabled, nothing is resent after this point.
                        ErrorHandle.onFailure(TarikTunaiKonfirmasiActivity.this, error);
                    }
                }
        ) {
            // Volley builds the form body here when the request is sent. The pin comes from the
            // captured final parameter, and the other values come from the intent fields set in
            // onCreate.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating a HashMap for putting all the parameters to be send to the server
                Map<String, String> params = new HashMap<>();
                params.put("transactionID", transcatinId);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "2");
                params.put("amount", amount);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                //returning the parameters
                return params;
            }
        };
        // Uses the same no-retry policy as LupaPin, so a lost response cannot lead to a second
        // automatic submission of the same transaction.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1, 1.0f));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request was sent. Stopping it halts its dispatchers, so no
        // queued work is processed after the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops TimerService and starts it again with 300000 ms under key.interval each time the
        // screen returns to the foreground.
        Intent timeout = new Intent(getBaseContext(), TimerService.class);
        stopService(timeout);
        Bundle interval = new Bundle();
        interval.putInt("key.interval", 300000);
        timeout.putExtras(interval);
        startService(timeout);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Called for each key, touch or trackball event, so every interaction on this screen
        // restarts the 300000 ms interval.
        Intent timeout = new Intent(getBaseContext(), TimerService.class);
        stopService(timeout);
        Bundle interval = new Bundle();
        interval.putInt("key.interval", 300000);
        timeout.putExtras(interval);
        startService(timeout);
    }

}
