/*
 * Builds a fixed, three-level expandable guide for topping up a balance through bank channels:
 * banks at the top, each bank's payment channels under it, and numbered instruction steps under
 * each channel. All content is hard-coded in onCreate as TataCara objects that hold SubCategory
 * lists, which in turn hold ItemList label and text pairs. Once the data is built, three nested
 * loops inflate one row per bank, per channel and per step. Each child container is filled before
 * it is attached to its parent, and each bank row is then appended to the top-level list. Touch
 * listeners on the bank and channel headers expand and collapse their own containers, swap the
 * arrow icon, and write to two flags that every row shares. The screen also logs one analytics
 * event each time it is created.
 */
package com.fenlera.numoney;

import android.app.Activity;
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

public class TataCaraBankActivity extends AppCompatActivity {
	/**
	 * Top-level container from the activity layout. Bank rows are appended to it in the order they
	 * appear in pProductArrayList, so that list's order is the on-screen order.
	 */
	private LinearLayout mLinearListView;
	/**
	 * One flag for all bank rows, not one per row. A tap on any bank header sets it to that row's
	 * new state, while each row toggles from its own visibility.
	 */
	boolean isFirstViewClick = false;
	/**
	 * Shared the same way by every channel row across all banks: a tap sets it to that row's new
	 * state, while each channel row toggles from its own visibility.
	 */
	boolean isSecondViewClick = false;
	/**
	 * Holds one entry per bank: icon resource, display name and channel list. The outer build loop
	 * walks it by index, so it must be filled before the loop runs.
	 */
	private ArrayList<TataCara> pProductArrayList;
	/**
	 * Holds this bank's channels, and the six lists below do the same for their banks. Each list
	 * is passed by reference into a TataCara entry, and its add order becomes the order of the
	 * channel rows under that bank.
	 */
	private ArrayList<TataCara.SubCategory> pSubItemArrayMandiri;
	private ArrayList<TataCara.SubCategory> pSubItemArrayBCA;
	private ArrayList<TataCara.SubCategory> pSubItemArrayBNI;
	private ArrayList<TataCara.SubCategory> pSubItemArrayBRI;
	private ArrayList<TataCara.SubCategory> pSubItemArrayDanamon;
	private ArrayList<TataCara.SubCategory> pSubItemArrayMayBank;
	private ArrayList<TataCara.SubCategory> pSubItemArrayOsbc;
	private FirebaseAnalytics analytic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and any findViewById call, because the
		// framework sets up the activity and its window there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tata_cara_bank);

		// The toolbar is looked up in the layout that was just set, so it exists only after
		// setContentView.
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("CARA TAMBAH SALDO");
		// getSupportActionBar returns the toolbar installed by setSupportActionBar one line
		// earlier. That is why the chained calls here and below can rely on it not being null.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The up arrow enabled above does nothing by itself on a standalone toolbar. This listener
		// sends its tap to onBackPressed, which leaves the screen the same way the system back
		// action does.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		mLinearListView = findViewById(R.id.linear_listview);
		// The analytics instance is created after the views are looked up and before the event
		// below is logged. It is kept in a field, but the only use shown is in this method.
		analytic = FirebaseAnalytics.getInstance(this);

		// Logs a custom "ScreenView" event carrying the screen name as a string parameter. Because
		// this is in onCreate, the event is sent again each time the activity is created anew, not
		// only on the first visit.
		Bundle bundle = new Bundle();
		bundle.putString("ScreenName","TataCaraBankctivity");
		analytic.logEvent("ScreenView",bundle);

		// Each ItemList pairs a numbering label with one instruction line. The label is a literal
		// string and not taken from the list index. Inserting or removing a step therefore means
		// renumbering the later labels by hand. Display order is add order.
		ArrayList<TataCara.SubCategory.ItemList> mItemListIbankman = new ArrayList<>();
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("1.", "Login ke Internet Banking Mandiri."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("2.", "Pilih Menu BAYAR."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("3.", "Pilih jenis menu TELEPON."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("4.", "Pilih penyedia jasa Telkom."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 3 digit awal kode pembayaran dengan menambahkan “0” di depannya yang anda dapatkan pada kode area (0021)."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("6.", "Masukkan 9 digit kode pembayaran selanjutnya pada Nomor Telepon."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("7.", "Klik Lanjutkan."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("8.", "Masukkan Challenge Code ke Token."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("9.", "Masukkan Kode Token Internet Banking Mandiri."));
		mItemListIbankman.add(new TataCara.SubCategory.ItemList("10.", "Klik Kirim"));



		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBca = new ArrayList<>();
		mItemListAtmBca.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu TRANSAKSI LAINNYA"));
		mItemListAtmBca.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis TRANSAKSI PEMBAYARAN"));
		mItemListAtmBca.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELPON/HANDPHONE"));
		mItemListAtmBca.add(new TataCara.SubCategory.ItemList("4.", "Pilih Operator Telepon TELKOM"));
		mItemListAtmBca.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 12 Digit Payment Code /Kode Pembayaran Premi yang Anda dapatkan"));
		mItemListAtmBca.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan pembayaran"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListKlikBca = new ArrayList<>();
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("1.", "Login ke KlikBCA."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("2.", "Pilih Menu PEMBAYARAN."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELEPON."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("4.", "Pilih Operator Telkom."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("5.", "Masukkan “02111xxxxxxxx” 12 digit kode pembayaran yang anda dapatkan pada Kode Area & Nomor Telepon."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("6.", "Klik Lanjutkan."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("7.", "Masukkan Challenge Code ke Token."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("8.", "Masukkan Kode Response yang muncul pada key BCA."));
		mItemListKlikBca.add(new TataCara.SubCategory.ItemList("9.", "Klik Submit."));

		ArrayList<TataCara.SubCategory.ItemList> mItemListDanMob = new ArrayList<>();
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("1.", "Login ke Danamon Mobile."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("2.", "Pilih menu pembayaran."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("3.", "Pilih jenis pembayaran Telco."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("4.", "Klik Lanjut."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("5.", "Pilih biller Telkom."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("6.", "Pada “Nomor Telepon” Masukkan “02111xxxxxxxx” 12 digit kode pembayaran yang anda dapatkan, dengan cara masukkan terlebih dahulu Kode Area (021) & silahkan ketik 9 digit kode selanjutnya."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("7.", "Klik Bayar Sekarang."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("8.", "Masukkan mPin untuk konfirmasi."));
		mItemListDanMob.add(new TataCara.SubCategory.ItemList("9.", "Klik OK."));

		ArrayList<TataCara.SubCategory.ItemList> mItemListIbankBtn = new ArrayList<>();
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

		ArrayList<TataCara.SubCategory.ItemList> mItemListManMob = new ArrayList<>();
		mItemListManMob.add(new TataCara.SubCategory.ItemList("1.", "Login ke Mobile Banking Mandiri."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("2.", "Pilih menu Bayar."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("3.", "Pilih telepon dan cdma."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("4.", "Pilih penyedia layananTelkom."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("5.", "Pada “kode area – nomor telepon” Masukkan “02111xxxxxxxx” 12 digit kode pembayaran yang anda dapatkan, dengan cara masukkan terlebih dahulu Kode Area (021) & silahkan ketik 9 digit kode selanjutnya."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("6.", "Klik Bayar Sekarang."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("7.", "Masukkan mPin untuk konfirmasi."));
		mItemListManMob.add(new TataCara.SubCategory.ItemList("8.", "Klik OK"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmMan = new ArrayList<>();
		mItemListAtmMan.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN."));
		mItemListAtmMan.add(new TataCara.SubCategory.ItemList("2.", "Pilih Menu TELPON/HANDPHONE."));
		mItemListAtmMan.add(new TataCara.SubCategory.ItemList("3.", "Pilih CDMA/TELKOM."));
		mItemListAtmMan.add(new TataCara.SubCategory.ItemList("4.", "Pilih TELKOM/SPEEDY VISION."));
		mItemListAtmMan.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 12 Digit Payment Code/Kode Pembayaran Premi yang Anda dapatkan."));
		mItemListAtmMan.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan pembayaran."));

		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBni = new ArrayList<>();
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("1.", "Pilih MENU LAIN"));
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("2.", "Pilih TRANSAKSI PEMBAYARAN"));
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELPON/HP"));
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("4.", "Pilih Jenis Pembayaran Telepon TELKOM"));
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("5.", "Pilih Jenis Pembayaran Telkom TELKOM/FLEXI/SPEEDY"));
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("6.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
		mItemListAtmBni.add(new TataCara.SubCategory.ItemList("7.", "Pilih YA untuk melanjutkan Pembayaran"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListiBankBni = new ArrayList<>();
		mItemListiBankBni.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN/PEMBELIAN"));
		mItemListiBankBni.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis Pembayaran LAYANAN UMUM"));
		mItemListiBankBni.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELKOM/SPEEDY/FLEXI CLASSY/YES TV"));
		mItemListiBankBni.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
		mItemListiBankBni.add(new TataCara.SubCategory.ItemList("5.", "Pilih Jenis Rekening TABUNGAN"));
		mItemListiBankBni.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan Pembayaran"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmbri = new ArrayList<>();
		mItemListAtmbri.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu TRANSAKSI LAINNYA"));
		mItemListAtmbri.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis TRANSAKSI PEMBAYARAN"));
		mItemListAtmbri.add(new TataCara.SubCategory.ItemList("3.", "Pilih Transaksi Pembayaran TELKOM/FLEXI/SPEEDY"));
		mItemListAtmbri.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
		mItemListAtmbri.add(new TataCara.SubCategory.ItemList("5.", "Pilih YA untuk melanjutkan pembayaran"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmDanamon = new ArrayList<>();
		mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("1.", "Pilih Jenis TRANSAKSI PEMBAYARAN"));
		mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis Pembayaran TELEPON"));
		mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("3.", "Masukkan 0+3 Digit Awal Payment Code /Kode Pembayaran (Contoh: 021 menjadi 0021)"));
		mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 9 Digit Terakhir Payment Code /Kode Pembayaran premi yang anda dapatkan"));
		mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("5.", "Pilih Sumber Dana TABUNGAN"));
		mItemListAtmDanamon.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan Pembayaran"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmBii = new ArrayList<>();
		mItemListAtmBii.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu PEMBAYARAN/PEMBELIAN"));
		mItemListAtmBii.add(new TataCara.SubCategory.ItemList("2.", "Pilih Jenis Pembayaran LAYANAN UMUM"));
		mItemListAtmBii.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELKOM/SPEEDY/FLEXI CLASSY/YES TV"));
		mItemListAtmBii.add(new TataCara.SubCategory.ItemList("4.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
		mItemListAtmBii.add(new TataCara.SubCategory.ItemList("5.", "Pilih Jenis Rekening TABUNGAN"));
		mItemListAtmBii.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan pembayaran"));

		ArrayList<TataCara.SubCategory.ItemList> mItemListAtmOsbc = new ArrayList<>();
		mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("1.", "Pilih Menu LAINNYA"));
		mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("2.", "Pilih Transaksi PEMBAYARAN"));
		mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("3.", "Pilih Jenis Pembayaran TELPON/TELKOM"));
		mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("4.", "Pilih Jenis Pembayaran TELP/FLEXI/SPEEDY"));
		mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("5.", "Masukkan 0+12 Digit Payment Code /Kode Pembayaran Premi yang anda dapatkan (Contoh: 021xxxxxxxxx menjadi 0021xxxxxxxxx)"));
		mItemListAtmOsbc.add(new TataCara.SubCategory.ItemList("6.", "Pilih YA untuk melanjutkan Pembayaran"));


		// These channel containers are created fresh on each onCreate, so there is never leftover
		// content from an earlier build. Each is filled right below and then handed to a bank
		// entry.
		pSubItemArrayMandiri = new ArrayList<>();
		pSubItemArrayBCA = new ArrayList<>();
		pSubItemArrayBNI = new ArrayList<>();
		pSubItemArrayBRI = new ArrayList<>();
		pSubItemArrayDanamon = new ArrayList<>();
		pSubItemArrayMayBank = new ArrayList<>();
		pSubItemArrayOsbc = new ArrayList<>();


		// Add order sets the channel row order within the bank. For Mandiri that is ATM first,
		// then Internet Banking, then Mobile Banking, with 6, 10 and 8 step rows respectively.
		pSubItemArrayMandiri.add(new TataCara.SubCategory("ATM Mandiri", mItemListAtmMan));
		pSubItemArrayMandiri.add(new TataCara.SubCategory("Internet Banking Mandiri", mItemListIbankman));
		pSubItemArrayMandiri.add(new TataCara.SubCategory("Mobile Banking Mandiri", mItemListManMob));

		// BCA gets two channels, ATM BCA and Klik BCA, which later render 6 and 9 step rows.
		pSubItemArrayBCA.add(new TataCara.SubCategory("ATM BCA", mItemListAtmBca));
		pSubItemArrayBCA.add(new TataCara.SubCategory("Klik BCA", mItemListKlikBca));

		pSubItemArrayBNI.add(new TataCara.SubCategory("ATM BNI", mItemListAtmBni));
		pSubItemArrayBNI.add(new TataCara.SubCategory("iBanking BNI", mItemListiBankBni));

		// BRI, Maybank and OCBC each get a single channel, so their bank rows expand to just one
		// channel header.
		pSubItemArrayBRI.add(new TataCara.SubCategory("ATM BRI", mItemListAtmbri));
		pSubItemArrayDanamon.add(new TataCara.SubCategory("ATM Danamon", mItemListAtmDanamon));
		pSubItemArrayDanamon.add(new TataCara.SubCategory("Danamon Mobile", mItemListDanMob));
		pSubItemArrayMayBank.add(new TataCara.SubCategory("ATM Maybank", mItemListAtmBii));
		pSubItemArrayOsbc.add(new TataCara.SubCategory("ATM OCBS NISP", mItemListAtmOsbc));

		// Bank order here is the on-screen order. Across all seven banks the loops below produce 7
		// bank rows, 12 channel rows and 84 step rows, since Mandiri has 24 steps, BCA 15, BNI 13,
		// BRI 5, Danamon 15, Maybank 6 and OCBC 6.
		pProductArrayList = new ArrayList<>();
		pProductArrayList.add(new TataCara(R.drawable.ic_mandiri,"Bank Mandiri", pSubItemArrayMandiri));
		pProductArrayList.add(new TataCara(R.drawable.ic_bca,"Bank BCA", pSubItemArrayBCA));
		pProductArrayList.add(new TataCara(R.drawable.ic_bni,"Bank BNI", pSubItemArrayBNI));
		pProductArrayList.add(new TataCara(R.drawable.ic_bri,"Bank BRI", pSubItemArrayBRI));
		pProductArrayList.add(new TataCara(R.drawable.ic_danamon,"Bank Danamon", pSubItemArrayDanamon));
		pProductArrayList.add(new TataCara(R.drawable.ic_maybank,"Bank Maybank", pSubItemArrayMayBank));
		pProductArrayList.add(new TataCara(R.drawable.ic_osbc,"Bank OCBC NISP", pSubItemArrayOsbc));

		//looping for product layout
		for (int i = 0; i < pProductArrayList.size(); i++) {
			// A LayoutInflater is fetched from the application context on each iteration. Each
			// bank row is a separate row_first inflation, so the rows share no view instances.
			LayoutInflater mProductInflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row is detached until the addView at the end of this
			// iteration. All its channel rows are added while it is still detached.
			View mLinearView = mProductInflater.inflate(R.layout.row_first, null);
			final TextView mProductName = mLinearView.findViewById(R.id.textViewName);
			// The header, arrow and channel container are taken from this row's own view tree. The
			// listener below therefore only ever affects this bank.
			RelativeLayout mLinearFirstArrow = mLinearView.findViewById(R.id.linearFirst);
			final ImageView mImageArrowFirst = mLinearView.findViewById(R.id.imageFirstArrow);
			// Declared final because the touch listener captures it. The channel loop further down
			// fills this same container.
			final LinearLayout mLinearScrollSecond = mLinearView.findViewById(R.id.linear_scroll);
			ImageView productImage = mLinearView.findViewById(R.id.iconcara);

			// Inside onCreate this flag is still false, because no touch listener can run before
			// onCreate returns. So every bank row starts collapsed, with its channel container
			// gone and the down arrow shown.
			if (!isFirstViewClick) {
				mLinearScrollSecond.setVisibility(View.GONE);
				mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
			} else {
				mLinearScrollSecond.setVisibility(View.VISIBLE);
				mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
			}

			// Toggles based on this row's current visibility, not on the shared flag. Expanding
			// shows the channel container and switches to the up arrow, and collapsing reverses
			// both.
			mLinearFirstArrow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
						isFirstViewClick = true;
						mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_up_red);
						mLinearScrollSecond.setVisibility(View.VISIBLE);
					} else {
						isFirstViewClick = false;
						mImageArrowFirst.setBackgroundResource(R.drawable.ic_arrow_down_red);
						mLinearScrollSecond.setVisibility(View.GONE);
					}
					// Returning false leaves the touch event unconsumed, so the header view's own
					// touch handling still runs after this toggle.
					return false;
				}
			});


			// The bank's name and icon are read by index from the same entry whose channels are
			// built below. This keeps the header and its contents matched.
			String name = pProductArrayList.get(i).getName();
			int icon = pProductArrayList.get(i).getIcon();
			mProductName.setText(name);
			productImage.setImageResource(icon);
			//looping for subcategories layout
			for (int j = 0; j < pProductArrayList.get(i).getmSubCategoryList().size(); j++) {
				LayoutInflater mSupCatInflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// A row_second is inflated for each channel, again with no parent, and attached to
				// the bank's container only after its steps have been added.
				View mLinearView2 = mSupCatInflater.inflate(R.layout.row_second, null);
				final TextView mSubItemName = mLinearView2.findViewById(R.id.textViewTitle);
				// These views are final because the channel listener captures them: the header for
				// recolouring, the title for its text colour, and the step container for
				// visibility.
				final RelativeLayout mLinearSecondArrow = mLinearView2.findViewById(R.id.linearSecond);
				final ImageView mImageArrowSecond = mLinearView2.findViewById(R.id.imageSecondArrow);
				final LinearLayout mLinearScrollThird = mLinearView2.findViewById(R.id.linear_scroll_third);


				// As with the bank rows, the flag is always false at this point during the build.
				// Each channel therefore starts collapsed with the plain down arrow, which is a
				// different drawable from the bank row's arrow.
				if (!isSecondViewClick) {
					mLinearScrollThird.setVisibility(View.GONE);
					mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);

				} else {
					mLinearScrollThird.setVisibility(View.VISIBLE);
					mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);

				}
				// Works like the bank toggle, reading this row's own visibility. It also swaps the
				// header's background and title colours between an expanded pair and a collapsed
				// pair, so an open channel stands out from the closed ones.
				mLinearSecondArrow.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mLinearScrollThird.getVisibility() != View.VISIBLE) {
							isSecondViewClick = true;
							mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_up);
							mLinearScrollThird.setVisibility(View.VISIBLE);
							mLinearSecondArrow.setBackgroundColor(Color.parseColor("#929196"));
							mSubItemName.setTextColor(Color.parseColor("#ffffff"));
						} else {
							isSecondViewClick = false;
							mImageArrowSecond.setBackgroundResource(R.drawable.ic_arrow_down);
							mLinearScrollThird.setVisibility(View.GONE);
							mLinearSecondArrow.setBackgroundColor(Color.parseColor("#F4F4F4"));
							mSubItemName.setTextColor(Color.parseColor("#2b2828"));
						}
						// Returns false for the same reason as the bank header, leaving the event
						// to the view's normal touch handling.
						return false;
					}
				});

				// The channel title is read from the current bank's channel list at index j. For
				// Bank BCA with j equal to 1 that gives "Klik BCA".
				String catName = pProductArrayList.get(i).getmSubCategoryList().get(j).getpSubCatName();
				mSubItemName.setText(catName);
				//looping for row items layout
				for (int k = 0; k < pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().size(); k++) {
					LayoutInflater mItemInflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					// A row_third is inflated for each step. Its first text view receives the
					// numbering label and its second receives the instruction text, whatever their
					// ids suggest.
					View mLinearView3 = mItemInflater.inflate(R.layout.row_third, null);
					TextView mItemName = mLinearView3.findViewById(R.id.textViewItemName);
					TextView mItemPrice = mLinearView3.findViewById(R.id.textViewItemPrice);

					// The label and text come from the step at index k of channel j of bank i. For
					// example, i=1, j=0, k=0 resolves to "1." and "Pilih Menu TRANSAKSI LAINNYA".
					String label = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getLabel();
					String text = pProductArrayList.get(i).getmSubCategoryList().get(j).getmItemListArray().get(k).getText();
					mItemName.setText(label);
					mItemPrice.setText(text);

					// Each step row is appended to this channel's step container, so the steps
					// appear in list order beneath the channel header.
					mLinearScrollThird.addView(mLinearView3);
				}
				// The channel row is attached only once all its step rows are in place. Channels
				// then stack in their SubCategory order inside the bank's container.
				mLinearScrollSecond.addView(mLinearView2);
			}
			// Last step of each outer iteration: the fully built bank row, holding its channels
			// and their steps, is appended to the top-level list. Bank BCA, for instance, arrives
			// holding two channel rows with 6 and 9 step rows.
			mLinearListView.addView(mLinearView);
		}
	}

}
