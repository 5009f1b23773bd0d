/*
 * Confirms and pays for a shopping voucher. onCreate reads the bill details from the launching
 * Intent into fields, shows them in disabled inputs next to the cached balance, and waits for a
 * PIN. The pay button posts those fields with the PIN. The reply either opens the status screen,
 * shows a dialog, clears the PIN, or offers a profile refresh that rewrites the stored profile and
 * the balance shown. The forgot-PIN button posts a reset request instead. Every request takes its
 * credentials from modelUser, loaded in onCreate, and a GL-007 result in the reset or profile call
 * wipes the stored user and profile and opens login.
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
import com.fenlera.numoney.StatusTransaksiVoucherBelanjaActivity;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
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

public class VoucherBelanjaKonfirmasiActivity extends AppCompatActivity {
    /**
     * Filled from Intent extras in onCreate and read later by the payment request's getParams, so
     * each holds whatever the launcher sent, or null for a missing extra; newSaldo alone is set
     * from the payment response.
     */
    String code, transcatinId, billAmount, feeAmount, totalAmount, refNo, billNumber, productName, customerName, ins, newSaldo;

    /**
     * Display-only fields: onCreate fills and disables them once, and their text is never read
     * back for a request.
     */
    EditText input_nomor, input_transaksi, input_idtransaksi, input_nama_pemilik, input_nominal_tagihan, input_admin, input_total, input_ins;
    PinEntryView input_pin;
    Button btn_bayar, btn_lupa_pin, btn_ok;
    /**
     * tv_header, tv_notifikasi and btn_ok are not looked up in the activity layout; they are
     * reassigned to the views of each error dialog that BayarTagihanPayment builds, while tv_saldo
     * comes from the activity layout.
     */
    TextView tv_header, tv_notifikasi, tv_saldo;

    /**
     * Created on first use by LupaPin, BayarTagihanPayment or AmbilDataProfil and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * The datasources get the activity as their Context during field initialisation, before
     * onCreate, and are first queried in onCreate; the two model objects created here are replaced
     * there by the stored user and profile.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelUser modelUser = new ModelUser();

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_belanja_konfirmasi);
        // A ScreenView event carrying the screen name is logged each time onCreate runs, including
        // recreation after a configuration change.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "KonfirmasiVoucherBelanjaActivity");
        analytic.logEvent("ScreenView", bundle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // The title goes to the support action bar while the toolbar's own title view is emptied,
        // so only the action-bar title shows.
        setTitle("KONFIRMASI");
        mTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Up arrow behaves the same as the system Back button.
                onBackPressed();
            }
        });

        // Both reads come from local storage, so the balance shown is the cached one until
        // AmbilDataProfil refreshes it.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        // getStringExtra returns null for any key the launcher did not put; the transaction id is
        // read under the key "transcatinId" and the institution under "institution".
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
        ins = intent.getStringExtra("institution");

        input_nomor = findViewById(R.id.input_nomor);
        input_transaksi = findViewById(R.id.input_transaksi);
        input_idtransaksi = findViewById(R.id.input_idtransaksi);
        input_nama_pemilik = findViewById(R.id.input_nama_pemilik);
        input_nominal_tagihan = findViewById(R.id.input_nominal_tagihan);
        input_admin = findViewById(R.id.input_admin);
        input_total = findViewById(R.id.input_total);
        input_ins = findViewById(R.id.input_ins);
        input_pin = findViewById(R.id.input_pin);
        btn_bayar = findViewById(R.id.btn_bayar_telpon);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        // input_nomor and input_idtransaksi both show transcatinId. The amounts pass through
        // TmoneyRupiah.convert for display only, and the raw strings stay in the fields that are
        // sent with the payment.
        input_transaksi.setText(billNumber);
        input_nomor.setText(transcatinId);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(productName);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));
        input_ins.setText(ins);

        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("productCode " + code);
        System.out.println("billNumber " + billNumber);
        System.out.println("amount " + billAmount);
        System.out.println("transactionID " + transcatinId);
        System.out.println("refNo " + refNo);

        // Disabling the inputs keeps the confirmed values read-only on screen.
        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        input_ins.setEnabled(false);

        // pinWatcher only hides the keyboard; it neither enables nor blocks the pay button.
        input_pin.addTextChangedListener(pinWatcher);


        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is sent exactly as typed, with no length check here, so pressing pay
                // after four digits still posts a four-digit pin.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });
        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate analytics event records the button press before the reset request
                // starts.
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", bundle);
                LupaPin();
            }
        });
    }

    /**
     * Posts the user's credentials to the reset-PIN endpoint and reports the result in a dialog.
     * The progress dialog shown first is dismissed in both the response and the error listener, so
     * one of them must run for it to close.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            // The queue is created lazily and kept in the field, so later calls reuse it and
            // onDestroy can stop it.
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }

        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches tests the whole string against a regular expression;
                            // "RP-005" has no special characters, so this acts as an exact
                            // comparison.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(VoucherBelanjaKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                // On GL-007 the stored user and profile are deleted before
                                // loginActivity starts; FLAG_ACTIVITY_CLEAR_TOP removes the
                                // activities above an existing loginActivity in the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherBelanjaKonfirmasiActivity.this, loginActivity.class);
                                // Closing all the Activities from stack
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Staring Login Activity
                                startActivity(intent);
                            }else{
                                // Any other code, like RP-005 above, shows resultDesc in the same
                                // Info dialog, whose OK only dismisses it.
                                TmoneyDialog.showDialog1(VoucherBelanjaKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // A body that is not JSON, or that lacks resultCode or resultDesc,
                            // goes to ErrorHandle wrapped as a ParseError, the same handler that
                            // network errors reach.
                            ErrorHandle.onFailure(VoucherBelanjaKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        ErrorHandle.onFailure(VoucherBelanjaKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // Volley encodes these as form parameters in the POST body; all values come from
                // modelUser and TmoneyApp constants.
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // With a maximum of -1 retries, Volley's DefaultRetryPolicy has no attempt left after the
        // first failure, so the request is sent once and never resent.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This is a process-wide system property, and it is set before the request is queued.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Hides the soft keyboard once the PIN reaches six characters.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // onTextChanged sees the text after the change, so the check fires each time the
            // length becomes exactly 6, for example when the sixth digit is typed; any other
            // length does nothing.
            if (charSequence.length() == 6) {
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) VoucherBelanjaKonfirmasiActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(VoucherBelanjaKonfirmasiActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Each resume stops TimerService and starts it again with key.interval set to 300000 in the
     * extras; onUserInteraction repeats the same steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent svc = new Intent(getBaseContext(), TimerService.class);
        // Stopping first ends any running instance, so the start that follows begins a new run
        // carrying the interval extra.
        stopService(svc);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        svc.putExtras(bundle);
        startService(svc);
    }
    @Override
    public void onUserInteraction() {
        // Android calls this for every key, touch or trackball event dispatched to the activity,
        // so each such event restarts TimerService with the same 300000 interval.
        super.onUserInteraction();
        Intent svc = new Intent(getBaseContext(), TimerService.class);
        stopService(svc);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        svc.putExtras(bundle);
        startService(svc);
    }

    @Override
    protected void onDestroy() {
        // requestQueue stays null unless one of the request methods ran, so the check avoids
        // calling stop on a queue that was never created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Posts the purchase with the entered PIN and branches on resultCode: "0" means success,
     * "GL-010" shows resultDesc and clears the PIN, and any other code shows an error dialog whose
     * OK reloads the profile.
     */
    private void BayarTagihanPayment(final String pin) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }

        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println(response.toString());
                        try {
                            JSONObject obj = new JSONObject(response);
                            // equals compares exactly, so a code of "00" or " 0" falls through to
                            // the final else branch.
                            if(obj.getString("resultCode").equals("0")){
                                // lastBalance, productName and institution are read with
                                // getString, which throws JSONException when a key is missing; a
                                // success reply without them goes to the catch block below.
                                newSaldo = obj.getString("lastBalance");
                                String pName = obj.getString("productName");
                                String institution = obj.getString("institution");
                                // With a pName of "X", the message reads "Pembelian Voucher X" on
                                // the first line and "berhasil!" on the second.
                                String message = "Pembelian Voucher " + pName + "\n" + "berhasil!";
                                Intent intent = new Intent(VoucherBelanjaKonfirmasiActivity.this, StatusTransaksiVoucherBelanjaActivity.class);
                                intent.putExtra("lastSaldo", newSaldo);
                                intent.putExtra("data", message);
                                // Only an institution equal to Indomaret, in any letter case,
                                // reads addInfo and opens the status screen. Any other
                                // institution gets the success message in a dialog.
                                if(institution.equalsIgnoreCase("Indomaret")){
                                    // getJSONObject and the two getString calls throw if addInfo
                                    // or either key is missing, which also ends in the catch block
                                    // before startActivity runs, so the status screen never opens
                                    // with only some of its extras.
                                    JSONObject objInfo = obj.getJSONObject("addInfo");
                                    intent.putExtra("kodeVoucher", objInfo.getString("Kode Voucher"));
                                    intent.putExtra("tanggalKadaluarsa", objInfo.getString("Tanggal Kadaluarsa"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    // This branch shows the message in a dialog but starts no
                                    // activity, so the user stays on this screen.
                                    TmoneyDialog.showDialog1(VoucherBelanjaKonfirmasiActivity.this, "Info", message, new DialogActions() {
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
                            else if(obj.getString("resultCode").equals("GL-010")) {
                                TmoneyDialog.showDialog1(VoucherBelanjaKonfirmasiActivity.this, "Info", obj.getString("resultDesc"),new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                                // The PIN is cleared after the dialog appears, so it must be typed
                                // again before the next attempt.
                                input_pin.setText("");
                            } else {
                                // Other codes use a custom dialog_eror layout instead of
                                // TmoneyDialog, and its OK button also triggers the profile
                                // refresh.
                                final Dialog dialog = new Dialog(VoucherBelanjaKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                // Because the dialog is cancelable, Back closes it without running
                                // the OK listener, and then no profile refresh happens.
                                dialog.setCancelable(true);
                                // The views found here are stored in activity fields, so each new
                                // error dialog overwrites the previous references.
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);
                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));
                                dialog.show();
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The cached profile is replaced only when the fetch
                                        // succeeds.
                                        // The credentials come from the modelUser loaded in
                                        // onCreate.
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        // cancel runs right after AmbilDataProfil queues its
                                        // request, so the dialog closes while the profile fetch is
                                        // still pending.
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, lacks resultCode, or is a "0" reply
                            // missing a field that the success branch reads lands here. The charge
                            // may already have gone through, so the message asks the user to check
                            // the balance and history before paying again.
                            e.printStackTrace();
                            TmoneyDialog.showDialog1(VoucherBelanjaKonfirmasiActivity.this, "Info", "Status pembayaran belum dapat dipastikan. Silakan periksa saldo dan riwayat transaksi sebelum membayar lagi.", new DialogActions() {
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
                        // Network and HTTP errors go to ErrorHandle, and the PIN field keeps its
                        // text.
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(VoucherBelanjaKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is fixed at "2", and amount carries billAmount; feeAmount and
                // totalAmount are shown on screen but not sent.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                // pin is the value captured when the button was pressed, not re-read from
                // input_pin when Volley builds the body.
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // This is the same single-attempt policy as in LupaPin, so a payment POST is not resent
        // after a timeout.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        // Unlike the other two requests, this one is queued through TmoneyApp.getInstance() rather
        // than the activity's requestQueue.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);

    }

    /**
     * Fetches the account profile with the given credentials. On "0" it rebuilds modelProfil from
     * the reply, replaces the stored profile with it and shows the new balance. The progress
     * dialog is dismissed on every path through both listeners.
     */
    private void AmbilDataProfil(final String idTmoney, final String idfusion, final String token){ //mengambil account profil
        TmoneyProgressDialog.show(VoucherBelanjaKonfirmasiActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(VoucherBelanjaKonfirmasiActivity.this);
        }

        StringRequest objectRequest = new StringRequest(
                Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if (obj.getString("resultCode").matches("0")) { //jika format json 0
                                // Each getString below throws on a missing key, and all of them
                                // run before deleteProfil, so a partial reply never reaches the
                                // datasource.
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
                                // The profile is deleted, inserted and then read back, so
                                // modelProfil and tv_saldo reflect what the datasource actually
                                // stored, with id set to 0 beforehand.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance())); //menampilkan saldo ke layar
                            } else if(obj.getString("resultCode").matches("GL-007")){
                                // GL-007 is handled the same way as in LupaPin: the stored user
                                // and profile are removed and login opens.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherBelanjaKonfirmasiActivity.this, loginActivity.class);
                                // Closing all the Activities from stack
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Staring Login Activity
                                startActivity(intent);
                            }
                            // The progress dialog is dismissed after every branch, including codes
                            // other than "0" and GL-007, which show nothing else.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            // A malformed reply only closes the progress dialog; unlike the other
                            // two requests, no error is shown.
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
                        // Network and HTTP errors still reach ErrorHandle, as in the other two
                        // requests.
                        ErrorHandle.onFailure(VoucherBelanjaKonfirmasiActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idfusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // No retry policy or keep-alive property is set here, so Volley's DefaultRetryPolicy
        // defaults apply to this request.
        requestQueue.add(objectRequest);
    }
}
