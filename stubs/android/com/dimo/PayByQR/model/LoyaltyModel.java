// Stand-in for the QR payment SDK, which no registry serves: an empty loyalty model, only a
// parameter type here (the stand-in has no loyalty programme).

package com.dimo.PayByQR.model;

/**
 * Stand-in for the QR payment SDK's loyalty model, which no registry serves. The app only names
 * it as a parameter type of PayByQRSDKListener.callbackShowDialog; the stand-in has no loyalty
 * programme, so it has no members and is passed as null.
 */
public class LoyaltyModel {
}
