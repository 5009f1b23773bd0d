/*
 * Runs a QR payment flow through the PayByQR SDK. On creation it reads a cached user API key from
 * private preferences; if none is stored, it first posts the user's id to the backend for a key
 * and starts the SDK only after that succeeds. The SDK pulls the key back through
 * callbackGenerateUserAPIKey. When the user confirms an invoice, the SDK calls callbackPayInvoice,
 * which posts the invoice fields and the PIN from the launching intent to the payment endpoint.
 * The result goes back to the SDK through notifyTransaction on the instance held in payByQRSDK, so
 * a payment depends on modulPayByQr having run first.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dimo.PayByQR.PayByQRSDK;
import com.dimo.PayByQR.PayByQRSDKListener;
import com.dimo.PayByQR.UserAPIKeyListener;
import com.dimo.PayByQR.model.InvoiceModel;
import com.dimo.PayByQR.model.LoyaltyModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK's listener interface. Beyond logging, only key supply, invoice payment, EULA
 * state and SDK closing carry logic; the other callbacks return a fixed value or do nothing.
 */
public class DimoActivity extends AppCompatActivity implements PayByQRSDKListener{
    /**
     * Created the first time either request method runs, then reused by both.
     */
    RequestQueue requestQueue;
    /**
     * Serves both as the name of the private preferences file and as the key stored inside it.
     */
    private static final String PREF_USERAPIKEY = "userapikey";
    UserDatasource userDb;
    ModelUser modelUser = new ModelUser();
    /**
     * userKeyApi holds the SDK user key, loaded in onCreate and replaced by a fetched value;
     * pinCode comes from the launching intent and is sent with every payment.
     */
    String userKeyApi,pinCode;
    private FirebaseAnalytics analytic;
    /**
     * Default for a missing stored key; onCreate treats a key equal to it as absent.
     */
    private final String DefaultPasswordValue = "";
    FragmentManager fm;
    FragmentTransaction ft;
    Fragment eulaFragment;
    /**
     * Assigned by modulPayByQr; PayDino's handlers call notifyTransaction on it, so it must be set
     * before any payment is sent.
     */
    PayByQRSDK payByQRSDK;


    public DimoActivity() {
        userDb = new UserDatasource(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before the key check below, which calls equals on userKeyApi.
        loadPreferences();
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("ScreenName", "DimoActivity");
        analytic.logEvent("ScreenView", params);

        // May be null if the caller sent no extra; PayDino then sends the word null as the PIN,
        // because String.valueOf turns a null reference into that text.
        pinCode = getIntent().getStringExtra("pincode");

        // Replaces the placeholder model; the stored user's ids and token are read later when the
        // request bodies are built.
        modelUser = userDb.getUser();
        try{
            // With no cached key, a key is fetched first and the fetch's success handler starts
            // the SDK; otherwise the SDK starts at once in module 1 with the EULA flag true.
            if(userKeyApi.equals("")) {
                DimoUserApiKey(modelUser.getIdTmoney());

            } else{
                modulPayByQr(true,1);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies no custom EULA fragment and only logs the call.
     */
    @Override
    public android.support.v4.app.Fragment callbackShowEULA() {
        Log.d("SampleIntegration", "Callback EULA Fragment");

        return null;
    }

    @Override
    public void callbackEULAStateChanged(boolean b) {
        Log.d("SampleIntegration", "Callback EULA State Change");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(DimoActivity.this);
        sharedPref.edit();

        // The activity's result is set to cancelled only when the SDK reports module 3; this
        // activity itself starts module 1.
        if(PayByQRSDK.getModule()==3){
            setResult(RESULT_CANCELED);
        }
    }




    /**
     * Hands the SDK whatever userKeyApi holds, which onCreate or the key request's handler has set
     * before the SDK was started.
     */
    @Override
    public void callbackGenerateUserAPIKey(UserAPIKeyListener userAPIKeyListener) {
        userAPIKeyListener.setUserAPIKey(userKeyApi);
    }

    @Override
    public boolean callbackInvalidQRCode() {
        // Returns true for every invalid code; what that value controls is decided by the SDK.
        return true;
    }

    @Override
    public void callbackUserHasCancelTransaction() {
    }

    /**
     * Called by the SDK with the invoice the user confirmed. Its integer fields are turned into
     * strings for an intent aimed at the PIN screen, and all fields plus pinCode are passed to
     * PayDino.
     */
    @Override
    public void callbackPayInvoice(InvoiceModel invoiceModel) {
        String OrginalAmountt = Integer.toString(invoiceModel.originalAmount);
        String PaidAmount = Integer.toString(invoiceModel.paidAmount);
        String Discount = Integer.toString(invoiceModel.amountOfDiscount);
        String NOC = Integer.toString(invoiceModel.numberOfCoupons);
        String tip = Integer.toString(invoiceModel.tipAmount);
        String pointR = Integer.toString(invoiceModel.pointsRedeemed);
        String amountR = Integer.toString(invoiceModel.amountRedeemed);
        Intent intent = new Intent(DimoActivity.this, DimoPinActivity.class);
        intent.putExtra("invoiceID", invoiceModel.invoiceID);
        intent.putExtra("merchantName", invoiceModel.merchantName);
        intent.putExtra("originalAmount", OrginalAmountt);
        intent.putExtra("paidAmount", PaidAmount);
        intent.putExtra("amountOfDiscount", Discount);
        intent.putExtra("discountType", invoiceModel.discountType);
        intent.putExtra("numberOfCoupons", NOC);
        intent.putExtra("loyaltyProgramName", invoiceModel.loyaltyProgramName);
        intent.putExtra("tipAmount", tip);
        intent.putExtra("pointsRedeemed", pointR);
        intent.putExtra("amountRedeemed", amountR);
        intent.putExtra("start",true);

        System.out.println(invoiceModel.invoiceID+" "+invoiceModel.merchantName+" "+invoiceModel.originalAmount+" "+invoiceModel.paidAmount+" " +
        ""+invoiceModel.amountOfDiscount+" "+invoiceModel.discountType+" "+invoiceModel.numberOfCoupons+" "+invoiceModel.loyaltyProgramName+" "+
                invoiceModel.tipAmount+" "+invoiceModel.pointsRedeemed+" "+invoiceModel.amountRedeemed);

        try{
            // Sends the payment to the backend; the SDK learns the outcome only through
            // notifyTransaction in PayDino's response and error handlers.
            PayDino(invoiceModel.invoiceID,invoiceModel.merchantName,invoiceModel.originalAmount,invoiceModel.paidAmount,invoiceModel.amountOfDiscount,invoiceModel.discountType,
                    invoiceModel.numberOfCoupons,invoiceModel.loyaltyProgramName,invoiceModel.tipAmount,invoiceModel.pointsRedeemed,invoiceModel.amountRedeemed,pinCode);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean callbackTransactionStatus(int i, String s) {
        return false;
    }

    @Override
    public void callbackShowDialog(Context context, int i, String s, LoyaltyModel loyaltyModel) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry to the outgoing bundle before the superclass writes its own state, so
        // the saved bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void callbackSDKClosed() {
        // The activity is finished only for module 3; MainActivity is started in every case.
        if (PayByQRSDK.getModule() == 3){
            finish();
        }
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void callbackLostConnection() {

    }

    @Override
    public boolean callbackUnknowError() {
        return false;
    }

    @Override
    public void callbackAuthenticationError() {

    }


    /**
     * Posts the user's id to the user-key endpoint. On result code 0 it caches the returned key
     * and starts the SDK in module 1. Because onCreate skips this call while a key is stored, the
     * request runs once per cached key.
     */
    private void DimoUserApiKey(String idTmoney) throws JSONException {
        // Shown before the body is built; the response and error handlers dismiss it.
        TmoneyProgressDialog.show(DimoActivity.this);
        // Request body is a type tag plus a contents array of id/value pairs, the same shape
        // PayDino uses.
        JSONObject jsonObject = new JSONObject(
                "{" +
                        "\"type\":\"userAPIKey\"," +
                        "\"contents\":" +
                        "[{ \"id\" : \"idTmoney\",  \"value\" : \"" + idTmoney + "\" }]" +
                        "}"
        );


        // One request queue is created on first use and shared by later calls.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(DimoActivity.this);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,TmoneyApp.DimoBaseURL + TmoneyApp.DimoUserApiKey , jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    TmoneyProgressDialog.dismiss();
                    // matches tests the whole string as a pattern, so only a code of exactly 0
                    // passes, not one that merely contains 0.
                    if(response.getString("resultCode").matches("0")){
                        userKeyApi = response.getString("userApiKey");
                        // Only this branch caches the key, so a later launch skips the request.
                        savePreferences(userKeyApi);
                        modulPayByQr(true,1);

                    }else if(response.getString("resultCode").matches("FS-031")){
                        // FS-031 also yields a key and starts the SDK, but the key is not saved,
                        // so the next launch asks the server again.
                        userKeyApi = response.getString("userApiKey");
                        modulPayByQr(true,1);
                    }else{
                        // Any other code shows the server's status and resultDesc in a dialog
                        // whose confirm button only closes it; the SDK is not started.
                        TmoneyDialog.showDialog1(DimoActivity.this, response.getString("status"), response.getString("resultDesc"), new DialogActions() {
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
                    // A missing resultCode, userApiKey, status or resultDesc ends here: the dialog
                    // closes and the SDK is not started.
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure closes the dialog and passes the error to the shared
                // handler; the SDK is not started.
                TmoneyProgressDialog.dismiss();

                error.printStackTrace();
                ErrorHandle.onFailure(DimoActivity.this, error);

            }

        }

        ){

            // Volley asks for headers when it sends the request; each request carries a Basic
            // Authorization header built from the two names below.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return createBasicAuthHeader("DIMO_API_USERNAME", "DIMO_API_PASSWORD");
            }

            Map<String, String> createBasicAuthHeader(String username, String password) {
                Map<String, String> headerMap = new HashMap<String, String>();
                String credentials = username+":"+password;
                // NO_WRAP keeps the Base64 output on one line, since a line break would split the
                // header value; for example user:pw becomes dXNlcjpwdw==.
                String encodedCredentials = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
                headerMap.put("Authorization", "Basic "+encodedCredentials);
                return headerMap;
            }

        };
        // With a maximum of -1 retries, Volley's retry check fails on the first timeout, so this
        // request is sent once and never repeated; the timeout passed is 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        // Sets a process-wide property that turns off HTTP keep-alive for HttpURLConnection; it
        // affects every later HTTP connection in the app, not only this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the confirmed invoice to the payment endpoint and reports the outcome to the SDK.
     * Result code 0 gives status 0; GL-004 gives status 12 with the server's description; any
     * other code or a network error gives status 12 with a fixed failure text.
     */
    private void PayDino(String invoiceID, String merchantName, int originalAmount,int paidAmount, int amountOfDiscount, String discountType,int numberOfCoupons,
                         String loyaltyProgramName,int tipAmount, int pointsRedeemed, int amountRedeemed, String pincode) throws JSONException {
        // Dismissed by both handlers. In the body below, integer fields are written inside quotes,
        // so a paidAmount of 15000 is sent as the string "15000", not as a number.
        TmoneyProgressDialog.show(DimoActivity.this);
        // Text values are quoted and escaped so they cannot alter the request structure
        JSONObject jsonObject = new JSONObject(
                "{" +
                        "\"type\":\"inquiry-ack\"," +
                        "\"contents\":" +
                        "[{ \"id\" : \"invoiceID\",  \"value\" : " + JSONObject.quote(String.valueOf(invoiceID)) + " }," +
                        "{ \"id\" : \"paidAmount\",  \"value\" : \"" + paidAmount + "\" }," +
                        "{ \"id\" : \"merchantName\",  \"value\" : " + JSONObject.quote(String.valueOf(merchantName)) + " }," +
                        "{ \"id\" : \"tipAmount\",  \"value\" : \"" + tipAmount + "\" }," +
                        "{ \"id\" : \"discAmount\",  \"value\" : \"" + amountOfDiscount + "\" }," +
                        "{ \"id\" : \"NOC\",  \"value\" : \"" + numberOfCoupons + "\" }," +
                        "{ \"id\" : \"discType\",  \"value\" : " + JSONObject.quote(String.valueOf(discountType)) + " }," +
                        "{ \"id\" : \"loyaltyName\",  \"value\" : " + JSONObject.quote(String.valueOf(loyaltyProgramName)) + " }," +
                        "{ \"id\" : \"pointsRedeemed\",  \"value\" : \"" + pointsRedeemed + "\" }," +
                        "{ \"id\" : \"amountRedeemed\",  \"value\" : \"" + amountRedeemed + "\" }," +
                        "{ \"id\" : \"pinCode\",  \"value\" : " + JSONObject.quote(String.valueOf(pincode)) + " }," +
                        "{ \"id\" : \"idTmoney\",  \"value\" : \"" + modelUser.getIdTmoney() + "\" }," +
                        "{ \"id\" : \"idFusion\",  \"value\" : \"" + modelUser.getIdFusion() + "\" }," +
                        "{ \"id\" : \"terminal\",  \"value\" : \"" + TmoneyApp.terminalApp + "\" }," +
                        "{ \"id\" : \"apiKey\",  \"value\" : \"" + TmoneyApp.publicKeyApp + "\" }," +
                        "{ \"id\" : \"token\",  \"value\" : \"" + modelUser.getToken() + "\" }]" +
                        "}"
        );


        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(DimoActivity.this);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, TmoneyApp.DimoBaseURL + TmoneyApp.DimoPayment, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Prints the values captured from PayDino's parameters, which the anonymous
                // listener can read because they are effectively final.
                System.out.println("data dimo = "+invoiceID+" , "+ merchantName+" , "+originalAmount+" , "+paidAmount+" , "+amountOfDiscount+" , "+discountType+" , "+numberOfCoupons+" , "+ loyaltyProgramName+" , "+
                tipAmount+" , "+pointsRedeemed+" , "+amountRedeemed);
                try {
                    // Dismissed before any parsing, so a malformed response still closes the
                    // dialog.
                    TmoneyProgressDialog.dismiss();
                    System.out.println(response.toString());
                    if(response.getString("resultCode").matches("0")){
                        // Status 0 reports success; status 12 is used for every failure below.
                        payByQRSDK.notifyTransaction(0, "Terima kasih telah melakukan transaksi menggunakan aplikasi t-money NU Money.", true);
                    } else if(response.getString("resultCode").matches("GL-004")){
                        // GL-004 forwards the server's own description to the SDK instead of the
                        // fixed text.
                        payByQRSDK.notifyTransaction(12, response.getString("resultDesc"), true);
                    } else{
                        payByQRSDK.notifyTransaction(12, "PAYMENT FAILED", true);
                    }
                } catch (JSONException e) {
                    // If resultCode or resultDesc is missing, no notifyTransaction call is made
                    // from this handler.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();

                error.printStackTrace();
                ErrorHandle.onFailure(DimoActivity.this, error);
                // Unlike a failed key request, a failed payment is also reported to the SDK, after
                // the shared error handler runs.
                payByQRSDK.notifyTransaction(12, "PAYMENT FAILED", true);

            }

        }

        ){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return createBasicAuthHeader("DIMO_API_USERNAME", "DIMO_API_PASSWORD");
            }

            Map<String, String> createBasicAuthHeader(String username, String password) {
                Map<String, String> headerMap = new HashMap<String, String>();
                String credentials = username+":"+password;
                String encodedCredentials = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
                headerMap.put("Authorization", "Basic "+encodedCredentials);
                return headerMap;
            }

        };
        // Uses Volley's default timeout instead of 0, still with -1 retries, so a payment that
        // times out is never resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, 1.0f));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(jsonObjectRequest);
    }



    private void savePreferences(String apikey) {
        SharedPreferences settings = getSharedPreferences(PREF_USERAPIKEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_USERAPIKEY, apikey);
        // commit writes synchronously, so the key is stored before the caller starts the SDK on
        // its next line.
        editor.commit();
    }

    /**
     * Overwrites the key with the default instead of removing it, so loadPreferences then yields
     * the default and onCreate fetches a new key.
     */
    private void deletePreferences() {

        SharedPreferences settings = getSharedPreferences(PREF_USERAPIKEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_USERAPIKEY, DefaultPasswordValue);
        editor.commit();
    }
    private void loadPreferences() {

        SharedPreferences settings = getSharedPreferences(PREF_USERAPIKEY, MODE_PRIVATE);
        // getString returns the given default when no key is stored, so userKeyApi is set before
        // onCreate checks it.
        userKeyApi = settings.getString(PREF_USERAPIKEY, DefaultPasswordValue);
    }

    /**
     * Builds a new SDK instance on each call and stores it in payByQRSDK, replacing any earlier
     * one, so notifyTransaction reaches the latest instance. It targets the live server, passes
     * the EULA flag, sets a minimum transaction of 1000, keeps the SDK's own dialogs and starts
     * the given module; callers here pass true and 1.
     */
    private void modulPayByQr(boolean eula,int modul) {
        payByQRSDK = new PayByQRSDK(this, this);
        payByQRSDK.setServerURL(PayByQRSDK.ServerURL.SERVER_URL_LIVE);
        payByQRSDK.setEULAState(eula);
        payByQRSDK.setMinimumTransaction(1000);
        payByQRSDK.setIsUsingCustomDialog(false);
        payByQRSDK.startSDK(modul);
    }

}
