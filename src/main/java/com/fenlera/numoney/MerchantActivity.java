/*
 * Shows a merchant catalog web page in a WebView, with a navigation drawer whose header and items
 * come from the locally stored user and profile. onCreate reads both records and shows a progress
 * dialog, which the WebView client dismisses once a page finishes; it then fills the drawer.
 * Drawer items start other screens, except logout, which first opens a confirmation dialog.
 * Confirming posts the user's ids and token to the logout endpoint through a Volley queue created
 * on first use; on success both stored records are cleared before the login screen opens. Each
 * resume and each user interaction restarts the inactivity timer service.
 */
package com.fenlera.numoney;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

/**
 * Registers itself as the drawer's item listener at the end of onCreate, so
 * onNavigationItemSelected receives every drawer click.
 */
public class MerchantActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

	CircleImageView imgside;
	/**
	 * Decoded header photo; it is shown only when the stored picture string is non-empty.
	 */
	private Bitmap sidefoto;
	DrawerLayout drawer;
	RequestQueue requestQueue;
	private CountDownTimer timer;
	/**
	 * Replaced in onCreate by the stored record; Logout reads its ids and token from here.
	 */
	ModelUser modelUser = new ModelUser();
	ModelProfil modelProfil = new ModelProfil();
	/**
	 * Built with this activity as context when the activity object is constructed, before onCreate
	 * runs.
	 */
	ProfilDatasource profilDb = new ProfilDatasource(this);
	UserDatasource userDb = new UserDatasource(this);
	WebView katalog;
	/**
	 * Shared by both dialog builders, so each new dialog overwrites the view references held for
	 * the previous one.
	 */
	TextView tvHeaderName, tvHeaderEmail, tv_header, tv_notifikasi;
	//Dialog buttons
	Button btn_batal, btn_ok, btn_share;

	private FirebaseAnalytics analytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		// Logs a custom ScreenView event carrying the screen name once per onCreate.
		analytic = FirebaseAnalytics.getInstance(this);
    /*Analytic*/
		Bundle bundle = new Bundle();
		bundle.putString("ScreenName", "MerchantActivity");
		analytic.logEvent("ScreenView", bundle);

		// Indeterminate loading dialog shown before the page load starts; homeClient keeps it and
		// dismisses it when a page finishes.
		ProgressDialog pd = ProgressDialog.show(MerchantActivity.this, "", "Sedang memuat...", true);
        katalog = findViewById(R.id.webView);
        katalog.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        katalog.getSettings().setBuiltInZoomControls(true);
        katalog.setWebViewClient(new homeClient(pd));
        katalog.getSettings().setJavaScriptEnabled(true);
        katalog.getSettings().setGeolocationEnabled(true);
        // Geolocation requests from pages go to GeoWebChromeClient, which asks the user before
        // answering.
        katalog.setWebChromeClient(new GeoWebChromeClient());
        katalog.loadUrl("https://merchant.shop-catalog.example/");

        // Read before the drawer is set up, because the menu visibility and header text below
        // depend on the profile.
        modelUser = userDb.getUser();
		modelProfil = profilDb.getProfil();

		drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);

		Menu nav_Menu = navigationView.getMenu();
		// matches treats its argument as a regex that must cover the whole string, so only a user
		// type of exactly "1" sees the upgrade item.
		if(modelProfil.getUserTypeId().matches("1")){
			nav_Menu.findItem(R.id.nav_upgrade).setVisible(true);
		}else{
			nav_Menu.findItem(R.id.nav_upgrade).setVisible(false);
		}

		// Change password is shown only when the username does not fit the pattern (at least 19
		// characters, containing a digit and the fixed mail domain) and the profile origin matches
		// the app's origin pattern; failing either condition hides it.
		if(!(modelProfil.getUsername().matches("^(?=.*[0-9])(?=.*@corp-mail.example).{19,}$")) && modelProfil.getUserOrigin().matches(TmoneyApp.originApp)){
			nav_Menu.findItem(R.id.nav_ubahpass).setVisible(true);
		}else{
			nav_Menu.findItem(R.id.nav_ubahpass).setVisible(false);
		}

		// Promo is hidden whatever the profile holds.
		nav_Menu.findItem(R.id.nav_promo).setVisible(false);
		View header = navigationView.getHeaderView(0);
		tvHeaderName = header.findViewById(R.id.tv_nama_side);
		tvHeaderEmail = header.findViewById(R.id.tv_email_side);
		tvHeaderName.setText(modelProfil.getNama());
		tvHeaderEmail.setText(modelProfil.getUsername());
		imgside = header.findViewById(R.id.image_side);

		// Decoding runs before the emptiness check; with an empty picture the decoded array is
		// empty and the resulting bitmap is never used.
		byte[] decodedBytes = Base64.decode(modelProfil.getPicture(), Base64.NO_WRAP);
		sidefoto = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

		// An empty stored picture falls back to the default drawer image.
		if(!modelProfil.getPicture().matches("")){
			imgside.setImageBitmap(sidefoto);
		}else{
			imgside.setImageResource(R.drawable.navdrawer_image);
		}
        navigationView.setNavigationItemSelectedListener(this);
    }

	@Override
	public void onBackPressed() {
		// Back never leaves this screen: it only closes an open drawer or opens a closed one.
		drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}else {
			drawer.openDrawer(GravityCompat.START);
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Each branch only starts a screen or shows a dialog; afterwards the drawer is closed for
		// every item, and returning true marks the item as handled.
		if (id == R.id.nav_home) {
			Intent intent = new Intent(MerchantActivity.this, MainActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_profil) {
			Intent intent = new Intent(MerchantActivity.this, ProfilActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_upgrade) {
			Intent intent = new Intent(MerchantActivity.this, UpgradeAkunActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_ubahpass) {
			Intent intent = new Intent(MerchantActivity.this, UbahPasswordActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_ubahpin) {
			Intent intent = new Intent(MerchantActivity.this, UbahPinActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_promo) {
			Intent intent = new Intent(MerchantActivity.this, PromoActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_tentang) {
			Intent intent = new Intent(MerchantActivity.this, TentangActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_cara_topup) {
			Intent intent = new Intent(MerchantActivity.this, CaraTambahSaldoActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_merchant_kami) {
			// This is the merchant screen itself, so its own item only closes the drawer.
			drawer.closeDrawer(GravityCompat.START);

		} else if (id == R.id.nav_hubungi) {
			Intent intent = new Intent(MerchantActivity.this, HubungiKamiActivity.class);
			startActivity(intent);

		} else if (id == R.id.nav_logout) {
			// Logout does not happen here; it waits for the OK button of the confirmation dialog.
			ShowDialogLogout("Konfirmasi Logout", "Apakah anda yakin ingin logout ?", true);
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Single-button message dialog whose OK button cancels it; Logout uses it for a server-side
	 * failure description and for unparsable responses.
	 */
	public void ShowDialogNotifikasi(String header, String body) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notifikasi);
		dialog.setCancelable(true);

		tv_header = dialog.findViewById(R.id.tv_header);
		tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		tv_header.setText(header);
		tv_notifikasi.setText(body);
		dialog.show();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Two-button confirmation; when isLogout is false, OK only closes the dialog, just like the
	 * cancel button.
	 */
	private void ShowDialogLogout(String header, String body, final boolean isLogout){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notif_button);
		dialog.setCancelable(true);

		tv_header = dialog.findViewById(R.id.tv_header);
		tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
		btn_batal = dialog.findViewById(R.id.btn_batal);
		// The layout's send button serves as OK and is relabelled "Oke".
		btn_ok = (Button)dialog.findViewById(R.id.btn_kirim);

		tv_header.setText(header);
		tv_notifikasi.setText(body);
		btn_ok.setText("Oke");
		dialog.show();

		btn_batal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isLogout) {
					dialog.cancel();
					// The dialog is cancelled before the request starts, so only the progress
					// dialog stays visible while it runs.
					Logout(modelUser.getIdTmoney(), modelUser.getIdFusion(), modelUser.getToken());
				}else{
					dialog.cancel();
				}
			}
		});
	}

	/**
	 * Sends the logout request; the progress dialog shown here is dismissed on every response path
	 * and on network error.
	 */
	private void Logout(final String idTmoney, final String idFusion, final String token) {
		TmoneyProgressDialog.show(this);
		// The queue is created on the first logout and reused afterwards.
		if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(MerchantActivity.this);
		StringRequest objectRequest = new StringRequest(Request.Method.POST, (TmoneyApp.baseURL + TmoneyApp.logout), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					System.out.println(response.toString());
					// Result codes "0" and "GL-007" are handled the same way: local user and
					// profile rows are deleted and login opens with CLEAR_TOP. Any other code
					// shows the server's resultDesc and keeps the stored session.
					if (obj.getString("resultCode").matches("0")) {
						userDb.deleteUser();
						profilDb.deleteProfil();
						Intent intent = new Intent(MerchantActivity.this, loginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (obj.getString("resultCode").matches("GL-007")) {
						userDb.deleteUser();
						profilDb.deleteProfil();
						Intent intent = new Intent(MerchantActivity.this, loginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						ShowDialogNotifikasi("Info", obj.getString("resultDesc"));
					}
					TmoneyProgressDialog.dismiss();
				}catch (JSONException e) {
					TmoneyProgressDialog.dismiss();
					e.printStackTrace();
					ShowDialogNotifikasi("Info", "Terjadi kesalahan, silakan coba lagi");
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TmoneyProgressDialog.dismiss();
				System.out.println("error");
				error.printStackTrace();
				// Network and HTTP failures are handed to ErrorHandle with this activity as
				// context.
				ErrorHandle.onFailure(MerchantActivity.this, error);
			}
		}) {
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

	/**
	 * Keeps navigation inside the WebView, swaps failed main pages for a blank page plus a
	 * connection dialog, and closes the loading dialog.
	 */
	private class homeClient extends WebViewClient {
		private ProgressDialog pd;

		public homeClient(ProgressDialog pd) {
			this.pd = pd;
			// Made cancelable so the user can dismiss the loading dialog before the page finishes.
			pd.setCancelable(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link, whatever its host, is loaded in this same WebView; returning true stops
			// the default handling.
			view.loadUrl(url);
			return true;
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Failures of subresources such as images go to the default handling and leave the
			// current page shown.
			if (!request.isForMainFrame()) {
				super.onReceivedError(view, request, error);
				return;
			}
			view.loadUrl("about:blank");
			TmoneyDialog.showDialog1(MerchantActivity.this, "INFO", "no internet connection", new DialogActions() {
				@Override
				public void yesClicked(Dialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void noClicked(Dialog dialog) {

				}
			});
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older callback for failed page loads; it always blanks the page and shows the dialog
			// before calling super.
			view.loadUrl("about:blank");
			TmoneyDialog.showDialog1(MerchantActivity.this, "INFO", "no internet connection", new DialogActions() {
				@Override
				public void yesClicked(Dialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void noClicked(Dialog dialog) {

				}
			});
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Guarded because this runs for every finished page, including later navigations and
			// about:blank, after the dialog is already gone.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * The prompt cannot be cancelled, so each geolocation request is answered with either allow or
	 * deny.
	 */
	public class GeoWebChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
													   final GeolocationPermissions.Callback callback) {
			new AlertDialog.Builder(MerchantActivity.this)
					.setMessage(origin + " ingin mengakses lokasi Anda")
					.setCancelable(false)
					.setPositiveButton("Izinkan", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// The last argument, false, means the answer is not retained, so the
							// page asks again on its next request.
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("Tolak", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restart the inactivity timer
		Intent mIntent = new Intent(getBaseContext(), TimerService.class);
		// Stopping before starting restarts the service with a fresh interval value of 300000
		// under key.interval instead of leaving an earlier run going.
		stopService(mIntent);
		Bundle bundle = new Bundle();
		bundle.putInt("key.interval", 300000);
		mIntent.putExtras(bundle);
		startService(mIntent);
	}

	@Override
	public void onUserInteraction() {
		// Runs on every touch or key event, so any activity on this screen restarts the same timer
		// that onResume restarts.
		super.onUserInteraction();
		// Restart the inactivity timer
		Intent mIntent = new Intent(getBaseContext(), TimerService.class);
		stopService(mIntent);
		Bundle bundle = new Bundle();
		bundle.putInt("key.interval", 300000);
		mIntent.putExtras(bundle);
		startService(mIntent);
	}
}
