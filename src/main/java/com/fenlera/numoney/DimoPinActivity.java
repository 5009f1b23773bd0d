/*
 * Lets a signed-in user confirm their PIN before a payment flow. Once six digits are typed, the
 * PIN is posted to a check endpoint, and on result code 0 it is handed to DimoActivity as an
 * extra. The forgotten-PIN button sends a reset request. PayDino posts an inquiry-ack JSON body
 * carrying the PIN and the stored credentials. All three requests share one lazily created Volley
 * queue, show a progress dialog first and dismiss it in every response and error callback, and
 * read the user record that onCreate loads from the local database, so onCreate must run before
 * any request is built.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PinEntryView;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DimoPinActivity extends AppCompatActivity {
    /**
     * Holds the resultDesc of the most recent payment reply, which is shown in the failure
     * dialogs.
     */
    String body;
    String header;
    TextView tv_saldo, tv_header, tv_notifikasi, tv_status;
    Button btn_ok, btn_batal, btn_buat_token, btn_lupa_pin;
    PinEntryView input_pin;
    String pinCode;
    /**
     * Replaced in onCreate by the stored user, so the empty instance only covers the time before
     * that; every request reads idTmoney, idFusion and token from it.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * Both datasources are built in field initializers with the activity itself as their context.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    /**
     * Created by the first request that finds it null and reused by all later ones.
     */
    RequestQueue requestQueue;
    Intent intent;
    /**
     * Set true only when a payment reply's resultCode is exactly "0".
     */
    Boolean isSukses = false;
    /**
     * Overwritten in onCreate from the "start" extra, which reads false when absent; payment
     * success, a reply parse failure or a network error clear it, while GL-010 and other result
     * codes leave it as it was.
     */
    Boolean isStart = true;
    private FirebaseAnalytics analytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimo_pin);

        Toolbar toolbar =
                findViewById(R.id.toolbar);
        toolbar.setTitle("Input PIN");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Makes the toolbar's up arrow act exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        analytic = FirebaseAnalytics.getInstance(DimoPinActivity.this);
        Bundle b = new Bundle();
        b.putString("ScreenName",
                "DimoPinActivity");
        // Records a screen view under the event name "ScreenView" with this class name as the
        // parameter.
        analytic.logEvent("ScreenView", b);


        modelUser = userDb.getUser();

        intent = getIntent();
        // Reads the "start" flag from the launching intent, overriding the field's initial true.
        isStart = intent.getBooleanExtra("start", false);
        tv_status = findViewById(R.id.tv_status);
        input_pin = findViewById(R.id.input_pin);
        btn_buat_token = findViewById(R.id.btn_input_pin);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);
        modelProfil = profilDb.getProfil();
        // Hidden here and never made visible again in this class, so the text watcher is the
        // visible route to inputPin; the click listener below still routes there.
        btn_buat_token.setVisibility(View.GONE);

        btn_buat_token.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputPin();
            }
        });
        // Entering the sixth digit triggers the PIN check without any button press.
        input_pin.addTextChangedListener(pinWatcher);
        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("ButtonClicked",
                        "LupaPIN");
                analytic.logEvent("action", b);

                LupaPin();
            }
        });
    }

    /**
     * Asks the backend to reset the user's PIN with the stored identifiers and then reports the
     * outcome. GL-007 wipes local session data and returns to login; any other code, including
     * RP-005, just shows the server's resultDesc.
     */
    private void LupaPin() {
        TmoneyProgressDialog.show(this);
        // Lazy creation lets whichever request runs first build the queue for all the others.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(DimoPinActivity.this);
        // Posts form fields from getParams to baseURL plus the resetPin path and expects a JSON
        // string in reply.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.resetPin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // matches tests the whole string as a regex, so "RP-005" matches only that
                    // exact code; "RP-0050" would fall through to the else branch.
                    if (obj.getString("resultCode").matches("RP-005")) {
                        TmoneyDialog.showDialog1(DimoPinActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    } else if (obj.getString("resultCode").matches("GL-007")) {
                        // Deletes both the user and profile rows before opening login, so the next
                        // launch has no stored token to reuse.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent i = new Intent(DimoPinActivity.this, loginActivity.class);
                        // CLEAR_TOP removes activities above an existing login screen in the task;
                        // this activity does not call finish itself.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        TmoneyDialog.showDialog1(DimoPinActivity.this, "Info", obj.getString("resultDesc"), new DialogActions() {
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
                    // Wraps the JSON failure in a ParseError so ErrorHandle receives a VolleyError
                    // just as it does from the network error path.
                    ErrorHandle.onFailure(DimoPinActivity.this, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(DimoPinActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // With a retry count of -1, DefaultRetryPolicy has no attempt left after the first
        // failure, so each request is sent once and is never retried.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This system property is process-wide, so it turns off HTTP keep-alive for every later
        // connection in the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed placeholder entry so the saved state bundle is never empty when it reaches
        // the framework.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends a payment confirmation for one invoice and records the outcome in isSukses, isStart
     * and body. Code "0" marks success without any dialog. GL-010 shows resultDesc and clears the
     * PIN field for another try, and every other code shows resultDesc but keeps the entered PIN.
     */
    private void PayDino(String invoiceId, String merchantName, int originalAmount, int paidAmount, int amountOfDiscount, String discountType, int numberOfCoupons, String loyaltyProgramName, int tipAmount, int pointsRedeemed, int amountRedeemed, String pinCode) throws JSONException {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(DimoPinActivity.this);
        // The body is assembled by string concatenation. String arguments pass through
        // JSONObject.quote so quotes and backslashes are escaped, and numbers are wrapped in
        // quotes, so paidAmount 15000 becomes "value":"15000". A null string argument becomes the
        // text "null" via String.valueOf, not a JSON null.
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.POST,
                TmoneyApp.DimoPayment,

                new JSONObject(
                        "{\"type\":\"inquiry-ack\",\"contents\":[{\"id\":\"invoiceID\",\"value\":" + JSONObject.quote(String.valueOf(invoiceId)) + "},{\"id\":\"paidAmount\",\"value\":\"" + paidAmount + "\"},{\"id\":\"merchantName\",\"value\":" + JSONObject.quote(String.valueOf(merchantName)) + "},{\"id\":\"tipAmount\",\"value\":\"" + tipAmount + "\"},{\"id\":\"discAmount\",\"value\":\"" + amountOfDiscount + "\"},{\"id\":\"NOC\",\"value\":\"" + numberOfCoupons + "\"},{\"id\":\"discType\",\"value\":" + JSONObject.quote(String.valueOf(discountType)) + "},{\"id\":\"loyaltyName\",\"value\":" + JSONObject.quote(String.valueOf(loyaltyProgramName)) + "},{\"id\":\"pointsRedeemed\",\"value\":\"" + pointsRedeemed + "\"},{\"id\":\"amountRedeemed\",\"value\":\"" + amountRedeemed + "\"},{\"id\":\"pinCode\",\"value\":" + JSONObject.quote(String.valueOf(pinCode)) + "},{\"id\":\"idTmoney\",\"value\":" + JSONObject.quote(String.valueOf(modelUser.getIdTmoney())) + "},{\"id\":\"idFusion\",\"value\":" + JSONObject.quote(String.valueOf(modelUser.getIdFusion())) + "},{\"id\":\"token\",\"value\":" + JSONObject.quote(String.valueOf(modelUser.getToken())) + "}]}"
                ),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the captured arguments on every reply; originalAmount appears only
                        // here, not in the request body.
                        System.out.println("data dimo = " + invoiceId + " , " + merchantName + " , " + originalAmount + " , " + paidAmount + " , " + amountOfDiscount + " , " + discountType + " , " + numberOfCoupons + " , " + loyaltyProgramName + " , " + tipAmount + " , " + pointsRedeemed + " , " + amountRedeemed);
                        try {
                            TmoneyProgressDialog.dismiss();
                            System.out.println(response.toString());

                            body = response.getString("resultDesc");
                            // A result code of "0" must be exactly that string; "00" would take
                            // the failure branch.
                            if (response.getString("resultCode").matches("0")) {
                                isSukses = true;
                                isStart = false;
                            } else if (response.getString("resultCode").matches("GL-010")) {
                                TmoneyDialog.showDialog1(DimoPinActivity.this, "INFO", body, new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });
                                // Only this result code clears the PIN field; the generic failure
                                // branch below leaves it filled.
                                input_pin.setText("");

                            } else {
                                TmoneyDialog.showDialog1(DimoPinActivity.this, "INFO", body, new DialogActions() {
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
                            // The progress dialog was already dismissed at the top of the try
                            // block, so a missing key only flips isStart.
                            isStart = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(DimoPinActivity.this, error);
                        isStart = false;
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every payment request carries a Basic Authorization header built by the helper
                // below instead of form parameters.
                return createBasicAuthHeader("YOUR_USERNAME", "YOUR_PASSWORD");
            }

            Map<String, String> createBasicAuthHeader(String username, String password) {
                Map<String, String> headerMap = new HashMap<String, String>();

                String credentials = username + ":" + password;
                // NO_WRAP keeps the Base64 output on one line with no trailing newline, which a
                // header value requires; "a:b" encodes to "YTpi".
                String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headerMap.put("Authorization", "Basic " + encodedCredentials);

                return headerMap;
            }

        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Validates the PIN with the backend before the payment screen is opened. The PIN travels as a
     * form field alongside the stored identifiers. Only result code "0" moves on; any other code
     * or an unparseable reply shows a dialog whose OK button clears the field.
     */
    private void checkPIN(final String pin) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(DimoPinActivity.this);
        // Targets baseURLProd, unlike the reset request, which uses baseURL.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.checkpin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The spinner is dismissed before parsing, so a malformed reply removes it
                    // before its message is shown.
                    TmoneyProgressDialog.dismiss();
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // Same whole-string regex match as elsewhere, so only the exact reply "0"
                    // counts as a valid PIN.
                    if (obj.getString("resultCode").matches("0")) {

                        Intent i = new Intent(DimoPinActivity.this, DimoActivity.class);
                        // The verified PIN is passed as the "pincode" extra, and this activity
                        // stays on the back stack beneath DimoActivity.
                        i.putExtra("pincode", pin);
                        startActivity(i);

                    } else {
                        // The fixed message replaces the server's resultDesc, so every non-zero
                        // code looks the same to the user.
                        TmoneyDialog.showDialog1(DimoPinActivity.this, "INFO", "PIN yang anda masukkan tidak valid di dalam sistem kami", new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                input_pin.setText("");
                                dialog.dismiss();

                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply gets its own retry message, and OK empties the field so
                    // the watcher fires again on the next six digits.
                    TmoneyDialog.showDialog1(DimoPinActivity.this, "INFO", "Terjadi kesalahan, silakan coba lagi", new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            input_pin.setText("");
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
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(DimoPinActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // The PIN is sent as entered; inputPin guarantees it has at least six characters.
                params.put("pin", pin);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Guards the PIN check: an empty field and a field shorter than six characters each get their
     * own prompt, and anything of six or more characters goes to checkPIN.
     */
    private void inputPin() {
        // matches("") is true only for an empty string, so this branch catches a blank field
        // before the length test.
        if (input_pin.getText().toString().matches("")) {
            TmoneyDialog.showDialog1(this, "INFO", "Masukkan PIN anda", new DialogActions() {
                @Override
                public void yesClicked(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void noClicked(Dialog dialog) {

                }
            });
        } else if (input_pin.getText().toString().length() < 6) {
            TmoneyDialog.showDialog1(this, "INFO", "Masukkan PIN anda 6 digit", new DialogActions() {
                @Override
                public void yesClicked(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void noClicked(Dialog dialog) {

                }
            });
        } else {
            // Reached from the watcher with exactly six characters, or from the button with six or
            // more.
            checkPIN(input_pin.getText().toString());
        }
    }

    // Hides the keyboard and checks the PIN once all 6 digits are entered
    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when the length becomes exactly 6, so typing a seventh character or
            // deleting back down does not re-send the check.
            if (s.length() == 6) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the request starts, so the progress dialog and any
                // result dialog are not covered by it.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // The field holds six characters at this point, so inputPin's checks pass and it
                // goes straight to checkPIN.
                inputPin();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
