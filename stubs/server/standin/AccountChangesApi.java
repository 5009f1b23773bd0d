package standin;

/**
 * Sign-up and email verification, change of password and PIN, PIN reset, the account upgrade
 * request and the white-label integration. Fields are the ones FormRegisterBasic,
 * VerifikasiEmailActivity, UbahPasswordActivity, UbahPinActivity (and every screen with a
 * "Lupa PIN" button), UpgradeAkunActivity and IntegrasiWhitelabel send and read. The app's
 * terminal, apiKey and signature fields are accepted but not checked.
 *
 * Mails the real service would send (verification link, account details, new PIN) are recorded
 * in the Store ({@link Store#mails()}, {@link Store#verificationLink}, {@link Store#resetPin}).
 */
final class AccountChangesApi {

    /** The verification link is this, the code, then ".html": VerifikasiEmailActivity opens it. */
    static final String VERIFICATION_LINK_PREFIX = "https://api.payapp.example/aktivasi/";


    private AccountChangesApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        server.route("/api/sign-up", request -> signUp(store, request));
        server.route("/api/email-verification", request -> verifyEmail(store, request));
        server.route("/api/change-password", server.withSession(AccountChangesApi::changePassword));
        server.route("/api/change-pin", server.withSession(AccountChangesApi::changePin));
        server.route("/api/reset-pin", server.withSession((request, account) -> resetPin(store, account)));
        server.route("/api/upgrade-request", server.withSession((request, account) ->
                upgradeRequest(store, request, account)));
        server.route("/api/whitelabel-int", request -> integrateWhitelabel(store, request));
    }

    /**
     * accType ("1" basic, "2" full), userName (the email), password, fullName, phoneNo. Makes an
     * inactive account with balance 0, a fresh PIN and a verification code, and "mails" the link.
     */
    static Json signUp(Store store, Request request) {
        for (String field : new String[] {"accType", "userName", "password", "fullName", "phoneNo"}) {
            if (request.get(field).trim().isEmpty()) {
                return Json.result(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + field);
            }
        }
        String email = Account.normalizeEmail(request.get("userName"));
        String password = request.get("password");
        String phone = request.get("phoneNo").trim();
        String type = request.get("accType").trim();
        if (store.account(email) != null) {
            return Json.result(Codes.EMAIL_REGISTERED, Codes.SIGNUP_EMAIL_TAKEN_DESC);
        }

        Account account = new Account(email, password, store.newPin(null), request.get("fullName").trim(),
                phone, type, 0L);
        account.active = false;
        store.add(account);
        String link = VERIFICATION_LINK_PREFIX + store.newVerificationCode(account) + ".html";
        store.recordMail(new Mail(email, Mail.KIND_VERIFICATION, "Verifikasi email akun Anda",
                "Halo " + account.name + ",\nterima kasih telah mendaftar. Klik link berikut untuk "
                        + "verifikasi email dan aktivasi akun Anda:\n" + link,
                link, "", Store.formatTime(System.currentTimeMillis())));
        return Json.ok(Codes.SIGNUP_OK_DESC);
    }

    /** code (from the verification link): activates the account; a code works once. */
    static Json verifyEmail(Store store, Request request) {
        Account account = store.useVerificationCode(request.get("code"));
        if (account == null) {
            return Json.result(Codes.VERIFY_BAD_CODE, Codes.VERIFY_BAD_CODE_DESC);
        }
        // The screen tells the user to find the account's email, password and PIN in their mail.
        store.recordMail(new Mail(account.email, Mail.KIND_ACCOUNT_ACTIVE, "Akun Anda telah aktif",
                "Halo " + account.name + ",\nakun Anda telah aktif.\nEmail: " + account.email
                        + "\nPassword: password yang Anda buat saat registrasi\nPIN: " + account.pin,
                "", account.pin, Store.formatTime(System.currentTimeMillis())));
        return Json.ok(Codes.VERIFIED_DESC);
    }

    /** Session fields, old_password, new_password. Errors carry messageType (the dialog header). */
    static Json changePassword(Request request, Account account) {
        String oldPassword = request.get("old_password");
        String newPassword = request.get("new_password");
        if (oldPassword.isEmpty()) {
            return withType(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + "old_password", Codes.MSG_PASSWORD);
        }
        if (newPassword.isEmpty()) {
            return withType(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + "new_password", Codes.MSG_PASSWORD);
        }
        if (!account.password.equals(oldPassword)) {
            return withType(Codes.OLD_PASSWORD_WRONG, Codes.OLD_PASSWORD_WRONG_DESC, Codes.MSG_PASSWORD);
        }
        account.password = newPassword;
        return Json.ok(Codes.PASSWORD_CHANGED_DESC);
    }

    /** Session fields, old_pin, new_pin. Errors carry messageType (the dialog header). */
    static Json changePin(Request request, Account account) {
        String oldPin = request.get("old_pin");
        String newPin = request.get("new_pin");
        if (oldPin.isEmpty()) {
            return withType(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + "old_pin", Codes.MSG_PIN);
        }
        if (newPin.isEmpty()) {
            return withType(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + "new_pin", Codes.MSG_PIN);
        }
        if (!account.pinMatches(oldPin)) {
            return withType(Codes.WRONG_PIN, Codes.OLD_PIN_WRONG_DESC, Codes.MSG_PIN);
        }
        account.pin = newPin;
        return Json.ok(Codes.PIN_CHANGED_DESC);
    }

    /** Session fields only: a new 6-digit PIN replaces the old one and is "mailed" (RP-005). */
    static Json resetPin(Store store, Account account) {
        String pin = store.newPin(account.pin);
        account.pin = pin;
        store.recordMail(new Mail(account.email, Mail.KIND_PIN_RESET, "PIN baru akun Anda",
                "Halo " + account.name + ",\nPIN akun Anda telah direset. PIN baru Anda: " + pin
                        + "\nSegera ubah PIN ini melalui menu Ubah PIN.",
                "", pin, Store.formatTime(System.currentTimeMillis())));
        return Json.result(Codes.PIN_RESET_SENT, Codes.PIN_RESET_SENT_DESC);
    }

    /**
     * Session fields, customerName, customerIdType (KTP/SIM/PASPOR), customerIdNumber,
     * customerAddress, customerCityId, customerProvinceId. Records the request (PENDING); the
     * account stays basic until {@link Store#approveUpgrade}. The city is not checked against
     * the province.
     */
    static Json upgradeRequest(Store store, Request request, Account account) {
        if (account.isFull()) {
            return Json.result(Codes.ALREADY_FULL, Codes.ALREADY_FULL_DESC);
        }
        String[][] required = {
                {"customerIdType", "tipe identitas"},
                {"customerIdNumber", "nomor identitas"},
                {"customerAddress", "alamat"},
                {"customerProvinceId", "provinsi"},
                {"customerCityId", "kota"},
        };
        for (String[] field : required) {
            if (request.get(field[0]).trim().isEmpty()) {
                return Json.result(Codes.UPGRADE_INCOMPLETE, Codes.UPGRADE_INCOMPLETE_DESC + field[1]);
            }
        }
        store.addUpgradeRequest(account, request);
        return Json.ok(Codes.UPGRADE_RECEIVED_DESC);
    }

    /**
     * userName, pin, phoneNo, signature (not checked). For a white-label account whose phone and
     * PIN match, clears the white-label mark, so the sign-in that follows answers "0".
     */
    static Json integrateWhitelabel(Store store, Request request) {
        Account account = store.account(request.get("userName"));
        if (account == null) {
            return Json.result(Codes.WL_UNKNOWN, Codes.WL_UNKNOWN_DESC);
        }
        if (!account.whitelabel) {
            return Json.result(Codes.WL_NOT_WHITELABEL, Codes.WL_NOT_WHITELABEL_DESC);
        }
        String given = phoneKey(request.get("phoneNo"));
        if (given == null || !given.equals(phoneKey(account.phone))) {
            return Json.result(Codes.WL_WRONG_PHONE, Codes.WL_WRONG_PHONE_DESC);
        }
        if (!account.pinMatches(request.get("pin"))) {
            return Json.result(Codes.WRONG_PIN, Codes.WRONG_PIN_DESC);
        }
        account.whitelabel = false;
        return Json.ok(Codes.INTEGRATED_DESC);
    }

    // ---- helpers ----

    /** An error reply with the messageType the change-password and change-PIN screens read. */
    private static Json withType(String code, String desc, String messageType) {
        return Json.result(code, desc).put("messageType", messageType);
    }

    /**
     * A phone number in one form for comparing: digits only, "+62"/"62" turned into a leading
     * "0" ("+62 812-3456-7890" and "081234567890" are the same). Null when it is not a plausible
     * Indonesian mobile number (a leading 0 and 9 to 14 digits).
     */
    static String phoneKey(String phone) {
        if (phone == null) return null;
        String p = phone.trim().replace(" ", "").replace("-", "");
        if (p.startsWith("+")) p = p.substring(1);
        for (int i = 0; i < p.length(); i++) {
            if (p.charAt(i) < '0' || p.charAt(i) > '9') return null;
        }
        if (p.startsWith("62")) p = "0" + p.substring(2);
        if (!p.startsWith("0") || p.length() < 9 || p.length() > 14) return null;
        return p;
    }
}
