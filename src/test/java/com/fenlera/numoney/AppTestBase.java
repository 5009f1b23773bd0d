package com.fenlera.numoney;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.fenlera.numoney.tool.TmoneyProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in server, doing the host's part: the
 * server URLs, the granted phone-state permission and the device id. Started activities are
 * followed by hand, as Robolectric starts none by itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startHost() {
        server = StandInServer.start(0);
        TmoneyApp.baseURL = server.url();
        TmoneyApp.baseURLProd = server.url();
        TmoneyApp.DimoBaseURL = server.url();
        TmoneyApp.merchantBaseURL = server.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    @After
    public void stopHost() {
        TmoneyProgressDialog.dismiss();
        server.stop();
    }

    /** Lets the main looper deliver replies until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity started, checks its class and runs it. */
    protected <T extends Activity> T follow(Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Waits until a dialog other than the progress dialog shows, and returns it. */
    protected Dialog waitForDialog() {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_notifikasi) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** How many requests the app has sent to this path. */
    protected int sent(String path) {
        int count = 0;
        for (standin.Request request : server.requests()) {
            if (request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Taps a drawer entry, as the drawer's menu hands it to the screen. */
    protected static void drawer(Activity activity, int itemId) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
    }

    /** Focuses the field, as a tap does (Robolectric tracks the focus by hand), and types the value. */
    protected static void type(Activity activity, int id, String value) {
        TextView field = (TextView) activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(value);
    }

    /** Starts the app at its launcher screen, signs in and returns the home screen. */
    protected MainActivity signIn(String email, String password) {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        type(login, R.id.input_name, email);
        type(login, R.id.input_password, password);
        click(login, R.id.btn_login);
        int profiles = sent("/api/my-profile");
        MainActivity main = follow(MainActivity.class);
        waitUntil(() -> sent("/api/my-profile") == profiles + 1 && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }
}
