package standin;

/**
 * Sign-in, profile, sign-out, device token, email check and password reset. Fields are the ones
 * loginActivity, IntegrasiWhitelabel, FormRegisterBasic, the drawer screens' Logout and the
 * Konfirmasi screens' profile refresh send and read. The app's terminal, apiKey, datetime and
 * signature fields are accepted but not checked.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        server.route("/api/sign-in", request -> signIn(store, request));
        server.route("/api/my-profile", server.withSession((request, account) -> profile(account)));
        server.route("/api/sign-out", server.withSession((request, account) -> {
            store.endSession(account);
            return Json.ok("Logout berhasil");
        }));
        server.route("/api/push-notification", request -> pushNotification(store, request));
        server.route("/api/email-check", request -> {
            if (store.account(request.get("userName")) != null) {
                return Json.result(Codes.EMAIL_REGISTERED, Codes.EMAIL_REGISTERED_DESC);
            }
            return Json.result(Codes.EMAIL_AVAILABLE, Codes.EMAIL_AVAILABLE_DESC);
        });
        server.route("/api/reset-password", request -> {
            Account account = store.account(request.get("userName"));
            if (account == null) {
                return Json.result(Codes.RESET_UNKNOWN, Codes.RESET_UNKNOWN_DESC);
            }
            store.recordResetMail(account.email);
            return Json.result(Codes.RESET_MAIL_SENT, Codes.RESET_MAIL_SENT_DESC);
        });
    }

    /** userName, password (and datetime, terminal, apiKey, signature, imei: not checked). */
    static Json signIn(Store store, Request request) {
        Account account = store.account(request.get("userName"));
        if (account == null || !account.password.equals(request.get("password"))) {
            return Json.result(Codes.LOGIN_FAILED, Codes.LOGIN_FAILED_DESC);
        }
        if (!account.active) {
            return Json.result(Codes.NOT_VERIFIED, Codes.NOT_VERIFIED_DESC);
        }
        if (account.whitelabel) {
            return Json.result(Codes.WHITELABEL, Codes.WHITELABEL_DESC);
        }
        Session session = store.signIn(account, request.get("imei"));
        return Json.ok("Login berhasil").put("user", Json.object()
                .put("custName", account.name)
                .put("balance", Long.toString(account.balance()))
                .put("idTmoney", account.idTmoney)
                .put("idFusion", account.idFusion)
                .put("token", session.token)
                .put("tokenExpiry", Store.formatTime(session.expiresAt)));
    }

    /** The /api/my-profile reply: every field a Konfirmasi screen reads, all strings. */
    static Json profile(Account account) {
        return Json.ok("Sukses")
                .put("userName", account.email)
                .put("idTmoney", account.idTmoney)
                .put("fullName", account.name)
                .put("userTypeId", account.type)
                .put("userType", account.typeName())
                .put("userOrigin", "NU-MONEY")
                .put("accountStatus", account.active ? "ACTIVE" : "INACTIVE")
                .put("phoneNo", account.phone)
                .put("minBalance", Long.toString(account.minBalance()))
                .put("maxBalance", Long.toString(account.maxBalance()))
                .put("balance", Long.toString(account.balance()))
                .put("cityId", account.cityId)
                .put("cityName", account.city)
                .put("provinceId", account.provinceId)
                .put("province", account.province)
                .put("address", account.address);
    }

    /** imei, token (the device's push token, may be ""), terminal. */
    static Json pushNotification(Store store, Request request) {
        String imei = request.get("imei").trim();
        if (imei.isEmpty()) {
            return Json.result(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + "imei");
        }
        store.recordDeviceToken(imei, request.get("token"));
        return Json.ok("Sukses");
    }
}
