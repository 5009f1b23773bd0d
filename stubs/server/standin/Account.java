package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One wallet account of the stand-in. Fields are public and mutable so endpoints can change
 * them (a change of PIN, an upgrade, an integration); the balance only changes through
 * {@link #debit} and {@link #credit}. Callers hold the server's lock while they touch it.
 */
public final class Account {

    public static final String TYPE_BASIC = "1";
    public static final String TYPE_FULL = "2";

    /** Most a basic (type "1") account may hold, in rupiah. */
    public static final long MAX_BALANCE_BASIC = 2000000L;
    /** Most a full (type "2") account may hold, in rupiah. */
    public static final long MAX_BALANCE_FULL = 10000000L;

    /** Lower-case email; also the sign-in user name. */
    public final String email;
    /** Stable ids derived from the email, sent back by the app on every session call. */
    public final String idTmoney;
    public final String idFusion;

    public String password;
    public String pin;
    public String name;
    public String phone;
    /** "1" basic or "2" full. */
    public String type;
    public String address;
    public String cityId;
    public String city;
    public String provinceId;
    public String province;
    /** false until the email address is verified; sign-in refuses it. */
    public boolean active;
    /** true for an account from a partner that must be linked first (sign-in answers GL-035). */
    public boolean whitelabel;

    private long balance;

    public Account(String email, String password, String pin, String name, String phone, String type,
                   long balance) {
        this.email = normalizeEmail(email);
        this.password = password;
        this.pin = pin;
        this.name = name;
        this.phone = phone;
        this.type = type;
        this.balance = balance;
        this.idTmoney = digits("idTmoney:" + this.email, 12);
        this.idFusion = "62" + digits("idFusion:" + this.email, 10);
        this.address = "";
        this.cityId = "";
        this.city = "";
        this.provinceId = "";
        this.province = "";
        this.active = true;
        this.whitelabel = false;
    }

    public static String normalizeEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(java.util.Locale.ROOT);
    }

    public long balance() {
        return balance;
    }

    public boolean isFull() {
        return TYPE_FULL.equals(type);
    }

    public String typeName() {
        return isFull() ? "Full" : "Basic";
    }

    public long minBalance() {
        return 0L;
    }

    public long maxBalance() {
        return isFull() ? MAX_BALANCE_FULL : MAX_BALANCE_BASIC;
    }

    public boolean pinMatches(String given) {
        return pin != null && pin.equals(given);
    }

    /** Takes amount off the balance. False (and nothing changes) if amount is not positive or too big. */
    public boolean debit(long amount) {
        if (amount <= 0 || amount > balance - minBalance()) {
            return false;
        }
        balance -= amount;
        return true;
    }

    /** Adds amount to the balance. False (and nothing changes) if not positive or above maxBalance. */
    public boolean credit(long amount) {
        if (amount <= 0 || balance + amount > maxBalance()) {
            return false;
        }
        balance += amount;
        return true;
    }

    /** A stable number of the given length from the SHA-256 of the text (first digit not 0). */
    private static String digits(String text, int length) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (int i = 0; out.length() < length; i++) {
                int d = (hash[i % hash.length] & 0xff) % 10;
                if (out.length() == 0 && d == 0) d = 1;
                out.append(d);
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Account(" + email + ", type " + type + ", balance " + balance + ")";
    }
}
