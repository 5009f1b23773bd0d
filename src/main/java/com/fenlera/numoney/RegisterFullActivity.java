/*
 * Shows the upgrade-account screen, with the same drawer, logout confirmation and Volley logout
 * request as the other drawer screens. On this screen the upgrade item is shown only to profiles
 * whose user type is "1", and the promo item is always hidden. The header picture is decoded from
 * the Base64 string stored in the profile. Logout treats both "0" and "GL-007" as signed out, and
 * it shows a generic message when the response cannot be parsed. Every resume and every user
 * interaction restarts TimerService with a five-minute interval.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class RegisterFullActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private FirebaseAnalytics analytic;
    DrawerLayout drawer;
    TextView tv_header, tv_notifikasi;
    Button btn_batal,btn_ok;

    TextView tvHeaderName;
    TextView tvHeaderEmail;
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    RequestQueue requestQueue;
    CircleImageView imgside;
    private Bitmap sidefoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_full);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "RegisterFullActivity");
        analytic.logEvent("ScreenView", bundle);
        // Both rows are loaded before any view work, because the menu visibility and the drawer
        // header below read modelProfil and logout reads modelUser.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();



        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        //Menu
        Menu nav_Menu = navigationView.getMenu();
        // The regex must match the whole string, so only a user type id of exactly "1" shows the
        // upgrade item; "10" or "2" hides it.
        if(modelProfil.getUserTypeId().matches("1"))
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
        else
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);

        // The promo item is hidden here on every launch, whatever the user type.
        nav_Menu.findItem(R.id.nav_promo).setVisible(false);

        //Profil
        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);

        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());

        imgside = header.findViewById(R.id.image_side);
        // The stored picture is Base64 text decoded with NO_WRAP and then turned into a bitmap.
        // When the picture string is empty, the bundled navdrawer_image drawable is shown instead
        // of the decoded result.
        byte[] decodedString1 = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
        if(!modelProfil.getPicture().matches(""))
            imgside.setImageBitmap(sidefoto);
        else
            imgside.setImageResource(R.drawable.navdrawer_image);

        navigationView.setNavigationItemSelectedListener(this);

        TextView txtup = findViewById(R.id.textupgrade);
        txtup.setClickable(true);
        txtup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    @Override
    public void onBackPressed() {
        // As on the other drawer screens, super is never called, so back only toggles the drawer
        // and never closes the activity from here.
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil) {
            Intent intent = new Intent(this,ProfilActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_upgrade) {
            // nav_upgrade opens this very screen, so the branch only closes the drawer instead of
            // starting another copy.
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(this,UbahPasswordActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_ubahpin) {
            Intent intent = new Intent(this,UbahPinActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_promo) {
            Intent intent = new Intent(this,PromoActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_tentang) {
            Intent intent = new Intent(this,TentangActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_cara_topup) {
            // This screen's drawer also routes the top-up guide and merchant items, which the
            // promo screen's handler does not check.
            Intent intent = new Intent(this,CaraTambahSaldoActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_merchant_kami) {
            Intent intent = new Intent(this,MerchantActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_hubungi) {
            Intent intent = new Intent(this,HubungiKamiActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_buat_token) {
            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            // Logout goes through the confirmation dialog, with isLogout set to true so that
            // confirming sends the request.
            ShowDialogLogout("Konfirmasi Logout","Apakah anda yakin ingin logout ?", true);
        }

        // The local variable shadows the field and closes the drawer after every branch, and
        // returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    public void ShowDialogNotifikasi(String header,String body)
    {
        final Dialog dialog =new Dialog(this);
        // requestWindowFeature must come before setContentView; the framework throws if a window
        // feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Hide Title
        dialog.setContentView(R.layout.dialog_notifikasi);
        dialog.setCancelable(true);
        tv_header       = dialog.findViewById(R.id.tv_header);
        tv_notifikasi   =dialog.findViewById(R.id.tv_notifikasi);
        btn_ok          = dialog.findViewById(R.id.btn_ok);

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
     * Same two-button flow as the promo screen: btn_kirim becomes "Oke" and, when isLogout is
     * true, it calls Logout with the stored user's idTmoney, idFusion and token.
     */
    private void ShowDialogLogout(String header,String body,final boolean isLogout) {
        final Dialog dialog =new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Hide Title
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);
        tv_header       = dialog.findViewById(R.id.tv_header);
        tv_notifikasi   =dialog.findViewById(R.id.tv_notifikasi);
        btn_batal      =dialog.findViewById(R.id.btn_batal);
        btn_ok          = dialog.findViewById(R.id.btn_kirim);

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
                if(isLogout) {
                    dialog.cancel();
                    Logout(modelUser.getIdTmoney(),modelUser.getIdFusion(),modelUser.getToken());
                }
                else {
                    dialog.cancel();
                }

            }
        });
    }
    /**
     * Shows the progress dialog, lazily creates the queue, then posts the five form fields; each
     * listener dismisses the progress dialog before doing anything else.
     */
    private void Logout(final String idTmoney, final String idFusion, final String token)
    {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(RegisterFullActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.logout, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // "0" is an exact whole-string match. Success deletes the local user and
                    // profile, then opens login with FLAG_ACTIVITY_CLEAR_TOP.
                    if(obj.getString("resultCode").matches("0"))
                    {
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(RegisterFullActivity.this,loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(obj.getString("resultCode").matches("GL-007"))
                    {
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(RegisterFullActivity.this,loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        // If resultDesc is missing, this throws and reaches the catch, which shows
                        // a generic message.
                        ShowDialogNotifikasi("Info",obj.getString("resultDesc"));
                    }
                } catch (JSONException e) {
                    // Parse failures print the stack trace and show a generic message. The progress
                    // dialog has already been dismissed.
                    e.printStackTrace();
                    ShowDialogNotifikasi("Info","Terjadi kesalahan, silakan coba lagi");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Transport and HTTP errors are handed to ErrorHandle.onFailure with this activity
                // as the context.
                ErrorHandle.onFailure(RegisterFullActivity.this,error);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley reads this map when it builds the POST body: three session values from
                // the arguments plus the terminal and apiKey constants.
                Map<String, String> params = new HashMap<String, String>();

                //Add the parameter name and values to Map Object
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token",token);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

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
        // Stopping before starting makes the service receive a fresh start with the new extras.
        // The interval is 60 × 1000 × 5 = 300000 ms, passed under "key.interval".
        Intent intent = new Intent(getBaseContext(),TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        int menit = (60 * 1000) * 5; //5 menit
        bundle.putInt("key.interval",menit);    //5 menit
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // onUserInteraction fires on every touch, key or trackball event delivered to this
        // activity. Each one stops TimerService and starts it again with the same 300000 ms
        // interval.
        Intent intent = new Intent(getBaseContext(),TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        int menit = (60 * 1000) * 5; //5 menit
        bundle.putInt("key.interval",menit);    //5 menit
        intent.putExtras(bundle);
        startService(intent);
    }

}
