/*
 * Shows a donation confirmation screen for amounts passed in the launching Intent, and sends the
 * payment with the PIN the user types. Three POST requests share one lazily created Volley queue
 * and the user record loaded in onCreate: the payment request, a PIN-reset request and a profile
 * refresh. Any payment outcome except success or result code GL-010 goes through
 * ShowDialogCekEmail. Its OK button deletes the stored profile and fetches it again, so the
 * balance shown is reloaded from the server. Result code GL-007 from the reset or refresh request
 * wipes the stored user and profile and opens the login screen.
 */
package com.fenlera.numoney.donasi;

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
 * Holds a single donation's data in fields filled once in onCreate, and later read by the request
 * parameter builders on the network callback path.
 */
public class DonasiKonfirmasiActivity extends AppCompatActivity {

    private FirebaseAnalytics analytic;

    /**
     * Read-only fields showing the product, code, nominal, fee and total; they are disabled in
     * onCreate so the user cannot change them.
     */
    EditText input_lembaga, input_transaksi, input_admin, input_total, input_nominal;
    PinEntryView input_pin;
    Button btn_donasi, btn_lupa_pin;
    TextView tv_saldo;
    TextView tv_header, tv_notifikasi;
    Button btn_ok;

    /**
     * Filled from Intent extras in onCreate. getParams of the payment request reads them later, so
     * they must be set before the pay button can fire.
     */
    String transcatinId, billAmount, code, feeAmount, totalAmount, refNo, billNumber, productName, newSaldo, resultDesc;
    /**
     * Replaced by the stored user in onCreate; its idTmoney, idFusion and token are sent with
     * every request made here.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    /**
     * Stays null until the first request, then is reused by all three request methods.
     */
    RequestQueue requestQueue;

    /**
     * Loaded from storage in onCreate for the balance label. AmbilDataProfil overwrites it, and
     * writes it back to storage if a refresh response cannot be parsed.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    /**
     * Sets up the toolbar and analytics, copies the Intent extras into fields, fills and locks the
     * summary fields and wires the two buttons. It must run before any button can send a request,
     * because getParams reads the fields it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donasi_konfirmasi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Obtain the FirebaseAnalytics instance.
        analytic = FirebaseAnalytics.getInstance(this);
        // Logs a ScreenView event whose ScreenName is fixed to ConfirmDonasiActivity.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName","ConfirmDonasiActivity");
        analytic.logEvent("ScreenView", bundle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Must come before either button is usable, since both request builders read modelUser.
        modelUser = userDb.getUser();

        Intent intent = getIntent();

        // Each amount is taken as a string extra and shown through TmoneyRupiah.convert. The same
        // raw strings are sent back unchanged in the payment request.
        code = intent.getStringExtra("code");
        transcatinId = intent.getStringExtra("transcatinId");
        billAmount = intent.getStringExtra("amount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        billNumber = intent.getStringExtra("billNumber");
        productName = intent.getStringExtra("productName");



        input_lembaga = findViewById(R.id.input_lembaga);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_nominal = findViewById(R.id.input_nominal);
        input_pin = findViewById(R.id.input_pin);

        btn_donasi = findViewById(R.id.btn_donasi);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the locally stored profile, not the server, so it may lag until
        // AmbilDataProfil refreshes it.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        input_lembaga.setText(productName);
        input_transaksi.setText(code);
        input_nominal.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // Disabling these views keeps the displayed values in line with the unchanged field values
        // that are actually sent.
        input_lembaga.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        input_nominal.setEnabled(false);

        // Only hides the keyboard once six characters are entered; it does not submit or check the
        // PIN.
        input_pin.addTextChangedListener(pinWatcher);

        btn_donasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","BayarDonasi");
                analytic.logEvent("action", bundle);
                // Whatever the PIN view holds at click time is sent, including an empty or short
                // string; no length check is done here.
                DonasiPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","LupaPIN");
                analytic.logEvent("action", bundle);
                LupaPin();
            }
        });
    }

    /**
     * Asks the server to reset the PIN for the stored user and reports the result in a dialog; the
     * progress dialog stays up until a response or error arrives.
     */
    private void LupaPin(){
        TmoneyProgressDialog.show(this);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // The request goes to the baseURL host, while the payment goes to baseURLProd.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.resetPin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {

                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // String.matches needs the whole code to equal the pattern, so a code with
                    // extra characters falls through to the else branch.
                    if (obj.getString("resultCode").matches("RP-005")) {
                        TmoneyDialog.showDialog1(DonasiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        // Clears both stored records before opening login with CLEAR_TOP, so the
                        // next screen sees no saved session.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(DonasiKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        TmoneyDialog.showDialog1(DonasiKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                    // A body that is not JSON, or lacks resultCode or resultDesc, lands here with
                    // a generic retry message.
                    TmoneyDialog.showDialog1(DonasiKonfirmasiActivity.this, "Info", "Terjadi kesalahan, silakan coba lagi", new DialogActions() {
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
                System.out.println("error");
                error.printStackTrace();
                // Network, timeout and HTTP errors are handed to ErrorHandle after the progress
                // dialog is closed.
                ErrorHandle.onFailure(DonasiKonfirmasiActivity.this, error);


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

        // A retry count of -1 means Volley makes no second attempt after a failure, so this POST
        // is sent at most once per call.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off HTTP keep-alive for the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Sends the donation with the given PIN. On success it opens the transaction status screen
     * with the new balance; otherwise it shows a dialog whose OK button triggers a profile
     * refresh.
     */
    private void DonasiPayment(final String pin){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // Sent to baseURLProd, unlike the reset and profile requests.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.donasi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {

                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // resultCode 0 counts as success; any other value, including a missing
                    // lastBalance, takes a different path.
                    if (obj.getString("resultCode").matches("0")) {

                        // Kept in a field and passed on as the lastSaldo extra for the status
                        // screen to display.
                        newSaldo = obj.getString("lastBalance");

                        Intent intent = new Intent(DonasiKonfirmasiActivity.this, statusTransaksiActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("lastSaldo", newSaldo);
                        // The message text is built from TmoneyApp.cobrandingName, so it follows
                        // the configured brand name.
                        intent.putExtra("data",  "Donasi dengan akun "+ TmoneyApp.cobrandingName+" Anda berhasil!");
                        startActivity(intent);

                    } else if (obj.getString("resultCode").matches(("GL-010"))){
                        // GL-010 gets a fixed PIN message, and the PIN view is cleared so the user
                        // types it again.
                        ShowDialogCekEmail("Info", "PIN yang anda masukkan tidak valid di dalam sistem kami");
                        input_pin.setText("");

                    } else {
                        // Any other code shows the server's own resultDesc; if that key is
                        // missing, the JSONException branch runs instead.
                        String desc = obj.getString("resultDesc");
                        System.out.println(desc);
                        ShowDialogCekEmail("Info", desc);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable success response cannot be told apart from a failure, so the
                    // user is told to check the balance. The dialog's OK button then reloads it.
                    ShowDialogCekEmail("Info", "Status transaksi tidak dapat dipastikan, silakan cek saldo Anda");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                // Unlike a parsed failure, a transport error does not go through
                // ShowDialogCekEmail, so no profile refresh is started.
                ErrorHandle.onFailure(DonasiKonfirmasiActivity.this, error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is always sent as the literal 2 from this screen.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("amount", billAmount);
                params.put("feeAmount", feeAmount);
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
        requestQueue.add(objectRequest);
    }

    /**
     * Shows the shared error dialog layout with the given body text; the header text is fixed to
     * Info. Pressing OK starts the profile refresh. Closing the dialog another way, such as back
     * or outside touch, skips the refresh.
     */
    public void ShowDialogCekEmail(String header, String body){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_eror);
        dialog.setCancelable(true);

        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_ok = dialog.findViewById(R.id.btn_ok);

        tv_header.setText("Info");
        tv_notifikasi.setText(body);


        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile is deleted before the fetch. If the fetch fails at the network level
                // nothing reinserts it, while the parse-error path does.
                profilDb.deleteProfil();
                AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                dialog.cancel();
            }
        });
    }

    /**
     * Fetches the user's profile from the server, saves it and updates the balance label. Example:
     * a response with resultCode 0 and balance 50000 is stored, read back and shown through
     * TmoneyRupiah.convert.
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
                    // All sixteen keys must be present; a single missing one throws JSONException
                    // and falls to the catch block before anything is stored.
                    if (obj.getString("resultCode").matches("0")){
                        // The id is always set to 0 before insert, so the stored profile is
                        // written with that single fixed id.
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

                        // Reading back after insert makes the label show what the store actually
                        // holds, not just the parsed object.
                        profilDb.insert(modelProfil);

                        modelProfil = profilDb.getProfil();

                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

                    } else if (obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(DonasiKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Runs for both handled codes and for unknown ones, so the progress dialog
                    // closes on every parsed response.
                    TmoneyProgressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    TmoneyProgressDialog.dismiss();
                    // Puts back the profile still held in memory, restoring the row that the OK
                    // button deleted.
                    profilDb.insert(modelProfil);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(DonasiKonfirmasiActivity.this, error);

            }
        }){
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
        // No retry policy is set here, so Volley's default retry policy applies to this request.
        requestQueue.add(objectRequest);
    }

    /**
     * Only onTextChanged acts. Hitting exactly six characters hides the keyboard; typing past six
     * or deleting back down does nothing.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 6) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(DonasiKonfirmasiActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Stops and restarts TimerService each time the screen comes back, passing an interval of 5 *
     * 60 * 1000 = 300000 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 5 * 60 * 1000);
        intent.putExtras(bundle);
        startService(intent);

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 5 * 60 * 1000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
