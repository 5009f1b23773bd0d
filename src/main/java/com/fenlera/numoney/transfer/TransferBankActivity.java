/*
 * Lets the user choose a destination bank, enter an account number, amount, description and email,
 * and ask the server for a transfer inquiry before confirming it. On creation it logs a screen
 * view, starts getBank to fill listbank (which backs the bank autocomplete field), and shows the
 * locally stored balance. The transfer button checks the input, has TransferBankInquiry build a
 * Volley POST into the objectRequest field, and then enqueues that request. A success result opens
 * TransferBankKonfirmasiActivity with the inquiry values as extras; any other result code shows
 * the server's resultDesc in a dialog. onResume and onUserInteraction restart TimerService with a
 * five-minute interval.
 */
package com.fenlera.numoney.transfer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.fenlera.numoney.http.HttpCall;
import com.fenlera.numoney.http.HttpRequest;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferBankActivity extends AppCompatActivity {

    /**
     * Holds entries of the form "code - name". The autocomplete adapter is built over this same
     * list while getBank is still running, so the entries are added to it later, when the response
     * arrives.
     */
    List<String> listbank = new ArrayList<>();
    /**
     * Replaced in onCreate by the stored user. Its idTmoney, idFusion and token go into every
     * inquiry request.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    EditText input_rekening,input_nominal,input_desckripsi,input_email;
    Button btn_transfer,btn_ok;
    TextView tv_notifikasi,tv_header,tv_saldo;


    /**
     * Filled from a successful inquiry response and passed on as extras to the confirmation
     * screen. Each successful inquiry overwrites them.
     */
    String amount,feeAmount,totalAmount,bankAccHolder,refNo,transcatinId,billNumber,destName,productName;
    private final String USER_AGENT = "Mozilla/5.0";
    private FirebaseAnalytics analytic;
    /**
     * Created lazily by getBank or TransferBankInquiry, whichever runs first, and stopped in
     * onDestroy. Only getBank adds requests to it.
     */
    RequestQueue requestQueue;
    /**
     * Holds the most recent inquiry request. TransferBankInquiry assigns it and the click handler
     * enqueues it, so it must be built before it is added to the queue.
     */
    StringRequest objectRequest;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_bank);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("TRANSFER BANK");
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle  bundlee = new Bundle();
        bundlee.putString("ScreenName","TransferBankActivity");
        analytic.logEvent("ScreenView",bundlee);
        // Called before the views are looked up. The request is asynchronous, and its response
        // fills listbank only after onCreate has finished.
        getBank();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        modelUser = userDb.getUser();

        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the profile saved on the device. This screen does not ask the
        // server for it.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // mencari dan mengisi field autocomplete text
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, listbank);
        // Declared final so the transfer click listener can read the typed bank text.
        final AutoCompleteTextView autotext = findViewById(R.id.autoComplete);
        autotext.setAdapter(adapter);

        input_rekening = findViewById(R.id.input_rekening);
        input_nominal = findViewById(R.id.input_nominal);
        input_desckripsi = findViewById(R.id.input_deskripsi);
        input_email = findViewById(R.id.input_email);
        btn_transfer = findViewById(R.id.btn_transfer);
        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","TransferBank");
                analytic.logEvent("action",bundle);
                // The text is used as typed and is not checked against listbank. A free-typed
                // value only needs at least three characters to pass.
                String bankText = autotext.getText().toString();
                // the bank code is the first three characters of the selected entry
                String bankCode = bankText.length() >= 3 ? bankText.substring(0,3) : "";
                // matches("") is true only for an empty string. For example, the text "12" gives
                // bankCode "" and opens the info dialog. Description and email may be left empty.
                if(bankCode.matches("") || input_rekening.getText().toString().matches("") || input_nominal.getText().toString().matches(""))
                {
                    ShowDialogCekEmail("Info","Harap isi semua field yang ada");
                }
                else
                {
                    // TransferBankInquiry only builds the request and shows the progress dialog.
                    // The next line sends it, through the app-wide queue rather than requestQueue.
                    TransferBankInquiry (bankCode,input_rekening.getText().toString(),input_nominal.getText().toString(),input_desckripsi.getText().toString(),input_email.getText().toString() );
                    TmoneyApp.getInstance().addToRequestQueue(objectRequest);
                }
            }
        });


    }
    /**
     * Shows a one-button dialog. Only yesClicked dismisses it; noClicked does nothing.
     */
    public void ShowDialogCekEmail (String type, final String message) {
        TmoneyDialog.showDialog1(this, type, message, new DialogActions() {
            @Override
            public void yesClicked(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void noClicked(Dialog dialog) {
                return;
            }
        });
    }
    /**
     * Posts to the bank-list endpoint. The progress dialog stays open until either the success or
     * the error listener dismisses it.
     */
    private void getBank(){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // The getParams override returns an empty map, so the POST carries no form fields.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.getBank,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {

                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Read before the result code is checked. A response without a "bank"
                            // array therefore throws and lands in the catch, whatever its
                            // resultCode.
                            JSONArray arraybank = obj.getJSONArray("bank");
                            // matches treats its argument as a regex over the whole string, so
                            // only the exact code "0" fills the list.
                            if (obj.getString("resultCode").matches("0")) {
                                for (int i = 0; i < arraybank.length(); i++) {
                                    JSONObject objj = arraybank.getJSONObject(i);
                                    String code = objj.getString("code");
                                    String name = objj.getString("name");
                                    listbank.add(code + " - " + name);
                                }
                            }
                            else if (obj.getString("resultCode").matches("GL-007"))
                            {
                                // For this result code the stored user and profile are deleted and
                                // the login screen opens with FLAG_ACTIVITY_CLEAR_TOP. This
                                // activity is not finished here.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TransferBankActivity.this,loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body or a missing key leaves listbank unchanged and
                            // shows an info dialog.
                            ShowDialogCekEmail("Info","Gagal memuat daftar bank");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        // Network and HTTP failures go to the shared ErrorHandle after the
                        // progress dialog is closed.
                        ErrorHandle.onFailure(TransferBankActivity.this,error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }

        };
        requestQueue.add(objectRequest);
    }
    /**
     * Builds the inquiry POST but does not send it; the caller enqueues objectRequest. The
     * parameters are captured as finals so that the response listener can pass them to the
     * confirmation screen together with the server's values.
     */
    private void TransferBankInquiry (final String bankCode, final String bankAccount, final String nominal, final String description, final String email){
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(bankCode);
        System.out.println(bankAccount);
        System.out.println(description);
        System.out.println(email);
        System.out.println(nominal);
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.transbank,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Both "0" and "00" count as success on this path.
                            if(obj.getString("resultCode").equals("0") || obj.getString("resultCode").equals("00"))
                            {
                                // All six keys must be present. If any is missing, getString
                                // throws, the confirmation screen is not started, and the catch
                                // shows a generic message.
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                amount = obj.getString("amount");
                                feeAmount= obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                bankAccHolder = obj.getString("bankAccHolder");
                                Intent intent = new Intent(TransferBankActivity.this,TransferBankKonfirmasiActivity.class);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId",transcatinId);
                                intent.putExtra("amount",amount);
                                intent.putExtra("bankAccount",bankAccount);
                                intent.putExtra("email",email);
                                intent.putExtra("feeAmount",feeAmount);
                                intent.putExtra("totalAmount",totalAmount);
                                intent.putExtra("bankAccHolder",bankAccHolder);
                                intent.putExtra("description",description);
                                intent.putExtra("bankCode",bankCode);
                                startActivity(intent);

                            }
                            else{
                                final Dialog dialog = new Dialog(TransferBankActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);
                                // The dialog's views are stored in activity fields, and each error
                                // dialog replaces them.
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok= dialog.findViewById(R.id.btn_ok);
                                tv_header.setText("Info");
                                // resultDesc must be present. If it is missing, getString throws,
                                // the catch runs and a generic message appears instead.
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // cancel closes only this dialog; the form keeps its
                                        // contents so the user can retry.
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowDialogCekEmail("Info","Respon server tidak valid");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TransferBankActivity.this,error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body. modelUser is read at
                // that moment, not when the request is constructed.
                params.put("transactionType", "1");
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion",modelUser.getIdFusion());
                params.put("token",modelUser.getToken());
                params.put("bankCode", bankCode);
                params.put("bankAccount",bankAccount);
                params.put("amount",nominal);
                params.put("description",description);
                params.put("thirdpartyEmail",email);
                return params;
            }

        };

        // 300000 ms is a five-minute timeout per attempt. The default retry count and backoff
        // multiplier apply, so a slow server can keep the progress dialog open for a long time.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * Sends the same eleven parameters as TransferBankInquiry through HttpCall and HttpRequest
     * instead of Volley. Its response is handled the same way, except for the two differences
     * noted below.
     */
    private void sendPost(final String bankCode, final String bankAccount, final String nominal, final String description, final String email) throws Exception {
        TmoneyProgressDialog.show(this);
        HttpCall httpCallPost = new HttpCall();
        httpCallPost.setMethodtype(2);
        httpCallPost.setUrl(TmoneyApp.baseURLProd+TmoneyApp.transbank);
        HashMap<String ,String> params = new HashMap<>();
        params.put("transactionType", "1");
        params.put("terminal", TmoneyApp.terminalApp);
        params.put("apiKey", TmoneyApp.publicKeyApp);
        params.put("idTmoney", modelUser.getIdTmoney());
        params.put("idFusion",modelUser.getIdFusion());
        params.put("token",modelUser.getToken());
        params.put("bankCode", bankCode);
        params.put("bankAccount",bankAccount);
        params.put("amount",nominal);
        params.put("description",description);
        params.put("thirdpartyEmail",email);
        httpCallPost.setParams(params);
        // The anonymous HttpRequest calls super.onResponse before doing its own handling, then
        // dismisses the progress dialog shown at the start of sendPost.
        HttpRequest mHttpRequest = new HttpRequest(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                System.out.println("\nPost:" + response) ;
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // Unlike the Volley path, only the exact code "0" counts as success here; "00"
                    // goes to the error dialog.
                    if(obj.getString("resultCode").matches("0"))
                    {
                        transcatinId = obj.getString("transactionID");
                        refNo = obj.getString("refNo");
                        amount = obj.getString("amount");
                        feeAmount= obj.getString("feeAmount");
                        totalAmount = obj.getString("totalAmount");
                        bankAccHolder = obj.getString("bankAccHolder");
                        Intent intent = new Intent(TransferBankActivity.this,TransferBankKonfirmasiActivity.class);
                        intent.putExtra("refNo", refNo);
                        intent.putExtra("transcatinId",transcatinId);
                        intent.putExtra("amount",amount);
                        intent.putExtra("bankAccount",bankAccount);
                        intent.putExtra("email",email);
                        intent.putExtra("feeAmount",feeAmount);
                        intent.putExtra("totalAmount",totalAmount);
                        intent.putExtra("bankAccHolder",bankAccHolder);
                        intent.putExtra("description",description);
                        intent.putExtra("bankCode",bankCode);
                        startActivity(intent);

                    }
                    else{
                        final Dialog dialog = new Dialog(TransferBankActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_eror);
                        dialog.setCancelable(true);
                        tv_header = dialog.findViewById(R.id.tv_header);
                        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                        btn_ok= dialog.findViewById(R.id.btn_ok);
                        tv_header.setText("Info");
                        tv_notifikasi.setText(obj.getString("resultDesc"));
                        dialog.show();
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // On a parse failure here the stack trace is only printed. No dialog appears,
                    // although the progress dialog has already been closed.
                    e.printStackTrace();

                }
            }
        };
        // Execution runs through HttpRequest, which invokes onResponse with the response body.
        mHttpRequest.execute(httpCallPost);
    }
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue used by getBank. The inquiry requests sit in TmoneyApp's queue and are
        // not affected.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Stopping and then starting the service makes it begin again with a fresh interval rather
        // than keep an earlier countdown. 5*60*1000 = 300000 ms, or five minutes.
        Intent myIntent = new Intent(getBaseContext(), TimerService.class);
        stopService(myIntent);
        // Restart the TimerService with the interval
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 5*60*1000);
        myIntent.putExtras(bundle);
        startService(myIntent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch or key event restarts TimerService the same way, so the five-minute interval
        // counts from the user's last interaction.
        Intent myIntent = new Intent(getBaseContext(), TimerService.class);
        stopService(myIntent);
        // Restart the TimerService with the interval
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 5*60*1000);
        myIntent.putExtras(bundle);
        startService(myIntent);
    }




}
