/*
 * Shows a read-only confirmation of a transport bill whose details arrive as launching-Intent
 * extras, then takes a PIN and posts the payment. onCreate copies the extras into fields, fills
 * and disables the display inputs, and wires the pay and PIN-reset buttons; the payment request
 * later reads those same fields in getParams. All three POST requests send the stored user's
 * idTmoney, idFusion and token plus the app terminal and apiKey, and each shows the progress
 * dialog before queuing. Result code GL-007 from the reset or profile call wipes the stored user
 * and profile and opens the login screen.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

public class TagihanTransportasiKonfirmasiActivity extends AppCompatActivity{

    /**
     * Created lazily by the first request method that finds it null and stopped in onDestroy; the
     * payment request is queued elsewhere, so only the reset-PIN and profile requests travel on
     * it.
     */
    RequestQueue requestQueue;
    TextView tv_header,tv_notifikasi,tv_saldo;
    Button btn_ok,btn_bayar,btn_lupa_pin;
    /**
     * Replaced in onCreate by the stored user, whose idTmoney, idFusion and token are read again
     * by every request's getParams at send time.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    /**
     * Starts as the stored profile and is overwritten in place by a successful profile refetch
     * before being reloaded from the database.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * Filled once from the launching Intent in onCreate; the three train fields stay null unless
     * institution is KAI or Lion Group.
     */
    String code,transcatinId,billAmount,feeAmount,totalAmount,billNumber,refNo,newSaldo,namaKereta,nomorKereta,nomorKursi,institution;
    String productName,customerName;
    /**
     * All of these are disabled after filling, so the PIN view is the only input the user can edit
     * on this screen.
     */
    EditText input_nominal_tagihan,input_transaksi,input_total,input_admin,input_idtransaksi,input_nama_pemilik,
            input_nama_kereta,input_nomor_kereta,input_nomor_kursi,input_nomor;
    PinEntryView input_pin;

    /**
     * Hint text of these three layouts is set per institution, so the same three extras serve
     * either train or flight details.
     */
    TextInputLayout input_layout_nama_kereta,input_layout_nomor_kereta,input_layout_nomor_kursi;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_transportasi_konfirmasi);
        // Logs one ScreenView event per creation, which includes recreation after a configuration
        // change.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTagihanTransportasiActivity");
        analytic.logEvent("ScreenView",bundle);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        mTitle.setText("");

        // The up arrow and the toolbar navigation listener below both lead to onBackPressed, so
        // leaving by the toolbar behaves like the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance label starts from the locally stored profile, not from the server, and
        // changes only when AmbilDataProfil succeeds.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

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
        // institution is dereferenced right after this line, so the launching screen has to supply
        // this extra.
        institution = intent.getStringExtra("institution");

        // String.matches tests the whole string against a regex; these patterns hold no regex
        // metacharacters, so each test is an exact equality check, and for example "KAI Commuter"
        // would match neither branch.
        if(institution.matches("KAI")||institution.matches("Lion Group")) {
            namaKereta = intent.getStringExtra("namaKereta");
            nomorKereta = intent.getStringExtra("nomorKereta");
            nomorKursi = intent.getStringExtra("nomorKursi");
        }

        input_layout_nama_kereta = findViewById(R.id.input_layout_nama_kereta);
        input_layout_nomor_kereta = findViewById(R.id.input_layout_nomor_kereta);
        input_layout_nomor_kursi = findViewById(R.id.input_layout_nomor_kursi);

        if (institution. matches("KAI")){
            input_layout_nama_kereta.setHint("Nama Kereta");
            input_layout_nomor_kereta.setHint("Nomor Kereta");
            input_layout_nomor_kursi.setHint("Nomor Kursi");
        }

        else if (institution.matches("Lion Group")){
            // Lion Group reuses the train layouts and extras but relabels them for flight number,
            // destination and booking code.
            input_layout_nama_kereta.setHint("Nomor Penerbangan");
            input_layout_nomor_kereta.setHint("Destinasi Penerbangan");
            input_layout_nomor_kursi.setHint("Kode Booking");
        }

        input_nomor = findViewById(R.id.input_nomor);
        input_nama_kereta = findViewById(R.id.input_nama_kereta);
        input_nomor_kereta = findViewById(R.id.input_nomor_kereta);
        input_nomor_kursi = findViewById(R.id.input_nomor_kursi);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);
        btn_bayar = findViewById(R.id.btn_bayar_transportasi);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // Any institution other than the two above hides the three detail inputs; their fields are
        // null then, and EditText.setText(null) leaves them empty.
        if (!institution.matches("KAI") && !institution.matches("Lion Group")){
            input_nama_kereta.setVisibility(View.GONE);
            input_nomor_kereta.setVisibility(View.GONE);
            input_nomor_kursi.setVisibility(View.GONE);
        }

        input_nama_kereta.setText(namaKereta);
        input_nomor_kereta.setText(nomorKereta);
        input_nomor_kursi.setText(nomorKursi);
        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);

        // The three money values are only formatted for display; the request later sends the raw
        // billAmount string, not these formatted texts.
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        System.out.println("idTmoney "+modelUser.getIdTmoney());
        System.out.println("idFusion "+modelUser.getIdFusion());
        System.out.println("productCode "+code);
        System.out.println("billNumber "+billNumber);
        System.out.println("amount "+billAmount);
        System.out.println("transactionID "+transcatinId);
        System.out.println("refNo "+refNo);
        // Disabling rather than hiding keeps the values visible while blocking edits, so what the
        // user sees matches what getParams sends.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_nama_kereta.setEnabled(false);
        input_nomor_kereta.setEnabled(false);
        input_nomor_kursi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);


        // The watcher only hides the keyboard once six characters are entered; it does not submit,
        // so payment still waits for the pay button.
        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The PIN text is passed as typed, with no length check here; an empty or short
                // PIN is sent to the server as is.
                BayarTagihanPayment(input_pin.getText().toString());
            }

        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);

                LupaPin();
            }

        });

    }

    /**
     * Posts a PIN reset for the stored user, with no PIN or bill data, and reports the server's
     * resultDesc in an info dialog.
     */
    private void LupaPin()
    {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null)
            requestQueue =  TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.resetPin, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                TmoneyProgressDialog.dismiss();
                try
                {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // RP-005 and any unlisted code both show the same single-button info dialog;
                    // only GL-007 is handled differently.
                    if(obj.getString("resultCode").matches("RP-005")) {
                        TmoneyDialog.showDialog1(TagihanTransportasiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions(){
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();

                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    }
                    else if(obj.getString("resultCode").matches("GL-007")) {

                        // GL-007 removes the stored user and profile before opening login with
                        // FLAG_ACTIVITY_CLEAR_TOP; this activity does not call finish itself.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanTransportasiKonfirmasiActivity.this,loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                    else {
                        TmoneyDialog.showDialog1(TagihanTransportasiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions(){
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
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A body that is not JSON, or lacks resultCode or resultDesc, lands here and
                    // is wrapped as a Volley ParseError so ErrorHandle treats it like a network
                    // failure.
                    ErrorHandle.onFailure(TagihanTransportasiKonfirmasiActivity.this, new ParseError(e));
                }

            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanTransportasiKonfirmasiActivity.this,error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }

        };

        // Volley retries only while the attempt counter does not exceed the maximum, and with -1
        // the first attempt already exceeds it, so the request is never resent; the timeout
        // argument here is 0.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sets a JVM-wide property that turns off persistent HttpURLConnection connections for the
        // whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);

    }


    /**
     * Posts the bill payment to baseURLProd, while the reset and profile calls use baseURL; the
     * pin argument is captured for getParams.
     */
    private void BayarTagihanPayment(final String pin)
    {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null)
            requestQueue =  TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.bayarTagihan, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                TmoneyProgressDialog.dismiss();
                try
                {
                    JSONObject obj = new JSONObject(response);
                    System.out.println("Response Transportasi: "+ response.toString());

                    // Result code "0" means success: the new balance from lastBalance goes to the
                    // status screen along with a message built from productName and
                    // TmoneyApp.cobrandingName.
                    if(obj.getString("resultCode").matches("0")) {
                        newSaldo = obj.getString("lastBalance");
                        Intent intent = new Intent(TagihanTransportasiKonfirmasiActivity.this, statusTransaksiActivity.class);
                        intent.putExtra("lastSaldo",newSaldo);
                        intent.putExtra("data","Pembayaran "+productName+" dengan akun "+TmoneyApp.cobrandingName+" Anda berhasil!");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(obj.getString("resultCode").matches("GL-010")) {

                        TmoneyDialog.showDialog1(TagihanTransportasiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions(){
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();

                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                        input_pin.setText("");
                    }
                    else
                    {

                        // Every other code, including GL-007, which this flow does not treat
                        // separately, gets a custom dialog whose OK button also refreshes the
                        // profile.
                        final Dialog dialog = new Dialog(TagihanTransportasiKonfirmasiActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        // Being cancelable, the back key closes this dialog without running the OK
                        // listener, so no profile refetch happens in that case.
                        dialog.setCancelable(true);

                        // set the custom dialog components - text and button
                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok = dialog.findViewById(R.id.btn_ok);

                        tv_header.setText("Info");
                        tv_notifikasi.setText(obj.getString("resultDesc"));

                        dialog.show();

                        btn_ok.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The stored profile is replaced only when the refetch returns
                                // code 0; otherwise it is kept.
                                AmbilDataProfil(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                                // The refetch is queued before the dialog closes; its progress
                                // dialog appears while this error dialog is dismissed.
                                dialog.cancel();
                            }
                        });
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Any malformed body, or a missing resultCode, lastBalance or resultDesc,
                    // arrives here and is reported as a ParseError; the PIN field is left
                    // unchanged.
                    ErrorHandle.onFailure(TagihanTransportasiKonfirmasiActivity.this, new ParseError(e));
                }

            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanTransportasiKonfirmasiActivity.this,error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is fixed at "2" and amount is billAmount; feeAmount and
                // totalAmount are only shown, never sent.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }

        };

        // Uses Volley's default timeout but a retry count of -1, so a payment is sent at most once
        // by the queue even when it times out.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        // Queued on the app-wide queue from TmoneyApp, so stopping requestQueue in onDestroy does
        // not cancel a payment already under way.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);

    }

    /**
     * Takes the credentials as arguments, unlike the other two requests, which read modelUser
     * inside getParams.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token)
    {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue =  TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.profil, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // Every getString below runs before deleteProfil, so a missing key throws
                    // before the database is touched and the old stored profile survives.
                    if(obj.getString("resultCode").matches("0")) {

                        // The profile row is always written with id 0, and the in-memory model is
                        // then reloaded from the database so the label shows what was stored.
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
                        profilDb.deleteProfil();
                        profilDb.insert(modelProfil);
                        modelProfil = profilDb.getProfil();
                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                    }
                    else if(obj.getString("resultCode").matches("GL-007")) {

                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanTransportasiKonfirmasiActivity.this,loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    // The progress dialog is dismissed after either branch or any other code,
                    // which gets no message at all.
                    TmoneyProgressDialog.dismiss();
                }
                catch (JSONException e)
                {
                    // A JSON error here is only logged, not passed to ErrorHandle, so a malformed
                    // profile reply fails silently apart from closing the progress dialog.
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanTransportasiKonfirmasiActivity.this,error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }

        };

        // No retry policy is set here, so Volley's default policy applies, unlike the other two
        // requests.
        requestQueue.add(objectRequest);
    }

    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires at exactly six characters, so the keyboard is hidden once on reaching that
            // length and not again while the length stays there.
            if (s.length() == 6) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the window token of the currently focused view, which is the PIN input
                // while the user is typing.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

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
        // Stopping the local queue halts the reset-PIN and profile requests with this activity;
        // the payment request is not in this queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stopping first makes startService create a new instance with the fresh extras, rather
        // than passing them to an already running one.
        Intent svc = new Intent(this.getBaseContext(), TimerService.class);
        stopService(svc);
        Bundle extras = new Bundle();
        // The interval is 5 * 60 * 1000 = 300000 ms, that is five minutes.
        extras.putInt("key.interval", 5 * 60 * 1000);
        svc.putExtras(extras);
        startService(svc);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent svc = new Intent(this.getBaseContext(), TimerService.class);
        stopService(svc);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 5 * 60 * 1000);
        svc.putExtras(extras);
        startService(svc);
    }

}
