/*
 * Shows a paged list of the user's transaction history for a date range and a detail dialog for
 * any tapped row. A count request first fetches the records for the range without a limit and
 * derives the number of 15-row pages. It then chains into a page request that fills the list
 * shared with the adapter. The prev and next buttons and the date-range picker change the shared
 * paging fields and date fields, then call these requests again. Server result codes decide
 * whether rows are shown, an error dialog appears, or the stored user is cleared and the login
 * screen opens.
 */
package com.fenlera.numoney.laporan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.fenlera.numoney.Histori.model.Histori;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.adapter.AdapterLaporanHistori;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.loginActivity;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own range-picker listener, so onDateSet receives both the start and end dates chosen
 * in the picker opened from et_date.
 */
public class LaporanHistoriActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    TextView et_date;
    TextView tv_page;
    ImageButton btn_prev, btn_next;
    ListView listLaporan;
    /**
     * The adapter is built on this same list, so every clear or add must be followed by
     * notifyDataSetChanged for the ListView to match.
     */
    ArrayList<Histori> laporans = new ArrayList<>();

    RequestQueue requestQueue;
    AdapterLaporanHistori adapter;
    ModelUser modelUser = new ModelUser();
    UserDatasource userDb = new UserDatasource(this);
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    NestedScrollView scrollView;

    Button btn_ok;

    EditText input_detail1, input_detail2, input_detail3, input_detail4;
    TextView input_nominal_tambah_saldo, input_id_transaksi, input_ref_no, input_tipe_transaksi;
    TextView input_nilai_transaksi, input_biaya_transaksi, input_total_transaksi;
    TextView input_status_transaksi;

    TextInputLayout input_layout_nominal_tambah_saldo, input_layout_detail1, input_layout_detail2, input_layout_detail3, input_layout_id_transaksi;
    TextInputLayout input_layout_detail4, input_layout_ref_no, input_layout_tipe_transaksi, input_layout_nilai_transaksi, input_layout_status_transaksi;
    TextInputLayout input_layout_biaya_transaksi, input_layout_total_transaksi;

    /**
     * Holds the record count of the latest successful response; the page request also overwrites
     * it with the length of one page.
     */
    int totalTrans;
    /**
     * offset is the current page index sent to the page request and moves by one per button press;
     * offsett is only handed to the count request and is only ever set to 0.
     */
    int offset, offsett;
    /**
     * prev is the 1-based page being shown and next is the total page count; together they drive
     * the "prev of next" label and the button guards.
     */
    int prev, next;
    /**
     * Both dates are kept as yyyy-MM-dd strings because they go to the server in that form.
     */
    String startDate, stopDate;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("HISTORI TRANSAKSI");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Starts on page 1 at offset 0; next keeps its default 0 until the count response sets it.
        offsett = 0;
        offset = 0;
        prev = 1;
        et_date = findViewById(R.id.et_date);
        btn_prev = findViewById(R.id.btn_prev);
        btn_next = findViewById(R.id.btn_next);
        listLaporan = findViewById(R.id.lvlaporan);
        tv_page = findViewById(R.id.tv_page);

        // The stored user supplies the idTmoney, idFusion and token fields sent with every history
        // request.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();

        // With no range chosen, the default covers today and the four years before it, both
        // formatted yyyy-MM-dd.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        stopDate = dateFormat.format(cal.getTime());
        cal.add(Calendar.YEAR, -4);
        startDate = dateFormat.format(cal.getTime());

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker opens on today's date; its chosen range comes back through onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        LaporanHistoriActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        adapter = new AdapterLaporanHistori(this, R.layout.list_item_histori_parent, laporans);
        listLaporan.setAdapter(adapter);
        // Runs the count request first; its success handler then loads the page at the current
        // offset.
        HistoriTransaksiInisiate(startDate, stopDate, String.valueOf(offsett), false);
        // Runs before any response arrives, so next still holds 0 and the label reads "1 of 0"
        // until the count response replaces it.
        tv_page.setText(prev + " of " + next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only while a later page exists. For example, with 3 pages, pressing on
                // page 3 does nothing.
                if (prev < next) {
                    prev = prev + 1;
                    tv_page.setText(prev + " of " + next);
                    // Old rows are cleared before the request so they do not stay mixed with the
                    // new page while it loads.
                    laporans.clear();
                    adapter.notifyDataSetChanged();
                    // Offset moves in step with prev, so offset always equals prev minus 1.
                    offset = offset + 1;
                    System.out.println("ini offset " + offset);
                    HistoriTransaksi(startDate, stopDate, String.valueOf(offset));
                }
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the lower bound; otherwise the page and offset both step back by one
                // and that page is fetched.
                if (prev != 1) {
                    prev = prev - 1;
                    laporans.clear();
                    tv_page.setText(prev + " of " + next);
                    adapter.notifyDataSetChanged();
                    offset = offset - 1;
                    System.out.println("ini offset " + offset);
                    HistoriTransaksi(startDate, stopDate, String.valueOf(offset));
                }
            }
        });

        listLaporan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A fresh dialog is built per tap, so fields hidden with GONE for one row do not
                // carry over to the next.
                final Dialog dialog = new Dialog(LaporanHistoriActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_laporan_payment_code);
                dialog.setCancelable(true);

                // These activity fields are rebound to the views of each new dialog, so they only
                // point at the most recently opened one.
                input_layout_detail1 = dialog.findViewById(R.id.input_layout_detail1);
                input_layout_detail2 = dialog.findViewById(R.id.input_layout_detail2);
                input_layout_detail3 = dialog.findViewById(R.id.input_layout_detail3);
                input_layout_detail4 = dialog.findViewById(R.id.input_layout_detail4);
                input_layout_nominal_tambah_saldo = dialog.findViewById(R.id.input_layout_nominal_tambah_saldo);
                input_layout_id_transaksi = dialog.findViewById(R.id.input_layout_id_transaksi);
                input_layout_ref_no = dialog.findViewById(R.id.input_layout_ref_no);
                input_layout_tipe_transaksi = dialog.findViewById(R.id.input_layout_tipe_transaksi);
                input_layout_nilai_transaksi = dialog.findViewById(R.id.input_layout_nilai_transaksi);
                input_layout_biaya_transaksi = dialog.findViewById(R.id.input_layout_biaya_transaksi);
                input_layout_total_transaksi = dialog.findViewById(R.id.input_layout_total_transaksi);
                input_layout_status_transaksi = dialog.findViewById(R.id.input_layout_status_transaksi);

                input_nominal_tambah_saldo = dialog.findViewById(R.id.input_nominal_tambah_saldo);
                input_id_transaksi = dialog.findViewById(R.id.input_id_transaksi);
                input_ref_no = dialog.findViewById(R.id.input_ref_no);
                input_tipe_transaksi = dialog.findViewById(R.id.input_tipe_transaksi);
                input_detail1 = dialog.findViewById(R.id.input_detail1);
                input_detail2 = dialog.findViewById(R.id.input_detail2);
                input_detail3 = dialog.findViewById(R.id.input_detail3);
                input_detail4 = dialog.findViewById(R.id.input_detail4);
                input_nilai_transaksi = dialog.findViewById(R.id.input_nilai_transaksi);
                input_biaya_transaksi = dialog.findViewById(R.id.input_biaya_transaksi);
                input_total_transaksi = dialog.findViewById(R.id.input_total_transaksi);
                input_status_transaksi = dialog.findViewById(R.id.input_status_transaksi);

                // A non-empty detail value is shown read-only under the server-supplied title as
                // its hint; an empty value hides the whole field.
                if (!(laporans.get(position).getDetail_1().equals("")) && (laporans.get(position).getDetail_1() != null)) {
                    System.out.println("Detitle1 = " + laporans.get(position).getDetitle_1());
                    input_layout_detail1.setHint(laporans.get(position).getDetitle_1());
                    input_detail1.setText(laporans.get(position).getDetail_1());
                    input_detail1.setEnabled(false);
                } else {
                    input_layout_detail1.setVisibility(View.GONE);
                }

                if (!(laporans.get(position).getDetail_2().equals("")) && (laporans.get(position).getDetail_2() != null)) {
                    input_layout_detail2.setHint(laporans.get(position).getDetitle_2());
                    input_detail2.setText(laporans.get(position).getDetail_2());
                    input_detail2.setEnabled(false);
                } else {
                    input_layout_detail2.setVisibility(View.GONE);
                }

                if (!(laporans.get(position).getDetail_3().equals("")) && (laporans.get(position).getDetail_3() != null)) {
                    input_layout_detail3.setHint(laporans.get(position).getDetitle_3());

                    // Detail 3 is formatted as rupiah when TmoneyRupiah.convert accepts it; if the
                    // conversion throws, the raw text is shown instead.
                    try {
                        input_detail3.setText(TmoneyRupiah.convert(laporans.get(position).getDetail_3()));
                        input_detail3.setEnabled(false);
                    } catch (Exception e) {
                        input_detail3.setText(laporans.get(position).getDetail_3());
                        input_detail3.setEnabled(false);
                    }
                } else {
                    input_layout_detail3.setVisibility(View.GONE);
                }

                if (!(laporans.get(position).getDetail_4().equals("")) && (laporans.get(position).getDetail_4() != null)) {
                    input_layout_detail4.setHint(laporans.get(position).getDetitle_4());
                    input_detail4.setText(laporans.get(position).getDetail_4());
                    input_detail4.setEnabled(false);
                } else {
                    input_layout_detail4.setVisibility(View.GONE);
                }

                // The nominal and the transaction value fields both show the formatted amount;
                // which one stays visible is decided below by trans_code.
                input_nominal_tambah_saldo.setText(TmoneyRupiah.convert(laporans.get(position).getAmount()));
                input_id_transaksi.setText(laporans.get(position).getTrans_id());
                input_ref_no.setText(laporans.get(position).getRef_no());
                input_tipe_transaksi.setText(laporans.get(position).getFlow());
                input_nilai_transaksi.setText(TmoneyRupiah.convert(laporans.get(position).getAmount()));
                input_biaya_transaksi.setText(TmoneyRupiah.convert(laporans.get(position).getFee()));
                input_total_transaksi.setText(TmoneyRupiah.convert(laporans.get(position).getEup()));
                input_status_transaksi.setText(laporans.get(position).getStatus());

                // PAYMENT_CODE rows keep only the nominal field among these and hide the id,
                // reference, type, value, fee and total fields. Every other code hides the nominal
                // field instead.
                if (laporans.get(position).getTrans_code().equals("PAYMENT_CODE")) {
                    input_layout_id_transaksi.setVisibility(View.GONE);
                    input_layout_ref_no.setVisibility(View.GONE);
                    input_layout_tipe_transaksi.setVisibility(View.GONE);
                    input_layout_nilai_transaksi.setVisibility(View.GONE);
                    input_layout_biaya_transaksi.setVisibility(View.GONE);
                    input_layout_total_transaksi.setVisibility(View.GONE);
                } else {
                    input_layout_nominal_tambah_saldo.setVisibility(View.GONE);

                    // For non-payment-code rows, an eup of "" or "0" hides the value, fee and
                    // total fields, so a zero total never appears.
                    if (laporans.get(position).getEup().equals("") || laporans.get(position).getEup().equals("0") || laporans.get(position).getEup() == null) {
                        input_layout_nilai_transaksi.setVisibility(View.GONE);
                        input_layout_biaya_transaksi.setVisibility(View.GONE);
                        input_layout_total_transaksi.setVisibility(View.GONE);
                    }
                }

                // The OK button only closes the dialog; the dialog is also cancelable by back or
                // outside touch.
                btn_ok = dialog.findViewById(R.id.btn_ok);
                dialog.show();

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calstart = Calendar.getInstance();
        // Calendar.set keeps the current time of day, but only the date part is formatted, so the
        // time has no effect.
        calstart.set(year, monthOfYear, dayOfMonth);

        Calendar calstop = Calendar.getInstance();
        calstop.set(yearEnd, monthOfYearEnd, dayOfMonthEnd);

        startDate = dateFormat.format(calstart.getTime());
        stopDate = dateFormat.format(calstop.getTime());

        // Picker months are 0-based, so 1 is added for display. For example, monthOfYear 0 is
        // shown as 1. The label uses d/M/yyyy while the request uses yyyy-MM-dd.
        et_date.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year + " - " + dayOfMonthEnd + "/" + (monthOfYearEnd + 1) + "/" + yearEnd);

        // Paging restarts at page 1 and offset 0 so the chained page request fetches the first
        // page of the new range.
        offsett = 0;
        offset = 0;
        prev = 1;
        laporans.clear();
        adapter.notifyDataSetChanged();

        // Passing isDate true makes the response handler set prev to 1 again before the label is
        // redrawn.
        HistoriTransaksiInisiate(startDate, stopDate, String.valueOf(offsett), true);
    }

    /**
     * Fetches one page of at most 15 records for the given range and offset, appending them to the
     * shared list. It shows the progress dialog until either the response or the error callback
     * dismisses it.
     */
    private void HistoriTransaksi(final String start, final String stop, final String offset) {
        TmoneyProgressDialog.show(this);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.histori,
                response -> {
                    TmoneyProgressDialog.dismiss();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        System.out.println(response.toString());

                        // String.matches tests the whole string against a regex; these literal
                        // codes have no special characters, so it behaves like an exact
                        // comparison.
                        if (obj.getString("resultCode").matches("0")) {
                            JSONArray product = obj.getJSONArray("record");
                            btn_next.setVisibility(View.VISIBLE);
                            btn_prev.setVisibility(View.VISIBLE);
                            tv_page.setVisibility(View.VISIBLE);
                            // Replaces the range-wide count with the size of this page; the page
                            // count in next is not recomputed here.
                            totalTrans = product.length();
                            for (int i = 0; i < product.length(); i++) {
                                JSONObject objj = product.getJSONObject(i);
                                JSONObject objjDetail = objj.getJSONObject("detail");
                                JSONObject objjDetitle = objj.getJSONObject("detitle");

                                Histori histori = new Histori();
                                histori.setTrans_id(objj.getString("trans_id"));
                                histori.setRef_no(objj.getString("ref_no"));
                                histori.setTrans_code(objj.getString("trans_code"));
                                histori.setTrans_title(objj.getString("trans_title"));
                                // A flow of "D" is stored as debit text; every other value,
                                // including an empty one, becomes credit.
                                if (objj.getString("flow").equals("D")) {
                                    histori.setFlow("Transaksi Debit");
                                } else {
                                    histori.setFlow("Transaksi Kredit");
                                }
                                histori.setAmount(objj.getString("amount"));
                                histori.setFee(objj.getString("fee"));
                                histori.setEup(objj.getString("eup"));
                                histori.setTrans_time(objj.getString("trans_time"));
                                histori.setStatus(objj.getString("status"));

                                // The generic detail field is filled with the same detail_1 value
                                // as Detail_1.
                                histori.setDetail(objjDetail.getString("detail_1"));
                                histori.setDetail_1(objjDetail.getString("detail_1"));
                                histori.setDetail_2(objjDetail.getString("detail_2"));
                                histori.setDetail_3(objjDetail.getString("detail_3"));
                                histori.setDetail_4(objjDetail.getString("detail_4"));
                                histori.setDetitle_1(objjDetitle.getString("detitle_1"));
                                histori.setDetitle_2(objjDetitle.getString("detitle_2"));
                                histori.setDetitle_3(objjDetitle.getString("detitle_3"));
                                histori.setDetitle_4(objjDetitle.getString("detitle_4"));

                                laporans.add(histori);
                                // The adapter is notified after each added record, so rows appear
                                // as the loop runs.
                                adapter.notifyDataSetChanged();
                            }
                        } else if (obj.getString("resultCode").matches("GL-007")) {
                            // GL-007 removes the locally stored user and profile and sends the
                            // user to the login screen with CLEAR_TOP, dropping the activities
                            // above it.
                            userDb.deleteUser();
                            profilDb.deleteProfil();

                            Intent intent = new Intent(LaporanHistoriActivity.this, loginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (obj.getString("resultCode").matches("TH-001")) {
                            ShowDialogCekEmail(obj.getString("messageType"), obj.getString("resultDesc"));
                            btn_next.setVisibility(View.GONE);
                            btn_prev.setVisibility(View.GONE);
                            tv_page.setVisibility(View.GONE);
                        } else {
                            ShowDialogCekEmail(obj.getString("messageType"), obj.getString("resultDesc"));
                            btn_next.setVisibility(View.GONE);
                            btn_prev.setVisibility(View.GONE);
                            tv_page.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // Network or HTTP failures dismiss the progress dialog and pass the Volley error to
            // ErrorHandle.
            TmoneyProgressDialog.dismiss();
            error.printStackTrace();
            ErrorHandle.onFailure(this, error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                System.out.println("ini start = " + start);
                System.out.println("ini stop = " + stop);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("startDate", start);
                params.put("stopDate", stop);
                // Page size is fixed at 15, matching the divisor used to compute the page count.
                params.put("limit", "15");
                params.put("offset", offset);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);

                return params;
            }
        };
        // A maximum retry count of -1 means a failed attempt is not retried by Volley's default
        // retry policy.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        // This process-wide system property asks the platform HTTP stack not to keep connections
        // alive for reuse.
        System.setProperty("http.keepAlive", "false");
        // The shared queue is created lazily on first use and reused by both request methods.
        requestQueue.add(objectRequest);
    }

    /**
     * Fetches the records for the range without a limit, to learn how many exist. On success it
     * sets next to the page count and then chains into HistoriTransaksi for the current page.
     * Error handling matches HistoriTransaksi.
     */
    private void HistoriTransaksiInisiate(final String start, final String stop, final String offsett, final boolean isDate) {
        TmoneyProgressDialog.show(this);
        System.out.println("offset : " + offsett);
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }

        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd + TmoneyApp.histori,
                response -> {
                    TmoneyProgressDialog.dismiss();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        System.out.println(response.toString());

                        // Applied before the result code is checked, so a date-triggered call
                        // resets the page number even when the server returns an error.
                        if (isDate) {
                            prev = 1;
                        }
                        if (obj.getString("resultCode").matches("0")) {

                            JSONArray product = obj.getJSONArray("record");

                            btn_next.setVisibility(View.VISIBLE);
                            btn_prev.setVisibility(View.VISIBLE);
                            tv_page.setVisibility(View.VISIBLE);

                            totalTrans = product.length();
                            // 15 records per page, a partial last page counts as a page
                            Double page = (double) totalTrans / 15;
                            // Worked example: 31 records give 31/15 = 2.07, which rounds up to 3
                            // pages; exactly 30 give 2.0, which stays 2 pages.
                            next = (int) Math.ceil(page);
                            tv_page.setText(prev + " of " + next);

                            // Uses the startDate, stopDate and offset fields rather than this
                            // method's parameters, so the page shown is whatever offset currently
                            // holds.
                            HistoriTransaksi(startDate, stopDate, String.valueOf(offset));

                        } else if (obj.getString("resultCode").matches("GL-007")) {
                            userDb.deleteUser();
                            profilDb.deleteProfil();

                            Intent intent = new Intent(LaporanHistoriActivity.this, loginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (obj.getString("resultCode").matches("TH-001")) {
                            ShowDialogCekEmail(obj.getString("messageType"), obj.getString("resultDesc"));
                            btn_next.setVisibility(View.GONE);
                            btn_prev.setVisibility(View.GONE);
                            tv_page.setVisibility(View.GONE);
                        } else {
                            ShowDialogCekEmail(obj.getString("messageType"), obj.getString("resultDesc"));
                            btn_next.setVisibility(View.GONE);
                            btn_prev.setVisibility(View.GONE);
                            tv_page.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            TmoneyProgressDialog.dismiss();
            error.printStackTrace();
            ErrorHandle.onFailure(this, error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                System.out.println("ini start = " + start);
                System.out.println("ini stop = " + stop);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("startDate", start);
                params.put("stopDate", stop);
                // No limit field is sent here, unlike the page request; the full length of the
                // returned record array is taken as the total.
                params.put("offset", offsett);
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                return params;
            }
        };

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        System.setProperty("http.keepAlive", "false");
        requestQueue.add(objectRequest);
    }

    /**
     * Shows a one-button dialog with the given header and body; the yes action dismisses it and
     * the no action does nothing.
     */
    public void ShowDialogCekEmail(String header, String body) {
        TmoneyDialog.showDialog1(this, header, body, new DialogActions() {
            @Override
            public void yesClicked(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void noClicked(Dialog dialog) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops any running TimerService and starts it again with a fresh interval extra,
        // restarting it each time the screen resumes.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        // 5 * 60 * 1000 = 300000 milliseconds, which is five minutes, passed under the key
        // key.interval.
        int interval = 5 * 60 * 1000;
        bundle.putInt("key.interval", interval);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Repeats the onResume restart on every touch or key event, so the service is restarted
        // with the same 300000 ms interval whenever the user interacts.
        Intent intent = new Intent(getBaseContext(), TimerService.class);
        stopService(intent);
        Bundle bundle = new Bundle();
        int interval = 5 * 60 * 1000;
        bundle.putInt("key.interval", interval);
        intent.putExtras(bundle);
        startService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item works as a refresh. It reruns the count with offsett 0, but
            // because isDate is false, prev is kept and the chained page request uses the current
            // offset, so the same page reloads with a recomputed total.
            laporans.clear();
            adapter.notifyDataSetChanged();
            HistoriTransaksiInisiate(startDate, stopDate, String.valueOf(offsett), false);
        }
        return super.onOptionsItemSelected(item);
    }
}
