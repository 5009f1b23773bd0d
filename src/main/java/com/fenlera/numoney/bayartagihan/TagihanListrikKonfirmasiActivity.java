/*
 * Shows a read-only confirmation of an electricity bill that an earlier screen already looked up,
 * and lets the user pay it with a PIN. onCreate copies the bill details from the launching Intent
 * into disabled fields and shows the balance from the locally stored profile. The pay button posts
 * the bill data and PIN to the bill-payment endpoint. On success it opens the transaction status
 * screen; otherwise it shows the server's message and may reload the profile so the balance label
 * matches the server. A second button asks the server to reset the PIN, and a TimerService is
 * restarted with a fixed interval on resume and on every user interaction.
 */
package com.fenlera.numoney.bayartagihan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.fenlera.numoney.adapter.AdapterListInfo;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.statusTransaksiActivity;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call is a Volley StringRequest POST whose form body comes from getParams. Each reply
 * is parsed as JSON and dispatched on its resultCode string.
 */
public class TagihanListrikKonfirmasiActivity extends AppCompatActivity {

    /**
     * Display fields for the bill. All of them are disabled in onCreate so the user can only read
     * them, and three are also hidden.
     */
    EditText
            input_transaksi,
            input_nomor,
            input_idtransaksi,
            input_nama_pemilik,
            input_daya,
            input_reff,
            input_bulan_tahun,
            input_stand_meter,
            input_non_subsidi,
            input_nominal_tagihan,
            input_admin,
            input_total;

    /**
     * Source of the PIN that BayarTagihanPayment sends; it is cleared when the payment reply has
     * resultCode GL-010.
     */
    PinEntryView input_pin;
    /**
     * tv_header, tv_notifikasi and btn_ok are assigned only when a payment reply falls into the
     * generic error branch, and each new error dialog overwrites them with its own views. tv_saldo
     * is set in onCreate and again after a profile reload.
     */
    TextView tv_saldo,tv_notifikasi,tv_header;
    Button btn_bayar,btn_ok,btn_lupa_pin;

    ListView lvInfo;

    /**
     * Replaced in onCreate by the serializable extra "info5", so the empty list created here is
     * discarded at that point.
     */
    ArrayList<HashMap<String, String>> info5 = new ArrayList<>();

    /**
     * Created lazily by whichever request method runs first, then reused by the reset-PIN and
     * profile calls, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Bill values are copied verbatim from Intent extras in onCreate, and any absent extra stays
     * null. code, billNumber, billAmount, transcatinId and refNo go back to the server in the
     * payment request, and newSaldo holds the lastBalance of a successful payment.
     */
    String code,billAmount,feeAmount,totalAmount,refNo,transcatinId,newSaldo,billNumber,productName,customerName,daya,reff, bulan, standMeter;

    /**
     * Replaced in onCreate by the user read from UserDatasource. Its idTmoney, idFusion and token
     * go into every request body.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);

    /**
     * Loaded from ProfilDatasource in onCreate and rebuilt from the server in AmbilDataProfil; its
     * balance drives tv_saldo.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private FirebaseAnalytics analytic;

    /**
     * Order matters here: the user and profile are loaded before tv_saldo is filled, and the
     * extras are read before the fields are set from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagihan_listrik_konfirmasi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        setTitle("KONFIRMASI");
        analytic = FirebaseAnalytics.getInstance(this);
        // Logs a ScreenView analytics event with a fixed screen-name string once per onCreate, so
        // a recreated activity logs it again.
        Bundle iScreen = new Bundle();
        iScreen.putString("ScreenName","KonformasiTagihanListrikActivity");
        analytic.logEvent("ScreenView",iScreen);
        mTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both records come from the local databases, not the network. The balance shown is
        // therefore the last stored one until AmbilDataProfil runs.
        modelUser = userDb.getUser();

        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        transcatinId = intent.getStringExtra("transcatinId");
        billAmount = intent.getStringExtra("billAmount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        billNumber = intent.getStringExtra("billNumber");
        productName = intent.getStringExtra("productName");
        customerName = intent.getStringExtra("customerName");
        daya = intent.getStringExtra("daya");
        reff = intent.getStringExtra("reff");
        bulan = intent.getStringExtra("bulan");
        standMeter = intent.getStringExtra("standMeter");

        // Unchecked cast of the serializable extra; the adapter below receives whatever list the
        // previous screen stored under "info5".
        info5 = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("info5");

        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nomor = findViewById(R.id.input_nomor);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_daya = findViewById(R.id.input_daya);
        input_reff = findViewById(R.id.input_nomor_reff);
        input_bulan_tahun = findViewById(R.id.input_bulan_tahun);
        input_stand_meter = findViewById(R.id.input_stand_meter);
        input_non_subsidi = findViewById(R.id.input_non_subsidi);
        
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);

        input_pin = findViewById(R.id.input_pin);

        btn_bayar = findViewById(R.id.btn_bayar_telpon);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        lvInfo = findViewById(R.id.list_info);

        System.out.println("bulan = " + bulan);

        input_transaksi.setText(productName);
        input_nomor.setText(billNumber);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(customerName);
        input_daya.setText(daya);
        input_reff.setText(reff);
        input_bulan_tahun.setText(bulan);
        input_stand_meter.setText(standMeter);
        // The non-subsidy amount is always a converted "0", not a value from the Intent, and the
        // field is set to View.GONE.
        input_non_subsidi.setText(TmoneyRupiah.convert("0"));
        
        // Amounts arrive as strings and are formatted only for display. The raw billAmount string,
        // not the total, is what BayarTagihanPayment sends as amount.
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        input_non_subsidi.setVisibility(View.GONE);

        // The request body is built from the String fields, not from these views, so the views
        // only display values.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_daya.setEnabled(false);
        input_reff.setEnabled(false);
        input_bulan_tahun.setEnabled(false);
        input_stand_meter.setEnabled(false);
        input_non_subsidi.setEnabled(false);

        // Month-year, stand-meter and non-subsidy rows are filled but not shown; only these
        // setVisibility calls keep them hidden.
        input_bulan_tahun.setVisibility(View.GONE);
        input_stand_meter.setVisibility(View.GONE);
        input_non_subsidi.setVisibility(View.GONE);

        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);

        // AdapterListInfo renders the info5 rows into the list.
        AdapterListInfo adapterListInfo = new AdapterListInfo(this,info5);
        lvInfo.setAdapter(adapterListInfo);

        // The watcher only manages the keyboard; payment still needs a press of the pay button.
        input_pin.addTextChangedListener(pinWatcher);

        // Sends the PIN exactly as typed, with no length check here. An empty or short PIN still
        // goes to the server, and the reply is routed by its result code.
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        // Logs an "action" event with ButtonClicked=LupaPIN before the reset request is queued.
        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle aksi = new Bundle();
                aksi.putString("ButtonClicked","LupaPIN");
                analytic.logEvent("action",aksi);
                LupaPin();
            }
        });

    }

    /**
     * Asks the server to reset the PIN for the stored user, sending only credentials, terminal and
     * API key. RP-005 and any other unrecognised code both show resultDesc in an Info dialog.
     * GL-007 instead clears the local user and profile and opens the login screen.
     */
    private void LupaPin(){
        TmoneyProgressDialog.show(this);
        // The first request method to run builds the queue, and later calls reuse it.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL+ TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches treats its argument as a regular expression over the
                            // whole code, so "RP-005" matches only that exact string.
                            if(obj.getString("resultCode").matches("RP-005")){
                                TmoneyDialog.showDialog1(TagihanListrikKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog alertDialog) {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog alertDialog) {

                                    }
                                });
                            } else if(obj.getString("resultCode").matches("GL-007")){
                                // Local user and profile rows are deleted before the login screen
                                // starts, so both tables are empty when it opens.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanListrikKonfirmasiActivity.this,loginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                                // loginActivity in the task; if none exists, a new one is pushed
                                // on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                TmoneyDialog.showDialog1(TagihanListrikKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog alertDialog) {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog alertDialog) {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A non-JSON body is wrapped in a Volley ParseError so it goes through
                            // the same ErrorHandle path as a network failure.
                            e.printStackTrace();
                            ErrorHandle.onFailure(TagihanListrikKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanListrikKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body on its worker thread, so
                // modelUser is read at send time, not when the request object is created.
                Map<String,String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // A maximum of -1 retries makes Volley's retry check fail after the first attempt. A
        // failed or timed-out request therefore reaches the error listener instead of being
        // resent.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        // This is a process-wide system property, not a per-request setting, so it affects any
        // other HTTP code in the process that reads http.keepAlive.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Posts the bill payment with the given PIN and routes the reply. resultCode "0" opens
     * statusTransaksiActivity with the new balance, and GL-010 shows the message and clears the
     * PIN. Any other code shows an error dialog whose OK reloads the profile, and an unparseable
     * reply shows a status-uncertain notice before reloading.
     */
    private void BayarTagihanPayment(final String pin){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        // This call is posted to TmoneyApp.baseURLProd, while the reset-PIN and profile calls use
        // TmoneyApp.baseURL.
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURLProd+ TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Success needs the exact string "0" under regex matching; "00" or "
                            // 0" falls through to the generic error branch.
                            if(obj.getString("resultCode").matches("0")){
                                // If resultCode is "0" but lastBalance is missing, getString
                                // throws JSONException. The user then gets the status-uncertain
                                // dialog from the catch block instead of the status screen.
                                newSaldo = obj.getString("lastBalance");
                                // The status screen receives only the new balance and a fixed
                                // message, not the bill details.
                                Intent intent = new Intent(TagihanListrikKonfirmasiActivity.this,statusTransaksiActivity.class);
                                intent.putExtra("lastSaldo",newSaldo);
                                intent.putExtra("data","Pembayaran Tagihan\nListrik Anda berhasil!");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            else if(obj.getString("resultCode").matches("GL-010")){
                                TmoneyDialog.showDialog1(TagihanListrikKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog alertDialog) {
                                        alertDialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog alertDialog) {

                                    }
                                });
                                // Clearing the PIN forces fresh entry before another attempt; the
                                // watcher sees length 0 and does nothing.
                                input_pin.setText("");
                            }
                            else {
                                // Unlike the other branches, this dialog's OK button also reloads
                                // the profile, so tv_saldo shows the server's current balance
                                // after a failed attempt.
                                final Dialog dialog = new Dialog(TagihanListrikKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                // Closing the dialog with back or an outside tap skips the reload;
                                // only btn_ok calls AmbilDataProfil.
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
                                        // The reload is queued before the dialog is cancelled,
                                        // using the credentials loaded in onCreate.
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the reply is not valid JSON or a needed field is
                            // absent, so the client cannot tell the outcome. Confirming reloads
                            // the profile so the balance reflects whatever the server recorded.
                            TmoneyDialog.showDialog1(TagihanListrikKonfirmasiActivity.this, "Info", "Status pembayaran belum dapat dipastikan. Silakan periksa saldo dan riwayat transaksi Anda.", new DialogActions() {
                                @Override
                                public void yesClicked(Dialog alertDialog) {
                                    alertDialog.dismiss();
                                    AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                }

                                @Override
                                public void noClicked(Dialog alertDialog) {

                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanListrikKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // The transaction type is a fixed "2", sent verbatim for every payment from this
                // screen.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                // amount carries billAmount only; feeAmount and totalAmount are never sent.
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Same no-retry policy as the reset-PIN call. A retry would post the same PIN and bill a
        // second time.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        System.setProperty("http.keepAlive", "false");
        // Unlike the other two calls, this request goes through the application-wide queue. The
        // activity's own queue is not used for it.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Fetches the profile for the given credentials. On resultCode "0" it replaces the stored
     * profile and redraws the balance; on GL-007 it clears the local user and profile and opens
     * the login screen. It sets no retry policy, so Volley's default applies, and a JSON error
     * only closes the progress dialog without a message.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token){
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL+ TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if(obj.getString("resultCode").matches("0")){
                                // Every field is read with getString, so one missing key throws
                                // before the database is touched. The setters already applied
                                // leave modelProfil partly updated in memory while the stored row
                                // stays unchanged.
                                modelProfil.setId(0);
                                modelProfil.setUsername(obj.getString("userName"));
                                modelProfil.setIdTmoney(obj.getString("idTmoney"));
                                modelProfil.setNama(obj.getString("fullName"));
                                modelProfil.setUserTypeId(obj.getString("userTypeId"));
                                modelProfil.setUserType(obj.getString("userType"));
                                modelProfil.setAccountStatus(obj.getString("accountStatus"));
                                modelProfil.setPhone(obj.getString("phoneNo"));
                                modelProfil.setMinBalance(obj.getString("minBalance"));
                                modelProfil.setMaxBalance(obj.getString("maxBalance"));
                                modelProfil.setBalance(obj.getString("balance"));
                                modelProfil.setCityId(obj.getString("cityId"));
                                modelProfil.setCity(obj.getString("cityName"));
                                modelProfil.setProvinceId(obj.getString("provinceId"));
                                modelProfil.setProvince(obj.getString("province"));
                                modelProfil.setAddress(obj.getString("address"));

                                // The stored profile is deleted and then the new one inserted.
                                // Re-reading it afterwards makes modelProfil and tv_saldo match
                                // the stored copy.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TagihanListrikKonfirmasiActivity.this,loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            // The progress dialog is closed here for both known codes and any
                            // other code. If parsing fails it is closed in the catch block.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            // Parse failures are only logged here; unlike the other two calls, no
                            // error dialog appears.
                            e.printStackTrace();
                            TmoneyProgressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(TagihanListrikKonfirmasiActivity.this, error);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Uses the activity's own queue, so onDestroy's stop() also halts this reload if it is
        // still pending.
        requestQueue.add(objectRequest);
    }

    // Hides the keyboard once all six PIN digits are entered.
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs after every edit and compares the whole length. A paste that jumps straight to
            // six characters also hides the keyboard, while any other length leaves it open.
            if(charSequence.length()==6){
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no request method ever ran. Only the activity's
        // queue is stopped; the payment request sits in the application-wide queue and is not
        // affected.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping and then starting the service with fresh extras restarts it with the interval
        // below each time the screen resumes.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        // 5 * 60 * 1000 evaluates to 300000, which is passed to the service under "key.interval".
        int interval = (5*60*1000);
        extras.putInt("key.interval", interval);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Same restart as in onResume, run for every key, touch or trackball event the activity
        // dispatches. Each interaction therefore restarts TimerService with the 300000 interval.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        int interval = (5*60*1000);
        extras.putInt("key.interval", interval);
        intent.putExtras(extras);
        startService(intent);
    }
}
