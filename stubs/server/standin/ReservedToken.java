package standin;

/**
 * A payment token reserved with /api/reserve-token: a code the user shows at a merchant, valid
 * until {@link #expiresAt}.
 */
public final class ReservedToken {

    /** The digits the app shows (tokenCode); unique within one server instance. */
    public final String code;
    public final Account account;
    /** Milliseconds since the epoch; the reply's tokenExpired is this as "yyyy-MM-dd HH:mm:ss". */
    public final long expiresAt;
    /** Local time "yyyy-MM-dd HH:mm:ss" it was reserved. */
    public final String time;

    ReservedToken(String code, Account account, long expiresAt, String time) {
        this.code = code;
        this.account = account;
        this.expiresAt = expiresAt;
        this.time = time;
    }

    /** tokenExpired as the reply sends it. */
    public String expiry() {
        return Store.formatTime(expiresAt);
    }

    public boolean isExpired(long now) {
        return now >= expiresAt;
    }

    @Override
    public String toString() {
        return "ReservedToken(" + code + ", " + account.email + ", until " + expiry() + ")";
    }
}
