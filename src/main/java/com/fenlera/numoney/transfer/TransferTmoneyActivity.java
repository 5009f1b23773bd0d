/*
 * Android screen that sends a transfer inquiry for a destination account (the email field) and an
 * amount, then routes on the server's resultCode. onCreate loads the stored user and profile
 * first; the user's ids and token from that load go into the POST form built by getParams. Code
 * "0" passes the returned transaction details to TransferTmoneyKonfirmasiActivity. Code "GL-007"
 * wipes the local user and profile and opens the login screen. Any other code shows resultDesc in
 * a dialog. onResume and every user interaction restart TimerService with the same interval.
 */
package com.fenlera.numoney.transfer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferTmoneyActivity extends AppCompatActivity {

    Button btn_transfer, btn_ok;
    TextView tv_saldo, tv_header, tv_notifikasi;
    EditText input_email, input_nominal;

    /**
     * Both models are replaced in onCreate by what the datasources return, so the defaults here
     * only matter before that point.
     */
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private CountDownTimer timer;

    RequestQueue requestQueue;

    /**
     * Filled only by a successful inquiry response and copied straight into the confirmation
     * Intent; they keep the values from the last success until another one overwrites them.
     */
    String transcatinId, refNo, amount, feeAmount, totalAmount, destName;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_tmoney);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("TRANSFER t-money NU Money");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Logs a ScreenView event on each creation of this screen, not on each return to it.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TransferTmoneyActivity");
        analytic.logEvent("ScreenView", bundle);

        //Back Button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run before any inquiry, because getParams reads the ids and token from modelUser.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_saldo = findViewById(R.id.tv_saldo);
        // The balance comes from the locally stored profile and is formatted once here; nothing on
        // this screen refreshes it after a transfer.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        input_email = findViewById(R.id.input_email);
        input_nominal = findViewById(R.id.input_nominal);
        btn_transfer = findViewById(R.id.btn_transfer);
        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click event is logged before validation, so taps rejected for empty fields
                // are counted too.
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "Transfer");
                analytic.logEvent("action", bundle);

                // String.matches("") is true only for an empty string, so a field holding just
                // spaces passes and is sent as typed.
                if (input_email.getText().toString().matches("") || input_nominal.getText().toString().matches("")) {
                    ShowDialogCekEmail("Info", "Harap isi semua field yang ada");
                } else {
                    TransferTmoneyInquiry(input_email.getText().toString(), input_nominal.getText().toString());
                }

            }
        });
    }

    //SHOW DIALOG CEK EMAIL
    public void ShowDialogCekEmail(String header, String body){
        // Single-button info dialog: yes only dismisses it and the no callback does nothing.
        TmoneyDialog.showDialog1(this, header, body, new DialogActions() {
            @Override
            public void yesClicked(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void noClicked(Dialog dialog) {

            }
        });
    }

    //TRANSFER UTAMA
    private void TransferTmoneyInquiry(final String email, final String nominal) {
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        System.out.println(email);
        System.out.println(nominal);

        // Shown before the request is queued; both the success and error listeners dismiss it
        // first thing, so it also closes when the response fails to parse.
        TmoneyProgressDialog.show(TransferTmoneyActivity.this);
        // The request queue is built on the first inquiry and reused by later ones.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(TransferTmoneyActivity.this);
        }

        // Volley delivers the raw response body as a String to the listener on the main thread,
        // which parses it itself.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.transtmoney,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            // getString throws JSONException for any missing key, which lands in
                            // the catch below. In the success branch, a key missing partway leaves
                            // the earlier fields assigned and skips navigation.
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());

                            // matches treats its argument as a regex, but "0" and "GL-007" contain
                            // no special characters, so each is an exact comparison.
                            if (obj.getString("resultCode").matches("0")){
                                //RESULT SUCCESS
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                amount = obj.getString("amount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                destName = obj.getString("destName");

                                // The extra names, including "transcatinId", are plain strings
                                // that the receiving activity has to read under exactly these
                                // names.
                                Intent i = new Intent(TransferTmoneyActivity.this, TransferTmoneyKonfirmasiActivity.class);
                                i.putExtra("refNo", refNo);
                                i.putExtra("transcatinId", transcatinId);
                                i.putExtra("amount", amount);
                                i.putExtra("email", email);
                                i.putExtra("feeAmount", feeAmount);
                                i.putExtra("totalAmount", totalAmount);
                                i.putExtra("destName", destName);
                                startActivity(i);

                            }
                            else if (obj.getString("resultCode").matches("GL-007")){
                                // Deletes the stored user and profile before going to login, so
                                // the next screen starts without the old token.
                                userDb.deleteUser();
                                profilDb.deleteProfil();

                                Intent intent = new Intent(TransferTmoneyActivity.this, loginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
                                // existing login activity in the task; this activity is not
                                // finished explicitly.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            else {

                                // A new dialog is built on every such response. tv_header,
                                // tv_notifikasi and btn_ok are repointed at its views each time,
                                // so they only ever refer to the latest dialog.
                                final Dialog dialog = new Dialog(TransferTmoneyActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                // Cancelable, so Back or a touch outside closes it as well as the
                                // OK button.
                                dialog.setCancelable(true);

                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));

                                dialog.show();

                                //OK BUTTON
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures are wrapped as a Volley ParseError, so ErrorHandle
                            // gets the same type of input as on the network error path.
                            ErrorHandle.onFailure(TransferTmoneyActivity.this, new ParseError(e));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for network failures and for responses Volley treats as errors.
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(TransferTmoneyActivity.this, error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("transactionType", "1");
                params.put("destAccount", email);
                params.put("amount", nominal);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Queueing is asynchronous; this method returns at once and the outcome arrives only
        // through the listeners above.
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //TIMER PAGE
    @Override
    protected void onResume() {
        super.onResume();
        // The service is stopped before it is started, so each start hands it key.interval 300000
        // afresh rather than adding to a running countdown.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    //TIMER USER INTERACTION
    @Override
    public void onUserInteraction() {
        // Android calls this for each key, touch or trackball event sent to the activity, so every
        // interaction restarts TimerService the same way onResume does.
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
