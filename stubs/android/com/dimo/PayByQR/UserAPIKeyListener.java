// Stand-in for the QR payment SDK, which no registry serves: the key hand-over the stand-in
// PayByQRSDK passes to callbackGenerateUserAPIKey before it shows its invoice form.

package com.dimo.PayByQR;

/**
 * Stand-in for the QR payment SDK's key hand-over, which no registry serves. PayByQRSDK.startSDK
 * passes one of these to PayByQRSDKListener.callbackGenerateUserAPIKey; the app answers with the
 * user's API key (now or later), and the stand-in then shows its invoice form instead of
 * opening the camera. An empty key ends the start with callbackAuthenticationError.
 */
public interface UserAPIKeyListener {

    void setUserAPIKey(String userAPIKey);
}
