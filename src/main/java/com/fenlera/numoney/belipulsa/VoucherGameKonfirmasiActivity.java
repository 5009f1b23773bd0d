/*
 * Shows a read-only confirmation of a game-voucher purchase passed in through Intent extras, then
 * posts the purchase with the entered PIN and acts on the server's result code. onCreate fills the
 * display from the extras and from the locally stored user and profile. The pay button runs
 * BayarTagihanPayment, whose success path opens StatusTransaksiVoucherGameActivity with voucher
 * details picked by institution, while other codes show dialogs. An error dialog's OK button calls
 * AmbilDataProfil to refetch and store the profile and refresh the balance, and the forgot-PIN
 * button runs LupaPin. All three requests are form POSTs carrying the stored credentials plus
 * terminal and apiKey values, and the two GL-007 handlers wipe the stored user and profile and
 * return to login.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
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
import com.fenlera.numoney.StatusTransaksiVoucherGameActivity;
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

public class VoucherGameKonfirmasiActivity extends AppCompatActivity {
    Button btn_bayar;
    /**
     * Display fields only: onCreate disables all of them, and input_nomor and input_idtransaksi
     * both show the same transcatinId value.
     */
    EditText input_ins, input_nomor, input_transaksi, input_idtransaksi, input_nama_pemilik, input_nominal_tagihan, input_admin, input_total;
    /**
     * Set once in onCreate from Intent extras, so any extra the caller left out stays null; most
     * are sent back unchanged as payment parameters, and newSaldo is set from the success
     * response.
     */
    String code, transcatinId, billAmount, feeAmount, totalAmount, refNo, billNumber, productName, customerName, ins, newSaldo;
    ModelUser modelUser = new ModelUser();
    TextView tv_header, tv_notifikasi, tv_saldo;
    /**
     * Created in field initializers with the activity as context, before onCreate runs; they are
     * first read in onCreate and rewritten only inside the response callbacks.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    Button btn_ok, btn_lupa_pin;
    PinEntryView input_pin;
    /**
     * Shared by LupaPin and AmbilDataProfil once created; the payment request goes to the app-wide
     * queue instead.
     */
    RequestQueue requestQueue;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_game_konfirmasi);

        // Logs a ScreenView analytics event naming this screen each time the activity is created.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("ScreenName", "KonfirmasiVoucherGameActivity");
        analytic.logEvent("ScreenView", params);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        setTitle("KONFIRMASI");
        mTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // modelUser supplies idTmoney, idFusion and token for every request made later from this
        // screen, so it must be loaded before any button can be pressed.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the stored profile, not from the server, and is refreshed only
        // when AmbilDataProfil succeeds.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));


        // All values arrive as strings; the amounts are formatted for display by TmoneyRupiah but
        // are sent to the server in their raw extra form.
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

        // input_nama_pemilik shows productName and input_transaksi shows billNumber, so the labels
        // in the layout and the field names do not line up one to one.
        input_transaksi.setText(billNumber);
        input_nomor.setText(transcatinId);
        input_idtransaksi.setText(transcatinId);
        input_nama_pemilik.setText(productName);
        input_nominal_tagihan.setText(TmoneyRupiah.convert(billAmount));
        input_admin.setText(TmoneyRupiah.convert(feeAmount));
        input_total.setText(TmoneyRupiah.convert(totalAmount));
        input_ins.setText(ins);

        // Writes the payment parameters to standard output before anything is sent.
        System.out.println("idTmoney " + modelUser.getIdTmoney());
        System.out.println("idFusion " + modelUser.getIdFusion());
        System.out.println("productCode " + code);
        System.out.println("billNumber " + billNumber);
        System.out.println("amount " + billAmount);
        System.out.println("transactionID " + transcatinId);
        System.out.println("refNo " + refNo);

        input_nomor.setEnabled(false);
        input_transaksi.setEnabled(false);
        input_idtransaksi.setEnabled(false);
        input_nama_pemilik.setEnabled(false);
        input_nominal_tagihan.setEnabled(false);
        input_admin.setEnabled(false);
        input_total.setEnabled(false);
        input_ins.setEnabled(false);
        // The watcher only hides the keyboard; it does not gate the pay button.
        input_pin.addTextChangedListener(pinWatcher);

        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN text is passed as typed, with no length check here, so even an empty or
                // short PIN is posted and the server's result code decides the outcome.
                BayarTagihanPayment(input_pin.getText().toString());
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked", "LupaPIN");
                analytic.logEvent("action", params);
                // The analytics event is logged before the reset request starts, so it is recorded
                // even if the request fails.
                LupaPin();
            }
        });
    }

    //Lupa Pin
    private void LupaPin() {
        TmoneyProgressDialog.show(this);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // Posts to TmoneyApp.baseURL plus resetPin; the body is the map built in getParams below.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing so that every branch, including the parse-error
                        // one, leaves no spinner on screen.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // matches takes a regular expression, but these codes contain no
                            // special characters, so it behaves like equals; RP-005 and any other
                            // code end up showing the same resultDesc dialog.
                            if (obj.getString("resultCode").matches("RP-005")) {
                                TmoneyDialog.showDialog1(VoucherGameKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // GL-007 clears both stored records before leaving, so the login
                                // screen starts with no saved session.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(VoucherGameKonfirmasiActivity.this, loginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP only removes activities above an
                                // existing login instance in the task; this activity is not
                                // finished here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                TmoneyDialog.showDialog1(VoucherGameKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                            // Wrapping the JSONException in a ParseError lets ErrorHandle report a
                            // malformed body the same way as a network failure.
                            ErrorHandle.onFailure(VoucherGameKonfirmasiActivity.this, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Network and HTTP failures dismiss the spinner and hand the error to ErrorHandle,
                // with no result-code handling.
                ErrorHandle.onFailure(VoucherGameKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields; a null getter result is placed in the map unchanged.
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // With a maximum retry count of -1, Volley has no retry left after the first failure, so
        // errors go straight to the error listener.
        objectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, -1, 1.0f));
        // This sets a process-wide system property, so it affects every later HttpURLConnection in
        // the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping before starting makes each resume restart TimerService with a key.interval of
        // 300000 ms (5 minutes) instead of leaving an earlier instance running.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        // Called on every touch or key event, so each interaction restarts TimerService with the
        // same 300000 ms interval as onResume.
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle extras = new Bundle();
        extras.putInt("key.interval", 300000);
        intent.putExtras(extras);
        startService(intent);
    }

    private void BayarTagihanPayment(final String pin) {
        // The spinner shown here is dismissed first thing in both the success and the error
        // listener.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // Posts to TmoneyApp.baseURLProd plus bayarTagihan, with the body from getParams below.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.bayarTagihan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println(response.toString());
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only resultCode "0" counts as success; lastBalance, productName,
                            // institution and addInfo must then all be present, because a missing
                            // key throws and lands in the catch block.
                            if (obj.getString("resultCode").equals("0")) {
                                newSaldo = obj.getString("lastBalance");
                                String pName = obj.getString("productName");
                                String institution = obj.getString("institution");
                                String message = "Pembelian Voucher " + pName + "\nberhasil!";
                                JSONObject objInfo = obj.getJSONObject("addInfo");

                                // lastSaldo and data are common to every institution; the branches
                                // below add only the addInfo keys that institution returns.
                                Intent intent = new Intent(VoucherGameKonfirmasiActivity.this, StatusTransaksiVoucherGameActivity.class);
                                intent.putExtra("lastSaldo", newSaldo);
                                intent.putExtra("data", message);

                                // Institution names are compared ignoring case, so a response of
                                // "garena" takes this branch and passes kodeVoucher and Pass; a
                                // name matching none of the seven branches starts no activity and
                                // leaves the user on this screen.
                                if (institution.equalsIgnoreCase("Garena")){
                                    intent.putExtra("kodeVoucher", objInfo.getString("Kode Voucher"));
                                    intent.putExtra("Pass", objInfo.getString("Pass"));
                                    intent.putExtra("institution", institution);
                                    // Each branch starts the status screen itself, so the activity
                                    // is launched only when an institution matched.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }else if (institution.equalsIgnoreCase("Steam")){
                                    intent.putExtra("kodeVoucher", objInfo.getString("Kode Voucher"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }else if (institution.equalsIgnoreCase("Gemscool")){
                                    intent.putExtra("serialNumber", objInfo.getString("Serial Number"));
                                    intent.putExtra("voucherCode", objInfo.getString("Voucher Code"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                else if (institution.equalsIgnoreCase("Megaxus")){
                                    intent.putExtra("managementCode", objInfo.getString("Management Code"));
                                    intent.putExtra("voucherCode", objInfo.getString("Voucher Code"));
                                    intent.putExtra("voucherPassword", objInfo.getString("Voucher Password"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }else if (institution.equalsIgnoreCase("Lyto")){
                                    intent.putExtra("serialNumber", objInfo.getString("Serial Number"));
                                    intent.putExtra("voucherCode", objInfo.getString("Voucher Code"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }else if (institution.equalsIgnoreCase("MOL")){
                                    intent.putExtra("serialNumber", objInfo.getString("Serial Number"));
                                    intent.putExtra("pinNumber", objInfo.getString("Pin Number"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }else if (institution.equalsIgnoreCase("Mogplay")){
                                    intent.putExtra("SN", objInfo.getString("SN"));
                                    intent.putExtra("SC", objInfo.getString("SC"));
                                    intent.putExtra("institution", institution);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            } else if (obj.getString("resultCode").equals("GL-010")) {
                                TmoneyDialog.showDialog1(VoucherGameKonfirmasiActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                                // Any other result code gets a custom dialog built from the
                                // dialog_eror layout instead of TmoneyDialog.
                                final Dialog dialog = new Dialog(VoucherGameKonfirmasiActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);
                                // tv_header, tv_notifikasi and btn_ok are activity fields,
                                // reassigned to the views of whichever error dialog was built
                                // last.
                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);
                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));

                                // Showing the dialog before the click listener is attached is fine
                                // because both run in the same main-thread callback, before any
                                // click can be handled.
                                dialog.show();

                                // Reload the profile so the displayed balance is current
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // The stored profile is replaced only when the refetch
                                        // succeeds.
                                        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                                        // cancel closes the dialog at once, while the profile
                                        // request it just started keeps running with its own
                                        // spinner.
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A parse failure here only prints the stack trace; the spinner was
                            // already dismissed, and no dialog is shown.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(VoucherGameKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // transactionType is fixed at "2", and amount is billAmount rather than
                // totalAmount, so the fee shown on screen is not sent as part of the amount.
                params.put("transactionType", "2");
                params.put("productCode", code);
                params.put("billNumber", billNumber);
                params.put("amount", billAmount);
                params.put("transactionID", transcatinId);
                params.put("refNo", refNo);
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Same single-attempt retry policy as the reset request, which matters here because the
        // request carries the PIN and a transaction ID.
        objectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, -1, 1.0f));
        System.setProperty("http.keepAlive", "false");
        // Queued through the TmoneyApp singleton rather than the requestQueue field created a few
        // lines above.
        TmoneyApp.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Refetches the profile with the given credentials; on success it replaces the stored profile
     * and the balance label, and on GL-007 it logs the user out.
     */
    private void AmbilDataProfil(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // Posts to TmoneyApp.baseURL plus profil, with no retry policy set, so Volley's default
        // policy for this queue applies.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // Any code other than "0" or GL-007 falls through with no dialog,
                            // leaving the stored profile and balance label unchanged.
                            if (obj.getString("resultCode").matches("0")) {

                                // The id is forced to 0 before storing, so the stored row gets the
                                // same id on every refresh.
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

                                // Delete then insert keeps a single stored profile; reading it
                                // back means the label shows what was actually stored rather than
                                // the in-memory object.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                // Same logout path as in LupaPin: clear both stored records, then
                                // open the login screen.
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(VoucherGameKonfirmasiActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            // Dismissed after the branches so the spinner stays up while the
                            // profile is written to storage.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            // The parse-error path only dismisses the spinner and prints the
                            // trace; the balance label keeps its old value.
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(VoucherGameKonfirmasiActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Goes through the activity's requestQueue field, created lazily above.
        requestQueue.add(objectRequest);
    }

    // Hides the keyboard once the six-digit PIN has been entered
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when the length becomes exactly 6: going from 5 to 6 characters hides the
            // keyboard, while deleting from 6 to 5 does nothing.
            if (s.length() == 6) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The window token comes from the view that currently has focus, which is expected
                // to be the PIN field while the user types into it.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
