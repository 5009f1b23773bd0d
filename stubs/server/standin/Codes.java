package standin;

/**
 * The result codes the stand-in answers, with their descriptions. The codes the app's screens
 * test for by value ("0", "GL-004", "GL-007", "GL-010", "GL-035", "187", "188", "RP-001",
 * "RP-005") are the app's; the other error codes are the stand-in's own choice (the screens show their resultDesc
 * as they are). The MSG_ values are the messageType the change-password and change-PIN screens
 * show as the dialog header of an error.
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

    /** Any call that checks a PIN: the PIN is wrong (BuatToken and the payment screens test for it). */
    public static final String WRONG_PIN = "GL-010";
    public static final String WRONG_PIN_DESC = "PIN yang Anda masukkan salah";

    // ---- sign-up (/api/sign-up); a taken email answers EMAIL_REGISTERED ----

    public static final String SIGNUP_OK_DESC =
            "Registrasi berhasil. Silahkan cek email Anda untuk verifikasi akun";

    /** Sign-up with an email that already has an account (the description of the code 187). */
    public static final String SIGNUP_EMAIL_TAKEN_DESC = "Email sudah terdaftar, silahkan login dengan akun Anda";

    // ---- email verification (/api/email-verification) ----

    public static final String VERIFIED_DESC = "Aktivasi akun berhasil";

    /** Unknown code, or a code already used (a code works once). */
    public static final String VERIFY_BAD_CODE = "EV-001";
    public static final String VERIFY_BAD_CODE_DESC = "Kode aktivasi tidak valid atau sudah digunakan";

    // ---- change password (/api/change-password) ----

    public static final String PASSWORD_CHANGED_DESC = "Password berhasil diubah";
    public static final String MSG_PASSWORD = "Password Salah";

    public static final String OLD_PASSWORD_WRONG = "CP-001";
    public static final String OLD_PASSWORD_WRONG_DESC = "Password lama yang Anda masukkan salah";

    // ---- change PIN (/api/change-pin); a wrong old PIN answers WRONG_PIN ----

    public static final String PIN_CHANGED_DESC = "PIN berhasil diubah";
    public static final String MSG_PIN = "PIN Salah";
    public static final String OLD_PIN_WRONG_DESC = "PIN lama yang Anda masukkan salah";

    // ---- reset PIN (/api/reset-pin) ----

    /** The new PIN was mailed (every screen with "Lupa PIN" tests for this code). */
    public static final String PIN_RESET_SENT = "RP-005";
    public static final String PIN_RESET_SENT_DESC = "PIN baru telah dikirimkan ke email Anda";

    // ---- provinces and cities (/api/get-province, /api/get-city) ----

    public static final String REGIONS_OK_DESC = "Sukses";

    public static final String UNKNOWN_PROVINCE = "RG-001";
    public static final String UNKNOWN_PROVINCE_DESC = "Provinsi tidak ditemukan";

    // ---- upgrade request (/api/upgrade-request) ----

    public static final String UPGRADE_RECEIVED_DESC = "Permintaan upgrade akun Anda telah diterima";

    public static final String ALREADY_FULL = "UP-001";
    public static final String ALREADY_FULL_DESC = "Akun Anda sudah merupakan akun Full";

    /** A customer field is empty; the description names it (e.g. "... nomor identitas"). */
    public static final String UPGRADE_INCOMPLETE = "UP-003";
    public static final String UPGRADE_INCOMPLETE_DESC = "Data upgrade belum lengkap, mohon isi ";

    // ---- white-label integration (/api/whitelabel-int); a wrong PIN answers WRONG_PIN ----

    public static final String INTEGRATED_DESC = "Integrasi akun berhasil";

    public static final String WL_UNKNOWN = "WL-001";
    public static final String WL_UNKNOWN_DESC = "Akun tidak terdaftar";

    public static final String WL_NOT_WHITELABEL = "WL-002";
    public static final String WL_NOT_WHITELABEL_DESC = "Akun Anda tidak memerlukan integrasi";

    public static final String WL_WRONG_PHONE = "WL-003";
    public static final String WL_WRONG_PHONE_DESC = "Nomor HP tidak sesuai dengan akun Anda";

    // ---- reserve token (/api/reserve-token); a wrong PIN answers WRONG_PIN ----

    public static final String TOKEN_RESERVED_DESC = "Reservasi token berhasil";

    // ---- product lists (/api/get-product, /api/get-product/nominal) ----

    public static final String PRODUCTS_OK_DESC = "Sukses";

    public static final String UNKNOWN_PRODUCT = "PR-001";
    public static final String UNKNOWN_PRODUCT_DESC = "Produk tidak ditemukan";

    // ---- inquiries and payments (/api/topup-prepaid, /api/bill-payment, /api/transfer-p2b) ----

    public static final String INQUIRY_OK_DESC = "Inquiry berhasil";
    public static final String PAYMENT_OK_DESC = "Transaksi berhasil";

    /**
     * The balance does not cover the total. The bill inquiry screens test for this code and show
     * resultDesc + ".\n Total Tagihan Anda " + totalAmount with a TOP UP button.
     */
    public static final String BALANCE_NOT_ENOUGH = "GL-004";
    public static final String BALANCE_NOT_ENOUGH_DESC = "Saldo Anda tidak mencukupi untuk transaksi ini";

    /** transactionType is neither "1" (inquiry) nor "2" (payment). */
    public static final String BAD_TRANSACTION_TYPE = "TX-001";
    public static final String BAD_TRANSACTION_TYPE_DESC = "Jenis transaksi tidak dikenal";

    /** Payment: no such transactionID/refNo of this account from this service's inquiry. */
    public static final String UNKNOWN_TRANSACTION = "TX-002";
    public static final String UNKNOWN_TRANSACTION_DESC = "Transaksi tidak ditemukan";

    /** Payment: the transaction was already paid (a second payment is refused). */
    public static final String ALREADY_PAID = "TX-003";
    public static final String ALREADY_PAID_DESC = "Transaksi ini sudah dibayar";

    /** Payment: productCode, billNumber or amount differ from what the inquiry quoted. */
    public static final String PAYMENT_MISMATCH = "TX-004";
    public static final String PAYMENT_MISMATCH_DESC = "Data pembayaran tidak sesuai dengan transaksi";

    /** The amount is missing, not a whole number or not above 0. */
    public static final String BAD_AMOUNT = "TX-005";
    public static final String BAD_AMOUNT_DESC = "Nominal tidak valid";

    /** The product is not sold by this endpoint (e.g. a bill product sent to /api/topup-prepaid). */
    public static final String WRONG_SERVICE = "PR-002";
    public static final String WRONG_SERVICE_DESC = "Produk tidak dapat dibeli melalui layanan ini";

    /** The nominal is not one of the product's; the description lists them. */
    public static final String NOMINAL_UNAVAILABLE = "PR-003";
    public static final String NOMINAL_UNAVAILABLE_DESC = "Nominal tidak tersedia. Pilih salah satu: ";

    public static final String BAD_PHONE = "PR-004";
    public static final String BAD_PHONE_DESC = "Nomor HP tidak valid";

    /** A phone number of another operator; the description ends with the product's operator. */
    public static final String WRONG_OPERATOR = "PR-005";
    public static final String WRONG_OPERATOR_DESC = "Nomor HP bukan nomor operator ";

    public static final String UNKNOWN_METER = "PR-006";
    public static final String UNKNOWN_METER_DESC = "Nomor meter/IDPEL tidak ditemukan";

    // ---- bills (/api/bill-payment) ----

    public static final String UNKNOWN_BILL = "BL-001";
    public static final String UNKNOWN_BILL_DESC = "Nomor pelanggan tidak ditemukan";

    public static final String BILL_PAID = "BL-002";
    public static final String BILL_PAID_DESC = "Tagihan sudah dibayar";

    /** BPJS: the number's last two digits (the months) are not 01..12. */
    public static final String BAD_MONTHS = "BL-003";
    public static final String BAD_MONTHS_DESC = "Jumlah bulan pembayaran harus 1 sampai 12";

    /** Credit card, instalment, internet: the typed amount is above what is still owed. */
    public static final String OVER_BILL = "BL-004";
    public static final String OVER_BILL_DESC = "Jumlah pembayaran melebihi sisa tagihan Anda sebesar Rp ";

    // ---- transfers (/api/transfer-p2b) ----

    public static final String UNKNOWN_BANK = "TF-001";
    public static final String UNKNOWN_BANK_DESC = "Kode bank tidak dikenal";

    public static final String UNKNOWN_BANK_ACCOUNT = "TF-002";
    public static final String UNKNOWN_BANK_ACCOUNT_DESC = "Nomor rekening tujuan tidak ditemukan";

    public static final String UNKNOWN_GOPAY = "TF-003";
    public static final String UNKNOWN_GOPAY_DESC = "Nomor HP tidak terdaftar sebagai pelanggan GO-PAY";

    public static final String TRANSFER_TOO_SMALL = "TF-004";
    public static final String TRANSFER_TOO_SMALL_DESC = "Nominal transfer minimal Rp 10.000";

    /** A basic (type "1") account; the screens only offer transfers and GO-PAY to full accounts. */
    public static final String TRANSFER_NOT_ALLOWED = "TF-005";
    public static final String TRANSFER_NOT_ALLOWED_DESC =
            "Silahkan upgrade akun Anda untuk dapat mengakses layanan ini";

    // ---- Finpay top-up code (/api/finpay-payment); every error carries messageType ----

    public static final String FINPAY_OK_DESC = "Kode pembayaran berhasil dibuat";
    public static final String MSG_TOPUP = "Tambah Saldo";

    public static final String TOPUP_TOO_SMALL = "FP-001";
    public static final String TOPUP_TOO_SMALL_DESC = "Nominal tambah saldo minimal Rp 10.000";

    /** Balance + amount would pass the account's maximum balance. */
    public static final String TOPUP_OVER_MAX = "FP-002";
    public static final String TOPUP_OVER_MAX_DESC = "Saldo Anda setelah tambah saldo melebihi batas maksimum Rp ";

    /** The stand-in itself failed (HTTP 500); a bug in the stand-in, not a business answer. */
    public static final String INTERNAL = "GL-999";

    // ---- transfer to another account, bank list, check PIN (/api/transfer-p2p, /api/get-bank, /api/check-pin) ----

    /** Transfer to another account: no active account has the destination email. */
    public static final String UNKNOWN_RECEIVER = "TF-006";
    public static final String UNKNOWN_RECEIVER_DESC = "Akun tujuan tidak terdaftar";

    /** Transfer to another account: the amount would take the receiver above its maximum balance. */
    public static final String RECEIVER_FULL = "TF-007";
    public static final String RECEIVER_FULL_DESC = "Saldo akun tujuan akan melebihi batas maksimum";

    public static final String BANKS_OK_DESC = "Sukses";
    public static final String PIN_OK_DESC = "PIN valid";

    // ---- QR payment service (/api/user-api-key, /api/inquiry); errors carry status ----

    public static final String USER_API_KEY_ISSUED_DESC = "User API key berhasil dibuat";

    /** The account already has a user API key (DimoActivity tests for this code and uses the key sent). */
    public static final String USER_API_KEY_EXISTS = "FS-031";
    public static final String USER_API_KEY_EXISTS_DESC = "User API key sudah terdaftar";

    /** The status (dialog header) of the QR service's errors. */
    public static final String QR_STATUS_FAILED = "Gagal";

    /** The Authorization header is not the Basic credentials the app sends. */
    public static final String QR_UNAUTHORIZED = "QR-001";
    public static final String QR_UNAUTHORIZED_DESC = "Otorisasi tidak valid";

    /** The body is not {"type": ..., "contents": [{"id": ..., "value": ...}]}. */
    public static final String QR_BAD_BODY = "QR-002";
    public static final String QR_BAD_BODY_DESC = "Format permintaan tidak valid";

    public static final String QR_UNKNOWN_USER = "QR-003";
    public static final String QR_UNKNOWN_USER_DESC = "Akun tidak terdaftar";

    // ---- transaction history (/api/transaction-report); every error carries messageType ----

    public static final String HISTORY_OK_DESC = "Sukses";
    public static final String MSG_HISTORY = "Histori Transaksi";

    /** No paid or failed transaction of the account in the date range. */
    public static final String HISTORY_EMPTY = "TH-001";
    public static final String HISTORY_EMPTY_DESC = "Tidak ada transaksi pada rentang tanggal yang dipilih";
}
