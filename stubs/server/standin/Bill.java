package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One open bill line of bills.tsv: a biller product, the customer/bill number the screen sends,
 * the customer's name, a period and an amount, and the detail fields the inquiry screens read
 * ({@link #info}). Several lines with the same product and number are one customer's bill: the
 * months of a PLN or PDAM bill, the members of a BPJS family. Each server has its own copy; a
 * payment raises {@link #paid()} until the line is paid.
 */
public final class Bill {

    public static final String FILE = "bills.tsv";

    static final String[] COLUMNS = {"product", "number", "name", "period", "amount", "info"};

    public final String productCode;
    public final String number;
    public final String name;
    public final String period;
    public final long amount;
    /** Detail fields (daya, meter, train_name, cabang, ...), in file order. */
    public final Map<String, String> info;

    private long paid;
    private String paidBy = "";

    public Bill(String productCode, String number, String name, String period, long amount, Map<String, String> info) {
        this.productCode = productCode;
        this.number = number;
        this.name = name;
        this.period = period;
        this.amount = amount;
        this.info = info;
    }

    /** How much of the amount has been paid. */
    public long paid() {
        return paid;
    }

    public long outstanding() {
        return Math.max(0L, amount - paid);
    }

    public boolean isPaid() {
        return paid >= amount;
    }

    /** The transactionID of the last payment on this line ("" when none). */
    public String paidBy() {
        return paidBy;
    }

    /** Pays up to amount of this line; returns what was taken. */
    long pay(long amount, String transactionId) {
        long take = Math.min(amount, outstanding());
        paid += take;
        paidBy = transactionId;
        return take;
    }

    /** Fresh (unpaid) lines from bills.tsv, in file order. */
    public static List<Bill> standard() {
        return fromRows(Tsv.resource(FILE, COLUMNS));
    }

    public static List<Bill> fromTsv(InputStream in) throws IOException {
        return fromRows(Tsv.read(in, FILE, COLUMNS));
    }

    private static List<Bill> fromRows(List<Map<String, String>> rows) {
        List<Bill> out = new ArrayList<Bill>();
        for (Map<String, String> r : rows) {
            out.add(new Bill(r.get("product"), r.get("number"), r.get("name"), r.get("period"),
                    Tsv.amount(r, "amount", FILE), Tsv.pairs(r.get("info"))));
        }
        return out;
    }

    @Override
    public String toString() {
        return "Bill(" + productCode + " " + number + ", " + name + ", " + period + ", " + paid + "/" + amount + ")";
    }
}
