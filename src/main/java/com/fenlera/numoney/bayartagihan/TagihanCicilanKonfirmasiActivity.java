/*
 * Shows a confirmation screen for an installment bill payment and submits it with the user's PIN.
 * onCreate loads the stored user and profile, reads the bill details from intent extras and shows
 * them read-only. The pay button posts the bill fields and PIN; success opens the transaction
 * status screen. A failed payment shows an error dialog whose OK button runs a profile request
 * that updates the shown balance. The forgot-PIN button posts a reset-PIN request. A GL-007 result
 * on the reset-PIN or profile request clears the stored user and profile and opens login. Each
 * resume and each user interaction restarts a timer service with a 300000 ms interval.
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

public class TagihanCicilanKonfirmasiActivity extends AppCompatActivity{
    /**
     * Both datasources take the activity as their context. onCreate replaces these empty models
     * with the stored rows, and the requests' getParams read modelUser when they build their form
     * fields.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    /**
     * Created lazily by the first request method that finds it null, and stopped in onDestroy. The
     * payment request is not added here; it goes to the queue held by TmoneyApp.
     */
    RequestQueue requestQueue;
    /**
     * newSaldo is set only when a payment succeeds. The other three come from intent extras in
     * onCreate.
     */
    String newSaldo, code, institution, totalAmount;

    /**
     * These text fields only display values; onCreate disables all six so the user cannot edit
     * them.
     */
    EditText input_nomor, input_transaksi, input_idtransaksi, input_nominal_tagihan, input_admin, input_total;
    /**
     * tv_header and tv_notifikasi are assigned each time the payment error dialog is built, and
     * point into that dialog.
     */
    TextView tv_header, tv_notifikasi, tv_saldo;
    Button btn_ok, btn_bayar, btn_lupa_pin;
    PinEntryView input_pin;

    /**
     * All but customerName are sent back as form fields of the payment request. An extra missing
     * from the intent leaves its field null.
     */
    String transcatinId,billAmount,feeAmount,refNo,billNumber,productName,customerName;
    /**
     * Logs a ScreenView event when the screen is created and an action event when forgot-PIN is
     * pressed.
     */
    private FirebaseAnalytics analytic;
    /**
     * Builds the screen and fills it from stored data and intent extras. The stored user and
     * profile must be loaded before any request is sent, because every request reads its
     * credentials from modelUser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_cicilan_konfirmasi);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTagihanCicilanActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // The activity title becomes "KONFIRMASI" and the custom title view in the toolbar is
        // blanked.
        setTitle("KONFIRMASI");
        mTitle.setText("");

        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow behaves like the back button instead of navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // Shows the balance from the cached profile. It stays as is until a profile refresh after
        // a failed payment.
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
        institution = intent.getStringExtra("institution");

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);

        btn_bayar = findViewById(R.id.btn_bayar_cicilan);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        // The bill, fee and total amounts are formatted by TmoneyRupiah for display only. The
        // payment request sends only the raw billAmount string as its amount.
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("productCode " + code );
        System.out.println("billNumber " + billNumber );
        System.out.println("amount " + billAmount );
        System.out.println("transactionID " + transcatinId );
        System.out.println("refNo " + refNo );


        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        // pinWatcher only hides the keyboard; the payment starts only when the pay button is
        // clicked.
        input_pin.addTextChangedListener(pinWatcher);
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever text the PIN view holds when the button is clicked.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });
        btn_lupa_pin.setOnClickListener(new View.OnClickListener(){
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
     * Posts a reset-PIN request with the user's ids and token and the app's terminal and apiKey.
     * For RP-005 and for any other code except GL-007, it shows resultDesc in an info dialog.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // matches needs the whole resultCode to equal RP-005. A missing
                            // resultCode makes getString throw, and the catch below handles it.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(TagihanCicilanKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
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
                                // The stored user and profile are deleted before login opens, so
                                // the next screen starts without a saved session.
                                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                                // login instance in the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanCicilanKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                TmoneyDialog.showDialog1(TagihanCicilanKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),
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
                            // The JSON failure is wrapped in Volley's ParseError so it goes
                            // through the same ErrorHandle path as network errors.
                            ErrorHandle.onFailure(TagihanCicilanKonfirmasiActivity.this, new ParseError(e));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();

                System.out.println("error");

                error.printStackTrace();
                ErrorHandle.onFailure(TagihanCicilanKonfirmasiActivity.this,error);
            }
        })

        {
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

        // Zero timeout and a max retry count of -1. DefaultRetryPolicy allows a retry only while
        // its retry count is at most the maximum. After the first failure the count is 1, and 1 >
        // -1, so the request is never retried.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sets a JVM-wide system property that turns off HTTP keep-alive for later
        // HttpURLConnection use in the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");

        requestQueue.add(objectRequest);
    }

    /**
     * Posts the payment to TmoneyApp.baseURLProd, while the reset-PIN and profile requests use
     * TmoneyApp.baseURL. Success opens the status screen, GL-010 shows resultDesc and clears the
     * PIN, and any other code shows the error dialog.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // the reply is not valid JSON.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println("Response: " + response.toString());
                            // String.matches tests the whole string as a regex, so only an exact
                            // "0" counts as success. If resultCode is missing, getString
                            // throws, the catch only logs it, and the user sees no dialog.
                            if (obj.getString("resultCode").matches("0")) {
                                // lastBalance is handed to the status screen as the balance to
                                // show; a reply without it gives an empty string there.
                                newSaldo = obj.optString("lastBalance");

                                // The status screen gets the new balance as lastSaldo and a
                                // success message that names productName and
                                // TmoneyApp.cobrandingName. CLEAR_TOP clears activities above an
                                // existing status screen in the task.
                                Intent intent = new Intent(
                                        TagihanCicilanKonfirmasiActivity.this, statusTransaksiActivity.class);
                                intent.putExtra("lastSaldo", newSaldo);
                                intent.putExtra("data","Pembayaran tagihan " + productName + " dengan akun " +
                                        TmoneyApp.cobrandingName + " Anda berhasil!");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            } else  if (obj.getString("resultCode").matches("GL-010")){
                                TmoneyDialog.showDialog1(TagihanCicilanKonfirmasiActivity.this, "Info", obj.optString("resultDesc"),
                                        new DialogActions() {
                                            @Override
                                            public void yesClicked(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void noClicked(Dialog dialog) {

                                            }
                                        });
                                // Empties the PIN view after the info dialog is shown, so the user
                                // types the PIN again before retrying.
                                input_pin.setText("");
                            }
                            else {
                                // Uses the dialog_eror layout with no title bar. It is cancelable,
                                // so the back button closes it without running the OK handler.
                                final Dialog dialog = new Dialog(TagihanCicilanKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.optString("resultDesc"));
                                dialog.show();
                                // Pressing OK fetches the profile again,
                                // so the balance on screen is reloaded after a failed payment.
                                // Cancelling the dialog with back skips the refresh.
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AmbilDataProfil(
                                                modelUser.getIdTmoney(),
                                                modelUser.getIdFusion(),
                                                modelUser.getToken()
                                        );
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanCicilanKonfirmasiActivity.this,error);
            }
        })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is always "2" for this screen. productCode, billNumber,
                // transactionID and refNo come straight from the intent extras.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);

                // amount is the bill amount without the fee, even though the screen shows
                // totalAmount as the total.
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);

                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);


                return params;
            }
        };
        // Same no-retry policy as the reset-PIN request. The keep-alive property is set again
        // before the request is queued.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        System.setProperty("http.keepAlive", "false");
        // Added to TmoneyApp's queue, not requestQueue, so stopping requestQueue in onDestroy does
        // not affect this request.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the profile with the given credentials. On code 0 it copies the reply into
     * modelProfil, replaces the stored profile and shows the new balance. GL-007 ends the session
     * as in LupaPin. Any other code only closes the progress dialog.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // getString throws when any listed field is missing. The catch then closes
                        // the progress dialog, and neither the stored profile nor the shown
                        // balance changes.
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) {
                                // The id is always set to 0 before insert, whatever the server
                                // sends.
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

                                // Deleting before inserting leaves only the new profile row
                                // stored. Reading it back makes modelProfil match what was stored
                                // before the balance is shown.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();

                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanCicilanKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            // Runs after the success branch, the GL-007 branch, or no branch at
                            // all, so the progress dialog always closes when parsing succeeds.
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
                ErrorHandle.onFailure(TagihanCicilanKonfirmasiActivity.this,error);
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
        // Sent with the queue's default retry policy; unlike the other two requests, no custom
        // policy is set.
        requestQueue.add(objectRequest);
    }

    // Hides the keyboard once all six PIN digits are entered.
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Tests for exactly six characters, so the keyboard is hidden each time an edit brings
            // the text to that length. The window token comes from the currently focused view.
            if (s.length() == 6){
                InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Stops requestQueue's dispatchers, so reset-PIN or profile requests still pending there
        // are not handled after the activity is destroyed.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any running TimerService first so that startService begins a new instance rather
        // than only handing a new intent to the running one. The interval extra is 300000 ms,
        // which is 300 s or 5 minutes.
        Intent Service = new Intent(getBaseContext(),TimerService.class);

        stopService(Service);

        Bundle b = new Bundle();

        b.putInt("key.interval", 300000);

        Service.putExtras(b);

        startService(Service);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Restarts TimerService with the same 300000 ms interval on every touch, key or trackball
        // event the activity receives. Its start therefore moves to the latest interaction.
        Intent Service = new Intent(getBaseContext(),TimerService.class);

        stopService(Service);

        Bundle b = new Bundle();

        b.putInt("key.interval", 300000);

        Service.putExtras(b);

        startService(Service);
    }
}
