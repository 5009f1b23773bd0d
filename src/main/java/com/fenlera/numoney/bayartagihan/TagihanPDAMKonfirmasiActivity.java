/*
 * Confirms and pays a PDAM water bill that an earlier screen already looked up. onCreate reads the
 * bill details from the launching Intent, shows them in read-only fields beside the cached
 * balance, and waits for a PIN. The pay button posts those same Intent values plus the PIN to the
 * bill-payment endpoint. Success hands the returned balance to the transaction status screen,
 * while other result codes show a dialog that can trigger a profile refetch, which rewrites the
 * local profile and the balance label. A forgot-PIN button posts the stored credentials to the
 * reset endpoint, and each resume and user interaction restarts TimerService.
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

public class TagihanPDAMKonfirmasiActivity extends AppCompatActivity {

    EditText input_nomor, input_transaksi, input_nama_pemilik, input_nominal_tagihan, input_admin, input_total, input_idtransaksi;
    PinEntryView input_pin;
    Button btn_bayar, btn_lupa_pin;
    /**
     * Bill details copied from the launching Intent in onCreate; a missing extra stays null. They
     * are posted back unchanged, so the server receives exactly what the lookup screen passed, not
     * the formatted text shown in the fields.
     */
    String code, transcatinId, billAmount, feeAmount, totalAmount, refNo, billNumber, productName, customerName, institution ;
    /**
     * Created lazily by whichever request method runs first and stopped in onDestroy; the payment
     * request itself is not placed on this queue.
     */
    RequestQueue requestQueue;
    /**
     * Replaced by the stored user in onCreate; its idTmoney, idFusion and token feed the
     * parameters of the reset and payment requests.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * Constructed at field initialisation with this activity as context, before onCreate runs; it
     * is only queried from onCreate onward.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * Balance string from a successful payment reply, forwarded to the status screen as lastSaldo.
     */
    String newSaldo;

    /**
     * Rebound each time the generic error dialog is built in the payment reply, so they always
     * point at the most recent dialog's views.
     */
    TextView tv_saldo, tv_header, tv_notifikasi;
    Button btn_ok;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_pdam_konfirmasi);

        // Logs one ScreenView event per creation, tagged with this screen's name.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiTagihanPDAMActivity");
        analytic.logEvent("ScreenView", bundle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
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

        // Loads the cached user and profile; the balance label shows the last saved profile until
        // AmbilDataProfil refreshes it.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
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

        input_nomor             = findViewById(R.id.input_nomor);
        input_transaksi         = findViewById(R.id.input_transaksi);
        input_idtransaksi       = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik      = findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan   = findViewById(R.id.input_nominal_tagihan);
        input_admin             = findViewById(R.id.input_admin);
        input_total             = findViewById(R.id.input_total);
        input_pin               = findViewById(R.id.input_pin);
        btn_bayar               = findViewById(R.id.btn_bayar_pdam);
        btn_lupa_pin            = findViewById(R.id.btn_lupa_pin);

        // Identifiers appear as received, while the three money values go through
        // TmoneyRupiah.convert, so the displayed text can differ from the raw strings that are
        // later posted.
        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // Prints the values the payment will send to standard output; it has no effect on the
        // flow.
        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("productCode " + code);
        System.out.println("billNumber " + billNumber);
        System.out.println("amount " + billAmount);
        System.out.println("transactionID " + transcatinId);
        System.out.println("refNo " + refNo);

        // The bill fields are display only; even if edited, nothing would change, because the
        // payment reads the String fields rather than these views.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);


        // Hides the keyboard once six PIN characters are present; see pinWatcher.
        input_pin.addTextChangedListener(pinWatcher);

        // The PIN is sent as typed with no length check here, so tapping pay with fewer than six
        // digits still posts the request and leaves validation to the server.
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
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
     * Posts the stored credentials to the reset-PIN endpoint and reports the outcome. RP-005 and
     * every other code except GL-007 produce the same one-button info dialog showing resultDesc.
     * Both listeners dismiss the progress dialog first, so it does not stay up after a reply or a
     * network error.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(TagihanPDAMKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // String.matches requires the whole string to match, and RP-005 contains no
                    // regex metacharacters, so this is an exact comparison: RP-005 matches,
                    // RP-0055 does not.
                    if (obj.getString("resultCode").matches("RP-005")){
                        TmoneyDialog.showDialog1(TagihanPDAMKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                        // The stored user and profile are deleted before login opens.
                        // FLAG_ACTIVITY_CLEAR_TOP only pops screens when a login activity is
                        // already below in the task, and this screen is not finished explicitly.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanPDAMKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        TmoneyDialog.showDialog1(TagihanPDAMKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                    // A reply that is not JSON, or that lacks resultCode or resultDesc, becomes a
                    // ParseError and is reported through the same handler as network errors.
                    ErrorHandle.onFailure(TagihanPDAMKonfirmasiActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanPDAMKonfirmasiActivity.this, error);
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
        // Zero initial timeout and a maximum retry count of -1: DefaultRetryPolicy allows no
        // further attempt once the first one fails, so the reset request is never resent
        // automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sets a JVM-wide system property that stops HttpURLConnection from reusing connections;
        // it affects every later HTTP call in the process, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the bill payment with the entered PIN and routes on resultCode. A code of 0 opens the
     * status screen with the new balance. GL-010 shows resultDesc and clears the PIN for another
     * try. Any other code shows the error dialog whose OK button refetches the profile, while
     * network failures and unparsable replies go to ErrorHandle after the progress dialog is
     * dismissed.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(TagihanPDAMKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println("Response: "+ response.toString());
                    // Exact match on 0, since matches requires the full string: 0 succeeds, 00
                    // does not. Only lastBalance is read here; the cached profile keeps its old
                    // balance until a later profile fetch.
                    if (obj.getString("resultCode").matches("0")){
                        newSaldo = obj.getString("lastBalance");
                        Intent intent = new Intent(TagihanPDAMKonfirmasiActivity.this, statusTransaksiActivity.class);
                        intent.putExtra("lastSaldo", newSaldo);
                        // The status screen receives a success message containing the cobranding
                        // name; CLEAR_TOP only pops screens if statusTransaksiActivity is already
                        // in the task.
                        intent.putExtra("data", "Pembayaran tagihan PDAM dengan akun " + TmoneyApp.cobrandingName + " Anda berhasil!");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(obj.getString("resultCode").matches("GL-010")){
                        TmoneyDialog.showDialog1(TagihanPDAMKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                        // After this, tapping pay again sends an empty PIN unless the user types
                        // it anew.
                        input_pin.setText("");
                    }
                    else{
                        // A plain Dialog on the dialog_eror layout, distinct from the TmoneyDialog
                        // used in the other branches; its OK listener is attached only after show.
                        final Dialog dialog = new Dialog(TagihanPDAMKonfirmasiActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        dialog.setCancelable(true);

                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok = dialog.findViewById(R.id.btn_ok);

                        tv_header.setText("Info");
                        tv_notifikasi.setText(obj.getString("resultDesc"));
                        dialog.show();

                        btn_ok .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any result code other than 0 or GL-010 lands here. The cached
                                // profile is refetched so the balance on screen
                                // follows the server. This happens only when OK is tapped; closing
                                // the cancelable dialog with back skips the refresh.
                                AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                dialog.cancel();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // If a reply with resultCode 0 lacks lastBalance, getString throws before the
                    // status screen opens, and the user sees this parse error even though the
                    // server reported success.
                    ErrorHandle.onFailure(TagihanPDAMKonfirmasiActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanPDAMKonfirmasiActivity.this, error);
            }
        }) {
            // Volley calls this when it builds the request body, so the current field values are
            // used. The amount sent is billAmount; feeAmount and totalAmount are only displayed
            // here and never posted. transactionType is fixed at 2 for this screen.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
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
        // Same no-retry policy as the reset call, so a timed-out payment is reported as an error
        // rather than posted a second time.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        // The payment goes to the application-wide queue, not this activity's requestQueue, so
        // stopping that queue in onDestroy does not cancel a payment already submitted.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the profile with explicitly passed credentials and, on a result code of 0, rewrites
     * the local profile and the balance label. Its only caller is the OK button of the payment
     * error dialog.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(TagihanPDAMKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(TagihanPDAMKonfirmasiActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // Every getString call runs before deleteProfil, so a reply missing any field
                    // throws here and leaves the stored profile untouched, though modelProfil in
                    // memory may already be partly overwritten.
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
                        // Delete then insert leaves a single stored profile; reading it back makes
                        // the label show what was actually persisted rather than the parsed
                        // object.
                        profilDb.deleteProfil();
                        profilDb.insert(modelProfil);
                        modelProfil     = profilDb.getProfil();
                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                    }
                    else if (obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TagihanPDAMKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    TmoneyProgressDialog.dismiss();
                } catch (JSONException e) {
                    // Parse failures here are dropped after dismissing the progress dialog,
                    // whereas the other two requests report them through ErrorHandle.
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanPDAMKonfirmasiActivity.this, error);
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
        // No retry policy or keep-alive property is set here, so this request keeps the retry
        // policy the Request constructor assigns, unlike the two calls above.
        requestQueue.add(objectRequest);
    }

    /**
     * Hides the soft keyboard whenever a change leaves the PIN at exactly six characters, whether
     * the sixth digit was just typed or the entry was shortened from a longer one. Any other
     * length leaves the keyboard as it is. It takes the window token from the currently focused
     * view.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() == 6){
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);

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

    /**
     * Stopping the activity's own queue halts its dispatchers, so reset or profile requests still
     * waiting are not sent after the screen closes; the payment request sits on the
     * application-wide queue instead.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Restarts TimerService on each resume: the service is stopped and then started again with
     * key.interval set to 300000 in the Intent extras.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();

        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);

    }

    /**
     * Performs the same restart as onResume for every key, touch or trackball event the activity
     * receives, so the service is restarted repeatedly during normal use of the screen.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
