// Stand-in for the QR payment SDK, which no registry serves: the invoice, filled from the
// stand-in's invoice form instead of a scanned QR code and the SDK's server.

package com.dimo.PayByQR.model;

/**
 * Stand-in for the QR payment SDK's invoice model, which no registry serves. The real SDK fills
 * it from a scanned merchant QR code and its own server; the stand-in PayByQRSDK fills it from
 * the small form it shows instead of the camera (merchant name, invoice id, amount; no discount,
 * coupons, loyalty points or tip, so those stay 0 or empty).
 */
public class InvoiceModel {

    public String invoiceID;
    public String merchantName;
    public int originalAmount;
    public int paidAmount;
    public int amountOfDiscount;
    public String discountType = "";
    public int numberOfCoupons;
    public String loyaltyProgramName = "";
    public int tipAmount;
    public int pointsRedeemed;
    public int amountRedeemed;
}
