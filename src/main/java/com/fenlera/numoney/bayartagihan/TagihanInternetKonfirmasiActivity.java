/*
 * Shows a read-only confirmation of an internet bill passed in through the Intent, takes the
 * user's PIN and posts the payment to the server with Volley. onCreate loads the stored user and
 * profile, fills the display fields, and wires the pay and forgot-PIN buttons to
 * BayarTagihanPayment and LupaPin. Those two requests and the profile refresh in AmbilDataProfil
 * share one lazily built request queue and send the stored idTmoney, idFusion and token. A
 * successful payment opens statusTransaksiActivity with the new balance. Other replies show a
 * dialog, and the generic failure dialog's OK button refreshes the stored profile and the balance
 * label. Each touch and each resume restarts TimerService.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
 * Holds the bill details in fields so that getParams, which Volley calls later, can still read
 * them after onCreate has returned.
 */
public class TagihanInternetKonfirmasiActivity extends AppCompatActivity {

    EditText input_nomor,input_nama_pemilik,input_nominal_tagihan,input_admin,input_total,input_transaksi,input_idtransaksi;
    /**
     * Bill details are copied from the launching Intent's extras under the same key names, and
     * each is null if the caller did not put that extra.
     */
    String code,transcatinId,billAmount,feeAmount,totalAmount,refNo,billNumber,productName,customerName;

    /**
     * modelUser is replaced in onCreate with the stored user, whose idTmoney, idFusion and token
     * go into every request.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);

    /**
     * modelProfil is replaced in onCreate and again after a successful profile refresh, and its
     * balance feeds tv_saldo.
     */
    ModelProfil modelProfil =  new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    /**
     * Set only from lastBalance in a successful payment reply, and passed on as the lastSaldo
     * extra.
     */
    String newSaldo;

    PinEntryView input_pin;

    /**
     * tv_header, tv_notifikasi and btn_ok belong to the error dialog built in the payment reply
     * handler, not to this layout, and they are reassigned each time that dialog is made.
     */
    TextView tv_header,tv_notifikasi,tv_saldo;
    Button btn_ok,btn_bayar,btn_lupa_pin;

    /**
     * Created on first use by whichever request method runs first, then reused by all three.
     */
    RequestQueue requestQueue;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_internet_konfirmasi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTagihanInternetActivity");
        analytic.logEvent("ScreenView", bundle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The stored user and profile are read before any view is filled, since tv_saldo needs the
        // balance and every request reads the user's credentials.
        modelUser=userDb.getUser();
        modelProfil=profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        Intent i = getIntent();

        // Key names must match the extras set by the screen that starts this one. In the payment
        // request, code becomes productCode and transcatinId becomes transactionID.
        code=i.getStringExtra("code");
        transcatinId = i.getStringExtra("transcatinId");
        billAmount=i.getStringExtra("billAmount");
        feeAmount=i.getStringExtra("feeAmount");
        totalAmount=i.getStringExtra("totalAmount");
        refNo=i.getStringExtra("refNo");
        billNumber=i.getStringExtra("billNumber");
        productName=i.getStringExtra("productName");
        customerName=i.getStringExtra("customerName");

        input_nomor=findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik=findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan=findViewById(R.id.input_nominal_tagihan);
        input_admin=findViewById(R.id.input_admin);
        input_total=findViewById(R.id.input_total);
        input_pin=findViewById(R.id.input_pin);
        btn_bayar=findViewById(R.id.btn_bayar_telpon);
        btn_lupa_pin=findViewById(R.id.btn_lupa_pin);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        // The three amounts are shown formatted by TmoneyRupiah, but the payment request sends the
        // raw billAmount string, not the total.
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));
        // Disabling the fields keeps the shown values from being edited, and the payment reads the
        // Intent strings rather than these fields.
        input_nomor.setEnabled( false );
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        // pinWatcher only hides the keyboard; it does not submit the payment.
        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is read at click time and handed over as a final parameter, so getParams
                // adds that value when Volley builds the body.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);
                LupaPin();
            }
        });
    }

    /**
     * Posts the stored credentials to the reset-PIN endpoint and reports the result. Only a GL-007
     * reply leaves the screen: it deletes the stored user and profile and opens loginActivity.
     * RP-005 and every other code show resultDesc in the same info dialog.
     */
    private void LupaPin(){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin, new Response.Listener <String>(){
            @Override
            public void onResponse(String response){
                // Dismissing before parsing closes the progress dialog even when the reply is not
                // JSON.
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // String.matches needs the whole string to fit the pattern, so only a
                    // resultCode of exactly RP-005 takes this branch. A missing resultCode throws
                    // JSONException.
                    if (obj.getString("resultCode").matches("RP-005")){
                        TmoneyDialog.showDialog1(TagihanInternetKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    }else if(obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent i = new Intent(TagihanInternetKonfirmasiActivity.this, loginActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, activities above loginActivity are removed
                        // only if loginActivity is already in the task; otherwise this activity
                        // stays beneath the new login screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }else{
                        TmoneyDialog.showDialog1(TagihanInternetKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    // A body that is not valid JSON is wrapped in a ParseError, so ErrorHandle
                    // treats it the same way as a network failure.
                    ErrorHandle.onFailure(TagihanInternetKonfirmasiActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanInternetKonfirmasiActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();

                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        // With a retry count of -1, Volley's retry check fails after the first attempt, so a
        // failed or timed-out request is sent once and never resent by the queue.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This turns off persistent HTTP connections for the whole process, not only for this
        // request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(request);
    }

    /**
     * Posts the payment with the PIN and the Intent's bill details. Result code 0 opens
     * statusTransaksiActivity with lastBalance and a success message. GL-010 shows resultDesc and
     * clears the PIN for another try, and any other code shows resultDesc in the dialog_eror
     * layout.
     */
    private void BayarTagihanPayment(final String pin){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener <String>(){
            @Override
            public void onResponse(String response) {
                try{
                    // Dismissing first, inside the try, closes the progress dialog even when
                    // parsing fails below.
                    TmoneyProgressDialog.dismiss();
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // matches("0") is true only for the exact string 0, so a code such as 00 falls
                    // through to the last branch.
                    if (obj.getString("resultCode").matches("0")){
                        newSaldo = obj.getString("lastBalance");
                        Intent i = new Intent(TagihanInternetKonfirmasiActivity.this, statusTransaksiActivity.class );
                        i.putExtra("lastSaldo",newSaldo);
                        i.putExtra("data", "Pembayaran tagihan " + productName + " dengan akun " + TmoneyApp.cobrandingName + " Anda berhasil!");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }else if(obj.getString("resultCode").matches("GL-010")){
                        TmoneyDialog.showDialog1(TagihanInternetKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                        // Emptying the pin view means the next tap on pay sends a fresh entry
                        // rather than the one just rejected.
                        input_pin.setText("");
                    }else{
                        // A plain Dialog with its own layout lets the OK button also refresh the
                        // profile. Because setCancelable(true) is set, backing out closes it
                        // without that refresh.
                        final Dialog dialog = new Dialog(TagihanInternetKonfirmasiActivity.this);
                        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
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
                            public void onClick(View view) {
                                // AmbilDataProfil replaces the stored profile with the fresh
                                // copy.
                                AmbilDataProfil(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                                dialog.cancel();
                            }
                        });

                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    // Reached when the server replied but the body could not be parsed, so the
                    // payment may already have gone through. The message asks the user to check
                    // balance and history rather than retrying straight away.
                    TmoneyDialog.showDialog1(TagihanInternetKonfirmasiActivity.this, "Info", "Status pembayaran belum dapat dipastikan. Silakan periksa saldo dan riwayat transaksi Anda sebelum mencoba lagi.", new DialogActions() {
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
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                // Network and HTTP errors go to ErrorHandle, and unlike the parse branch they show
                // no payment-status warning.
                ErrorHandle.onFailure(TagihanInternetKonfirmasiActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                // transactionType is always 2 here, and feeAmount and totalAmount are never sent.
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                // pin is the copy captured when the button was clicked, not the current content of
                // input_pin.
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(request);
    }

    /**
     * Fetches the profile with the given credentials. On result code 0 it rewrites the stored
     * profile and tv_saldo from the reply, and GL-007 clears the stored user and profile and opens
     * loginActivity.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil, new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    if (obj.getString("resultCode").matches("0")){
                        // Every field is read with getString, so one missing key throws
                        // JSONException before the stored profile is touched. The id is fixed at 0
                        // for the inserted row.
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

                        // The old profile is deleted before the insert and the object is read
                        // back, so tv_saldo shows the balance as stored rather than straight from
                        // the reply.
                        profilDb.deleteProfil();
                        profilDb.insert(modelProfil);
                        modelProfil=profilDb.getProfil();
                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                    }else if(obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent i = new Intent(TagihanInternetKonfirmasiActivity.this, loginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                    // This dismiss runs for every reply that parsed, including codes other than 0
                    // and GL-007, which otherwise change nothing.
                    TmoneyProgressDialog.dismiss();
                }catch(JSONException e){
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanInternetKonfirmasiActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map <String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        // No retry policy or keep-alive setting is applied here, so this request uses Volley's
        // default retry. Keep-alive stays off if a payment or reset request already set that
        // property.
        requestQueue.add(request);
    }

    /**
     * Attached to input_pin in onCreate; only onTextChanged does anything.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Hide the keyboard once the full 6-digit PIN has been entered
            if(charSequence.length() == 6){
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The window token comes from whichever view has focus when the sixth character
                // arrives.
                inputManager.hideSoftInputFromWindow(TagihanInternetKonfirmasiActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Runs on every touch, key or trackball event delivered to this activity. Stopping
     * TimerService and then starting it with key.interval set to 300000 restarts it from scratch
     * each time.
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    /**
     * The same restart runs on each resume, so returning to this screen also starts the timer
     * afresh.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    /**
     * onPause only calls through to the superclass, so TimerService is left running while the
     * activity is paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
