/*
 * Shows the promo screen, whose navigation drawer header takes the name and username from the
 * locally stored profile and whose drawer items open other screens. The logout item opens a
 * confirmation dialog. Confirming posts the stored user's idTmoney, idFusion and token to the
 * logout endpoint through Volley. A result code of "0" deletes the local user and profile rows and
 * opens the login screen; any other code shows the server's description in a notice dialog. The
 * user record loaded in onCreate is what Logout later reads, and both dialog builders reuse the
 * same view fields.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private FirebaseAnalytics analytic;
    DrawerLayout drawer;
    TextView tv_header, tv_notifikasi;
    Button btn_batal,btn_ok;
    TextView tvHeaderName;
    TextView tvHeaderEmail;
    /**
     * Replaced in onCreate by the stored user row; the logout confirmation reads idTmoney,
     * idFusion and token from it, so it must be loaded before that dialog can be confirmed.
     */
    ModelUser modelUser = new ModelUser();
    ModelProfil modelProfil = new ModelProfil();
    /**
     * Both datasources are built with this activity during field initialisation, before onCreate
     * runs; they are used from onCreate and from the logout response callback.
     */
    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("PROMO");
        setSupportActionBar(toolbar);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "PromoActivity");
        analytic.logEvent("ScreenView", bundle);
        modelUser = userDb.getUser();

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as the drawer listener keeps the toolbar icon in step with drawer
        // slides, and syncState sets the icon to match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Index 0 is the first header view of the NavigationView, where the side-menu name and
        // email labels live.
        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);
        modelProfil   = profilDb.getProfil();
        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen through this method, because super is not called: it
        // closes the drawer if it is open and opens it otherwise.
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
        // Each recognised item id starts its own activity on top of this one, except nav_promo,
        // which only closes the drawer because this is already the promo screen.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil) {
            Intent intent = new Intent(this,ProfilActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_upgrade) {
            Intent intent = new Intent(this,RegisterFullActivity.class);
            startActivity(intent);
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
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_tentang) {
            Intent intent = new Intent(this,TentangActivity.class);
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
            // Logout is not sent straight away; the dialog is shown with isLogout set to true so
            // that its confirm button triggers the request.
            ShowDialogLogout("Konfirmasi Logout","Apakah anda yakin ingin logout ?", true);
        }

        // This local variable shadows the field. It closes the drawer after every branch,
        // including those that have just started another activity, and returning true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a one-button notice from dialog_notifikasi whose OK button only cancels it. It
     * reassigns the shared tv_header, tv_notifikasi and btn_ok fields, so these always point at
     * the most recently built dialog.
     */
    public void ShowDialogNotifikasi(String header,String body)
    {
        final Dialog dialog =new Dialog(this);
        dialog.setContentView(R.layout.dialog_notifikasi);
        dialog.setCancelable(true);
        tv_header       = dialog.findViewById(R.id.tv_header);
        tv_notifikasi   =dialog.findViewById(R.id.tv_notifikasi);
        btn_ok          = dialog.findViewById(R.id.btn_ok);

        tv_header.setText(header);
        tv_notifikasi.setText(body);

        dialog.show();
        // The listener is attached after show; taps are only handled once this method has
        // returned, so the first tap still reaches it.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Builds a two-button dialog in which btn_kirim is bound to btn_ok and relabelled "Oke". With
     * isLogout true, confirming closes the dialog and calls Logout with the stored user's
     * credentials; with false, both buttons just close it.
     */
    private void ShowDialogLogout(String header,String body,final boolean isLogout)
    {
        final Dialog dialog =new Dialog(this);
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
     * Shows the progress dialog, then queues a form-encoded POST to TmoneyApp.baseURL +
     * TmoneyApp.logout. Both the success and error listeners dismiss the progress dialog first, so
     * it does not stay on screen whatever the outcome.
     */
    private void Logout(final String idTmoney, final String idFusion, final String token)
    {
        TmoneyProgressDialog.show(this);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(PromoActivity.this);
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.logout, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TmoneyProgressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    System.out.println(response.toString());
                    // String.matches applies a whole-string regex, so only the exact code "0"
                    // takes the success path; "00" or " 0" falls through to the notice dialog.
                    if(obj.getString("resultCode").matches("0"))
                    {
                        // Local user and profile rows are deleted before the login screen starts.
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing login
                        // instance in the task.
                        userDb.deleteUser();
                        profilDb.deleteProfil();
                        Intent intent = new Intent(PromoActivity.this,loginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                    else
                    {
                        ShowDialogNotifikasi("Info",obj.getString("resultDesc"));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or has no resultCode, is only printed here,
                    // so the user sees no further dialog after the progress indicator disappears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // HTTP and network failures are passed to ErrorHandle.onFailure with this activity
                // as the context.
                ErrorHandle.onFailure(PromoActivity.this,error);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it encodes the request body; the three session
                // values come from the captured arguments, and terminal and apiKey come from the
                // TmoneyApp constants.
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


}
