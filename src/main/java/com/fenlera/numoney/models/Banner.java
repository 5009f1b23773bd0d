/*
 * Holds one banner record as plain strings plus a linked ModelMerchant, reached only through
 * getters and setters that do no checks, so every field is null until it is set. Its eight string
 * fields match those of Promo one for one.
 */
package com.fenlera.numoney.models;

public class Banner {

    private String mcpId;

    private String mclId;

    private String mcpHeadline;

    private String mcpDesc;

    private String mcpImage;

    private String mcpStatus;

    private String mcpActive;

    private String mcpInactive;

    /**
     * Set apart from the string fields, this stays null unless setMerchant is called, so code that
     * reads a banner's merchant has to handle null.
     */
    private ModelMerchant merchant;

    public String getMcpId() {
        return mcpId;
    }

    public void setMcpId(String mcpId) {
        this.mcpId = mcpId;
    }

    public String getMclId() {
        return mclId;
    }

    public void setMclId(String mclId) {
        this.mclId = mclId;
    }

    public String getMcpHeadline() {
        return mcpHeadline;
    }

    public void setMcpHeadline(String mcpHeadline) {
        this.mcpHeadline = mcpHeadline;
    }

    public String getMcpDesc() {
        return mcpDesc;
    }

    public void setMcpDesc(String mcpDesc) {
        this.mcpDesc = mcpDesc;
    }

    public String getMcpImage() {
        return mcpImage;
    }

    public void setMcpImage(String mcpImage) {
        this.mcpImage = mcpImage;
    }

    public String getMcpStatus() {
        return mcpStatus;
    }

    public void setMcpStatus(String mcpStatus) {
        this.mcpStatus = mcpStatus;
    }

    public String getMcpActive() {
        return mcpActive;
    }

    public void setMcpActive(String mcpActive) {
        this.mcpActive = mcpActive;
    }

    public String getMcpInactive() {
        return mcpInactive;
    }

    public void setMcpInactive(String mcpInactive) {
        this.mcpInactive = mcpInactive;
    }

    public ModelMerchant getMerchant() {
        return merchant;
    }

    public void setMerchant(ModelMerchant merchant) {
        this.merchant = merchant;
    }
}
