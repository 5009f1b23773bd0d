/*
 * Lets the user pick one of three preset top-up amounts or type one, then posts the request to the
 * server. On a success code it opens StatusTambahSaldoActivity with the returned payment code and
 * timeout. The chosen amount lives in the nominal field: the preset views and the text watcher
 * both write it through setCheckToCheckBoxGroup, and the button's click handler reads it. The user
 * loaded from userDb in onCreate supplies the ids and token sent with the request. Each resume and
 * each user interaction restarts TimerService with a five-minute interval.
 */
package com.fenlera.numoney.tambahsaldo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TambahSaldoActivity extends AppCompatActivity {


    EditText input_nominal;
    Button btn_tambah_saldo;
    /**
     * Amount string sent to the server. It is null until a preset is tapped or text is typed, and
     * it keeps the last value written even after the text box is emptied.
     */
    String nominal;
    CheckedTextView CheckedTextView1, CheckedTextView2, CheckedTextView3;

    RequestQueue requestQueue;
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_saldo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("TAMBAH SALDO");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TambahSaldoActivity");
        analytic.logEvent("ScreenView", bundle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Read once here, so the ids and token sent later all come from this snapshot of the
        // stored user.
        modelUser = userDb.getUser();

        input_nominal = findViewById(R.id.input_nominal);
        btn_tambah_saldo = findViewById(R.id.btn_tambah_saldo);
        CheckedTextView1 = findViewById(R.id.CheckedTextView1);
        CheckedTextView2 = findViewById(R.id.CheckedTextView2);
        CheckedTextView3 = findViewById(R.id.CheckedTextView3);
        CheckedTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckToCheckBoxGroup(CheckThis.ONE);
            }
        });
        CheckedTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckToCheckBoxGroup(CheckThis.TWO);
            }
        });
        CheckedTextView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckToCheckBoxGroup(CheckThis.THREE);
            }
        });
        input_nominal.addTextChangedListener(nominalWatcher);
        btn_tambah_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "TambahSaldo");
                analytic.logEvent("action", bundle);
                // The amount counts as given when the text box is non-empty or a preset is
                // checked. Typing unchecks every preset, so with text present nominal holds that
                // text, and with a preset checked it holds that preset's amount.
                if (
                        (!input_nominal.getText().toString().matches(""))
                                || CheckedTextView1.isChecked()
                                || CheckedTextView2.isChecked()
                                || CheckedTextView3.isChecked()
                        ) {
                    tambahSaldo(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken(), nominal);

                } else {
                    TmoneyDialog.showDialog1(TambahSaldoActivity.this, "INFO", "Harap isi nominal saldo yang akan ditambahkan", new DialogActions() {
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
        });
    }

    /**
     * Keeps the three presets mutually exclusive by unchecking all of them before checking the
     * chosen one. A preset also empties the text box; that setText fires nominalWatcher with empty
     * text, which its length check ignores, so the preset amount survives. For example, tapping
     * the second view leaves nominal as "50000" and the box blank.
     */
    public void setCheckToCheckBoxGroup(CheckThis setCheck) {
        CheckedTextView1.setChecked(false);
        CheckedTextView2.setChecked(false);
        CheckedTextView3.setChecked(false);


        switch (setCheck) {
            case ONE:
                CheckedTextView1.setChecked(true);
                input_nominal.setText("");
                nominal = "10000";
                break;
            case TWO:
                CheckedTextView2.setChecked(true);
                input_nominal.setText("");
                nominal = "50000";
                break;
            case THREE:
                CheckedTextView3.setChecked(true);
                input_nominal.setText("");
                nominal = "100000";
                break;
            // The presets were already unchecked above, so typed input deselects any preset, and
            // nominal becomes the typed string, for example "25000".
            case Text:
                nominal = input_nominal.getText().toString();
                break;
        }
    }

    /**
     * ONE, TWO and THREE select the 10000, 50000 and 100000 presets; Text takes the amount from
     * the text box.
     */
    enum CheckThis {
        ONE, TWO, THREE, Text
    }

    private final TextWatcher nominalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-empty text switches to typed mode. An empty change, whether from a preset
            // clearing the box or from the user deleting everything, leaves nominal and the checks
            // as they were.
            if (s.length() >= 1) {
                setCheckToCheckBoxGroup(CheckThis.Text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shows the progress dialog and sends the top-up as a POST. The success, failure-code,
     * parse-error and network-error paths each dismiss the dialog again. The four arguments are
     * captured for getParams, which Volley calls when it builds the request body.
     */
    private void tambahSaldo(final String idTmoney, final String idFusion, final String token, final String amount) {
        TmoneyProgressDialog.show(this);
        // The request queue is built on the first call and reused afterwards.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.tambahSaldo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // resultCode is compared as a string, and only "0" counts as success.
                            // A missing key, or a success reply without payment_code or
                            // timeout_duration, throws JSONException and ends in the catch below.
                            String result = obj.getString("resultCode");
                            if (result.matches("0")) {
                                Intent intent = new Intent(TambahSaldoActivity.this, StatusTambahSaldoActivity.class);
                                intent.putExtra("code", obj.getString("payment_code"));
                                intent.putExtra("time", obj.getString("timeout_duration"));
                                // If a StatusTambahSaldoActivity is already in the task, the
                                // activities above it are cleared instead of another copy being
                                // stacked on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // For any other code, the server's messageType becomes the dialog
                                // title and resultDesc its message, and this screen stays open.
                                TmoneyDialog.showDialog1(TambahSaldoActivity.this, obj.getString("messageType"), obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            }
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();
                            // Wrapping the exception in Volley's ParseError lets ErrorHandle
                            // report a malformed reply through the same path as a network failure.
                            ErrorHandle.onFailure(TambahSaldoActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TambahSaldoActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("amount", amount);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // A retry count of -1 means a failed attempt is never resent, so the top-up is posted
        // once. The timeout is Volley's default.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This is a process-wide system property read by HttpURLConnection, so turning off
        // connection reuse here also applies to requests made elsewhere in the app afterwards.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping before starting restarts TimerService, so its 300000 ms (five-minute) interval
        // begins again each time the screen resumes.
        Intent services = new Intent(getBaseContext(),TimerService.class);

        stopService(services);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); //interval in milliseconds
        services.putExtras(bundle);
        startService(services);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The same restart runs on every touch or key event, so the interval is counted from the
        // last interaction.
        Intent services = new Intent(getBaseContext(),TimerService.class);

        stopService(services);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); //interval in milliseconds
        services.putExtras(bundle);
        startService(services);
    }


}
