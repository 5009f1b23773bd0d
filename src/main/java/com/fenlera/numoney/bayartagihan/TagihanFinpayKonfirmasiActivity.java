/*
 * Confirms and pays a Finpay bill whose details arrive as intent extras from the previous screen.
 * onCreate shows those details in read-only fields with the locally stored balance, and the pay
 * button posts them with the typed PIN to the bill-payment endpoint. On success the
 * transaction-status screen opens; on any other result a dialog appears, and the generic failure
 * dialog's OK button refetches the profile so the shown balance is refreshed. A forgot-PIN button
 * posts a reset request, and result code GL-007 from that request or from the profile refetch
 * wipes the stored user and profile and opens login. The three request methods share the lazily
 * created requestQueue and the credentials in modelUser, which onCreate must load before any of
 * them run.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.fenlera.numoney.StatusTransaksiFinpayActivity;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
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

/**
 * Bill details stay as the strings received from the extras and are posted back unchanged in the
 * payment request, so no amount is parsed or recomputed in this class.
 */
public class TagihanFinpayKonfirmasiActivity extends AppCompatActivity {

    /**
     * Both models start empty and are replaced from the local database in onCreate; every request
     * reads idTmoney, idFusion and token from modelUser, so it must be loaded before any button is
     * used.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * The datasources take the activity as context during field initialisation, but they are only
     * queried from onCreate onwards.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil= new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    TextView tv_header,tv_notifikasi, tv_saldo;
    RequestQueue requestQueue;
    /**
     * All of these except newSaldo are filled from intent extras in onCreate; newSaldo is set only
     * when a payment returns result code 0.
     */
    String productName, billAmount, totalAmount, feeAmount, customerName, billNumber, refNo, transcatinId, code, newSaldo;
    Button btn_lupa_pin, btn_bayar, btn_ok;
    EditText input_nomor, input_nominal_tagihan, input_transaksi, input_idtransaksi, input_nama_pemilik, input_admin, input_total;
    PinEntryView input_pin;
    private FirebaseAnalytics analytic;


    /**
     * Attached to the PIN view in onCreate; only onTextChanged does anything.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hide the keyboard once all six PIN digits are entered
            if (s.length()==6) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the window token of whichever view currently has focus to close the soft
                // keyboard.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_finpay_konfirmasi);

        // Logs a ScreenView analytics event carrying this screen's name each time the activity is
        // created.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle b = new Bundle();
        b.putString("ScreenName", "KonfirmasiTagihanFinpayActivity");
        analytic.logEvent("ScreenView", b);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // The action bar title is set while the custom toolbar_title view is blanked, so the two
        // titles do not both show text.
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

        // Loads the stored user and profile; the request parameters read from these objects later.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // This balance comes from the stored profile, not the server; it changes only after
        // AmbilDataProfil saves a fresh profile.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        Intent intent = getIntent();
        // These keys must match the ones the launching activity puts, or the fields and request
        // parameters are null.
        code = intent.getStringExtra("code");
        transcatinId = intent.getStringExtra("transcatinId");
        billAmount = intent.getStringExtra("billAmount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        billNumber = intent.getStringExtra("billNumber");
        productName = intent.getStringExtra("productName");
        customerName = intent.getStringExtra("customerName");

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);
        btn_bayar = findViewById(R.id.btn_bayar_telpon);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // Prints the identifiers the payment request will send to standard output.
        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("productCode " + code);
        System.out.println("billNumber " + billNumber);
        System.out.println("amount " + billAmount);
        System.out.println("transactionID " + transcatinId);
        System.out.println("refNo " + refNo);

        // Every detail field is disabled so the PIN view is the only input the user can change on
        // this screen.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is sent as typed; there is no length check here, so a short or empty PIN
                // reaches the server, which decides the result.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is logged before the reset request is queued.
                Bundle q = new Bundle();
                q.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", q);
                LupaPin();
            }
        });
    }

    /**
     * Posts only the user's credentials, terminal and apiKey to the reset-PIN endpoint; no PIN is
     * sent. RP-005 and any other code except GL-007 both show resultDesc in the same one-button
     * dialog.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(TagihanFinpayKonfirmasiActivity.this);
        // The queue is created on first use and then reused by all three request methods.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(TagihanFinpayKonfirmasiActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();

                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // String.matches needs the whole value to match the pattern; "RP-005" contains
                    // no special regex characters here, so this is an exact comparison.
                    if (obj.getString("resultCode").matches("RP-005")) { //berhasil

                        TmoneyDialog.showDialog1(TagihanFinpayKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        // Local user and profile are deleted before login opens, so the login
                        // screen starts without stored credentials.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanFinpayKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        TmoneyDialog.showDialog1(TagihanFinpayKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                    // A JSONException is wrapped in a Volley ParseError so ErrorHandle reports it
                    // the same way as a network failure.
                    ErrorHandle.onFailure(TagihanFinpayKonfirmasiActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanFinpayKonfirmasiActivity.this, error);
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
        // A negative retry count means Volley sends the request once and does not re-send it after
        // a failure.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This is a JVM-wide system property, so it turns off persistent HttpURLConnection
        // connections for the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer service is stopped first and then started again with an interval of 300000 ms
        // (five minutes), so each resume starts the count from zero.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Only the activity's own queue is stopped; the payment request is added to the
        // application queue instead.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Posts the bill details and PIN to the payment endpoint and picks a screen or dialog from
     * resultCode: 0 opens the status screen, GL-010 shows resultDesc and clears the PIN, and any
     * other code shows an error dialog whose OK button refreshes the balance.
     */
    private void BayarTagihanPayment(String pin) {

        TmoneyProgressDialog.show(TagihanFinpayKonfirmasiActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(TagihanFinpayKonfirmasiActivity.this);
        }
        // This request uses baseURLProd, while the reset and profile requests use baseURL.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();

                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // Only the exact string "0" counts as success; a code such as "00" falls
                    // through to the generic error branch.
                    if (obj.getString("resultCode").matches("0")) { //berhasil
                        // The new balance is only passed on to the status screen; the stored
                        // profile is not updated here.
                        newSaldo = obj.getString("lastBalance");
                        String custName = obj.getString("customerName");
                        String date = obj.getString("timeStamp");

                        Intent intent = new Intent(TagihanFinpayKonfirmasiActivity.this, StatusTransaksiFinpayActivity.class);
                        intent.putExtra("lastSaldo", newSaldo);
                        intent.putExtra("custName", custName);
                        intent.putExtra("date", date);
                        intent.putExtra("data", "Pembayaran tagihan Finpay dengan akun " + TmoneyApp.cobrandingName + " Anda berhasil!");
                        // CLEAR_TOP is set on the intent that opens the status screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (obj.getString("resultCode").matches("GL-010")) {
                        TmoneyDialog.showDialog1(TagihanFinpayKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                        // The PIN view is cleared so the user types the PIN again before retrying.
                        input_pin.setText("");
                    } else {
                        // The error dialog is built from the dialog_eror layout, and its views are
                        // stored in the activity fields tv_header, tv_notifikasi and btn_ok.
                        final Dialog dialog = new Dialog(TagihanFinpayKonfirmasiActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        dialog.setCancelable(true);

                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok = dialog.findViewById(R.id.btn_ok);

                        tv_header.setText("Info");
                        tv_notifikasi.setText(obj.getString("resultDesc"));
                        dialog.show();

                        // Only the OK button refetches the profile; the dialog is cancelable, so
                        // closing it with back skips the balance refresh.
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
                    // A parse failure happens after the server has answered, so the dialog tells
                    // the user to check balance and history rather than reporting a plain failure.
                    TmoneyDialog.showDialog1(TagihanFinpayKonfirmasiActivity.this, "Info", "Status pembayaran belum dapat dipastikan. Silakan periksa saldo dan riwayat transaksi Anda.", new DialogActions() {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanFinpayKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is always "2" for this screen; the other values are the extras
                // from onCreate and the PIN captured on click.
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
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        // The request goes through the TmoneyApp instance's queue, not this activity's
        // requestQueue.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the profile with the given credentials and, on result 0, replaces the stored profile
     * and refreshes the balance text; GL-007 logs out, other codes change nothing, and a missing
     * field throws JSONException, which only dismisses the progress dialog without a message.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(TagihanFinpayKonfirmasiActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(TagihanFinpayKonfirmasiActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    System.out.println(response.toString());

                    if (obj.getString("resultCode").matches("0")) { //berhasil
                        // Every field is overwritten from the server response, and the id is reset
                        // to 0 before the record is inserted.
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

                        // The old profile is deleted before the insert so only one stored profile
                        // remains, then it is read back so the balance text shows the stored
                        // value.
                        profilDb.deleteProfil();
                        profilDb.insert(modelProfil);
                        modelProfil = profilDb.getProfil();
                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanFinpayKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // The progress dialog is dismissed on both the 0 and GL-007 branches and on
                    // any other result code. When parsing throws, the catch block dismisses it.
                    TmoneyProgressDialog.dismiss();
                } catch (JSONException e) {
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanFinpayKonfirmasiActivity.this, error);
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
        // No retry policy is set here, unlike the other two requests, so Volley's default policy
        // applies.
        requestQueue.add(objectRequest);
    }
}
