package standin;

/**
 * The result codes the stand-in answers, with their descriptions. The codes the app's screens
 * test for by value ("0", "GL-007", "GL-035", "187", "188", "RP-001") are the app's; the other
 * error codes are the stand-in's own choice (the screens show their resultDesc as they are).
 */
public final class Codes {

    private Codes() {
    }

    public static final String OK = "0";

    /** Session missing, replaced, ended or expired: the screens log out locally and open login. */
    public static final String SESSION_EXPIRED = "GL-007";
    public static final String SESSION_EXPIRED_DESC = "Sesi Anda telah berakhir, silahkan login kembali";

    /** Sign-in: unknown user name or wrong password (the same answer for both). */
    public static final String LOGIN_FAILED = "GL-001";
    public static final String LOGIN_FAILED_DESC = "Username atau password salah";

    /** Sign-in: the account's email address has not been verified yet. */
    public static final String NOT_VERIFIED = "GL-002";
    public static final String NOT_VERIFIED_DESC =
            "Email Anda belum diverifikasi. Silahkan cek email Anda untuk aktivasi akun";

    /** A field the call needs is missing or empty. */
    public static final String MISSING_FIELD = "GL-003";
    public static final String MISSING_FIELD_DESC = "Data tidak lengkap: ";

    /** Sign-in: a white-label account that has to be linked first (the app opens IntegrasiWhitelabel). */
    public static final String WHITELABEL = "GL-035";
    public static final String WHITELABEL_DESC =
            "Akun Anda terdaftar melalui mitra, silahkan integrasikan akun Anda dengan nomor HP dan PIN";

    /** Email check: an account with this email exists. */
    public static final String EMAIL_REGISTERED = "187";
    public static final String EMAIL_REGISTERED_DESC = "Email sudah terdaftar";

    /** Email check: no account with this email (free to register). */
    public static final String EMAIL_AVAILABLE = "188";
    public static final String EMAIL_AVAILABLE_DESC = "Email belum terdaftar";

    /** Reset password: the reset mail was sent. */
    public static final String RESET_MAIL_SENT = "RP-001";
    public static final String RESET_MAIL_SENT_DESC = "Link untuk ubah password telah dikirimkan ke email Anda";

    /** Reset password: no account with this email. */
    public static final String RESET_UNKNOWN = "RP-002";
    public static final String RESET_UNKNOWN_DESC = "Akun tidak terdaftar";

    /** The stand-in itself failed (HTTP 500); a bug in the stand-in, not a business answer. */
    public static final String INTERNAL = "GL-999";
}
