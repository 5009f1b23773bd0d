/*
 * Drives the transaction history screen end to end against the test server. Each test signs in,
 * then creates purchases by posting straight to the server's prepaid endpoint. It then opens the
 * report screen from the home menu and checks the list, the paging and the detail dialog. The
 * helpers count requests to the report path to tell when a load has happened, and lastPage reads
 * the form of the newest report request that carries a limit. buyPulsa reads the stored session
 * from the user datasource, so it only works after signIn.
 */
package com.fenlera.numoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlera.numoney.Histori.model.Histori;
import com.fenlera.numoney.laporan.LaporanHistoriActivity;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.datasources.UserDatasource;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.Account;
import standin.Transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The transaction history (home row "Histori Transaksi") of purchases paid through the stand-in. */
public class HistoryTest extends AppTestBase {

    @Test
    public void aPaidPurchaseShowsInTheHistoryWithItsDetail() throws Exception {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        // One paid purchase means exactly one row; it was made just now, which is why a range of
        // only today still holds it below.
        buyPulsa(true);
        LaporanHistoriActivity history = openHistory(main);
        assertEquals(1, listed(history));

        Calendar today = Calendar.getInstance();
        // Start and end are the same day; the asserts below expect both sent in %tF form, that is
        // yyyy-MM-dd.
        pickRange(history, today, today);
        // pickRange waits only until the request is sent, not until the list is refilled, so this
        // wait is needed before reading rows or the form.
        waitUntil(() -> listed(history) == 1);
        String day = String.format("%tF", today);
        assertEquals(day, lastPage().get("startDate"));
        assertEquals(day, lastPage().get("stopDate"));

        // The store holds a single transaction for this account, so index 0 is the one just paid.
        Transaction paid = server.store().transactions(budi()).get(0);
        View row = row(history, 0);
        assertEquals("Pembelian Telkomsel 10.000", text(row, R.id.tv_trans_title));
        assertEquals(paid.time, text(row, R.id.tv_trans_time));
        assertEquals("BERHASIL", text(row, R.id.tv_status));
        // The row's amount is the total: nominal Rp 10.000 plus fee Rp 1.500 gives Rp 11.500,
        // matching the detail dialog below.
        assertEquals("Rp 11.500", text(row, R.id.tv_detail));

        // Clicking the first row opens the detail dialog, and getLatestDialog picks it up.
        shadowOf((ListView) history.findViewById(R.id.lvlaporan)).performItemClick(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(paid.id, text(detail, R.id.input_id_transaksi));
        assertEquals(paid.refNo, text(detail, R.id.input_ref_no));
        assertEquals("Transaksi Debit", text(detail, R.id.input_tipe_transaksi));
        assertEquals("Rp 10.000", text(detail, R.id.input_nilai_transaksi));
        assertEquals("Rp 1.500", text(detail, R.id.input_biaya_transaksi));
        assertEquals("Rp 11.500", text(detail, R.id.input_total_transaksi));
        assertEquals("081234567890", text(detail, R.id.input_detail1));
        assertEquals("Telkomsel", text(detail, R.id.input_detail2));
        assertEquals("Rp 10.000", text(detail, R.id.input_detail3));
        // The purchase fills three detail rows (number, provider, nominal), and the fourth row
        // stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.input_layout_detail4).getVisibility());
        detail.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aRangeWithoutTransactionsGetsTheServersText() throws Exception {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        // A purchase exists today, so the 2020 range below is empty only because of its dates.
        buyPulsa(true);
        LaporanHistoriActivity history = openHistory(main);

        // getInstance then set changes only year, month and day, and keeps the current time of
        // day; the two calendars span all of 2020.
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.JANUARY, 1);
        Calendar end = Calendar.getInstance();
        end.set(2020, Calendar.DECEMBER, 31);
        pickRange(history, start, end);
        // An empty range brings up a notice dialog that carries the server's message text.
        Dialog empty = waitForDialog();
        assertEquals("Histori Transaksi", text(empty, R.id.tv_header));
        assertEquals("Tidak ada transaksi pada rentang tanggal yang dipilih", text(empty, R.id.tv_notifikasi));
        // The date field shows day/month/year without zero padding, so 1 January reads 1/1.
        assertEquals("1/1/2020 - 31/12/2020", text(history, R.id.et_date));
        assertEquals(0, listed(history));
        // With no rows there is no further page, so the next button is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.btn_next).getVisibility());

        // Once the server session is ended, the next report request is refused and the screen must
        // return to login, which follow checks.
        server.store().endSession(server.store().account("budi@example.com"));
        pickRange(history, start, end);
        follow(loginActivity.class);
    }

    /**
     * 15 a page, newest first, the page index sent as offset; next and previous stop at the ends;
     * an inquiry never paid is not listed.
     */
    @Test
    public void pagesHoldFifteenTransactionsAndSkipUnpaidOnes() throws Exception {
        MainActivity main = signIn("budi@example.com", "Rahasia123");
        // 16 paid purchases and one unpaid inquiry. At 15 a page, page two holds 16 - 15 = 1 row;
        // had the unpaid inquiry been listed it would hold 2, so the single row below proves it is
        // skipped.
        for (int i = 0; i < 16; i++) {
            buyPulsa(true);
        }
        buyPulsa(false);
        LaporanHistoriActivity history = openHistory(main);
        assertEquals("1 of 2", text(history, R.id.tv_page));
        assertEquals(15, listed(history));
        List<Transaction> mine = server.store().transactions(budi());
        // The screen reverses the store's order: store entry 15 heads page one, and entry 0 sits
        // alone on page two.
        assertEquals(mine.get(15).id, idOf(history, 0));

        click(history, R.id.btn_next);
        waitUntil(() -> listed(history) == 1);
        assertEquals("2 of 2", text(history, R.id.tv_page));
        // offset is the page index (1), not a row count (15).
        assertEquals("1", lastPage().get("offset"));
        assertEquals(mine.get(0).id, idOf(history, 0));
        // Next on the last page changes nothing, so the asserts run at once without waiting for a
        // request.
        click(history, R.id.btn_next);
        assertEquals("2 of 2", text(history, R.id.tv_page));
        assertEquals(1, listed(history));

        click(history, R.id.btn_prev);
        waitUntil(() -> listed(history) == 15);
        assertEquals("1 of 2", text(history, R.id.tv_page));
        assertEquals("0", lastPage().get("offset"));
        // Previous on the first page likewise leaves page and count unchanged.
        click(history, R.id.btn_prev);
        assertEquals("1 of 2", text(history, R.id.tv_page));
        assertEquals(15, listed(history));
    }

    // ---- helpers ----

    private Account budi() {
        return server.store().account("budi@example.com");
    }

    /** Opens the history from the home menu; it loads the default range (four years to today). */
    private LaporanHistoriActivity openHistory(MainActivity main) {
        // Position 9 of the home menu is the history row; follow confirms that this activity was
        // started.
        shadowOf((ListView) main.findViewById(R.id.lvmenu)).performItemClick(9);
        LaporanHistoriActivity history = follow(LaporanHistoriActivity.class);
        // Opening sends two report requests; waiting for both and for rows gives later request
        // counts and lastPage a settled baseline.
        waitUntil(() -> sent("/api/transaction-report") == 2 && listed(history) > 0);
        return history;
    }

    /** Picks the range in the date-range picker and confirms it. */
    private void pickRange(LaporanHistoriActivity history, Calendar start, Calendar end) {
        click(history, R.id.et_date);
        // A one-element array lets the lambda store the found fragment, because a lambda may only
        // capture effectively final locals.
        DialogFragment[] picker = new DialogFragment[1];
        // The fragment can exist before its dialog is created, so both the fragment and its dialog
        // must be non-null.
        waitUntil(() -> (picker[0] = (DialogFragment) history.getFragmentManager().findFragmentByTag("Datepickerdialog")) != null
                && picker[0].getDialog() != null);
        AlertDialog dialog = (AlertDialog) picker[0].getDialog();
        List<DatePicker> dates = new ArrayList<DatePicker>();
        // The first picker found is taken as start and the second as end, in the order of the
        // depth-first walk of the dialog's layout.
        collect(dialog.getWindow().getDecorView(), dates);
        dates.get(0).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        dates.get(1).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // The count is taken before confirming, so the wait notices the new request even though
        // earlier loads are already counted.
        int before = sent("/api/transaction-report");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> sent("/api/transaction-report") > before);
    }

    /**
     * Depth-first walk that adds each DatePicker and does not look inside it, so pickers nested in
     * a picker are not collected.
     */
    private static void collect(View view, List<DatePicker> found) {
        if (view instanceof DatePicker) {
            found.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static int listed(LaporanHistoriActivity history) {
        // Counts the adapter's items rather than child views, so it works whether or not the list
        // has been laid out.
        return ((ListView) history.findViewById(R.id.lvlaporan)).getAdapter().getCount();
    }

    private static View row(LaporanHistoriActivity history, int position) {
        ListView list = (ListView) history.findViewById(R.id.lvlaporan);
        // Asks the adapter for the row view at that position with no view to reuse, so the row's
        // texts can be read without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String idOf(LaporanHistoriActivity history, int position) {
        ListView list = (ListView) history.findViewById(R.id.lvlaporan);
        // The adapter's items are Histori objects, and the transaction id comes from each one.
        return ((Histori) list.getAdapter().getItem(position)).getTrans_id();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The form of the last page request (the one with a limit). */
    private Map<String, String> lastPage() {
        // Keeps overwriting with each later match, so the newest page request wins; it is null if
        // no report request had a limit.
        Map<String, String> last = null;
        for (standin.Request request : server.requests()) {
            if (request.path.equals("/api/transaction-report") && request.has("limit")) last = request.form();
        }
        return last;
    }

    /**
     * Buys Rp 10.000 of Telkomsel credit with the signed-in user's session through the server's
     * payment flow (inquiry, then payment with the PIN); unpaid leaves the inquiry pending.
     */
    private void buyPulsa(boolean pay) throws Exception {
        ModelUser user = new UserDatasource(app).getUser();
        // The ids and token go in raw from the stored user, while terminal and key are
        // URL-encoded; product, number and amount 10000 are fixed.
        String session = "idTmoney=" + user.getIdTmoney() + "&idFusion=" + user.getIdFusion() + "&token="
                + user.getToken() + "&terminal=" + enc(TmoneyApp.terminalApp) + "&apiKey=" + enc(TmoneyApp.publicKeyApp)
                + "&productCode=TSEL&billNumber=081234567890&amount=10000";
        // Type 1 is the inquiry; its transactionID and refNo must be echoed by the payment.
        JSONObject inquiry = post(session + "&transactionType=1");
        assertEquals("0", inquiry.getString("resultCode"));
        if (pay) {
            // Type 2 pays with the PIN; when pay is false this step is skipped and the inquiry
            // stays pending.
            JSONObject payment = post(session + "&transactionType=2&pin=123456&transactionID="
                    + inquiry.getString("transactionID") + "&refNo=" + inquiry.getString("refNo"));
            assertEquals("0", payment.getString("resultCode"));
        }
    }

    private JSONObject post(String form) throws Exception {
        // The request goes over plain HTTP outside the app, so purchases are created without
        // touching the app's screens.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/topup-prepaid").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a refused request fails the test here.
        try (InputStream in = http.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
