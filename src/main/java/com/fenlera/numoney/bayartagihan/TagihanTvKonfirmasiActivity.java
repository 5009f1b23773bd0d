/*
 * Shows a confirmation screen for a TV bill whose details arrive as Intent extras, takes the
 * user's PIN and posts the payment with Volley. onCreate reads the cached user and profile, fills
 * read-only fields and wires the pay and forgot-PIN buttons. BayarTagihanPayment sends the bill
 * data and PIN, and on result code "0" opens StatusTransaksiTvActivity with the new balance. On
 * other failure codes it can call AmbilDataProfil to re-fetch and re-cache the profile. All three
 * requests take idTmoney, idFusion and token from the cached modelUser, and onResume and every
 * user interaction restart TimerService.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Context;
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
import com.fenlera.numoney.StatusTransaksiTvActivity;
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

public class TagihanTvKonfirmasiActivity extends AppCompatActivity {

    /**
     * Display-only bill fields; onCreate fills them from the Intent extras and disables them, and
     * the payment request sends the String fields below, not the text of these views.
     */
    EditText input_nomor,
            input_transaksi,
            input_idtransaksi,
            input_nama_pemilik,
            input_nominal_tagihan,
            input_admin,
            input_total,
            input_periode;

    /**
     * Its text is read only when the pay button is tapped; pinWatcher reacts as it changes.
     */
    PinEntryView input_pin;
    Button btn_bayar, btn_lupa_pin, btn_ok;
    /**
     * Created on first use by LupaPin, BayarTagihanPayment or AmbilDataProfil, and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;
    ModelUser modelUser = new ModelUser();
    /**
     * Both datasources are built with this activity as context when the object is constructed; the
     * two models are replaced by the cached rows in onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * tv_header and tv_notifikasi are reassigned each time the failure dialog is built in
     * BayarTagihanPayment.
     */
    TextView tv_header, tv_notifikasi, tv_saldo;
    /**
     * Most are copied from the Intent in onCreate; productName is overwritten and newSaldo and
     * timeStamp are set only by a successful payment response.
     */
    String code,
            transcatinId,
            billAmount,
            feeAmount,
            totalAmount,
            refNo,
            billNumber,
            productName,
            newSaldo,
            timeStamp,
            customerName,
            info1;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_tv_konfirmasi);
        // Logs one ScreenView event each time the activity is created, not on each resume.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle analyticBundle = new Bundle();
        analyticBundle.putString("ScreenName",
                "KonfirmasiTagihanTvActivity");
        analytic.logEvent("ScreenView", analyticBundle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById (R.id.toolbar_title);
        setTitle("KONFIRMASI");
        mTitle.setText("");
        // The up arrow and the listener below both route to onBackPressed, so it behaves like the
        // system Back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every request in this class takes its credentials from modelUser, so these reads must
        // happen before any button can be tapped.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // Shows the cached balance; it changes only when AmbilDataProfil stores a fresh profile.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // The extra keys, including the spelling transcatinId, must match what the caller put;
        // getStringExtra gives null for any key that is absent.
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
        info1 = intent.getStringExtra("info1");

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan= findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);
        btn_bayar = findViewById(R.id.btn_bayar_telpon);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);
        input_periode  = findViewById(R.id.input_periode);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        // The three amounts are formatted for display, while the raw strings stay in the fields
        // for the request.
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));
        input_periode.setText(info1);

        // Prints identifiers and bill data to standard output on every create.
        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("productCode " + code);
        System.out.println("billNumber " + billNumber);
        System.out.println("amount " + billAmount);
        System.out.println("transactionID " + transcatinId);
        System.out.println("refNo " + refNo);

        // Disabling the fields keeps the shown bill matching the values the request will send.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        input_periode.setEnabled(false);
        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the PIN view holds at tap time; nothing here checks its length,
                // so an empty or short PIN still goes to the server.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics action before the reset request starts.
                Bundle b = new Bundle();
                b.putString("ButtonClicked",
                        "LupaPIN");
                analytic.logEvent("action", b);
                LupaPin();
            }
        });
    }


    private void LupaPin() {
        // The progress dialog is dismissed in both the success and error listeners, so every
        // outcome of the request closes it.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches needs the whole string to fit the pattern, and these
                            // literals have no special regex characters, so this acts as an exact
                            // equality test.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(TagihanTvKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
                                        new DialogActions() {
                                            @Override
                                            public void yesClicked(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void noClicked(Dialog dialog) {

                                            }
                                        });
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // Result code GL-007 wipes the cached user and profile and opens
                                // the login screen with FLAG_ACTIVITY_CLEAR_TOP.
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(TagihanTvKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // Any other code just shows the server's resultDesc in an info
                                // dialog.
                                TmoneyDialog.showDialog1(TagihanTvKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
                                        new DialogActions() {
                                            @Override
                                            public void yesClicked(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void noClicked(Dialog dialog) {

                                            }
                                        });
                            }
                        } catch (JSONException e){
                            // A non-JSON body or a missing resultCode or resultDesc key lands here
                            // and is reported as a Volley ParseError.
                            e.printStackTrace();
                            ErrorHandle.onFailure(TagihanTvKonfirmasiActivity.this, new ParseError(e));

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();

                        ErrorHandle.onFailure(TagihanTvKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body when the request is
                // dispatched.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // Zero initial timeout, -1 retries and backoff 1; with a negative retry count Volley does
        // not resend the request after a failure.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        // This sets a JVM-wide system property, so it applies to HTTP connections made anywhere in
        // the process, not just this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(postRequest);
    }


    /**
     * Posts the payment with the bill fields from onCreate and the given PIN, then routes by
     * resultCode to the status screen, a retry prompt or a failure dialog.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        // The request is added to the app-wide queue further down, not to this activity's
        // requestQueue, so stopping requestQueue in onDestroy does not reach it.
        StringRequest postRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) {
                                // If any of these three keys is missing, getString throws and the
                                // catch reports a parse error instead of opening the status
                                // screen.
                                newSaldo = obj.getString("lastBalance");
                                productName = obj.getString("productName");
                                timeStamp = obj.getString("timeStamp");

                                Intent intent = new Intent(TagihanTvKonfirmasiActivity.this, StatusTransaksiTvActivity.class);
                                intent.putExtra("lastSaldo", newSaldo);
                                // The message text embeds TmoneyApp.cobrandingName.
                                intent.putExtra("data", "Pembayaran tagihan tv dengan akun " + TmoneyApp.cobrandingName + " Anda berhasil!");
                                intent.putExtra("productName", productName);
                                intent.putExtra("time", timeStamp);
                                // Adds FLAG_ACTIVITY_CLEAR_TOP before starting the status screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (obj.getString("resultCode").matches("GL-010")) {
                                TmoneyDialog.showDialog1(TagihanTvKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
                                        new DialogActions() {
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
                                // Every other result code gets a custom untitled dialog built from
                                // dialog_eror rather than TmoneyDialog.
                                final Dialog dialog = new Dialog(TagihanTvKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);

                                // These views are looked up inside the dialog's own layout, so the
                                // lookups must come after setContentView on the dialog.
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();

                                // Confirming this dialog fetches the profile again and replaces the
                                // cached copy, so the balance at the top reflects the server after a
                                // failed payment. Closing the dialog with Back skips that refresh.
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e){
                            // Unlike AmbilDataProfil, a parse failure here is shown to the user
                            // through ErrorHandle.
                            e.printStackTrace();
                            ErrorHandle.onFailure(TagihanTvKonfirmasiActivity.this, new ParseError(e));

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();

                        ErrorHandle.onFailure(TagihanTvKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The amount sent is billAmount, not totalAmount; the fee is not added on the
                // client side.
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // Same no-retry policy as in LupaPin.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        System.setProperty("http.keepAlive", "false");
        TmoneyApp.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Takes the credentials as arguments and sends them as captured values, instead of reading
     * modelUser inside getParams as the other requests do.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Unlike the other listeners, the progress dialog is closed only after the
                        // response has been handled, and a resultCode other than "0" or GL-007 is
                        // ignored without a message.
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) {
                                // The profile is always stored with id 0. The old row is deleted
                                // just before the insert, so insert writes the single cached
                                // profile.
                                modelProfil.setId(0);

                                // Any missing key throws before deleteProfil runs, so a partial
                                // response leaves the stored profile untouched though modelProfil
                                // may be half-updated.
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

                                // Delete, insert, then read back, so the balance shown below is
                                // the one actually stored in the database.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(TagihanTvKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e){
                            // A parse failure only closes the progress dialog; nothing is shown to
                            // the user.
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();

                        // Network and HTTP errors go to the shared handler, as in the other two
                        // requests.
                        ErrorHandle.onFailure(TagihanTvKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Goes on the activity's own queue, so onDestroy stopping that queue also stops it.
        requestQueue.add(postRequest);
    }

    // Hides the keyboard once all six PIN digits are entered
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when the length is exactly 6; jumping from 5 to 7 characters in one edit
            // would not hide the keyboard.
            if (s.length() == 6) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Uses the window token of whichever view holds focus at that moment.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if one of the requests ran; stop halts its dispatchers, so
        // requests still waiting there are not processed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stopping first and then starting with fresh extras restarts TimerService with
        // key.interval 300000 each time the screen comes back.
        Intent startIntent = new Intent(getBaseContext(), TimerService.class);
        stopService(startIntent);// Stop the previous service

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        startIntent.putExtras(bundle);
        startService(startIntent);

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch or key press repeats the same stop-and-start, so the service is restarted on
        // each user interaction while this screen is shown.
        Intent startIntent = new Intent(getBaseContext(), TimerService.class);
        stopService(startIntent);// Stop the previous service

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        startIntent.putExtras(bundle);
        startService(startIntent);
    }
}
