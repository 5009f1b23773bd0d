package com.fenlera.numoney.models;

/**
 * One row of a transaction report as AdapterLaporan shows it: detail ("Berhasil" means success),
 * type, date and amount, all raw Strings.
 */
public class ItemLaporan {

    private String detail;

    private String type;

    private String tanggal;

    private String jumlah;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getJumlah() {
        return jumlah;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }
}
