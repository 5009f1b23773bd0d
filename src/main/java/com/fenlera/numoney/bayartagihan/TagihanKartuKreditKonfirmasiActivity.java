/*
 * Shows a credit card bill confirmation screen and sends the payment once the user enters a PIN.
 * Bill details arrive as Intent string extras in onCreate, are shown in disabled fields, and are
 * posted again later with the stored user identity and the PIN. The pay button runs
 * BayarTagihanPayment and the forgot PIN button runs LupaPin. When a payment fails, OK in the
 * error dialog runs AmbilDataProfil, which refreshes the stored profile and the balance text. A
 * GL-007 resultCode in LupaPin or AmbilDataProfil clears the local user and profile and opens
 * login, and each resume or user interaction restarts TimerService.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.statusTransaksiActivity;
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

/**
 * Holds the bill values from the Intent as fields so the getParams overrides can read them when
 * Volley builds each request body.
 */
public class TagihanKartuKreditKonfirmasiActivity extends AppCompatActivity {

    private FirebaseAnalytics analytic;
    /**
     * Display-only fields: onCreate fills them with bill data and disables every one, which leaves
     * input_pin as the only entry on the screen.
     */
    EditText input_transaksi, input_nomor, input_idtransaksi, input_nominal_tagihan, input_admin, input_total;
    PinEntryView input_pin;
    /**
     * btn_ok is not part of the activity layout; it is looked up from the error dialog each time a
     * payment fails.
     */
    Button btn_bayar, btn_lupa_pin, btn_ok;

    /**
     * Created lazily by whichever of LupaPin or AmbilDataProfil runs first, then reused by both.
     */
    RequestQueue requestQueue;

    /**
     * All but newSaldo are copied from Intent extras in onCreate and are null when an extra is
     * absent; newSaldo is set only from lastBalance after a successful payment.
     */
    String transcatinId, code, billNumber, billAmount, feeAmount, totalAmount, productName, refNo, institution, customerName, newSaldo;

    /**
     * tv_header and tv_notifikasi also come from the error dialog, not the activity layout.
     */
    TextView tv_header, tv_notifikasi, tv_saldo;
    /**
     * Both models are overwritten in onCreate by what the datasources return, and modelProfil is
     * overwritten again after a profile refresh.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    /**
     * Hides the soft keyboard once the PIN reaches six characters; it relies on getCurrentFocus
     * returning the focused view at that moment.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check is for exactly six, so the keyboard is hidden on the change that reaches
            // six and on any later change that leaves the length at six.
            if (s.length() == 6) {
                InputMethodManager inputMethodManager = (InputMethodManager)    getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_kartukredit_konfirmasi);

        // Obtain the FirebaseAnalytics instance.
        analytic = FirebaseAnalytics.getInstance(this);
        // Logs one ScreenView event, naming this screen, each time the activity is created.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTagihanKartuKreditActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);

        // The title is shown through setTitle, while the custom toolbar_title view is emptied.
        setTitle("KONFIRMASI");
        mTitle.setText("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        // The stored user supplies idTmoney, idFusion and token for every request, and the stored
        // profile supplies the balance shown at the top.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // Each extra is read as a String, so the caller must put them as strings; getStringExtra
        // returns null for a missing key or a value of another type.
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        transcatinId = intent.getStringExtra("transcatinId");
        billAmount = intent.getStringExtra("billAmount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        billNumber = intent.getStringExtra("billNumber");
        productName = intent.getStringExtra("productName");
        customerName = intent.getStringExtra("customerName");
        institution = intent.getStringExtra("institution");

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);
        btn_bayar = findViewById(R.id.btn_bayar_kartukredit);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // Amounts pass through TmoneyRupiah.convert for display only; the payment sends the raw
        // billAmount string.
        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        System.out.println("idTmoney "+ modelUser.getIdTmoney());
        System.out.println("idFusion "+ modelUser.getIdFusion());
        System.out.println("productCode "+code);
        System.out.println("billNumber "+billNumber);
        System.out.println("amount "+billAmount);
        System.out.println("transactionID "+transcatinId);
        System.out.println("refNo "+refNo);

        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        input_pin.addTextChangedListener(pinWatcher);

        // Whatever the PIN field holds at the moment of the click is sent as the pin parameter.
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        // Logs the tap as an action event before asking the server for a PIN reset.
        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","LupaPIN");
                analytic.logEvent("action", bundle);
                LupaPin();
            }
        });

    }

    /**
     * Posts the stored identity to the reset PIN endpoint and reports the result in a dialog. The
     * progress dialog shown here stays up until one of the two listeners dismisses it.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.resetPin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();

                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // String.matches must match the whole string, so resultCode has to be exactly
                    // RP-005. This branch and the final else show the same resultDesc dialog, so
                    // only GL-007 changes the flow.
                    if(obj.getString("resultCode").matches("RP-005")){
                    TmoneyDialog.showDialog1(TagihanKartuKreditKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) { }
                    });

                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        // Clears the local user and profile before opening login. If a login
                        // activity is already in the task, CLEAR_TOP finishes the activities above
                        // it, this one included; otherwise login starts on top.
                        userDb.deleteUser();
                        profilDb.deleteProfil();

                        Intent intent = new Intent(TagihanKartuKreditKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        TmoneyDialog.showDialog1(TagihanKartuKreditKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) { }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that lacks resultCode or resultDesc, is passed
                    // to ErrorHandle wrapped as a ParseError.
                    ErrorHandle.onFailure(TagihanKartuKreditKonfirmasiActivity.this, new ParseError(e));
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanKartuKreditKonfirmasiActivity.this, error);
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

        // With a retry limit of -1, Volley makes no retry, so the first failure goes straight to
        // onErrorResponse.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off HTTP keep-alive for the whole process, so later connections are affected as
        // well as this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Sends the payment using the bill values from the Intent and the PIN, then branches on
     * resultCode. A code of 0 opens the status screen, GL-010 shows resultDesc and clears the PIN,
     * and any other code shows resultDesc in an error dialog.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();

                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println("Response: "+response.toString());

                    // The success branch reads lastBalance. If that field is missing, getString
                    // throws and the catch below shows the uncertain-status message instead of the
                    // status screen.
                    if(obj.getString("resultCode").matches("0"))
                    {
                        newSaldo = obj.getString("lastBalance");

                        Intent intent = new Intent(TagihanKartuKreditKonfirmasiActivity.this, statusTransaksiActivity.class);
                        intent.putExtra("lastSaldo",newSaldo);
                        // The status screen receives the new balance as lastSaldo, along with a
                        // success sentence built from productName and TmoneyApp.cobrandingName.
                        intent.putExtra("data", "Pembayaran tagihan "+productName+" dengan akun "+ TmoneyApp.cobrandingName+" Anda berhasil!");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else if (obj.getString("resultCode").matches("GL-010")) {
                        TmoneyDialog.showDialog1(TagihanKartuKreditKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) { }
                        });
                        // Clearing the PIN lets the user type a new one. pinWatcher fires for this
                        // change, but a length of 0 does nothing.
                        input_pin.setText("");
                    } else {
                        // Built from dialog_eror instead of TmoneyDialog, which gives direct
                        // access to btn_ok for the refresh below. The header, notification and
                        // button fields are reassigned on every failure.
                        final Dialog dialog = new Dialog(TagihanKartuKreditKonfirmasiActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        // Because it is cancelable, pressing back closes it without running the
                        // profile refresh.
                        dialog.setCancelable(true);

                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok = dialog.findViewById(R.id.btn_ok);

                        tv_header.setText("Info");
                        tv_notifikasi.setText(obj.getString("resultDesc"));

                        dialog.show();

                        // Pressing OK fetches the profile again, so tv_saldo
                        // shows the server balance after a failed payment. The profile request
                        // runs before the dialog is cancelled.
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                dialog.cancel();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply could not be read, so whether the payment went through is unknown.
                    // The message sends the user to their balance and history instead of going
                    // through ErrorHandle.
                    TmoneyDialog.showDialog1(TagihanKartuKreditKonfirmasiActivity.this, "Info", "Status pembayaran tidak dapat dipastikan. Silakan periksa saldo dan riwayat transaksi Anda.", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) { }
                    });
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();

                error.printStackTrace();
                // Network and HTTP errors go to ErrorHandle, and the entered PIN stays in the
                // field.
                ErrorHandle.onFailure(TagihanKartuKreditKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is fixed at 2 on this screen, and amount is the raw billAmount
                // extra, not totalAmount.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // Uses the same single-attempt policy as LupaPin, so Volley does not resend a failed
        // payment.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        // The payment is added to the application-wide queue from TmoneyApp, not to this
        // activity's requestQueue.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Refreshes the stored profile from the server and redraws the balance. It is called only from
     * the OK button of the failed-payment dialog and, unlike the other two requests, keeps
     * Volley's default retry policy.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.profil, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // Every field below uses getString, so one missing key throws before the
                    // database is touched. modelProfil is then partly updated in memory, but the
                    // stored row and the balance text stay as they were.
                    if(obj.getString("resultCode").matches("0"))
                    {
                        modelProfil.setId(0);
                        modelProfil.setUsername(obj.getString("userName"));
                        modelProfil.setIdTmoney(obj.getString("idTmoney"));
                        modelProfil.setNama(obj.getString("fullName"));
                        modelProfil.setUserTypeId(obj.getString("userTypeId"));
                        modelProfil.setUserType(obj.getString("userType"));
                        modelProfil.setAccountStatus(obj.getString("accountStatus"));
                        modelProfil.setPhone(obj.getString("phoneNo"));
                        modelProfil.setMinBalance(obj.getString("minBalance"));
                        modelProfil.setMaxBalance(obj.getString("maxBalance"));
                        modelProfil.setBalance(obj.getString("balance"));
                        modelProfil.setCityId(obj.getString("cityId"));
                        modelProfil.setCity(obj.getString("cityName"));
                        modelProfil.setProvinceId(obj.getString("provinceId"));
                        modelProfil.setProvince(obj.getString("province"));
                        modelProfil.setAddress(obj.getString("address"));

                        // Replaces the stored profile, then reads it back so that modelProfil
                        // matches the stored row before the balance is shown.
                        profilDb.deleteProfil();
                        profilDb.insert(modelProfil);
                        modelProfil = profilDb.getProfil();

                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        userDb.deleteUser();
                        profilDb.deleteProfil();

                        Intent intent = new Intent(TagihanKartuKreditKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    // Dismissed after both branches, including the GL-007 path that has already
                    // started login.
                    TmoneyProgressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure only closes the progress dialog, and no message is shown.
                    TmoneyProgressDialog.dismiss();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();

                error.printStackTrace();
                ErrorHandle.onFailure(TagihanKartuKreditKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // The keep-alive property set before the payment is process-wide, so it is still off when
        // this request runs.
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops only the queue this activity created, halting its dispatchers for reset or profile
        // requests; the queue is null if neither request ever ran.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stops TimerService and then starts it again with key.interval 300000, so it restarts
        // each time the screen resumes.
        Intent intent = new Intent(this.getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Android calls this for every touch, key or trackball event, so each interaction restarts
        // TimerService the same way onResume does.
        Intent intent = new Intent(this.getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
