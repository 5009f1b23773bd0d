/*
 * Shows the locally stored balance, checks the typed amount on the device, and then asks the
 * server for a quote before opening the confirmation screen. onCreate loads the user and profile
 * from their datasources. The button handler runs its checks in a fixed order and calls
 * TarikTunaiInquiry only when every check passes. When the result code is "0", the response values
 * are copied into fields and sent as intent extras to TarikTunaiKonfirmasiActivity. onResume and
 * onUserInteraction restart TimerService with a 300000 ms interval.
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
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TarikTunaiActivity extends AppCompatActivity {

    RequestQueue requestQueue;
    Button btn_reservasi;
    EditText input_nominal;
    private CountDownTimer timer;
    /**
     * These placeholder objects are replaced in onCreate. modelProfil supplies the balance, and
     * modelUser supplies the ids and token sent in the request.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    private FirebaseAnalytics analytic;
    TextView tv_saldo;
    /**
     * These are filled only when an inquiry succeeds, and are then forwarded unchanged as intent
     * extras.
     */
    String transcatinId, amount, customerCode, customerName, receiverCode, refNo, feeAmount, totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarik_tunai);

        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("TARIK TUNAI");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TarikTunaiActivity");
        analytic.logEvent("ScreenView", bundle);

        //action button back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run before any click, because getParams reads modelUser when the request is built
        // and the balance check reads modelProfil.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // Shows the balance as loaded in onCreate. It is not reloaded in onResume, so the check
        // below compares against this same snapshot.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        input_nominal = findViewById(R.id.input_nominal);
        btn_reservasi = findViewById(R.id.btn_reservasi);

        btn_reservasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "Reservasi");
                analytic.logEvent("action", bundle);

                // matches("") is true only for empty text. A blank field therefore stops here,
                // before any number parsing.
                if (input_nominal.getText().toString().matches("")) {
                    TmoneyDialog.showDialog1(TarikTunaiActivity.this, "INFO", "Harap masukkan nominal uang yang akan diambil", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                } else if (new BigInteger(input_nominal.getText().toString()).compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
                    // Reached when the digits exceed Integer.MAX_VALUE. For example, 3000000000 >
                    // 2147483647 stops here, so the Integer.valueOf calls below never see a value
                    // that would overflow.
                    TmoneyDialog.showDialog1(TarikTunaiActivity.this, "INFO", "Saldo anda tidak cukup", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                } else if (Integer.valueOf(input_nominal.getText().toString()) < 50000) {
                    // Amounts below 50000 stop here. For example, 20000 shows the minimum-amount
                    // message.
                    TmoneyDialog.showDialog1(TarikTunaiActivity.this, "INFO", "Nominal tarik tunai minimal Rp 50.000,-", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                } else {
                    // Adds a fixed 5500 to the amount before comparing it with the balance. For
                    // example, 100000 + 5500 = 105500, so a balance of 105000 is rejected as
                    // insufficient.
                    Integer valueTotal = Integer.valueOf(input_nominal.getText().toString()) + 5500;
                    // The balance is held as a string and is parsed again on every click.
                    if (valueTotal > Integer.valueOf(modelProfil.getBalance())) {
                        TmoneyDialog.showDialog1(TarikTunaiActivity.this, "INFO", "Saldo anda tidak cukup", new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    } else {
                        // The multiple check runs only after the balance check has passed. For
                        // example, 75000 % 50000 = 25000 and is rejected, while 100000 % 50000 = 0
                        // goes on to the inquiry.
                        if (Integer.valueOf(input_nominal.getText().toString()) % 50000 != 0) {
                            TmoneyDialog.showDialog1(TarikTunaiActivity.this, "INFO", "Nominal tarik tunai harus kelipatan Rp 50.000,-", new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dialog) {

                                }
                            });
                        } else {
                            // Passes the raw text, not the parsed number, so the server receives
                            // exactly what was typed.
                            TarikTunaiInquiry(input_nominal.getText().toString());
                        }
                    }
                }


            }
        });

    }

    /**
     * Posts the amount with transactionType "1" and reacts to the server's resultCode. The
     * progress dialog shown at the start is dismissed in both the success listener and the error
     * listener, so every outcome clears it.
     */
    private void TarikTunaiInquiry(final String nominal) {
        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());

        TmoneyProgressDialog.show(this);
        // Initialize a new RequestQueue instance
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // The request queue is created on the first click and reused for later ones. The URL joins
        // baseURLProd with the tariktunaiinquiry path, which the confirmation screen also uses for
        // its own request.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.tariktunaiinquiry,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // matches is a full-string regex test, so only a resultCode of exactly
                            // "0" counts as success.
                            if (obj.getString("resultCode").matches("0")) {

                                // getString throws JSONException if any of these keys is missing.
                                // Control then jumps to the catch below without navigating, even
                                // if some fields were already set.
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                amount = obj.getString("amount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                customerCode = obj.getString("customerCode");
                                customerName = obj.getString("customerName");
                                receiverCode = obj.getString("receiverCode");

                                System.out.println("idTmoney " + modelUser.getIdTmoney());
                                System.out.println("idFusion " + modelUser.getIdFusion());
                                System.out.println("amount " + amount);
                                System.out.println("customerCode " + customerCode);
                                System.out.println("customerName " + customerName);
                                System.out.println("receiverCode " + receiverCode);
                                System.out.println("transactionID " + transcatinId);
                                System.out.println("refNo " + refNo);

                                // These extra keys must match the ones
                                // TarikTunaiKonfirmasiActivity reads, including the spelling
                                // "transcatinId".
                                Intent intent = new Intent(TarikTunaiActivity.this, TarikTunaiKonfirmasiActivity.class);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId", transcatinId);
                                intent.putExtra("customerCode", customerCode);
                                intent.putExtra("customerName", customerName);
                                intent.putExtra("receiverCode", receiverCode);
                                intent.putExtra("amount", amount);
                                intent.putExtra("feeAmount", feeAmount);
                                intent.putExtra("totalAmount", totalAmount);
                                startActivity(intent);
                            } else {
                                // Any other resultCode shows the server's resultDesc and leaves
                                // the user on this screen to try again.
                                TmoneyDialog.showDialog1(TarikTunaiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // Catches both a body that is not JSON and a JSON body missing an
                            // expected key, and shows a generic retry message.
                            e.printStackTrace();
                            TmoneyDialog.showDialog1(TarikTunaiActivity.this, "Info", "Terjadi kesalahan, silakan coba lagi", new DialogActions() {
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
                        // Network and HTTP failures go to ErrorHandle.onFailure instead of a local
                        // dialog.
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TarikTunaiActivity.this, error);


                    }
                }
        ) {
            // Volley calls this when it builds the form body, so modelUser is read at send time.
            // transactionType "1" marks this as the inquiry step; the confirmation screen sends
            // "2" to the same URL.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating a HashMap for putting all the parameters to be send to the server
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("amount", nominal);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                //returning the parameters
                return params;
            }
        };

        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stops any running TimerService and starts it again with 300000 ms under key.interval, so
        // the interval is restarted whenever this screen comes back to the foreground.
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

        // Android calls this for each key, touch or trackball event, so every interaction restarts
        // the service with a fresh 300000 ms interval.
        Intent timeout = new Intent(getBaseContext(), TimerService.class);
        stopService(timeout);
        Bundle interval = new Bundle();
        interval.putInt("key.interval", 300000);
        timeout.putExtras(interval);
        startService(timeout);
    }
}
