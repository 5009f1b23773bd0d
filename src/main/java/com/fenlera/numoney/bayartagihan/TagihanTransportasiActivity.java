/*
 * Lets a signed-in user pick a transport ticket product and look up a bill for a code they type,
 * then passes the result to a confirmation screen. onCreate loads the stored user and profile,
 * shows the balance and posts a product request for group TRANSPORTASI. The reply fills the
 * spinner, and each selection stores the matching product code in kodeproduk. Pressing pay sends
 * an inquiry with that code and the typed number. The reply then opens the confirmation screen,
 * shows a no-bill or error dialog, or shows a dialog with a top-up button. Both requests share one
 * request queue, stopped in onDestroy, and onResume and every user interaction restart
 * TimerService with a fixed interval.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class TagihanTransportasiActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    TextView tv_notifikasi, tv_header, tv_saldo, tv_perhatian_dua;
    EditText input_nomor;
    Button btn_bayar, btn_batal, btn_ok;
    Spinner materialDesignSpinner;
    private static final int RESULT_PICK_CONTACT =99;
    /**
     * Product array from the last successful product reply; spinner positions index into it, so
     * getCodeProduct depends on it having been set.
     */
    private JSONArray result;
    private List<Product> productItem = new ArrayList<>();
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    RequestQueue requestQueue;
    ArrayList<String> productlist;
    ArrayAdapter adapter;
    private FirebaseAnalytics analytic;
    /**
     * Filled from the inquiry reply and forwarded as extras. The three train fields are set only
     * in the KAI and Lion Group branches and otherwise keep their earlier values, which are null
     * before any such reply.
     */
    String transcatinId, refNo, kodeproduk, billAmount, feeAmount, totalAmount, billNumber, productName, customerName, institution, namaKereta, nomorKereta, nomorKursi;
    private CountDownTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_transportasi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("TIKET TRANSPORTASI");

        // view ke google analytic
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TagihanTransportasiActivity");
        analytic.logEvent("ScreenView", bundle);

        // The stored user supplies the credentials for the inquiry parameters later, and the
        // stored profile supplies the balance shown here.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // The request is posted before productlist exists. This works because Volley delivers the
        // reply on the main thread, which can only happen after onCreate has returned and the list
        // has been created below.
        getProduct("TRANSPORTASI");
        tv_perhatian_dua = findViewById(R.id.tv_perhatian_dua);
        input_nomor = findViewById(R.id.et_kode_bayar_transportasi);
        btn_bayar = findViewById(R.id.btn_bayar_transportasi);

        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator_tiket);

        productlist = new ArrayList<String>();
        productItem = new ArrayList<Product>();

        // This adapter starts empty; getProductName later installs a new adapter over the same
        // list once the names arrive.
        adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, productlist);
        materialDesignSpinner.setAdapter(adapter);

        // The activity is its own selection listener, so kodeproduk follows whatever the spinner
        // shows.
        materialDesignSpinner.setOnItemSelectedListener(this);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // event klik ke google analytic
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BayarTagihanTransportasi");
                analytic.logEvent("action", bundle);

                // kodeproduk stays null until the spinner reports a selection, which needs the
                // product list to have loaded; until then a tap only logs the click.
                if (kodeproduk == null) {
                    return;
                }
                BayarTransportasiInquiry(kodeproduk, input_nomor.getText().toString());

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posts the product group to the product endpoint and, on resultCode 0, feeds the product
     * array to getProductName. String.matches is a full regex match, so only the exact text "0"
     * counts. On "GL-007" the stored user and profile are deleted and the login screen opens with
     * CLEAR_TOP. Any other code is dropped without a message, and a network failure goes to
     * ErrorHandle.
     */
    private void getProduct(final String group){
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) {

                                try {
                                    // result must be kept because getCodeProduct later reads codes
                                    // from it by spinner position.
                                    result = obj.getJSONArray("product");
                                    getProductName(result);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else if(obj.getString("resultCode").matches("GL-007")){

                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(TagihanTransportasiActivity.this, loginActivity.class);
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
                        ErrorHandle.onFailure(TagihanTransportasiActivity.this, error);
                    }
                }) {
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
     * Appends each product name in array order, so spinner position i matches product i in result;
     * an entry whose name cannot be read is logged and skipped.
     */
    private void getProductName(JSONArray j) {
        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);
                //Adding the name of the product to array list
                productlist.add(json.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A fresh adapter is set over the filled list, which lets the spinner select and report
        // its first item and so sets kodeproduk.
        materialDesignSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, productlist));
    }

    /**
     * Reads the code of the product at the given position from result. If that entry or its code
     * is missing, the exception is logged and an empty string is returned, so kodeproduk becomes
     * "" rather than null and the pay check does not stop it.
     */
    private String getCodeProduct(int position){
        String code = "";
        try{
            code = result.getJSONObject(position).getString("code");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Posts the selected product code and the typed bill number, with the user's credentials, to
     * the bill endpoint under a progress dialog, then branches on the reply's resultCode. Example:
     * resultCode "0" with billAmount "150000" opens the confirmation screen, while billAmount "0"
     * shows the no-bill dialog instead.
     */
    private void BayarTransportasiInquiry(final String productCode, final String nomor){
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);

        TmoneyProgressDialog.show(this);
        // Each inquiry reuses the request queue that getProduct built, creating one only if none exists.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing. A missing field then
                        // ends in the catch below, which shows ErrorHandle's parse notice.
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
                                customerName = obj.getString("customerName");
                                institution = obj.getString("institution");
                                // institution decides how addInfo is read: for KAI the train name,
                                // train number and seat come directly from it.
                                if(institution.matches("KAI")){
                                    namaKereta = obj.getJSONObject("addInfo").getString("train_name");
                                    nomorKereta = obj.getJSONObject("addInfo").getString("train_number");
                                    nomorKursi = obj.getJSONObject("addInfo").getString("train_seat");
                                }else if(institution.matches("Lion Group")){
                                    // For Lion Group only the first info entry is used. Carrier
                                    // and flight number are joined with no separator, so "JT" and
                                    // "610" give "JT610". The route becomes from-to, such as
                                    // "CGK-DPS", and the PNR code fills the third value.
                                    JSONObject objInfo = obj.getJSONObject("addInfo").getJSONArray("info").getJSONObject(0);

                                    namaKereta = objInfo.getString("carrier") + objInfo.getString("flight_number") ;
                                    nomorKereta = objInfo.getString("from") + "-" + objInfo.getString("to");
                                    nomorKursi = obj.getJSONObject("addInfo").getString("pnr_code");
                                }

                                // String.matches needs the whole text to be "0", so an amount such
                                // as "0.00" counts as a real bill and goes on to confirmation.
                                if(billAmount.matches("0")){

                                    TmoneyDialog.showDialog1(TagihanTransportasiActivity.this, "Info", "Tidak ada tagihan", new DialogActions() {
                                        @Override
                                        public void yesClicked(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void noClicked(Dialog dialog) {

                                        }
                                    });

                                }else {
                                    // Every parsed value goes along as an extra, and the product
                                    // code uses the key "code".
                                    Intent intent = new Intent(TagihanTransportasiActivity.this, TagihanTransportasiKonfirmasiActivity.class);
                                    intent.putExtra("code", productCode);
                                    intent.putExtra("refNo", refNo);
                                    intent.putExtra("transcatinId", transcatinId);
                                    intent.putExtra("institution", institution);
                                    intent.putExtra("billAmount", billAmount);
                                    intent.putExtra("feeAmount", feeAmount);
                                    intent.putExtra("customerName", customerName);
                                    intent.putExtra("totalAmount", totalAmount);
                                    intent.putExtra("billNumber", billNumber);
                                    intent.putExtra("productName", productName);
                                    intent.putExtra("namaKereta", namaKereta);
                                    intent.putExtra("nomorKereta", nomorKereta);
                                    intent.putExtra("nomorKursi", nomorKursi);
                                    startActivity(intent);
                                }
                            } else if (obj.getString("resultCode").matches("GL-004")) {
                                // "GL-004" is handled by the top-up dialog, which shows resultDesc
                                // and the reply's totalAmount formatted as rupiah.
                                ShowDialogTidakCukup(obj.getString("resultDesc"),obj.getString("totalAmount"));
                            }else {
                                // Any other code shows resultDesc in the generic error layout. The
                                // view fields are reassigned to this dialog's views, replacing
                                // whatever an earlier dialog had set.
                                final Dialog dialog = new Dialog(TagihanTransportasiActivity.this);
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
                            // Wrapping the JSONException in ParseError lets ErrorHandle treat a
                            // malformed reply in the same way as a failed request.
                            ErrorHandle.onFailure(TagihanTransportasiActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanTransportasiActivity.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // These values come from the user loaded in onCreate, and transactionType is
                // always "1" for this inquiry.
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("productCode", productCode);
                params.put("billNumber", nomor);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // Under Volley's policy the first attempt times out after 2500 ms and one retry is
        // allowed. With multiplier 1, the retry's timeout grows by its own size to 5000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                1,
                1));

        requestQueue.add(objectRequest);
    }

    /**
     * Builds a two-button dialog whose message is body, a period and a line break, then the amount
     * formatted as rupiah. The dialog's views are stored in the activity's fields, overwriting
     * those of any earlier dialog.
     */
    private void ShowDialogTidakCukup(String body, String amount){
        final Dialog dialog = new Dialog(TagihanTransportasiActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);

        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText("Transaksi Gagal");
        tv_notifikasi.setText(body + ".\n Total Tagihan Anda " + TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();


        // TOP UP opens the top-up screen but leaves this dialog open, so it is still showing on
        // return; Oke only cancels it.
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TagihanTransportasiActivity.this, TambahSaldoActivity.class);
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

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps kodeproduk in step with the spinner by looking up the code in result at the same
        // position.
        kodeproduk = getCodeProduct(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared queue halts its dispatchers, so requests still queued are not
        // processed after the activity is gone; the check skips a queue that was never created.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The service is stopped and then started again with an interval of 300000 ms (five
        // minutes), so each resume starts it afresh with that extra.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);

        startService(intent);

    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Same restart as in onResume, but run on every touch, key or trackball event the activity
        // receives while in front.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);

        startService(intent);
    }
}
