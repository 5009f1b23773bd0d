/*
 * Plain holder for a promotion, with eight string fields and matching getters and setters, no
 * validation and no defaults, so each value is null until it is set. ModelMerchant holds one
 * Promo, and Banner repeats these same eight fields next to a ModelMerchant reference.
 */
package com.fenlera.numoney.models;

public class Promo {

    private String mcpId;

    /**
     * A plain string; this class holds no reference to any merchant object.
     */
    private String mclId;

    private String mcpHeadline;

    private String mcpDesc;

    private String mcpImage;

    private String mcpStatus;

    /**
     * Kept as text like the other fields; this class neither parses it nor compares it with
     * mcpInactive.
     */
    private String mcpActive;

    private String mcpInactive;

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
}
