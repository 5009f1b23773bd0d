/*
 * Covers sign-in, sign-in failures, password reset, logout and the idle timeout against the test
 * server. Each test checks both the screen and what is left in the user and profile datasources.
 * Every sign-out path expects a null stored token and an empty profile username.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.EditText;

import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.tool.TimerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, sign-out and the end of a session, from the login screen. */
public class LoginTest extends AppTestBase {

    @Test
    public void signInShowsTheAccountsNameAndBalanceOnTheHomeScreen() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");

        assertEquals("Budi Santoso", text(main, R.id.tv_nama));
        assertEquals("Rp 2.500.000", text(main, R.id.tv_saldo));
        // Sign-in also stores the profile, including its username.
        assertEquals("budi@example.com", new ProfilDatasource(app).getProfil().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheServersText() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        type(login, R.id.input_name, "budi@example.com");
        type(login, R.id.input_password, "Salah123");
        click(login, R.id.btn_login);

        Dialog dialog = waitForDialog();
        assertEquals("Gagal Login", text(dialog, R.id.tv_header));
        assertEquals("Username atau password salah", text(dialog, R.id.tv_notifikasi));
        // A failed sign-in leaves no token stored.
        assertNull(new UserDatasource(app).getUser().getToken());
    }

    @Test
    public void emptyEmailGetsTheFieldErrorAndSendsNothing() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        click(login, R.id.btn_login);
        // The login screen sends its push-token request on start; waiting for it lets that startup
        // work finish before the sign-in count is read as zero.
        waitUntil(() -> sent("/api/push-notification") == 1);

        assertEquals("Mohon Masukan Email Anda", ((EditText) login.findViewById(R.id.input_name)).getError().toString());
        assertEquals(0, sent("/api/sign-in"));
    }

    @Test
    public void forgotPasswordSendsTheResetForAKnownAccountOnly() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        waitUntil(() -> sent("/api/push-notification") == 1);

        askReset(login, "nobody@example.com");
        assertEquals("Akun yang Anda masukkan tidak terdaftar", text(waitForDialog(), R.id.tv_notifikasi));
        // An unknown account is refused before any reset request is sent.
        assertEquals(0, sent("/api/reset-password"));

        askReset(login, "budi@example.com");
        assertEquals("Cek Email", text(waitForDialog(), R.id.tv_header));
        assertTrue(server.store().resetMails().contains("budi@example.com"));
    }

    /** Types the email into the forgot-password dialog, waits for its check, and sends it. */
    private void askReset(loginActivity login, String email) {
        click(login, R.id.btn_lupa_password);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = (EditText) input.findViewById(R.id.input_email);
        field.setText(email);
        // The field shows a right-hand drawable once its check completes; index 2 of
        // getCompoundDrawables is the right one (left, top, right, bottom).
        waitUntil(() -> field.getCompoundDrawables()[2] != null);
        input.findViewById(R.id.btn_kirim).performClick();
    }

    @Test
    public void logoutFromTheHomeDrawerEndsTheSession() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        String token = new UserDatasource(app).getUser().getToken();

        MenuItem logout = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout);
        // Calls the selection handler directly instead of opening the drawer.
        main.onNavigationItemSelected(logout);
        // The send button of the confirmation dialog confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_kirim).performClick();

        follow(loginActivity.class);
        assertNull(new UserDatasource(app).getUser().getToken());
        assertEquals("", new ProfilDatasource(app).getProfil().getUsername());
        // The server no longer accepts the old token for this account.
        assertNull(server.store().checkSession(main.modelUser.getIdTmoney(), main.modelUser.getIdFusion(), token));
    }

    @Test
    public void theSessionEndsWhenTheIdleTimeRunsOut() {
        signIn("budi@example.com", "Rahasia123");
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        // Signing in only records the service start, so the test builds the service with that
        // intent and starts it.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);

        // After 299 s idle the session is still held; 2 s more, 301 s in all, ends it, so the
        // cutoff lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299000));
        assertTrue(new UserDatasource(app).getUser().getToken() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        follow(loginActivity.class);
        assertNull(new UserDatasource(app).getUser().getToken());
        assertEquals("", new ProfilDatasource(app).getProfil().getUsername());
    }
}
