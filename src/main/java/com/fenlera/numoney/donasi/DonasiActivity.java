/*
 * Screen for making a donation. It loads the stored user and profile, fetches the product
 * catalogue from the server and fills a spinner with the donation products. On button press it
 * sends an inquiry for the chosen product and typed amount, and a successful inquiry forwards the
 * returned transaction details to DonasiKonfirmasiActivity. If either request is answered with
 * result code GL-007, the local user and profile are wiped and the login screen opens. Every
 * resume and every touch restarts TimerService with a fixed interval.
 */
package com.fenlera.numoney.donasi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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

public class DonasiActivity extends AppCompatActivity{
    private FirebaseAnalytics analytic;
    ArrayAdapter<String> arrayAdapter;
    TextView tv_saldo;
    String code,operator,value1;
    Spinner materialDesignSpinner;
    EditText input_nominal;
    Button btn_donasi;
    TextInputLayout nominal;
    ArrayList<String> products;
    RequestQueue requestQueue;
    /**
     * Filled from a successful inquiry response and forwarded unchanged as extras to the
     * confirmation screen.
     */
    String transcatinId,refNo,billNumber,billAmount,feeAmount,totalAmount,productName;
    ArrayList<HashMap<String, String>> pulsaList;

    ModelUser modelUser = new ModelUser();
    /**
     * Built at field initialisation with the activity as context; the database itself is opened
     * only inside each datasource call.
     */
    UserDatasource userDb = new UserDatasource(this);

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private CountDownTimer timer;
    /**
     * Holds the donation products in the same order as their names in products, so spinner
     * position i maps to world.get(i).
     */
    ArrayList<ModelProduct> world = new ArrayList<>();
    String[] SPINNERLIST = {"one", "two", "three"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donasi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("DONASI");
        analytic = FirebaseAnalytics.getInstance(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "DonasiActivity");
        analytic.logEvent("ScreenView",bundle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Read before the views are set up, so the balance label and later requests have the
        // stored values; modelUser supplies the ids and token sent by DonasiInquiry.
        modelProfil = profilDb.getProfil();
        modelUser = userDb.getUser();
        // Starts an asynchronous request. Its response arrives later on the main thread, after
        // onCreate has created products and the spinner that the callback fills.
        getProduct();
        input_nominal=findViewById(R.id.input_nominal);
        nominal=findViewById(R.id.nominal);
        btn_donasi=findViewById(R.id.btn_donasi);
        tv_saldo=findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        products =new ArrayList<String>();
        materialDesignSpinner = findViewById(R.id.spinner2);
        // The adapter starts over the empty products list; getProduct later installs new adapters
        // once names arrive.
        arrayAdapter= new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, products);
        materialDesignSpinner.setAdapter(arrayAdapter);

        btn_donasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value1 = input_nominal.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked","Donasi");
                analytic.logEvent("action",bundle);
                // An empty field only shows the error on the input and sends nothing. Any
                // non-empty text is sent as the amount, together with the code last picked in the
                // spinner.
                if (input_nominal.getText().toString().matches("")) {
                    if (TextUtils.isEmpty(value1)) {
                        input_nominal.setError("Mohon Masukan Nominal Donasi");
                    } else {
                        input_nominal.setError(null);
                    }
                }
                else{
                    DonasiInquiry(code,input_nominal.getText().toString());
                }
            }
        });

        materialDesignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes world because products and world receive entries together,
                // and only for DONATION items.
                code=world.get(i).getCode();
                operator=world.get(i).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows a one-button dialog with the given title and text; the yes button just dismisses it,
     * and the no callback does nothing.
     */
    public void ShowDialogCekEmail(String header, String body) {
        TmoneyDialog.showDialog1(DonasiActivity.this, header, body, new DialogActions() {
            @Override
            public void yesClicked(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void noClicked(Dialog dialog) {

            }
        });
    }

    /**
     * Posts an empty form to the product endpoint. On result code "0" it keeps only products whose
     * type equals DONATION, ignoring case, adding each to world and its name to products so both
     * lists stay aligned. A malformed response only dismisses the progress dialog and prints the
     * error; network failures go to ErrorHandle.
     */
    private void getProduct() {
        TmoneyProgressDialog.show(DonasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST,TmoneyApp.baseURLProd+TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // matches treats its argument as a regular expression, but "0" and
                            // "GL-007" contain no special characters, so these calls compare the
                            // whole string exactly.
                            if(obj.getString("resultCode").matches("0")) {
                                JSONArray product=obj.getJSONArray("product");
                                for (int i = 0; i < product.length(); i++)
                                {
                                    JSONObject objj = product.getJSONObject(i);
                                    ModelProduct pulsa = new ModelProduct();
                                        pulsa.setCode(objj.getString("code"));
                                        pulsa.setName(objj.getString("name"));
                                        pulsa.setType(objj.getString("type"));
                                        pulsa.setGroup(objj.getString("group"));
                                        pulsa.setOperator(objj.getString("operator"));
                                    // Every item is parsed before its type is tested, so a missing
                                    // code, name, type, group or operator key throws and stops the
                                    // rest of the list, even for non-donation items.
                                    if (objj.getString("type").equalsIgnoreCase("DONATION")) {
                                        world.add(pulsa);
                                        products.add(objj.getString("name"));
                                    }
                                    // Runs once per catalogue entry and replaces the adapter each
                                    // time with one over the shared products list; the last pass
                                    // leaves the spinner showing every donation name.
                                    materialDesignSpinner.setAdapter(new ArrayAdapter(DonasiActivity.this, android.R.layout.simple_spinner_dropdown_item, products));
                                }
                            }else if(obj.getString("resultCode").matches("GL-007"))
                            {
                                // Result code GL-007 is handled as an invalid session. Both local
                                // records are deleted before the login screen opens, so the next
                                // login finds empty tables and insert can write fresh rows.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(DonasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else {
                                ShowDialogCekEmail("Info",obj.getString("resultDesc"));
                            }
                            // Reached for every result code, so the progress dialog closes on
                            // every parsed response.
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
                ErrorHandle.onFailure(DonasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the donation inquiry with the user's ids and token, transaction type "1", the chosen
     * product code and the typed amount. The progress dialog is dismissed as soon as any response
     * arrives, before parsing. On success the transaction fields are stored in the activity and
     * passed on. A response that is not valid JSON or lacks a key is reported through ErrorHandle
     * as a ParseError.
     */
    private void DonasiInquiry(String productCode,String nominal) {
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nominal);
        TmoneyProgressDialog.show(DonasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST,TmoneyApp.baseURLProd+TmoneyApp.donasi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if(obj.getString("resultCode").matches("0")) {
                                transcatinId=obj.getString("transactionID");
                                refNo=obj.getString("refNo");
                                billAmount=obj.getString("amount");
                                feeAmount=obj.getString("feeAmount");
                                totalAmount=obj.getString("totalAmount");
                                productName=obj.getString("productName");
                                // The code extra is read from the field set by the spinner
                                // listener, while the request itself used the productCode
                                // argument.
                                Intent intent = new Intent(DonasiActivity.this, DonasiKonfirmasiActivity.class);
                                intent.putExtra("code", code);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId", transcatinId);
                                intent.putExtra("amount", billAmount);
                                intent.putExtra("feeAmount", feeAmount);
                                intent.putExtra("totalAmount", totalAmount);
                                intent.putExtra("productName", productName);
                                startActivity(intent);
                            }else if(obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(DonasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else {
                                // Shown for every other resultCode, with the server's reason.
                                ShowDialogCekEmail("Info",obj.getString("resultDesc"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorHandle.onFailure(DonasiActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(DonasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the request body, so values are read from
                // modelUser at send time; terminal and apiKey come from TmoneyApp constants.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("productCode", productCode);
                params.put("amount", nominal);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping first ends any running instance, so each resume starts the service afresh with
        // the extras below.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        // 1000 * 3 * 100 is 300,000, which is five minutes when read as milliseconds.
        extras.putInt("key.interval", 1000 * 3 * 100);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Same restart as onResume, so every touch on this screen restarts the service with the
        // same 300,000 interval.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 1000 * 3 * 100);
        intent.putExtras(extras);
        startService(intent);
    }
}
