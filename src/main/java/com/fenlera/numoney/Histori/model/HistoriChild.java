/*
 * Holds the text for one child row under a Histori entry as plain string fields. The fields repeat
 * part of Histori's data: amount, status, ids, flow, fee, eup and four title and detail pairs.
 * Here the numbered fields are named without an underscore, such as detitle1 against Histori's
 * detitle_1. Values are stored and returned unchanged, and any field never set stays null.
 */
package com.fenlera.numoney.Histori.model;

public class HistoriChild {

    /**
     * All fifteen values are text with no validation, so empty or null values reach whatever
     * displays them.
     */
    private String amount, status, trans_id, ref_no, flow, fee, eup, detitle1, detitle2
            , detitle3, detitle4, detail1, detail2, detail3, detail4;

    /**
     * Leaves all fields null until setters fill them.
     */
    public HistoriChild() {
    }

    /**
     * Takes all fifteen values by position, and every one is a String. Swapping two arguments,
     * such as detitle2 and detail2, compiles without error and silently puts the text in the wrong
     * field.
     */
    public HistoriChild(String amount, String status, String trans_id, String ref_no, String flow, String fee, String eup, String detitle1, String detitle2, String detitle3, String detitle4, String detail1, String detail2, String detail3, String detail4) {
        this.amount = amount;
        this.status = status;
        this.trans_id = trans_id;
        this.ref_no = ref_no;
        this.flow = flow;
        this.fee = fee;
        this.eup = eup;
        this.detitle1 = detitle1;
        this.detitle2 = detitle2;
        this.detitle3 = detitle3;
        this.detitle4 = detitle4;
        this.detail1 = detail1;
        this.detail2 = detail2;
        this.detail3 = detail3;
        this.detail4 = detail4;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getEup() {
        return eup;
    }

    public void setEup(String eup) {
        this.eup = eup;
    }

    public String getDetitle1() {
        return detitle1;
    }

    public void setDetitle1(String detitle1) {
        this.detitle1 = detitle1;
    }

    public String getDetitle2() {
        return detitle2;
    }

    public void setDetitle2(String detitle2) {
        this.detitle2 = detitle2;
    }

    public String getDetitle3() {
        return detitle3;
    }

    public void setDetitle3(String detitle3) {
        this.detitle3 = detitle3;
    }

    public String getDetitle4() {
        return detitle4;
    }

    public void setDetitle4(String detitle4) {
        this.detitle4 = detitle4;
    }

    public String getDetail1() {
        return detail1;
    }

    public void setDetail1(String detail1) {
        this.detail1 = detail1;
    }

    public String getDetail2() {
        return detail2;
    }

    public void setDetail2(String detail2) {
        this.detail2 = detail2;
    }

    public String getDetail3() {
        return detail3;
    }

    public void setDetail3(String detail3) {
        this.detail3 = detail3;
    }

    public String getDetail4() {
        return detail4;
    }

    public void setDetail4(String detail4) {
        this.detail4 = detail4;
    }
}
