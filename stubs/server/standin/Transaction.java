package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of an account's transaction list. Made by {@link Store#newTransaction}; the
 * endpoints fill the fields they know. Amounts are whole rupiah.
 */
public final class Transaction {

    public static final String FLOW_DEBIT = "D";
    public static final String FLOW_CREDIT = "C";

    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_SUCCESS = "BERHASIL";
    public static final String STATUS_FAILED = "GAGAL";

    /** transactionID: unique within one server instance. */
    public final String id;
    /** refNo: the reference the app sends back with the payment step. */
    public final String refNo;
    public final Account account;
    /**
     * Local time "yyyy-MM-dd HH:mm:ss": when the entry was made (the inquiry) while pending, when
     * it was paid once paid (the payment reply's timeStamp).
     */
    public String time;

    /** A short code of the kind of transaction, e.g. "PULSA", "P2P", "PAYMENT_CODE". */
    public String code = "";
    public String title = "";
    /** FLOW_DEBIT or FLOW_CREDIT. */
    public String flow = FLOW_DEBIT;
    public long amount;
    public long fee;
    public String status = STATUS_PENDING;
    /**
     * Detail lines as label -> value (number, name, product, period, token or voucher codes,
     * destination, ...), in the order a history screen would show them.
     */
    public final Map<String, String> details = new LinkedHashMap<String, String>();

    Transaction(String id, String refNo, Account account, String time) {
        this.id = id;
        this.refNo = refNo;
        this.account = account;
        this.time = time;
    }

    public long total() {
        return amount + fee;
    }

    public boolean isPending() {
        return STATUS_PENDING.equals(status);
    }

    @Override
    public String toString() {
        return "Transaction(" + id + ", " + code + ", " + flow + " " + amount + "+" + fee + ", " + status + ")";
    }
}
