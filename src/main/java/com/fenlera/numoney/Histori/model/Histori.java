/*
 * Holds the data for one history row as plain strings, plus an optional list of HistoriChild rows
 * for its expanded part. Values are stored and returned exactly as given, with no parsing, checks
 * or defaults. It can be built empty and filled through setters, as HistoriData does. It can also
 * be built from seven core values at once. Every field left unset stays null.
 */
package com.fenlera.numoney.Histori.model;

import java.util.List;

public class Histori {
    /**
     * Amounts, fees, times and statuses are all kept as text, so formatting or arithmetic must
     * happen wherever they are read.
     */
    private String trans_id, ref_no, flow, amount, fee, trans_code, trans_title, trans_time, status, eup, detail,
            detitle_1, detitle_2, detitle_3, detitle_4, detail_1, detail_2, detail_3, detail_4;
    /**
     * Child rows for this entry; stays null unless passed to the seven-argument constructor or set
     * with setmChildtemList.
     */
    private List<HistoriChild> mChildtemList;

    /**
     * Leaves every field null, including the child list, so callers must set what they later read.
     */
    public Histori() {
    }

    /**
     * Sets only these seven fields; trans_id, ref_no, flow, amount, fee and the numbered titles
     * and details stay null. Here eup comes before detail, the reverse of the order in
     * HistoriData.get. All parameters but the list are Strings, so swapped arguments still
     * compile.
     */
    public Histori(String trans_code, String trans_title, String trans_time, String status, String eup, String detail, List<HistoriChild> mChildtemList) {
        this.trans_code = trans_code;
        this.trans_title = trans_title;
        this.trans_time = trans_time;
        this.status = status;
        this.eup = eup;
        this.detail = detail;
        this.mChildtemList = mChildtemList;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTrans_code() {
        return trans_code;
    }

    public void setTrans_code(String trans_code) {
        this.trans_code = trans_code;
    }

    public String getTrans_title() {
        return trans_title;
    }

    public void setTrans_title(String trans_title) {
        this.trans_title = trans_title;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEup() {
        return eup;
    }

    public void setEup(String eup) {
        this.eup = eup;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetitle_1() {
        return detitle_1;
    }

    public void setDetitle_1(String detitle_1) {
        this.detitle_1 = detitle_1;
    }

    public String getDetitle_2() {
        return detitle_2;
    }

    public void setDetitle_2(String detitle_2) {
        this.detitle_2 = detitle_2;
    }

    public String getDetitle_3() {
        return detitle_3;
    }

    public void setDetitle_3(String detitle_3) {
        this.detitle_3 = detitle_3;
    }

    public String getDetitle_4() {
        return detitle_4;
    }

    public void setDetitle_4(String detitle_4) {
        this.detitle_4 = detitle_4;
    }

    public String getDetail_1() {
        return detail_1;
    }

    public void setDetail_1(String detail_1) {
        this.detail_1 = detail_1;
    }

    public String getDetail_2() {
        return detail_2;
    }

    public void setDetail_2(String detail_2) {
        this.detail_2 = detail_2;
    }

    public String getDetail_3() {
        return detail_3;
    }

    public void setDetail_3(String detail_3) {
        this.detail_3 = detail_3;
    }

    public String getDetail_4() {
        return detail_4;
    }

    public void setDetail_4(String detail_4) {
        this.detail_4 = detail_4;
    }

    /**
     * Returns the stored list reference, so edits through it change this entry's children.
     */
    public List<HistoriChild> getmChildtemList() {
        return mChildtemList;
    }

    /**
     * Keeps the given reference as it is; passing null removes the children.
     */
    public void setmChildtemList(List<HistoriChild> mChildtemList) {
        this.mChildtemList = mChildtemList;
    }
}
