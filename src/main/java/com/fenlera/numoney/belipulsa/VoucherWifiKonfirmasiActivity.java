/*
 * Shows a read-only summary of a WIFI.ID voucher purchase passed in through intent extras, takes a
 * PIN, and posts the purchase to the server with Volley. onCreate loads the stored user and
 * profile, fills the disabled fields and wires the pay and forgot-PIN buttons. BayarTagihanPayment
 * sends the order and then either opens the status screen, shows the server's message, or offers a
 * balance refresh through AmbilDataProfil. LupaPin asks the server to reset the PIN. onResume and
 * onUserInteraction restart TimerService, and onDestroy stops the activity's own request queue if
 * one was made; every server reply is JSON whose resultCode picks the branch taken.
 */
package com.fenlera.numoney.belipulsa;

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
import com.fenlera.numoney.StatusTransaksiVoucherWifiActivity;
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

public class VoucherWifiKonfirmasiActivity extends AppCompatActivity{
    /**
     * Display-only fields, all disabled in onCreate; the payment reads its parameters from the
     * string fields below, never from these views.
     */
    EditText input_nomor, input_transaksi, input_idtransaksi, input_nama_pemilik,
            input_nominal_tagihan, input_admin, input_total, input_ins;
    /**
     * Its text is the PIN sent with the purchase; pinWatcher watches it and the GL-010 branch
     * empties it.
     */
    PinEntryView input_pin;
    Button btn_bayar, btn_lupa_pin;
    TextView tv_header, tv_notifikasi;
    TextView tv_saldo;
    Button btn_ok;
    RequestQueue requestQueue;
    /**
     * Replaced in onCreate by the stored user; its idTmoney, idFusion and token go with every
     * request this activity sends.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * Both datasources are built with this activity as context during field initialisation, before
     * onCreate runs; they are first queried inside onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * Filled from intent extras in onCreate, except newSaldo, which takes lastBalance from a
     * successful purchase reply. A missing extra leaves the field null, and that null is what gets
     * put into the matching request parameter.
     */
    String code, transcatinId, billAmount, feeAmount, totalAmount, refNo, billNumber, productName, customerName, ins, newSaldo;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_wifi_konfirmasi);

        // Logs a ScreenView event carrying a ScreenName parameter each time the activity is
        // created.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle analyBundle = new Bundle();
        analyBundle.putString("ScreenName", "KonfirmasiVoucherWifiActivity");
        analytic.logEvent("ScreenView", analyBundle);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        mTitle.setText("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Routes the toolbar's up arrow to onBackPressed, so it behaves the same as the device
        // back key instead of navigating to a parent activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The balance shown in tv_saldo comes from this local profile copy, not the server, until
        // AmbilDataProfil refreshes it.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // Extra keys must match what the launching screen puts in, including the spelling
        // transcatinId; the institution extra is kept in ins.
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
        ins = intent.getStringExtra("institution");

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_ins = findViewById(R.id.input_ins);
        input_pin = findViewById(R.id.input_pin);
        btn_bayar = findViewById(R.id.btn_bayar_telpon);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // Both input_nomor and input_idtransaksi show transcatinId, input_nama_pemilik shows
        // billAmount unformatted, and input_nominal_tagihan and input_total both show totalAmount.
        // TmoneyRupiah.convert only formats for display; the raw strings are what the payment
        // sends.
        input_transaksi.setText(ins);
        input_nomor.setText(transcatinId);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(billAmount);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(totalAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));
        input_ins.setText(productName);

        // Writes the user ids and payment fields to standard output, which on Android goes to
        // logcat.
        System.out.println("idTmoney " +modelUser.getIdTmoney());
        System.out.println("idFusion " +modelUser.getIdFusion());
        System.out.println("productCode " +code);
        System.out.println("billNumber " +billNumber);
        System.out.println("amount " +billAmount);
        System.out.println("transactionID " +transcatinId);
        System.out.println("refNo " +refNo);

        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        input_ins.setEnabled(false);

        // pinWatcher is initialised together with the other instance fields, so it already exists
        // here although it is declared at the end of the class.
        input_pin.addTextChangedListener(pinWatcher);

        // Sends whatever the PIN view holds at tap time; there is no length check, so a short or
        // empty PIN still reaches the server and its resultCode decides the outcome.
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the tap as an action event with ButtonClicked set to LupaPIN before the
                // reset request starts.
                Bundle analyBundle = new Bundle();
                analyBundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", analyBundle);
                LupaPin();
            }
        });
    }

    /**
     * Asks the server to reset the PIN for the stored user, keeping the shared progress dialog up
     * until a reply or error arrives. The outcome is reported with resultDesc, except GL-007,
     * which wipes the stored user and profile and returns to login.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);

        // The queue is created lazily and shared with AmbilDataProfil; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches is a whole-string regex test; these codes hold no
                            // regex metacharacters, so it acts as an exact comparison. RP-005 and
                            // the fallback branch show the same dialog.
                            if(obj.getString("resultCode").matches("RP-005")){
                                TmoneyDialog.showDialog1(VoucherWifiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
                                        new DialogActions() {
                                            @Override
                                            public void yesClicked(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void noClicked(Dialog dialog) {

                                            }
                                        });
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                // The code treats GL-007 as needing a fresh login: local user and
                                // profile rows are removed before loginActivity opens, and
                                // CLEAR_TOP closes activities above an existing loginActivity in
                                // the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherWifiKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                VoucherWifiKonfirmasiActivity.this.startActivity(intent);
                            }else{
                                TmoneyDialog.showDialog1(VoucherWifiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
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
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks resultCode or resultDesc, ends up
                            // here and goes to ErrorHandle wrapped as a Volley ParseError, the
                            // same handler network errors reach.
                            e.printStackTrace();
                            ErrorHandle.onFailure(VoucherWifiKonfirmasiActivity.this, new ParseError(e));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(VoucherWifiKonfirmasiActivity.this, error);
                    }
                })
        {
            // Volley calls getParams while building the body and sends the map as form fields, so
            // the user values are read at send time, not when the request is created.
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
        // A max retry count of -1 means no retry: DefaultRetryPolicy increments the count to 1 on
        // the first failure, finds 1 above -1 and rethrows. The initial timeout passed is 0 and
        // the multiplier 1.
        final int MY_TIMEOUT_MS = 0;
        final int MY_MAX_RETRIES = -1;
        final float MY_MULTIPLIER = 1;
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_TIMEOUT_MS, MY_MAX_RETRIES, MY_MULTIPLIER));

        // http.keepAlive is a JVM-wide system property read by HttpURLConnection, so this affects
        // connection reuse for later connections across the whole process, not only this request.
        java.lang.System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping and then starting TimerService hands it a fresh intent with key.interval set to
        // 300000 ms, five minutes; onUserInteraction repeats this on every touch or key event.
        Intent intent = new Intent(getBaseContext(), TimerService.class );
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops only requests added to requestQueue, which are the ones from LupaPin and
        // AmbilDataProfil; the purchase request is added through TmoneyApp instead.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        // The framework calls this for key, touch and trackball events dispatched to this
        // activity, so each one restarts TimerService with the same interval.
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class );
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }


    /**
     * Submits the voucher purchase with the typed PIN and the extras read in onCreate. resultCode
     * 0 opens StatusTransaksiVoucherWifiActivity with the voucher login details, GL-010 shows
     * resultDesc and empties the PIN, and any other code shows resultDesc in a dialog whose OK
     * button refreshes the profile.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(this);

        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.beliPulsa,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.getString("resultCode").equals("0")){
                                // lastBalance is passed on as lastSaldo; neither the stored
                                // profile nor tv_saldo is updated on this path.
                                newSaldo = obj.getString("lastBalance");
                                final String message = "Pembelian Voucher WIFI.ID\n" +
                                        "berhasil!";

                                // addInfo must hold the keys User Name, Password and Expired Time
                                // exactly, spaces included; if one is missing getString throws,
                                // the catch only prints it, and with the progress dialog already
                                // dismissed the user stays here with no message.
                                JSONObject objInfo = obj.getJSONObject("addInfo");
                                Intent intent = new Intent(VoucherWifiKonfirmasiActivity.this, StatusTransaksiVoucherWifiActivity.class);

                                intent.putExtra("lastSaldo", newSaldo);
                                intent.putExtra("data", message);
                                intent.putExtra("UserName", objInfo.getString("User Name"));
                                intent.putExtra("Password", objInfo.getString("Password"));
                                intent.putExtra("ExpiredTime", objInfo.getString("Expired Time"));

                                // CLEAR_TOP only closes activities above an existing
                                // StatusTransaksiVoucherWifiActivity in the task; if there is
                                // none, a new one starts on top of this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                VoucherWifiKonfirmasiActivity.this.startActivity(intent);
                            }else if(obj.getString("resultCode").equals("GL-010")){
                                TmoneyDialog.showDialog1(VoucherWifiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
                                        new DialogActions() {
                                            @Override
                                            public void yesClicked(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void noClicked(Dialog dialog) {

                                            }
                                        });

                                // Emptying the PIN view also fires pinWatcher with length 0, which
                                // does nothing there.
                                input_pin.setText("");
                            }else {
                                // Builds a Dialog from dialog_eror directly; tv_header,
                                // tv_notifikasi and btn_ok are reassigned to this dialog's views
                                // each time this branch runs.
                                final Dialog dialog = new Dialog(VoucherWifiKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);

                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();

                                // Only the OK button refreshes the balance. It fetches the
                                // profile again, so tv_saldo shows the server's
                                // figure. The dialog is cancelable, so closing it with back or an
                                // outside tap skips the refresh.
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A parse failure here is only printed, so once the progress dialog
                            // has closed the user sees nothing, unlike LupaPin, which routes it to
                            // ErrorHandle.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(VoucherWifiKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Carries the user's credentials, the fixed transactionType 2, the product and
                // bill data from the extras, and the PIN captured when the button was tapped;
                // amount is set from billAmount.
                Map<String, String> params = new HashMap<String, String>();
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
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        final int MY_TIMEOUT_MS = 0;
        final int MY_MAX_RETRIES = -1;
        final float MY_MULTIPLIER = 1;
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_TIMEOUT_MS, MY_MAX_RETRIES, MY_MULTIPLIER));

        java.lang.System.setProperty("http.keepAlive", "false");

        // The request goes to the queue kept by TmoneyApp, not to the requestQueue field.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }


    /**
     * Fetches the profile from the server and, on resultCode 0, replaces the stored profile and
     * shows the new balance in tv_saldo. Only the OK button of the purchase error dialog calls it.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Every key read below must be present, or getString throws before
                            // deleteProfil runs and the old stored profile stays as it was; id is
                            // set to 0 before the insert.
                            if (obj.getString("resultCode").matches("0")){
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

                                // The old profile is deleted before the insert, and the model is
                                // read back from the datasource, so tv_saldo shows the stored
                                // value rather than the in-memory one.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();

                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherWifiKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                VoucherWifiKonfirmasiActivity.this.startActivity(intent);
                            }
                            // Any other resultCode falls through with no message; the progress
                            // dialog is still dismissed here, in the catch and in the error
                            // listener.
                            TmoneyProgressDialog.dismiss();
                        }catch (JSONException e) {
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(VoucherWifiKonfirmasiActivity.this, error);
                    }
                })
        {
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
        // Added to the activity's own queue, so onDestroy's stop also cancels it if it is still
        // pending.
        requestQueue.add(objectRequest);
    }

    // Hides the keyboard once the full 6-digit PIN has been typed
    private final TextWatcher pinWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Checks for exactly 6 characters, so the keyboard hides whenever the text reaches
            // length 6, whether by typing or by deleting; any other length leaves the keyboard as
            // it is.
            if (s.length() == 6) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(VoucherWifiKonfirmasiActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
}
