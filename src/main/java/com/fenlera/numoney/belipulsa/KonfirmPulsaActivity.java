/*
 * Shows a read-only confirmation of a phone-credit purchase whose details arrive as Intent extras,
 * takes a PIN and posts the purchase to the server with Volley. onCreate reads the extras and the
 * locally stored user and profile, fills the disabled fields and wires the buy and forgot-PIN
 * buttons. BeliPulsaPayment sends the purchase; on result code "0" it opens
 * statusTransaksiActivity with the returned balance, and other codes show a dialog, one of which
 * refreshes the stored profile through AmbilDataProfil. LupaPin asks the server for a PIN reset,
 * and a GL-007 reply there or in AmbilDataProfil wipes the stored user and profile and returns to
 * loginActivity. All three requests share one lazily created RequestQueue and read credentials
 * from modelUser, while onResume and onUserInteraction restart TimerService with a 300000 ms
 * interval.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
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
import com.fenlera.numoney.statusTransaksiActivity;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles one purchase: the values read from the Intent in onCreate stay in fields
 * and are sent unchanged when the buy button is pressed.
 */
public class KonfirmPulsaActivity extends AppCompatActivity {
    /**
     * Empty placeholders that onCreate replaces with the rows loaded from the local datasources;
     * both datasources receive this activity as their Context when the field is initialised.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    /**
     * Replaced again in AmbilDataProfil, after the refreshed profile has been written back and
     * read from profilDb.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    EditText input_nomor, input_transaksi, input_operator, input_denom, input_harga;
    PinEntryView input_pin;
    Button btn_beli, btn_lupa_pin;
    TextView tv_saldo;

    /**
     * Stays null until the first request; LupaPin, BeliPulsaPayment and AmbilDataProfil all create
     * it on demand and then reuse it.
     */
    RequestQueue requestQueue;

    /**
     * Copied from the launching Intent's extras in onCreate; code, billNumber, billAmount and
     * refNo go into the purchase body as they are, and an absent extra leaves its field null.
     */
    String code, transcatinId, billAmount, feeAmount, totalAmount, refNo, billNumber, productName;
    /**
     * Set only when the purchase reply carries result code "0", then forwarded to the status
     * screen as lastSaldo.
     */
    String newSaldo;

    private FirebaseAnalytics analytic;

    //Dialog
    TextView tv_header, tv_notifikasi;
    Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirm_pulsa);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        // The toolbar must be the support action bar before getSupportActionBar() is used below,
        // or the up-button calls would have no bar to act on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow is routed to onBackPressed, so it behaves like the system back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        analytic = FirebaseAnalytics.getInstance(this);

        // Logs a ScreenView event with this screen's name each time the activity is created.
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiPulsaActivity");
        analytic.logEvent("ScreenView", bundle);

        // All eight values are read once here; later changes to the Intent are not picked up.
        Intent intent = getIntent();
        code                = intent.getStringExtra("code");
        transcatinId        = intent.getStringExtra("transcatinId");
        billAmount          = intent.getStringExtra("billAmount");
        feeAmount           = intent.getStringExtra("feeAmount");
        totalAmount         = intent.getStringExtra("totalAmount");
        refNo               = intent.getStringExtra("refNo");
        billNumber          = intent.getStringExtra("billNumber");
        productName         = intent.getStringExtra("productName");

        // Both rows are read synchronously on the main thread, and modelUser supplies the
        // credentials for every request this screen sends.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // Shows the cached balance; it is only updated later if AmbilDataProfil succeeds.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_operator = findViewById(R.id.input_operator);
        input_denom = findViewById(R.id.input_denom);
        input_harga = findViewById(R.id.input_harga);
        input_pin = findViewById(R.id.input_pin);
        btn_beli = findViewById(R.id.btn_beli);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);


        input_transaksi.setHintTextColor(getResources().getColor(R.color.colorPrimary));

        // Keeps only the whole-number part of billAmount for the denomination field: "25000.00"
        // splits into "25000" and "00", and "25000" with no dot stays "25000".
        String tokens[] = billAmount.split("\\.");
        String bil = tokens[0];

        input_transaksi.setText("Beli Pulsa Telepon Seluler");
        input_nomor.setText(billNumber);
        input_operator.setText(productName);
        input_denom.setText(TmoneyRupiah.convertDenom(bil));
        // The price field shows totalAmount, whereas the denomination comes from billAmount.
        input_harga.setText(TmoneyRupiah.convert(totalAmount));

        // The five summary fields are display-only; the PIN view is the only input the user can
        // edit.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_operator.setEnabled(false);
        input_denom.setEnabled(false);
        input_harga.setEnabled(false);

        input_pin.addTextChangedListener(pinWatcher);

        btn_beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN text is read at click time and sent with transcatinId; this handler
                // performs no length check before sending.
                BeliPulsaPayment(input_pin.getText().toString(), transcatinId);
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LupaPIN click is logged to analytics before the reset request is sent.
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);

                LupaPin();
            }
        });
    }

    /**
     * Posts the user's credentials to the reset-PIN endpoint and reports the reply in a dialog, or
     * signs out on GL-007.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so every branch, including a malformed reply,
                    // leaves no progress dialog on screen.
                    TmoneyProgressDialog.dismiss();

                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(response.toString());

                        // String.matches is a full-string regex match; these codes contain no
                        // regex metacharacters, so the reply must equal "RP-005" exactly.
                        if (obj.getString("resultCode").matches("RP-005")) {
                            TmoneyDialog.showDialog1(KonfirmPulsaActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dia) {
                                    dia.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dia) {

                                }
                            });
                        }
                        else if (obj.getString("resultCode").matches("GL-007")) {
                            // The stored user and profile are deleted before login is opened, so
                            // the login screen starts with nothing saved; CLEAR_TOP removes
                            // activities above an existing login instance from the back stack.
                            userDb.deleteUser();
                            profilDb.deleteProfil();
                            Intent intent = new Intent(KonfirmPulsaActivity.this, loginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            TmoneyDialog.showDialog1(KonfirmPulsaActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dia) {
                                    dia.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dia) {

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The JSONException is wrapped in Volley's ParseError so ErrorHandle
                        // reports it the same way as a network failure.
                        ErrorHandle.onFailure(KonfirmPulsaActivity.this, new ParseError(e));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    TmoneyProgressDialog.dismiss();
                    System.out.println("error");
                    volleyError.printStackTrace();
                    ErrorHandle.onFailure(KonfirmPulsaActivity.this, volleyError);
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body and builds it when the request is
                // sent, so it reads modelUser as it stands at that moment.
                Map<String, String> param = new HashMap<String, String>();

                param.put("idTmoney", modelUser.getIdTmoney());
                param.put("idFusion", modelUser.getIdFusion());
                param.put("token", modelUser.getToken());
                param.put("terminal", TmoneyApp.terminalApp);
                param.put("apiKey", TmoneyApp.publicKeyApp);
                return param;
            }
        };

        // With a negative retry count, DefaultRetryPolicy allows no second attempt: the first
        // failure goes straight to the error listener.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        // This is a JVM-wide system property, so it affects every later HttpURLConnection in the
        // process, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Hides the soft keyboard once the PIN reaches six characters, so the buy button is not
     * covered.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This fires whenever the text becomes exactly six long, whether through the sixth
            // keystroke, a paste or deleting down from a longer value.
            if (s.length() == 6) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(KonfirmPulsaActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }
    };

    /**
     * Posts the purchase to TmoneyApp.baseURLProd plus beliPulsa, then either moves to the status
     * screen or explains the result in a dialog.
     */
    private void BeliPulsaPayment(final String pin, final String idtrans) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.beliPulsa,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    TmoneyProgressDialog.dismiss();

                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println("ini" + response.toString());

                        // On "0" the reply's lastBalance is taken as the new balance and handed to
                        // the status screen together with a message built from cobrandingName.
                        if (obj.getString("resultCode").matches("0")) {
                            newSaldo = obj.getString("lastBalance");

                            Intent intent = new Intent(KonfirmPulsaActivity.this, statusTransaksiActivity.class);
                            intent.putExtra("lastSaldo", newSaldo);
                            intent.putExtra("data", "Pembelian Pulsa dengan akun "+ TmoneyApp.cobrandingName +" Anda berhasil!");
                            // CLEAR_TOP removes any activities above an existing
                            // statusTransaksiActivity, so a repeat visit does not stack a second
                            // copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        else if (obj.getString("resultCode").matches("GL-010")) {
                            TmoneyDialog.showDialog1(KonfirmPulsaActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dia) {
                                    dia.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dia) {

                                }
                            });
                            // The PIN is cleared so the user must type it again; the watcher sees
                            // length 0 and leaves the keyboard alone.
                            input_pin.setText("");
                        }
                        else {
                            // Any other result code opens a custom dialog built from the
                            // dialog_eror layout, which shows resultDesc under an "Info" header.
                            final Dialog dialog = new Dialog(KonfirmPulsaActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_eror);
                            // Because the dialog is cancelable, closing it with back skips the OK
                            // handler, so the profile is not refreshed in that case.
                            dialog.setCancelable(true);

                            tv_header       = dialog.findViewById(R.id.tv_header);
                            tv_notifikasi   = (TextView) dialog.findViewById(R.id.tv_notifikasi);

                            btn_ok      = dialog.findViewById(R.id.btn_ok);

                            tv_header.setText("Info");
                            tv_notifikasi.setText(obj.getString("resultDesc"));

                            dialog.show();
                            // Only the OK button triggers the profile refresh, so the balance on
                            // screen can be updated after an unsuccessful purchase.
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // AmbilDataProfil replaces the stored profile with the fresh
                                    // one from the server.
                                    AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                    dialog.cancel();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A malformed reply is only logged here; the progress dialog is already
                        // gone because it was dismissed at the top of onResponse.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    TmoneyProgressDialog.dismiss();
                    volleyError.printStackTrace();
                    ErrorHandle.onFailure(KonfirmPulsaActivity.this, volleyError);
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                // transactionID comes from the idtrans argument, while the other purchase values
                // come from the fields filled in onCreate.
                param.put("transactionID", idtrans);
                param.put("idTmoney", modelUser.getIdTmoney());
                param.put("idFusion", modelUser.getIdFusion());
                param.put("token", modelUser.getToken());
                // The literal "2" is sent as transactionType as it stands.
                param.put("transactionType", "2");
                param.put("productCode", code);
                param.put("billNumber", billNumber);
                param.put("amount", billAmount);
                param.put("refNo", refNo);
                // The PIN goes in the form body alongside the session token from modelUser.
                param.put("pin", pin);
                param.put("terminal", TmoneyApp.terminalApp);
                param.put("apiKey", TmoneyApp.publicKeyApp);

                return param;
            }
        };

        // The same no-retry policy applies, so a failed purchase POST is never resent
        // automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    //UPDATE DATA PROFIL
    private void AmbilDataProfil(final String idTmoney, final String idfusion, final String token) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Unlike the other two handlers, this one keeps the progress dialog open until
                    // parsing ends, and both the normal path and the catch dismiss it.
                    try {
                        JSONObject obj = new JSONObject(response);
                        System.out.println(response.toString());

                        if (obj.getString("resultCode").matches("0")) {
                            // Every getString below throws JSONException if its key is missing,
                            // which skips the database write and lands in the catch.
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
                            // Deleting before inserting leaves a single stored profile row;
                            // reading it back makes modelProfil match what the database now holds.
                            profilDb.deleteProfil();
                            profilDb.insert(modelProfil);
                            modelProfil = profilDb.getProfil();
                            tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                        }
                        else if (obj.getString("resultCode").matches("GL-007")) {
                            userDb.deleteUser();
                            profilDb.deleteProfil();
                            Intent intent = new Intent(KonfirmPulsaActivity.this, loginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        // This is reached after the "0" branch, the GL-007 branch or neither; a
                        // JSONException skips it and the catch closes the progress dialog.
                        TmoneyProgressDialog.dismiss();
                    } catch (JSONException e) {
                        TmoneyProgressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    TmoneyProgressDialog.dismiss();
                    volleyError.printStackTrace();
                    ErrorHandle.onFailure(KonfirmPulsaActivity.this, volleyError);
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("idTmoney", idTmoney);
                param.put("idFusion", idfusion);
                param.put("token", token);
                param.put("terminal", TmoneyApp.terminalApp);
                param.put("apiKey", TmoneyApp.publicKeyApp);
                return param;
            }
        };

        // No retry policy is set, so this request keeps the default that Volley's Request assigns.
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The running service is stopped before being started again, so the new start delivers a
        // fresh key.interval extra.
        Intent myService = new Intent(getBaseContext(),TimerService.class);
        stopService(myService);
        Bundle bundle = new Bundle();
        // 300000 ms is five minutes.
        int time =  300000; //milisecond
        bundle.putInt("key.interval", time);
        myService.putExtras(bundle);
        startService(myService);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The same stop-and-start runs on every touch, key or trackball event, so each interaction
        // hands TimerService a new 300000 ms interval.
        Intent myService = new Intent(getBaseContext(),TimerService.class);
        stopService(myService);
        Bundle bundle = new Bundle();
        int time =  300000; //milisecond
        bundle.putInt("key.interval", time);
        myService.putExtras(bundle);
        startService(myService);
    }
}
