/*
 * Holds app-wide configuration as public static strings: base URLs, endpoint paths appended to
 * them, the version label, the terminal and key values sent with requests, and display names. The
 * Application subclass stores itself in a static field during onCreate so getInstance can return
 * it. It also keeps the last set latitude and longitude. It lazily builds one Volley RequestQueue
 * with a 1 MB disk cache, to which requests are added with a tag and from which they are cancelled
 * by tag.
 */
package com.fenlera.numoney;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class TmoneyApp extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before the Application has been created.
     */
    private static TmoneyApp singleton;

    /**
     * Endpoint paths are concatenated directly onto this, e.g. baseURL + logout gives the sign-out
     * URL.
     */
    public static String baseURL = "https://api.payapp.example";

    public static String baseURLProd = "https://api.payapp.example";

    /**
     * Each path starts with a slash, as concatenation adds no separator.
     */
    public static String signIn = "/api/sign-in";
    public static String resetPassword = "/api/reset-password";
    public static String resetPin = "/api/reset-pin";
    public static String logout = "/api/sign-out";
    public static String profil = "/api/my-profile";
    public static String checkEmail = "/api/email-check";
    public static String signUp = "/api/sign-up";
    public static String changePassword = "/api/change-password";
    public static String changePIN = "/api/change-pin";
    public static String getProduct = "/api/get-product";
    public static String getProductValue = "/api/get-product/nominal";
    public static String beliPulsa = "/api/topup-prepaid";
    public static String bayarTagihan = "/api/bill-payment";
    public static String donasi = "/api/donation";
    public static String buatToken = "/api/reserve-token";
    public static String laporan = "/api/transaction-history";
    public static String histori = "/api/transaction-report";
    public static String transtmoney = "/api/transfer-p2p";
    public static String getBank = "/api/get-bank";
    public static String transbank = "/api/transfer-p2b";
    public static String aktivasi = "/api/email-verification";
    public static String getProvinsi = "/api/get-province";
    public static String getKota = "/api/get-city";
    public static String changeprofile = "/api/change-profile-picture";
    public static String cekUpdate = "/api/get-app-version";
    public static String tambahSaldo = "/api/finpay-payment";
    public static String checkpin = "/api/check-pin";
    public static String upgrade = "/api/upgrade-request";
    public static String whitelabelint = "/api/whitelabel-int";
    public static String tariktunaiinquiry = "/api/reserve-tarik-tunai";
    public static String tariktunai = "/api/cashout-tarik-tunai";

    public static String versionname = "1.00.02";
    /**
     * Computed once at class initialisation as "VER.1.00.02"; later changes to versionname do not
     * update it.
     */
    public static String versionapp = "VER." + versionname;

    public static String DimoBaseURL = "https://api-qr.payapp.example";
    public static String DimoUserApiKey = "/api/user-api-key";
    public static String DimoPayment = "/api/inquiry";

    /**
     * The merchant service's paths (merchants-promo, merchants-recommended, merchants-merchant,
     * merchants-category) are appended to this base URL.
     */
    public static String merchantBaseURL = "https://merchant-api.example";

    /**
     * terminalApp and publicKeyApp are sent as terminal and apiKey with sign-out; originApp is
     * compared against the profile's origin with String.matches.
     */
    public static String terminalApp = "NU-MONEY";
    public static String publicKeyApp = "YOUR_PUBLIC_API_KEY";
    public static String privateKeyApp = "YOUR_PRIVATE_API_KEY";
    public static String originApp = "NU-MONEY";
    public static String pushFirebase = "/api/push-notification";

    public static String cobrandingName = "NU Money";
    public static String cobrandingNameCaps = "NU Money";

    /**
     * Evaluates to "TmoneyApp" and is the default request tag.
     */
    public static final String TAG = TmoneyApp.class.getSimpleName();

    private RequestQueue mRequestQueue;

    /**
     * Both stay 0.0 until their setters are called.
     */
    private double latitude, longitude;

    public static TmoneyApp getInstance() {
        return TmoneyApp.singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TmoneyApp.singleton = this;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Built on first call and returned unchanged afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // 1024 * 1024 = 1,048,576 bytes of disk cache under the app cache directory.
            Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network);
            // A queue built by hand has to be started explicitly
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always tagged TAG, so cancelPendingRequests(TAG) also cancels requests added with an
        // empty tag.
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Skips when no queue exists, so cancelling never forces the queue to be created.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
