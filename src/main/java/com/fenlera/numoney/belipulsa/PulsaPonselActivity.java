/*
 * Lets the user buy mobile airtime. It loads the operator list from the server, then loads the
 * chosen operator's denominations, takes a phone number that is typed or picked from contacts, and
 * sends an inquiry whose reply opens the confirmation screen. Control runs from onCreate to
 * getProduct, which fills the operator spinner; selecting an operator calls getProductValue to
 * fill the denomination spinner; selecting a denomination sets nominal; and the buy button calls
 * BeliPulsaInquiry. The three requests share one Volley queue, created on first use, and the
 * spinner listeners pass their state through the code, operator and nominal fields. Whenever the
 * screen resumes or is touched, TimerService is restarted with a 300-second interval.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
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

public class PulsaPonselActivity extends AppCompatActivity{

    /**
     * The adapter first attached to the operator spinner, over products. getProduct later gives
     * the spinner new adapters over the same list.
     */
    ArrayAdapter<String> arrayAdapter;
    Spinner materialDesignSpinner;
    Spinner materialDesignSpinnerdenom;
    ArrayAdapter<String> denomAdapter;
    /**
     * Operator names shown in the operator spinner. Index i matches world index i, because
     * getProduct adds to both lists together.
     */
    ArrayList<String> products;
    /**
     * Denomination labels for the chosen operator. Every denomination adapter wraps this list, so
     * clearing the adapter also empties this list.
     */
    ArrayList<String> productsNominal;
    TextView tv_saldo;
    EditText input_nomor;
    TextInputLayout no_tlp;
    /**
     * Request code for the contact picker. onActivityResult does not compare the returned code
     * against it.
     */
    private static final int RESULT_PICK_CONTACT =99;
    ModelProduct product;
    /**
     * Operators whose type is AIRTIME, in spinner order, so a spinner position maps straight to a
     * ModelProduct here.
     */
    ArrayList<ModelProduct> world = new ArrayList<>();
    RequestQueue requestQueue;
    UserDatasource userDb;
    /**
     * Replaced in onCreate by the stored user. Its id, fusion id and token are sent with the
     * inquiry.
     */
    ModelUser modelUser;
    ProfilDatasource profilDb;
    /**
     * Replaced in onCreate by the stored profile, whose balance is shown in tv_saldo.
     */
    ModelProfil modelProfil;
    /**
     * The selected operator's code and name, both set by the operator spinner. The code is posted
     * to fetch denominations and later sent as the product code; the name selects which product
     * entry's values become denominations.
     */
    String code;
    /**
     * The selected denomination label, with thousands dots. It is null until the denomination
     * spinner reports a selection, and the buy button does nothing while it is null.
     */
    String nominal;
    String operator;
    Button btn_beli;
    private FirebaseAnalytics analytic;
    /**
     * The inquiry reply's fields, copied into the confirmation intent. value1 holds the number
     * typed at the last buy click.
     */
    String transcatinId, refNo, billAmount, feeAmount, totalAmount, billNumber, productName, value1;

    /**
     * The datasources are built with the activity as their context before onCreate runs. The
     * models are placeholders that onCreate replaces with the stored records.
     */
    public PulsaPonselActivity(){
        product = new ModelProduct();
        modelUser = new ModelUser();
        userDb = new UserDatasource(this);
        modelProfil = new ModelProfil();
        profilDb = new ProfilDatasource(this);
    }

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa_ponsel);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("PULSA TELEPON SELULAR");

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "PulsaPonselActivity");

        analytic.logEvent("ScreenView", bundle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The stored user and profile must be loaded here, before the balance is shown and before
        // any request's params read them.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        // getProduct only queues the request. Its response is delivered later on the main thread,
        // after onCreate has built the lists and spinners below, so they exist when the response
        // touches them.
        getProduct();

        input_nomor = findViewById(R.id.et_nomor_hp);
        no_tlp = findViewById(R.id.no_tlp);
        btn_beli = findViewById(R.id.btn_beli_pulsa);

        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the stored profile, not from a server call on this screen.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        products = new ArrayList<String>();
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);
        arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, products);
        materialDesignSpinner.setAdapter(arrayAdapter);

        productsNominal = new ArrayList<String>();
        materialDesignSpinnerdenom = findViewById(R.id.spinner_pilih_denom);
        denomAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, productsNominal);
        materialDesignSpinnerdenom.setAdapter(denomAdapter);

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                value1= input_nomor.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BeliPulsa");
                analytic.logEvent("action", bundle);
                // No denomination has been selected yet, so the click is ignored without any
                // feedback.
                if (nominal == null) {
                    return;
                }
                // Dots are thousands separators in the label, so "10.000" becomes "10000" before
                // it is sent as the amount.
                String amount = nominal.replaceAll("\\.","");
                if (TextUtils.isEmpty(value1)) {
                    input_nomor.setError("Mohon Masukan No. Handphone Anda");
                    return;
                }else{
                    // The number is read from the field again; it is the same text as value1.
                    BeliPulsaInquiry(code, input_nomor.getText().toString(), amount);
                }
            }
        });
        input_nomor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as hitting the contact icon when its x position lies within
                    // the icon's width of the field's right edge. For example, with the right edge
                    // at 1000 and an icon 60 wide, any release at x ≥ 940 opens the picker.
                    if(event.getRawX() >= (input_nomor.getRight() - input_nomor.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                return false;
            }
        });
        materialDesignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // position indexes world directly, because world and products are filled in the
                // same order.
                code = world.get(position).getCode();
                operator = world.get(position).getName();
                // getProductValue only queues a request, so the clear() below runs first. Because
                // denomAdapter wraps productsNominal, clear() empties that very list, and addAll
                // then adds nothing. The old operator's denominations are therefore gone before
                // the response adds the new ones.
                getProductValue(code);
                denomAdapter.clear();
                denomAdapter.addAll(productsNominal);
                denomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        materialDesignSpinnerdenom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The label keeps its dots; they are removed only when the buy button is pressed.
                nominal = productsNominal.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Any successful result is treated as a contact pick, since the picker is the only
        // activity this screen starts for a result.
        if (resultCode == RESULT_OK)
            contactPicked(data);

    }
    private void contactPicked(Intent data) {

        Cursor cursor = null;
        // Any failure, such as a null cursor or a missing column, is caught and printed and leaves
        // the field unchanged. The cursor is closed in every case.
        try {
            Uri uri = data.getData();
            cursor = getContentResolver()
                    .query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DATA);
            // Phone.DATA of the first row holds the number. Whitespace, hyphens and plus signs are
            // stripped, so "+62 812-3456-7890" becomes "6281234567890".
            String num  = cursor.getString(phoneIndex).replaceAll("\\s","").replaceAll("-","").replaceAll("\\+","");
            input_nomor.setText(num);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This loads the operator list. The request queue is created once and reused, and the request
     * asks the server for type AIRTIME in group SELULER.
     */
    private void getProduct() {
        // Whichever of the three request methods runs first creates the queue, and all later
        // requests share it.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(PulsaPonselActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // "product" is read only once resultCode is "0".
                            if (obj.getString("resultCode").matches("0")) {
                                JSONArray product = obj.getJSONArray("product");
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);
                                    ModelProduct pulsa = new ModelProduct();
                                    pulsa.setCode(objj.getString("code"));
                                    pulsa.setName(objj.getString("name"));
                                    pulsa.setType(objj.getString("type"));
                                    pulsa.setGroup(objj.getString("group"));
                                    pulsa.setOperator(objj.getString("operator"));

                                    // Only AIRTIME entries are added, to world and products
                                    // together, which keeps their indices aligned for the operator
                                    // listener.
                                    if (objj.getString("type").equalsIgnoreCase("AIRTIME")){
                                        world.add(pulsa);
                                        products.add(objj.getString("name"));
                                        arrayAdapter.notifyDataSetChanged();
                                    }
                                    // This runs once per array entry and gives the spinner a fresh
                                    // adapter over products each time. The spinner ends up with
                                    // the simple_spinner_dropdown_item layout, and arrayAdapter is
                                    // no longer the adapter it shows.
                                    materialDesignSpinner.setAdapter(new ArrayAdapter<String>(PulsaPonselActivity.this,android.R.layout.simple_spinner_dropdown_item, products));
                                }
                            }else if (obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(PulsaPonselActivity.this, loginActivity.class);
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
                    public void onErrorResponse(final VolleyError error) {
                        error.printStackTrace();
                        ErrorHandle.onFailure(PulsaPonselActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type","AIRTIME");
                params.put("group","SELULER");
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }
    /**
     * Fetches the denominations for a product code. For the product entry whose name equals the
     * selected operator, ignoring case, it appends one formatted label per value to
     * productsNominal.
     */
    private void getProductValue(final String code) {
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(PulsaPonselActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.getProductValue,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // The product array is read before resultCode is checked, so a reply
                            // without it throws JSONException. The exception is printed and
                            // nothing is added.
                            JSONArray product = obj.getJSONArray("product");
                            if (obj.getString("resultCode").matches("0")) {
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);
                                    JSONArray value = objj.getJSONArray("value");
                                    for (int j = 0; j < value.length(); j++) {
                                        // The name check uses the operator field as it is when the
                                        // response arrives, not as it was when the request was
                                        // sent.
                                        if(objj.getString("name").equalsIgnoreCase(operator)) {
                                            // Each value is split on dots and only the part before
                                            // the first dot is kept, so "10000.00" yields "10000",
                                            // which convertDenom then formats.
                                            String[] test = value.get(j).toString().split("\\.");
                                            String denom = TmoneyRupiah.convertDenom(test[0]);
                                            productsNominal.add(denom);
                                            denomAdapter.notifyDataSetChanged();
                                        }
                                        // Kept as denomAdapter, so that the operator listener's clear()
                                        // reaches the adapter the spinner shows.
                                        materialDesignSpinnerdenom.setAdapter(denomAdapter = new ArrayAdapter<String>(PulsaPonselActivity.this,android.R.layout.simple_spinner_dropdown_item, productsNominal));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        error.printStackTrace();
                        ErrorHandle.onFailure(PulsaPonselActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // code is the parameter captured when the request was made, which is the selected
                // operator's code.
                params.put("code",code);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }
    /**
     * Shows a progress dialog and posts the inquiry with the user's stored credentials. On
     * resultCode "0" it opens KonfirmPulsaActivity with the reply's fields; any other code shows
     * resultDesc in an info dialog.
     */
    private void BeliPulsaInquiry(final String productCode, final String nomor, final String amount) {
        // Transaction type "1" is sent as-is with every inquiry from this screen.
        final String transactionType = "1";
        final String terminal = TmoneyApp.terminalApp;
        final String apiKey = TmoneyApp.publicKeyApp;

        System.out.println("idTmoney "+modelUser.getIdTmoney());
        System.out.println("idFusion "+modelUser.getIdFusion());
        System.out.println("amount "+amount);

        TmoneyProgressDialog.show(PulsaPonselActivity.this);

        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(PulsaPonselActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.beliPulsa,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, and also in the error listener,
                        // so it closes whatever the outcome.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) {
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                Intent intent = new Intent(PulsaPonselActivity.this, KonfirmPulsaActivity.class);
                                // code here is the field, which holds the same value as
                                // productCode when called from the buy button.
                                intent.putExtra("code", code);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId", transcatinId);
                                intent.putExtra("billAmount", billAmount);
                                intent.putExtra("feeAmount", feeAmount);
                                intent.putExtra("totalAmount", totalAmount);
                                intent.putExtra("billNumber", billNumber);
                                intent.putExtra("productName", productName);
                                startActivity(intent);
                            }else{
                                TmoneyDialog.showDialog1(PulsaPonselActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // A malformed reply is wrapped in ParseError so it goes through the
                            // same error handling as a network failure.
                            ErrorHandle.onFailure(PulsaPonselActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(PulsaPonselActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so it reads modelUser's
                // values at send time.
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", transactionType);
                params.put("productCode", productCode);
                params.put("billNumber",nomor);
                params.put("amount", amount);
                params.put("terminal", terminal);
                params.put("apiKey", apiKey);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }


    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still queued are not processed
            // after the screen is destroyed.
            requestQueue.stop();
        }
    }

    protected void onResume() {
        super.onResume();
        // Stopping the service and then starting it again restarts TimerService with an interval
        // of 300 × 1000 = 300000 ms, or five minutes, each time the screen resumes.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300 * 1000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The same restart happens on every key, touch or trackball event, so the 300000 ms
        // interval counts from the user's latest interaction.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300 * 1000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
