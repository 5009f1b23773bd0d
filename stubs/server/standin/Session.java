package standin;

/** A signed-in session: one per account, replaced by each new sign-in. */
public final class Session {

    public final Account account;
    public final String token;
    /** Milliseconds since the epoch after which the token is no longer accepted. */
    public final long expiresAt;
    /** The device id sent with the sign-in ("" when none was sent). */
    public final String imei;

    public Session(Account account, String token, long expiresAt, String imei) {
        this.account = account;
        this.token = token;
        this.expiresAt = expiresAt;
        this.imei = imei == null ? "" : imei;
    }

    public boolean isExpired(long now) {
        return now >= expiresAt;
    }
}
