/*
 * Each test signs in, opens the bill menu from the home menu, taps the row for one bill type and
 * fills in that bill screen. The inquiry then opens a confirm screen, which the test follows.
 * Confirm screens are checked by assertQuote and paid by pay, which types the PIN and follows the
 * result screen. assertPaid then ties the balance shown on screen to the store's balance. The full
 * account starts each test at 2,500,000, which every result balance plus its total adds back to.
 * The basic account starts at 150,000, too little for some bills.
 */
package com.fenlera.numoney;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlera.numoney.bayartagihan.BayarTagihanActivity;
import com.fenlera.numoney.bayartagihan.TagihaBpjsKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanBpjsActivity;
import com.fenlera.numoney.bayartagihan.TagihanCicilanActivity;
import com.fenlera.numoney.bayartagihan.TagihanCicilanKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanFinpayActivity;
import com.fenlera.numoney.bayartagihan.TagihanFinpayKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanInternetActivity;
import com.fenlera.numoney.bayartagihan.TagihanInternetKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanKartuKreditActivity;
import com.fenlera.numoney.bayartagihan.TagihanKartuKreditKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanListrikActivity;
import com.fenlera.numoney.bayartagihan.TagihanListrikKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanPDAMActivity;
import com.fenlera.numoney.bayartagihan.TagihanPDAMKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanTeleponActivity;
import com.fenlera.numoney.bayartagihan.TagihanTeleponKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanTransportasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanTransportasiKonfirmasiActivity;
import com.fenlera.numoney.bayartagihan.TagihanTvActivity;
import com.fenlera.numoney.bayartagihan.TagihanTvKonfirmasiActivity;
import com.fenlera.numoney.models.Product;
import com.fenlera.numoney.tambahsaldo.StatusTambahSaldoActivity;
import com.fenlera.numoney.tambahsaldo.TambahSaldoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.List;

import standin.FinpayCode;
import standin.Transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bill payments of every type from the home screen's Bayar Tagihan, the top-up, and their error paths. */
public class BillTest extends AppTestBase {

    /**
     * The full account, which pays every bill here, and the basic account with the smaller
     * balance.
     */
    private static final String BUDI = "budi@example.com";
    private static final String SARI = "sari@example.com";

    @Test
    public void payATelephoneBill() {
        // Row 0 of the bill menu is the telephone bill; rows 1 to 8 follow in the order of these
        // tests.
        TagihanTeleponActivity bill = open(menu(BUDI, "Rahasia123"), 0, TagihanTeleponActivity.class);
        // The second product in the server's list.
        pick(bill, R.id.spinner_pilih_operator, 1);
        type(bill, R.id.et_nomor_tlp, "0215550101");
        click(bill, R.id.btn_bayar_telepon);

        TagihanTeleponKonfirmasiActivity confirm = follow(TagihanTeleponKonfirmasiActivity.class);
        // The bill of 185,000 plus a fee of 2,500 gives the total of 187,500.
        assertQuote(confirm, "Telkom (Telepon Rumah)", "0215550101", "Hendra Gunawan", "Rp 185.000", "Rp 2.500", "Rp 187.500");
        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_telpon, statusTransaksiActivity.class);
        assertEquals("Pembayaran tagihan telepon dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        // 2,500,000 less 187,500 leaves 2,312,500.
        assertPaid(done, "Rp 2.312.500", "TELKOM", "0215550101");
    }

    @Test
    public void payAPostpaidElectricityBillOfTwoMonths() {
        TagihanListrikActivity bill = open(menu(BUDI, "Rahasia123"), 1, TagihanListrikActivity.class);
        pick(bill, R.id.spinner_pilih_operator, 1);
        type(bill, R.id.et_nomor_listrik, "512345678901");
        click(bill, R.id.btn_bayar_telepon);
        waitForDialog().dismiss(); // the inquiry was for the product picked, which bills no meter
        // The first bill-payment request, the inquiry, carried the product at position 1.
        assertEquals("PLNPRA", server.requests().stream()
                .filter(request -> request.path.equals("/api/bill-payment")).findFirst().get().get("productCode"));
        // Position 0 is the postpaid product. The meter number stays typed, so tapping again
        // repeats the inquiry with it.
        pick(bill, R.id.spinner_pilih_operator, 0);
        click(bill, R.id.btn_bayar_telepon);

        TagihanListrikKonfirmasiActivity confirm = follow(TagihanListrikKonfirmasiActivity.class);
        assertQuote(confirm, "PLN Pascabayar", "512345678901", "Budi Santoso", "Rp 507.500", "Rp 2.500", "Rp 510.000");
        assertEquals("R1/1300VA", text(confirm, R.id.input_daya));
        // The confirm screen shows the reference number of the transaction the store recorded for
        // the inquiry.
        assertEquals(lastTransaction().refNo, text(confirm, R.id.input_nomor_reff));
        // One row per billed month; row builds the view of the second one from the adapter.
        ListView months = (ListView) confirm.findViewById(R.id.list_info);
        assertEquals(2, months.getAdapter().getCount());
        View february = row(months, 1);
        assertEquals("FEB 2018", text(february, R.id.input_bulan_tahun));
        assertEquals("00012520-00012710", text(february, R.id.input_stand_meter));
        assertEquals("262500", text(february, R.id.input_non_subsidi));

        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_telpon, statusTransaksiActivity.class);
        assertEquals("Pembayaran Tagihan\nListrik Anda berhasil!", text(done, R.id.tv_status));
        // 2,500,000 less 510,000 leaves 1,990,000.
        assertPaid(done, "Rp 1.990.000", "PLNPASCA", "512345678901");
    }

    @Test
    public void payThreeMonthsOfBpjsForAFamily() {
        TagihanBpjsActivity bill = open(menu(BUDI, "Rahasia123"), 2, TagihanBpjsActivity.class);
        // The BPJS screen's first product must arrive before the months are picked and the bill is
        // sent.
        waitForFirstProduct(bill);
        ((Spinner) bill.findViewById(R.id.spinner_bln_tagihan)).setSelection(2);
        // Selection listeners run on the main looper, so it is idled before typing the number.
        shadowOf(Looper.getMainLooper()).idle();
        type(bill, R.id.et_no_bpjs, "0001234567890");
        click(bill, R.id.btn_bayar_bpjs);

        TagihaBpjsKonfirmasiActivity confirm = follow(TagihaBpjsKonfirmasiActivity.class);
        assertQuote(confirm, "BPJS Kesehatan", "0001234567890", "Budi Santoso", "Rp 480.000", "Rp 2.500", "Rp 482.500");
        assertEquals("888880001234567890", text(confirm, R.id.input_nomor_va));
        // Position 2 of the months spinner shows on the confirm screen as 3 months.
        assertEquals("3", text(confirm, R.id.input_bulan));
        ListView members = (ListView) confirm.findViewById(R.id.list_info);
        // Two family members are listed; the second is checked by number, name and premium.
        assertEquals(2, members.getAdapter().getCount());
        View rina = row(members, 1);
        assertEquals("0001234567892", text(rina, R.id.input_nomor_peserta));
        assertEquals("Rina Santoso", text(rina, R.id.input_nama_peserta));
        assertEquals("80000", text(rina, R.id.input_premi));

        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_bpjs, statusTransaksiActivity.class);
        assertEquals("Pembayaran tagihan BPJS dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        // 2,500,000 less 482,500 leaves 2,017,500.
        assertPaid(done, "Rp 2.017.500", "BPJSKS", "0001234567890");
    }

    @Test
    public void payAFlightTicket() {
        TagihanTransportasiActivity bill = open(menu(BUDI, "Rahasia123"), 3, TagihanTransportasiActivity.class);
        pick(bill, R.id.spinner_pilih_operator_tiket, 1);
        type(bill, R.id.et_kode_bayar_transportasi, "9912345678");
        click(bill, R.id.btn_bayar_transportasi);

        TagihanTransportasiKonfirmasiActivity confirm = follow(TagihanTransportasiKonfirmasiActivity.class);
        // The fee here is 7,500, so 1,250,000 becomes 1,257,500.
        assertQuote(confirm, "Tiket Pesawat Lion Air", "9912345678", "Dewi Lestari", "Rp 1.250.000", "Rp 7.500", "Rp 1.257.500");
        assertEquals("JT610", text(confirm, R.id.input_nama_kereta));
        assertEquals("CGK-DPS", text(confirm, R.id.input_nomor_kereta));
        assertEquals("QXZ4LM", text(confirm, R.id.input_nomor_kursi));

        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_transportasi, statusTransaksiActivity.class);
        assertEquals("Pembayaran Tiket Pesawat Lion Air dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        // 2,500,000 less 1,257,500 leaves 1,242,500.
        assertPaid(done, "Rp 1.242.500", "LION", "9912345678");
    }

    @Test
    public void payAWaterBillOfTwoMonths() {
        TagihanPDAMActivity bill = open(menu(BUDI, "Rahasia123"), 4, TagihanPDAMActivity.class);
        pick(bill, R.id.spinner_pilih_operator_pdam, 0);
        type(bill, R.id.et_nomor_tagihan, "0110012345");
        click(bill, R.id.btn_bayar_pdam);

        TagihanPDAMKonfirmasiActivity confirm = follow(TagihanPDAMKonfirmasiActivity.class);
        // Two months of water come to 177,000, which plus the 2,500 fee gives 179,500.
        assertQuote(confirm, "PDAM Kota Bandung", "0110012345", "Agus Salim", "Rp 177.000", "Rp 2.500", "Rp 179.500");
        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_pdam, statusTransaksiActivity.class);
        assertEquals("Pembayaran tagihan PDAM dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        assertPaid(done, "Rp 2.320.500", "PDAMBDG", "0110012345");
    }

    @Test
    public void payATvBillAndSeeItsReceipt() {
        TagihanTvActivity bill = open(menu(BUDI, "Rahasia123"), 5, TagihanTvActivity.class);
        pick(bill, R.id.spinner_pilih_operator, 1);
        type(bill, R.id.et_nomor_tagihan, "1234509876");
        click(bill, R.id.btn_bayar_telepon);

        TagihanTvKonfirmasiActivity confirm = follow(TagihanTvKonfirmasiActivity.class);
        assertQuote(confirm, "Transvision", "1234509876", "Lina Marlina", "Rp 199.000", "Rp 2.500", "Rp 201.500");
        assertEquals("MAR 2018", text(confirm, R.id.input_periode));
        // TV payments open their own result screen, which shows the provider's name and the
        // payment time.
        StatusTransaksiTvActivity done = pay(confirm, R.id.btn_bayar_telpon, StatusTransaksiTvActivity.class);
        assertEquals("Transvision", text(done, R.id.tv_tvname));
        // The date text ends with a newline, then the stored transaction time from index 11 on,
        // then WIB.
        assertTrue(text(done, R.id.tv_date).endsWith("\n" + lastTransaction().time.substring(11) + " WIB"));
        assertPaid(done, "Rp 2.298.500", "TRANSVISION", "1234509876");
    }

    @Test
    public void payACreditCardBillInFull() {
        TagihanKartuKreditActivity bill = open(menu(BUDI, "Rahasia123"), 6, TagihanKartuKreditActivity.class);
        pick(bill, R.id.spinner_pilih_operator_kartukredit, 1);
        type(bill, R.id.et_nomor_tagihan, "4541781234567890");
        // Card and instalment amounts are typed by the user rather than quoted: the confirm screen
        // echoes 875,000 and adds a fee of 5,000.
        type(bill, R.id.et_jumlah_pembayaran, "875000");
        click(bill, R.id.btn_bayar_kartukredit);

        TagihanKartuKreditKonfirmasiActivity confirm = follow(TagihanKartuKreditKonfirmasiActivity.class);
        // Null here, because this confirm screen shows no holder name.
        assertQuote(confirm, "Kartu Kredit Citibank", "4541781234567890", null, "Rp 875.000", "Rp 5.000", "Rp 880.000");
        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_kartukredit, statusTransaksiActivity.class);
        assertEquals("Pembayaran tagihan Kartu Kredit Citibank dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        // 2,500,000 less 880,000 leaves 1,620,000.
        assertPaid(done, "Rp 1.620.000", "CCCITI", "4541781234567890");
    }

    @Test
    public void payAnInstalment() {
        TagihanCicilanActivity bill = open(menu(BUDI, "Rahasia123"), 7, TagihanCicilanActivity.class);
        pick(bill, R.id.spinner_pilih_operator_cicilan, 0);
        type(bill, R.id.et_nomor_tagihan, "102030405060");
        type(bill, R.id.et_jumlah_pembayaran, "850000");
        click(bill, R.id.btn_bayar_cicilan);

        TagihanCicilanKonfirmasiActivity confirm = follow(TagihanCicilanKonfirmasiActivity.class);
        // Typed 850,000 plus a 5,000 fee gives 855,000; again no holder name is shown.
        assertQuote(confirm, "FIF Group", "102030405060", null, "Rp 850.000", "Rp 5.000", "Rp 855.000");
        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_cicilan, statusTransaksiActivity.class);
        assertEquals("Pembayaran tagihan FIF Group dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        // 2,500,000 less 855,000 leaves 1,645,000.
        assertPaid(done, "Rp 1.645.000", "FIF", "102030405060");
    }

    @Test
    public void payAnInternetBill() {
        TagihanInternetActivity bill = open(menu(BUDI, "Rahasia123"), 8, TagihanInternetActivity.class);
        pick(bill, R.id.spinner_pilih_operator, 1);
        type(bill, R.id.input_no_langganan, "9000123456");
        // The internet amount is also typed, and the total becomes 375,000 plus 2,500.
        type(bill, R.id.et_jumlah_pembayaran, "375000");
        click(bill, R.id.btn_bayar_inet);

        TagihanInternetKonfirmasiActivity confirm = follow(TagihanInternetKonfirmasiActivity.class);
        assertQuote(confirm, "Biznet Home", "9000123456", "Yusuf Hamdani", "Rp 375.000", "Rp 2.500", "Rp 377.500");
        statusTransaksiActivity done = pay(confirm, R.id.btn_bayar_telpon, statusTransaksiActivity.class);
        assertEquals("Pembayaran tagihan Biznet Home dengan akun NU Money Anda berhasil!", text(done, R.id.tv_status));
        assertPaid(done, "Rp 2.122.500", "BIZNET", "9000123456");
    }

    @Test
    public void payAFinpayCode() {
        signIn(BUDI, "Rahasia123");
        // This screen is built directly after signing in, not opened from the bill menu.
        TagihanFinpayActivity bill = Robolectric.buildActivity(TagihanFinpayActivity.class).setup().get();
        waitForFirstProduct(bill);
        type(bill, R.id.et_nomor_tlp, "195001234567");
        click(bill, R.id.btn_bayar_telepon);

        TagihanFinpayKonfirmasiActivity confirm = follow(TagihanFinpayKonfirmasiActivity.class);
        assertQuote(confirm, "Finpay", "195001234567", "Toko Online Sejahtera", "Rp 250.000", "Rp 2.500", "Rp 252.500");
        StatusTransaksiFinpayActivity done = pay(confirm, R.id.btn_bayar_telpon, StatusTransaksiFinpayActivity.class);
        assertEquals("Toko Online Sejahtera", text(done, R.id.tv_custname));
        // Unlike the TV result, no WIB suffix follows the time.
        assertTrue(text(done, R.id.tv_date).endsWith("\n" + lastTransaction().time.substring(11)));
        assertPaid(done, "Rp 2.247.500", "FINPAY", "195001234567");
    }

    @Test
    public void aBillOverTheBalanceLeadsToATopUpCodeAndItsGuides() throws InterruptedException {
        TagihanListrikActivity bill = open(menu(SARI, "Dasar1234"), 1, TagihanListrikActivity.class);
        // The first product is kept as shown; waiting for position 0 only makes sure the list has
        // arrived.
        waitForList(bill, R.id.spinner_pilih_operator, 0);
        type(bill, R.id.et_nomor_listrik, "534567890123");
        click(bill, R.id.btn_bayar_telepon);
        Dialog tooLittle = waitForDialog();
        assertEquals("Transaksi Gagal", text(tooLittle, R.id.tv_header));
        // The total of 1,752,500 exceeds the 150,000 balance, so the inquiry ends in a dialog
        // instead of the confirm screen.
        assertEquals("Saldo Anda tidak mencukupi untuk transaksi ini.\n Total Tagihan Anda Rp 1.752.500",
                text(tooLittle, R.id.tv_notifikasi));
        // This dialog's cancel button leads to the top-up screen.
        tooLittle.findViewById(R.id.btn_batal).performClick();

        TambahSaldoActivity topUp = follow(TambahSaldoActivity.class);
        // The store is told to give new top-up codes one hour (3,600,000 ms) before they expire,
        // so the shown expiry can be checked against the stored one.
        server.store().setFinpayTtlMillis(60L * 60L * 1000L);
        // The option the stored code later shows as 50,000.
        click(topUp, R.id.CheckedTextView2);
        click(topUp, R.id.btn_tambah_saldo);
        StatusTambahSaldoActivity status = follow(StatusTambahSaldoActivity.class);
        List<FinpayCode> codes = server.store().finpayCodes(server.store().account(SARI));
        assertEquals(1, codes.size());
        assertEquals(50000L, codes.get(0).amount);
        assertEquals(codes.get(0).code, text(status, R.id.tv_code));
        // The shown expiry is parsed in the screen's layout, yyyy/MM/dd HH:mm:ss, and may differ
        // from the stored expiry by less than a minute.
        long shown = parse(text(status, R.id.tv_expired).replace("Expired pada: ", ""));
        assertTrue(Math.abs(shown - codes.get(0).expiresAt) < 60000L);
        // turning the phone a second later recreates the screen, which keeps the expiry it showed
        ActivityController<StatusTambahSaldoActivity> turned = Robolectric.buildActivity(StatusTambahSaldoActivity.class, status.getIntent()).setup();
        String expiry = text(turned.get(), R.id.tv_expired);
        // A wait of over a second, so an expiry recomputed from the clock on recreation would show
        // a different seconds value.
        Thread.sleep(1100);
        assertEquals(expiry, text(turned.recreate().get(), R.id.tv_expired));

        // The guides open from the code screen, and the second guide leads to the outlet
        // instructions.
        click(status, R.id.btn_disini);
        CaraTambahSaldoActivity guides = follow(CaraTambahSaldoActivity.class);
        shadowOf((ListView) guides.findViewById(R.id.lvbelipulsa)).performItemClick(1);
        follow(TataCaraGeraiActivity.class);
        // Making a code moves no money, so the balance is still 150,000.
        assertEquals(150000L, server.store().account(SARI).balance());
    }

    @Test
    public void unknownNumberWrongPinAndTooLittleBalance() {
        BayarTagihanActivity menu = menu(SARI, "Dasar1234");
        TagihanBpjsActivity bpjs = open(menu, 2, TagihanBpjsActivity.class);
        waitForFirstProduct(bpjs);
        ((Spinner) bpjs.findViewById(R.id.spinner_bln_tagihan)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(bpjs, R.id.et_no_bpjs, "0009876543210");
        click(bpjs, R.id.btn_bayar_bpjs);
        TagihaBpjsKonfirmasiActivity bpjsConfirm = follow(TagihaBpjsKonfirmasiActivity.class);
        // The total of 79,000 for this number is fetched now, and the screen is paid only later.
        assertEquals("Rp 79.000", text(bpjsConfirm, R.id.input_total));

        // The bill menu stays open, so a second bill screen opens from it while the BPJS confirm
        // screen waits.
        TagihanTeleponActivity phone = open(menu, 0, TagihanTeleponActivity.class);
        pick(phone, R.id.spinner_pilih_operator, 1);
        type(phone, R.id.et_nomor_tlp, "0219999999");
        click(phone, R.id.btn_bayar_telepon);
        Dialog unknown = waitForDialog();
        // The server's inquiry refuses an unknown number; OK keeps the bill screen open for a
        // second number.
        assertEquals("Nomor pelanggan tidak ditemukan", text(unknown, R.id.tv_notifikasi));
        unknown.findViewById(R.id.btn_ok).performClick();
        type(phone, R.id.et_nomor_tlp, "0227200202");
        click(phone, R.id.btn_bayar_telepon);
        TagihanTeleponKonfirmasiActivity phoneConfirm = follow(TagihanTeleponKonfirmasiActivity.class);
        assertEquals("Rp 99.000", text(phoneConfirm, R.id.input_total));

        // Back on the earlier confirm screen: a wrong PIN clears the PIN field and leaves the
        // balance untouched.
        type(bpjsConfirm, R.id.input_pin, "111111");
        click(bpjsConfirm, R.id.btn_bayar_bpjs);
        Dialog wrongPin = waitForDialog();
        assertEquals("PIN yang Anda masukkan salah", text(wrongPin, R.id.tv_notifikasi));
        assertEquals("", text(bpjsConfirm, R.id.input_pin));
        assertEquals(150000L, server.store().account(SARI).balance());
        wrongPin.findViewById(R.id.btn_ok).performClick();
        // With the right PIN the bill is paid: 150,000 less 79,000 leaves 71,000.
        pay(bpjsConfirm, R.id.btn_bayar_bpjs, "654321", statusTransaksiActivity.class);
        assertEquals(71000L, server.store().account(SARI).balance());

        // The phone confirm screen opened before the BPJS payment, so it still shows 150,000 while
        // the account now holds 71,000.
        int profiles = sent("/api/my-profile");
        type(phoneConfirm, R.id.input_pin, "654321");
        click(phoneConfirm, R.id.btn_bayar_telpon);
        Dialog tooLittle = waitForDialog();
        // The server refuses 99,000 against the 71,000 left.
        assertEquals("Saldo Anda tidak mencukupi untuk transaksi ini", text(tooLittle, R.id.tv_notifikasi));
        assertEquals("Rp 150.000", text(phoneConfirm, R.id.tv_saldo));
        // OK on the refusal makes the app fetch the profile exactly once more, and the screen's
        // balance updates to 71,000.
        tooLittle.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> text(phoneConfirm, R.id.tv_saldo).equals("Rp 71.000"));
        assertEquals(profiles + 1, sent("/api/my-profile"));
        // The bill stays unpaid and the balance stays at 71,000.
        assertFalse(server.store().isBillPaid("TELKOM", "0227200202"));
        assertEquals(71000L, server.store().account(SARI).balance());
    }

    // ---- shared steps ----

    /** Signs in and opens Bayar Tagihan from the home menu. */
    private BayarTagihanActivity menu(String email, String password) {
        MainActivity main = signIn(email, password);
        // Row 3 of the home menu opens the bill menu.
        shadowOf((ListView) main.findViewById(R.id.lvmenu)).performItemClick(3);
        return follow(BayarTagihanActivity.class);
    }

    /** Taps a row of Bayar Tagihan and returns the bill screen it opens. */
    private <T extends Activity> T open(BayarTagihanActivity menu, int row, Class<T> screen) {
        shadowOf((ListView) menu.findViewById(R.id.lvbelipulsa)).performItemClick(row);
        return follow(screen);
    }

    /** Waits for the server's product list in the spinner. */
    private void waitForList(Activity screen, int spinnerId, int position) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        // The adapter is read without a null check; an exception in the condition ends waitUntil
        // with an AssertionError.
        waitUntil(() -> spinner.getAdapter().getCount() > position);
    }

    /** Picks a product of the server's list, as the user does once it has shown. */
    private void pick(Activity screen, int spinnerId, int position) {
        waitForList(screen, spinnerId, position);
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        // The selection listener runs on the main looper, and idling lets the screen take the
        // product before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** BPJS and Finpay show no list: they keep the first product of the group, once it has come. */
    private void waitForFirstProduct(Activity screen) {
        waitUntil(() -> {
            // The field named product is read by reflection; both the product and its code must be
            // set.
            Product product = ReflectionHelpers.getField(screen, "product");
            return product != null && product.getCode() != null;
        });
    }

    /** The fields every confirm screen shows; name is null where the screen does not show it. */
    private static void assertQuote(Activity confirm, String product, String number, String name,
                                    String amount, String fee, String total) {
        assertEquals(product, text(confirm, R.id.input_transaksi));
        assertEquals(number, text(confirm, R.id.input_nomor));
        if (name != null) {
            assertEquals(name, text(confirm, R.id.input_nama_pemilik));
        }
        assertEquals(amount, text(confirm, R.id.input_nominal_tagihan));
        assertEquals(fee, text(confirm, R.id.input_admin));
        assertEquals(total, text(confirm, R.id.input_total));
    }

    private <T extends Activity> T pay(Activity confirm, int button, Class<T> result) {
        // 123456 is the full account's PIN; tests for the basic account pass their PIN explicitly.
        return pay(confirm, button, "123456", result);
    }

    /** Types the PIN on the confirm screen, taps its pay button and returns the result screen. */
    private <T extends Activity> T pay(Activity confirm, int button, String pin, Class<T> result) {
        type(confirm, R.id.input_pin, pin);
        click(confirm, button);
        return follow(result);
    }

    /** The result screen shows the new balance, Budi's balance went down by the total, the bill is paid. */
    private void assertPaid(Activity result, String balance, String product, String number) {
        assertEquals(balance, text(result, R.id.tv_saldo));
        // Only the digits are kept, so Rp 2.312.500 becomes 2312500, which must equal the full
        // account's balance in the store.
        assertEquals(Long.parseLong(balance.replaceAll("\\D", "")), server.store().account(BUDI).balance());
        assertTrue(server.store().isBillPaid(product, number));
        // The newest transaction of the full account ended in the success status.
        assertEquals(Transaction.STATUS_SUCCESS, lastTransaction().status);
    }

    /** Budi's newest transaction. */
    private Transaction lastTransaction() {
        List<Transaction> all = server.store().transactions(server.store().account(BUDI));
        // The store lists the newest transaction last; an empty list makes get throw.
        return all.get(all.size() - 1);
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // getView builds the row fresh with no view to recycle, so its fields show the adapter's
        // data for that position.
        return adapter.getView(position, null, list);
    }

    private static String text(View view, int id) {
        // Reads the text of a field inside a row view, where the base class reads dialogs and
        // activities.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static long parse(String time) {
        try {
            // A formatter in the default locale, using the layout of the expiry text; a parse
            // failure fails the test.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }
}
