/*
 * Lets a signed-in user change their account password, and hosts the app's side navigation drawer
 * and a logout action. onCreate loads the stored user and profile records, which fill the drawer
 * header and later supply the idTmoney, idFusion and token sent to the server. The change button
 * checks the three fields locally, then opens a confirmation dialog, and only its YA button calls
 * GantiPassword. Both GantiPassword and Logout post form parameters through one lazily built
 * Volley queue, which onDestroy stops. onResume and every user interaction restart TimerService
 * with the same interval extra.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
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

public class UbahPasswordActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    Button btn_ubah_password, btn_ok, btn_batal;
    ShowHidePasswordEditText input_password_lama, input_password_baru, input_password_ulangi;
    Typeface tf;
    TextView tv_header, tv_notifikasi, tvHeaderEmail, tvHeaderName;
    CircleImageView imgside;
    private Bitmap sidefoto;
    /**
     * Replaced in onCreate by the stored record from userDb; it is read again when logout or
     * password-change requests build their parameters.
     */
    ModelUser modelUser=new ModelUser();
    ModelProfil modelProfil=new ModelProfil();
    /**
     * Both datasources are built during field initialisation with this activity as their context,
     * before onCreate runs.
     */
    ProfilDatasource profilDb=new ProfilDatasource(this);
    UserDatasource userDb=new UserDatasource(this);
    DrawerLayout drawer;

    private FirebaseAnalytics analytic;

    /**
     * Declared but never assigned or read here; the restart of TimerService plays that role
     * instead.
     */
    private CountDownTimer timer;
    /**
     * Shared by Logout and GantiPassword, created only when one of them first runs, and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("UBAH PASSWORD");
        setSupportActionBar(toolbar);

        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "UbahPasswordActivity");
        analytic.logEvent("ScreenView", bundle);

        input_password_lama = findViewById(R.id.input_password_lama);
        input_password_baru = findViewById(R.id.input_password_baru);
        input_password_ulangi = findViewById(R.id.input_password_ulangi);
        tf = Typeface.createFromAsset(getResources().getAssets(), "font/Roboto-Regular.otf");
        input_password_lama.setTypeface(tf);
        input_password_lama.setTypeface(Typeface.SANS_SERIF);
        input_password_baru.setTypeface(Typeface.SANS_SERIF);
        input_password_ulangi.setTypeface(Typeface.SANS_SERIF);


        btn_ubah_password = findViewById(R.id.btn_ubah_password);
        // Loaded before the drawer is set up because the header, the upgrade item's visibility and
        // the later request parameters all read these records.
        modelUser=userDb.getUser();
        modelProfil=profilDb.getProfil();


        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();


        // String.matches tests the whole string against the pattern, so only a user type id of
        // exactly "1" shows the upgrade item; "10" or "2" hides it.
        if (modelProfil.getUserTypeId().matches("1")) {
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
        } else {
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
        }
        // The promo item is hidden in every case, though onNavigationItemSelected still has a
        // branch for it.
        nav_Menu.findItem(R.id.nav_promo).setVisible(false);

        //GET NAVIGATION HEADER
        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);
        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());
        imgside = header.findViewById(R.id.image_side);

        //GET NAVIGATION IMAGE HEADER
        byte[] decoded = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

        if (modelProfil.getPicture().matches("")) {
            imgside.setImageResource(R.drawable.navdrawer_image);
        } else {
            imgside.setImageBitmap(sidefoto);
        }

        navigationView.setNavigationItemSelectedListener(this);

        // Checks run in order: any empty field, then the strength rule, then the match with the
        // repeated entry; only when all three pass is the confirmation dialog shown.
        btn_ubah_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "UbahPassword");
                analytic.logEvent("action", bundle);

                // matches("") is true only for a zero-length string, so a field holding only
                // spaces passes this check and is left to the rules below.
                if (input_password_lama.getText().toString().matches("") || input_password_baru.getText().toString().matches("") || input_password_ulangi.getText().toString().matches("")) {
                    ShowDialogNotifikasi("Password Salah", "Harap isi semua field yang ada");
                } else {
                    // at least 8 characters with a digit, a lowercase and an uppercase letter
                    if (input_password_baru.getText().toString().matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,}$")) {
                        if (input_password_baru.getText().toString().equals(input_password_ulangi.getText().toString())) {
                            // Passing false makes the dialog a YA/TIDAK confirmation whose YA
                            // button starts GantiPassword with the current field values.
                            ShowDialogLogout("Konfirmasi Ubah Password", "Apakah anda yakin ingin ubah password ?", false);
                        } else {
                            ShowDialogNotifikasi("Password Salah", "Konfirmasi password belum sesuai");
                        }
                    } else {
                        ShowDialogNotifikasi("Password Salah", "Silahkan masukkan password minimal 8 karakter\ndengan huruf kapital, huruf kecil, dan angka");
                    }
                }
            }
        });


    }
    @Override
    public void onBackPressed() {
        // Back never leaves this screen: it only toggles the drawer, opening it when closed and
        // closing it when open.
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent intent=new Intent(UbahPasswordActivity.this,MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil) {
            Intent intent=new Intent(UbahPasswordActivity.this, ProfilActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_upgrade) {
            Intent intent=new Intent(UbahPasswordActivity.this, UpgradeAkunActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpass) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ubahpin) {
            Intent intent=new Intent(UbahPasswordActivity.this, UbahPinActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_promo) {
            Intent intent=new Intent(UbahPasswordActivity.this,PromoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_tentang) {
            Intent intent=new Intent(UbahPasswordActivity.this,TentangActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_cara_topup) {
            Intent intent=new Intent(UbahPasswordActivity.this,CaraTambahSaldoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_merchant_kami) {
            Intent intent=new Intent(UbahPasswordActivity.this,FAQActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_hubungi) {
            Intent intent = new Intent(UbahPasswordActivity.this, HubungiKamiActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_buat_token) {
            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Shows a one-button message dialog; tv_header, tv_notifikasi and btn_ok are fields
     * overwritten each time a dialog opens, while the click listener closes over the local dialog
     * so it closes its own dialog.
     */
    public void ShowDialogNotifikasi(String header, String body) {
        final Dialog dialog = new Dialog(UbahPasswordActivity.this);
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
     * Serves both the logout confirmation and the password-change confirmation; isLogout chooses
     * the button labels and which request the confirm button sends.
     */
    private void ShowDialogLogout(String header, String body, final boolean isLogout) {
        final Dialog dialog = new Dialog(UbahPasswordActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText(header);
        tv_notifikasi.setText(body);

        // In logout mode only the confirm label changes, so the cancel button keeps whatever text
        // the dialog_notif_button layout gives it.
        if(isLogout){
            btn_ok.setText("Oke");
        }else{
            btn_ok.setText("YA");
            btn_batal.setText("TIDAK");
        }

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
                // The dialog is cancelled before the request starts so the progress dialog shown
                // by the request is not hidden behind it.
                if (isLogout) {
                    dialog.cancel();
                    // The identifiers come from modelUser as loaded in onCreate, not from a fresh
                    // database read.
                    Logout(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                } else {
                    dialog.cancel();
                    GantiPassword(input_password_lama.getText().toString(), input_password_baru.getText().toString());
                }
            }
        });
    }
    /**
     * Posts the stored identifiers with the app's terminal and apiKey values. A resultCode of "0"
     * or "GL-007" deletes the local user and profile and returns to the login screen; other codes
     * show resultDesc.
     */
    private void Logout(final String idTmoney,final String idFusion, final String token) {
        TmoneyProgressDialog.show(UbahPasswordActivity.this);
        // The request queue is built on first use and kept in requestQueue for later calls.
        if (requestQueue == null) {
            requestQueue= TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.logout, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the spinner goes away on every reply; a
                // JSONException here is only printed, so no dialog appears for an unreadable
                // reply.
                TmoneyProgressDialog.dismiss();

                try {
                    JSONObject obj=new JSONObject(response);
                    System.out.println(response.toString());
                    if(obj.getString("resultCode").matches("0")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent= new Intent(UbahPasswordActivity.this, loginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing login
                        // screen in the task when one is already there.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else if(obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent= new Intent(UbahPasswordActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        ShowDialogNotifikasi("Info",obj.getString("resultDesc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Network and HTTP failures are passed to ErrorHandle, which decides what the user
                // sees.
                ErrorHandle.onFailure(UbahPasswordActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney",idTmoney);
                params.put("idFusion",idFusion);
                params.put("token", token);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        requestQueue.add(objectRequest);
    }
    /**
     * Sends the old and new password with the stored identifiers. Code "0" leads to
     * UbahStatusActivity with fromPassword set; "GL-007" clears local data and returns to login
     * like Logout does; any other code shows messageType as the title and resultDesc as the body.
     */
    private void GantiPassword(final String lama, final String baru) {
        // Prints the two identifiers to standard output before the request is built.
        System.out.println(modelUser.getIdTmoney());
        System.out.println(modelUser.getIdFusion());
        TmoneyProgressDialog.show(UbahPasswordActivity.this);
        if (requestQueue == null) {
            requestQueue= TmoneyVolley.newRequestQueue(this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.changePassword, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    // The progress dialog is dismissed before parsing. A malformed response then
                    // shows a parse notice instead of leaving the spinner up.
                    TmoneyProgressDialog.dismiss();
                    JSONObject obj=new JSONObject(response);
                    System.out.println(response.toString());
                    if(obj.getString("resultCode").matches("0")){
                        Intent intent=new Intent(UbahPasswordActivity.this,UbahStatusActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The fromPassword extra lets UbahStatusActivity know the status it shows
                        // comes from a password change.
                        intent.putExtra("fromPassword",true);
                        startActivity(intent);
                    }else if(obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent= new Intent(UbahPasswordActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        // The server's error is shown in the single-button notification dialog.
                        ShowDialogNotifikasi(obj.getString("messageType"),obj.getString("resultDesc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Wrapping the JSONException in ParseError lets the same ErrorHandle path used
                    // for network failures show the parse notice.
                    ErrorHandle.onFailure(UbahPasswordActivity.this, new ParseError(e));
                }

            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                System.out.println("error");
                ErrorHandle.onFailure(UbahPasswordActivity.this, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney",modelUser.getIdTmoney());
                params.put("idFusion",modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("old_password",lama);
                params.put("new_password",baru);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };
        // Gives this request a DefaultRetryPolicy with a 0 initial timeout, -1 retry count and a
        // backoff multiplier of 1, in place of Volley's default policy used by the logout request.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
        // This is a JVM-wide system property, so it affects every later HttpURLConnection in the
        // process, not just this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request was sent; stopping it halts its dispatchers so no
        // queued request runs after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Stopping and then starting TimerService restarts it, so each return to this screen begins a
     * fresh cycle with interval 300000 under the key.interval extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent= new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Intent intent= new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

}
