/*
 * Holds the profile fields as plain get/set pairs with no checks or conversions; every value
 * except id is kept as the text it was given. Each id field sits beside a name field (user type,
 * city, province), and nothing here keeps a pair matching.
 */
package com.fenlera.numoney.models;

/**
 * The account profile, kept by ProfilDatasource as its single row; filled from the my-profile reply. Text fields start empty, since the screens read them without null checks.
 */
public class ModelProfil {

    /**
     * Stays 0 until setId is called.
     */
    private int id;

    /**
     * A setter given null stores it and replaces this empty default, so the no-null guarantee
     * holds only for fields that were never set to null.
     */
    private String username = "";

    private String idTmoney = "";

    private String nama = "";

    /**
     * Kept as text like the other fields, so comparing it with a number needs parsing first.
     */
    private String userTypeId = "";

    private String userType = "";

    private String userOrigin = "";

    private String accountStatus = "";

    private String phone = "";

    /**
     * The minimum, maximum and current balance are stored as text; any comparison or arithmetic
     * needs the caller to parse them.
     */
    private String minBalance = "";

    private String maxBalance = "";

    private String balance = "";

    private String cityId = "";

    private String city = "";

    private String provinceId = "";

    private String province = "";

    private String address = "";

    private String picture = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdTmoney() {
        return idTmoney;
    }

    public void setIdTmoney(String idTmoney) {
        this.idTmoney = idTmoney;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserOrigin() {
        return userOrigin;
    }

    public void setUserOrigin(String userOrigin) {
        this.userOrigin = userOrigin;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Stored exactly as given; no number format is applied here.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMinBalance() {
        return minBalance;
    }

    public void setMinBalance(String minBalance) {
        this.minBalance = minBalance;
    }

    public String getMaxBalance() {
        return maxBalance;
    }

    public void setMaxBalance(String maxBalance) {
        this.maxBalance = maxBalance;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * Only the id is replaced; city keeps its earlier text until setCity is called as well.
     */
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns "" until setPicture has been called.
     */
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
