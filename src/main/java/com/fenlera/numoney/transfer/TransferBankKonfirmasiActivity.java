/*
 * Shows a read-only summary of a bank transfer passed in through the launching intent, takes a PIN
 * and posts the transfer to the server with Volley. onCreate copies the intent extras into string
 * fields, shows them in disabled inputs and wires the transfer and forgot-PIN buttons.
 * TransferBankPayment later reads those same fields when Volley builds the form body. Each reply
 * is routed by its resultCode: "0" opens the status screen with the new balance, "GL-007" wipes
 * the local user and profile and returns to login, and other codes show resultDesc in a dialog.
 * After most failed transfers, the dialog's OK button runs AmbilDataProfil, which refreshes the
 * stored profile and the balance line.
 */
package com.fenlera.numoney.transfer;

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
import com.fenlera.numoney.http.HttpCall;
import com.fenlera.numoney.http.HttpRequest;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.statusTransaksiActivity;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen for a transfer to another bank; every server call authenticates with the ids
 * and token of the cached user loaded in onCreate.
 */
public class TransferBankKonfirmasiActivity extends AppCompatActivity {

    /**
     * Display-only fields; onCreate disables all six, so only the PIN view accepts input.
     */
    EditText input_transaksi, input_rekening, input_nama, input_nominal, input_admin, input_total;
    PinEntryView input_pin;
    Button btn_transfer,btn_lupa_pin,btn_ok;
    /**
     * tv_header and tv_notifikasi are reassigned to the views of a fresh dialog each time a
     * failed-transfer dialog is built, so they point at the most recent one.
     */
    TextView tv_saldo,tv_header,tv_notifikasi;
    /**
     * Created lazily by the first request that needs it and stopped in onDestroy; the transfer
     * itself goes through the app-wide queue instead.
     */
    RequestQueue requestQueue;
    private FirebaseAnalytics analytic;

    /**
     * Transfer details copied from the intent; they are sent back unchanged in the payment
     * request, while only the three amounts are reformatted for display.
     */
    String transcatinId, amount, feeAmount, totalAmount, refNo, bankAccHolder, email, bankAccount, bankCode,description, newSaldo;

    /**
     * The default instances here are replaced in onCreate by the rows read from the local
     * datasources, which are built with this activity as their context.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private final String USER_AGENT = "Mozilla/5.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_bank_konfirmasi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle(" ");
        mTitle.setText("KONFIRMASI");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Logs one "ScreenView" event per creation, tagged with this screen's name.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName","KonfirmasiTransferBankActivity");
        analytic.logEvent("ScreenView", bundle);

        // The cached user supplies idTmoney, idFusion and token for every request this screen
        // sends.
        modelUser = userDb.getUser();

        // The balance shown comes from the locally stored profile, not a fresh fetch; it changes
        // only when AmbilDataProfil succeeds.
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // getStringExtra returns null for any extra the caller did not put, and that null is
        // carried into the request parameters as is.
        Intent intent = getIntent();
        transcatinId = intent.getStringExtra("transcatinId");
        amount = intent.getStringExtra("amount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        bankAccHolder = intent.getStringExtra("bankAccHolder");
        email = intent.getStringExtra("email");
        bankAccount = intent.getStringExtra("bankAccount");
        bankCode = intent.getStringExtra("bankCode");
        description = intent.getStringExtra("description");



        input_transaksi = findViewById(R.id.input_transaksi);
        input_rekening = findViewById(R.id.input_rekening);
        input_nama = findViewById(R.id.input_nama);
        input_nominal = findViewById(R.id.input_nominal);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);
        btn_transfer = findViewById(R.id.btn_transfer);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // The raw amount strings go to the server, while the fields show them converted by
        // TmoneyRupiah.
        input_transaksi.setText("Transfer Bank");
        input_rekening.setText(bankAccount);
        input_nama.setText(bankAccHolder);
        input_nominal.setText(TmoneyRupiah.convert(amount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        input_transaksi.setEnabled(false);
        input_rekening.setEnabled(false);
        input_nama.setEnabled(false);
        input_nominal.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        // The watcher only hides the keyboard; it does not submit the PIN.
        input_pin.addTextChangedListener(pinWatcher);

        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is read at click time and sent whatever its length, since no check is
                // made here.
                TransferBankPayment( input_pin.getText().toString() );
            }
        });
        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action",bundle);
                LupaPin();
            }
        });

    }
    /**
     * Asks the server to reset the PIN for the cached user, showing a progress dialog until the
     * reply or error arrives.
     */
    private void LupaPin(){
        TmoneyProgressDialog.show(TransferBankKonfirmasiActivity.this);
        // The queue is built on first use and then shared with AmbilDataProfil for the life of the
        // activity.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin, new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // matches() needs the whole string to fit the pattern, so for these literal
                    // codes it acts as an exact comparison; "RP-005" and any other unknown code
                    // both end in the same info dialog showing resultDesc.
                    if (obj.getString("resultCode").matches("RP-005")){
                        TmoneyDialog.showDialog1(TransferBankKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }
                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    }else if (obj.getString("resultCode").matches("GL-007")) {
                        // Clears both local tables before opening login, so the next start finds
                        // no cached session; CLEAR_TOP drops activities above an existing login
                        // screen in the back stack.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TransferBankKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        TmoneyDialog.showDialog1(TransferBankKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                    // A body that is not JSON, or lacks resultCode or resultDesc, makes getString
                    // throw, and the error is reported as a Volley ParseError.
                    e.printStackTrace();
                    ErrorHandle.onFailure(TransferBankKonfirmasiActivity.this, new ParseError(e));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(TransferBankKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                // Only the credentials and app identifiers are sent; the server finds the account
                // from these.
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }

        };
        // With a negative max retry count, Volley's DefaultRetryPolicy gives up after the first
        // failed attempt instead of resending, so a request is never sent twice by the retry
        // logic.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off HTTP persistent connections for the whole process, not just this request,
        // because it sets a JVM-wide system property.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }
    /**
     * Posts the transfer with the given PIN; the reply decides between the status screen, a
     * retry-PIN dialog, or an error dialog that refreshes the profile.
     */
    private void TransferBankPayment(final String pin){
        TmoneyProgressDialog.show(TransferBankKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // The transfer posts to baseURLProd, whereas the reset and profile calls use baseURL.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.transbank, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // Example: a reply with resultCode "0" and lastBalance "150000" opens
                    // statusTransaksiActivity with lastSaldo "150000"; a code of "00" would not
                    // match and falls to the last branch.
                    if (obj.getString("resultCode").matches("0")) {
                        newSaldo = obj.getString("lastBalance");
                        Intent intent = new Intent(TransferBankKonfirmasiActivity.this, statusTransaksiActivity.class);
                        intent.putExtra("lastSaldo", newSaldo);
                        intent.putExtra("data", "Transfer antar bank dengan akun "+ TmoneyApp.cobrandingName +" Anda berhasil!");
                        // CLEAR_TOP clears any screens above an existing status activity in the
                        // stack before it receives this intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if (obj.getString("resultCode").matches("GL-010")){
                        TmoneyDialog.showDialog1(TransferBankKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }
                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                        // Emptying the PIN view makes the user type it again before the next
                        // attempt; this branch does not refresh the profile.
                        input_pin.setText("");
                    }else {
                        // A custom dialog is used for every other code so that its OK button can
                        // chain a profile refresh, which the shared info dialog does not do.
                        Dialog dialog = new Dialog(TransferBankKonfirmasiActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        // Because the dialog is cancelable, dismissing it with back or an outside
                        // touch closes it without the profile refresh.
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
                                // The stored profile is replaced by AmbilDataProfil only when
                                // that fetch returns resultCode "0". Otherwise it is kept.
                                AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                // The refresh is started before the dialog closes; its own
                                // progress dialog shows while the fetch runs.
                                dialog.cancel();
                            }
                        });
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // A parse failure leaves the PIN and fields as they were, so the user can
                    // press transfer again.
                    ErrorHandle.onFailure(TransferBankKonfirmasiActivity.this, new ParseError(e));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TransferBankKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the request body, so the field values are
                // read at send time rather than when this request object is created.
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType","2");
                params.put("bankCode",bankCode);
                params.put("bankAccount",bankAccount);
                params.put("amount",amount);
                params.put("description",description);
                params.put("thirdpartyEmail",email);
                params.put("transactionID",transcatinId);
                params.put("refNo",refNo);
                // The PIN comes from the final parameter captured at click time, not from the PIN
                // view.
                params.put("pin",pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }

        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        // Added to the application's queue, so stopping requestQueue in onDestroy does not cancel
        // an in-flight transfer.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }
    // HTTP POST request
    private void sendPost(String pin) throws Exception {
        TmoneyProgressDialog.show(TransferBankKonfirmasiActivity.this);
        HttpCall httpCallPost = new HttpCall();
        httpCallPost.setMethodtype(2);
        httpCallPost.setUrl(TmoneyApp.baseURLProd + TmoneyApp.transbank);
        HashMap<String, String> params = new HashMap<>();
        params.put("idTmoney", modelUser.getIdTmoney());
        params.put("idFusion", modelUser.getIdFusion());
        params.put("token", modelUser.getToken());
        params.put("transactionType","2");
        params.put("bankCode",bankCode);
        params.put("bankAccount",bankAccount);
        params.put("amount",amount);
        params.put("description",description);
        params.put("thirdpartyEmail",email);
        params.put("transactionID",transcatinId);
        params.put("refNo",refNo);
        params.put("pin",pin);
        params.put("terminal", TmoneyApp.terminalApp);
        params.put("apiKey", TmoneyApp.publicKeyApp);
        httpCallPost.setParams(params);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                System.out.println("\nPost:"+response);
                TmoneyProgressDialog.dismiss();
                try{
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    if (obj.getString("resultCode").matches("0")){
                        newSaldo = obj.getString("lastBalance");
                        Intent intent = new Intent(TransferBankKonfirmasiActivity.this, statusTransaksiActivity.class);
                        intent.putExtra("lastSaldo", newSaldo);
                        intent.putExtra("data", "Transfer antar bank dengan akun "+ TmoneyApp.cobrandingName +" Anda berhasil!");
                        // Unlike the Volley path, this start adds no CLEAR_TOP flag.
                        startActivity(intent);
                    }else {
                        Dialog dialog = new Dialog(TransferBankKonfirmasiActivity.this);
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

                                // Here OK only closes the dialog; no profile refresh follows.
                                dialog.cancel();
                            }
                        });
                    }
                }catch (JSONException e) {
                    // On a parse error the progress dialog has already been dismissed, and nothing
                    // else is shown to the user.
                    e.printStackTrace();
                }
            }
        }.execute(httpCallPost);
    }


    // Hides the keyboard once the full 6-digit PIN has been entered
    private final TextWatcher pinWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires whenever the text becomes exactly six characters long, whether by typing the
            // sixth digit or deleting down from seven.
            if (s.length()==6){
                InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    /**
     * Fetches the profile for the given credentials; on resultCode "0" it replaces the stored
     * profile and the shown balance, on "GL-007" it logs out, and any other code changes nothing.
     */
    private void AmbilDataProfil(final String idTmoney,final String idFusion,final String token){
        TmoneyProgressDialog.show(TransferBankKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil, new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    if (obj.getString("resultCode").matches("0")){
                        // Id 0 is set before the stored row is replaced, so the local table keeps
                        // one profile with that id.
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

                        // Delete-then-insert replaces the single stored row, and re-reading it
                        // keeps modelProfil matching what the datasource returns.
                        profilDb.deleteProfil();
                        profilDb.insert(modelProfil);
                        modelProfil = profilDb.getProfil();

                        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                    }else if (obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(TransferBankKonfirmasiActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // Reached after either handled code or any other code, so the progress dialog
                    // closes unless getString throws, which the catch below covers.
                    TmoneyProgressDialog.dismiss();
                } catch (JSONException e) {
                    // Parse errors here are only printed; the old profile and balance stay on
                    // screen.
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TransferBankKonfirmasiActivity.this, error);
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
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops only the lazily built queue, halting its pending reset or profile requests; null
        // means neither request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
