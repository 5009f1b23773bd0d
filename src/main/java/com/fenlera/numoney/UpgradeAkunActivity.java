/*
 * Lets the stored user send an account-upgrade request with an identity type, identity number,
 * address, province and city. The same screen also runs the app's navigation drawer, logout and
 * session-timer restart. onCreate reads the local user and profile, fills the drawer header and
 * posts for the province list. Picking a province posts for its cities, and picking a city records
 * its code. The spinner listeners keep codeprov and codekota in fields that the upgrade request's
 * getParams reads when Volley builds the body, and the name lists stay index-aligned with the prov
 * and kot model lists. Each of the four requests uses one lazily created Volley queue and passes
 * network errors to ErrorHandle.onFailure.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelKota;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelProvinsi;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own drawer clicks, because onCreate registers this activity with
 * setNavigationItemSelectedListener(this).
 */
public class UpgradeAkunActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {



    EditText etalamat,etnoid;
    Button btnupgrade,btn_ok,btn_batal;
    Spinner spinprov,spinkota,spintipeid;
    /**
     * codeprov and codekota are set by the spinner listeners and reset to null when the province
     * changes. idnumber and address only hold the snapshot taken in onCreate.
     */
    String codeprov,codekota,tipeid,idnumber,address,namaprovinsi,namakota;
    ArrayAdapter<String> provAdapter,kotaAdapter;
    /**
     * provinsi and prov are filled in the same loop, so the spinner's name at index i belongs to
     * prov.get(i). kota and kot follow the same rule for cities.
     */
    ArrayList<String> provinsi;
    ArrayList<String> kota;
    ArrayList<ModelProvinsi> prov = new ArrayList<ModelProvinsi>();
    ArrayList<ModelKota> kot = new ArrayList<ModelKota>();
    /**
     * Replaced in onCreate by userDb.getUser(). Its ids, token and name are sent by the upgrade
     * and logout requests.
     */
    ModelUser modelUser = new ModelUser();
    /**
     * Built during field initialisation with the activity as its context, before onCreate runs.
     */
    UserDatasource userDb = new UserDatasource(this);
    /**
     * Shared by every request in this activity; each request method creates it on first use.
     */
    RequestQueue requestQueue;
    /**
     * Replaced in onCreate by profilDb.getProfil(), which drives the drawer menu and header.
     */
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    DrawerLayout drawer;
    CircleImageView imgside;
    TextView tvHeaderName,tvHeaderEmail;
    private Bitmap sidefoto;
    private FirebaseAnalytics analytic;
    /**
     * Reused by every dialog this activity builds, so each new dialog overwrites the previous
     * dialog's view references.
     */
    TextView tv_header,tv_notifikasi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_akun);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs before spinprov and provinsi are assigned further down. The response listener uses
        // both, so this order depends on the reply arriving after onCreate returns, as it does
        // when Volley delivers on the main thread.
        getProvinsi();
        setTitle("UPGRADE AKUN");

        analytic = FirebaseAnalytics.getInstance(this);

        Bundle screenViewBundle = new Bundle();
        screenViewBundle.putString( "ScreenName", "UpgradeAkunActivity");
        // Logs one screen-view event each time the activity is created.
        analytic.logEvent("ScreenView", screenViewBundle);

        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        Menu nav_Menu = navigationView.getMenu();

        // matches is a whole-string regex, so the upgrade item is shown only when the user type id
        // is exactly "1".
        if(modelProfil.getUserTypeId().matches("1")){
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
        }
        else{
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
        }

        // The password item is hidden when the username contains a digit and the domain in the
        // pattern and is at least 19 characters long. It is also hidden when the origin does not
        // match TmoneyApp.originApp. In both patterns an unescaped dot matches any character, and
        // originApp itself is used as a regex.
        if(modelProfil.getUsername().matches("^(?=.*[0-9])(?=.*@telkom.co.id).{19,}$") || !modelProfil.getUserOrigin().matches(TmoneyApp.originApp)){
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
        }
        else {
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
        }
        // The promo item is hidden for every user, whatever the profile holds.
        nav_Menu.findItem(R.id.nav_promo).setVisible(false);


        // The drawer has a single header view, taken at index 0, which holds the name, email and
        // image views.
        View header = navigationView.getHeaderView(0);
        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);

        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());
        imgside = header.findViewById(R.id.image_side);

        // The picture is decoded before the emptiness check below. The bitmap is shown only when
        // the stored picture string is non-empty; otherwise the navdrawer_image drawable is used.
        byte[] decoded= Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto=BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

        if (!(modelProfil.getPicture().matches(""))) {

            imgside.setImageBitmap(sidefoto);
        }
        else {
            imgside.setImageResource(R.drawable.navdrawer_image);
        }

        navigationView.setNavigationItemSelectedListener(this);



        spinprov = findViewById(R.id.spinner_provinsi);
        spinkota = findViewById(R.id.spinner_kota);
        spintipeid = findViewById(R.id.spintipeid);
        etnoid = findViewById(R.id.etnomorid);
        etalamat = findViewById(R.id.etalamat);

        // Spaces are removed from the label, so "A B" becomes "AB". The click handler reads the
        // selection again, so the type the user picks is the one sent as customerIdType.
        tipeid = spintipeid.getSelectedItem().toString();
        tipeid = tipeid.replace(" ", "");

        // Snapshots taken at creation time. The upgrade click passes fresh text as arguments,
        // which UpgradeRequest's parameters shadow, so these field values are not what gets sent.
        idnumber = etnoid.getText().toString();
        address = etalamat.getText().toString();

        provinsi = new ArrayList<String>();

        // getProvinsi gives the province spinner a new adapter over this same provinsi list, so
        // names added there appear in the spinner.
        provAdapter = new ArrayAdapter<String>(UpgradeAkunActivity.this, android.R.layout.simple_dropdown_item_1line, provinsi);

        kota = new ArrayList<String>();

        // Starts empty and is not attached here; getKota replaces it with the adapter the city
        // spinner shows.
        kotaAdapter = new ArrayAdapter<String>(UpgradeAkunActivity.this, android.R.layout.simple_dropdown_item_1line, kota);



        // A province pick queues a city request, then resets the city state before any reply.
        // codekota is nulled, so an upgrade sent in the meantime carries an empty city code, and
        // kot is cleared so city indices restart with the new list.
        spinprov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes prov because prov and provinsi were filled in the same order.
                codeprov = prov.get(position).getId();
                namaprovinsi = prov.get(position).getName();
                System.out.println("rank " + codeprov);
                // getKota only queues the request, so the clearing below runs before any reply
                // appends the new cities.
                getKota(codeprov);
                codekota = null;
                namakota = null;
                kot.clear();
                // kotaAdapter wraps the kota list itself, so clear() also empties kota and keeps
                // the names in step with the cleared kot.
                kotaAdapter.clear();
                kotaAdapter.addAll(kota);
                kotaAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


        // Only records the chosen city; getParams reads it later. Example: selecting position 2
        // takes kot.get(2), whose name is kota.get(2), the entry the spinner shows at that
        // position.
        spinkota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                codekota = kot.get(position).getId();
                System.out.println("rank " + codekota);
                namakota = kot.get(position).getName();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btnupgrade = findViewById(R.id.btn_upgrade);
        btnupgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The event is logged before the request, so it counts every tap, whatever the
                // server replies.
                Bundle signUpBundle = new Bundle();
                signUpBundle.putString( "ButtonClicked", "UpgradeAkun");
                analytic.logEvent("action", signUpBundle);

                // The identity type, number and address are read at click time, not from the
                // copies taken in onCreate.
                tipeid = spintipeid.getSelectedItem().toString().replace(" ", "");
                // No field is validated here; an empty number or address and whatever codeprov and
                // codekota hold are posted as they are.
                UpgradeRequest(etnoid.getText().toString(),etalamat.getText().toString());

            }
        });
    }

    /**
     * The idnumber and address parameters shadow the fields of the same names, so getParams sends
     * the values passed from the click. tipeid, codekota and codeprov are read from the fields
     * when Volley builds the body.
     */
    private void UpgradeRequest(final String idnumber, final String address) {

        System.out.println("ID number" + idnumber);
        System.out.println("Alamat " + address);
        System.out.println("Tipe Identitas" + tipeid);
        System.out.println("Kode Kota" + codekota);
        System.out.println("Kode prov" + codeprov);

        // Both the response and error listeners dismiss this dialog, so it closes on either
        // outcome.
        TmoneyProgressDialog.show(UpgradeAkunActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(UpgradeAkunActivity.this);
        // Method 1 is Volley's POST, so the map from getParams below is sent as the form-encoded
        // body.
        StringRequest objectRequest = new StringRequest(1, TmoneyApp.baseURLProd + TmoneyApp.upgrade,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TmoneyProgressDialog.dismiss();
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Only a resultCode of exactly "0" counts as success.
                            // StatusUpgradeActivity is then started with CLEAR_TOP, and this
                            // screen is not finished here.
                            if(obj.getString("resultCode").matches("0")){
                                Intent intent = new Intent(UpgradeAkunActivity.this,StatusUpgradeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            else{
                                // Any other code shows the server's resultDesc in an error dialog.
                                // If resultDesc is missing, getString throws before show(), and
                                // nothing is displayed.
                                final Dialog dialog = new Dialog(UpgradeAkunActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_eror);
                                dialog.setCancelable(true);

                                tv_header = dialog.findViewById(R.id.tv_header);
                                tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
                                btn_ok = dialog.findViewById(R.id.btn_ok);

                                tv_header.setText("Info");
                                tv_notifikasi.setText(obj.getString("resultDesc"));

                                dialog.show();

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();


                                    }
                                });

                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or has no resultCode, is only
                            // logged; the progress dialog was already dismissed above.
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network, timeout and HTTP error statuses arrive here instead of
                        // onResponse.
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        ErrorHandle.onFailure(UpgradeAkunActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The province and city codes are those of the last spinner selections. They are
                // sent empty until a selection event has fired for each spinner, as Volley cannot
                // send a null value.
                Map<String, String> params = new HashMap<String, String>();
                // These values come from the local user row read in onCreate.
                params.put("idTmoney",modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token",modelUser.getToken());
                params.put("customerName",modelUser.getNama());
                params.put("customerIdType",tipeid);
                params.put("customerCityId", codekota == null ? "" : codekota);
                params.put("customerProvinceId", codeprov == null ? "" : codeprov);
                params.put("customerIdNumber",idnumber);
                params.put("customerAddress",address);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        // Volley's retry check needs the retry count to stay within the maximum, and 1 is never
        // within -1, so the upgrade is posted once and never resent.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sets the process-wide http.keepAlive system property before the request is queued; it
        // stays set for every later connection in the process.
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Posts with an empty body. On success it appends each province to prov and provinsi and gives
     * the province spinner a new adapter. Nothing is cleared first, so every call appends the full
     * list again; onCreate calls it once.
     */
    private void getProvinsi() {

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(UpgradeAkunActivity.this);
        StringRequest objectRequest = new StringRequest(1, TmoneyApp.baseURLProd + TmoneyApp.getProvinsi,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // The "province" array is read only once resultCode is "0".
                            // "0" fills the province spinner. "GL-007" starts the login screen
                            // with FLAG_ACTIVITY_CLEAR_TOP. Any other code leaves the spinner
                            // without items.
                            if(obj.getString("resultCode").matches("0")){
                                JSONArray product = obj.getJSONArray("province");

                                // Each entry needs string "id" and "name" keys. A missing key
                                // throws, ending the loop before setAdapter, so the entries added
                                // so far stay in the lists but the spinner gets no adapter.
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);

                                    ModelProvinsi pulsa = new ModelProvinsi();

                                    pulsa.setId(objj.getString("id"));
                                    pulsa.setName(objj.getString("name"));
                                    prov.add(pulsa);

                                    provinsi.add(objj.getString("name"));

                                }

                                // Setting the adapter is what makes the province names selectable;
                                // until then the province spinner is empty.
                                spinprov.setAdapter(new ArrayAdapter<String>(UpgradeAkunActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, provinsi));

                            }
                            else if(obj.getString("resultCode").matches("GL-007")){
                                // GL-007 sends the user to the login screen. The province spinner
                                // stays empty.
                                Intent intent = new Intent(UpgradeAkunActivity.this,loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        ErrorHandle.onFailure(UpgradeAkunActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No parameters are needed, so the POST body is empty.
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }
        };

        requestQueue.add(objectRequest);
    }

    /**
     * Posts the province code. If the reply is still for the selected province, it appends the
     * cities to kot and kota and attaches a fresh adapter to the city spinner. Example: picking
     * province A and then B queues two requests. A's reply finds codeprov equal to B's code and
     * returns without touching the lists.
     */
    private void getKota(final String province){

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(UpgradeAkunActivity.this);
        StringRequest objectRequest = new StringRequest(1, TmoneyApp.baseURLProd + TmoneyApp.getKota,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // A reply for a province the user has since left is dropped, so its
                            // cities do not join the new province's list.
                            if (!province.equals(codeprov)) {
                                return;
                            }
                            // The "city" array is read only once resultCode is "0".
                            if(obj.getString("resultCode").matches("0")){
                                JSONArray product = obj.getJSONArray("city");

                                // Same key rule as the province loop: a city without "id" or
                                // "name" throws, so later cities are skipped and no adapter is
                                // set.
                                for (int i = 0; i < product.length(); i++) {
                                    JSONObject objj = product.getJSONObject(i);

                                    ModelKota pulsa = new ModelKota();

                                    pulsa.setId(objj.getString("id"));
                                    pulsa.setName(objj.getString("name"));
                                    kot.add(pulsa);

                                    kota.add(objj.getString("name"));

                                }

                                // Kept as kotaAdapter, so that the province listener's clear()
                                // reaches the adapter the spinner shows.
                                spinkota.setAdapter(kotaAdapter = new ArrayAdapter<String>(UpgradeAkunActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, kota));

                            }
                            else if(obj.getString("resultCode").matches("GL-007")){
                                // GL-007 on the city list opens the login screen in the same way
                                // as the province request.
                                Intent intent = new Intent(UpgradeAkunActivity.this,loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        ErrorHandle.onFailure(UpgradeAkunActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The code the province listener passed in, which is the value the stale-reply
                // check above compares with codeprov.
                params.put("province", province);
                return params;
            }
        };

        requestQueue.add(objectRequest);
    }


    /**
     * Back only opens or closes the drawer. super is never called, so the back key does not close
     * this activity.
     */
    @Override
    public void onBackPressed() {
        drawer =  findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Starts the chosen screen without finishing this one. The upgrade item only closes the drawer
     * because it leads to this screen. Every branch, even an unknown id, falls through to closing
     * the drawer and returning true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent = new Intent(UpgradeAkunActivity.this,MainActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_profil) {

            Intent intent = new Intent(UpgradeAkunActivity.this,ProfilActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_upgrade) {

            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_ubahpass) {
            Intent intent = new Intent(UpgradeAkunActivity.this,UbahPasswordActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_ubahpin) {
            Intent intent = new Intent(UpgradeAkunActivity.this,UbahPinActivity.class);
            startActivity(intent);

        }else if (id == R.id.nav_promo) {

            Intent intent = new Intent(UpgradeAkunActivity.this,PromoActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_tentang) {

            Intent intent = new Intent(UpgradeAkunActivity.this,TentangActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_cara_topup) {

            Intent intent = new Intent(UpgradeAkunActivity.this,CaraTambahSaldoActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_merchant_kami) {

            Intent intent = new Intent(UpgradeAkunActivity.this,FAQActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_hubungi) {

            Intent intent = new Intent(UpgradeAkunActivity.this,HubungiKamiActivity.class);
            startActivity(intent);

        }else if (id == R.id.nav_buat_token) {

            Intent intent = new Intent(getApplicationContext(), BuatTokenActivity.class);
            startActivity(intent);

        }
        else if (id == R.id.nav_logout) {

            // Passing true makes the dialog's Oke button post the logout rather than only closing
            // the dialog.
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);

        }

        // This local variable shadows the drawer field but finds the same layout view.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //NOTIFICATION MESSAGE
    public void ShowDialogNotifikasi(String header, String body){
        // Shows a cancelable dialog with the given header and body. The OK button only cancels it.
        // Logout uses it for failure messages.
        final Dialog dialog = new Dialog(UpgradeAkunActivity.this);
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
     * Builds the two-button confirmation dialog and relabels its send button "Oke". When isLogout
     * is true, that button cancels the dialog and posts the logout with the stored user's ids and
     * token. When it is false, both buttons only cancel.
     */
    private void ShowDialogLogout(String header, String body, final boolean isLogout){
        final Dialog dialog = new Dialog(UpgradeAkunActivity.this);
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
                if (isLogout) {
                    dialog.cancel();
                    Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                }
                else {
                    dialog.cancel();

                }
            }
        });

    }

    //LOGOUT
    private void Logout(final String idTmoney, final String idFusion, final String token) {

        // Posts to TmoneyApp.baseURL plus the logout path. No retry policy is set, so Volley's
        // default policy applies.
        TmoneyProgressDialog.show(UpgradeAkunActivity.this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(UpgradeAkunActivity.this);
        StringRequest objectRequest = new StringRequest(1, TmoneyApp.baseURL + TmoneyApp.logout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a reply that is not JSON
                        // still closes it.
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // Both "0" and "GL-007" delete the local user and profile rows and
                            // then open login with CLEAR_TOP, so the local session is cleared even
                            // when the server no longer accepts the token. Any other code shows
                            // resultDesc.
                            if (obj.getString("resultCode").matches("0")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(UpgradeAkunActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            } else if (obj.getString("resultCode").matches("GL-007")) {
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(UpgradeAkunActivity.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            } else {
                                ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        System.out.println("error");
                        error.printStackTrace();
                        // On a network error the local rows are kept and the user stays on this
                        // screen.
                        ErrorHandle.onFailure(UpgradeAkunActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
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

    //TIMER
    @Override
    protected void onPause() {
        // TimerService keeps running while the activity is paused; only onResume and
        // onUserInteraction restart it.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stopping and then starting restarts the service with a fresh extra each time the screen
        // comes back to the front.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle b = new Bundle();
        // TimerService receives key.interval as 300000, the same value that onUserInteraction
        // sends.
        b.putInt("key.interval", 300000);
        intent.putExtras(b);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The framework calls this for each key, touch or trackball event dispatched to the
        // activity, so the service is restarted after every interaction.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);

        Bundle b = new Bundle();
        b.putInt("key.interval", 300000);
        intent.putExtras(b);
        startService(intent);

    }


}
