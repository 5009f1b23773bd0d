/*
 * Shows a read-only confirmation of a GO-PAY customer top-up that arrives in intent extras, takes
 * a PIN and posts the transfer to the server with Volley. onCreate loads the cached user and
 * profile, fills the disabled fields and wires the buttons. TransferBankPayment sends the stored
 * extras with the PIN, and on result "0" it opens StatusTransaksiGoPayActivity. For result codes
 * it does not handle by name, the error dialog's OK button calls AmbilDataProfil, which reloads
 * the profile and its shown balance. LupaPin requests a PIN reset, and result GL-007 there or in
 * AmbilDataProfil wipes the stored user and profile and opens the login screen.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenlera.numoney.StatusTransaksiGoPayActivity;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmTopUpGoPayActivity extends AppCompatActivity {
    /**
     * Only input_pin stays editable. onCreate disables the other EditTexts and uses them for
     * display only.
     */
    PinEntryView input_pin;
    EditText input_transaksi,input_nama,input_nomor,input_nominal,input_admin,input_total;

    /**
     * Filled once in onCreate from intent extras. amount, bankCode, bankAccount, description,
     * email, transcatinId and refNo go into the transfer body. nomor_hp, feeAmount and totalAmount
     * are only displayed. bankAccHolder is displayed and then overwritten by a successful transfer
     * response.
     */
    String nomor_hp,bankAccHolder,amount,feeAmount,totalAmount,refNo,bankAccount,bankCode,description,email,transcatinId; //variable yang diterima dari activity sebelumnya

    String productName;

    Button btn_transfer,btn_lupa_pin, btn_ok;

    /**
     * Created on first use by whichever request method runs first, and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * These placeholder instances are replaced in onCreate by the records the datasources return.
     * The datasources take this activity as their context.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    /**
     * Set only from a successful transfer response, then passed on to the status screen.
     */
    String newSaldo, timeStamp;

    TextView tv_saldo;

    private final String USER_AGENT = "Mozilla/5.0";

    /**
     * Rebound each time the generic error dialog is built in TransferBankPayment.
     */
    TextView tv_header, tv_notifikasi;

    private FirebaseAnalytics analytic;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirm_gopay);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle(" ");
        mTitle.setText("KONFIRMASI");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Obtain the FirebaseAnalytics instance.
        analytic = FirebaseAnalytics.getInstance(this);
        // Logs one ScreenView event per creation, with this screen's name as the parameter.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmTopUpGoPayActivity");
        analytic.logEvent("ScreenView", bundle);

        // Read once here. AmbilDataProfil later replaces modelProfil, but modelUser keeps the
        // credentials read at this point.
        modelUser=userDb.getUser();
        modelProfil=profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the cached profile and can be stale until AmbilDataProfil
        // refreshes it.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // getStringExtra returns null for any missing key, and nothing here checks for that before
        // these values are displayed or posted.
        Intent intent=getIntent();

        //inisialisasi variable
        nomor_hp=intent.getStringExtra("noHp");
        transcatinId=intent.getStringExtra("transcatinId");
        amount=intent.getStringExtra("amount");
        feeAmount=intent.getStringExtra("feeAmount");
        totalAmount=intent.getStringExtra("totalAmount");
        refNo=intent.getStringExtra("refNo");
        bankAccHolder=intent.getStringExtra("bankAccHolder");
        email=intent.getStringExtra("email");
        bankAccount=intent.getStringExtra("bankAccount");
        bankCode=intent.getStringExtra("bankCode");
        description=intent.getStringExtra("description");

        input_transaksi=findViewById(R.id.input_transaksi);
        input_nomor=findViewById(R.id.input_nomor);
        input_nama=findViewById(R.id.input_pemilik);
        input_nominal=findViewById(R.id.input_nominal);
        input_admin=findViewById(R.id.input_admin);
        input_total=findViewById(R.id.input_total);
        input_pin=findViewById(R.id.input_pin);
        btn_transfer = findViewById(R.id.btn_beli);
        btn_lupa_pin=findViewById(R.id.btn_lupa_pin);

        //isi variable pada input yang disediakan

        input_transaksi.setText("Top Up GO-PAY Customer");
        input_nomor.setText(nomor_hp);
        input_nama.setText(bankAccHolder);
        input_nominal.setText(TmoneyRupiah.convert(amount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        //set not editable
        input_transaksi.setEnabled(false);
        input_nama.setEnabled(false);
        input_nominal.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        input_nomor.setEnabled(false);

        // The watcher only hides the keyboard. It does not validate or submit the PIN.
        input_pin.addTextChangedListener(pinWatcher);

        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is sent exactly as typed. No length check happens here, so an empty
                // field posts an empty pin.
                TransferBankPayment(input_pin.getText().toString());
            }
        });
        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            // The analytics event is logged before the reset request starts, whatever its outcome.
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);
                LupaPin();
            }
        });
    }

    private void LupaPin() {
        // Both the success and error listeners below dismiss this progress dialog.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches treats its argument as a regex over the whole string,
                            // so this amounts to equality with "RP-005". This branch and the final
                            // else show the same dialog with the server's resultDesc.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(KonfirmTopUpGoPayActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // GL-007 deletes the stored user and profile and opens the login
                                // screen with FLAG_ACTIVITY_CLEAR_TOP.
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(KonfirmTopUpGoPayActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                TmoneyDialog.showDialog1(KonfirmTopUpGoPayActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // A body that is not JSON is wrapped in Volley's ParseError so that
                            // ErrorHandle.onFailure handles it like any other request failure.
                            ErrorHandle.onFailure(KonfirmTopUpGoPayActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(KonfirmTopUpGoPayActivity.this,error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the body, so the credentials are read from
                // modelUser at send time.
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // Zero initial timeout with a negative retry count, so Volley's DefaultRetryPolicy allows
        // no retry attempt.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0 , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This sets a process-wide system property, so it affects later HttpURLConnection use
        // throughout the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    private void TransferBankPayment(final String pin) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue=TmoneyVolley.newRequestQueue(this);
        // The URL is built from baseURLProd rather than baseURL. The request is queued on
        // TmoneyApp's shared queue, not on the requestQueue field created just above.
        StringRequest objectRequest=new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.transbank,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing means every branch below, including the JSON
                        // catch, ends with the progress dialog closed.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Result "0" is success. Balance, time, holder name and total come
                            // from the response, not from the intent. A missing key throws
                            // JSONException, and the catch below shows an info dialog.
                            if (obj.getString("resultCode").matches("0")) {
                                newSaldo = obj.getString("lastBalance");
                                timeStamp = obj.getString("timeStamp");
                                bankAccHolder = obj.getString("bankAccHolder");

                                Intent intent = new Intent(KonfirmTopUpGoPayActivity.this, StatusTransaksiGoPayActivity.class);
                                intent.putExtra("lastSaldo",newSaldo);
                                intent.putExtra("tanggal", timeStamp);
                                intent.putExtra("totalTranfer", obj.getString("totalAmount"));
                                intent.putExtra("pemilik", bankAccHolder);
                                // Fixed success text for the status screen, with the app's
                                // cobranding name inserted.
                                intent.putExtra("data","Top Up GO-PAY Customer \ndari "+TmoneyApp.cobrandingName+" Anda berhasil!");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (obj.getString("resultCode").matches("GL-010")) {
                                TmoneyDialog.showDialog1(KonfirmTopUpGoPayActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                                // GL-010 clears the PIN for a fresh attempt. The watcher then sees
                                // length 0 and does nothing.
                                input_pin.setText("");
                            } else {

                                //INISIALISASI DIALOG
                                final Dialog dialog = new Dialog(KonfirmTopUpGoPayActivity.this);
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
                                        // The cached profile is replaced only when AmbilDataProfil
                                        // succeeds.
                                        AmbilDataProfil(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that cannot be parsed leaves the outcome unknown, so the
                            // user is asked to check the balance instead of being shown
                            // ErrorHandle's failure handling.
                            TmoneyDialog.showDialog1(KonfirmTopUpGoPayActivity.this, "Info", "Status transaksi belum dapat dipastikan. Silakan periksa saldo Anda.", new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dialog) {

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
                        // Network or HTTP failures go to ErrorHandle, and the PIN field keeps its
                        // text.
                        ErrorHandle.onFailure(KonfirmTopUpGoPayActivity.this, error);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // transactionType is the fixed value "2". The amount posted is the base amount
                // from the intent, while the total for display and for the status screen comes
                // from elsewhere.
                Map<String, String> params=new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "2");
                params.put("bankCode", bankCode);
                params.put("bankAccount",bankAccount);
                params.put("amount",amount);
                params.put("description", description);
                params.put("thirdpartyEmail", email);
                params.put("transactionID",transcatinId);
                params.put("refNo", refNo);
                params.put("pin",pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // Same no-retry policy as LupaPin, applied so that a transfer has no retry attempt.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        // Dismissed at the end of every success-listener path, in the JSON catch and in the error
        // listener.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue=TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest=new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj=new JSONObject(response);
                            System.out.println(response.toString());

                            // Each field is read with getString, so a missing key, say "address",
                            // throws before deleteProfil. In that case the stored profile stays as
                            // it was and only the progress dialog closes.
                            if (obj.getString("resultCode").matches("0")) {

                                // The id is reset to 0 before insertion, and the datasource
                                // decides the stored id.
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

                                //simpan ke database
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);

                                //ambil data dari database
                                modelProfil = profilDb.getProfil();

                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(KonfirmTopUpGoPayActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            // Result codes other than "0" and GL-007 reach here and only close the
                            // progress dialog, with no message shown.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            // A parse failure closes the progress dialog without any message,
                            // unlike the network-error path.
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(KonfirmTopUpGoPayActivity.this, error);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {

                Map<String, String> params=new HashMap<>();
                // Uses the passed-in credentials rather than reading modelUser inside getParams.
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // No retry policy is set on this request, so Volley's default timeout and retry apply,
        // unlike the two requests above.
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue that LupaPin and AmbilDataProfil use. Requests still waiting in it are
        // not dispatched afterwards.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Attached to input_pin in onCreate. Only onTextChanged has a body.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //After 6 digit close keyboard
            if (s.length() == 6) {
                // Fires only when the length is exactly 6. Typing past six characters or deleting
                // back to six runs it again, and a shorter PIN never hides the keyboard.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
