/*
 * Lets the user pay an electricity bill: it loads the electricity product list from the server
 * into a spinner, takes a customer number typed in or picked from contacts, sends an inquiry for
 * the chosen product and number, and on success passes the returned bill details to
 * TagihanListrikKonfirmasiActivity. The product response is kept in result, and getCodeProduct
 * maps a spinner position back to that array, so names and codes must stay in the same order.
 * kodeproduk holds the chosen code between loading and paying. Resuming the screen and each user
 * interaction restart TimerService with a five-minute interval.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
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

public class TagihanListrikActivity extends AppCompatActivity {

    EditText input_nomor;
    /**
     * Filled only by a successful inquiry and forwarded unchanged as extras of the same names.
     */
    String bulan,daya,reff,standMeter;
    TextView tv_saldo,tv_header,tv_notifikasi;
    Spinner materialDesignSpinner;
    RequestQueue requestQueue;
    Button btn_bayar,btn_batal,btn_ok;
    private List<Product> productItem = new ArrayList<Product>();
    /**
     * Holds product names in the same order as result, so spinner position i reads result entry i
     * in getCodeProduct.
     */
    ArrayList<String> productlist;
    /**
     * Overwritten by each successful inquiry. They are read only to build the confirmation intent.
     */
    String refNo,transcatinId,billAmount,feeAmount,totalAmount,billNumber,productName,customerName;
    ArrayAdapter adapter;
    ModelProfil modelProfil =new  ModelProfil();
    /**
     * Built with this at field initialisation. They are first queried in onCreate, after the
     * activity is attached.
     */
    ProfilDatasource profilDb =new ProfilDatasource(this);
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    String kodeproduk;
    private CountDownTimer timer;
    /**
     * Request code for the contact picker. onActivityResult checks only the result code, not this
     * value.
     */
    private static final int RESULT_PICK_CONTACT =99;
    /**
     * Reused across inquiries and cleared before each refill, so rows from an earlier bill are not
     * carried over.
     */
    ArrayList<HashMap<String, String>> info5 = new ArrayList<HashMap<String, String>>();
    /**
     * Stays null until a product load returns resultCode "0". The pay handler checks for null
     * before reading the spinner through it.
     */
    private JSONArray result;
    private FirebaseAnalytics analytic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_listrik);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("ScreenName", "TagihanListrikActivity");
        analytic.logEvent("ScreenView", params);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setTitle("TAGIHAN LISTRIK");

        // modelUser supplies the ids and token that BayarTagihanInquiry posts.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the locally stored profile. This screen does not refresh it from
        // the server.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        // Called before productlist is created below. The Volley response is delivered on the main
        // thread after onCreate returns, so the list exists by the time getProductName fills it.
        getProduct("LISTRIK");
        input_nomor = findViewById(R.id.et_nomor_listrik);
        btn_bayar= findViewById(R.id.btn_bayar_telepon);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);
        productlist = new ArrayList<>();
        productItem = new ArrayList<Product>();
        // Starts empty. getProductName later sets a new adapter over the same list.
        adapter = new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,productlist);
        materialDesignSpinner.setAdapter(adapter);

        input_nomor.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables is the right-hand drawable, since the order is left,
            // top, right, bottom.
            final int DRAWABLE_RIGHT = 2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when x >= width minus the icon width.
                    // For example, a width of 600 with a 48-pixel icon accepts x from 552 up.
                    if(event.getX() >= (input_nomor.getWidth() - input_nomor.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                    }
                }
                // Returning false lets the EditText still handle the touch normally, for example
                // to take focus and place the cursor.
                return false;
            }
        });

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked", "BayarTagihanListrik");
                analytic.logEvent("action", params);
                // Before the product list has loaded, kodeproduk keeps its initial null and the
                // next line stops the request.
                if (result != null) kodeproduk = getCodeProduct(materialDesignSpinner.getSelectedItemPosition());
                if (kodeproduk == null) return;
                // The number is sent exactly as typed, with no length or format check here.
                BayarTagihanInquiry(kodeproduk,input_nomor.getText().toString());
            }
        });

    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any successful result from the picker is treated as a contact, whatever the request
        // code.
        if (resultCode == RESULT_OK) contactPicked(data);
    }

    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null,null);
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String phone = cursor.getString(column);
            // Removes whitespace, hyphens and plus signs in turn, so "+1 23-45" becomes "12345".
            String removeaPlus = (phone.replaceAll("\\s",""));
            String convertMinus = (removeaPlus.replaceAll("-",""));
            String convertPlus = (convertMinus.replaceAll("\\+",""));
            input_nomor.setText(convertPlus);

        } catch (Exception e) {
            // A missing Uri, an empty cursor or a missing column ends here, and the number field
            // keeps its old text.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Posts the group name as a form parameter and fills the spinner from the product array in the
     * reply.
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
                            // resultCode "0" marks success. Codes other than "0" and "GL-007" are
                            // ignored without any message.
                            if (obj.getString("resultCode").equals("0")) {//jika berhasil
                                try {
                                    result =obj.getJSONArray("product");
                                    getProductName(result);
                                    // Entry 0 of the product array is the default until the
                                    // pay button reads the spinner's selection.
                                    kodeproduk=getCodeProduct(0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            else if (obj.getString("resultCode").equals("GL-007")) {
                                // Clears the stored user and profile before opening login, so the
                                // next start has no saved session.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanListrikActivity.this,loginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above login only
                                // if login is already in the task.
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
                        // Network and HTTP failures go to ErrorHandle. A reply that is not JSON is
                        // only printed.
                        ErrorHandle.onFailure(TagihanListrikActivity.this,error);
                    }
                }){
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
     * Appends each product's "name" to productlist rather than replacing it, so each successful
     * load adds names after any already present.
     */
    private void getProductName(JSONArray j){

        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json = j.getJSONObject(i);

                productlist.add(json.getString("name"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A fresh adapter is set instead of notifying the one from onCreate. Both wrap the same
        // productlist.
        materialDesignSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, productlist));

    }

    /**
     * Returns "" when the entry or its "code" is missing. A position of -1, meaning nothing is
     * selected, also throws JSONException and gives "". An empty string passes the null check in
     * the pay handler.
     */
    private String getCodeProduct(int position ){
        String code = "";
        try {
            JSONObject json = result.getJSONObject(position);
            code = json.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    private void BayarTagihanInquiry(final String productCode, final String nomor) {

        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);

        // The progress dialog is dismissed first in both the success and error listeners.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // resultCode "0" means the bill was found. Every field read below must
                            // be present, or the catch at the end shows a parse error.
                            if (obj.getString("resultCode").equals("0")) {//jika transaksi berhasil
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                billAmount = obj.getString("billAmount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                billNumber = obj.getString("billNumber");
                                productName = obj.getString("productName");
                                customerName = obj.getString("customerName");
                                // The addInfo fields info1 to info4 are passed on as daya, reff,
                                // bulan and standMeter. All four must be present, or getString
                                // throws and ErrorHandle's parse notice is shown.
                                daya = obj.getJSONObject("addInfo").getString("info1");
                                reff = obj.getJSONObject("addInfo").getString("info2");
                                bulan =obj.getJSONObject("addInfo").getString("info3");
                                standMeter = obj.getJSONObject("addInfo").getString("info4");
                                // info5 must also be an array. Each entry's detail3 is read as an
                                // int and stored as text, so 1500 becomes "1500".
                                JSONArray arrInfo5 = obj.getJSONObject("addInfo").getJSONArray("info5");
                                info5.clear();
                                for (int i = 0; i < arrInfo5.length(); i++) {
                                    JSONObject objInfo5 = arrInfo5.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("detail1", objInfo5.getString("detail1"));
                                    map.put("detail2", objInfo5.getString("detail2"));
                                    map.put("detail3", String.valueOf(objInfo5.getInt("detail3")));
                                    info5.add(map);
                                }
                                Intent intent = new Intent(TagihanListrikActivity.this,TagihanListrikKonfirmasiActivity.class);
                                // Sends the kodeproduk field rather than the productCode
                                // parameter. The pay button sets the field just before calling, so
                                // the two match on that path.
                                intent.putExtra("code",kodeproduk);
                                intent.putExtra("refNo",refNo);
                                intent.putExtra("transcatinId",transcatinId);
                                intent.putExtra("billAmount",billAmount);
                                intent.putExtra("feeAmount",feeAmount);
                                intent.putExtra("customerName",customerName);
                                intent.putExtra("totalAmount",totalAmount);
                                intent.putExtra("billNumber",billNumber);
                                intent.putExtra("productName",productName);
                                intent.putExtra("daya",daya);
                                intent.putExtra("reff",reff);
                                intent.putExtra("bulan",bulan);
                                intent.putExtra("standMeter",standMeter);
                                // The list of HashMaps is passed as a Serializable extra, since
                                // both ArrayList and HashMap implement Serializable.
                                intent.putExtra("info5", info5);
                                startActivity(intent);

                            } else if(obj.getString("resultCode").equals("GL-004")) {
                                ShowDialogTidakCukup(obj.getString("resultDesc"),obj.getString("totalAmount"));
                            } else {
                                final Dialog dialog = new Dialog(TagihanListrikActivity.this);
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
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON failures are wrapped in a ParseError so ErrorHandle shows them
                            // the same way as network errors.
                            ErrorHandle.onFailure(TagihanListrikActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                       error.printStackTrace();
                        ErrorHandle.onFailure(TagihanListrikActivity.this,error);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The session ids and token come from the user row read in onCreate.
                params.put("idTmoney",modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token",modelUser.getToken());
                // transactionType is always posted as the fixed value "1".
                params.put("transactionType", "1");
                params.put("productCode", productCode);
                params.put("billNumber", nomor);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };

        // The first attempt times out after 2500 ms. With one retry and a multiplier of 1.0,
        // Volley adds 2500 × 1.0 to the timeout, so the retry waits 5000 ms. This means the POST
        // can reach the server twice.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy( 2500,1,1.0f));
        requestQueue.add(objectRequest);

    }

    /**
     * Shows the server message followed by the bill total formatted by TmoneyRupiah. btn_batal is
     * relabelled as the top-up action and btn_ok as the dismiss action.
     */
    private void ShowDialogTidakCukup(String Body, String amount){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);

        // These fields are reassigned for every dialog, so they always refer to the views of the
        // most recent dialog.
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText("Transaksi Gagal");
        String body = Body ;
        tv_notifikasi.setText(body +".\n Total Tagihan Anda "+ TmoneyRupiah.convert(amount));
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");

        dialog.show();

        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the top-up screen but leaves this dialog open, so it is still showing on
                // return.
                Intent intent = new Intent(TagihanListrikActivity.this,TambahSaldoActivity.class);
                startActivity(intent);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


    }

    @Override
    protected void onPause() {
        // Nothing is stopped here, so TimerService keeps running while the screen is paused.
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Stopping before starting resets the service with a new interval instead of adding a
        // second start to the running one.
        final Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        final Bundle extras = new Bundle();
        // 300000 ms is 5 minutes, the same value onUserInteraction computes as 5*60*1000.
        final int interval = 300000;
        extras.putInt("key.interval", interval);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        // Runs on every touch, key or trackball event delivered to this activity, restarting the
        // timer each time.
        super.onUserInteraction();
        final Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        final Bundle extras = new Bundle();
        final int interval = 5*60*1000;
        extras.putInt("key.interval", interval);
        intent.putExtras(extras);
        startService(intent);
    }

}
