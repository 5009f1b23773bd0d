/*
 * Screen for buying a game voucher. On creation it loads the stored user and profile, shows the
 * balance, and posts a product request whose operators fill the first spinner. Choosing an
 * operator posts a second, operator-filtered request that refills the parallel denomination lists
 * behind the second spinner. The buy button takes the chosen denomination's code and posts an
 * inquiry: result "0" hands the returned bill details to VoucherGameKonfirmasiActivity, and any
 * other result shows resultDesc in a dialog. All three requests share one lazily created Volley
 * queue, and a GL-007 result on either product request wipes the stored user and profile and opens
 * login.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Activity;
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

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherGameActivity extends AppCompatActivity {
    EditText input_nomor;
    Button btn_beli;
    Spinner materialDesignSpinner;
    Spinner materialDesignSpinnerdenom;
    ArrayList<String> products, productsNominal;
    ArrayAdapter<String> arrayAdapter, denomAdapter;
    RequestQueue requestQueue;
    /**
     * Gets one ModelProduct for each operator string appended to products, at the same position,
     * so both lists grow in step.
     */
    ArrayList<ModelProduct> world = new ArrayList<>();
    /**
     * Parallel to productsNominal. A position in the denomination spinner indexes this list to
     * find the product code and name.
     */
    ArrayList<ModelProduct> denomProduct = new ArrayList<>();
    ModelProduct product = new ModelProduct();
    /**
     * code and operator are written by the denomination listener and again by the buy click. The
     * next seven fields are filled from a successful inquiry response and then forwarded as
     * extras.
     */
    String code, operator, transcatinId, refNo, billAmount, feeAmount, totalAmount, nominal, billNumber, productName;
    private static final int RESULT_PICK_CONTACT = 99;
    ArrayList<HashMap<String, String>> pulsaList;
    TextView tv_saldo;
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private CountDownTimer timer;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_game);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("BELI VOUCHER GAME");

        //GA
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "VoucherGameActivity");
        analytic.logEvent("ScreenView", bundle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These loads must come before the balance is read from modelProfil below. modelUser later
        // supplies the ids and token for the inquiry body.
        modelUser     = userDb.getUser();
        modelProfil   = profilDb.getProfil();

        // The response listener writes to products and arrayAdapter, which are only assigned
        // further down. This works because Volley posts responses to the main thread, so none can
        // run before onCreate returns.
        getProduct();

        input_nomor = findViewById(R.id.et_nomor_hp);
        btn_beli = findViewById(R.id.btn_beli_pulsa);
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        products = new ArrayList<String>();
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);
        // The adapter wraps the products list itself, so appending to products and calling
        // notifyDataSetChanged is enough to update the spinner.
        arrayAdapter = new ArrayAdapter<String>(VoucherGameActivity.this, android.R.layout.simple_dropdown_item_1line, products);
        materialDesignSpinner.setAdapter(arrayAdapter);

        productsNominal = new ArrayList<String>();
        materialDesignSpinnerdenom = findViewById(R.id.spinner_pilih_denom);
        denomAdapter = new ArrayAdapter<String>(VoucherGameActivity.this, android.R.layout.simple_dropdown_item_1line, productsNominal);
        materialDesignSpinnerdenom.setAdapter(denomAdapter);

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BeliVoucherGame");
                analytic.logEvent("action", bundle);

                int pos = materialDesignSpinnerdenom.getSelectedItemPosition();
                // No denomination loaded or selected yet
                if (pos < 0 || pos >= denomProduct.size()) {
                    return;
                }
                // Reads from the current spinner position rather than relying on the listener
                // fields. This keeps the purchased code matched to the denomination the user can
                // see.
                code = denomProduct.get(pos).getCode();
                operator = denomProduct.get(pos).getName();

                System.out.println("code: "+code);
                System.out.println("operator: "+operator);
                // Passes code, so productCode in the inquiry equals the code field forwarded to
                // the confirmation screen.
                BeliVoucherInquiry(code, "0");
            }
        });

        materialDesignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes products, the same list the operator spinner shows. Each
                // selection therefore triggers a new denomination request for that operator name.
                String opName = products.get(position);
                getDenomProduct(opName);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        materialDesignSpinnerdenom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Valid because productsNominal, which backs this spinner, and denomProduct are
                // filled and cleared together.
                code = denomProduct.get(position).getCode();
                operator = denomProduct.get(position).getName();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                materialDesignSpinnerdenom.setSelection(0);
            }

        });
    }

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

    /**
     * Obtains a TLSv1.2 SSLContext and initialises it with default key managers, trust managers
     * and randomness, which is what the null arguments select. It then creates an engine that is
     * not kept. Either checked exception is only printed.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            SSLContext sslContext= SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts type BILLING and group GAME to the product endpoint. Result "0" appends each new
     * operator to products and its first product to world, GL-007 logs the user out, and other
     * codes change nothing.
     */
    private void getProduct() {
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.getProduct,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(response.toString());
                        // The product array is read only after resultCode is checked, so a
                        // GL-007 response without it still reaches the logout branch.
                        // Only neighbouring entries are compared, so operators come out unique
                        // only if the server lists each operator's products together. An operator
                        // that reappears after a different one is added again.
                        String lastOp = "";
                        // A missing resultCode throws JSONException and is reported as a
                        // ParseError through ErrorHandle.
                        if( (obj.getString("resultCode")).equals("0")) {
                            JSONArray product = obj.getJSONArray("product");
                            for (int i=0;i<product.length();i++) {
                                JSONObject objj = product.getJSONObject(i);
                                ModelProduct pulsa = new ModelProduct();
                                pulsa.setCode(objj.getString("code"));
                                pulsa.setName(objj.getString("name"));
                                pulsa.setType(objj.getString("type"));
                                pulsa.setGroup(objj.getString("group"));
                                pulsa.setOperator(objj.getString("operator"));
                                // Add an operator only when it differs from the previous entry
                                if(products.size() == 0) {
                                    products.add(objj.getString("operator"));
                                    world.add(pulsa);
                                } else {
                                    if(!(objj.getString("operator").equals(lastOp))) {
                                        products.add(objj.getString("operator"));
                                        world.add(pulsa);
                                    }
                                }
                                // Example: operators A, A, B arrive in that order. products
                                // becomes A, B, and world holds the first A product and the B
                                // product.
                                lastOp = objj.getString("operator");
                            }
                            arrayAdapter.notifyDataSetChanged();
                        } else if( (obj.getString("resultCode")).equals("GL-007") ) {
                            // Both local stores are emptied before login opens.
                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                            // loginActivity instance in the task.
                            userDb.deleteUser();
                            profilDb.deleteProfil();
                            Intent intent = new Intent(VoucherGameActivity.this, loginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorHandle.onFailure(VoucherGameActivity.this, new ParseError(e));
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    ErrorHandle.onFailure(VoucherGameActivity.this, error);
                }
            }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("type",   "BILLING");
                params.put("group",  "GAME");
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the same product query as getProduct plus the chosen operator. The response replaces
     * both denomination lists and selects the first entry.
     */
    private void getDenomProduct(final String operator) {
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.getProduct,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(response.toString());
                        // Example: the user picks A and then B before A's reply arrives. A's late
                        // reply fails this check and returns before clearing, so B's list is not
                        // overwritten. getSelectedItem returns the operator string from products.
                        if (!operator.equals(materialDesignSpinner.getSelectedItem())) {
                            return;
                        }
                        // Both lists are cleared together so they stay parallel: a position in
                        // productsNominal is the same position in denomProduct. The spinner is
                        // told, so a failed reload shows no stale denominations.
                        productsNominal.clear();
                        denomProduct.clear();
                        denomAdapter.notifyDataSetChanged();
                        // Any result other than "0" leaves the lists empty. GL-007 also logs the
                        // user out.
                        if( (obj.getString("resultCode")).equals("0")) {
                            JSONArray product = obj.getJSONArray("product");
                            for (int i=0;i<product.length();i++) {
                                JSONObject objj = product.getJSONObject(i);
                                ModelProduct pulsa = new ModelProduct();
                                pulsa.setCode(objj.getString("code"));
                                pulsa.setName(objj.getString("name"));
                                pulsa.setType(objj.getString("type"));
                                pulsa.setGroup(objj.getString("group"));
                                pulsa.setOperator(objj.getString("operator"));
                                denomProduct.add(pulsa);
                                productsNominal.add(objj.getString("name"));
                            }
                            denomAdapter.notifyDataSetChanged();
                            // Selecting the first row lets the denomination listener set code and
                            // operator for the new list.
                            materialDesignSpinnerdenom.setSelection(0);
                        } else if( (obj.getString("resultCode")).equals("GL-007") ) {
                            userDb.deleteUser();
                            profilDb.deleteProfil();
                            Intent intent = new Intent(VoucherGameActivity.this, loginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    ErrorHandle.onFailure(VoucherGameActivity.this, error);
                }
            }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("type",      "BILLING");
                params.put("group",     "GAME");
                // Uses the final parameter captured by this request, not the operator field, which
                // the denomination listener overwrites.
                params.put("operator",   operator);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Shows a progress dialog and posts the inquiry to the bayarTagihan endpoint with the user's
     * credentials and the product code. The outcome either opens the confirmation screen or shows
     * the server's description in a dialog.
     */
    private void BeliVoucherInquiry(final String productCode, String amount) {
        System.out.println("idTmoney "+modelUser.getIdTmoney());
        System.out.println("idFusion "+modelUser.getIdFusion());
        System.out.println("amount "+productCode);

        // Both listeners dismiss this dialog as their first step. A JSON failure in the success
        // path therefore still clears it before ErrorHandle runs.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.bayarTagihan,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    TmoneyProgressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(response.toString());

                        // On "0", every one of these eight keys must be present. A missing one
                        // throws before startActivity, so the confirmation screen does not open
                        // and a ParseError is reported instead.
                        if( (obj.getString("resultCode")).equals("0")) {
                            transcatinId = obj.getString("transactionID");
                            refNo        = obj.getString("refNo");
                            billAmount   = obj.getString("billAmount");
                            feeAmount    = obj.getString("feeAmount");
                            totalAmount  = obj.getString("totalAmount");
                            billNumber   = obj.getString("billNumber");
                            productName  = obj.getString("productName");
                            String ins   = obj.getString("institution");

                            Intent intent = new Intent(VoucherGameActivity.this, VoucherGameKonfirmasiActivity.class);
                            // code holds the same value as productCode here, because the buy click
                            // passes code.
                            intent.putExtra("code", code);
                            intent.putExtra("refNo", refNo);
                            intent.putExtra("transcatinId", transcatinId);
                            intent.putExtra("billAmount", billAmount);
                            intent.putExtra("feeAmount", feeAmount);
                            intent.putExtra("totalAmount", totalAmount);
                            intent.putExtra("billNumber", billNumber);
                            intent.putExtra("productName", productName);
                            intent.putExtra("institution", ins);
                            startActivity(intent);
                        } else {
                            // resultDesc is shown with a single action that closes the dialog. If
                            // resultDesc is absent, the JSONException path reports it instead.
                            TmoneyDialog.showDialog1(VoucherGameActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }
                                @Override
                                public void noClicked(Dialog dialog) { }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorHandle.onFailure(VoucherGameActivity.this, new ParseError(e));
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    TmoneyProgressDialog.dismiss();
                    error.printStackTrace();
                    ErrorHandle.onFailure(VoucherGameActivity.this, error);
                }
            }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // These values come from the user record loaded in onCreate.
                params.put("idTmoney",        modelUser.getIdTmoney());
                params.put("idFusion",        modelUser.getIdFusion());
                params.put("token",           modelUser.getToken());
                // The product code is sent both as productCode and as billNumber.
                params.put("transactionType", "1");
                params.put("productCode",     productCode);
                params.put("billNumber",      productCode);
                params.put("terminal",        TmoneyApp.terminalApp);
                params.put("apiKey",          TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Volley waits 2500 ms, then retries once. Its timeout grows by timeout times the 1.0
        // multiplier, so the retry waits 5000 ms before the error listener runs.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        requestQueue.add(objectRequest);
    }

}
