/*
 * Lets a signed-in user change the six-digit PIN or ask for a PIN reset, and hosts the app's
 * navigation drawer. onCreate loads the stored user and profile, fills the drawer header and menu,
 * and wires the two buttons. The change button checks the three fields locally and asks for
 * confirmation through ShowDialogLogout; only after that does GantiPin post the old and new PIN.
 * The forgot button calls LupaPin at once, and the drawer's logout item reuses the same
 * confirmation dialog to call Logout. All three requests share one lazily created Volley queue and
 * send the session held in modelUser; resultCode GL-007 deletes the stored user and profile and
 * returns to login.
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UbahPinActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The dialog fields below (tv_header, tv_notifikasi, btn_ok and the others) are shared; each
     * dialog method overwrites them with the views of the dialog it has just built.
     */
    EditText input_email;
    ShowHidePasswordEditText input_pin_baru, input_pin_lama,input_pin_ulangi;
    Button btn_ubah_pin,btn_lupa_pin,btn_kirim,btn_ok, btn_batal, btn_batal_lupa;
    TextView tv_header, tv_notifikasi,tvheaderlupa;
    TextView tvnotiflupa;
    /**
     * Both models are replaced in onCreate by what the datasources return. The request parameters
     * read modelUser later, when each request is sent.
     */
    ModelProfil modelProfil = new ModelProfil();
    ModelUser modelUser = new ModelUser();

    ProfilDatasource profilDb = new ProfilDatasource(this);
    UserDatasource userDb = new UserDatasource(this);
    RequestQueue requestQueue;
    CircleImageView imgside;
    private Bitmap sidefoto;
    private CountDownTimer timer;
    TextView tvHeaderName, tvHeaderEmail;

    DrawerLayout drawer;
    private FirebaseAnalytics analytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_pin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("UBAH PIN");
        setSupportActionBar(toolbar);
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("ScreenName","UbahPINActivity");
        analytic.logEvent("ScreenView",params);

        // The three PIN fields get the same input type and the same sans-serif typeface.
        input_pin_lama = findViewById(R.id.input_pin_lama);
        input_pin_baru = findViewById(R.id.input_pin_baru);
        input_pin_ulangi = findViewById(R.id.input_pin_ulangi);
        input_pin_baru.setInputType(12306);
        input_pin_lama.setInputType(12306);
        input_pin_ulangi.setInputType(12306);

        btn_ubah_pin = findViewById(R.id.btn_ubah_pin);
        btn_lupa_pin = findViewById(R.id.btn_lupa_pin);

        input_pin_lama.setTypeface(Typeface.SANS_SERIF);
        input_pin_baru.setTypeface(Typeface.SANS_SERIF);
        input_pin_ulangi.setTypeface(Typeface.SANS_SERIF);

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        // The upgrade item is shown only when the profile's user type is exactly "1".
        if (modelProfil.getUserTypeId().matches("1")){
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
        }else{
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
        }
        // The change-password item is hidden for a username that has a digit, contains "@corp"
        // followed by any one character and "example", and is at least 19 characters long. Any
        // other username shows the item only when its origin matches TmoneyApp.originApp, which is
        // used here as a regex.
        if(modelProfil.getUsername().matches("^(?=.*[0-9])(?=.*@corp.example).{19,}$")){
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
        }else{
            if(!modelProfil.getUserOrigin().matches(TmoneyApp.originApp)){
                nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
            }else{
                nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
            }
        }
        // The promo item is hidden in every case, although onNavigationItemSelected still handles
        // it.
        nav_Menu.findItem(R.id.nav_promo).setVisible(false);

        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);

        // The header reads the profile a second time, after the menu has been set up from the
        // first read.
        modelProfil = profilDb.getProfil();
        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());
        imgside = header.findViewById(R.id.image_side);

        // The picture is decoded before the empty check below. The bitmap is used only when the
        // stored string is not empty; otherwise the drawable placeholder is shown.
        byte[] decoded= Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto= BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

        if (!modelProfil.getPicture().matches("")) {
            imgside.setImageBitmap(sidefoto);
        } else {
            imgside.setImageResource(R.drawable.navdrawer_image);
        }
        navigationView.setNavigationItemSelectedListener(this);

        btn_ubah_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked","UbahPIN");
                analytic.logEvent("action",params);

                // Checks run in this order: all three fields filled, then the new PIN format, then
                // the confirmation match. For example, old "111111", new "123456" and confirm
                // "123465" pass the first two checks and stop at the mismatch dialog. Neither the
                // old PIN nor the confirmation is checked for format.
                if(!input_pin_lama.getText().toString().matches("") &&
                        !input_pin_baru.getText().toString().matches("")
                        && !input_pin_ulangi.getText().toString().matches("")){
                    // Accepts exactly six digits. For example "123456" passes, while "abcde1" and
                    // "1234567" fail.
                    if (input_pin_baru.getText().toString().matches("^[0-9]{6}$")){
                        // The confirmation must equal the new PIN exactly.
                        if (input_pin_baru.getText().toString().equals(input_pin_ulangi.getText().toString())) {
                            // Passing the local checks only opens the YES/TIDAK confirmation;
                            // GantiPin is called from its YES button.
                            ShowDialogLogout("Konfirmasi Ubah PIN", "Apakah Anda yakin ingin ubah PIN ?", false);
                        } else {
                            ShowDialogNotifikasi("Pin Salah", "Konfirmasi PIN belum sesuai");
                        }
                    }else{
                        ShowDialogNotifikasi("Pin Salah", "Silahkan Masukkan PIN 6 digit angka");

                    }


                }else{
                    ShowDialogNotifikasi("Pin Salah", "Harap isi semua field yang ada");
                }
            }
        });

        btn_lupa_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("ButtonClicked","LupaPIN");
                analytic.logEvent("action",params);

                // Unlike the change button, the reset request is sent without a confirmation
                // dialog.
                LupaPin();
            }
        });
    }

    /**
     * Shows a "Berhasil" dialog on the notification layout. That layout's btn_ok view is stored in
     * the btn_kirim field and only closes the dialog.
     */
    public void ShowDialogLupa(){
        final Dialog dialog = new Dialog(UbahPinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notifikasi);
        dialog.setCancelable(true);

        tvheaderlupa = dialog.findViewById(R.id.tv_header);
        btn_kirim = dialog.findViewById(R.id.btn_ok);

        tvheaderlupa.setText("Berhasil");

        dialog.show();

        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });




    }

    /**
     * Requests a PIN reset for the stored session. RP-005 and any other code other than GL-007
     * both show resultDesc in an info dialog. If the reply cannot be read, an info dialog reports
     * it, after the progress dialog has already been dismissed.
     */
    private void LupaPin() {
        // The progress dialog stays up until a reply or a network error arrives; both callbacks
        // dismiss it first.
        TmoneyProgressDialog.show(UbahPinActivity.this);

        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(UbahPinActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL+TmoneyApp.resetPin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            if(obj.getString("resultCode").matches("RP-005")){
                                TmoneyDialog.showDialog1(UbahPinActivity.this, "Info",
                                        obj.getString("resultDesc"), new DialogActions() {
                                            @Override
                                            public void yesClicked(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                            @Override
                                            public void noClicked(Dialog dialog) {

                                            }
                                        });
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                // GL-007 wipes the locally stored user and profile before going to
                                // login, so the next login starts without the old session.
                                // CLEAR_TOP removes activities above an existing login screen in
                                // the task.
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent1 = new Intent(UbahPinActivity.this, loginActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }else{
                                TmoneyDialog.showDialog1(UbahPinActivity.this, "Info",
                                        obj.getString("resultDesc"), new DialogActions() {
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
                            ShowDialogNotifikasi("Info", "Terjadi kesalahan, silahkan coba lagi");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                // Network and HTTP failures are left to ErrorHandle.onFailure to report.
                ErrorHandle.onFailure(UbahPinActivity.this, error);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley asks for these form fields when it builds the POST body, so they carry
                // modelUser's session values at send time.
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // A negative retry count means Volley does not resend the request after a timeout, so the
        // reset is asked for at most once per tap.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This switches off HTTP keep-alive for the whole process, not only for this request.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }



    @Override
    public void onBackPressed() {
        // Back never leaves this screen: it closes the drawer if it is open and opens it
        // otherwise.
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

        // Every branch leaves this activity in the back stack, except logout, which opens a
        // dialog. The drawer is closed at the end for every item.
        if (id == R.id.nav_home) {
            Intent intent = new Intent(UbahPinActivity.this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil) {
            Intent intent = new Intent(UbahPinActivity.this, ProfilActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_upgrade) {
            Intent intent = new Intent(UbahPinActivity.this, UpgradeAkunActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(UbahPinActivity.this, UbahPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_ubahpin) {
            // This screen is already the PIN screen, so the item only closes the drawer.
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_promo) {
            Intent intent = new Intent(UbahPinActivity.this, PromoActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_tentang) {
            Intent intent = new Intent(UbahPinActivity.this, TentangActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_cara_topup) {
            Intent resultBankAtm = new Intent(UbahPinActivity.this, CaraTambahSaldoActivity.class);
            startActivity(resultBankAtm);
        } else if (id == R.id.nav_merchant_kami) {
            Intent faq = new Intent(UbahPinActivity.this, FAQActivity.class);
            startActivity(faq);
        } else if (id == R.id.nav_hubungi) {
            Intent faq = new Intent(UbahPinActivity.this, HubungiKamiActivity.class);
            startActivity(faq);
        }  else if (id == R.id.nav_buat_token) {
            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_logout) {
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);
        }

        // A local drawer shadows the field here; it is looked up again and closed whichever item
        // was picked.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows a one-button dialog with the given header and body; OK only cancels it. Used for local
     * validation errors and for server messages.
     */
    public void ShowDialogNotifikasi(String header, String body) {
        final Dialog dialog = new Dialog(UbahPinActivity.this);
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
     * One confirmation dialog serves two actions. With isLogout true the confirm button reads
     * "Oke" and calls Logout; with false the buttons read "YA"/"TIDAK" and YES calls GantiPin.
     * Cancel only closes the dialog.
     */
    private void ShowDialogLogout(String header, String body, boolean isLogout) {
        final Dialog dialog = new Dialog(UbahPinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);

        tv_header = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal = dialog.findViewById(R.id.btn_batal);
        btn_ok = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText(header);
        tv_notifikasi.setText(body);
        if (isLogout) {
            btn_ok.setText("Oke");
        } else {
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
                if (isLogout) {
                    dialog.cancel();
                    Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                } else {
                    dialog.cancel();
                    // The PINs are read from the fields when YES is pressed, not when the dialog
                    // opened.
                    GantiPin(input_pin_lama.getText().toString(), input_pin_baru.getText().toString());
                }
            }
        });
    }

    /**
     * The session values come in as arguments, and getParams below sends those captured values
     * instead of reading modelUser.
     */
    private void Logout(String idTmoney, String idFusion, String token) {
        TmoneyProgressDialog.show(UbahPinActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(UbahPinActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL+TmoneyApp.logout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Both "0" and GL-007 clear the stored user and profile and go to
                            // login; any other code only shows resultDesc.
                            if(obj.getString("resultCode").matches("0")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent1 = new Intent(UbahPinActivity.this, loginActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent1 = new Intent(UbahPinActivity.this, loginActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }else{
                                ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                            }

                        } catch (JSONException e) {
                            // The progress dialog was already dismissed at the top of onResponse,
                            // so a reply that cannot be parsed ends with no dialog at all.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                System.out.println("error");
                error.printStackTrace();
                ErrorHandle.onFailure(UbahPinActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", idTmoney);
                params.put("idFusion", idFusion);
                params.put("token", token);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // No retry policy or keep-alive change is set here, so Volley's default retry policy
        // applies, unlike the reset and PIN-change requests.
        requestQueue.add(objectRequest);
    }

    private void GantiPin(String oldPin, String newPin) {
        TmoneyProgressDialog.show(UbahPinActivity.this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(UbahPinActivity.this);
        }
        StringRequest objectRequest = new StringRequest(Request.Method.POST,
                TmoneyApp.baseURL+TmoneyApp.changePIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so it is also dismissed in the catch; a
                            // reply that cannot be read shows an info dialog.
                            TmoneyProgressDialog.dismiss();
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // On "0" the success screen opens without the fromPassword extra, so
                            // it shows the PIN message.
                            if(obj.getString("resultCode").matches("0")){
                                Intent intent1 = new Intent(UbahPinActivity.this, UbahStatusActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent1 = new Intent(UbahPinActivity.this, loginActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }else{
                                // The server's messageType becomes the dialog header. If
                                // messageType or resultDesc is missing, getString throws and the
                                // catch shows the generic retry message instead.
                                ShowDialogNotifikasi(obj.getString("messageType"), obj.getString("resultDesc"));
                            }

                        } catch (JSONException e) {
                            TmoneyProgressDialog.dismiss();

                            e.printStackTrace();
                            ShowDialogNotifikasi("Info", "Terjadi kesalahan, silahkan coba lagi");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TmoneyProgressDialog.dismiss();
                error.printStackTrace();
                ErrorHandle.onFailure(UbahPinActivity.this, error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                // The new PIN was checked as six digits before the dialog; the confirmation field
                // itself is not sent.
                params.put("old_pin", oldPin);
                params.put("new_pin", newPin);
                params.put("terminal",TmoneyApp.terminalApp);
                params.put("apiKey",TmoneyApp.publicKeyApp);

                return params;
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if one of the requests ran. Stopping it here stops its dispatchers
        // when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TimerService is stopped and started again with a key.interval extra, so every resume
        // restarts it with that value.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);

        intent.putExtras(extras);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        // Each touch or key event repeats the same stop-and-start of TimerService as onResume.
        super.onUserInteraction();
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle extras = new Bundle();
        extras.putInt("key.interval",300000);

        intent.putExtras(extras);
        startService(intent);
    }
}
