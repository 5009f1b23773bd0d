/*
 * Shows a read-only summary of a telephone bill and pays it with the user's PIN. onCreate copies
 * the bill details from the launching Intent into fields and disabled text boxes, and loads the
 * stored user and profile, whose ids and token go with every request. The pay button posts the
 * bill and PIN: result 0 opens the transaction status screen, GL-010 clears the PIN, and any other
 * result shows an error dialog whose OK button refetches the profile to refresh the balance. The
 * forgot-PIN button posts a reset request. In the reset and profile requests, result GL-007
 * deletes the local user and profile and opens login; onResume and each user interaction restart a
 * timer service.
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

public class TagihanTeleponKonfirmasiActivity extends AppCompatActivity{
    private FirebaseAnalytics analytic;

    /**
     * Bill detail boxes are disabled in onCreate and only display values; the PIN box is the one
     * field the user types into.
     */
    EditText input_nomor,input_transaksi,input_idtransaksi,input_nama_pemilik,input_nominal_tagihan,input_admin,input_total;
    TextView tv_saldo,tv_header,tv_notifikasi;
    PinEntryView input_pin;
    Button btn_bayar,btn_ok,btn_lupa_pin;

    /**
     * Bill values from the Intent extras, sent back as payment parameters; getStringExtra gives
     * null for any extra the caller left out. newSaldo is set only from a successful payment
     * response.
     */
    String code,billNumber,billAmount,feeAmount,totalAmount,transcatinId,refNo,newSaldo,customerName,productName;

    /**
     * Overwritten in onCreate by the stored user; its ids and token are read by all three
     * requests.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * The datasources are built with this activity before onCreate runs and are first queried in
     * onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);
    /**
     * Created lazily by whichever request runs first. The reset and profile requests are added to
     * it, while the payment request goes to TmoneyApp's queue; onDestroy stops it.
     */
    RequestQueue requestQueue;
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_telepon_konfirmasi);

        // Logs a ScreenView event with this screen's name as soon as the layout is set.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTagihanTeleponActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar 		toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView 		mTitle 	= toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        mTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar arrow routes through onBackPressed, so it behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Reads the stored user and profile; the balance shown here is the cached one until
        // AmbilDataProfil succeeds.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // Extras are read once here; the payment request sends these field values, not the text
        // boxes' contents.
        Intent ambilBayarTagihan = getIntent();
        code = ambilBayarTagihan.getStringExtra("code");
        transcatinId = ambilBayarTagihan.getStringExtra("transcatinId");
        billAmount = ambilBayarTagihan.getStringExtra("billAmount");
        feeAmount = ambilBayarTagihan.getStringExtra("feeAmount");
        totalAmount = ambilBayarTagihan.getStringExtra("totalAmount");
        refNo = ambilBayarTagihan.getStringExtra("refNo");
        billNumber = ambilBayarTagihan.getStringExtra("billNumber");
        productName = ambilBayarTagihan.getStringExtra("productName");
        customerName = ambilBayarTagihan.getStringExtra("customerName");


        input_nomor 			= findViewById(R.id.input_nomor);
        input_transaksi			= findViewById(R.id.input_transaksi);
        input_idtransaksi		= findViewById(R.id.input_idtransaksi);
        input_nama_pemilik		= findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan	= findViewById(R.id.input_nominal_tagihan);
        input_admin				= findViewById(R.id.input_admin);
        input_total				= findViewById(R.id.input_total);
        input_pin   			= findViewById(R.id.input_pin);

        btn_bayar			= findViewById(R.id.btn_bayar_telpon);
        btn_lupa_pin		= findViewById(R.id.btn_lupa_pin);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // Prints the request identifiers to standard output.
        System.out.println("idTmoney "+modelUser.getIdTmoney());
        System.out.println("idFusion "+modelUser.getIdFusion());
        System.out.println("productCode "+code);
        System.out.println("billNumber "+billNumber);
        System.out.println("amount "+billAmount);
        System.out.println("transactionID "+transcatinId);
        System.out.println("refNo "+refNo);

        // Editing the boxes could not change the payment anyway, because getParams reads the
        // fields, not the views.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        // The watcher only hides the keyboard; it does not submit or validate the PIN.
        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN text is read at click time with no length check, so a short or empty PIN
                // is sent as typed.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the forgot-PIN click before the reset request starts.
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","LupaPIN");
                analytic.logEvent("action",bundle);

                LupaPin();
            }
        });
    }

    // Hides the soft keyboard once all six PIN digits are entered
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checked on every change, so a PIN edited away from six digits and back to six hides
            // the keyboard again.
            if (s.length() == 6) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Posts a PIN reset for the current user to baseURL plus resetPin, with a progress dialog
     * until the response or error. RP-005 and any other code other than GL-007 show resultDesc in
     * the same info dialog whose yes button only dismisses it.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(TagihanTeleponKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // The body is form parameters from getParams; the listeners run on the main thread.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.resetPin,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches needs the whole string to match, and the pattern has
                            // no special characters, so this is an exact comparison: "RP-005"
                            // matches, "RP-0051" does not.
                            if (obj.getString("resultCode").matches("RP-005")){
                                TmoneyDialog.showDialog1(TagihanTeleponKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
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
                            else if (obj.getString("resultCode").matches("GL-007")){
                                // Deletes the local user and profile, then opens login with
                                // CLEAR_TOP, which removes activities above an existing login
                                // instance in the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent alihMenu = new Intent(TagihanTeleponKonfirmasiActivity.this,loginActivity.class);
                                alihMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(alihMenu);
                            }
                            else {
                                TmoneyDialog.showDialog1(TagihanTeleponKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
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
                            e.printStackTrace();
                            // Wrapping the JSONException in ParseError lets ErrorHandle treat it
                            // like a network error.
                            ErrorHandle.onFailure(TagihanTeleponKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanTeleponKonfirmasiActivity.this, error);
                    }
                }) {

            // Volley calls this when it builds the body, so it reads modelUser as it is at send
            // time.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // With a retry count of -1, Volley's check that the retry count has not passed the maximum
        // fails on the first timeout (0 <= -1 is false), so the request is sent once and never
        // repeated.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // This property is process-wide: it turns off keep-alive for every later HttpURLConnection
        // in the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the payment with the captured PIN to baseURLProd plus bayarTagihan; the other two
     * requests use baseURL. Each result closes the progress dialog before branching.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(TagihanTeleponKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Result 0 means paid: lastBalance is read and handed to the status
                            // screen as lastSaldo. If lastBalance is missing, getString throws and
                            // no screen opens.
                            if (obj.getString("resultCode").matches("0")) {
                                newSaldo 	= obj.getString("lastBalance");

                                Intent alihStatusTransaksi = new Intent(TagihanTeleponKonfirmasiActivity.this,
                                        statusTransaksiActivity.class);
                                alihStatusTransaksi.putExtra("lastSaldo", newSaldo);
                                alihStatusTransaksi.putExtra("data", "Pembayaran tagihan telepon dengan akun "+ TmoneyApp.cobrandingName+" Anda berhasil!");
                                // CLEAR_TOP removes activities above an existing status screen
                                // instance in the task when it is opened.
                                alihStatusTransaksi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(alihStatusTransaksi);
                            }
                            else if (obj.getString("resultCode").matches("GL-010")){
                                TmoneyDialog.showDialog1(TagihanTeleponKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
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
                            }
                            else{

                                // Other codes use a custom dialog built from dialog_eror; the
                                // tv_header, tv_notifikasi and btn_ok fields are reassigned each
                                // time one is shown.
                                final 	Dialog dialog = new Dialog(TagihanTeleponKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);

                                tv_header 		= dialog.findViewById(R.id.tv_header);
                                tv_notifikasi 	= dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok 			= dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();

                                btn_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The cached profile is replaced only when the fetch
                                        // succeeds.
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        // The profile fetch is asynchronous, so the dialog closes
                                        // while it is still in flight; its own progress dialog
                                        // appears in the meantime.
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A missing key makes getString throw and land here. The progress
                            // dialog is already closed, and ErrorHandle shows a parse notice.
                            e.printStackTrace();
                            ErrorHandle.onFailure(TagihanTeleponKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closes the progress dialog before ErrorHandle reports the error.
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanTeleponKonfirmasiActivity.this, error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // The transactionType value 2 is fixed; the bill fields come from the Intent and
                // pin is the value captured when the button was clicked.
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

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        System.setProperty("http.keepAlive", "false");
        // This request goes through TmoneyApp's shared queue, so stopping requestQueue in
        // onDestroy does not cancel it.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the profile for the given credentials. Result 0 copies every field into modelProfil,
     * replaces the stored profile and shows the new balance; GL-007 signs the user out locally;
     * any other code only closes the progress dialog, with no message.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(TagihanTeleponKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.profil,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Unlike the other two handlers, the progress dialog stays open until the
                        // end of this block or the catch.
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")){
                                // The profile is always stored with id 0.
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
                                // All getString calls come before this point, so a missing key
                                // throws first and leaves the stored profile untouched, although
                                // modelProfil may be partly updated.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                // Reading back means the balance shown below is what the
                                // datasource stored, not the raw response.
                                modelProfil = profilDb.getProfil();

                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            }
                            else if (obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent alihMenu = new Intent(TagihanTeleponKonfirmasiActivity.this,loginActivity.class);
                                alihMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(alihMenu);
                            }

                            // Reached for every result code, including those that show nothing.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            // A parse failure here only closes the dialog and prints the trace; no
                            // notice is shown, unlike the payment and reset handlers.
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
                        ErrorHandle.onFailure(TagihanTeleponKonfirmasiActivity.this, error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // No retry policy is set here, so Volley's default policy applies to the profile request.
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        // Only calls super; the timer keeps running while paused.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts dispatch of pending reset or profile requests; it is null when
        // neither button was used.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restart the inactivity timer
        Intent timer = new Intent(getBaseContext(), TimerService.class);
        // The service is stopped before starting so it begins again with key.interval 300000 ms,
        // which is 5 minutes.
        stopService(timer);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        timer.putExtras(extras);
        startService(timer);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Same restart as onResume, run on every touch or key event, so the service is restarted
        // with the 5-minute interval each time.
        Intent timer = new Intent(getBaseContext(), TimerService.class);
        stopService(timer);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        timer.putExtras(extras);
        startService(timer);
    }



}
