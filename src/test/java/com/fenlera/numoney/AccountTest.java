/*
 * Drives the account screens end to end through the app's own views. Each test signs in or opens
 * sign-up, types into fields and taps buttons, then follows the next started activity or waits for
 * a notice dialog. Every outcome is checked both on screen and in the server's store: account
 * flags, password, PIN, upgrade request and reserved tokens. The request counter from sent shows
 * where the app refused input before making any call. The helpers at the end keep the order a user
 * would follow: focus then type, wait for an asynchronous answer, then confirm a dialog.
 */
package com.fenlera.numoney;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs: sign-up, verification, password, PIN, upgrade, white-label link, token. */
public class AccountTest extends AppTestBase {

    /**
     * Sign-up alone does not activate the account: the store keeps it with active false until the
     * verification link is opened, as the next test does.
     */
    @Test
    public void signUpCreatesAnAccountThatWaitsForVerification() {
        FormRegisterBasic form = openSignUp();
        // typeEmail waits for the app's email check to answer before the other fields are filled,
        // so the check's reply is in before the tap on register.
        typeEmail(form, "rina@example.com");
        type(form, R.id.input_name, "Rina Wati");
        type(form, R.id.input_nomor, "081377778888");
        type(form, R.id.input_password, "Rahasia456");
        type(form, R.id.input_konfirmasi, "Rahasia456");
        click(form, R.id.btn_register);

        // The OK of the success dialog leads back to sign-in, which follow confirms by the class
        // of the started activity.
        Dialog done = waitForDialog();
        assertEquals("Registrasi Berhasil", text(done, R.id.tv_header));
        done.findViewById(R.id.btn_ok).performClick();
        follow(loginActivity.class);
        // Looked up by email in the server's store: the typed name is kept and active is still
        // false.
        Account account = server.store().account("rina@example.com");
        assertEquals("Rina Wati", account.name);
        assertFalse(account.active);
    }

    @Test
    public void signUpRefusesATakenEmailAndAWeakPassword() {
        FormRegisterBasic form = openSignUp();
        typeEmail(form, "budi@example.com");
        // A taken address is flagged by the email check as soon as it is typed, as an error on the
        // email field itself.
        assertEquals("Email Anda Suadh Terdaftar", ((EditText) form.findViewById(R.id.input_email)).getError().toString());
        type(form, R.id.input_name, "Budi Santoso");
        type(form, R.id.input_nomor, "081377778888");
        type(form, R.id.input_password, "Rahasia456");
        type(form, R.id.input_konfirmasi, "Rahasia456");
        // Registering anyway still brings a dialog, headed as an account already registered.
        click(form, R.id.btn_register);
        Dialog taken = waitForDialog();
        assertEquals("Akun Sudah Terdaftar", text(taken, R.id.tv_header));
        // Dismissing leaves the same form open, so the second attempt below reuses its fields.
        taken.dismiss();

        typeEmail(form, "rina@example.com");
        type(form, R.id.input_name, "Rina Wati");
        type(form, R.id.input_nomor, "081377778888");
        // A password with no capital letter and no digit, and no confirmation typed: the password
        // field's error names the rule of upper case, lower case, a digit and eight characters.
        type(form, R.id.input_password, "rahasia");
        click(form, R.id.btn_register);
        assertEquals("Password harus mengandung huruf besar, huruf kecil, angka dan minimal 8 karakter",
                ((EditText) form.findViewById(R.id.input_password)).getError().toString());
        // Neither attempt reached the server. The taken email and the weak password were both
        // refused inside the app, with no request to the sign-up path.
        assertEquals(0, sent("/api/sign-up"));
    }

    @Test
    public void theVerificationLinkActivatesTheAccount() {
        FormRegisterBasic form = openSignUp();
        typeEmail(form, "rina@example.com");
        type(form, R.id.input_name, "Rina Wati");
        type(form, R.id.input_nomor, "081377778888");
        type(form, R.id.input_password, "Rahasia456");
        type(form, R.id.input_konfirmasi, "Rahasia456");
        click(form, R.id.btn_register);
        // Only the dialog is awaited; by then the sign-up request has been stored, so the store
        // can hand out its link.
        waitForDialog();

        // The store returns the link it issued for this address; openLink opens it as the system
        // would, through the manifest's filter.
        VerifikasiEmailActivity verify = openLink(server.store().verificationLink("rina@example.com"));
        Dialog done = waitForDialog();
        assertEquals("Aktivasi Sukses", text(done, R.id.tv_header));
        // The account turns active in the store by the time the verification screen reports
        // success.
        assertTrue(server.store().account("rina@example.com").active);
        done.findViewById(R.id.btn_ok).performClick();
        follow(loginActivity.class);
        // signIn waits for the home screen and a profile request, so a successful sign-in with the
        // new password confirms the activation.
        signIn("rina@example.com", "Rahasia456");

        // A link of the same form with an unknown key ends in a dialog headed as a failure.
        openLink("https://api.payapp.example/aktivasi/tidakada.html");
        assertEquals("Gagal", text(waitForDialog(), R.id.tv_header));
        assertNotNull(verify);
    }

    @Test
    public void changingThePasswordMakesTheNewOneSignIn() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        drawer(main, R.id.nav_ubahpass);
        UbahPasswordActivity change = follow(UbahPasswordActivity.class);

        // rejected types the correct old password with two new copies. Mismatched copies are
        // refused first, then a password that has lower case and digits only.
        assertEquals("Konfirmasi password belum sesuai", rejected(change, "Baru12345", "Baru54321"));
        assertEquals("Silahkan masukkan password minimal 8 karakter\ndengan huruf kapital, huruf kecil, dan angka",
                rejected(change, "baru1234", "baru1234"));
        // Both refusals came from the screen itself: no change-password request was sent.
        assertEquals(0, sent("/api/change-password"));

        // A wrong old password passes the screen's checks, so the confirmation dialog appears. The
        // server then refuses it, and the refusal is shown in the notice text.
        changePassword(change, "Salah9999", "Baru12345");
        assertEquals("Password lama yang Anda masukkan salah", text(waitForDialog(), R.id.tv_notifikasi));

        // With the right old password the status screen opens, the store holds the new password,
        // and that password then signs in.
        changePassword(change, "Rahasia123", "Baru12345");
        UbahStatusActivity status = follow(UbahStatusActivity.class);
        assertEquals("Selamat\nPassword Anda berhasil diubah", text(status, R.id.tv_status));
        assertEquals("Baru12345", server.store().account("budi@example.com").password);
        signIn("budi@example.com", "Baru12345");
    }

    @Test
    public void changingThePinAndForgettingIt() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        drawer(main, R.id.nav_ubahpin);
        UbahPinActivity change = follow(UbahPinActivity.class);
        // Each PIN field holds at most six characters: typing seven digits leaves the first six.
        for (int field : new int[] {R.id.input_pin_lama, R.id.input_pin_baru, R.id.input_pin_ulangi}) {
            type(change, field, "9753102");
            assertEquals("975310", text(change, field));
        }
        type(change, R.id.input_pin_lama, "123456");
        // Six characters but not all digits, so the screen refuses the PIN in a notice dialog.
        type(change, R.id.input_pin_baru, "1234.5");
        type(change, R.id.input_pin_ulangi, "1234.5");
        click(change, R.id.btn_ubah_pin);
        Dialog refused = waitForDialog();
        assertEquals("Silahkan Masukkan PIN 6 digit angka", text(refused, R.id.tv_notifikasi));
        refused.dismiss();
        type(change, R.id.input_pin_lama, "123456");
        type(change, R.id.input_pin_baru, "246810");
        type(change, R.id.input_pin_ulangi, "246810");
        click(change, R.id.btn_ubah_pin);
        // A valid PIN brings a confirmation dialog, and tapping its send button is what makes the
        // change request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_kirim).performClick();

        UbahStatusActivity status = follow(UbahStatusActivity.class);
        assertEquals("Selamat\nPIN NU Money Anda berhasil diubah", text(status, R.id.tv_status));
        // The store now holds the new PIN, and the status screen reports the change.
        assertEquals("246810", server.store().account("budi@example.com").pin);

        // The forgot-PIN button works from the same screen. Afterwards the account's stored PIN
        // matches the value that resetPin reports for it.
        click(change, R.id.btn_lupa_pin);
        Dialog reset = waitForDialog();
        assertEquals("PIN baru telah dikirimkan ke email Anda", text(reset, R.id.tv_notifikasi));
        assertEquals(server.store().resetPin("budi@example.com"), server.store().account("budi@example.com").pin);
    }

    @Test
    public void upgradeSendsTheIdentityTypeAndTheCityTheUserPicked() {
        // This is the basic account, and for it the drawer shows the upgrade entry as visible.
        MainActivity main = signIn("sari@example.com", "Dasar1234");
        drawer(main, R.id.nav_upgrade);
        UpgradeAkunActivity upgrade = follow(UpgradeAkunActivity.class);
        Spinner provinces = (Spinner) upgrade.findViewById(R.id.spinner_provinsi);
        Spinner cities = (Spinner) upgrade.findViewById(R.id.spinner_kota);
        // Provinces and the first province's cities load asynchronously. The form is used only
        // after the city list and a selected city code have both arrived.
        waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        waitUntil(() -> upgrade.codekota != null);
        ((Spinner) upgrade.findViewById(R.id.spintipeid)).setSelection(1);
        type(upgrade, R.id.etnomorid, "3273010101900001");
        type(upgrade, R.id.etalamat, "Jl. Braga No. 5");

        // a tap before the new province's cities arrive
        provinces.setSelection(1);
        // Picking a province sets its code at once, but that province's cities come from a later
        // reply.
        waitUntil(() -> "32".equals(upgrade.codeprov));
        // A tap in that gap is refused for a missing city.
        click(upgrade, R.id.btn_upgrade);
        assertEquals("Data upgrade belum lengkap, mohon isi kota", text(waitForDialog(), R.id.tv_notifikasi));

        // Waits until the new province's list has a second entry with the expected name, then
        // picks it; the city code follows from the selection.
        waitUntil(() -> cities.getAdapter().getCount() > 1 && "Kota Bogor".equals(cities.getAdapter().getItem(1)));
        cities.setSelection(1);
        waitUntil(() -> "3271".equals(upgrade.codekota));
        click(upgrade, R.id.btn_upgrade);

        follow(StatusUpgradeActivity.class);
        // The stored request holds the chosen identity type, the number, the province code and the
        // city code. The province name the screen kept matches the province at index 1.
        standin.UpgradeRequest request = server.store().upgradeRequest("sari@example.com");
        assertEquals("SIM", request.customerIdType);
        assertEquals("3273010101900001", request.customerIdNumber);
        assertEquals("32", request.customerProvinceId);
        assertEquals("3271", request.customerCityId);
        assertEquals("Jawa Barat", upgrade.namaprovinsi);
    }

    @Test
    public void aWhiteLabelAccountIsLinkedWithItsPhoneAndPin() {
        // This account is a white-label one: signing in leads to the linking screen, not the home
        // screen.
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        type(login, R.id.input_name, "wulan@example.com");
        type(login, R.id.input_password, "Mitra1234");
        click(login, R.id.btn_login);
        IntegrasiWhitelabel link = follow(IntegrasiWhitelabel.class);

        type(link, R.id.input_nomor, "081355556666");
        type(link, R.id.input_pin, "222333");
        // The phone number and PIN are sent with the link request. Success shows a dialog whose OK
        // opens the home screen.
        click(link, R.id.btn_integrasi);
        Dialog done = waitForDialog();
        assertEquals("Integrasi Berhasil", text(done, R.id.tv_header));
        done.findViewById(R.id.btn_ok).performClick();

        follow(MainActivity.class);
        assertFalse(server.store().account("wulan@example.com").whitelabel);
    }

    @Test
    public void aTokenIsReservedWithThePinAndShownAsQrCode() {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        drawer(main, R.id.nav_buat_token);
        BuatTokenActivity reserve = follow(BuatTokenActivity.class);

        // A wrong PIN is refused in a notice; OK returns to the same screen, where the right PIN
        // is then typed.
        type(reserve, R.id.input_pin, "999999");
        click(reserve, R.id.btn_buat_token);
        Dialog wrong = waitForDialog();
        assertEquals("PIN T-MONEY NU Money yang anda masukkan tidak valid di dalam sistem kami", text(wrong, R.id.tv_notifikasi));
        wrong.findViewById(R.id.btn_ok).performClick();

        type(reserve, R.id.input_pin, "123456");
        click(reserve, R.id.btn_buat_token);
        StatusTransaksiTokenActivity status = follow(StatusTransaksiTokenActivity.class);
        // The first token the store reserved for this account is the code shown as text.
        String code = server.store().reservedTokens(server.store().account("budi@example.com")).get(0).code;
        assertEquals("Kode Anda: " + code, text(status, R.id.tv_kode));
        // The QR code is drawn into the image view as a bitmap.
        assertTrue(((ImageView) status.findViewById(R.id.img_barcode)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Starts at the sign-in screen, as the launcher does, and taps registration to reach the form.
     */
    private FormRegisterBasic openSignUp() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        click(login, R.id.btn_registrasi);
        return follow(FormRegisterBasic.class);
    }

    /** Types the email and waits for its check to be answered: an icon or an error. */
    private void typeEmail(FormRegisterBasic form, String email) {
        // The field's error and icons are cleared first so that a result left from an earlier
        // address cannot satisfy the wait. Index 2 of getCompoundDrawables is the right-hand
        // drawable.
        EditText field = (EditText) form.findViewById(R.id.input_email);
        field.setError(null);
        field.setCompoundDrawables(null, null, null, null);
        type(form, R.id.input_email, email);
        waitUntil(() -> field.getCompoundDrawables()[2] != null || field.getError() != null);
    }

    /** Opens a link as the system does: through the manifest's intent filter. */
    private VerifikasiEmailActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The first activity that resolves for a browsable VIEW of this link must be the
        // verification screen, which is then started with that same intent.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(VerifikasiEmailActivity.class.getName(), handlers.get(0).activityInfo.name);
        return Robolectric.buildActivity(VerifikasiEmailActivity.class, view).setup().get();
    }

    /** Sends a new password that the screen's own check refuses: its notice, with no YA. */
    private String rejected(UbahPasswordActivity change, String fresh, String repeat) {
        type(change, R.id.input_password_lama, "Rahasia123");
        type(change, R.id.input_password_baru, fresh);
        type(change, R.id.input_password_ulangi, repeat);
        click(change, R.id.btn_ubah_password);
        Dialog notice = waitForDialog();
        assertNull(notice.findViewById(R.id.btn_kirim));
        // The dialog's views keep their text after it closes, so it is read after the dismiss.
        notice.dismiss();
        return text(notice, R.id.tv_notifikasi);
    }

    private void changePassword(UbahPasswordActivity change, String old, String fresh) {
        type(change, R.id.input_password_lama, old);
        type(change, R.id.input_password_baru, fresh);
        type(change, R.id.input_password_ulangi, fresh);
        click(change, R.id.btn_ubah_password);
        // The confirmation dialog is the latest one, and tapping its send button is what sends the
        // change.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_kirim).performClick();
    }
}
