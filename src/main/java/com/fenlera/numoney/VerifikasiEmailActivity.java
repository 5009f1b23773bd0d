/*
 * Handles an account-activation link opened in this screen. onCreate logs a screen view, takes an
 * activation code from the link's path and posts it, with the app's terminal and API key, to the
 * activation endpoint. A progress dialog stays up until one of the two request callbacks dismisses
 * it. The server's resultCode selects one of three dialog messages, and confirming any of them
 * opens the login screen. The request queue field is shared by the request and onDestroy, and
 * onResume and every user interaction restart TimerService with the same interval extra.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifikasiEmailActivity extends AppCompatActivity {

    RequestQueue requestQueue;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_email);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Aktivasi Akun "+ TmoneyApp.cobrandingName);
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "VerifikasiEmailActivity");
        analytic.logEvent("ScreenView", bundle);

        // The activation code is the second path segment of the link, before the first dot
        Intent intent = getIntent();
        // For a link path such as /x/ABC123.html the segments are "x" and "ABC123.html", so
        // parts[0] is "ABC123". The dot is escaped because split takes a regex, and a segment with
        // no dot is passed on whole.
        String first = intent.getData().getPathSegments().get(1);
        String[] parts = first.split("\\.");
        System.out.println("ini f "+first);
        System.out.println("ini  "+parts[0]);

        aktivasi(parts[0]);

    }

    private void aktivasi(final String kode){
        TmoneyProgressDialog.show(VerifikasiEmailActivity.this);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(VerifikasiEmailActivity.this);
        // The POST goes to baseURL plus the aktivasi path. Both callbacks dismiss the progress
        // dialog first, so it closes on success, on failure and on unparseable replies.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.aktivasi,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // A missing resultCode throws JSONException. The progress dialog is
                            // already closed by then, and a failure dialog is shown.
                            String code = obj.getString("resultCode");
                            // matches tests the whole string, so only an exact "185" shows the
                            // server's own resultDesc. Code "0" shows a fixed success text, and
                            // any other code shows the failure text.
                            if(code.matches("185")) {
                                ShowDialogCekEmail("Sukses", obj.getString("resultDesc"));
                            }
                            else if(code.matches("0")){
                                ShowDialogCekEmail("Aktivasi Sukses", "Silakan cek email Anda untuk melihat informasi data personal akun Anda, yaitu email akun, password, dan PIN.");
                            }
                            else{
                                ShowDialogCekEmail("Gagal", "Aktivasi akun anda gagal");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowDialogCekEmail("Gagal", "Aktivasi akun anda gagal");
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        // Transport and HTTP errors go to the shared ErrorHandle instead of the
                        // activation dialog, so the login redirect below is not offered in this
                        // case.
                        ErrorHandle.onFailure(VerifikasiEmailActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", kode);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // The 12500 ms timeout with 0 retries and a 0 backoff multiplier means one attempt only,
        // so a slow server ends in the error listener and no second activation is sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(12500,0,0.0F));
        requestQueue.add(stringRequest);
    }

    public void ShowDialogCekEmail(String header, String isi){
        TmoneyDialog.showDialog1(VerifikasiEmailActivity.this, header, isi, new DialogActions() {

            @Override
            public void yesClicked(Dialog dialog) {
                // Every dialog outcome, success or failure, leads to the login screen once the
                // user confirms.
                Intent intent = new Intent(VerifikasiEmailActivity.this, loginActivity.class);
                // CLEAR_TOP removes any activities above an existing login screen in the task, so
                // back does not return here.
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void noClicked(Dialog dialog) {

            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy before any queue was created. Stopping it halts the
        // queue's dispatchers after this screen closes.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping before starting makes each call a fresh start carrying the 300000 interval
        // extra. onUserInteraction repeats these same steps on every touch or key press.
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);

        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent i = new Intent(getBaseContext(), TimerService.class);
        stopService(i);

        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        i.putExtras(b);
        startService(i);
    }
}
