/*
 * Plain holder for one merchant entry in which every value, including latitude, longitude,
 * distance, discount and opening hours, is kept as a String. Callers must parse numbers or times
 * themselves and handle null for anything never set. Fields use upper-case names with underscores,
 * and each getter and setter repeats that spelling. It also carries one Promo object and a
 * separate MCP_ID string.
 */
package com.fenlera.numoney.models;

public class ModelMerchant {

    private String MCL_ID;

    private String MCT_ID;

    private String MCL_NAME;

    private String MCL_INFO;

    private String MCL_ADDRESS;

    private String MCL_IMAGES;

    private String MCL_ICON;

    private String MCL_CONTACT;

    /**
     * Opening and closing hours are two separate strings with no format check, so any comparison
     * between them is left to the caller.
     */
    private String MCL_OPEN_HOURS;

    private String MCL_CLOSE_HOURS;

    private String MCL_DISCOUNT;

    /**
     * Stored as text: nothing here checks that it parses as a number or falls in the range a
     * coordinate can take.
     */
    private String MCL_LATITUDE;

    private String MCL_LONGITUDE;

    private String MCL_RECOMMENDED;

    /**
     * A string like the coordinates, so sorting merchants by distance needs the caller to convert
     * it first, or "10" sorts before "9".
     */
    private String MCL_DISTANCE;

    private String MCT_NAME;

    /**
     * Kept as a plain string beside the promo object; nothing in this class ties it to that
     * promo's mcpId, so the two can differ.
     */
    private String MCP_ID;

    public String getMCL_ICON() {
        return MCL_ICON;
    }

    public void setMCL_ICON(String MCL_ICON) {
        this.MCL_ICON = MCL_ICON;
    }

    /**
     * Declared among the accessors rather than with the other fields; it holds at most one Promo
     * and is null until setPromo is called.
     */
    private Promo promo;

    public String getMCL_DISCOUNT() {
        return MCL_DISCOUNT;
    }

    public void setMCL_DISCOUNT(String MCL_DISCOUNT) {
        this.MCL_DISCOUNT = MCL_DISCOUNT;
    }

    public Promo getPromo() {
        return promo;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    public String getMCL_ID() {
        return MCL_ID;
    }

    public void setMCL_ID(String MCL_ID) {
        this.MCL_ID = MCL_ID;
    }

    public String getMCT_ID() {
        return MCT_ID;
    }

    public void setMCT_ID(String MCT_ID) {
        this.MCT_ID = MCT_ID;
    }

    public String getMCL_NAME() {
        return MCL_NAME;
    }

    public void setMCL_NAME(String MCL_NAME) {
        this.MCL_NAME = MCL_NAME;
    }

    public String getMCL_INFO() {
        return MCL_INFO;
    }

    public void setMCL_INFO(String MCL_INFO) {
        this.MCL_INFO = MCL_INFO;
    }

    public String getMCL_ADDRESS() {
        return MCL_ADDRESS;
    }

    public void setMCL_ADDRESS(String MCL_ADDRESS) {
        this.MCL_ADDRESS = MCL_ADDRESS;
    }

    public String getMCL_IMAGES() {
        return MCL_IMAGES;
    }

    public void setMCL_IMAGES(String MCL_IMAGES) {
        this.MCL_IMAGES = MCL_IMAGES;
    }

    public String getMCL_CONTACT() {
        return MCL_CONTACT;
    }

    public void setMCL_CONTACT(String MCL_CONTACT) {
        this.MCL_CONTACT = MCL_CONTACT;
    }

    public String getMCL_OPEN_HOURS() {
        return MCL_OPEN_HOURS;
    }

    public void setMCL_OPEN_HOURS(String MCL_OPEN_HOURS) {
        this.MCL_OPEN_HOURS = MCL_OPEN_HOURS;
    }

    public String getMCL_CLOSE_HOURS() {
        return MCL_CLOSE_HOURS;
    }

    public void setMCL_CLOSE_HOURS(String MCL_CLOSE_HOURS) {
        this.MCL_CLOSE_HOURS = MCL_CLOSE_HOURS;
    }

    public String getMCL_LATITUDE() {
        return MCL_LATITUDE;
    }

    public void setMCL_LATITUDE(String MCL_LATITUDE) {
        this.MCL_LATITUDE = MCL_LATITUDE;
    }

    public String getMCL_LONGITUDE() {
        return MCL_LONGITUDE;
    }

    public void setMCL_LONGITUDE(String MCL_LONGITUDE) {
        this.MCL_LONGITUDE = MCL_LONGITUDE;
    }

    public String getMCL_RECOMMENDED() {
        return MCL_RECOMMENDED;
    }

    public void setMCL_RECOMMENDED(String MCL_RECOMMENDED) {
        this.MCL_RECOMMENDED = MCL_RECOMMENDED;
    }

    public String getMCL_DISTANCE() {
        return MCL_DISTANCE;
    }

    public void setMCL_DISTANCE(String MCL_DISTANCE) {
        this.MCL_DISTANCE = MCL_DISTANCE;
    }

    public String getMCT_NAME() {
        return MCT_NAME;
    }

    public void setMCT_NAME(String MCT_NAME) {
        this.MCT_NAME = MCT_NAME;
    }

    public String getMCP_ID() {
        return MCP_ID;
    }

    public void setMCP_ID(String MCP_ID) {
        this.MCP_ID = MCP_ID;
    }
}
