/*
 * Shows a prepaid electricity bill for confirmation and pays it with the user's PIN over HTTP
 * POST. onCreate loads the stored user and profile, copies the bill fields from the Intent extras
 * into read-only inputs, and wires the buy and forgot-PIN buttons. A successful payment opens the
 * status screen with the returned token. Other failures let the user refetch the profile to
 * refresh the shown balance. Every request sends the stored user's identifiers and token, and a
 * GL-007 result in the PIN-reset or profile calls wipes the local user and profile and returns to
 * login. Resuming and any user interaction restart the session timer service.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.fenlera.numoney.StatusTransaksiLIstrikPrabayarActivity;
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
 * Confirmation screen for a prepaid electricity purchase. It shows the bill read from the
 * launching Intent and sends the payment with the entered PIN. It can also ask for a PIN reset and
 * refresh the cached profile balance. The network calls share one Volley queue, created on first
 * use and kept in requestQueue.
 */
public class KonfirmListrikActivity extends AppCompatActivity {

    RequestQueue requestQueue;
    /**
     * Display fields for the bill; onCreate disables all of them, so they only show values and
     * never feed the request, which reads the String fields instead.
     */
    EditText input_nomor, input_transaksi, input_nama_pemilik, input_daya, input_nomor_reff, input_nominal,input_admin_fee, input_admin_materai, input_ppn, input_ppj, input_bulan_tahun, input_angsuran, input_stroom,
    input_jumlah_kwh, input_total;
    PinEntryView input_pin;
    Button btn_beli, btn_lupa_pin;
    /**
     * Bill values copied from the launching Intent in onCreate; any extra that is absent stays
     * null and is sent or shown as such. token is filled from a successful payment response and
     * newSaldo from a successful profile refetch.
     */
    String code, transcatinId, billAmount, feeAmount, totalAmount, refNo, billNumber, productName, daya, reff, bulan, customerName, token, newSaldo;
    private FirebaseAnalytics analytic;

    /**
     * Placeholder model, replaced in onCreate by the stored user whose ids and token are sent with
     * every request.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * Built at field initialisation, so the datasource receives the activity before onCreate has
     * run.
     */
    UserDatasource userDb = new UserDatasource(this);

    /**
     * Placeholder replaced in onCreate by the stored profile; AmbilDataProfil later overwrites its
     * fields and reloads it from profilDb.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);


    /**
     * These are bound to the views of the error dialog each time BeliPulsaPayment builds one, not
     * to the activity layout.
     */
    TextView tv_saldo,tv_header, tv_notifikasi;
    Button btn_ok;

    /**
     * Watches the PIN entry to close the keyboard once the PIN is complete.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when the text is exactly six characters long; typing past six or deleting
            // back below it leaves the keyboard as it is.
            if (s.length() == 6) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                // The window token is taken from the currently focused view, which is the PIN
                // field while the user is typing into it.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_konfirm_listrik);

        // 1. set toolbar
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView textTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // 1.2 Firebase Analytic
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiListrikActivity");
        // Logs a screen-view event with the activity's name so analytics can count visits to this
        // confirmation screen.
        analytic.logEvent("ScreenView", bundle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the system back button instead of navigating
                // to a parent activity.
                onBackPressed();
            }
        });

        // 2. Ambil data profil
        modelUser = userDb.getUser();
        // Both records come from local storage; the user's ids and token are what every network
        // call below sends.
        modelProfil = profilDb.getProfil();

        // 3. Assign saldo
        tv_saldo = findViewById(R.id.tv_saldo);
        // The stored balance is a string; TmoneyRupiah.convert formats it for display, and
        // AmbilDataProfil updates this same view after a refetch.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // 4. Access data product value
        Intent intent = getIntent();
        // Every value arrives as a String extra; getStringExtra returns null when the launching
        // screen did not put that key.
        code = intent.getStringExtra("code");
        transcatinId = intent.getStringExtra("transcatinId");
        billAmount =  intent.getStringExtra("billAmount");
        feeAmount =  intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        billNumber = intent.getStringExtra("billNumber");
        productName = intent.getStringExtra("productName");
        daya = intent.getStringExtra("daya");
        reff = intent.getStringExtra("reff");
        bulan = intent.getStringExtra("bulan");
        customerName = intent.getStringExtra("customerName");

        // 5. Inisiasi input box
        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_daya = findViewById(R.id.input_daya);
        input_nomor_reff = findViewById(R.id.input_nomor_reff);
        input_nominal = findViewById(R.id.input_nominal);
        input_admin_fee = findViewById(R.id.input_admin_fee);
        input_admin_materai = findViewById(R.id.input_admin_materai);
        input_ppn = findViewById(R.id.input_ppn);
        input_ppj = findViewById(R.id.input_ppj);
        input_bulan_tahun = findViewById(R.id.input_bulan_tahun);
        input_angsuran = findViewById(R.id.input_angsuran);
        input_stroom = findViewById(R.id.input_stroom);
        input_jumlah_kwh = findViewById(R.id.input_jumlah_kwh);
        input_total = findViewById(R.id.input_total);

        // Assign color
        input_transaksi.setHintTextColor(getResources().getColor(R.color.colorPrimary));

        // 6. Assign value

        System.out.println("bill amount = " + billAmount);
        System.out.println("fee amount = " + feeAmount);
        System.out.println("total amount = " + totalAmount);

        // The transaction label is fixed here, since this screen only handles prepaid electricity.
        input_transaksi.setText("PLN Prabayar");
        input_nomor.setText(billNumber);
        input_nama_pemilik.setText(customerName);
        input_daya.setText(daya);
        input_bulan_tahun.setText(bulan);
        input_nomor_reff.setText(reff);
        // Amounts are formatted for display only; the raw billAmount string is what the payment
        // request sends.
        input_nominal.setText(TmoneyRupiah.convert(billAmount));
        input_admin_fee.setText(TmoneyRupiah.convert(feeAmount));

        // Fees, taxes, instalment, token and kWh rows are hidden because this prepaid confirmation
        // has no values for them.
        input_admin_materai.setVisibility(View.GONE);
        input_ppn.setVisibility(View.GONE);
        input_ppj.setVisibility(View.GONE);
        input_angsuran.setVisibility(View.GONE);
        input_stroom.setVisibility(View.GONE);
        input_jumlah_kwh.setVisibility(View.GONE);


        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // 7. disable input
        input_transaksi.setEnabled(false);
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_daya.setEnabled(false);
        input_nomor_reff.setEnabled(false);
        input_nominal.setEnabled(false);
        input_admin_fee.setEnabled(false);
        input_admin_materai.setEnabled(false);
        input_ppn.setEnabled(false);
        input_ppj.setEnabled(false);
        input_angsuran.setEnabled(false);
        input_stroom.setEnabled(false);
        input_jumlah_kwh.setEnabled(false);
        input_total.setEnabled(false);
        input_bulan_tahun.setEnabled(false);

        // 9. Ambil Pin
        input_pin = findViewById(R.id.input_pin);

        // 10 Ambil button
        btn_beli = findViewById(R.id.btn_beli);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // The watcher must be attached before the user types so the keyboard closes as soon as six
        // digits are in.
        input_pin.addTextChangedListener(pinWatcher);

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN text is passed as entered, with no length check here; the server's reply
                // decides whether it was right.
                BeliPulsaPayment(input_pin.getText().toString(), transcatinId);
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);
                // Analytics is logged before the request so the tap is counted even if the reset
                // call fails.
                LupaPin();
            }
        });
    }

    /**
     * Asks the server to reset the PIN for the stored user and shows the server's message in a
     * dialog. It shares requestQueue with the other calls and creates the queue lazily if no call
     * has done so yet.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(KonfirmListrikActivity.this);
        // Whichever request runs first creates the queue; later calls reuse it rather than
        // starting another.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+ TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches compares against a regular expression over the whole
                            // string, and these codes contain no special characters, so each test
                            // acts as an exact comparison.
                            if (obj.getString("resultCode").matches("RP-005")){
                                TmoneyDialog.showDialog1(KonfirmListrikActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            }else if (obj.getString("resultCode").matches("GL-007")) {
                                // GL-007 ends the session: the stored user and profile are deleted
                                // first, so the login screen starts with no cached identity, and
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // login screen in the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(KonfirmListrikActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else {
                                // Any other result code gets the same info dialog as RP-005,
                                // showing the server's resultDesc.
                                TmoneyDialog.showDialog1(KonfirmListrikActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // A body that is not valid JSON is wrapped as a Volley ParseError so
                            // it goes through the same failure handler as network errors.
                            ErrorHandle.onFailure(KonfirmListrikActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(KonfirmListrikActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        // With a maximum retry count of -1, Volley's DefaultRetryPolicy allows no retry, so a
        // failed request is reported once and never resent.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, (float) 1.0));
        // This system property is process-wide, so HTTP keep-alive is turned off for every
        // HttpURLConnection in the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the payment for the transaction id the previous screen obtained, together with the
     * bill fields and the PIN, then branches on resultCode.
     */
    private void BeliPulsaPayment(String pin, String idtrans) {
        TmoneyProgressDialog.show(KonfirmListrikActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is dismissed before parsing. If parsing throws
                        // JSONException, the catch below shows an info dialog.
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            System.out.println("ini" + response.toString());
                            // Cek berdasarkan response logika saat transaksi
                            if (obj.getString("resultCode").matches("0")) {
                                // On success the electricity token is read from addInfo.info11; if
                                // addInfo or info11 is missing, the JSONException branch runs
                                // instead and the status screen is never opened.
                                token = obj.getJSONObject("addInfo").getString("info11");
                                Intent intent = new Intent(KonfirmListrikActivity.this, StatusTransaksiLIstrikPrabayarActivity.class);
                                intent.putExtra("token", token);
                                intent.putExtra("data", "Pembelian Pulsa \n Listrik Anda berhasil!");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else if(obj.getString("resultCode").matches("GL-010")){
                                TmoneyDialog.showDialog1(KonfirmListrikActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                                input_pin.setText("");
                            } else {
                                // All other result codes use a custom dialog whose OK button,
                                // unlike a plain dismiss, also refreshes the balance.
                                final Dialog dialog = new Dialog(KonfirmListrikActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);

                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The cached profile is replaced only when the refetch
                                        // succeeds.
                                        AmbilDataProfil(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This message asks the user to check their balance because the
                            // response could not be read, so whether the payment went through is
                            // unknown.
                            TmoneyDialog.showDialog1(KonfirmListrikActivity.this, "Info", "Terjadi kesalahan saat memproses transaksi. Silakan periksa saldo Anda.", new DialogActions() {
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
                ErrorHandle.onFailure(KonfirmListrikActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds the form body from this map when it sends the request. Only
                // billAmount is sent as the amount; totalAmount is used only for display.
                Map<String, String> params = new HashMap<>();
                params.put("transactionID", idtrans);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // The transaction type is sent as the fixed string "2" for every request made from
                // this screen.
                params.put("transactionType","2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Same no-retry policy as the PIN reset request, so a failed payment request is not sent a
        // second time by Volley.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, (float) 1.0));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Refetches the user's profile and, on resultCode 0, replaces the stored profile and updates
     * the balance label. It takes the ids and token as parameters, and the payment error dialog
     * passes them from modelUser.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token){

        TmoneyProgressDialog.show(KonfirmListrikActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Fields are copied one by one onto modelProfil; a missing key throws
                            // before deleteProfil runs, so the stored profile keeps its old values
                            // while the fields already set on modelProfil keep their new ones.
                            if (obj.getString("resultCode").matches("0")) {
                                // The id is always set to 0, so the profile table holds this
                                // single row after the delete and insert below.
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
                                newSaldo = obj.getString("balance");

                                // The old row is deleted before the insert so only one profile
                                // remains, and it is then read back so the label shows exactly
                                // what was stored.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            }
                            else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(KonfirmListrikActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            // The dismiss runs for every parsed result code. When
                            // JSONException is thrown, the catch below dismisses instead.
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
                ErrorHandle.onFailure(KonfirmListrikActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // No retry policy is set here, so this request keeps the default one that StringRequest is
        // created with, unlike the two calls above.
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The timer service is stopped and then started again with a fresh interval extra, so
        // returning to this screen resets the session countdown.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();

        // nilai sesi dalam milidetik
        int timeCount = (1000 * 60 * 5); // 5 menit
        bundle.putInt("key.interval", timeCount);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();

        // nilai sesi dalam milidetik
        int timeCount = (1000 * 60 * 5); // 5 menit
        bundle.putInt("key.interval", timeCount);
        intent.putExtras(bundle);
        startService(intent);
    }
}
