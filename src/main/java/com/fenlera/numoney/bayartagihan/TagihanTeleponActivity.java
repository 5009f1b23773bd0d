/*
 * Lets the user look up and start paying a telephone bill. onCreate loads the cached user and
 * profile, shows the balance and posts a product request for group "TELEPON"; the reply fills the
 * spinner, and each selection stores the matching product code in kodeproduk by using the spinner
 * position as an index into the cached result array. The pay button checks the number and the
 * chosen product, then posts a bill inquiry. Its resultCode picks the next step: a confirmation
 * screen, an insufficient-balance dialog offering a top-up, or an info dialog. Resuming and every
 * user interaction restart TimerService with the same interval extra.
 */
package com.fenlera.numoney.bayartagihan;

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

/**
 * Registers itself as the spinner's selection listener, so onItemSelected keeps kodeproduk matched
 * to whichever product entry is chosen.
 */
public class TagihanTeleponActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    EditText input_nomor;
    Button btn_bayar, btn_ok,btn_batal;
    Spinner materialDesignSpinner;
    RequestQueue requestQueue;
    TextInputLayout nomor_tlp;

    /**
     * Spinner display names, appended in the same order as the entries of result, so a spinner
     * position normally doubles as an index into result.
     */
    ArrayList<String> productlist;
    ArrayAdapter adapter;
    private List<Product> productItem = new ArrayList<>();
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    TextView tv_saldo,tv_perhatian_dua,tv_header,tv_notifikasi;
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private static final int RESULT_PICK_CONTACT = 99;


    //Timer
    private CountDownTimer timer;


    //product
    String kodeproduk,value1;
    /**
     * Product array from the latest successful product reply; getCodeProduct reads the code at a
     * spinner position from it.
     */
    private JSONArray result;
    /**
     * Filled from a successful inquiry reply and forwarded unchanged as extras to the confirmation
     * screen.
     */
    String transcatinId,refNo, billAmount,feeAmount,totalAmount ,billNumber;
    String  productName,customerName;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_telepon);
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
        setTitle("TAGIHAN TELEPON");

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params_firebase = new Bundle();
        params_firebase.putString("ScreenName", "TagihanTeleponActivity");
        analytic.logEvent("ScreenView", params_firebase);


        // The cached user supplies idTmoney, idFusion and token for the inquiry form, and the
        // cached profile supplies the balance shown here.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
        // Sent before productlist and the spinner adapter exist. Volley delivers the reply on the
        // main thread only after onCreate has returned, so by then the list and spinner are ready.
        getProduct("TELEPON");
        tv_perhatian_dua =findViewById(R.id.tv_perhatian_dua);
        input_nomor = findViewById(R.id.et_nomor_tlp);
        nomor_tlp = findViewById(R.id.nomor_tlp);
        btn_bayar = findViewById(R.id.btn_bayar_telepon);
        materialDesignSpinner = findViewById(R.id.spinner_pilih_operator);
        productlist = new ArrayList<>();
        productItem = new ArrayList<>();
        // Starts empty; getProductName later replaces this adapter with one that holds the loaded
        // names.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, productlist);
        materialDesignSpinner.setAdapter(adapter);
        materialDesignSpinner.setOnItemSelectedListener(this);



        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value1 = input_nomor.getText().toString();

                Bundle params_firebase = new Bundle();
                params_firebase.putString("ButtonClicked","BayarTagihanTelepon");
                analytic.logEvent("action", params_firebase);


                // An empty number only sets a field error. With a number but no product code yet,
                // the click does nothing and shows no message.
                if (TextUtils.isEmpty(value1)){
                    input_nomor.setError("Mohon Masukan Nomor Anda");
                }
                else if (kodeproduk != null) {
                    BayarTagihanInquiry(kodeproduk, input_nomor.getText().toString());
                }
            }
        });
        // Opens the phone contact picker when the user taps the drawable at the right end of the
        // number field.
        input_nomor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as hitting the right drawable when its raw X lies within
                    // the drawable's width of the field's right edge; for example, right 1000 and
                    // width 60 accept X of 940 or more.
                    if(event.getRawX() >= (input_nomor.getRight() - input_nomor.getCompoundDrawables()[2].getBounds().width())) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });



    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a successful pick is handled; a cancelled picker leaves the number field unchanged.
        if (resultCode == RESULT_OK) {
            contactPicked(data);
        }
    }
    /**
     * Queries the returned contact URI and writes its NUMBER column, from the first row, into the
     * field after cleaning it.
     */
    private void contactPicked(Intent data) {
        Cursor c = null;
        try {
            Uri uri = data.getData();
            c = getContentResolver().query(uri, null, null, null, null);
            c.moveToFirst();
            int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // Removes whitespace, hyphens and plus signs, so "+62 812-3456" becomes "628123456".
            String removeaPlus= c.getString(phoneIndex).replaceAll("\\s", "").replaceAll("-","").replaceAll("\\+","");

            // A number starting with "6" loses its first two characters and gains a leading "0",
            // so "628123456" becomes "08123456". Other numbers are written as cleaned.
            if(removeaPlus.substring(0,1).equals("6")){
                removeaPlus= "0"+removeaPlus.substring(2,removeaPlus.length());
                System.out.println("remove :"+removeaPlus);
                input_nomor.setText(removeaPlus);

            }else {
                System.out.println("remove :"+removeaPlus);
                input_nomor.setText(removeaPlus);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the success and the failure path.
            if (c != null) {
                c.close();
            }
        }
    }
    private void getProduct(final String group)
    {
        // The queue is built through TmoneyVolley on first use and reused afterwards.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(TagihanTeleponActivity.this);
        // Posts the group name as a form field to the product endpoint; only the resultCodes "0"
        // and "GL-007" change anything on screen.
        StringRequest objectRequest=new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.getProduct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject obj;
                try {

                    obj = new JSONObject(response);
                    System.out.println(response.toString());


                    // matches with the pattern "0" needs the whole string to equal "0", so a value
                    // such as "00" does not pass.
                    if(obj.getString("resultCode").matches("0"))
                    {

                        try {
                            // Kept in a field so that later spinner selections can look up the
                            // product code by position.
                            result=obj.getJSONArray("product");
                            getProductName(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (obj.getString("resultCode").matches("GL-007"))
                    {

                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent i = new Intent(TagihanTeleponActivity.this,loginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }}, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures go to ErrorHandle.onFailure, which decides what the
                // user sees.
                ErrorHandle.onFailure(TagihanTeleponActivity.this, error);
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("group",group);
                return params;
            }
        };

        requestQueue.add(objectRequest);
    }
    /**
     * Appends each entry's name to productlist; an entry that has no name is printed and skipped.
     */
    private void getProductName(JSONArray j) {


        for(int i=0;i<j.length();i++){
            try {
                JSONObject json=j.getJSONObject(i);
                productlist.add(json.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Replaces the starting adapter with one using the spinner dropdown layout. Once the
        // spinner reports its selection, onItemSelected sets kodeproduk.
        ArrayAdapter adapter= new ArrayAdapter(TagihanTeleponActivity.this, android.R.layout.simple_spinner_dropdown_item, productlist);
        materialDesignSpinner.setAdapter(adapter);

    }

    /**
     * Returns the code of the entry at position. It returns "" when that entry has no code.
     */
    private String getCodeProduct(int position){
        String id="";
        try {
            id =result.getJSONObject(position).getString("code");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return id;
    }


    /**
     * Posts a bill inquiry for the given product code and bill number, then routes the reply to
     * confirmation, an insufficient-balance dialog or an info dialog.
     */
    private void BayarTagihanInquiry(final String productCode, final String nomor)
    {
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(productCode);
        System.out.println(nomor);


        // Shown before queuing; both the success listener and the error listener dismiss it first.
        TmoneyProgressDialog.show(TagihanTeleponActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(TagihanTeleponActivity.this);
        StringRequest objectRequest=new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                JSONObject obj;
                try {

                    obj = new JSONObject(response);
                    System.out.println(response.toString());
                    //Jika Request Berhasil
                    if(obj.getString("resultCode").matches("0"))
                    {
                        // Every key is read with getString, so a single missing key sends control
                        // to the JSONException catch, which shows ErrorHandle's parse notice.
                        transcatinId =obj.getString("transactionID");
                        refNo =obj.getString("refNo");
                        billAmount =obj.getString("billAmount");
                        feeAmount =obj.getString("feeAmount");
                        totalAmount =obj.getString("totalAmount");
                        billNumber =obj.getString("billNumber");
                        productName =obj.getString("productName");
                        customerName =obj.getString("customerName");

                        // A billAmount equal to "0" means nothing is owed. The user gets an info
                        // dialog and the screen does not change.
                        if(billAmount.matches("0")){

                            TmoneyDialog.showDialog1(TagihanTeleponActivity.this, "Info", "Tidak ada tagihan", new DialogActions() {
                                @Override
                                public void  yesClicked(Dialog d) {
                                    d.dismiss();
                                }
                                @Override
                                public void noClicked(Dialog d) {

                                }
                            });
                        }
                        else{
                            Intent i = new Intent(TagihanTeleponActivity.this, TagihanTeleponKonfirmasiActivity.class);
                            // Sends the productCode the inquiry was made for.
                            i.putExtra("code", productCode);
                            i.putExtra("refNo", refNo);
                            i.putExtra("transcatinId", transcatinId);
                            i.putExtra("billAmount", billAmount);
                            i.putExtra("feeAmount", feeAmount);
                            i.putExtra("customerName", customerName);
                            i.putExtra("totalAmount", totalAmount);
                            i.putExtra("billNumber", billNumber);
                            i.putExtra("productName", productName);
                            startActivity(i);


                        }

                    }else if (obj.getString("resultCode").matches("GL-004"))
                    {
                        ShowDialogTidakCukup(obj.getString("resultDesc"),obj.getString("totalAmount"));
                    }
                    else {
                        // Any other resultCode shows resultDesc in a plain error dialog.
                        // tv_header, tv_notifikasi and btn_ok are reassigned to this dialog's
                        // views.
                        final Dialog dialog = new Dialog(TagihanTeleponActivity.this);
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
                    // Wrapping the JSONException in a ParseError sends it through the same
                    // ErrorHandle path as network failures.
                    ErrorHandle.onFailure(TagihanTeleponActivity.this, new ParseError(e));
                }

            }}, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TagihanTeleponActivity.this, error);
            }
        }
        )
            {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("idTmoney",modelUser.getIdTmoney());
                params.put("idFusion",modelUser.getIdFusion());
                params.put("token",modelUser.getToken());
                // transactionType is sent as the fixed value "1" for this inquiry; terminal and
                // apiKey come from TmoneyApp constants.
                params.put("transactionType","1");
                params.put("productCode", productCode);
                params.put("billNumber",nomor);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
            // Allows at most two attempts. The first times out after 2500 ms; the retry's timeout
            // becomes 2500 + 2500 × 1.0 = 5000 ms.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f));

            requestQueue.add(objectRequest);
        }

    /**
     * Builds a two-button dialog showing body plus the amount formatted as rupiah; it also reuses
     * the tv_header, tv_notifikasi, btn_ok and btn_batal fields.
     */
    private void ShowDialogTidakCukup(String body, String amount)
    {
        final Dialog dialog = new Dialog(TagihanTeleponActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);
        tv_header.setText("Transaksi Gagal");
        // For example, body "Saldo tidak cukup" and amount "50000" give that text, a period, a new
        // line, then "Total Tagihan Anda" and the converted amount.
        tv_notifikasi.setText(body+".\n Total Tagihan Anda "+ TmoneyRupiah.convert(amount));
        // The cancel-slot button is relabelled as the top-up action, and the send-slot button
        // becomes the plain dismiss.
        btn_batal.setText("TOP UP");
        btn_ok.setText("Oke");
        dialog.show();
        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the top-up screen without dismissing the dialog, so the dialog is still
                // shown when the user returns.
                Intent i = new Intent(TagihanTeleponActivity.this,TambahSaldoActivity.class);
                startActivity(i);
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
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
       // Position i indexes result directly; this relies on productlist and result staying in the
       // same order.
       kodeproduk = getCodeProduct(i);
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's request queue, so requests still waiting there are not dispatched
        // after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping the service before starting it again makes each resume restart TimerService
        // with a fresh key.interval of 300000.
        Intent i= new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);
        i.putExtras(extras);
        startService(i);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Repeats the onResume restart on every touch, key or trackball event, so any interaction
        // starts the service over with the same interval.
        Intent i= new Intent(getBaseContext(), TimerService.class);
        stopService(i);
        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);
        i.putExtras(extras);
        startService(i);
    }
}
