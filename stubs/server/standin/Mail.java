package standin;

/**
 * One email the stand-in "sent" (nothing leaves the machine): kept in {@link Store#mails()} so a
 * test can read what a user would have received, e.g. the verification link after a sign-up or
 * the new PIN after a PIN reset.
 */
public final class Mail {

    /** Sign-up: the link that opens the app's verification screen ({@link #link}). */
    public static final String KIND_VERIFICATION = "VERIFICATION";
    /** Email verified: the account's email and PIN ({@link #pin}). */
    public static final String KIND_ACCOUNT_ACTIVE = "ACCOUNT_ACTIVE";
    /** PIN reset: the new PIN ({@link #pin}). */
    public static final String KIND_PIN_RESET = "PIN_RESET";
    /** Password reset (/api/reset-password): a reset link, no content kept. */
    public static final String KIND_PASSWORD_RESET = "PASSWORD_RESET";

    /** Lower-case email the mail went to. */
    public final String to;
    /** One of the KIND_ constants. */
    public final String kind;
    public final String subject;
    public final String body;
    /** The link in the mail, or "" when it has none. */
    public final String link;
    /** The PIN the mail tells, or "" when it tells none. */
    public final String pin;
    /** Local time "yyyy-MM-dd HH:mm:ss" it was "sent". */
    public final String time;

    Mail(String to, String kind, String subject, String body, String link, String pin, String time) {
        this.to = Account.normalizeEmail(to);
        this.kind = kind;
        this.subject = subject;
        this.body = body;
        this.link = link == null ? "" : link;
        this.pin = pin == null ? "" : pin;
        this.time = time;
    }

    @Override
    public String toString() {
        return "Mail(" + kind + " to " + to + (link.isEmpty() ? "" : ", " + link) + ")";
    }
}
