/*
 * Shows a contact screen: the phone and email icons pass the text of on-screen labels to the
 * dialer and to mail apps, and the share button sends a fixed text through a chooser. onCreate
 * loads the stored user and profile records and uses the profile to build the navigation drawer:
 * which menu items are visible, and the header's name, username and picture. Drawer selections
 * open other screens, while logout goes through a confirmation dialog and then a POST request.
 * When that request succeeds, both local records are cleared and the login screen opens. onResume
 * and onUserInteraction both restart TimerService with a five-minute interval, so every touch
 * starts that countdown again.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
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

public class HubungiKamiActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    DrawerLayout drawer;
    Button btn_share, btn_ok, btn_batal;
    ImageButton btnTlp,btnEmail;
    CircleImageView imgside;
    RequestQueue requestQueue;
    TextView tvEmail,tvTlp,tv_header, tv_notifikasi, tvHeaderName,tvHeaderEmail;
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();
    /**
     * Both datasources are built during construction with this activity as their context. onCreate
     * reads the current user and profile from them, and a successful logout deletes both records.
     */
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    private Bitmap sidefoto;
    private FirebaseAnalytics analytic;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hubungi_kami);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("HUBUNGI KAMI");
        setSupportActionBar(toolbar);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "HubungiKamiActivity");
        analytic.logEvent("ScreenView", bundle);

        // modelUser keeps the ids and token that Logout later sends, while modelProfil drives the
        // drawer's menu and header below.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's present open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        btn_share = findViewById(R.id.btn_share);
        btnTlp = findViewById(R.id.img_tlp);
        btnEmail = findViewById(R.id.img_mail);

        tvTlp = findViewById(R.id.tv_tlp);
        tvEmail = findViewById(R.id.tv_email_address);

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();

        // String.matches needs the whole value to fit the pattern, so only a type id of exactly
        // "1" shows the upgrade entry; "12" or " 1" hide it.
        if(modelProfil.getUserTypeId().matches("1")){
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
        }else{
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
        }

        // Change-password is shown when the username does not match the pattern and the origin
        // matches TmoneyApp.originApp. The pattern needs at least 19 characters, at least one
        // digit and the domain fragment in it, so a username like that hides the entry.
        if(!modelProfil.getUsername().matches("^(?=.*[0-9])(?=.*@company.example).{19,}$") && modelProfil.getUserOrigin().matches(TmoneyApp.originApp)){
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
        }else{
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
        }

        // Promo is hidden whatever the profile holds, so the nav_promo branch in
        // onNavigationItemSelected cannot be reached from this menu.
        nav_Menu.findItem(R.id.nav_promo).setVisible(false);

        //Manual set Side Nav
        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);
        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());

        imgside = header.findViewById(R.id.image_side);
        // The profile picture is stored as Base64 text without line breaks; decodeByteArray
        // returns null when the bytes do not form an image.
        byte[] decoded = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

        // An empty picture string falls back to the default drawer image instead of the decoded
        // bitmap.
        if(!modelProfil.getPicture().matches("")){
            imgside.setImageBitmap(sidefoto);
        }else {
            imgside.setImageResource(R.drawable.navdrawer_image);
        }

        navigationView.setNavigationItemSelectedListener(this);


        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with a plain-text type lets any text-sharing app receive the subject
                // and body, and the chooser asks the user to pick one.
                Intent bagikan = new Intent(Intent.ACTION_SEND);
                bagikan.setType("text/plain");
                String shareBody = "Hai, saya menggunakan Bank SULTRA e-money untuk bertransaksi";
                String shareSub = "Bank SULTRA e-money";
                bagikan.putExtra(Intent.EXTRA_SUBJECT,shareSub);
                bagikan.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(bagikan,"Bagikan Melalui"));
            }
        });

        btnTlp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The number is read from the label when the button is clicked. ACTION_DIAL only
                // fills in the dialer and does not place the call.
                String phoneNumber = tvTlp.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email.
                // fromParts encodes the address taken from the label.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", tvEmail.getText().toString(), null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen: it opens the drawer if it is closed and closes it if it
        // is open.
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            drawer.openDrawer(Gravity.START);
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each item opens its screen. nav_hubungi is this screen, so it only closes the drawer,
        // and logout asks for confirmation first. The drawer is closed after every branch, and
        // returning true marks the item as selected.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil) {
            Intent intent = new Intent(this, ProfilActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_upgrade){
            Intent intent = new Intent(this, UpgradeAkunActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(this, UbahPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpin) {
            Intent intent = new Intent(this, UbahPinActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_promo){
            Intent intent = new Intent(this, PromoActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_tentang){
            Intent intent = new Intent(this, TentangActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_cara_topup){
            Intent intent = new Intent(this, CaraTambahSaldoActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_merchant_kami){
            Intent intent = new Intent(this, FAQActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_hubungi){
            drawer.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_buat_token){
            Intent intent = new Intent(getApplicationContext(),BuatTokenActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_logout){
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows a one-button dialog. tv_header, tv_notifikasi and btn_ok are activity fields, so each
     * call points them at the views of the newest dialog.
     */
    public void ShowDialogNotifikasi(String header, String body){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
     * Shows a two-button confirmation that reuses the same header, text and OK fields as
     * ShowDialogNotifikasi. Cancel simply closes the dialog, and OK closes it and, when isLogout
     * is true, starts Logout.
     */
    private void ShowDialogLogout(String header, String body, final boolean isLogout){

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
        // The same layout's send button is relabelled here so it reads as a confirmation.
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
                if (isLogout){
                    dialog.cancel();
                    // The id and token fields come from the user record loaded in onCreate.
                    Logout(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                } else{
                    dialog.cancel();
                }

            }
        });

    }

    /**
     * Posts a logout for the current session and shows the progress dialog until the response or
     * error arrives. The request queue is created on the first call and reused afterwards.
     */
    private void Logout(final String idTmoney, final String idFusion, final String token) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL + TmoneyApp.logout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Result codes "0" and "GL-007" are handled the same way: both local
                            // records are deleted and the login screen is opened with CLEAR_TOP.
                            // Any other code shows the server's resultDesc and keeps the session.
                            if(obj.getString("resultCode").matches("0")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(HubungiKamiActivity.this,loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if(obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(HubungiKamiActivity.this,loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                            }

                            // The progress dialog closes on every parsed outcome. The catch below
                            // closes it for a body that is not JSON or has no resultCode, or, on
                            // the last branch, no resultDesc.
                            TmoneyProgressDialog.dismiss();
                        } catch (JSONException e) {
                            TmoneyProgressDialog.dismiss();
                            e.printStackTrace();
                            ShowDialogNotifikasi("Info", "Terjadi kesalahan, silakan coba lagi");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Network and HTTP failures, which never reach onResponse, are passed to
                // ErrorHandle for display.
                ErrorHandle.onFailure(HubungiKamiActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These become the form-encoded POST body: the session's ids and token plus the
                // app's terminal and API key.
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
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
        // stopService before startService restarts the timer service, so the new interval extra
        // takes effect from now.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        // 300000 ms is 5 × 60 × 1000, which is five minutes.
        bundle.putInt("key.interval", 300000); // 5 minute
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        // Android calls this on every touch, key or trackball event, so any interaction restarts
        // the five-minute service countdown in the same way onResume does.
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); // 5 minute
        intent.putExtras(bundle);
        startService(intent);
    }
}
