/*
 * Drives each purchase from the home or purchase menu through its form, confirm screen and PIN to
 * the status screen, then checks the shown text against the server's store: Budi's balance, the
 * newest transaction and its voucher. Navigation goes home, then the purchase menu where needed,
 * then the form; choose waits out spinner lists that load from requests, and follow picks up each
 * next screen. The expected balances all work out to a start of 2,500,000 minus the confirm
 * screen's total. The last test takes one confirm screen through a wrong PIN, a PIN reset and a
 * balance drained behind its back.
 */
package com.fenlera.numoney;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.fenlera.numoney.belipulsa.BeliPulsaActivity;
import com.fenlera.numoney.belipulsa.KonfirmListrikActivity;
import com.fenlera.numoney.belipulsa.KonfirmPulsaActivity;
import com.fenlera.numoney.belipulsa.KonfirmTopUpGoPayActivity;
import com.fenlera.numoney.belipulsa.PulsaListrikActivity;
import com.fenlera.numoney.belipulsa.PulsaPonselActivity;
import com.fenlera.numoney.belipulsa.TopUpGoPayActivity;
import com.fenlera.numoney.belipulsa.VoucherBelanjaActivity;
import com.fenlera.numoney.belipulsa.VoucherBelanjaKonfirmasiActivity;
import com.fenlera.numoney.belipulsa.VoucherGameActivity;
import com.fenlera.numoney.belipulsa.VoucherGameKonfirmasiActivity;
import com.fenlera.numoney.belipulsa.VoucherWifiActivity;
import com.fenlera.numoney.belipulsa.VoucherWifiKonfirmasiActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;

import standin.Account;
import standin.Transaction;
import standin.Voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchases from the home screen: phone credit, PLN token, GO-PAY top-up, game, WIFI and shopping vouchers. */
public class PurchaseTest extends AppTestBase {

    /**
     * The full account that every purchase runs as, except the basic-account check; its PIN is
     * 123456.
     */
    private static final String BUDI = "budi@example.com";

    @Test
    public void phoneCreditIsPaidWithThePin() {
        KonfirmPulsaActivity confirm = phoneCreditConfirm(signIn(BUDI, "Rahasia123"));
        assertEquals("081712345678", text(confirm, R.id.input_nomor));
        assertEquals("XL Axiata", text(confirm, R.id.input_operator));
        assertEquals("25.000", text(confirm, R.id.input_denom));
        // The price is above the 25.000 denomination, and 26,500 is what the balance later drops
        // by.
        assertEquals("Rp 26.500", text(confirm, R.id.input_harga));

        statusTransaksiActivity status = pay(confirm, R.id.btn_beli, "123456", statusTransaksiActivity.class);
        assertEquals("Pembelian Pulsa dengan akun NU Money Anda berhasil!", text(status, R.id.tv_status));
        // 2,500,000 − 26,500 = 2,473,500, shown with dots here and stored as a plain number below.
        assertEquals("Rp 2.473.500", text(status, R.id.tv_saldo));
        assertEquals(2473500, account().balance());
        assertEquals(Transaction.STATUS_SUCCESS, last().status);
        // The transaction's details keep the number exactly as it was typed on the form.
        assertEquals("081712345678", last().details.get("Nomor HP"));
    }

    @Test
    public void anElectricityTokenIsBoughtForTheMeter() {
        PulsaListrikActivity buy = home(signIn(BUDI, "Rahasia123"), 1, PulsaListrikActivity.class);
        // Opening the screen asks for the default product's nominals once, before anything is
        // chosen.
        waitUntil(() -> sent("/api/get-product/nominal") == 1); // the default product's nominals asked for
        assertEquals("PLN Prabayar", ((Spinner) buy.findViewById(R.id.spinner_pilih_operator)).getSelectedItem());
        choose(buy, R.id.spinner_pilih_denom, "50000");
        Spinner nominals = (Spinner) buy.findViewById(R.id.spinner_pilih_denom);
        assertEquals(0, position(nominals, "Pilih Nominal")); // one prompt, then the nominals
        // The count of 7 includes the prompt, which leaves six nominals.
        assertEquals(7, nominals.getAdapter().getCount());
        type(buy, R.id.et_nomor_idpel, "14123456789");
        click(buy, R.id.btn_beli_pulsa);

        KonfirmListrikActivity confirm = follow(KonfirmListrikActivity.class);
        assertEquals("Budi Santoso", text(confirm, R.id.input_nama_pemilik));
        assertEquals("R1/1300VA", text(confirm, R.id.input_daya));
        assertEquals("Rp 50.000", text(confirm, R.id.input_nominal));
        // 50,000 plus 2,500 in charges gives 52,500, and 2,500,000 − 52,500 = 2,447,500 below.
        assertEquals("Rp 52.500", text(confirm, R.id.input_total));

        StatusTransaksiLIstrikPrabayarActivity status =
                pay(confirm, R.id.btn_beli, "123456", StatusTransaksiLIstrikPrabayarActivity.class);
        // The voucher stored for the newest transaction keeps the 20-character token under info11.
        String token = voucher().value("info11");
        assertEquals(20, token.length());
        // The regex adds a space after each group of four that is not at the end, so 20 characters
        // show as five groups; "ABCDEFGH" would become "ABCD EFGH".
        assertEquals(token.replaceAll("(.{4})(?!$)", "$1 "), text(status, R.id.tv_token));
        assertEquals("Pembelian Pulsa \n Listrik Anda berhasil!", text(status, R.id.tv_status));
        assertEquals(2447500, account().balance());
    }

    @Test
    public void goPayTopUpIsForFullAccountsOnly() {
        // Sari's basic account gets the same purchase menu, but row 2, the GO-PAY top-up, shows an
        // upgrade notice instead of opening a screen.
        BeliPulsaActivity basic = home(signIn("sari@example.com", "Dasar1234"), 0, BeliPulsaActivity.class);
        shadowOf((ListView) basic.findViewById(R.id.lvbelipulsa)).performItemClick(2);
        Dialog upgrade = waitForDialog();
        assertEquals("Upgrade Akun", text(upgrade, R.id.tv_header));
        assertEquals("Silahkan upgrade akun Anda\n untuk dapat mengakses layanan ini", text(upgrade, R.id.tv_notifikasi));
        // Null means the tap started no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        upgrade.findViewById(R.id.btn_ok).performClick();

        TopUpGoPayActivity topUp = purchase(signIn(BUDI, "Rahasia123"), 2, TopUpGoPayActivity.class);
        // Typed with +62, but the transaction below stores 081311112222, so the country prefix
        // becomes a leading 0.
        type(topUp, R.id.et_nomor_hp, "+6281311112222");
        type(topUp, R.id.et_nominal, "50000");
        click(topUp, R.id.btn_beli_gopay);

        KonfirmTopUpGoPayActivity confirm = follow(KonfirmTopUpGoPayActivity.class);
        assertEquals("Rina Marlina", text(confirm, R.id.input_pemilik));
        assertEquals("Rp 50.000", text(confirm, R.id.input_nominal));
        // A 1,000 charge on the 50,000 top-up, so 2,500,000 − 51,000 = 2,449,000 below.
        assertEquals("Rp 51.000", text(confirm, R.id.input_total));

        StatusTransaksiGoPayActivity status = pay(confirm, R.id.btn_beli, "123456", StatusTransaksiGoPayActivity.class);
        assertEquals("Rina Marlina", text(status, R.id.tv_pemilik));
        assertEquals("Rp 51.000", text(status, R.id.tv_tranfer));
        // substring(11) drops the first eleven characters of the stored time, so only its tail is
        // matched, followed by the " WIB" the screen adds.
        assertTrue(text(status, R.id.tv_date).endsWith(last().time.substring(11) + " WIB"));
        assertEquals(2449000, account().balance());
        assertEquals("081311112222", last().details.get("Nomor HP"));
    }

    @Test
    public void aGameVoucherHandsOutItsCodeAndPassword() {
        // Purchase menu rows 0 to 3 are phone credit, game voucher, GO-PAY and WIFI.
        VoucherGameActivity buy = purchase(signIn(BUDI, "Rahasia123"), 1, VoucherGameActivity.class);
        choose(buy, R.id.spinner_pilih_operator, "Garena");
        choose(buy, R.id.spinner_pilih_denom, "Garena 66 Shells");
        click(buy, R.id.btn_beli_pulsa);

        VoucherGameKonfirmasiActivity confirm = follow(VoucherGameKonfirmasiActivity.class);
        assertEquals("Garena 66 Shells", text(confirm, R.id.input_nama_pemilik));
        // 21,000 for 66 Shells, so the balance falls to 2,479,000.
        assertEquals("Rp 21.000", text(confirm, R.id.input_total));

        StatusTransaksiVoucherGameActivity status =
                pay(confirm, R.id.btn_bayar_telpon, "123456", StatusTransaksiVoucherGameActivity.class);
        assertEquals("Pembelian Voucher Garena 66 Shells\nberhasil!", text(status, R.id.tv_status));
        // The code and password come from the stored voucher, not from fixed text.
        assertEquals(voucher().value("Kode Voucher"), text(status, R.id.input_1));
        assertEquals(voucher().value("Pass"), text(status, R.id.input_2));
        assertEquals("Rp 2.479.000", text(status, R.id.tv_saldo));
        assertEquals(2479000, account().balance());
    }

    @Test
    public void aWifiVoucherHandsOutItsLogin() {
        VoucherWifiActivity buy = purchase(signIn(BUDI, "Rahasia123"), 3, VoucherWifiActivity.class);
        // Only the nominal is chosen here, unlike the game and shopping forms.
        choose(buy, R.id.spinner_pilih_denom, "10000");
        click(buy, R.id.btn_beli_pulsa);

        VoucherWifiKonfirmasiActivity confirm = follow(VoucherWifiKonfirmasiActivity.class);
        assertEquals("Voucher WIFI.ID", text(confirm, R.id.input_ins));
        assertEquals("Rp 10.000", text(confirm, R.id.input_total));

        StatusTransaksiVoucherWifiActivity status =
                pay(confirm, R.id.btn_bayar_telpon, "123456", StatusTransaksiVoucherWifiActivity.class);
        assertEquals("Pembelian Voucher WIFI.ID\nberhasil!", text(status, R.id.tv_status));
        assertEquals(voucher().value("User Name"), text(status, R.id.input_1));
        assertEquals(voucher().value("Password"), text(status, R.id.input_2));
        // The WIFI status shows three fields in order: user name, password, then expiry.
        assertEquals(voucher().value("Expired Time"), text(status, R.id.input_3));
        assertEquals("Rp 2.490.000", text(status, R.id.tv_saldo));
        assertEquals(2490000, account().balance());
    }

    @Test
    public void aShoppingVoucherHandsOutItsCodeAndExpiry() throws Exception {
        // Home row 2 opens the shopping voucher form directly, without the purchase menu; row 1 is
        // the electricity token and row 0 the purchase menu.
        VoucherBelanjaActivity buy = home(signIn(BUDI, "Rahasia123"), 2, VoucherBelanjaActivity.class);
        choose(buy, R.id.spinner_pilih_operator, "Indomaret");
        choose(buy, R.id.spinner_pilih_denom, "Voucher Indomaret Rp 50.000");
        click(buy, R.id.btn_beli_pulsa);

        VoucherBelanjaKonfirmasiActivity confirm = follow(VoucherBelanjaKonfirmasiActivity.class);
        assertEquals("Rp 50.000", text(confirm, R.id.input_nominal_tagihan));
        assertEquals("Rp 51.000", text(confirm, R.id.input_total));

        StatusTransaksiVoucherBelanjaActivity status =
                pay(confirm, R.id.btn_bayar_telpon, "123456", StatusTransaksiVoucherBelanjaActivity.class);
        // The product name already starts with "Voucher", so the status text has the word twice.
        assertEquals("Pembelian Voucher Voucher Indomaret Rp 50.000\nberhasil!", text(status, R.id.tv_status));
        assertEquals(voucher().value("Kode Voucher"), text(status, R.id.input_1));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The store keeps the expiry as yyyy-MM-dd and the screen shows day, full month name and
        // year; both formats use the JVM's default locale.
        assertEquals(new SimpleDateFormat("dd-MMMM-yyyy").format(day.parse(voucher().value("Tanggal Kadaluarsa"))),
                text(status, R.id.input_2));
        assertEquals("Rp 2.449.000", text(status, R.id.tv_saldo));
        assertEquals(2449000, account().balance());
    }

    /** The confirm screens' answers: a wrong PIN, "Lupa PIN", and a balance spent meanwhile. */
    @Test
    public void theConfirmScreenAnswersAWrongPinAForgottenPinAndTooLittleBalance() {
        KonfirmPulsaActivity confirm = phoneCreditConfirm(signIn(BUDI, "Rahasia123"));

        type(confirm, R.id.input_pin, "111111");
        click(confirm, R.id.btn_beli);
        Dialog wrong = waitForDialog();
        assertEquals("PIN yang Anda masukkan salah", text(wrong, R.id.tv_notifikasi));
        // A wrong PIN also empties the PIN field, so the next attempt types into a blank field.
        assertEquals("", text(confirm, R.id.input_pin));
        wrong.findViewById(R.id.btn_ok).performClick();

        click(confirm, R.id.btn_lupa_pin);
        Dialog reset = waitForDialog();
        assertEquals("PIN baru telah dikirimkan ke email Anda", text(reset, R.id.tv_notifikasi));
        // Exactly one reset request reached the server.
        assertEquals(1, sent("/api/reset-pin"));
        // The PIN returned after the reset differs from 123456 and is the one typed for the next
        // payment below.
        String pin = server.store().resetPin(BUDI);
        assertNotEquals("123456", pin);
        reset.findViewById(R.id.btn_ok).performClick();

        // Leaves 5,000, below the 26,500 price, so the next payment fails on balance rather than
        // on the PIN.
        account().debit(account().balance() - 5000);
        type(confirm, R.id.input_pin, pin);
        click(confirm, R.id.btn_beli);
        Dialog poor = waitForDialog();
        assertEquals("Saldo Anda tidak mencukupi untuk transaksi ini", text(poor, R.id.tv_notifikasi));
        // Counted before OK, so the wait below can see the one profile request that closing this
        // notice sends.
        int profiles = sent("/api/my-profile");
        poor.findViewById(R.id.btn_ok).performClick();
        // Closing the notice refreshes the balance from the server, which then shows Rp 5.000.
        waitUntil(() -> sent("/api/my-profile") == profiles + 1 && text(confirm, R.id.tv_saldo).equals("Rp 5.000"));
        assertEquals(5000, account().balance());
        // The refused purchase leaves the newest transaction pending and the balance untouched at
        // 5,000.
        assertTrue(last().isPending());
    }

    /** Phone credit up to its confirm screen: once the first operator's nominals show, XL, 25.000, an XL number. */
    private KonfirmPulsaActivity phoneCreditConfirm(MainActivity main) {
        PulsaPonselActivity buy = purchase(main, 0, PulsaPonselActivity.class);
        Spinner nominals = (Spinner) buy.findViewById(R.id.spinner_pilih_denom);
        // Waits until the default operator's nominals have loaded before switching to XL.
        waitUntil(() -> nominals.getCount() > 0);
        choose(buy, R.id.spinner_pilih_operator, "XL Axiata");
        choose(buy, R.id.spinner_pilih_denom, "25.000");
        type(buy, R.id.et_nomor_hp, "081712345678");
        click(buy, R.id.btn_beli_pulsa);
        return follow(KonfirmPulsaActivity.class);
    }

    /** Taps the home menu row. */
    private <T extends Activity> T home(MainActivity main, int row, Class<T> screen) {
        // Robolectric's performItemClick fires the list's item-click listener for that row.
        shadowOf((ListView) main.findViewById(R.id.lvmenu)).performItemClick(row);
        return follow(screen);
    }

    /** Taps the home menu's "Beli Pulsa", then the purchase menu row. */
    private <T extends Activity> T purchase(MainActivity main, int row, Class<T> screen) {
        BeliPulsaActivity menu = home(main, 0, BeliPulsaActivity.class);
        shadowOf((ListView) menu.findViewById(R.id.lvbelipulsa)).performItemClick(row);
        return follow(screen);
    }

    /**
     * Waits for the item to be listed and picks it until the spinner, once laid out, keeps it (a
     * new list resets the pick), then lets the screen hear of it.
     */
    private void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        waitUntil(() -> {
            // The position is looked up again on each poll, because the list may change while
            // waiting.
            int at = position(spinner, item);
            if (at >= 0 && spinner.getSelectedItemPosition() != at) {
                // Picks the item again if a new list reset the selection.
                spinner.setSelection(at);
            }
            // A pending layout means the selection has not reached the view yet, so polling goes
            // on until the spinner is laid out with the item selected.
            return at >= 0 && !spinner.isLayoutRequested() && item.equals(String.valueOf(spinner.getSelectedItem()));
        });
        // Runs the main looper's queued tasks, where the spinner's item-selected callback arrives,
        // so the screen has reacted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(Spinner spinner, String item) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // A null adapter or no match gives -1. Matching uses each item's string form, so "50000"
        // also matches an Integer item.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) return i;
        }
        return -1;
    }

    /** Types the PIN, taps pay and follows to the status screen. */
    private <T extends Activity> T pay(Activity confirm, int payButton, String pin, Class<T> status) {
        // Every confirm screen takes its PIN in input_pin; only the pay button's id differs.
        type(confirm, R.id.input_pin, pin);
        click(confirm, payButton);
        return follow(status);
    }

    private Account account() {
        // Read from the store on each call, so the balance is always the current one.
        return server.store().account(BUDI);
    }

    private Transaction last() {
        java.util.List<Transaction> all = server.store().transactions(account());
        // The newest transaction is the last in the list; an empty list throws
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private Voucher voucher() {
        // The voucher issued for that newest transaction.
        return server.store().voucher(last());
    }
}
