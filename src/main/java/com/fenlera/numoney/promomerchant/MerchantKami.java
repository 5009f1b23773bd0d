/*
 * Builds the merchant home screen: a promo pager, a list of recommended merchants, a search box
 * that shows merchant suggestions, and a navigation drawer that also handles logout. A Google Play
 * services location client updates merLat and merLon. Those coordinates go into search URLs and
 * into every intent that opens a merchant detail screen. Every network call goes through one
 * Volley queue, created by whichever request runs first; onCreate queues the promo and recommended
 * requests, and search queues one request per query change. A timer service is restarted on resume
 * and on each user interaction.
 */
package com.fenlera.numoney.promomerchant;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.robohorse.pagerbullet.PagerBullet;
import com.fenlera.numoney.CaraTambahSaldoActivity;
import com.fenlera.numoney.HubungiKamiActivity;
import com.fenlera.numoney.MainActivity;
import com.fenlera.numoney.ProfilActivity;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TentangActivity;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.UbahPasswordActivity;
import com.fenlera.numoney.UbahPinActivity;
import com.fenlera.numoney.UpgradeAkunActivity;
import com.fenlera.numoney.adapter.AdapterNearbyMerchant;
import com.fenlera.numoney.adapter.AdapterSuggest;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelMerchant;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.models.Promo;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.PreferencesHelper;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the drawer item listener, the location listener and the Google API
 * connection callback, so each of those callbacks arrives on this instance.
 */
public class MerchantKami extends AppCompatActivity
        implements  NavigationView.OnNavigationItemSelectedListener,
                    LocationListener,
                    GoogleApiClient.ConnectionCallbacks,
                    GoogleApiClient.OnConnectionFailedListener{

    /**
     * Holds the last device coordinates as strings under the keys "LAT" and "LON", written by
     * onLocationChanged and read back in search.
     */
    PreferencesHelper pref;
    PagerBullet pager;
    CardView cardNearMe, cardCategory;
    RecyclerView rvRecomend;
    AdapterNearbyMerchant adapter;

    /**
     * Filled by getPromo; each entry is added, and the list is never cleared before filling.
     */
    ArrayList<Promo> promoList = new ArrayList<>();

    SearchView sv;
    /**
     * Request code passed with the location permission request, so the permission result can be
     * matched to it.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Created lazily by the first request method that runs, then reused by getPromo,
     * getRecomendMerchant, search and Logout.
     */
    RequestQueue requestQueue;
    /**
     * Drawer header photo decoded from the Base64 profile picture; it stays null when the picture
     * text decodes to no image.
     */
    private Bitmap sidefoto;

    // sidemenu
    DrawerLayout drawer;
    Button btn_topup, btn_ok, btn_batal;
    private AdapterSuggest suggestAdapter;

    TextView tv_header, tv_notifikasi, tv_akun, tv_nama, tv_email, tv_service, tv_persen;
    Menu nav_Menu;
    NavigationView navigationView;
    TextView tvHeaderName, tvHeaderEmail;
    CircleImageView imgside;

    /**
     * Column layout of the suggestion cursor; "_id" is the row key that Android cursor adapters
     * require, and the suggestion listeners read index 1 as the merchant id and index 2 as the
     * name.
     */
    private static final String[] columns = {
            "_id",
            "id",
            "name",
            "address",
            "jarak"};

    /**
     * Built during field initialisation with this activity as context, but first queried in
     * onCreate.
     */
    UserDatasource userDb = new UserDatasource(this);
    ModelUser modelUser = new ModelUser();

    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);

    GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    LocationRequest mLocationRequest;

    /**
     * Backing list of the recommended adapter; item clicks index into it directly, so positions in
     * the RecyclerView match positions here.
     */
    ArrayList<ModelMerchant> data = new ArrayList<ModelMerchant>();
    /**
     * Starts at 0.0 and is overwritten by onConnected and onLocationChanged, so a search made
     * before any fix sends lat=0.0.
     */
    private Double merLat = 0.0;
    private Double merLon = 0.0;
    /**
     * Merchants from the latest accepted search reply, rebuilt into a cursor for the suggestion
     * dropdown.
     */
    List<ModelMerchant> suggest = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_kami);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("MERCHANT KAMI");
        setSupportActionBar(toolbar);

        pref = new PreferencesHelper(this);

        // Built only when no client exists yet; connect is called here and again in onResume, and
        // onPause disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }

        // Runtime permission requests exist only from Android M, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationPermission();

        // When device location is off, the user is offered the system settings screen; the screen
        // still loads either way.
        boolean networkEnabled = isLocationEnabled(this);
        if (!networkEnabled)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("");
            // Opens the system location settings; the negative button has an empty handler, so it
            // just closes the dialog.
            dialog.setPositiveButton("Aktivkan Lokasi", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface paramDialogInterface, int paramInt)
                {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Kembali", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface paramDialogInterface, int paramInt)
                {
                }
            });
            dialog.show();
        }

        pager = findViewById(R.id.pager);
        cardNearMe = findViewById(R.id.card_nearby);
        cardCategory = findViewById(R.id.card_category);
        rvRecomend = findViewById(R.id.rv);
        sv= findViewById(R.id.sv);
        sv.setQueryHint("Cari Merchant");
        // Starts collapsed to the search icon until the user taps it.
        sv.setIconifiedByDefault(true);
        sv.setIconified(true);

        // sidemenu
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle and syncing it makes the toolbar icon open and close the drawer
        // and follow its state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // get user data
        modelUser = userDb.getUser();

        // get profil
        modelProfil = profilDb.getProfil();

        navigationView = findViewById(R.id.nav_view);
        final View header= navigationView.getHeaderView(0);

        tvHeaderName = header.findViewById(R.id.tv_nama_side);
        tvHeaderEmail = header.findViewById(R.id.tv_email_side);
        imgside = header.findViewById(R.id.image_side);

        // The profile row is read from the local database above, so the header reflects the saved
        // profile, not a fresh server copy.
        tvHeaderName.setText(modelProfil.getNama());
        tvHeaderEmail.setText(modelProfil.getUsername());

        // An empty picture string decodes to zero bytes, and BitmapFactory then returns null
        // instead of throwing.
        byte[] decoded = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
        sidefoto = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

        // Picks the decoded photo only for a non-empty picture string, so the null bitmap from an
        // empty one is never set.
        if(!modelProfil.getPicture().matches("")){
            imgside.setImageBitmap(sidefoto);
        }else{
            imgside.setImageResource(R.drawable.navdrawer_image);
        }

        Menu nav_Menu = navigationView.getMenu();
        // The upgrade item is shown only when the user type id is exactly "1".
        if(modelProfil.getUserTypeId().equals("1")){
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
        }else{
            nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
        }

        // password change is only offered to app-origin accounts outside the corporate domain
        if((!modelProfil.getUsername().matches("^(?=.*[0-9])(?=.*@corp.example).{19,}$")) && (modelProfil.getUserOrigin().matches(TmoneyApp.originApp))){
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
        }else{
            nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
        }

        // From here on, drawer taps go to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        cardNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MerchantKami.this, NearbyMerchantActivity.class));
            }
        });

        cardCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MerchantKami.this, CategoriesMerchantActivity.class));
            }
        });

        /*
        * Rv Recomended
        * */
        adapter = new AdapterNearbyMerchant(data, this);
        // A vertical linear list for the recommended merchants.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvRecomend.setLayoutManager(mLayoutManager);
        rvRecomend.setItemAnimator(new DefaultItemAnimator());
        rvRecomend.setAdapter(adapter);
        // Reuses the touch helper from NearbyMerchantActivity; the position it reports indexes the
        // data list.
        rvRecomend.addOnItemTouchListener(new NearbyMerchantActivity.MyOnItemClickListener(this, rvRecomend, new NearbyMerchantActivity.MyOnItemClickListener.OnItemClickListener()
        {
            public void onItemClick(View view, int position)
            {
                final ModelMerchant merchant = data.get(position);

                Intent i = new Intent(MerchantKami.this, DetailMerchantActivity.class);
                i.putExtra("id_merchant", merchant.getMCL_ID());
                // Coordinates are read at click time, so a detail screen opened before any
                // location fix gets 0.0 and 0.0.
                i.putExtra("lat", merLat);
                i.putExtra("lon", merLon);
                startActivity(i);
            }

            public void onLongItemClick(View view, int position)
            {
            }
        }));

        // Search Merchant / Suggest
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String query)
            {
                search(query);
                return true;
            }

            // Every change to the text, including each typed character, sends its own request.
            // One queue serves every request; only the reply for the text still in the box
            // fills the suggest list.
            public boolean onQueryTextChange(String newText)
            {
                search(newText);
                return true;
            }
        });

        sv.setOnSuggestionListener(new SearchView.OnSuggestionListener()
        {
            // Select and click run the same steps: column 1 of the cursor row gives the merchant
            // id, column 2 gives the name. setQuery with submit false fills the box without
            // submitting, though the text change still fires onQueryTextChange and one more
            // search.
            public boolean onSuggestionSelect(int position)
            {
                Cursor cursor = (Cursor) sv.getSuggestionsAdapter().getItem(position);
                String id = cursor.getString(1);
                String name = cursor.getString(2);
                sv.setQuery(name, false);
                sv.clearFocus();

                Intent i = new Intent(MerchantKami.this, DetailMerchantActivity.class);
                i.putExtra("id_merchant", id);
                i.putExtra("lat", merLat);
                i.putExtra("lon", merLon);
                startActivity(i);
                return true;
            }

            public boolean onSuggestionClick(int position)
            {
                Cursor cursor = (Cursor) sv.getSuggestionsAdapter().getItem(position);
                String id = cursor.getString(1);
                String name = cursor.getString(2);
                sv.setQuery(name, false);
                sv.clearFocus();

                Intent i = new Intent(MerchantKami.this, DetailMerchantActivity.class);
                i.putExtra("id_merchant", id);
                i.putExtra("lat", merLat);
                i.putExtra("lon", merLon);
                startActivity(i);
                return true;
            }
        });

        // Starts with no cursor; search replaces it through changeCursor after each accepted reply
        // or error.
        suggestAdapter = new AdapterSuggest(this, null);
        sv.setSuggestionsAdapter(suggestAdapter);

        // Both requests join the same queue; the progress dialog is shown for the promo request
        // only.
        getPromo();
        getRecomendMerchant();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects the location client on every resume, paired with the disconnect in onPause.
        mGoogleApiClient.connect();

        // Stopping and then starting the service restarts it with fresh extras; the interval is
        // 300000 ms, which is 5 minutes.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onUserInteraction()
    {
        // Each touch or key restarts the timer service with the same 300000 ms interval, so the
        // count starts again from the latest interaction.
        super.onUserInteraction();

        // CHECK ACTIVITY LIFECYCLE
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // backpress
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Turns merchants into suggestion rows; _id is a running number from 1, so two merchants give
     * the rows "1" and "2", each followed by id, name, address and distance.
     */
    private MatrixCursor convertToCursor(List<ModelMerchant> merchants) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int i = 0;
        for (ModelMerchant merchant : merchants) {
            i++;
            String[] temp = new String[5];

            temp[0] = Integer.toString(i);
            temp[1] = merchant.getMCL_ID();
            temp[2] = merchant.getMCL_NAME();
            temp[3] = merchant.getMCL_ADDRESS();
            temp[4] = merchant.getMCL_DISTANCE();

            cursor.addRow(temp);
        }
        return cursor;
    }

    private void getPromo() {

        // The dialog shown here is dismissed in both the success and the error listener.
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);

        // GET request with no parameters; the reply is JSON with a numeric "status" and a "data"
        // array of promos.
        StringRequest req = new StringRequest(Request.Method.GET, TmoneyApp.merchantBaseURL + "/api/merchants-promo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a JSON error still removes the dialog.
                        TmoneyProgressDialog.dismiss();
                        try {
                            System.out.println("response = "+response);
                            JSONObject obj = new JSONObject(response);

                            // The list is built only when status differs from 1; any other reply
                            // leaves the pager without an adapter.
                            if (obj.getInt("status") != 1)
                            {
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    JSONObject objPromo = arr.getJSONObject(i);
                                    Promo promo = new Promo();
                                    promo.setMcpId(objPromo.getString("MCP_ID"));
                                    promo.setMcpHeadline(objPromo.getString("MCP_HEADLINE"));
                                    promo.setMcpDesc(objPromo.getString("MCP_DESC"));
                                    promo.setMcpImage(objPromo.getString("MCP_IMAGES"));
                                    promo.setMcpStatus(objPromo.getString("MCP_STATUS"));
                                    promo.setMcpActive(objPromo.getString("MCP_ACTIVE"));
                                    promo.setMcpInactive(objPromo.getString("MCP_INACTIVE"));

                                    promoList.add(promo);
                                }

                                // A new pager adapter is made over the whole promoList once all
                                // entries are parsed.
                                PromoPagerAdapter adapter = new PromoPagerAdapter(MerchantKami.this, promoList);
                                pager.setAdapter(adapter);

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

                        // Network and server errors go to the shared error handler, which receives
                        // this activity as its context.
                        ErrorHandle.onFailure(MerchantKami.this, error);

                    }
                });

        requestQueue.add(req);
    }

    /**
     * One dialog layout is used both for the logout question and for plain notices; isLogout
     * decides whether Batal shows and whether Oke logs out.
     */
    private void ShowDialogLogout(String header, String body, final boolean isLogout) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notif_button);
        dialog.setCancelable(true);

        // These views are stored in fields and replaced each time a dialog is built.
        tv_header     = dialog.findViewById(R.id.tv_header);
        tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        btn_batal     = dialog.findViewById(R.id.btn_batal);
        btn_ok        = dialog.findViewById(R.id.btn_kirim);

        tv_header.setText(header);
        tv_notifikasi.setText(body);
        btn_ok.setText("Oke");
        dialog.show();

        // INVISIBLE keeps Batal's space in the layout while hiding it in notice mode.
        if(isLogout)
        {
            btn_batal.setVisibility(Button.VISIBLE);
        }
        else
        {
            btn_batal.setVisibility(Button.INVISIBLE);
        }

        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches close the dialog; only the logout branch then sends the logout
                // request.
                if(isLogout){
                    dialog.cancel();
                    // Uses the user row loaded in onCreate for the ids and token.
                    Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
                }else{
                    dialog.cancel();
                }
            }
        });
    }

    private void Logout(final String idTmoney, final String idFusion, final String token) {


        TmoneyProgressDialog.show(this);
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        // A POST whose form body comes from getParams below.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURL + TmoneyApp.logout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // String.matches tests the whole string, so this branch takes only a
                            // resultCode of exactly "0".
                            if(obj.getString("resultCode").matches("0")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(MerchantKami.this, loginActivity.class);
                                // CLEAR_TOP removes activities above an existing login screen in
                                // the task, and the local user and profile rows are already
                                // deleted.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else if(obj.getString("resultCode").matches("GL-007")){
                                userDb.deleteUser();
                                profilDb.deleteProfil();
                                Intent intent = new Intent(MerchantKami.this, loginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else{
                                // The server's resultDesc is shown as a plain notice, so Oke just
                                // closes it and the user stays logged in.
                                ShowDialogLogout("Gagal Logout", obj.getString("resultDesc"), false);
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
                        error.printStackTrace();
                        ErrorHandle.onFailure(MerchantKami.this, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,	String>();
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

    private void getRecomendMerchant() {

        // Recommended merchants come from the merchant server, not the base account server used
        // for logout.
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-recommended";
        System.out.println("URL = "+url);

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // Same status rule as getPromo: rows are read only when status is not
                            // 1.
                            if (obj.getInt("status") != 1)
                            {
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    JSONObject objMerch = arr.getJSONObject(i);
                                    ModelMerchant merchant  = new ModelMerchant();

                                    merchant.setMCL_ID(objMerch.getString("MCL_ID"));
                                    merchant.setMCT_ID(objMerch.getString("MCT_ID"));
                                    merchant.setMCL_NAME(objMerch.getString("MCL_NAME"));
                                    merchant.setMCL_INFO(objMerch.getString("MCL_INFO"));
                                    merchant.setMCL_ADDRESS(objMerch.getString("MCL_ADDRESS"));
                                    merchant.setMCL_IMAGES(objMerch.getString("MCL_IMAGES"));
                                    merchant.setMCL_CONTACT(objMerch.getString("MCL_CONTACT"));
                                    merchant.setMCL_OPEN_HOURS(objMerch.getString("MCL_OPEN_HOURS"));
                                    merchant.setMCL_CLOSE_HOURS(objMerch.getString("MCL_CLOSE_HOURS"));
                                    merchant.setMCL_LATITUDE(objMerch.getString("MCL_LATITUDE"));
                                    merchant.setMCL_LONGITUDE(objMerch.getString("MCL_LONGITUDE"));
                                    merchant.setMCL_RECOMMENDED(objMerch.getString("MCL_RECOMMENDED"));
                                    merchant.setMCL_DISCOUNT(objMerch.getString("MCL_DISCOUNT"));

                                    // Rows are added to the list the adapter already holds, so
                                    // notifyDataSetChanged below is enough to show them.
                                    data.add(merchant);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This request shows no progress dialog, so errors only reach the shared
                        // handler.
                        ErrorHandle.onFailure(MerchantKami.this, error);
                    }
                });

        requestQueue.add(req);
    }

    /**
     * Queues one suggestion lookup for the keyword; replies for text no longer in the box are
     * dropped.
     */
    private void search(final String keyword) {

        if(merLat == null)
        {
            merLat = Double.valueOf(pref.getPreferences("LAT"));
            merLon = Double.valueOf(pref.getPreferences("LON"));
        }

        if(merLat == null) {
            merLat = -6.175051;
            merLon = 106.8249423;
        }

        // Uri.encode escapes the keyword, so "kopi susu" with no fix yet gives
        // ?keyword=kopi%20susu&lat=0.0&lng=0.0.
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-merchant" + "?keyword="+Uri.encode(keyword)+"&lat="+merLat+"&lng="+merLon;
        System.out.println("URL = "+url);

        // Cleared when the request is queued and again when an accepted reply arrives.
        suggest.clear();

        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing comes before the keyword check, so a malformed reply is only
                            // logged even when it is stale.
                            JSONObject obj = new JSONObject(response);
                            if (!keyword.equals(sv.getQuery().toString())) {
                                return;
                            }
                            // Cleared again here so a reply fills the list from empty rather than
                            // adding to earlier results.
                            suggest.clear();

                            if (obj.getInt("status") != 1)
                            {
                                JSONArray arr = obj.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++)
                                {
                                    JSONObject objMerch = arr.getJSONObject(i);
                                    ModelMerchant merchant  = new ModelMerchant();

                                    merchant.setMCL_ID(objMerch.getString("MCL_ID"));
                                    merchant.setMCT_ID(objMerch.getString("MCT_ID"));
                                    merchant.setMCL_NAME(objMerch.getString("MCL_NAME"));
                                    merchant.setMCL_INFO(objMerch.getString("MCL_INFO"));
                                    merchant.setMCL_ADDRESS(objMerch.getString("MCL_ADDRESS"));
                                    merchant.setMCL_IMAGES(objMerch.getString("MCL_IMAGES"));
                                    merchant.setMCL_CONTACT(objMerch.getString("MCL_CONTACT"));
                                    merchant.setMCL_OPEN_HOURS(objMerch.getString("MCL_OPEN_HOURS"));
                                    merchant.setMCL_CLOSE_HOURS(objMerch.getString("MCL_CLOSE_HOURS"));
                                    merchant.setMCL_LATITUDE(objMerch.getString("MCL_LATITUDE"));
                                    merchant.setMCL_LONGITUDE(objMerch.getString("MCL_LONGITUDE"));
                                    merchant.setMCL_RECOMMENDED(objMerch.getString("MCL_RECOMMENDED"));
                                    merchant.setMCL_DISTANCE(objMerch.getString("MCL_DISTANCE"));

                                    suggest.add(merchant);
                                }

                                // changeCursor closes the adapter's previous cursor and shows the
                                // new rows in the dropdown.
                                MatrixCursor c = convertToCursor(suggest);
                                suggestAdapter.changeCursor(c);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dropdown gets an empty cursor, so suggestions
                        // from an earlier keyword disappear.
                        suggest.clear();
                        MatrixCursor c = convertToCursor(suggest);
                        suggestAdapter.changeCursor(c);
                    }
                });

        requestQueue.add(req);
    }

    /**
     * Every branch opens a screen, shows a dialog or closes the drawer; the drawer is closed again
     * at the end for every item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home)
        {
            Intent intent  = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);

        }
        else if(id == R.id.nav_profil)
        {
            Intent intent  = new Intent(this, ProfilActivity.class);
            startActivity(intent);

        }
        else if (id == R.id.nav_upgrade)
        {
            Intent intent  = new Intent(this, UpgradeAkunActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_ubahpass)
        {
            Intent intent  = new Intent(this, UbahPasswordActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_ubahpin)
        {
            Intent intent  = new Intent(this, UbahPinActivity.class);
            startActivity(intent);

        }
        else if (id == R.id.nav_promo)
        {
            // The promo item shows only a notice; the yes button dismisses it and the no handler
            // is empty.
            TmoneyDialog.showDialog1(this, "INFO", "Layanan belum tersedia", new DialogActions() {
                @Override
                public void yesClicked(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void noClicked(Dialog dialog) {

                }
            });
        }
        else if(id == R.id.nav_tentang)
        {
            Intent intent  = new Intent(this, TentangActivity.class);
            startActivity(intent);
        }
        else if(id == R.id.nav_cara_topup)
        {
            Intent intent  = new Intent(this, CaraTambahSaldoActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_merchant_kami)
        {
            // This screen is already open, so selecting it only closes the drawer.
            drawer.closeDrawer(GravityCompat.START);

        }
        else if (id == R.id.nav_hubungi)
        {
            Intent intent  = new Intent(this, HubungiKamiActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_logout)
        {
            // Logout is confirmed first; the request is sent only from the dialog's Oke button.
            ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);
        }

        // A fresh lookup of the drawer; it closes after any item, including those that started
        // another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts the system
     * request, whose answer arrives later, and returns false.
     */
    public boolean checkLocationPermission()
    {
        boolean ret = false;
        Log.d(NearbyMerchantActivity.class.getSimpleName(), "checkLocationPermission");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same request, so the rationale check does not change what
            // happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            ret = true;
        }
        return ret;
    }

    public boolean isLocationEnabled(Context context)
    {
        // From KitKat the single location mode setting is read; older versions list the allowed
        // providers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int  locationMode=0;
            try
            {
                // If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
                // so the method returns false.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }
            // Any mode other than off counts as enabled, for example battery saving or high
            // accuracy.
            return(locationMode != Settings.Secure.LOCATION_MODE_OFF);
        }
        else
        {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // An empty or null provider list means no provider is allowed.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Stores the fix in memory, in preferences and in the app object, so search and other
        // screens can use it.
        mLastLocation = location;

        System.out.println("Device Location latitude = "+location.getLatitude());
        System.out.println("Device Location longitude = "+location.getLongitude());

        merLat = location.getLatitude();
        merLon = location.getLongitude();

        try
        {
            // Saved as decimal strings; search reads them back with Double.valueOf.
            pref.savePreferences("LAT", String.valueOf(merLat));
            pref.savePreferences("LON", String.valueOf(merLon));
        }
        catch (Exception e)
        {
            // If saving fails, fixed coordinates are written in their place.
            pref.savePreferences("LAT", String.valueOf(-6.175051));
            pref.savePreferences("LON", String.valueOf(106.8249423));
        }

        // The app-wide object holds the coordinates for code outside this activity.
        TmoneyApp.getInstance().setLatitude(location.getLatitude());
        TmoneyApp.getInstance().setLongitude(location.getLongitude());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // A last location is asked for when either fine or coarse permission is granted.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // May return null when the device has no recent fix; the coordinates then keep their
            // earlier values.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null)
            {
                System.out.println("Device Location latitude = "+mLastLocation.getLatitude());
                System.out.println("Device Location longitude = "+mLastLocation.getLongitude());

                // Unlike onLocationChanged, this path updates memory and the app object but not
                // the saved preferences.
                merLat = mLastLocation.getLatitude();
                merLon = mLastLocation.getLongitude();

                TmoneyApp.getInstance().setLatitude(mLastLocation.getLatitude());
                TmoneyApp.getInstance().setLongitude(mLastLocation.getLongitude());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
