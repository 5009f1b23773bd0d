/*
 * Runs a prepaid electricity purchase screen. It loads the LISTRIK products into an operator
 * spinner, loads the chosen product's amounts into a second spinner, and sends an inquiry for the
 * entered meter or customer number before opening KonfirmListrikActivity with the returned bill
 * details. Data moves through shared fields: getProduct fills world and products, the operator
 * listener sets code and operator and calls getProductValue, and either the amount spinner or the
 * amount text field sets nominal. The buy button reads code and nominal, so products must have
 * loaded and an amount been chosen first. All three server calls share one Volley queue, and
 * onResume and every user interaction restart TimerService with a five-minute interval.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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

public class PulsaListrikActivity extends AppCompatActivity {

    Spinner materialDesignSpinner;
    EditText input_nomor, input_nominal_edittext;
    Spinner materialDesignSpinnerdenom;
    Button btn_beli;
    TextView tv_saldo;
    /**
     * code and operator hold the selected product's code and name. nominal holds the amount text
     * from whichever input, spinner or text field, was used last.
     */
    String operator, code, nominal;
    ArrayList<HashMap<String, String>> pulsaList;
    ArrayList<String> products;
    ArrayAdapter<String> arrayAdapter;
    ArrayList<String> productsNominal;
    ArrayAdapter<String> denomAdapter;
    /**
     * world holds the LISTRIK ModelProduct entries in the same order as the names in products, so
     * one spinner position indexes both lists.
     */
    ArrayList<ModelProduct> world = new ArrayList<>();
    ModelProduct product = new ModelProduct();
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    RequestQueue requestQueue;
    private FirebaseAnalytics analytic;
    private CountDownTimer timer;
    private static final int RESULT_PICK_CONTACT =99;
    /**
     * Filled from a successful inquiry response and forwarded unchanged as extras to the
     * confirmation screen.
     */
    String transcatinId, refNo, billAmount, feeAmount,totalAmount,billNumber, productName,customerName,daya,reff,bulan;

    /**
     * Typing into the amount field makes the typed text the chosen amount and moves the spinner
     * back to its first position.
     */
    private final TextWatcher nominalWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // At zero length nothing happens. So when the spin case empties the field, this
            // watcher does not reset the spinner in turn, and the two inputs do not keep resetting
            // each other.
            if (s.length() >= 1) {
                setCheckToCheckBoxGroup(CheckThis.Text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsa_listrik);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("PULSA LISTRIK");
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "PulsaListrikActivity");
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

        // The stored user and profile are read once here. The profile's balance fills tv_saldo,
        // and the user's ids and token go into every inquiry.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        // The request is sent before the views and adapters below are set up. Volley delivers its
        // response on the main thread, so it runs only after onCreate returns, when arrayAdapter
        // and both spinners exist.
        getProduct("LISTRIK");

        input_nomor = findViewById(R.id.et_nomor_idpel);
        input_nominal_edittext = findViewById(R.id.input_nominal_edittext);
        btn_beli = findViewById(R.id.btn_beli_pulsa);
        tv_saldo = findViewById(R.id.tv_saldo);

        //saldo
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        //spinner nominal operator
        products = new ArrayList<>();
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, products);
        materialDesignSpinner.setAdapter(arrayAdapter);

        //spinner denom nominal
        productsNominal = new ArrayList<>();
        materialDesignSpinnerdenom = findViewById(R.id.spinner_pilih_denom);
        denomAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, productsNominal);
        materialDesignSpinnerdenom.setAdapter(denomAdapter);

        input_nominal_edittext.addTextChangedListener(nominalWatcher);

        // Tapping the right-hand drawable opens the contact picker
        input_nomor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Index of the right-hand drawable in the left, top, right, bottom array that
                // getCompoundDrawables returns.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release whose x lies within one drawable width of the field's right edge
                    // counts as a tap on the icon.
                    if(event.getRawX() >= (input_nomor.getRight() - input_nomor.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                    }
                }
                // Returning false leaves the event to the EditText, so normal focusing and typing
                // still work.
                return false;
            }
        });

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BeliPulsaListrik");
                analytic.logEvent("action", bundle);

                // Checks run in order. First an empty number is rejected. Then no amount at all is
                // rejected: the spinner on position 0 and an empty text field. Only after both
                // pass, and only if a product code is set, is the inquiry sent.
                if (input_nomor.getText().toString().equals("")) {
                    TmoneyDialog.showDialog1(PulsaListrikActivity.this, "Info", "Masukkan Nomor IDPEL/No. Meter", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                } else if (materialDesignSpinnerdenom.getSelectedItemPosition() <= 0 && input_nominal_edittext.getText().toString().equals("")) {
                    TmoneyDialog.showDialog1(PulsaListrikActivity.this, "Info", "Masukkan Nominal Pulsa Listrik", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                } else if (code != null) {
                    // Dot separators are removed before sending. For example, "50.000" becomes
                    // "50000"; a typed amount without dots passes through unchanged.
                    String amount = nominal.replaceAll("\\.", "");
                    BeliPulsaInquiry(code, input_nomor.getText().toString(), amount);
                }


            }
        });


        materialDesignSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes world directly because getProduct adds to world and
                // products together.
                code = world.get(position).getCode();
                operator = world.get(position).getName();
                // The amount request is asynchronous. The clearing below happens at once, and the
                // response refills the list later.
                getProductValue(code);
                // denomAdapter wraps productsNominal itself, so clear() empties that shared list
                // and the addAll that follows finds nothing to add. The amount list stays empty
                // until getProductValue's response arrives.
                denomAdapter.clear();
                denomAdapter.addAll(productsNominal);

                denomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        materialDesignSpinnerdenom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str1 = (parent.getItemAtPosition(position).toString());
                String[] parts = str1.split("\\.");

                // The selected text becomes nominal, including the prompt at position 0. With the
                // text field empty, the buy button's position check stops the prompt from being
                // sent.
                nominal = (parent.getItemAtPosition(position).toString());
                System.out.println(nominal);
                // Choosing from the spinner empties the typed amount, so only one amount source is
                // in use.
                setCheckToCheckBoxGroup(CheckThis.spin);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The request code is not compared. Any RESULT_OK result is read as a contact pick.
        if (resultCode == RESULT_OK) {
            contactPicked(data);
        }
    }

    /**
     * Reads the first row of the picked contact and writes its number into input_nomor with
     * whitespace, hyphens and plus signs removed. For example, "+62 812-3456" becomes "628123456".
     */
    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String removeaPlus = cursor.getString(phoneIndex).replaceAll("\\s", "").replaceAll("-", "")
                    .replaceAll("\\+", "");
            input_nomor.setText(removeaPlus);
            } finally {
                // The cursor is closed even when reading the number throws.
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as a null cursor, is only logged, and input_nomor keeps its
            // previous text.
            e.printStackTrace();
        }
    }

    /**
     * Names which amount input was just used: spin for the amount spinner, Text for the typed
     * field.
     */
    enum CheckThis {
        spin,
        Text
    }

    /**
     * Keeps the spinner and the text field exclusive by resetting whichever one was not just used.
     */
    public void setCheckToCheckBoxGroup(CheckThis setCheck) {
        switch(setCheck) {
            case spin:
                input_nominal_edittext.setText("");
                break;
            case Text:
                // Once getProductValue has filled the list, position 0 is the "Pilih Nominal"
                // prompt, so this shows that no listed amount is chosen.
                materialDesignSpinnerdenom.setSelection(0);
                nominal = input_nominal_edittext.getText().toString();
                System.out.println(nominal);
                break;
        }
    }

    /**
     * Posts the group name. On resultCode 0 it keeps only products whose group is LISTRIK, adding
     * each one to world and its name to products so the operator spinner shows it.
     */
    private void getProduct(final String group) {
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // The product array is read only once resultCode is 0, so a
                            // response without it can still reach the other branches.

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

                                    // The group is compared ignoring case, so "listrik" also
                                    // matches.
                                    if(objj.getString("group").equalsIgnoreCase("LISTRIK")){
                                        world.add(pulsa);
                                        products.add(objj.getString("name"));
                                        arrayAdapter.notifyDataSetChanged();
                                    }
                                }
                                // The default code comes from the second LISTRIK product. With
                                // fewer than two, the spinner's own first selection sets code.
                                if (world.size() > 1) {
                                    // Selecting position 1 fires the operator listener when the
                                    // spinner processes it. The listener sets code and operator
                                    // again and requests that product's amounts.
                                    code = world.get(1).getCode();
                                    materialDesignSpinner.setSelection(1);
                                }

                                // Five fixed amounts seed the amount list before any
                                // product-specific values arrive.
                                productsNominal.add(0,"20.000");
                                productsNominal.add(1,"50.000");
                                productsNominal.add(2,"100.000");
                                productsNominal.add(3,"200.000");
                                productsNominal.add(4,"500.000");


                                // The spinner gets a new adapter over the same productsNominal
                                // list, kept as denomAdapter so that the operator listener's
                                // clear() tells the spinner the list is empty.
                                materialDesignSpinnerdenom.setAdapter(denomAdapter = new ArrayAdapter<>(PulsaListrikActivity.this, android.R.layout.simple_spinner_dropdown_item, productsNominal));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // GL-007 signs the user out. The stored user and profile are
                                // deleted, and the login screen opens with
                                // FLAG_ACTIVITY_CLEAR_TOP. Any other resultCode is ignored without
                                // a message.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(PulsaListrikActivity.this, loginActivity.class);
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
                // Network and server failures go to ErrorHandle. A parse failure in the listener
                // above is only logged.
                ErrorHandle.onFailure(PulsaListrikActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("group", group);

                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the product code. For each product whose name matches the selected operator, ignoring
     * case, it adds the part of each value before its first dot to productsNominal. For example, a
     * value "20000.00" gives "20000".
     */
    private void getProductValue(final String code) {
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProductValue,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // product is read before the resultCode check. A response without it
                            // throws JSONException and is only logged, whatever its code.
                            JSONArray product = obj.getJSONArray("product");

                            if (obj.getString("resultCode").matches("0")) {
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);

                                    JSONArray value = objj.getJSONArray("value");

                                    for (int j = 0; j < value.length(); j++) {

                                        // operator is read when the response arrives, so a
                                        // selection made while the request was pending decides
                                        // which product's values are kept.
                                        if (objj.getString("name").equalsIgnoreCase(operator)) {

                                            String str1 = value.get(j).toString();

                                            String[] parts = str1.split("\\.");
                                            String part1 = parts[0];

                                            productsNominal.add(part1);
                                            // The prompt is inserted at index 0 once, when the
                                            // first value is added for the selected operator.
                                            if (!productsNominal.contains("Pilih Nominal")) {
                                                productsNominal.add(0,"Pilih Nominal");
                                            }
                                            denomAdapter.notifyDataSetChanged();
                                        }

                                        // The adapter is rebuilt over productsNominal for every
                                        // value of every product, matched or not. The spinner
                                        // keeps the last one built.
                                        materialDesignSpinnerdenom.setAdapter(denomAdapter = new ArrayAdapter<>(PulsaListrikActivity.this, android.R.layout.simple_spinner_dropdown_item, productsNominal));
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorHandle.onFailure(PulsaListrikActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("code", code);

                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Sends a bill inquiry with the user's ids and token, transactionType 1, the product code, the
     * entered number and the dot-free amount. A progress dialog covers the request, and both the
     * response and error listeners dismiss it.
     */
    private void BeliPulsaInquiry(final String productCode, final String nomor, final String amount) {
        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a parse failure below does
                        // not leave it on screen.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // matches takes a regular expression, but "0" matches only the exact
                            // string "0". Any other code goes to the else branch.
                            if (obj.getString("resultCode").matches("0")) {

                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                customerName = obj.getString("customerName");

                                // info1, info2 and info3 are passed on as daya, reff and bulan. If
                                // any of these keys or the addInfo object is missing,
                                // JSONException skips the confirmation screen and the catch shows
                                // ErrorHandle's parse notice.
                                JSONObject addInfo = obj.getJSONObject("addInfo");
                                daya = addInfo.getString("info1");
                                reff = addInfo.getString("info2");
                                bulan = addInfo.getString("info3");

                                Intent intent = new Intent(PulsaListrikActivity.this, KonfirmListrikActivity.class);

                                // This extra uses the field, not productCode. The two hold the
                                // same value unless the operator selection changed while the
                                // request was pending.
                                intent.putExtra("code", code);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId", transcatinId);
                                intent.putExtra("billAmount", billAmount);
                                intent.putExtra("customerName", customerName);
                                intent.putExtra("feeAmount", feeAmount);
                                intent.putExtra("totalAmount", totalAmount);
                                intent.putExtra("billNumber", billNumber);
                                intent.putExtra("productName", productName);
                                intent.putExtra("daya", daya);
                                intent.putExtra("reff", reff);
                                intent.putExtra("bulan", bulan);
                                startActivity(intent);


                            } else {
                                // Any resultCode other than 0 shows the server's resultDesc. If
                                // resultDesc is missing, the catch below handles the
                                // JSONException.
                                TmoneyDialog.showDialog1(PulsaListrikActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // Parse failures are wrapped in ParseError, so ErrorHandle treats them
                            // like a failed request.
                            ErrorHandle.onFailure(PulsaListrikActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(PulsaListrikActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("productCode", productCode);
                params.put("billNumber", nomor);
                params.put("amount", amount);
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

        Intent startTimer = new Intent(getBaseContext(), TimerService.class);
        // Stopping before starting restarts TimerService with a fresh interval instead of leaving
        // the running one in place.
        stopService(startTimer);

        Bundle bundle = new Bundle();
        // 5 * 60 * 1000 = 300000 ms, five minutes, passed under key.interval.
        bundle.putInt("key.interval", 5 * 60 * 1000);
        startTimer.putExtras(bundle);
        startService(startTimer);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch or key event repeats the restart done in onResume, so TimerService is
        // started again with the same five-minute interval after each interaction.
        Intent startTimer = new Intent(getBaseContext(), TimerService.class);
        stopService(startTimer);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 5 * 60 * 1000);
        startTimer.putExtras(bundle);
        startService(startTimer);
    }
}
