/*
 * Shows an about screen with the app version, plus either a back arrow or a navigation drawer,
 * depending on whether the launching intent carries fromLogin set to true. In the drawer case, the
 * locally stored profile decides which menu items are visible and fills the header with name,
 * username and picture. Item taps start other activities or open a logout confirmation. Confirming
 * logout posts the stored user's ids and token to the sign-out endpoint. A resultCode of 0 or
 * GL-007 clears the local user and profile records and returns to login, while any other code
 * shows its resultDesc. Every resume and every user interaction restarts TimerService with a
 * 300000 ms interval.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TentangActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView tvHeaderName, tvHeaderEmail;
    CircleImageView imgside;
    RequestQueue requestQueue;

    /**
     * Bitmap decoded from the profile's Base64 picture string for the drawer header.
     */
    private Bitmap sidefoto;

    /**
     * These defaults are replaced in onCreate by the records read from the local datasources.
     */
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();

    /**
     * The datasources are built at field initialisation with this activity as their context,
     * before onCreate runs.
     */
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);

    private CountDownTimer timer;

    DrawerLayout drawer;

    /**
     * Kept so onBackPressed can read the fromLogin extra again after onCreate.
     */
    Intent intent;

    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tentang);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("TENTANG " + TmoneyApp.cobrandingNameCaps);
        setSupportActionBar(toolbar);

        // Logs a custom ScreenView event whose ScreenName parameter identifies this screen.
        this.analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TentangActivity");
        this.analytic.logEvent("ScreenView", bundle);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(TmoneyApp.versionapp);

        // Loaded once per creation; Logout later takes the ids and token from this modelUser.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        intent = getIntent();

        // The default is false, so an intent without the extra takes the drawer branch.
        if (intent.getBooleanExtra("fromLogin", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            // The drawer field is only assigned on this branch; the fromLogin branch never sets up
            // the toggle or the navigation listener.
            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();
            // String.matches needs the whole string to match, so the upgrade item appears only
            // when the user type id is exactly "1".
            if (modelProfil.getUserTypeId().matches("1")) {
                nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
            } else {
                nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
            }
            if (!modelProfil.getUsername().matches("^(?" +
                    "=.*[0-9])(?=.*@office.example).{19,}$")
                    && modelProfil.getUserOrigin().matches(TmoneyApp.originApp)) {
                nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
            } else {
                nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
            }
            // Promo is hidden regardless of profile.
            nav_Menu.findItem(R.id.nav_promo).setVisible(false);
            View header = navigationView.getHeaderView(0);
            tvHeaderName = header.findViewById(R.id.tv_nama_side);
            tvHeaderEmail = header.findViewById(R.id.tv_email_side);
            tvHeaderName.setText(modelProfil.getNama());
            tvHeaderEmail.setText(modelProfil.getUsername());

            imgside = header.findViewById(R.id.image_side);

            // Decoding happens before the emptiness check, but the bitmap is only shown when the
            // picture string is non-empty.
            final byte[] decodedString = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
            sidefoto = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            // matches("") is true only for the empty string, which selects the bundled default
            // drawable.
            if (!modelProfil.getPicture().matches("")) {
                imgside.setImageBitmap(sidefoto);
            } else {
                imgside.setImageResource(R.drawable.navdrawer_image);
            }
            // Routes drawer taps to onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    /**
     * Back first closes an open drawer. When launched from login it leaves normally. Otherwise it
     * opens the drawer instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (intent.getBooleanExtra("fromLogin", false)) {
            super.onBackPressed();
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Each item starts its target activity without finishing this one, so it stays on the back
     * stack. The about item only closes the drawer because it is the current screen. Logout opens
     * a confirmation dialog rather than acting at once.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil) {
            Intent intent = new Intent(this, ProfilActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_upgrade) {
            Intent intent = new Intent(this, UpgradeAkunActivity.class);
            startActivity(intent);
        }  else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(this, UbahPasswordActivity.class);
            startActivity(intent);
        }  else if (id == R.id.nav_ubahpin) {
            Intent intent = new Intent(this, UbahPinActivity.class);
            startActivity(intent);
        }  else if (id == R.id.nav_promo) {
            Intent intent = new Intent(this, PromoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_cara_topup) {
            Intent intent = new Intent(this, CaraTambahSaldoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_merchant_kami) {
            Intent intent = new Intent(this, FAQActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_tentang) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_hubungi) {
            Intent intent = new Intent(this, HubungiKamiActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_buat_token) {
            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);
        }

        // Runs after every branch, including logout, so the drawer closes while the confirmation
        // dialog stays up; returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shared by both dialog builders; each call overwrites them with the views of the newest
     * dialog.
     */
    TextView tv_header, tv_notifikasi;
    Button btn_batal, btn_ok;

    /**
     * Builds a cancelable dialog showing header and body, whose OK button just cancels it.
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
     * Two-button confirmation: cancel closes it, and OK closes it and, when isLogout is true,
     * starts Logout with the stored user's ids and token.
     */
    private void ShowDialogLogout(String header, String body, final boolean isLogout) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        // The confirm button's layout id is btn_kirim; its label is replaced with "Oke".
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
                if (isLogout) {
                    // The dialog is cancelled before the request starts, so only the progress
                    // dialog remains on screen.
                    dialog.cancel();
                    Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                } else {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Posts a sign-out request on a request queue created on the first call. A progress dialog covers the
     * whole request.
     */
    private void Logout(final String iDTmoney, final String iDFusion, final String Token) {

        // Shown before the request is queued; each response and error path below dismisses it.
        TmoneyProgressDialog.show(TentangActivity.this);

        // Created lazily and reused by later logouts from this activity instance.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(TentangActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.logout,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            System.out.println(response.toString());

                            // Exact string match: "0" and "GL-007" both clear the local user and
                            // profile and go to login, so a "GL-007" reply signs out locally just
                            // like success.
                            if (obj.getString("resultCode").matches("0")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TentangActivity.this, loginActivity.class);
                                // CLEAR_TOP removes any activities above an existing login
                                // instance in the task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(TentangActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // Other codes keep the local records and show the server's
                                // description.
                                ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                            }

                            // The progress dialog is dismissed on every path: result handled,
                            // unparsable JSON, or Volley error. A JSON error shows the user
                            // a failure message.
                            TmoneyProgressDialog.dismiss();

                        } catch (JSONException e) {
                            // Also reached when resultCode or resultDesc is missing, because
                            // getString throws for absent keys.
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();
                            ShowDialogNotifikasi("Info", "Logout gagal, silakan coba lagi.");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Network and HTTP failures are reported to the user through ErrorHandle.
                ErrorHandle.onFailure(TentangActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping then starting the service restarts it with a fresh key.interval of 300000 ms (5
        // minutes).
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Runs on every touch or key event, so the 300000 ms interval restarts from the latest
     * interaction.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }
}
