/*
 * Robolectric tests for the money screens reached from the main menu: account and bank transfers,
 * donation, cash withdrawal and pay by QR. Each test signs in, fills a form, follows the confirm
 * screen, pays with a PIN and then checks both the messages shown and the server's store, meaning
 * the account balances and the last transaction. The expected sums follow from a starting balance
 * of 2,500,000 less the amount plus any fee, as traced at each assertion. The helpers open each
 * flow by its main-menu row and wait for dialogs and screens before reading them.
 */
package com.fenlera.numoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenlera.numoney.donasi.DonasiActivity;
import com.fenlera.numoney.donasi.DonasiKonfirmasiActivity;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.transfer.TransferActivity;
import com.fenlera.numoney.transfer.TransferBankActivity;
import com.fenlera.numoney.transfer.TransferBankKonfirmasiActivity;
import com.fenlera.numoney.transfer.TransferTmoneyActivity;
import com.fenlera.numoney.transfer.TransferTmoneyKonfirmasiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Account;
import standin.Transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moving money from the home screen: transfers, donation, cash withdrawal, pay by QR. */
public class MoneyTest extends AppTestBase {

    /**
     * The account signed in by every test; its balance starts at 2,500,000, as the refusal tests
     * confirm at their end.
     */
    private static final String BUDI = "budi@example.com";
    /**
     * The account's correct PIN; 999999 is used as the wrong one.
     */
    private static final String PIN = "123456";
    /**
     * The insufficient-balance text, shown both on confirm screens and in the QR result.
     */
    private static final String NO_BALANCE = "Saldo Anda tidak mencukupi untuk transaksi ini";

    @Test
    public void transferToAnotherAccountMovesTheMoney() {
        TransferTmoneyActivity form = openTransfer(signIn(BUDI, "Rahasia123"), 0, TransferTmoneyActivity.class);
        transferTo(form, "siapa@example.com", "50000");
        // An unregistered destination is refused in a dialog before any confirm screen appears.
        assertEquals("Akun tujuan tidak terdaftar", text(waitForDialog(), R.id.tv_notifikasi));

        transferTo(form, "sari@example.com", "50000");
        TransferTmoneyKonfirmasiActivity confirm = follow(TransferTmoneyKonfirmasiActivity.class);
        assertEquals("Sari Dewi", text(confirm, R.id.input_nama));
        // 50,000 plus a 1,000 fee gives a total of 51,000.
        assertEquals("Rp 51.000", text(confirm, R.id.input_total));
        pay(confirm, PIN, R.id.btn_transfer);

        statusTransaksiActivity status = follow(statusTransaksiActivity.class);
        assertEquals("Transfer NU Money dengan akun Anda berhasil!", text(status, R.id.tv_status));
        // 2,500,000 minus 51,000 is 2,449,000; the recipient is credited only the 50,000, reaching
        // 200,000.
        assertEquals("Rp 2.449.000", text(status, R.id.tv_saldo));
        assertEquals(2449000L, account(BUDI).balance());
        assertEquals(200000L, account("sari@example.com").balance());
    }

    @Test
    public void transferToABankPaysTheAccountHolder() {
        TransferBankActivity form = openTransfer(signIn(BUDI, "Rahasia123"), 1, TransferBankActivity.class);
        AutoCompleteTextView banks = (AutoCompleteTextView) form.findViewById(R.id.autoComplete);
        // The bank list loads asynchronously, so its four entries are waited for before the second
        // is chosen.
        waitUntil(() -> banks.getAdapter().getCount() == 4);
        type(form, R.id.autoComplete, banks.getAdapter().getItem(1).toString());
        type(form, R.id.input_rekening, "1370012345678");
        type(form, R.id.input_nominal, "100000");
        type(form, R.id.input_deskripsi, "Bayar kos");
        click(form, R.id.btn_transfer);

        TransferBankKonfirmasiActivity confirm = follow(TransferBankKonfirmasiActivity.class);
        assertEquals("Sari Dewi", text(confirm, R.id.input_nama));
        // 100,000 plus a 6,500 fee.
        assertEquals("Rp 106.500", text(confirm, R.id.input_total));
        pay(confirm, PIN, R.id.btn_transfer);

        statusTransaksiActivity status = follow(statusTransaksiActivity.class);
        assertEquals("Transfer antar bank dengan akun NU Money Anda berhasil!", text(status, R.id.tv_status));
        // 2,500,000 minus 106,500; the transaction title names the chosen bank and the account
        // number.
        assertEquals(2393500L, account(BUDI).balance());
        assertEquals("Transfer ke Bank Mandiri 1370012345678", lastTransaction(BUDI).title);
    }

    @Test
    public void aDonationGoesToTheChosenInstitution() {
        DonasiActivity form = openDonation(signIn(BUDI, "Rahasia123"));
        click(form, R.id.btn_donasi);
        // An empty amount is stopped on the field itself, and no donation request is sent.
        assertEquals("Mohon Masukan Nominal Donasi", ((EditText) form.findViewById(R.id.input_nominal)).getError().toString());
        assertEquals(0, sent("/api/donation"));
        type(form, R.id.input_nominal, "0");
        click(form, R.id.btn_donasi);
        // Zero passes the field check but is refused in a dialog, which is dismissed before the
        // next step.
        Dialog refused = waitForDialog();
        assertEquals("Nominal tidak valid", text(refused, R.id.tv_notifikasi));
        refused.dismiss();

        // Institution index 1 fills the confirm screen with that institution's name and
        // transaction code.
        DonasiKonfirmasiActivity confirm = donate(form, 1, "25000");
        assertEquals("BAZNAS", text(confirm, R.id.input_lembaga));
        assertEquals("DBAZNAS", text(confirm, R.id.input_transaksi));
        pay(confirm, PIN, R.id.btn_donasi);

        statusTransaksiActivity status = follow(statusTransaksiActivity.class);
        assertEquals("Donasi dengan akun NU Money Anda berhasil!", text(status, R.id.tv_status));
        // A donation has no fee: 2,500,000 minus 25,000.
        assertEquals(2475000L, account(BUDI).balance());
        assertEquals("Donasi BAZNAS", lastTransaction(BUDI).title);
    }

    @Test
    public void aCashWithdrawalGivesTheCodeTheServerGenerated() {
        MainActivity main = signIn(BUDI, "Rahasia123");
        home(main, 6);
        TarikTunaiActivity form = follow(TarikTunaiActivity.class);
        // An amount far above the balance is refused before the confirm screen.
        type(form, R.id.input_nominal, "99999999999");
        click(form, R.id.btn_reservasi);
        assertEquals("Saldo anda tidak cukup", text(waitForDialog(), R.id.tv_notifikasi));

        TarikTunaiKonfirmasiActivity confirm = withdraw(main, "100000");
        // 100,000 plus a 5,500 fee.
        assertEquals("Rp 105.500", text(confirm, R.id.input_total));
        pay(confirm, PIN, R.id.btn_reservasi);

        StatusTarikTunaiActivity status = follow(StatusTarikTunaiActivity.class);
        Transaction withdrawal = lastTransaction(BUDI);
        assertEquals(Transaction.STATUS_SUCCESS, withdrawal.status);
        // The code is generated by the server, so the expected text is read back from the
        // transaction details rather than fixed here.
        assertEquals("Kode Anda: " + withdrawal.details.get("Kode Tarik Tunai"), text(status, R.id.tv_kode));
        // 2,500,000 minus 105,500.
        assertEquals(2394500L, account(BUDI).balance());
    }

    @Test
    public void payByQrPaysTheInvoiceFromTheBalance() {
        DimoPinActivity pin = openQr(signIn(BUDI, "Rahasia123"));
        // Entering the PIN moves on to the QR payment screen without any button press.
        type(pin, R.id.input_pin, PIN);
        DimoActivity dimo = follow(DimoActivity.class);

        AlertDialog result = payInvoice("Warung Bu Tini", "INV-0001", "35000");
        assertEquals("Terima kasih telah melakukan transaksi menggunakan aplikasi t-money NU Money.",
                shadowOf(result).getMessage().toString());
        // OK on the result dialog returns to the main screen.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(MainActivity.class);

        // 35,000 is taken with no fee.
        assertEquals(2465000L, account(BUDI).balance());
        assertEquals("Pay by QR Warung Bu Tini", lastTransaction(BUDI).title);
        // The screen stores the user's API key in its userapikey preferences, and it must equal
        // the key the store holds for this account.
        assertEquals(server.store().userApiKey(account(BUDI)),
                dimo.getSharedPreferences("userapikey", Context.MODE_PRIVATE).getString("userapikey", ""));
    }

    /** Every confirm screen: a wrong PIN gets GL-010's answer, a balance spent since the inquiry GL-004's text. */
    @Test
    public void confirmScreensRefuseAWrongPinAndTooLittleBalance() {
        MainActivity main = signIn(BUDI, "Rahasia123");

        // Each flow is opened from the same main screen in turn; refused restores the balance, so
        // each flow starts from the full balance.
        TarikTunaiKonfirmasiActivity cash = withdraw(main, "100000");
        refused(cash, R.id.btn_reservasi, "PIN yang Anda masukkan salah");

        TransferTmoneyActivity p2p = openTransfer(main, 0, TransferTmoneyActivity.class);
        transferTo(p2p, "sari@example.com", "50000");
        refused(follow(TransferTmoneyKonfirmasiActivity.class), R.id.btn_transfer, "PIN yang Anda masukkan salah");

        TransferBankActivity bank = openTransfer(main, 1, TransferBankActivity.class);
        type(bank, R.id.autoComplete, "014 - BCA");
        type(bank, R.id.input_rekening, "1234567890");
        type(bank, R.id.input_nominal, "100000");
        click(bank, R.id.btn_transfer);
        refused(follow(TransferBankKonfirmasiActivity.class), R.id.btn_transfer, "PIN yang Anda masukkan salah");

        DonasiKonfirmasiActivity donation = donate(openDonation(main), 0, "25000");
        // The donation confirm screen words its wrong-PIN refusal differently from the others.
        refused(donation, R.id.btn_donasi, "PIN yang anda masukkan tidak valid di dalam sistem kami");

        // Nothing was paid: the balance is unchanged and no successful transaction exists.
        assertEquals(2500000L, account(BUDI).balance());
        assertTrue(server.store().transactions(account(BUDI), Transaction.STATUS_SUCCESS).isEmpty());
    }

    @Test
    public void payByQrRefusesAWrongPinAndTooLittleBalance() {
        DimoPinActivity pin = openQr(signIn(BUDI, "Rahasia123"));
        type(pin, R.id.input_pin, "999999");
        Dialog wrong = waitForDialog();
        assertEquals("PIN yang anda masukkan tidak valid di dalam sistem kami", text(wrong, R.id.tv_notifikasi));
        // Closing the wrong-PIN dialog clears the PIN field for another try.
        wrong.findViewById(R.id.btn_ok).performClick();
        assertEquals("", text(pin, R.id.input_pin));

        type(pin, R.id.input_pin, PIN);
        follow(DimoActivity.class);
        // 3,000,000 exceeds the 2,500,000 balance.
        AlertDialog result = payInvoice("Warung Bu Tini", "INV-0002", "3000000");
        assertEquals(NO_BALANCE, shadowOf(result).getMessage().toString());
        assertEquals(2500000L, account(BUDI).balance());
    }

    // ---- helpers ----

    private Account account(String email) {
        return server.store().account(email);
    }

    private Transaction lastTransaction(String email) {
        List<Transaction> all = server.store().transactions(account(email));
        // The last transaction in the store's order; this throws if the account has none.
        return all.get(all.size() - 1);
    }

    private void home(MainActivity main, int row) {
        // Main menu rows used here: 4 transfer, 5 donation, 6 cash withdrawal, 7 pay by QR.
        shadowOf((ListView) main.findViewById(R.id.lvmenu)).performItemClick(row);
    }

    private <T extends Activity> T openTransfer(MainActivity main, int row, Class<T> screen) {
        home(main, 4);
        TransferActivity transfer = follow(TransferActivity.class);
        // Row 0 of the transfer list is the account-to-account form and row 1 the bank form.
        shadowOf((ListView) transfer.findViewById(R.id.lvbelipulsa)).performItemClick(row);
        return follow(screen);
    }

    private void transferTo(TransferTmoneyActivity form, String email, String amount) {
        type(form, R.id.input_email, email);
        type(form, R.id.input_nominal, amount);
        click(form, R.id.btn_transfer);
    }

    /** Opens the donation form and waits for its DONATION products. */
    private DonasiActivity openDonation(MainActivity main) {
        home(main, 5);
        DonasiActivity form = follow(DonasiActivity.class);
        Spinner institutions = (Spinner) form.findViewById(R.id.spinner2);
        // The spinner's adapter appears once the products arrive; three are expected.
        waitUntil(() -> institutions.getAdapter() != null && institutions.getAdapter().getCount() == 3);
        return form;
    }

    private DonasiKonfirmasiActivity donate(DonasiActivity form, int institution, String amount) {
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(institution);
        // Runs pending main-looper work so the selection listener has run before the amount is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.input_nominal, amount);
        click(form, R.id.btn_donasi);
        return follow(DonasiKonfirmasiActivity.class);
    }

    private TarikTunaiKonfirmasiActivity withdraw(MainActivity main, String amount) {
        home(main, 6);
        TarikTunaiActivity form = follow(TarikTunaiActivity.class);
        type(form, R.id.input_nominal, amount);
        click(form, R.id.btn_reservasi);
        return follow(TarikTunaiKonfirmasiActivity.class);
    }

    private DimoPinActivity openQr(MainActivity main) {
        home(main, 7);
        return follow(DimoPinActivity.class);
    }

    private void pay(Activity confirm, String pin, int button) {
        type(confirm, R.id.input_pin, pin);
        click(confirm, button);
    }

    /**
     * On a confirm screen: a wrong PIN shows wrongPin; with the balance spent meanwhile, the right
     * PIN shows the server's GL-004 text. Each message is closed with its OK button, which on some
     * screens reloads the profile (waited for, with the balance given back first).
     */
    private void refused(Activity confirm, int button, String wrongPin) {
        pay(confirm, "999999", button);
        Dialog wrong = waitForDialog();
        assertEquals(wrongPin, text(wrong, R.id.tv_notifikasi));
        ok(wrong);

        Account budi = account(BUDI);
        // Leaves exactly 10,000, less than any total tried here, such as 105,500 for the
        // withdrawal.
        long spent = budi.balance() - 10000L;
        // Changed under the store's monitor so it does not interleave with code that synchronizes
        // on the store.
        synchronized (server.store()) {
            budi.debit(spent);
        }
        pay(confirm, PIN, button);
        Dialog low = waitForDialog();
        assertEquals(NO_BALANCE, text(low, R.id.tv_notifikasi));
        synchronized (server.store()) {
            // Credited back before OK, so the next flow in the same test starts from the full
            // balance.
            budi.credit(spent);
        }
        ok(low);
    }

    private void ok(Dialog dialog) {
        dialog.findViewById(R.id.btn_ok).performClick();
        // Waits until the latest dialog has closed, so the next action does not meet a dialog that
        // is still showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Fills the SDK stand-in's invoice form (in place of the camera), pays, and returns the result dialog. */
    private AlertDialog payInvoice(String merchant, String invoice, String amount) {
        // The invoice form is ready once the latest dialog is showing and holds the view tagged
        // pay.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("pay") != null);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) form.findViewWithTag("merchantName")).setText(merchant);
        ((EditText) form.findViewWithTag("invoiceID")).setText(invoice);
        ((EditText) form.findViewWithTag("amount")).setText(amount);
        // Paying shows a progress dialog first and then the result.
        form.findViewWithTag("pay").performClick();
        // The progress dialog is an AlertDialog too: wait for the SDK's own.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
