/*
 * Plain holder for one merchant category: CategoriesMerchantActivity fills each field from the
 * matching MCT_ key of the category list response, and reads back id, name and icon when a cell is
 * tapped.
 */
package com.fenlera.numoney.models;

public class ModelCategory {

    private String mctId;

    private String mctName;

    private String mctDesc;

    /**
     * Filled from the response key MCT_IMAGES, with a trailing S.
     */
    private String mctImage;

    private String mctIcon;

    public String getMctIcon() {
        return mctIcon;
    }

    public void setMctIcon(String mctIcon) {
        this.mctIcon = mctIcon;
    }

    public String getMctId() {
        return mctId;
    }

    public void setMctId(String mctId) {
        this.mctId = mctId;
    }

    public String getMctName() {
        return mctName;
    }

    public void setMctName(String mctName) {
        this.mctName = mctName;
    }

    public String getMctDesc() {
        return mctDesc;
    }

    public void setMctDesc(String mctDesc) {
        this.mctDesc = mctDesc;
    }

    public String getMctImage() {
        return mctImage;
    }

    public void setMctImage(String mctImage) {
        this.mctImage = mctImage;
    }
}
