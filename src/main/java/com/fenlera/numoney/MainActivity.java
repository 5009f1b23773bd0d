/*
 * Shows the stored name and balance, fills the home menu and the navigation drawer, and then asks
 * the server for a fresh profile. A reply with code "0" replaces the stored profile, redraws the
 * name, balance and drawer, and only then requests the promotion banners. The profile, logout and
 * banner requests share one Volley queue, created by whichever request runs first. A "GL-007"
 * reply to the profile or logout request wipes the stored session and opens the login screen. Each
 * resume and each user interaction restarts TimerService with the same interval.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.adapter.AdapterPulsa;
import com.fenlera.numoney.adapter.ViewPagerAdapter;
import com.fenlera.numoney.bayartagihan.BayarTagihanActivity;
import com.fenlera.numoney.belipulsa.BeliPulsaActivity;
import com.fenlera.numoney.belipulsa.PulsaListrikActivity;
import com.fenlera.numoney.belipulsa.VoucherBelanjaActivity;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.donasi.DonasiActivity;
import com.fenlera.numoney.laporan.LaporanHistoriActivity;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.Banner;
import com.fenlera.numoney.models.ItemPulsa;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.promomerchant.MerchantKami;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;
import com.fenlera.numoney.transfer.TransferActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen every other screen returns to. It loads the profile, stores it for the other
 * screens, shows the name and the balance, and carries the navigation drawer.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The header fields are bound in setDrawer. tv_nama and tv_saldo are bound in onCreate and
     * written again after each successful profile reply.
     */
    TextView tvHeaderName, tvHeaderEmail, tv_nama, tv_saldo;
    CircleImageView imgside;
    /**
     * Null until the first request method runs; that method creates the queue and the others reuse
     * it.
     */
    RequestQueue requestQueue;

    /**
     * The decoded profile picture, rebuilt each time setDrawer runs.
     */
    private Bitmap sidefoto;

    /**
     * Both placeholders are replaced in onCreate by the stored records. modelProfil is replaced
     * again after each successful profile reply, and getBanner reads the account type from it.
     */
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();

    /**
     * Built in field initializers with this activity as their context, so they exist before
     * onCreate runs; their read methods are first called from onCreate.
     */
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);

    DrawerLayout drawer;
    NavigationView navigationView;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(TmoneyApp.cobrandingNameCaps);
        setSupportActionBar(toolbar);

        // Logs one "ScreenView" event, carrying the screen name, each time the activity is
        // created.
        this.analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "MainActivity");
        this.analytic.logEvent("ScreenView", bundle);

        // These records come from an earlier login. The balance shown first is the stored user's,
        // and it is overwritten with the profile's balance once AmbilDataProfil succeeds.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        tv_nama = findViewById(R.id.tv_nama);
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_nama.setText(modelUser.getNama());
        tv_saldo.setText(TmoneyRupiah.convert(modelUser.getBalance()));

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon, and syncState makes that
        // icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Must run after navigationView is assigned. Until the reply arrives it draws from the
        // stored profile.
        setDrawer();

        // The home menu: each row opens its screen, in the order of this array.
        ItemPulsa[] list = {
                new ItemPulsa(R.drawable.pulsatelepon, "Beli Pulsa", "enable"),
                new ItemPulsa(R.drawable.ic_pln, "Token Listrik", "enable"),
                new ItemPulsa(R.drawable.voucherbelanja, "Voucher Belanja", "enable"),
                new ItemPulsa(R.drawable.menu_tagihan, "Bayar Tagihan", "enable"),
                new ItemPulsa(R.drawable.transfertmoney, "Transfer", "enable"),
                new ItemPulsa(R.drawable.menu_donasi, "Donasi", "enable"),
                new ItemPulsa(R.drawable.menu_tariktunai, "Tarik Tunai", "enable"),
                new ItemPulsa(R.drawable.menu_paybyqr, "Pay by QR", "enable"),
                new ItemPulsa(R.drawable.menu_merchant, "Merchant Kami", "enable"),
                new ItemPulsa(R.drawable.menu_histori, "Histori Transaksi", "enable"),
        };
        // The tapped row's position indexes this array, so it must keep the same length and order
        // as list. For example, tapping the fifth row (position 4) opens TransferActivity; a row
        // with no matching class would throw ArrayIndexOutOfBoundsException.
        final Class<?>[] screens = {
                BeliPulsaActivity.class,
                PulsaListrikActivity.class,
                VoucherBelanjaActivity.class,
                BayarTagihanActivity.class,
                TransferActivity.class,
                DonasiActivity.class,
                TarikTunaiActivity.class,
                DimoPinActivity.class,
                MerchantKami.class,
                LaporanHistoriActivity.class,
        };
        ListView listmenu = findViewById(R.id.lvmenu);
        listmenu.setAdapter(new AdapterPulsa(this, R.layout.item_beli_pulsa, list));
        listmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(MainActivity.this, screens[position]));
            }
        });

        // Sent last, after every view is bound, because the reply handler writes into tv_nama,
        // tv_saldo and the drawer header.
        AmbilDataProfil(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
    }

    /**
     * Shows the drawer entries and header for the stored profile, with the same rules as the
     * other drawer screens; only the home screen shows the promo entry.
     */
    private void setDrawer() {
        Menu nav_Menu = navigationView.getMenu();
        // matches needs the whole string to match, so the upgrade entry shows only when the user
        // type id is exactly "1".
        nav_Menu.findItem(R.id.nav_upgrade).setVisible(modelProfil.getUserTypeId().matches("1"));
        // Change password shows only when the profile's origin matches TmoneyApp.originApp as a
        // regex and the username does not match this pattern. The pattern needs a digit, the text
        // "@corp" followed by any one character and then "example", and at least 19 characters
        // overall.
        nav_Menu.findItem(R.id.nav_ubahpass).setVisible(!modelProfil.getUsername().matches("^(?" +
                "=.*[0-9])(?=.*@corp.example).{19,}$")
                && modelProfil.getUserOrigin().matches(TmoneyApp.originApp));
        nav_Menu.findItem(R.id.nav_promo).setVisible(true);

        // The drawer header is the navigation view's first header view, index 0.
        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);
        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());

        imgside = header.findViewById(R.id.image_side);
        // The picture is stored as Base64 text without line wraps. The check that follows tests
        // the stored text, not the bitmap: an empty string shows the default drawable.
        final byte[] decodedString = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        if (!modelProfil.getPicture().matches("")) {
            imgside.setImageBitmap(sidefoto);
        } else {
            imgside.setImageResource(R.drawable.navdrawer_image);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; back leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Nav home only closes the drawer. The drawer is closed again below after every entry,
        // including logout, whose confirmation dialog then sits over the home screen.
        if (id == R.id.nav_home) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_profil) {
            Intent intent = new Intent(this, ProfilActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_upgrade) {
            Intent intent = new Intent(this, UpgradeAkunActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(this, UbahPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpin) {
            Intent intent = new Intent(this, UbahPinActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_promo) {
            Intent intent = new Intent(this, PromoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_cara_topup) {
            Intent intent = new Intent(this, CaraTambahSaldoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_merchant_kami) {
            Intent intent = new Intent(this, FAQActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_tentang) {
            Intent intent = new Intent(this, TentangActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_hubungi) {
            Intent intent = new Intent(this, HubungiKamiActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_buat_token) {
            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?");
        }

        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped entry as the selected item.
        return true;
    }

    /**
     * Both dialogs share these fields. Each time a dialog is built it rebinds them to its own
     * views, so they always refer to the dialog opened most recently.
     */
    TextView tv_header, tv_notifikasi;
    Button btn_batal, btn_ok;

    /**
     * Shows a one-button info dialog. Every non-success reply's resultDesc comes here. Because the
     * dialog is cancelable, back or a tap outside also closes it.
     */
    public void ShowDialogNotifikasi(String header, String body) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_notifikasi);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_ok = dialog.findViewById(R.id.btn_ok);

        tv_header.setText(header);
        tv_notifikasi.setText(body);

        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Builds the logout confirmation from the two-button layout and relabels its send button
     * "Oke". Only that button sends the logout request; cancel just closes the dialog.
     */
    private void ShowDialogLogout(String header, String body) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText(header);
        tv_notifikasi.setText(body);
        btn_ok.setText("Oke");

        dialog.show();

        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The logout request takes its ids and token from the stored user record, not from
                // the profile.
                Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
            }
        });
    }

    /**
     * Ends the local session and opens the login screen, as a "0" or "GL-007" reply requires.
     */
    private void toLogin() {
        // Both stored records are removed before the login screen opens. CLEAR_TOP finishes the
        // activities above loginActivity when loginActivity is already in the task.
        userDb.deleteUser();
        profilDb.deleteProfil();
        Intent intent = new Intent(MainActivity.this, loginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Posts a logout for the given session. A reply code of "0" or "GL-007" counts as logged out;
     * any other code shows its resultDesc and keeps the session.
     */
    private void Logout(final String iDTmoney, final String iDFusion, final String Token) {

        TmoneyProgressDialog.show(MainActivity.this);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(MainActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.logout,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the progress dialog closes even when the
                        // reply is not JSON. A JSONException is only logged, and the user stays on
                        // this screen with no message.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("resultCode").matches("0")
                                    || obj.getString("resultCode").matches("GL-007")) {
                                toLogin();
                            } else {
                                ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(MainActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields in the POST body. Terminal and apiKey are the app-wide
                // values from TmoneyApp.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idTmoney", iDTmoney);
                params.put("idFusion", iDFusion);
                params.put("token", Token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }

    /**
     * Loads the profile and stores it in place of the one stored before, so the balance every
     * screen reads is the current one.
     */
    private void AmbilDataProfil(final String idTmoney, final String idfusion, final String token) {
        // The progress dialog stays up until the reply or the error listener dismisses it.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.profil,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("resultCode").matches("0")) {
                                // getString throws JSONException when a field is missing. In that
                                // case nothing below runs, and the previously stored profile stays
                                // in place.
                                modelProfil = new ModelProfil();
                                modelProfil.setId(0);
                                modelProfil.setUsername(obj.getString("userName"));
                                modelProfil.setIdTmoney(obj.getString("idTmoney"));
                                modelProfil.setNama(obj.getString("fullName"));
                                modelProfil.setUserTypeId(obj.getString("userTypeId"));
                                modelProfil.setUserType(obj.getString("userType"));
                                modelProfil.setUserOrigin(obj.getString("userOrigin"));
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
                                // Deleting before inserting keeps a single stored profile. Reading
                                // it back through getProfil makes the screen show exactly what was
                                // stored.
                                profilDb.deleteProfil();
                                profilDb.insert(modelProfil);
                                modelProfil = profilDb.getProfil();
                                tv_nama.setText(modelProfil.getNama());
                                tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));
                                setDrawer();
                                // This is the only call to getBanner, so banners load only after a
                                // successful profile reply.
                                getBanner();
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                toLogin();
                            } else {
                                ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures close the progress dialog and go to ErrorHandle.
                TmoneyProgressDialog.dismiss();
                volleyError.printStackTrace();
                ErrorHandle.onFailure(MainActivity.this, volleyError);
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
        requestQueue.add(objectRequest);
    }

    /**
     * Fills the banner pager from the promotion feed. The adapter routes a banner's tap by its
     * description and by the account type of the profile just loaded.
     */
    private void getBanner() {
        // Runs without a progress dialog. Network failures go to ErrorHandle, while malformed JSON
        // is only logged.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, TmoneyApp.merchantBaseURL + "/api/merchants-promo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("status") != 1) {
                                JSONArray arr = obj.getJSONArray("data");
                                List<Banner> banners = new ArrayList<Banner>();
                                // Each element of "data" becomes one Banner, in array order. A
                                // missing MCP_ key throws, which skips the adapter step and leaves
                                // the pager as it was.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objPromo = arr.getJSONObject(i);
                                    Banner banner = new Banner();
                                    banner.setMcpId(objPromo.getString("MCP_ID"));
                                    banner.setMcpHeadline(objPromo.getString("MCP_HEADLINE"));
                                    banner.setMcpDesc(objPromo.getString("MCP_DESC"));
                                    banner.setMcpImage(objPromo.getString("MCP_IMAGES"));
                                    banner.setMcpStatus(objPromo.getString("MCP_STATUS"));
                                    banner.setMcpActive(objPromo.getString("MCP_ACTIVE"));
                                    banner.setMcpInactive(objPromo.getString("MCP_INACTIVE"));
                                    banners.add(banner);
                                }
                                ViewPager pager = findViewById(R.id.pager_banner);
                                // The adapter gets the user type id from the profile that was just
                                // stored.
                                pager.setAdapter(new ViewPagerAdapter(MainActivity.this, banners, modelProfil.getUserTypeId()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandle.onFailure(MainActivity.this, error);
            }
        });
        requestQueue.add(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops TimerService, then starts it again with "key.interval" set to 300000 in its
        // extras. Stopping first means the start that follows begins the service anew rather than
        // adding a command to a running one.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Android calls this for each touch, key or trackball event on the activity, so every
        // interaction restarts the service in the same way as onResume.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
