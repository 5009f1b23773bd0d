/*
 * Builds a fixed, three-level expandable help screen entirely in code. onCreate first assembles
 * hard-coded data. Each answer or procedure is a list of TataCara.SubCategory.ItemList rows, each
 * such list is wrapped in a TataCara.SubCategory with a title, and eight question lists are
 * wrapped in TataCara categories. It then walks that tree with three nested loops, inflating
 * row_first, row_second and row_third views and nesting them under mLinearListView. Each category
 * row and each question row shows or hides its own child container on touch, through local views
 * captured by its listener, while two activity-wide flags record the last toggle made at each
 * level.
 */
package com.fenlera.numoney;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.models.TataCara;

import java.util.ArrayList;

/**
 * There is no adapter or list view here. Every row of every level is a plain inflated view, added
 * once during onCreate, so the whole screen exists as views from the start and nothing is recycled
 * or rebuilt afterwards.
 */
public class FAQActivity extends AppCompatActivity {

    /**
     * Root container for the first level. After onCreate it holds one inflated row_first view per
     * entry of pProductArrayList, in the same order as that list.
     */
    private LinearLayout mLinearListView;
    /**
     * First-level data. Its eight entries, added near the end of onCreate, decide which categories
     * appear and in what order. The nested display loops read only this list, so a question list
     * reaches the screen only when it is attached to one of these entries.
     */
    private ArrayList<TataCara> pProductArrayList;
    /**
     * This field and the six after it each group channel entries, such as an ATM entry and an
     * internet or mobile banking entry, with a numbered step list for each. All seven are created
     * and filled in onCreate, after the step lists they reference.
     */
    private ArrayList<TataCara.SubCategory> pSubItemArrayMandiri;
    private ArrayList<TataCara.SubCategory> pSubItemArrayBCA;
    private ArrayList<TataCara.SubCategory> pSubItemArrayBNI;
    private ArrayList<TataCara.SubCategory> pSubItemArrayBRI;
    private ArrayList<TataCara.SubCategory> pSubItemArrayDanamon;
    private ArrayList<TataCara.SubCategory> pSubItemArrayMayBank;
    private ArrayList<TataCara.SubCategory> pSubItemArrayOsbc;
    /**
     * This field and the seven after it hold the question rows of the eight first-level
     * categories, declared in the same order as the categories are added to pProductArrayList.
     * Each SubCategory in them pairs one question title with its answer rows.
     */
    private ArrayList<TataCara.SubCategory> pSubItemArrayTmoney;
    private ArrayList<TataCara.SubCategory> pSubItemArrayTipeAkun;
    private ArrayList<TataCara.SubCategory> pSubItemArrayPassword;
    private ArrayList<TataCara.SubCategory> pSubItemArrayPin;
    private ArrayList<TataCara.SubCategory> pSubItemArrayProfil;
    private ArrayList<TataCara.SubCategory> pSubItemArraySaldoTmoney;
    private ArrayList<TataCara.SubCategory> pSubItemArrayTransaksiTmoney;
    private ArrayList<TataCara.SubCategory> pSubItemArrayHistoryTmoney;


    /**
     * Both flags are single fields for the whole activity, not one per row. Every first-layer
     * row's touch listener sets isFirstViewClick, and every second-layer row's listener
     * sets isSecondViewClick. So each flag records the last toggle made at its level,
     * not the open or closed state of any particular row.
     */
    boolean isFirstViewClick = false;
    /**
     * Both flags are read only while rows are being built inside onCreate, and no touch can arrive
     * before then. So at that point they still hold their initial false, and every container of
     * both levels starts collapsed.
     */
    boolean isSecondViewClick = false;
    /**
     * Analytics handle, obtained in onCreate and used there for the single screen-view event.
     * Nothing else in this class uses it after the rows are built.
     */
    private FirebaseAnalytics analytic;

    /**
     * Does all the work of the screen in one pass: toolbar setup, one analytics event, building
     * the data tree, then inflating and nesting every row. The data must exist before the loops
     * read it, and mLinearListView must be looked up before rows are added to it. No other
     * lifecycle method is overridden, so nothing is refreshed after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below. Without the layout in place
        // those lookups return null, and the toolbar and container calls that follow would throw.
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar as the support action bar is what lets getSupportActionBar()
        // below return it. The title and up-button settings that follow therefore act on this
        // toolbar.
        setSupportActionBar(toolbar);

        // The activity title is shown by the installed action bar, so this text appears in the
        // toolbar set just above.
        setTitle("FAQ");

        // Shows the up arrow in the toolbar. What pressing it does is decided by the navigation
        // listener set below, not by any parent-activity setting.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Routes the toolbar's navigation icon to onBackPressed. The up arrow therefore follows
        // the same path as the system back button, which by default finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Container that receives the first-level rows at the end of each outer-loop pass. It must
        // be found before that loop starts.
        mLinearListView = findViewById(R.id.linear_listview);
        // Logs one custom event each time onCreate runs. The event name and the parameter key and
        // value are plain strings, so reports can only group these events when the exact spelling
        // here is kept unchanged.
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "FAQctivity");
        analytic.logEvent("ScreenView", bundle);
        // Third-level data starts here. Every step list is an ArrayList of ItemList rows, each
        // built from two strings: a marker and a line of text. The display loop near the end reads
        // getLabel() and getText() from each row in list order, so the order of the add calls is
        // the order in which lines appear on screen.
        ArrayList<TataCara.SubCategory.ItemList> mItemListIbankman = new ArrayList<>();//item list
        // Markers are typed by hand, as "1.", "2." and so on, and nothing renumbers them.
        // Inserting a step in the middle means editing every later marker. For example, a new step
        // after "4." in a ten-step list means the old steps five to ten need markers "6." to
        // "11.".
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("1.", "Login ke Internet Banking Mandiri."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("2.", "Pilih Menu BAYAR."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("3.", "Pilih jenis menu TELEPON."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("4.", "Pilih penyedia jasa Telkom."));
        // Any digit counts or prefixes are part of the displayed instruction text only. The code
        // neither validates nor formats any payment code; it just shows these strings.
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 3 digit awal kode pembayaran dengan menambahkan “0” di depannya yang anda dapatkan pada kode area (0021)."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("6.", "Masukkan 9 digit kode pembayaran selanjutnya pada Nomor Telepon."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("7.", "Klik Lanjutkan."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("8.", "Masukkan Challenge Code ke Token."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("9.", "Masukkan Kode Token Internet Banking Mandiri."));
        mItemListIbankman.add(new TataCara.SubCategory.ItemList("10.", "Klik Kirim"));

        // Each channel gets its own step list in the same pattern. Each list is later wrapped in a
        // SubCategory with its channel title, and only those later add calls decide where the list
        // appears.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBca = new ArrayList<>();//item list
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu TRANSAKSI LAINNYA"));
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis TRANSAKSI PEMBAYARAN"));
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELPON/HANDPHONE"));
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("4.", "Pilih Operator Telepon TELKOM"));
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 12 Digit Payment Code /Kode Pembayaran Premi yang Anda dapatkan"));
        mItemListAtmBca.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan pembayaran"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListKlikBca = new ArrayList<>();//item list
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("1.", "Login ke KlikBCA."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("2.", "Pilih Menu PEMBAYARAN."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELEPON."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("4.", "Pilih Operator Telkom."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("5.", "Masukkan “02111xxxxxxxx” 12 digit kode pembayaran yang anda dapatkan pada Kode Area & Nomor Telepon."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("6.", "Klik Lanjutkan."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("7.", "Masukkan Challenge Code ke Token."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("8.", "Masukkan Kode Response yang muncul pada key BCA."));
        mItemListKlikBca.add(new TataCara.SubCategory.ItemList("9.", "Klik Submit."));

        // Nine steps. Like every list here, it is a mutable ArrayList held only by this local
        // variable until a SubCategory below receives it.
        ArrayList<TataCara.SubCategory.ItemList> mItemListDanMob = new ArrayList<>();//item list
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("1.", "Login ke Danamon Mobile."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("2.", "Pilih menu pembayaran."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("3.", "Pilih jenis pembayaran Telco."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("4.", "Klik Lanjut."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("5.", "Pilih biller Telkom."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("6.", "Pada “Nomor Telepon” Masukkan “02111xxxxxxxx” 12 digit kode pembayaran yang anda dapatkan, dengan cara masukkan terlebih dahulu Kode Area (021) & silahkan ketik 9 digit kode selanjutnya."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("7.", "Klik Bayar Sekarang."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("8.", "Masukkan mPin untuk konfirmasi."));
        mItemListDanMob.add(new TataCara.SubCategory.ItemList("9.", "Klik OK."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListIbankBtn = new ArrayList<>();//item list
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("1.", "Login ke internet banking BTN."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("2.", "Pilih menu Bill payment."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("3.", "Pilih jenis menu Bill payment"));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("4.", "Pilih Source Account sesuai yang di inginkan."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("5.", "Pilih New Entry."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("6.", "Pada Menu Institution Category pilih Telecommunication."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("7.", "Pada Menu Institution pilih Telkom / Finpay."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("8.", "Pada Payee Name ketikkan Nama pemilik Internet Banking BTN"));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("9.", "Masukkan 3 digit awal kode pembayaran dengan menambahkan “0” di depannya yang anda dapatkan pada area code (0021)."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("10.", "Masukkan 9 digit kode pembayaran selanjutnya pada phone number."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("11.", "Isikan deskripsi."));
        mItemListIbankBtn.add(new TataCara.SubCategory.ItemList("12.", "Klik Confirm."));

        // Eight steps. The declaration order of these locals has no effect on the screen; the
        // order of the SubCategory add calls further down decides the row order.
        ArrayList<TataCara.SubCategory.ItemList> mItemListManMob = new ArrayList<>();//item list
        mItemListManMob.add(new TataCara.SubCategory.ItemList("1.", "Login ke Mobile Banking Mandiri."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("2.", "Pilih menu Bayar."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("3.", "Pilih telepon dan cdma."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("4.", "Pilih penyedia layananTelkom."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("5.", "Pada “kode area – nomor telepon” Masukkan “02111xxxxxxxx” 12 digit kode pembayaran yang anda dapatkan, dengan cara masukkan terlebih dahulu Kode Area (021) & silahkan ketik 9 digit kode selanjutnya."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("6.", "Klik Bayar Sekarang."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("7.", "Masukkan mPin untuk konfirmasi."));
        mItemListManMob.add(new TataCara.SubCategory.ItemList("8.", "Klik OK"));

        // Six steps. This list becomes the first of three channel entries in one group further
        // down, even though it is declared after two of them.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmMan = new ArrayList<>();//item list
        mItemListAtmMan.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN."));
        mItemListAtmMan.add(new TataCara.SubCategory.ItemList("2.", "Pilih Menu TELPON/HANDPHONE."));
        mItemListAtmMan.add(new TataCara.SubCategory.ItemList("3.", "Pilih CDMA/TELKOM."));
        mItemListAtmMan.add(new TataCara.SubCategory.ItemList("4.", "Pilih TELKOM/SPEEDY VISION."));
        mItemListAtmMan.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 12 Digit Payment Code/Kode Pembayaran Premi yang Anda dapatkan."));
        mItemListAtmMan.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan pembayaran."));

        // Seven steps. The x characters in the example text are literal characters of the string,
        // not format placeholders; no formatting call is applied to any text in this file.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBni = new ArrayList<>();//item list
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("1.", "Pilih MENU LAIN"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("2.", "Pilih TRANSAKSI PEMBAYARAN"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELPON/HP"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("4.", "Pilih Jenis Pembayaran Telepon TELKOM"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("5.", "Pilih Jenis Pembayaran Telkom TELKOM/FLEXI/SPEEDY"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("6.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListAtmBni.add(new TataCara.SubCategory.ItemList("7.", "Pilih YA untuk melanjutkan Pembayaran"));

        // Six steps. This list and the one for the next ATM channel hold the same step text, yet
        // each is a separate list object passed to its own SubCategory.
        ArrayList<TataCara.SubCategory.ItemList> mItemListiBankBni = new ArrayList<>();//item list
        mItemListiBankBni.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN/PEMBELIAN"));
        mItemListiBankBni.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis Pembayaran LAYANAN UMUM"));
        mItemListiBankBni.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELKOM/SPEEDY/FLEXI CLASSY/YES TV"));
        mItemListiBankBni.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListiBankBni.add(new TataCara.SubCategory.ItemList("5.", "Pilih Jenis Rekening TABUNGAN"));
        mItemListiBankBni.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan Pembayaran"));


        // Five steps, the shortest channel list. A single-entry group further down wraps it.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmbri = new ArrayList<>();//item list
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu TRANSAKSI LAINNYA"));
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis TRANSAKSI PEMBAYARAN"));
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("3.", "Pilih Transaksi Pembayaran TELKOM/FLEXI/SPEEDY"));
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListAtmbri.add(new TataCara.SubCategory.ItemList("5.", "Pilih YA untuk melanjutkan pembayaran"));


        // Six steps. The text of each row is shown exactly as written, with no trimming or
        // cleanup.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmDanamon = new ArrayList<>();//item list
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("1.", "Pilih Jenis TRANSAKSI PEMBAYARAN"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis Pembayaran TELEPON"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("3.", "Masukkan 0+3 Digit Awal Payment Code /Kode Pembayaran (Contoh: 021 menjadi 0021)"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 9 Digit Terakhir Payment Code /Kode Pembayaran premi yang anda dapatkan"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("5.", "Pilih Sumber Dana TABUNGANic_osbc"));
        mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan Pembayaran"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBii = new ArrayList<>();//item list
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN/PEMBELIAN"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis Pembayaran LAYANAN UMUM"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELKOM/SPEEDY/FLEXI CLASSY/YES TV"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("5.", "Pilih Jenis Rekening TABUNGAN"));
        mItemListAtmBii.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan pembayaran"));

        // Six steps, wrapped further down in another single-entry group.
        ArrayList<TataCara.SubCategory.ItemList> mItemListAtmOsbc = new ArrayList<>();//item list
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu LAINNYA"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("2.", "Pilih Transaksi PEMBAYARAN"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELPON/TELKOM"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("4.", "Pilih Jenis Pembayaran TELP/FLEXI/SPEEDY"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
        mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan Pembayaran"));

        // FAQ TMONEY

        ArrayList<TataCara.SubCategory.ItemList> mItemListTmoneykeSatu = new ArrayList<>();//item list
        // Answers to definition or yes-or-no questions use a single row whose marker is one space,
        // so the marker view shows nothing readable. This literal is joined across a "\n" and a
        // continuation that starts with spaces, so the answer shows on two lines and the second
        // line begins with that indentation.
        mItemListTmoneykeSatu.add(new TataCara.SubCategory.ItemList(" ", "t-money NU Money adalah merupakan sinergi antara PBNU dengan PT. Telekomunikasi Indonesia untuk\n" +
                "        menjadi solusi dari keinginan masyarakat bertransaksi kapanpun dan dimanapun.."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTmoneykeDua = new ArrayList<>();//item list
        mItemListTmoneykeDua.add(new TataCara.SubCategory.ItemList(" ", "t-money NU Money adalah uang elektronik (e-money) yang dapat diakses melalui web (www.emoney.example) ataupun melalui aplikasi mobile (Android dan iOS) untuk bertransaksi di merchant online maupun offline."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTmoneykeTiga = new ArrayList<>();//item list
        // Single-row answer. Declaring and filling a list does not by itself show anything; a list
        // appears only once a SubCategory add below receives it.
        mItemListTmoneykeTiga.add(new TataCara.SubCategory.ItemList(" ", "Siapa saja yang sudah melakukan registrasi di aplikasi t-money NU Money."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTmoneykeEmpat = new ArrayList<>();//item list
        // Procedures that need an intro sentence start with a space-marked header row followed by
        // numbered steps. The header counts as a row, so this list holds five rows for four
        // numbered steps.
        mItemListTmoneykeEmpat.add(new TataCara.SubCategory.ItemList(" ", "Cara regitrasi melalui aplikasi t-money NU Money:"));
        mItemListTmoneykeEmpat.add(new TataCara.SubCategory.ItemList("1.", "Download aplikasi t-money NU Money di Playstore atau App Store."));
        mItemListTmoneykeEmpat.add(new TataCara.SubCategory.ItemList("2.", "Buka aplikasi t-money NU Money – klik Registrasi."));
        mItemListTmoneykeEmpat.add(new TataCara.SubCategory.ItemList("3.", "Isi Data Personal dan Data Password – klik Daftar."));
        mItemListTmoneykeEmpat.add(new TataCara.SubCategory.ItemList("4.", "Ikuti proses registrasi selanjutnya sesuai dengan informasi pada aplikasi t-money NU Money."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTmoneykeLima = new ArrayList<>();//item list
        mItemListTmoneykeLima.add(new TataCara.SubCategory.ItemList(" ", "t-money NU Money tidak mengenakan biaya pendaftaran ke setiap penggunanya."));


        ArrayList<TataCara.SubCategory.ItemList> mItemListTipeAkunkeSatu = new ArrayList<>();//item list
        // Amounts written inside answers are plain text. No number in these strings is parsed,
        // computed or formatted by the code.
        mItemListTipeAkunkeSatu.add(new TataCara.SubCategory.ItemList(" ", "Basic service adalah tipe akun t-money NU Money paling dasar dengan maksimum saldo Rp 1.000.000,- dengan beberapa layanan untuk kemudahan transaksi Anda, antara lain: Tambah Saldo, Berbelanja, Bayar Tagihan, Beli Pulsa Prabayar, dan transaksi melalui HP."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTipeAkunkeDua = new ArrayList<>();//item list
        // Header plus four numbered steps, five rows in all. The marker numbering restarts at "1."
        // after the header.
        mItemListTipeAkunkeDua.add(new TataCara.SubCategory.ItemList(" ", "Cara upgrade akun Full Service melalui aplikasit-money NU Money:"));
        mItemListTipeAkunkeDua.add(new TataCara.SubCategory.ItemList("1.", "Login dengan email dan password akun Anda di aplikasi t-money NU Money."));
        mItemListTipeAkunkeDua.add(new TataCara.SubCategory.ItemList("2.", "klik Ikon sidebar - klik Upgrade Akun."));
        mItemListTipeAkunkeDua.add(new TataCara.SubCategory.ItemList("3.", "Isi data-data sesuai dengan yang tertera – klik Upgrade Akun."));
        mItemListTipeAkunkeDua.add(new TataCara.SubCategory.ItemList("4.", "Permintaan upgrade akun berhasil. Selanjutnya silahkan mendatangi Plasa Telkom terdekat untuk aktivasi akun t-money NU Money Full Service Anda dengan membawa kartu identitas pengenal sesuai dengan data yang telah diisikan."));


        ArrayList<TataCara.SubCategory.ItemList> mItemListPasswordkeSatu = new ArrayList<>();//item list
        // Header plus four steps, giving five rows. The same login sentence is repeated as a
        // separate string in several procedures; changing one copy does not change the others.
        mItemListPasswordkeSatu.add(new TataCara.SubCategory.ItemList(" ", "Cara ubah password melalui aplikasi t-money NU Money:"));
        mItemListPasswordkeSatu.add(new TataCara.SubCategory.ItemList("1.", "Login dengan email dan password akun Anda di aplikasi t-money NU Money."));
        mItemListPasswordkeSatu.add(new TataCara.SubCategory.ItemList("2.", "Klik ikon sidebar - klik Ubah Password."));
        mItemListPasswordkeSatu.add(new TataCara.SubCategory.ItemList("3.", "Isi password lama, password baru, dan ulangi password baru Anda."));
        mItemListPasswordkeSatu.add(new TataCara.SubCategory.ItemList("4.", "Password berhasil diubah."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListPasswordkeDua = new ArrayList<>();//item list
        // Header plus four steps, five rows. This list becomes the second question of its
        // category.
        mItemListPasswordkeDua.add(new TataCara.SubCategory.ItemList(" ", "Cara mengatasi lupa password (reset password) melalui aplikasi t-money:"));
        mItemListPasswordkeDua.add(new TataCara.SubCategory.ItemList("1.", "Buka aplikasi t-money NU Money di HP Anda."));
        mItemListPasswordkeDua.add(new TataCara.SubCategory.ItemList("2.", "Klik lupa password."));
        mItemListPasswordkeDua.add(new TataCara.SubCategory.ItemList("3.", "Masukkan email Anda yang terdaftar sebagai akun t-money NU Money – klik Kirim."));
        mItemListPasswordkeDua.add(new TataCara.SubCategory.ItemList("4.", "Notifikasi reset password telah dikirim ke email Anda, ikuti proses selanjutnya sesuai dengan informasi yang didapatkan."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListPasswordkeTiga = new ArrayList<>();//item list
        // A single space-marked row. Contact details are literal text inside the answer; nothing
        // here dials or links them.
        mItemListPasswordkeTiga.add(new TataCara.SubCategory.ItemList(" ", "Anda dapat menghubungi Customer Care t-money NU Money (021) 5550100"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListPinkeSatu = new ArrayList<>();//item list
        // Single-row answer. The six-digit rule it mentions is descriptive text only; this screen
        // performs no PIN handling.
        mItemListPinkeSatu.add(new TataCara.SubCategory.ItemList(" ", "PIN merupakan kombinasi 6 digit angka yang digunakan untuk melakukan transaksi di t-money NU Money. PIN bersifat pribadi dan rahasia sehingga demi keamanan, hanya Anda yang boleh mengetahui PIN tersebut."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListPinkeDua = new ArrayList<>();//item list
        // This literal also contains "\n", so the answer shows as two paragraphs inside one row.
        // Splitting it into two ItemList rows would produce a second row with its own blank marker
        // instead.
        mItemListPinkeDua.add(new TataCara.SubCategory.ItemList(" ", "PIN awal (default) Anda sudah dikirimkan otomatis ke email Anda yang terdaftar sebagai akun t-money NU Money. Silakan cek kembali email Anda dengan subject: T-MONEY NU Money – Aktivasi Akun, untuk melihat PIN Anda.\n" +
                "Anda juga bisa melakukan Reset PIN / Lupa PIN untuk mendapatkan PIN baru."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListPinkeTiga = new ArrayList<>();//item list
        mItemListPinkeTiga.add(new TataCara.SubCategory.ItemList(" ", "PIN digunakan pada saat konfirmasi transaksi yag Anda lakukan di t-money NU Money."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListPinkeEmpat = new ArrayList<>();//item list
        // Header plus five numbered steps, six rows. This list becomes the fourth question of its
        // category.
        mItemListPinkeEmpat.add(new TataCara.SubCategory.ItemList(" ", "Cara ubah PIN melalui aplikasi t-money NU Money:"));
        mItemListPinkeEmpat.add(new TataCara.SubCategory.ItemList("1.", "Login dengan email dan password akun Anda di aplikasi t-money NU Money."));
        mItemListPinkeEmpat.add(new TataCara.SubCategory.ItemList("2.", "Klik ikon sidebar - klikUbah PIN."));
        mItemListPinkeEmpat.add(new TataCara.SubCategory.ItemList("3.", "Isi PIN lama, PIN baru, dan ulangi PIN baru Anda – klik Ubah PIN."));
        mItemListPinkeEmpat.add(new TataCara.SubCategory.ItemList("4.", "Muncul konfirmasi Ubah PIN – klik Ya."));
        mItemListPinkeEmpat.add(new TataCara.SubCategory.ItemList("5.", "PIN t-money NU Money Anda berhasil diubah – klik OK."));


        ArrayList<TataCara.SubCategory.ItemList> mItemListPinkeLima = new ArrayList<>();//item list
        // Header plus five steps, six rows, and the last question of its category.
        mItemListPinkeLima.add(new TataCara.SubCategory.ItemList(" ", "Cara mengatasi lupa PIN (reset PIN) melalui aplikasi t-money NU Money:"));
        mItemListPinkeLima.add(new TataCara.SubCategory.ItemList("1.", "Login dengan email dan password akun Anda di aplikasi t-money NU Money."));
        mItemListPinkeLima.add(new TataCara.SubCategory.ItemList("2.", "Klik ikon sidebar - kliku bah PIN."));
        mItemListPinkeLima.add(new TataCara.SubCategory.ItemList("3.", "Klik lupa PIN."));
        mItemListPinkeLima.add(new TataCara.SubCategory.ItemList("4.", "Link untuk reset PIN akun t-money NU Money telah dikirimkan ke alamat email Anda."));
        mItemListPinkeLima.add(new TataCara.SubCategory.ItemList("5.", "Ikuti proses selanjutnya sesuai dengan informasi yang didapatkan"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListProfilkeSatu = new ArrayList<>();//item list
        mItemListProfilkeSatu.add(new TataCara.SubCategory.ItemList(" ", "Akun ID merupakan no akun Anda yang tercatat di sistem t-money NU Money."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListProfilkeDua = new ArrayList<>();//item list
        // Header plus six steps, seven rows. This list and the single-row answer above it form a
        // two-question category.
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList(" ", "Cara ubah foto profil melalui aplikasi t-money NU Money:"));
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList("1.", "Login dengan email dan password akun Anda di aplikasi t-money NU Money."));
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList("2.", "Klik ikon sidebar - klik Profil."));
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList("3.", "Klik ikon pada lingkaran gambar foto."));
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList("4.", "Pilih salah satu opsi sumber foto yang akan digunakan (dari kamera / dari galeri)."));
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList("5.", "Pilih foto yang diinginkan."));
        mItemListProfilkeDua.add(new TataCara.SubCategory.ItemList("6.", "Foto profil berhasil diubah."));


        ArrayList<TataCara.SubCategory.ItemList> mItemListSaldoTmoneykeSatu = new ArrayList<>();//item list
        // Header plus five steps, six rows. This list becomes the first question of its category;
        // the next five lists are single rows.
        mItemListSaldoTmoneykeSatu.add(new TataCara.SubCategory.ItemList(" ", "Cara tambah saldo melalui aplikasi t-money NU Money:"));
        mItemListSaldoTmoneykeSatu.add(new TataCara.SubCategory.ItemList("1.", "Login dengan email dan password akun Anda di aplikasi t-money NU Money."));
        mItemListSaldoTmoneykeSatu.add(new TataCara.SubCategory.ItemList("2.", "Klik Tambah Saldo."));
        mItemListSaldoTmoneykeSatu.add(new TataCara.SubCategory.ItemList("3.", "Pilih nominal tambah saldo / masukan nominal tambah saldo yang Anda inginkan – klik Tambah Saldo."));
        mItemListSaldoTmoneykeSatu.add(new TataCara.SubCategory.ItemList("4.", "Catat dan simpan kode tambah saldo Anda."));
        mItemListSaldoTmoneykeSatu.add(new TataCara.SubCategory.ItemList("5.", "Gunakan kode tersebut untuk tambah saldo melalui ATM / Internet Banking / Gerai sesuai dengan instruksi di aplikasi t-money NU Money (melalui menu pembayaran Telkom)."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListSaldoTmoneykeDua = new ArrayList<>();//item list
        mItemListSaldoTmoneykeDua.add(new TataCara.SubCategory.ItemList(" ", "Kode tambah saldo merupakan kode / no pembayaran untuk menambah saldo t-money NU Money Anda melalui ATM / Internet Banking / Gerai / Plasa Telkom."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListSaldoTmoneykeTiga = new ArrayList<>();//item list
        // The time limit in this answer is text only. The code does not track or enforce any
        // expiry.
        mItemListSaldoTmoneykeTiga.add(new TataCara.SubCategory.ItemList(" ", "Kode tambah saldo bisa digunakan dalam rentan waktu 3 jam dari Anda mendapatkan kode tersebut."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListSaldoTmoneykeEmpat = new ArrayList<>();//item list
        mItemListSaldoTmoneykeEmpat.add(new TataCara.SubCategory.ItemList(" ", "Kode tambah saldo bisa Anda lihat kembali di menu Histori Transaksi."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListSaldoTmoneykeLima = new ArrayList<>();//item list
        // Single-row answer. References to other menus are text; this screen contains no
        // navigation to them.
        mItemListSaldoTmoneykeLima.add(new TataCara.SubCategory.ItemList(" ", "Cek kembali status masa berlaku kode Anda pada menu Histori Transaksi. Apabila status kode Anda adalah Expired, maka silakan Anda ulangi reservasi kode tambah saldo."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListSaldoTmoneykeEnam = new ArrayList<>();//item list
        mItemListSaldoTmoneykeEnam.add(new TataCara.SubCategory.ItemList(" ", "Mohon tunggu 5-10 menit untuk update saldo terbaru Anda. Apabila dalam jangka waktu tersebut belum bertambah, silakan hubungi customer care t-money NU Money (021) 5550100."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeSatu = new ArrayList<>();//item list
        // Transaction answers start here: ten lists, each of which becomes one question in the
        // largest category.
        mItemListTransaksiTmoneykeSatu.add(new TataCara.SubCategory.ItemList(" ", "Fitur yang ada di aplikasi t-money NU Money adalah pembelian pulsa, pembayaran tagihan, transfer antar pemilik akun t-money NU Money, transfer ke bank, donasi, layanan tambah saldo t-money NU Money (top up), pembayaran transaksi merchant dengan Pay by QR (bayar pakai QR), layanan tarik tunai, dan layanan setor tunai."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeDua = new ArrayList<>();//item list
        // Header followed by two numbered rows, three rows in total.
        mItemListTransaksiTmoneykeDua.add(new TataCara.SubCategory.ItemList(" ", "Pulsa yang tersedia di t-money NU Money antara lain:"));
        mItemListTransaksiTmoneykeDua.add(new TataCara.SubCategory.ItemList("1.", "Pulsa telepon seluler operator Telkomsel, dan operator telekomunikasi lainnya yang berlaku di Indonesia (coming soon)."));
        mItemListTransaksiTmoneykeDua.add(new TataCara.SubCategory.ItemList("2.", "Pulsa listrik PLN nominal 20.000 – 500.000."));


        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeTiga = new ArrayList<>();//item list
        mItemListTransaksiTmoneykeTiga.add(new TataCara.SubCategory.ItemList(" ", "Tagihan telepon rumah, tagihan IndiHome, tagihan FinPay, tagihan listrik PLN, tagihan BPJS Kesehatan, tagihan internet, tagihan TV berbayar, tagihan PDAM, dan tagihan kredit."));


        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeEmpat = new ArrayList<>();//item list
        // Fee amounts in these single-row answers are literal text. Changing a fee means editing
        // the string; no shared constant holds it.
        mItemListTransaksiTmoneykeEmpat.add(new TataCara.SubCategory.ItemList(" ", "Biaya transfer antar akun t-money NU Money adalah Rp 2000,-"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeLima = new ArrayList<>();//item list
        mItemListTransaksiTmoneykeLima.add(new TataCara.SubCategory.ItemList(" ", "Biaya transfer ke rekening bank dari akun t-money NU Money adalah Rp 7.700,- dengan minimal nominal transfer Rp 10.000,-"));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeEnam = new ArrayList<>();//item list
        mItemListTransaksiTmoneykeEnam.add(new TataCara.SubCategory.ItemList(" ", "Donasi via t-money NU Money bisa ditujukan ke PKPU, Baznas, Dompet Dhuafa, dan Obor Berkat Indonesia."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeTujuh = new ArrayList<>();//item list
        mItemListTransaksiTmoneykeTujuh.add(new TataCara.SubCategory.ItemList(" ", "Pay by QR adalah solusi pembayaran merchant dengan menggunakan kode QR yang terintegrasi dengan aplikasi t-money NU Money dengan cara melakukan scan kode yang tercetak pada struk pembayaran atau QR cashier."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeDelapan = new ArrayList<>();//item list
        // One long single-row answer. It contains a double space that is displayed as written,
        // because text is never normalised before it is shown.
        mItemListTransaksiTmoneykeDelapan.add(new TataCara.SubCategory.ItemList(" ", "Pay by QR dapat digunakan di merchant yang telah terintegrasi dengan fitur layanan Pay by QR seperti restoran, kafe dan toko, dll.  Pengguna cukup meminta struk Pay by QR kepada kasir merchant, lalu scan QR code yang tercetak pada struk / gadget kasir tersebut dengan fitur Pay by QR (Bayar pakai QR) di aplikasi t-money NU Money. Untuk melihat daftar merchant yang menerima layanan pembayaran Pay by QR silahkan cek di menu side bar, pilih Merchant Kami."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeSembilan = new ArrayList<>();//item list
        mItemListTransaksiTmoneykeSembilan.add(new TataCara.SubCategory.ItemList(" ", "Ada dong. Anda bisa cek promo yang sedang berlangsung di menu side bar, pilih Merchant Kami. Promo yang berlangsung ada di banner paling atas menu merchant kami."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListTransaksiTmoneykeSepuluh = new ArrayList<>();//item list
        mItemListTransaksiTmoneykeSepuluh.add(new TataCara.SubCategory.ItemList(" ", "Silakan kunjungi Plasa Telkom terdekat."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListHistoriTransaksikeSatu = new ArrayList<>();//item list
        // The last two answer lists, each a single row, form the final category.
        mItemListHistoriTransaksikeSatu.add(new TataCara.SubCategory.ItemList(" ", "Histori transaksi adalah fitur penyimpanan laporan data transaksi Anda di t-money NU Money. Anda bisa melihat data transaksi sesuai dengan rentan waktu yang Anda inginkan."));

        ArrayList<TataCara.SubCategory.ItemList> mItemListHistoriTransaksikeDua = new ArrayList<>();//item list
        mItemListHistoriTransaksikeDua.add(new TataCara.SubCategory.ItemList(" ", "Ya, bisa. Pada histori transaksi terdapat detail transaksi yang bisa dilihat oleh pengguna t-money NU Money dan ada bukti transaksi yang dikirimke email pengguna t-money NU Money."));

        // second layer lists, one per first-layer category
        pSubItemArrayMandiri = new ArrayList<>();
        // Second-level lists are created after every step list exists. Java requires each
        // step-list local to be declared before the add calls below that pass it.
        pSubItemArrayBCA = new ArrayList<>();
        pSubItemArrayBNI = new ArrayList<>();
        pSubItemArrayBRI = new ArrayList<>();
        pSubItemArrayDanamon = new ArrayList<>();
        pSubItemArrayMayBank = new ArrayList<>();
        pSubItemArrayOsbc = new ArrayList<>();
        // tmoney

        pSubItemArrayTmoney = new ArrayList<>();
        // These eight lists feed the first-level categories one to one, in the order they are
        // passed to the TataCara constructors further down.
        pSubItemArrayTipeAkun = new ArrayList<>();
        pSubItemArrayPassword = new ArrayList<>();
        pSubItemArrayPin = new ArrayList<>();
        pSubItemArrayProfil = new ArrayList<>();
        pSubItemArraySaldoTmoney = new ArrayList<>();
        pSubItemArrayTransaksiTmoney = new ArrayList<>();
        // Still empty at this point. Every list here is filled by the add calls below before the
        // display loops run.
        pSubItemArrayHistoryTmoney = new ArrayList<>();

        // combine second and third layer items
        pSubItemArrayMandiri.add(new TataCara.SubCategory("ATM Mandiri", mItemListAtmMan));
        // Each add passes a title string and a step list. The display loop later reads
        // getpSubCatName() for the row text and getmItemListArray() for the rows beneath it, so
        // the order of adds within a group is the row order under that group.
        pSubItemArrayMandiri.add(new TataCara.SubCategory("Internet Banking Mandiri", mItemListIbankman));
        pSubItemArrayMandiri.add(new TataCara.SubCategory("Mobile Banking Mandiri", mItemListManMob));

        pSubItemArrayBCA.add(new TataCara.SubCategory("ATM BCA", mItemListAtmBca));
        pSubItemArrayBCA.add(new TataCara.SubCategory("Klik BCA", mItemListKlikBca));

        pSubItemArrayBNI.add(new TataCara.SubCategory("ATM BNI", mItemListAtmBni));
        pSubItemArrayBNI.add(new TataCara.SubCategory("iBanking BNI", mItemListiBankBni));

        // A group may hold a single entry; iterating it would build just one second-level row.
        pSubItemArrayBRI.add(new TataCara.SubCategory("ATM BRI", mItemListAtmbri));

        pSubItemArrayDanamon.add(new TataCara.SubCategory("ATM Danamon", mItemListAtmDanamon));
        pSubItemArrayDanamon.add(new TataCara.SubCategory("Danamon Mobile", mItemListDanMob));

        pSubItemArrayMayBank.add(new TataCara.SubCategory("ATM Maybank", mItemListAtmBii));

        pSubItemArrayOsbc.add(new TataCara.SubCategory("ATM OCBS NISP", mItemListAtmOsbc));

        // tmoney
        pSubItemArrayTmoney.add(new TataCara.SubCategory("Apa itu t-money NU Money?", mItemListTmoneykeSatu));
        // Questions appear in the order added. With four adds here, the first category shows four
        // question rows, and the third of them expands to five rows: a header and four numbered
        // steps.
        pSubItemArrayTmoney.add(new TataCara.SubCategory("Siapa saja yang dapat menggunakan t-money NU Money?", mItemListTmoneykeTiga));
        pSubItemArrayTmoney.add(new TataCara.SubCategory("Bagaimana cara registrasi layanan t-money NU Money?", mItemListTmoneykeEmpat));
        pSubItemArrayTmoney.add(new TataCara.SubCategory("Berapa biaya pendaftaran t-money NU Money & biaya yang dikenakan ke pengguna?", mItemListTmoneykeLima));

        // Two questions: a single-row definition and a procedure with a header and four steps, six
        // answer rows in all for this category.
        pSubItemArrayTipeAkun.add(new TataCara.SubCategory("Apa itu tipe akun Basic Service?", mItemListTipeAkunkeSatu));
        pSubItemArrayTipeAkun.add(new TataCara.SubCategory("Bagaimana cara upgrade akun menjadi Full Service?", mItemListTipeAkunkeDua));

        // Three questions, holding five, five and one rows, so this category inflates 11 answer
        // rows.
        pSubItemArrayPassword.add(new TataCara.SubCategory("Bagaimana cara mengubah password t-money NU Money?", mItemListPasswordkeSatu));
        pSubItemArrayPassword.add(new TataCara.SubCategory("Apa yang harus dilakukan apabila saya lupa password?", mItemListPasswordkeDua));
        pSubItemArrayPassword.add(new TataCara.SubCategory("Bagaimana saya dapat membuka atau meminta pemblokiran akun t-money NU Money saya?", mItemListPasswordkeTiga));

        // Five questions. The first three are single rows, and the fourth and fifth expand to six
        // rows each, 15 answer rows in total.
        pSubItemArrayPin.add(new TataCara.SubCategory("Apa itu PIN?", mItemListPinkeSatu));
        pSubItemArrayPin.add(new TataCara.SubCategory("Saya tidak pernah merasa membuat PIN, lalu bagaimana saya tahu PIN tersebut?", mItemListPinkeDua));
        pSubItemArrayPin.add(new TataCara.SubCategory("Apa fungsi PIN?", mItemListPinkeTiga));
        pSubItemArrayPin.add(new TataCara.SubCategory("Bagaimana cara mengubah PIN?", mItemListPinkeEmpat));
        pSubItemArrayPin.add(new TataCara.SubCategory("Apa yang harus dilakukan apabila saya lupa PIN?", mItemListPinkeLima));

        pSubItemArrayProfil.add(new TataCara.SubCategory("Apa itu akun ID?", mItemListProfilkeSatu));
        // This title begins with a space, which shows on screen because the row text is set
        // without trimming.
        pSubItemArrayProfil.add(new TataCara.SubCategory(" Bagaimana cara ubah foto profil?", mItemListProfilkeDua));

        // Six questions. Only the first has numbered steps (a header plus five); the other five
        // expand to one row each, so this category holds 11 answer rows.
        pSubItemArraySaldoTmoney.add(new TataCara.SubCategory("Bagaimana cara tambah saldo t-money NU Money?", mItemListSaldoTmoneykeSatu));
        pSubItemArraySaldoTmoney.add(new TataCara.SubCategory("Apa itu kode tambah saldo t-money NU Money?", mItemListSaldoTmoneykeDua));
        pSubItemArraySaldoTmoney.add(new TataCara.SubCategory("Berapa lama kode tambah saldo bisa digunakan?", mItemListSaldoTmoneykeTiga));
        pSubItemArraySaldoTmoney.add(new TataCara.SubCategory("Apa yang harus dilakukan apabila saya lupa kode tambah saldo?", mItemListSaldoTmoneykeEmpat));
        pSubItemArraySaldoTmoney.add(new TataCara.SubCategory("Apa yang harus dilakukan apabila kode tambah saldo saya tidak dapat digunakan?", mItemListSaldoTmoneykeLima));
        pSubItemArraySaldoTmoney.add(new TataCara.SubCategory("Saya sudah berhasil melakukan tambah saldo, tapi saldot-money NU Money saya tidak bertambah. Apa yang terjadi dan apa yang harus saya lakukan?", mItemListSaldoTmoneykeEnam));

        // Ten questions, the most of any category. One answer has a header and two steps and nine
        // are single rows, so this category inflates 10 question rows and 12 answer rows.
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Apa saja fitur transaksi yang ada di aplikasi t-money NU Money?", mItemListTransaksiTmoneykeSatu));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Pulsa apa saja yang tersedia di t-money NU Money?", mItemListTransaksiTmoneykeDua));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Apa saja jenis tagihan yang bisa dibayar via t-money NU Money?", mItemListTransaksiTmoneykeTiga));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Berapa biaya untuk transfer antar akun t-money NU Money?", mItemListTransaksiTmoneykeEmpat));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Berapa biaya untuk transfer ke rekening bank? Apakah ada batas minimal transfernya?", mItemListTransaksiTmoneykeLima));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Institusi mana saja yang menerima donasi via t-money NU Money?", mItemListTransaksiTmoneykeEnam));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Apa itu fitur Bayar pakai QR (Pay by QR) ?", mItemListTransaksiTmoneykeTujuh));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Bagaimana dan dimana saja fitur Pay by QR dapat digunakan?", mItemListTransaksiTmoneykeDelapan));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Apakah ada promo di aplikasi t-money NU Money?", mItemListTransaksiTmoneykeSembilan));
        pSubItemArrayTransaksiTmoney.add(new TataCara.SubCategory("Bagaimana cara tarik tunai saldo di t-money NU Money?", mItemListTransaksiTmoneykeSepuluh));

        // Two questions of one row each, the smallest answer count of any category.
        pSubItemArrayHistoryTmoney.add(new TataCara.SubCategory("Apa itu histori transaksi?", mItemListHistoriTransaksikeSatu));
        pSubItemArrayHistoryTmoney.add(new TataCara.SubCategory("Apakah histori transaksi bisa dijadikan sebagai bukti transaksi?", mItemListHistoriTransaksikeDua));

        // first layer categories
        pProductArrayList = new ArrayList<>();
        // Each TataCara is built from a drawable resource, a title and a question list. The loop
        // reads them back through getIcon(), getName() and getmSubCategoryList(), and the order of
        // these eight adds is the on-screen order of the categories.
        pProductArrayList.add(new TataCara(R.drawable.ic_mandiri, "T-MONEY NU Money", pSubItemArrayTmoney));
        pProductArrayList.add(new TataCara(R.drawable.ic_bca, "TIPE AKUN", pSubItemArrayTipeAkun));
        pProductArrayList.add(new TataCara(R.drawable.ic_bni, "PASSWORD", pSubItemArrayPassword));
        pProductArrayList.add(new TataCara(R.drawable.ic_danamon, "PIN", pSubItemArrayPin));
        pProductArrayList.add(new TataCara(R.drawable.ic_maybank, "PROFIL", pSubItemArrayProfil));
        pProductArrayList.add(new TataCara(R.drawable.ic_osbc, "SALDO T-MONEY NU Money", pSubItemArraySaldoTmoney));
        // The extra parentheses around the constructor have no effect. Across the eight categories
        // there are 34 question rows and 73 answer rows, all inflated during onCreate.
        pProductArrayList.add((new TataCara(R.drawable.ic_osbc, "TRANSAKSI T-MONEY NU Money", pSubItemArrayTransaksiTmoney)));
        pProductArrayList.add((new TataCara(R.drawable.ic_osbc, "HISTORY TRANSAKSI", pSubItemArrayHistoryTmoney)));

        //loop on pProductArrayList for first layer..
        for(int i=0; i<pProductArrayList.size(); i++){
            // Outer loop with one pass per category, so i runs from 0 to 7 for the eight entries.
            // The inflater is looked up again on every pass, from the application context.
            final LayoutInflater mLayoutInflater = (LayoutInflater) this.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent returns the row's root view unattached, and the layout_
            // attributes on that root are not applied. When addView attaches it later, the
            // container's default layout parameters are used instead.
            final View mLinearView = mLayoutInflater.inflate(R.layout.row_first, null);
            // These lookups are scoped to the row just inflated, so each pass works on its own
            // views. Declaring them final lets the listener created in this pass capture exactly
            // these instances.
            final TextView mProductName = mLinearView.findViewById(R.id.textViewName);
            final RelativeLayout mLinearFirstArrow = mLinearView.findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = mLinearView.findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = mLinearView.findViewById(R.id.linear_scroll);
            // The category icon view. It is filled from the data below, after the touch listener
            // is set; setting the listener first or last does not matter, since no touch is
            // handled during onCreate.
            final ImageView productImage = mLinearView.findViewById(R.id.iconcara);

            // On the first build no touch has happened yet, so isFirstViewClick is still false and
            // every category starts collapsed with the down arrow.
            if (!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
            }

            // The anonymous listener captures this iteration's final locals, so it shows or hides
            // only this row's second-layer container and arrow. The open or close decision comes
            // from this row's own visibility. Returning false leaves the event unconsumed, so the row's own
            // touch handling still runs afterwards.
            mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
                        isFirstViewClick = true;
                        // The arrow and the container are changed together in both branches, and
                        // nothing else sets them after the initial state, so the arrow direction
                        // stays matched to this container's visibility.
                        mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
                        mLinearScrollSecond.setVisibility(View.VISIBLE);
                    } else {
                        isFirstViewClick = false;
                        mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
                        mLinearScrollSecond.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            // Title and icon are read for this pass's category; for i = 0 they are the first title
            // added above and its drawable.
            final String name = pProductArrayList.get(i).getName();
            final int icon = pProductArrayList.get(i).getIcon();
            mProductName.setText(name);
            productImage.setImageResource(icon);

            //loop on second layer.....
            for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++) {
                // Middle loop over this category's question list; for i = 0 it runs j from 0 to 3.
                // Each question gets a fresh inflater lookup and a fresh row_second view.
                final LayoutInflater mLayoutInflater2 = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent for the same reason as the category row. It is
                // attached later to this category's mLinearScrollSecond.
                final View mLinearView2 = mLayoutInflater2.inflate(R.layout.row_second, null);
                final TextView mSubItemName = mLinearView2.findViewById(R.id.textViewTitle);
                final RelativeLayout mLinearSecondArrow = mLinearView2.findViewById(R.id.linearSecond);
                final ImageView mImageArrowSecond = mLinearView2.findViewById(R.id.imageSecondArrow);
                // Container for this question's answer rows. It is captured by the listener below
                // and filled by the inner loop, so each question toggles only its own answers.
                final LinearLayout mLinearScrollThird = mLinearView2.findViewById(R.id.linear_scroll_third);

                // Same rule as the first level: isSecondViewClick is still false while onCreate
                // runs, so every question starts collapsed with its down arrow.
                if (!isSecondViewClick) {
                    mLinearScrollThird.setVisibility(View.GONE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);

                } else {
                    mLinearScrollThird.setVisibility(View.VISIBLE);
                    mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);

                }

                // This follows the same pattern as the first layer, one level down. The captured
                // locals pick this question row, and its own visibility picks the direction.
                // Expanding also switches the row to the highlighted background and white text,
                // and collapsing sets the other color pair.
                mLinearSecondArrow.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mLinearScrollThird.getVisibility() != View.VISIBLE) {
                            isSecondViewClick = true;
                            mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);
                            mLinearScrollThird.setVisibility(View.VISIBLE);
                            // Colors are parsed from hex strings on each toggle. The collapse
                            // branch below sets the other pair, so the row's background and text
                            // color follow its expanded state.
                            mLinearSecondArrow.setBackgroundColor(Color.parseColor("#929196"));
                            mSubItemName.setTextColor(Color.parseColor("#ffffff"));

                        } else {
                            // This write and the one in the expand branch are the only places that
                            // set isSecondViewClick. Like the first-level flag, it is not read
                            // again after onCreate.
                            isSecondViewClick = false;
                            mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);
                            mLinearScrollThird.setVisibility(View.GONE);
                            mLinearSecondArrow.setBackgroundColor(Color.parseColor("#F4F4F4"));
                            mSubItemName.setTextColor(Color.parseColor("#2b2828"));

                        }
                        // As at the first level, the event is left unconsumed, so the row's own
                        // touch handling runs after this listener.
                        return false;
                    }
                });

                // The question title, taken from the data and shown as stored, leading spaces
                // included.
                String catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
                mSubItemName.setText(catName);

                //loop on third layer...
                for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
                    // Innermost loop over question j's answer rows. The size is read from the data
                    // on each check; for example, it makes 5 passes for the third question of the
                    // first category.
                    final LayoutInflater mLayoutInflater3 = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Each answer row is inflated fresh, so no view is shared between questions.
                    // Identical text in two lists yields two separate rows.
                    final View mLinearView3 = mLayoutInflater3.inflate(R.layout.row_third, null);
                    final TextView mItemName = mLinearView3.findViewById(R.id.textViewItemName);
                    final TextView mItemPrice = mLinearView3.findViewById(R.id.textViewItemPrice);

                    // The marker read here is set on textViewItemName and the text on
                    // textViewItemPrice. A single-space marker therefore leaves textViewItemName
                    // showing nothing readable.
                    String label = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getLabel();
                    String text = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getText();

                    mItemName.setText(label);
                    mItemPrice.setText(text);

                    // Answer rows are appended to this question's own container in list order,
                    // before the question row itself is attached. Attaching children before or
                    // after their parent gives the same final tree.
                    mLinearScrollThird.addView(mLinearView3);

                }
                // The question row, now holding all of its answer rows, is appended inside the
                // category's collapsible container, in question order.
                mLinearScrollSecond.addView(mLinearView2);

            }
            // The whole category subtree is attached to the screen root in one call at the end of
            // the pass, so categories appear in the order of pProductArrayList.
            mLinearListView.addView(mLinearView);

        }


    }

}
