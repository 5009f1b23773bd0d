/*
 * Shows the ways to add balance as a three-row list that opens a guide screen per row, and sets up
 * either a plain back arrow or a navigation drawer depending on the "fromSaldo" intent extra. The
 * locally stored user and profile, loaded in onCreate, decide which drawer items are shown and
 * supply the credentials for the logout request. Logout runs through a confirmation dialog, then a
 * Volley POST whose reply either clears the local user and profile and returns to login or is
 * shown in an info dialog. Each resume and each user interaction stops and restarts TimerService
 * with the same interval extra.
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
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ItemPulsa;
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

public class CaraTambahSaldoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in the drawer branch of onCreate; onBackPressed looks the layout up again
     * itself rather than relying on this field.
     */
    DrawerLayout drawer;
    /**
     * Both models are replaced in onCreate by the rows read from the local datasources, so these
     * initial instances only hold until then.
     */
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    /**
     * tv_header, tv_notifikasi, btn_batal and btn_ok are shared by both dialog builders and hold
     * the views of whichever dialog was built last; the click listeners capture their own local
     * dialog, so they still close the right one.
     */
    TextView tvHeaderName,tvHeaderEmail,tv_header,tv_notifikasi;
    CircleImageView imgside;
    private Bitmap sidefoto;
    Button btn_batal, btn_ok;
    Intent intent;
    /**
     * Created lazily in Logout and reused for later logout requests from this activity.
     */
    RequestQueue requestQueue;
    private CountDownTimer timer;
    private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cara_tambah_saldo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("CARA TAMBAH SALDO");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //FIREBASE ANALYTICS
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "CaraTambahSaldoActivity");
        analytic.logEvent("ScreenView", bundle);

        //pencet tombol kembali
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();
            }
        });

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        //cek intent
        intent = getIntent();
        // True means this screen was opened as a sub-screen, so it behaves as a simple
        // back-navigable page instead of a top-level drawer screen.
        final boolean CekIntent = intent.getBooleanExtra("fromSaldo", false);

        if(CekIntent){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            //pencet tombol kembali
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {onBackPressed();
                }
            });
        }
        else{
            // Drawer mode: the toggle attached here replaces the earlier navigation click
            // listener, so the toolbar icon opens the drawer instead of going back.
            drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            //navdrawer list atur tampil atau tidaknya button di navdrawer
            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();

            //atur tombol upgrade
            if(modelProfil.getUserTypeId().matches("1")){
                nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
            }
            else{
                nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
            }

            //atur tombol ubah password sesuai username dan origin app
            if(modelProfil.getUsername().matches("^(?=.*[0-9])(?=.*@corp.example).{19,}$") || !modelProfil.getUserOrigin().matches(TmoneyApp.originApp)){
                nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
            }
            else{
                nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
            }

            //sembunyikan navdrawer promo
            nav_Menu.findItem(R.id.nav_promo).setVisible(false);

            //load header navdrawer
            View header=navigationView.getHeaderView(0);
            tvHeaderName = header.findViewById(R.id.tv_nama_side);
            tvHeaderEmail= header.findViewById(R.id.tv_email_side);

            tvHeaderName.setText(modelProfil.getNama());
            tvHeaderEmail.setText(modelProfil.getUsername());

            imgside = header.findViewById(R.id.image_side);
            // The picture is decoded before the emptiness check below, so the bitmap is built even
            // when the placeholder image ends up being shown.
            byte[] decoded = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
            sidefoto = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

            //cek apakah ada foto profil
            if(!modelProfil.getPicture().matches("")){
                imgside.setImageBitmap(sidefoto);
            }
            else{
                imgside.setImageResource(R.drawable.navdrawer_image);
            }

            //pencet item navdrawer
            navigationView.setNavigationItemSelectedListener(this);
        }

        // Array order defines the list positions used by the switch in the click listener, so
        // reordering or inserting rows requires updating those cases to match.
        ItemPulsa listPulsa[] = {new ItemPulsa(R.drawable.transferbank, "Bank", "enable"),
                new ItemPulsa(R.drawable.ic_gerai, "Gerai", "enable"),
                new ItemPulsa(R.drawable.ic_plasa, "Plasa Telkom", "enable")};

        ListView listbelipulsa = findViewById(R.id.lvbelipulsa);
        AdapterPulsa adapter = new AdapterPulsa(this, R.layout.item_beli_pulsa, listPulsa);
        listbelipulsa.setAdapter(adapter);

        listbelipulsa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the bank guide, 1 the outlet guide and 2 the Plasa Telkom
                // guide; any other position does nothing.
                switch (position){
                    case 0:
                        Intent intent = new Intent(CaraTambahSaldoActivity.this,TataCaraBankActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent inten = new Intent(CaraTambahSaldoActivity.this,TataCaraGeraiActivity.class);
                        startActivity(inten);
                        break;
                    case 2:
                        Intent inte = new Intent(CaraTambahSaldoActivity.this,TataCaraPlasaActivity.class);
                        startActivity(inte);
                        break;
                }
            }
        });
    }

    /**
     * Back closes an open drawer first; otherwise a "fromSaldo" screen goes back normally, while a
     * drawer screen opens the drawer instead of leaving, so back never finishes the activity in
     * drawer mode.
     */
    @Override
    public void onBackPressed() {
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(intent.getBooleanExtra("fromSaldo", false)){
            super.onBackPressed();
        }
        else{
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        //pilih item di navdrawer
        if (id == R.id.nav_home) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,MainActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_profil) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,ProfilActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_upgrade) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,UpgradeAkunActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this, UbahPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpin) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this, UbahPinActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_promo) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,PromoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_tentang) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,TentangActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_cara_topup) {
            // This item is the current screen, so it only closes the drawer instead of starting a
            // new activity.
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_merchant_kami) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,FAQActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_hubungi) {
            Intent intent = new Intent(CaraTambahSaldoActivity.this,HubungiKamiActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_buat_token) {
            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Passing true makes the dialog's OK button start the logout request; the drawer still
            // closes immediately below while the dialog is showing.
            ShowDialogLogout("Konfirmasi Logout","Apakah anda yakin ingin logout ?",true);
        }

        // A local lookup shadows the field, so the drawer is closed even if the field was never
        // set.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //dialog pilihan
    private void ShowDialogLogout(String header, String body, final boolean isLogout) {
        // Confirmation dialog: Cancel and OK both close it, and only when isLogout is true does OK
        // also send the logout request using the id and token of the stored user.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);

        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        // The confirm button in this layout has the id btn_kirim; its label is overwritten with
        // "Oke".
        btn_ok = dialog.findViewById(R.id.btn_kirim);


        tv_header.setText(header);
        tv_notifikasi.setText(body);

        btn_ok.setText("Oke");

        dialog.show();

        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLogout){
                    dialog.cancel();
                    Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                }
                else{
                    dialog.cancel();
                }
            }
        });
    }

    //dialog info
    public void ShowDialogNotifikasi(String header, String body) {
        // Single-button info dialog used for server messages and parse failures after logout; it
        // can also be dismissed by tapping outside or pressing back.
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
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    //logout
    private void Logout(final String idTmoney, final String idFusion, final String token){
        // The progress dialog is dismissed in every outcome below: after a parsed reply, on a JSON
        // parse failure and on a network error.
        TmoneyProgressDialog.show(this);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        StringRequest objectRequest = new StringRequest(
                Request.Method.POST, TmoneyApp.baseURL+TmoneyApp.logout, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());

                    // Result codes "0" and "GL-007" are handled the same way: local user and
                    // profile rows are deleted and login is opened with CLEAR_TOP so activities
                    // above an existing login instance are removed.
                    if(obj.getString("resultCode").matches("0")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();

                        Intent intent = new Intent(CaraTambahSaldoActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(obj.getString("resultCode").matches("GL-007")){
                        userDb.deleteUser();
                        profilDb.deleteProfil();

                        Intent intent = new Intent(CaraTambahSaldoActivity.this, loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else{
                        // Any other result code leaves the local data in place and shows the
                        // server's resultDesc text.
                        ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                    }

                    TmoneyProgressDialog.dismiss();

                } catch (JSONException e) {
                    TmoneyProgressDialog.dismiss();
                    e.printStackTrace();
                    ShowDialogNotifikasi("Info", "Terjadi kesalahan, silakan coba lagi");
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        // Network and HTTP failures are passed to the shared ErrorHandle for
                        // display, with no retry here.
                        ErrorHandle.onFailure(CaraTambahSaldoActivity.this, error);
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

        requestQueue.add(objectRequest);
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stopping first and then starting again gives the service a fresh start command carrying
        // the interval, rather than adding another start to a running instance.
        Intent mServiceIntent = new Intent(getBaseContext(), TimerService.class);
        stopService(mServiceIntent);

        Bundle timer = new Bundle();
        // Same interval value and key as in onUserInteraction; changing one without the other
        // makes resume and interaction restarts disagree.
        timer.putInt("key.interval", 300000);
        mServiceIntent.putExtras(timer);
        startService(mServiceIntent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Intent mServiceIntent = new Intent(getBaseContext(), TimerService.class);
        stopService(mServiceIntent);

        Bundle timer = new Bundle();
        timer.putInt("key.interval", 300000);
        mServiceIntent.putExtras(timer);
        startService(mServiceIntent);
    }
}
