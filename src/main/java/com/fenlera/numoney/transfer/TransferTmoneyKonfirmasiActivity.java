/*
 * Shows the confirmation screen for a t-money transfer and submits it with the user's PIN.
 * onCreate loads the stored user and profile, fills read-only fields from the Intent extras set by
 * the calling screen, and wires up the PIN field and two buttons. The transfer button posts the
 * transaction through Volley. On success it opens the status screen, on GL-010 it clears the PIN,
 * and on any other code it shows an error dialog whose OK button refetches the profile to refresh
 * the displayed balance. The forgot-PIN button posts a reset request, and a GL-007 reply from the
 * reset or profile call wipes the stored user and profile and returns to login.
 */
package com.fenlera.numoney.transfer;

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
import com.android.volley.RetryPolicy;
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
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the transfer details as plain String fields for the life of the screen. The three network
 * methods read these fields at send time, not when the button is pressed.
 */
public class TransferTmoneyKonfirmasiActivity extends AppCompatActivity {

    EditText input_transaksi, input_email;
    EditText input_nama, input_nominal;
    EditText input_admin, input_total;
    PinEntryView input_pin;
    Button btn_transfer, btn_lupa_pin;
    Button btn_ok;
    /**
     * Created on first use by whichever of the three request methods runs first, then shared by
     * all of them.
     */
    RequestQueue requestQueue;
    /**
     * transcatinId and refNo come from the Intent and are sent back unchanged in the transfer
     * request. newSaldo is only set from lastBalance on a successful transfer.
     */
    String transcatinId, refNo, newSaldo;
    /**
     * amount is used both for display (formatted) and in the request (raw). feeAmount and
     * totalAmount are only displayed; destName is only shown, and email is both shown and sent as
     * destAccount.
     */
    String amount, feeAmount, totalAmount, destName, email;
    TextView tv_header, tv_notifikasi, tv_saldo;

    /**
     * Replaced in onCreate by the stored user. Its id, fusion id and token are the credentials
     * sent with every request on this screen.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);

    /**
     * Replaced in onCreate by the stored profile, and again by AmbilDataProfil after a successful
     * profile fetch. tv_saldo always shows this object's balance.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_tmoney_konfirmasi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Logs a ScreenView event named after this screen each time onCreate runs, including
        // re-creation after rotation.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle ab = new Bundle();
        ab.putString("ScreenName", "KonfirmasiTransferTmoneyActivity");
        analytic.logEvent("ScreenView", ab);

        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle(" ");
        mTitle.setText("KONFIRMASI");
        getSupportActionBar().

                setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().

                setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The user and profile must be loaded before tv_saldo is filled and before any request is
        // built, because both read from these objects.
        modelUser = userDb.getUser();

        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // The extras are read by key. A missing key yields null, which is then passed to
        // TmoneyRupiah.convert and into the request params as is.
        Intent intent = getIntent();
        transcatinId = intent.getStringExtra("transcatinId");
        amount = intent.getStringExtra("amount");
        feeAmount = intent.getStringExtra("feeAmount");
        totalAmount = intent.getStringExtra("totalAmount");
        refNo = intent.getStringExtra("refNo");
        destName = intent.getStringExtra("destName");
        email = intent.getStringExtra("email");

        input_transaksi = findViewById(R.id.input_transaksi);
        input_email = findViewById(R.id.input_email);
        input_nama = findViewById(R.id.input_nama);
        input_nominal = findViewById(R.id.input_nominal);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_pin = findViewById(R.id.input_pin);
        btn_transfer = findViewById(R.id.btn_transfer);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // The transaction-type line is a fixed label. It is not sent to the server; the server
        // receives transactionType "2" instead.
        input_transaksi.setText("TRANSFER t-money NU Money");
        input_email.setText(email);
        input_nama.setText(destName);
        input_nominal.setText(TmoneyRupiah.convert(amount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));

        // Disabling the summary fields leaves the PIN as the only editable input on the screen.
        input_transaksi.setEnabled(false);
        input_email.setEnabled(false);
        input_nama.setEnabled(false);
        input_nominal.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        // The watcher only reacts when the text reaches exactly six characters. It does not block
        // input or submission.
        input_pin.addTextChangedListener(pinWatcher);

        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No length check is made here. Whatever text is in the PIN field, even if empty
                // or short, is sent as the pin parameter.
                TransferTmoneyPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs which button was pressed before starting the reset request.
                Bundle p = new Bundle();
                p.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", p);

                LupaPin();
            }
        });

    }

    // Hides the keyboard once the full 6-digit PIN has been entered.
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Length 6 is checked on each change, so hiding the keyboard triggers on the change
            // that produces six characters. It can trigger again if the text later returns to six.
            if (charSequence.length() == 6) {
                InputMethodManager inputMethodManager = (InputMethodManager) TransferTmoneyKonfirmasiActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(TransferTmoneyKonfirmasiActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Posts a PIN-reset request for the current user and reports the result in a dialog. The
     * progress dialog is shown first and dismissed at the top of both the success and error
     * callbacks.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(TransferTmoneyKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // String.matches requires the whole resultCode to match the pattern.
                            // For these literal codes it acts like an equality check; for example,
                            // "RP-0051" would not match. The RP-005 branch and the final else
                            // branch both just show resultDesc.
                            if (obj.getString("resultCode").matches("RP-005")) {

                                TmoneyDialog.showDialog1(TransferTmoneyKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });

                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // GL-007 clears both local tables before going to login, so the
                                // next launch finds no stored session.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TransferTmoneyKonfirmasiActivity.this, loginActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, any existing login activity
                                // instance in the task is brought forward, and the activities
                                // above it are finished.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                TmoneyDialog.showDialog1(TransferTmoneyKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // An unparseable body, or a body lacking resultCode or resultDesc, is
                            // wrapped as a Volley ParseError. It then goes through the same
                            // failure handler as network errors.
                            e.printStackTrace();
                            ErrorHandle.onFailure(TransferTmoneyKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(TransferTmoneyKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        // A timeout of 0 and a retry limit of -1 mean that DefaultRetryPolicy allows no retry
        // attempt. Its first check compares a retry count of 0 against -1.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 1.0f);
        objectRequest.setRetryPolicy(policy);
        // This system property affects HTTP connections across the whole process, not just this
        // request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Submits the transfer. pin is captured when the button is pressed, while every other
     * parameter is read from fields when Volley asks for the body.
     */
    private void TransferTmoneyPayment(final String pin) {
        TmoneyProgressDialog.show(TransferTmoneyKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // Unlike the reset and profile calls, this request is built on baseURLProd.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.transtmoney,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TmoneyProgressDialog.dismiss();
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // resultCode "0" means success. If lastBalance is then missing,
                            // getString throws, and the user sees the uncertain-status notice from
                            // the catch block instead of the status screen.
                            if (obj.getString("resultCode").matches("0")) {
                                // lastBalance from the reply is passed to the status screen as
                                // lastSaldo. The local profile is not updated here.
                                newSaldo = obj.getString("lastBalance");
                                Intent intent = new Intent(TransferTmoneyKonfirmasiActivity.this, statusTransaksiActivity.class);
                                intent.putExtra("lastSaldo", newSaldo);
                                intent.putExtra("data", "Transfer " + TmoneyApp.cobrandingName + " dengan akun Anda berhasil!");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (obj.getString("resultCode").matches("GL-010")) {
                                TmoneyDialog.showDialog1(TransferTmoneyKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });

                                input_pin.setText("");
                            } else {
                                // Any other code, including GL-007, shows resultDesc in a custom
                                // error dialog instead of logging out.
                                final Dialog dialog = new Dialog(TransferTmoneyKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);
                                // These fields are reassigned to the views of each new error
                                // dialog, so they only ever point at the most recent one.
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);
                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();
                                // The listener is attached after show(), but it is in place before
                                // the user can press OK. Dismissing the dialog any other way skips
                                // the profile refresh.
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The stored profile is replaced by AmbilDataProfil only when
                                        // that fetch returns resultCode "0". Otherwise it is kept.
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // The progress dialog was already dismissed at the top of the try
                            // block, so it closes even when parsing fails. The user then gets a
                            // fixed notice instead of the generic error handler.
                            e.printStackTrace();
                            TmoneyDialog.showDialog1(TransferTmoneyKonfirmasiActivity.this, "Info", "Status transfer tidak dapat dipastikan. Silakan periksa saldo Anda.", new DialogActions() {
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors go to the shared handler. The PIN field is left as
                // typed.
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TransferTmoneyKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These console lines print identifiers and the amount, but not the pin or token.
                Map<String, String> params = new HashMap<String, String>();
                System.out.println("idTmoney " + modelUser.getIdTmoney());
                System.out.println("idFusion " + modelUser.getIdFusion());
                System.out.println("transactionID " + transcatinId);
                System.out.println("refNo " + refNo);
                System.out.println("destAccount " + email);
                System.out.println("amount " + amount);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType "2" is the code this screen sends for a t-money transfer.
                params.put("transactionType", "2"); // Transfer Tmoney
                // The raw Intent string is sent, not the formatted text shown in input_nominal.
                params.put("amount", amount);
                params.put("destAccount", email);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                // pin is the value passed in from the button click, not a fresh read of the field.
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        // This uses the same no-retry policy as LupaPin, so a timed-out transfer POST is not sent
        // a second time by Volley.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 1.0f);
        objectRequest.setRetryPolicy(policy);
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Refetches the profile using the credentials passed in and, on success, replaces the stored
     * profile and the balance shown. No retry policy is set here, so the request uses Volley's
     * default policy, not the no-retry one used above.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(TransferTmoneyKonfirmasiActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Any code other than "0" or GL-007 only closes the progress dialog;
                            // the stored profile and displayed balance stay as they were.
                            if (obj.getString("resultCode").matches("0")) {
                                // Every field is read with getString before anything is deleted.
                                // For example, if cityName is missing, the exception fires here
                                // and the old stored profile stays in place.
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

                                // The delete then insert keeps exactly one profile row, and the id
                                // is forced to 0 just above.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                // The profile is re-read from storage, so modelProfil and tv_saldo
                                // reflect what was actually saved.
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TransferTmoneyKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            // The dismiss runs after every resultCode branch, and the catch block
                            // repeats it for parse failures, so the progress dialog closes in
                            // every path.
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
                ErrorHandle.onFailure(TransferTmoneyKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the passed-in credentials plus the app's terminal and key constants are
                // sent; no transfer data is included.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // The request joins the same shared queue as the transfer and reset calls.
        requestQueue.add(objectRequest);
    }

}
