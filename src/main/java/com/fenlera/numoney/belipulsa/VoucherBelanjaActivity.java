/*
 * Lets the user choose a retail billing product by operator and denomination, asks the server for
 * a bill inquiry on it, and on success opens VoucherBelanjaKonfirmasiActivity with the inquiry
 * details. onCreate reads the stored user and profile, shows the stored balance and calls
 * getProduct to fill the operator spinner. Picking an operator calls getDenomProduct, which
 * refills the denomination spinner and the matching product list. The buy button then passes the
 * selected denomination's code to BeliVoucherInquiry. The three requests share one lazily created
 * Volley queue, and a "GL-007" result in the product lists wipes the local session and opens the
 * login screen.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.fenlera.numoney.models.ModelProduct;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The spinners are backed by parallel lists: products with world, and productsNominal with
 * denomProduct, so a spinner position is also an index into the matching model list.
 */
public class VoucherBelanjaActivity extends AppCompatActivity{
    EditText input_nomor ;
    Button btn_beli;
    private static final int RESULT_PICK_CONTACT = 99;
    TextView tv_saldo;
    /**
     * Holds one ModelProduct per operator entry shown in the operator spinner, added together with
     * the same name in products so both lists keep the same order.
     */
    ArrayList<ModelProduct> world = new ArrayList<ModelProduct>();
    /**
     * Index i here is the product behind position i of the denomination spinner, because
     * getDenomProduct fills it and productsNominal in the same loop.
     */
    ArrayList<ModelProduct> denomProduct = new ArrayList<ModelProduct>();
    ModelProduct product = new ModelProduct();
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private FirebaseAnalytics analytic;
    ArrayList<HashMap<String,String>> pulsaList;

    Spinner materialDesignSpinner;
    Spinner materialDesignSpinnerdenom;
    ArrayAdapter<String> arrayAdapter ;
    ArrayList<String> products;


    RequestQueue requestQueue;

    ArrayList<String> productsNominal;
    ArrayAdapter<String> denomAdapter ;

    /**
     * The fields from refNo to productName hold the last successful inquiry's values, copied
     * straight into the confirmation intent.
     */
    String refNo;
    String billAmount;
    String feeAmount;
    String totalAmount;
    String billNumber;
    String productName;
    String nominal;
    String operator;
    /**
     * Product code of the current denomination, set by the denomination spinner and again by the
     * buy button before the inquiry, and forwarded as the "code" extra.
     */
    String code;
    String transcatinId;
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_belanja);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("BELI VOUCHER BELANJA");

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "VoucherGameActivity");
        analytic.logEvent("ScreenView",bundle);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The user is loaded here but its ids and token are read only when the inquiry request
        // builds its parameters, so they reflect this load.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        // Fired before products and arrayAdapter are created below; its response handler relies on
        // arriving after this method has assigned them.
        getProduct();
        input_nomor = findViewById(R.id.et_nomor_hp);
        btn_beli = findViewById(R.id.btn_beli_pulsa);
        tv_saldo = findViewById(R.id.tv_saldo);
        // Shows the balance from the locally stored profile; nothing on this screen reloads it
        // from the server.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        products = new ArrayList<String>();
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);
        arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, products);
        materialDesignSpinner.setAdapter(arrayAdapter);

        productsNominal = new ArrayList<String>();
        materialDesignSpinnerdenom = findViewById(R.id.spinner_pilih_denom);
        denomAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, productsNominal);
        materialDesignSpinnerdenom.setAdapter(denomAdapter);

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString( "ButtonClicked", "BeliVoucherGame");
                analytic.logEvent("action", bundle);

                // Spinner position indexes denomProduct directly, so the guard below stops an
                // empty or still-loading list from throwing.
                int pos = materialDesignSpinnerdenom.getSelectedItemPosition();
                // no denomination loaded or selected yet
                if (pos < 0 || pos >= denomProduct.size()) {
                    return;
                }
                code = denomProduct.get(pos).getCode();
                operator = denomProduct.get(pos).getOperator();
                // Sends the denomination's code; the inquiry uses it as both product code and bill
                // number.
                BeliVoucherInquiry(code,"0");
            }
        });

        materialDesignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each operator selection starts a new denomination fetch for that operator name,
                // which replaces the previous denomination list.
                String opName = products.get(i);
                getDenomProduct(opName);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        materialDesignSpinnerdenom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Relies on denomProduct matching productsNominal by index. operator gets the
                // product name here, while the buy button overwrites it with the operator field.
                code = denomProduct.get(i).getCode();
                operator = denomProduct.get(i).getName();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first denomination when the spinner reports nothing selected.
                materialDesignSpinnerdenom.setSelection(0);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Stopping before starting makes TimerService receive a fresh start with the 300000
        // key.interval value each time the screen resumes.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);

        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Android calls this on every touch, key or trackball event, so each interaction restarts
     * TimerService the same way onResume does.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);

        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Loads the operator list by posting type BILLING and group RETAIL, then reduces the product
     * array to operator names.
     */
    private void getProduct(){
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            JSONArray product = obj.getJSONArray("product");
                            String lastOp="";
                            // Result code "0" is success; any other code except "GL-007" leaves
                            // the operator spinner unchanged and silent.
                            if (obj.getString("resultCode").equals("0")) {
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);
                                    ModelProduct pulsa = new ModelProduct();
                                    pulsa.setCode(objj.getString("code"));
                                    pulsa.setName(objj.getString("name"));
                                    pulsa.setType(objj.getString("type"));
                                    pulsa.setGroup(objj.getString("group"));
                                    pulsa.setOperator(objj.getString("operator"));

                                    // An operator is added when the list is empty or when it
                                    // differs from the previous entry's operator, so repeats are
                                    // dropped only when adjacent: operators A, A, B, A yield A, B,
                                    // A.
                                    if(products.size()==0){
                                        products.add(objj.getString("operator"));
                                        world.add(pulsa);
                                    }else {
                                        if(!(objj.getString("operator").equals(lastOp))){
                                            products.add(objj.getString("operator"));
                                            world.add(pulsa);
                                        }
                                    }
                                    // Tracks the operator of every entry, added or not, so the
                                    // comparison above is always against the immediately preceding
                                    // entry.
                                    lastOp = objj.getString("operator");

                                }
                                arrayAdapter.notifyDataSetChanged();
                            }
                            else if(obj.getString("resultCode").equals("GL-007")){
                                // "GL-007" clears the stored user and profile, then opens login
                                // with CLEAR_TOP so any existing login activity in the task is
                                // brought forward and those above it are removed.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherBelanjaActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures go to ErrorHandle; JSON errors in the success path are
                // only printed.
                ErrorHandle.onFailure(VoucherBelanjaActivity.this, error);
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST StringRequest, Volley sends these as a form-encoded body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("type","BILLING");
                params.put("group","RETAIL");

                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Same endpoint and filters as getProduct plus the operator name, returning the denominations
     * for one operator.
     */
    private void getDenomProduct(final String operator){
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            JSONArray product = obj.getJSONArray("product");
                            // Both lists are cleared together so their indices stay aligned with
                            // each other, and the spinner is told, so a failed reload shows no
                            // stale denominations.
                            productsNominal.clear();
                            denomProduct.clear();
                            denomAdapter.notifyDataSetChanged();
                            if (obj.getString("resultCode").equals("0")) {
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);
                                    ModelProduct pulsa = new ModelProduct();
                                    pulsa.setCode(objj.getString("code"));
                                    pulsa.setName(objj.getString("name"));
                                    pulsa.setType(objj.getString("type"));
                                    pulsa.setGroup(objj.getString("group"));
                                    pulsa.setOperator(objj.getString("operator"));

                                    // Model and display name are added in the same iteration,
                                    // keeping denomProduct and productsNominal index-aligned.
                                    denomProduct.add(pulsa);
                                    productsNominal.add(objj.getString("name"));

                                }
                                denomAdapter.notifyDataSetChanged();
                                // Selects the first denomination after each reload so the spinner
                                // never points past a shorter new list.
                                materialDesignSpinnerdenom.setSelection(0);

                            }
                            else if(obj.getString("resultCode").equals("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherBelanjaActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorHandle.onFailure(VoucherBelanjaActivity.this, error);
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type","BILLING");
                params.put("group","RETAIL");
                params.put("operator",operator);

                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Sends a transaction inquiry for productCode; the amount argument is not part of the request
     * parameters.
     */
    private void BeliVoucherInquiry(final String productCode,final String amount){
        System.out.println("idTmoney "+modelUser.getIdTmoney());
        System.out.println("idFusion "+modelUser.getIdFusion());
        System.out.println("amount "+productCode);
        // The progress dialog is dismissed in both the success and error listeners, so every
        // outcome of this request closes it.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    if (obj.getString("resultCode").equals("0")) {

                        // Any of these keys missing throws JSONException, which skips the
                        // confirmation screen and is reported as a ParseError below.
                        transcatinId = obj.getString("transactionID");
                        refNo = obj.getString("refNo");
                        billAmount = obj.getString("billAmount");
                        feeAmount = obj.getString("feeAmount");
                        totalAmount = obj.getString("totalAmount");
                        billNumber = obj.getString("billNumber");
                        productName = obj.getString("productName");
                        String ins = obj.getString("institution");
                        Intent intent = new Intent(VoucherBelanjaActivity.this, VoucherBelanjaKonfirmasiActivity.class);
                        intent.putExtra("code",code);
                        intent.putExtra("refNo",refNo);
                        // The extra key keeps the "transcatinId" spelling, so the confirmation
                        // screen must read it under that exact name.
                        intent.putExtra("transcatinId",transcatinId);
                        intent.putExtra("billAmount",billAmount);
                        intent.putExtra("feeAmount",feeAmount);
                        intent.putExtra("totalAmount",totalAmount);
                        intent.putExtra("billNumber",billNumber);
                        intent.putExtra("productName",productName);
                        intent.putExtra("institution",ins);
                        startActivity(intent);
                    }else{
                        // A non-zero result code shows the server's resultDesc in an info dialog
                        // whose confirm button just closes it.
                        TmoneyDialog.showDialog1(VoucherBelanjaActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                    // Wrapping the JSON failure in ParseError lets ErrorHandle treat bad response
                    // bodies like other Volley errors.
                    ErrorHandle.onFailure(VoucherBelanjaActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(VoucherBelanjaActivity.this, error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams () throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Identity and token come from the user loaded in onCreate, read when Volley
                // builds the body.
                params.put("idTmoney",modelUser.getIdTmoney());
                params.put("idFusion",modelUser.getIdFusion());
                params.put("token",modelUser.getToken());
                params.put("transactionType","1");

                // The same product code is sent as both productCode and billNumber, as no separate
                // customer number is collected here.
                params.put("productCode",productCode);
                params.put("billNumber",productCode);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // 2500 ms initial timeout, one retry and multiplier 1.0: the retry waits 2500 + 2500 × 1.0
        // = 5000 ms, so the request can be sent at most twice.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        requestQueue.add(objectRequest);
    }


}
