/*
 * Holds the session fields as plain get/set pairs; unlike ModelProfil, its text fields have no
 * starting value, so each is null until its setter runs.
 */
package com.fenlera.numoney.models;

/**
 * The signed-in session, kept by UserDatasource as its single row; filled from the sign-in reply's user object.
 */
public class ModelUser {

    private int id;

    private String nama;

    /**
     * Kept as text and separate from ModelProfil's balance; setting one does not update the other.
     */
    private String balance;

    private String idTmoney;

    private String idFusion;

    /**
     * The token and its expiry are both stored as given text; nothing here checks the expiry
     * against the clock.
     */
    private String token;

    private String tokenExpire;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getIdTmoney() {
        return idTmoney;
    }

    public void setIdTmoney(String idTmoney) {
        this.idTmoney = idTmoney;
    }

    public String getIdFusion() {
        return idFusion;
    }

    public void setIdFusion(String idFusion) {
        this.idFusion = idFusion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }
}
