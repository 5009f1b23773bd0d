// Stand-in for the QR payment SDK, which no registry serves: its callback interface, with the
// callbacks the app implements; the stand-in PayByQRSDK calls those listed below.

package com.dimo.PayByQR;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dimo.PayByQR.model.InvoiceModel;
import com.dimo.PayByQR.model.LoyaltyModel;

/**
 * Stand-in for the QR payment SDK's callback interface, which no registry serves; the app's
 * screen implements it. The real SDK calls these from its camera and server flow. The stand-in
 * PayByQRSDK calls: callbackGenerateUserAPIKey (on start), callbackAuthenticationError (empty
 * key), callbackInvalidQRCode (form left incomplete), callbackUserHasCancelTransaction (form
 * cancelled), callbackPayInvoice (form sent), callbackTransactionStatus and callbackShowDialog
 * (from notifyTransaction) and callbackSDKClosed. It shows no licence screen and has no server
 * of its own, so it never calls callbackShowEULA, callbackEULAStateChanged,
 * callbackLostConnection or callbackUnknowError.
 */
public interface PayByQRSDKListener {

    /** The licence screen to show; not called by the stand-in. */
    Fragment callbackShowEULA();

    /** The licence was accepted or refused; not called by the stand-in. */
    void callbackEULAStateChanged(boolean accepted);

    /** Asks the app for the user's API key; answer through the given listener. */
    void callbackGenerateUserAPIKey(UserAPIKeyListener userAPIKeyListener);

    /**
     * The scanned code (here: the form) was not a valid invoice. Return true to let the SDK show
     * its message and scan again, false to close the SDK.
     */
    boolean callbackInvalidQRCode();

    /** The user cancelled before paying; callbackSDKClosed follows. */
    void callbackUserHasCancelTransaction();

    /** The user confirmed this invoice; the app pays it and reports through notifyTransaction. */
    void callbackPayInvoice(InvoiceModel invoiceModel);

    /**
     * The result given to notifyTransaction. Return true if the app has shown it itself, false
     * to let the SDK show it.
     */
    boolean callbackTransactionStatus(int code, String description);

    /** Shows a result when the app asked for custom dialogs (setIsUsingCustomDialog(true)). */
    void callbackShowDialog(Context context, int code, String description, LoyaltyModel loyaltyModel);

    /** The SDK has closed its screens. */
    void callbackSDKClosed();

    /** The SDK lost its server connection; not called by the stand-in. */
    void callbackLostConnection();

    /** The SDK met an unknown error; not called by the stand-in. */
    boolean callbackUnknowError();

    /** The app's user API key was missing or refused. */
    void callbackAuthenticationError();
}
