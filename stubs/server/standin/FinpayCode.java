package standin;

/**
 * A payment code from /api/finpay-payment (TambahSaldoActivity): the user pays amount at a
 * Finpay outlet with this code before {@link #expiresAt} to top up the balance. The stand-in only
 * issues and keeps it; nothing pays it.
 */
public final class FinpayCode {

    /** The digits StatusTambahSaldoActivity shows (payment_code); unique within one server instance. */
    public final String code;
    public final Account account;
    public final long amount;
    /** Local time "yyyy-MM-dd HH:mm:ss" it was issued. */
    public final String time;
    /** Milliseconds since the epoch. */
    public final long expiresAt;

    FinpayCode(String code, Account account, long amount, String time, long expiresAt) {
        this.code = code;
        this.account = account;
        this.amount = amount;
        this.time = time;
        this.expiresAt = expiresAt;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String expiry() {
        return Store.formatTime(expiresAt);
    }

    public boolean isExpired(long now) {
        return now >= expiresAt;
    }

    @Override
    public String toString() {
        return "FinpayCode(" + code + ", " + account.email + ", " + amount + ", until " + expiry() + ")";
    }
}
