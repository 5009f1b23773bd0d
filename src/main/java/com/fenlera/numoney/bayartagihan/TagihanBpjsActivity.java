/*
 * Runs the screen for paying a BPJS bill: it shows the balance stored in the local profile, asks
 * the server for the "Asuransi" product, and fills a spinner with month counts from 1 to 12.
 * Pressing pay builds a bill number from the typed number plus a two-digit month count and posts
 * an inquiry. A successful reply is copied into extras for TagihaBpjsKonfirmasiActivity, GL-004
 * opens an insufficient-balance dialog with a top-up option, and any other code shows the server's
 * description. The inquiry needs the product from getProduct, so until that reply arrives it
 * reloads the product and stops. onResume and every user interaction restart TimerService with an
 * interval of 300000.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenlera.numoney.models.Product;
import com.fenlera.numoney.tambahsaldo.TambahSaldoActivity;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagihanBpjsActivity extends AppCompatActivity {
    Spinner materialDesignSpinner;
    /**
     * These are filled only by a successful inquiry reply and are passed on unchanged as extras to
     * the confirmation screen.
     */
    String totalAmount,billAmount,feeAmount,refNo,productName,customerName,transcatinId,billNumber;
    /**
     * selectedBln is set by the spinner listener, while noVa and billNumberInq are set on each pay
     * click and then read by the inquiry parameters.
     */
    String selectedBln,bulan,standMeter,kodeproduk,reff,nomorVA,noVa,billNumberInq;
    /**
     * Holds the product array from the latest successful getProduct reply; only its first element
     * is used.
     */
    private JSONArray result;
    RequestQueue requestQueue;
    TextView tv_header, tv_notifikasi, tv_saldo;
    Button btn_ok, btn_batal, btn_bayar;
    EditText input_nomor;
    ArrayAdapter adapter;
    /**
     * Spinner labels whose index i stands for a month count of i+1, so position 2 gives "3 Bulan".
     */
    ArrayList<String> bln = new ArrayList<>();
    ModelUser modelUser = new ModelUser();
    /**
     * The datasources read the stored user and profile in onCreate, and getProduct clears both on
     * GL-007.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * Rebuilt on each successful inquiry, one map per info4 entry with keys detail1 to detail5,
     * and sent whole as the "info4" extra.
     */
    ArrayList<HashMap<String,String>> info4 = new ArrayList<>();
    /**
     * Stays null until getProduct gets resultCode "0" with a non-empty product array;
     * BayarTagihanInquiry checks this before building any request.
     */
    private Product product;
    private CountDownTimer timer;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_bpjs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle screenView = new Bundle();
        screenView.putString("ScreenName","TagihanBPJSActivity");
        analytic.logEvent("ScreenView",screenView);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("Tagihan BPJS");
        // The user read here supplies idTmoney, idFusion and token to the inquiry parameters.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the stored profile and is not refreshed from the server on this
        // screen.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        // The request is asynchronous, so product can still be null if pay is pressed quickly.
        getProduct("Asuransi");
        input_nomor = findViewById(R.id.et_no_bpjs);
        btn_bayar = findViewById(R.id.btn_bayar_bpjs);
        materialDesignSpinner = findViewById(R.id.spinner_bln_tagihan);
        // Done before the pay listener is attached; the spinner's first selection callback sets
        // selectedBln to "01".
        setSpinnerBulanTagihan();
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle button = new Bundle();
                button.putString("ButtonClicked","BayarTagihanBPJS");
                analytic.logEvent("action",button);
                noVa = input_nomor.getText().toString();
                // For example, a typed "12345" with "3 Bulan" selected gives the bill number
                // "1234503".
                billNumberInq = noVa + selectedBln;
                BayarTagihanInquiry();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Stopping and then starting the service restarts it with a fresh interval extra instead
        // of leaving the running instance unchanged.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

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
    private void setSpinnerBulanTagihan() {
        bln.add("1 Bulan");
        bln.add("2 Bulan");
        bln.add("3 Bulan");
        bln.add("4 Bulan");
        bln.add("5 Bulan");
        bln.add("6 Bulan");
        bln.add("7 Bulan");
        bln.add("8 Bulan");
        bln.add("9 Bulan");
        bln.add("10 Bulan");
        bln.add("11 Bulan");
        bln.add("12 Bulan");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, bln);
        materialDesignSpinner.setAdapter(adapter);
        // Selecting position 0 makes "1 Bulan" the default month count.
        materialDesignSpinner.setSelection(0);
        materialDesignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the label to the padded form that is appended to the bill number.
                String selected = getBulanTagihan(bln.get(position));
                selectedBln = selected;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    // Turns "N Bulan" into a two-digit month count, e.g. "3 Bulan" -> "03"
    private String getBulanTagihan(String selected) {
        // Only one-digit counts get padded, so "12 Bulan" yields "12" unchanged.
        String sBln = selected.split(" ")[0];
        if (sBln.length() <= 1){
            sBln = "0"+sBln;
        }
        return sBln;
    }
    /**
     * Shown for GL-004. The body is the server's resultDesc, and amount is the server's
     * totalAmount formatted by TmoneyRupiah.
     */
    private void ShowDialogTidakCukup(String body,String amount) {
        final Dialog dialog = new Dialog(TagihanBpjsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        // These views are stored in activity fields, so each new dialog overwrites the references
        // from the last one.
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);
        tv_header.setText("Transaksi Gagal");
        tv_notifikasi.setText(body+".\n Total Tagihan Anda "+ TmoneyRupiah.convert(amount));
        // The cancel-styled button becomes TOP UP and opens TambahSaldoActivity without dismissing
        // this dialog.
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanBpjsActivity.this, TambahSaldoActivity.class);
                startActivity(intent);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Posts the group as a form parameter. On "0" it keeps only the first product, on GL-007 it
     * clears the stored user and profile and opens the login screen, and on any other code it does
     * nothing.
     */
    private void getProduct(final String group){
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+ TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if(obj.getString("resultCode").equals("0")){
                                try{
                                    result = obj.getJSONArray("product");
                                    // If the array is empty this throws, and the inner catch
                                    // leaves product null, so the next pay press asks for the
                                    // product again.
                                    JSONObject json = result.getJSONObject(0);
                                    product = new Product();
                                    product.setCode(json.getString("code"));
                                    product.setName(json.getString("name"));
                                    product.setType(json.getString("type"));
                                    product.setGroup(json.getString("group"));
                                    product.setOperator(json.getString("operator"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(TagihanBpjsActivity.this, loginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing login
                                // instance in the task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures go to the shared handler, but a JSON parse failure in
                // the success path is only printed.
                ErrorHandle.onFailure(TagihanBpjsActivity.this,error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("group", group);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Posts a bill inquiry with transactionType "1" for the chosen product and bill number, then
     * picks the next screen or dialog from resultCode.
     */
    private void BayarTagihanInquiry(){
        if (product == null) {
            Toast.makeText(this, "Produk belum tersedia, silakan coba lagi", Toast.LENGTH_SHORT).show();
            // Asks for the product again so that a later press can go ahead; this press sends no
            // request.
            getProduct("Asuransi");
            return;
        }
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(product.getCode());
        System.out.println(billNumberInq);
        // The progress dialog is dismissed first in both the success and the error listener, so it
        // closes whatever the result.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println(response.toString());

                        try {
                            JSONObject obj = new JSONObject(response);

                            // Every field below is required. A missing key throws before
                            // startActivity, and control moves to the ParseError path without
                            // navigating.
                            if(obj.getString("resultCode").equals("0")){
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                kodeproduk = obj.getString("productCode");
                                productName = obj.getString("productName");
                                customerName = obj.getString("customerName");
                                // addInfo info1, info2 and info3 become the VA number, reference
                                // and month, sent under the extra names nomorVA, info2 and info3.
                                nomorVA = obj.getJSONObject("addInfo").getString("info1");
                                reff = obj.getJSONObject("addInfo").getString("info2");
                                bulan = obj.getJSONObject("addInfo").getString("info3");
                                JSONArray arrInfo4 = obj.getJSONObject("addInfo").getJSONArray("info4");
                                // Cleared first so that entries from an earlier inquiry are not
                                // carried into this one.
                                info4.clear();
                                for(int i=0; i < arrInfo4.length(); i++){
                                    JSONObject objInfo4 = arrInfo4.getJSONObject(i);
                                    HashMap<String,String> map = new HashMap<String, String>();
                                    map.put("detail1",objInfo4.getString("detail1"));
                                    map.put("detail2",objInfo4.getString("detail2"));
                                    map.put("detail3",objInfo4.getString("detail3"));
                                    // detail4 and detail5 are read as ints and stored as strings,
                                    // so a non-numeric value throws and aborts the whole success
                                    // path.
                                    map.put("detail4",String.valueOf(objInfo4.getInt("detail4")));
                                    map.put("detail5",String.valueOf(objInfo4.getInt("detail5")));
                                    info4.add(map);
                                }
                                Intent intent = new Intent(TagihanBpjsActivity.this, TagihaBpjsKonfirmasiActivity.class);
                                intent.putExtra("code",kodeproduk);
                                intent.putExtra("refNo",refNo);
                                intent.putExtra("transcatinId",transcatinId);
                                intent.putExtra("billAmount",billAmount);
                                intent.putExtra("feeAmount",feeAmount);
                                intent.putExtra("customerName",customerName);
                                intent.putExtra("totalAmount", totalAmount);
                                intent.putExtra("billNumber",billNumber);
                                intent.putExtra("productName",productName);
                                intent.putExtra("nomorVA",nomorVA);
                                intent.putExtra("info2",reff);
                                intent.putExtra("info3",bulan);
                                // An ArrayList of HashMaps is Serializable, which is why it can go
                                // into the Intent as a single extra.
                                intent.putExtra("info4",info4);
                                startActivity(intent);
                            } else if(obj.getString("resultCode").equals("GL-004")){
                                // For insufficient balance the reply carries resultDesc and
                                // totalAmount, and these go to the top-up dialog.
                                ShowDialogTidakCukup(obj.getString("resultDesc"),obj.getString("totalAmount"));
                            } else {
                                // Any other code, GL-007 included, only shows resultDesc in a
                                // dismissible info dialog.
                                final Dialog dialog = new Dialog(TagihanBpjsActivity.this);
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
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The JSONException is wrapped in a Volley ParseError so the same
                            // handler as network errors can report it.
                            ErrorHandle.onFailure(TagihanBpjsActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanBpjsActivity.this,error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so it reads the fields as they are
                // at send time.
                params.put("idTmoney",modelUser.getIdTmoney());
                params.put("idFusion",modelUser.getIdFusion());
                params.put("token",modelUser.getToken());
                params.put("transactionType","1");
                // product was checked for null above, and getProduct replaces it without setting
                // it back to null.
                params.put("productCode",product.getCode());
                params.put("billNumber", billNumberInq);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Starts with a 2500 ms timeout and allows one retry. With a multiplier of 1.0, Volley
        // adds 2500 × 1.0 to the timeout, so the retry waits 5000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2500,1,1.0f));
        requestQueue.add(objectRequest);
    }
}
