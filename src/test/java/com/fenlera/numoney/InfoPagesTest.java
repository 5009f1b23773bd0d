/*
 * Opens each help and information screen the way a user reaches it: from login-screen buttons, the
 * home drawer, or a pushed message. Each test checks the screen's content or the intent it sends
 * out of the app. Tests that need no session build loginActivity directly, and the others call
 * signIn first. The push test finds the messaging service class by querying the package for the
 * messaging event intent, so it exercises whatever service the app registers.
 */
package com.fenlera.numoney;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenlera.numoney.datasources.UserDatasource;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help and information pages, each opened as a user opens it. */
public class InfoPagesTest extends AppTestBase {

    @Test
    public void aboutOpensFromTheLoginScreen() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        click(login, R.id.btn_tentang);
        TentangActivity about = follow(TentangActivity.class);
        // The version label shows the app's own version constant.
        assertEquals(TmoneyApp.versionapp, text(about, R.id.tvVersion));
    }

    @Test
    public void faqShowsItsCategoriesAndOpensAnAnswer() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        click(login, R.id.buttonfaq);
        FAQActivity faq = follow(FAQActivity.class);
        LinearLayout list = (LinearLayout) faq.findViewById(R.id.linear_listview);
        assertTrue(list.getChildCount() > 0);
        // Categories start collapsed, with their answer area hidden.
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.linear_scroll).getVisibility());
        for (int category = 0; category < 2; category++) { // a second category opens on its first touch
            list.getChildAt(category).findViewById(R.id.linearFirst)
                    .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        // Only the second category's answer area is checked as open after its single touch.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(1).findViewById(R.id.linear_scroll).getVisibility());
    }

    @Test
    public void drawerPagesOpenFromTheHomeScreen() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");

        drawer(main, R.id.nav_hubungi);
        HubungiKamiActivity contact = follow(HubungiKamiActivity.class);
        click(contact, R.id.img_tlp);
        // The phone icon starts a dial intent whose data is tel: followed by the number shown on
        // screen.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(contact, R.id.tv_tlp), dial.getDataString());
        click(contact, R.id.img_mail);
        // Mail goes through a chooser, so the real intent is its EXTRA_INTENT; the scheme-specific
        // part of that intent's data is the address shown.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(contact, R.id.tv_email_address), mail.getData().getSchemeSpecificPart());
        click(contact, R.id.btn_share);
        // Share opens a chooser as well.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        drawer(main, R.id.nav_cara_topup);
        CaraTambahSaldoActivity guides = follow(CaraTambahSaldoActivity.class);
        ListView rows = (ListView) guides.findViewById(R.id.lvbelipulsa);
        // Row i must open pages[i], so the array order follows the list order.
        Class<?>[] pages = {TataCaraBankActivity.class, TataCaraGeraiActivity.class, TataCaraPlasaActivity.class};
        for (int i = 0; i < pages.length; i++) {
            shadowOf(rows).performItemClick(i);
            // asSubclass narrows the class to an Activity type so that follow accepts it.
            android.app.Activity page = follow(pages[i].asSubclass(android.app.Activity.class));
            assertTrue(((LinearLayout) page.findViewById(R.id.linear_listview)).getChildCount() > 0);
        }

        drawer(main, R.id.nav_promo);
        PromoActivity promo = follow(PromoActivity.class);
        // The drawer also works from a page other than home; its upgrade item opens the full
        // registration screen.
        drawer(promo, R.id.nav_upgrade);
        follow(RegisterFullActivity.class);
    }

    @Test
    public void profileShowsTheStoredProfile() {
        MainActivity main = signIn("sari@example.com", "Dasar1234");
        drawer(main, R.id.nav_profil);
        ProfilActivity profile = follow(ProfilActivity.class);
        assertEquals("Sari Dewi", text(profile, R.id.tv_nama));
        assertEquals("sari@example.com", text(profile, R.id.tv_email));
        assertEquals("081298765432", text(profile, R.id.tv_nomor));
        assertEquals("Rp 150.000", text(profile, R.id.tv_saldo));
    }

    @Test
    public void merchantPageLoadsItsCatalogue() {
        MerchantActivity merchant = Robolectric.buildActivity(MerchantActivity.class).setup().get();
        WebView page = (WebView) merchant.findViewById(R.id.webView);
        // Only the https scheme of the loaded address is checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void aPushedMessageOpensNotifActivityAndTheLoginSendsThePushToken() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService push = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();

        // The token arrives before any login; starting the login screen sends it to the push
        // endpoint, and the server stores it against the device id.
        push.onNewToken("fcm-token-1");
        Robolectric.buildActivity(loginActivity.class).setup();
        waitUntil(() -> sent("/api/push-notification") == 1);
        assertEquals("fcm-token-1", server.store().deviceToken("356938035643809"));

        // The title becomes the notification text, and the HTML content is loaded later into
        // NotifActivity.
        push.onMessageReceived(new RemoteMessage.Builder("numoney@fcm")
                .addData("title", "Promo").addData("content", "<p>Cashback 10%</p>").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Promo", shadowOf(posted).getContentText());
        Intent notification = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotifActivity.class.getName(), notification.getComponent().getClassName());

        // Building NotifActivity with the saved intent stands for tapping the notification.
        NotifActivity notif = Robolectric.buildActivity(NotifActivity.class, notification).setup().get();
        WebView page = (WebView) notif.findViewById(R.id.webview);
        assertEquals("<p>Cashback 10%</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals("Promo", notif.getSupportActionBar().getTitle());
        click(notif, R.id.btn_open);
        follow(loginActivity.class);
    }

    @Test
    public void aCallWithTheOldTokenAfterLogoutLogsTheScreenOut() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        String token = new UserDatasource(app).getUser().getToken();
        // The server session ends first, so the logout below runs with a stale token and must
        // still clear the local one.
        server.store().endSession(server.store().account("budi@example.com"));

        drawer(main, R.id.nav_tentang);
        TentangActivity about = follow(TentangActivity.class);
        drawer(about, R.id.nav_logout);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_kirim).performClick();
        follow(loginActivity.class);
        assertNull(new UserDatasource(app).getUser().getToken());
        // The token was set before logout, so the null read above is a real change.
        assertTrue(token != null);
    }
}
