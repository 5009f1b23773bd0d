package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One product of products.tsv (read-only): what /api/get-product lists, and what the purchase,
 * bill and transfer endpoints sell. The kind says how it is sold:
 * <ul>
 * <li>NOMINAL: phone credit and WIFI.ID vouchers (/api/topup-prepaid); the buyer picks one of
 * {@link #nominals}, which is the bill amount;</li>
 * <li>TOKEN: PLN prepaid (/api/bill-payment); a nominal for a meter of payees.tsv;</li>
 * <li>VOUCHER: game and shopping vouchers (/api/bill-payment) at the fixed {@link #price};</li>
 * <li>BILL: billers (/api/bill-payment); the amount comes from bills.tsv;</li>
 * <li>TRANSFER: GO-PAY top-up and bank transfer (/api/transfer-p2b), transfer to another account
 * (TRFP2P, /api/transfer-p2p); only the fee is used;</li>
 * <li>DONATION: donation recipients (/api/donation, any amount);</li>
 * <li>CASHOUT: cash withdrawal (/api/reserve-tarik-tunai); only the fee is used.</li>
 * </ul>
 * {@link #issues} names what a payment hands out, as addInfo key -> generator (see
 * Store.issueVoucher): "digitsN" (N random digits), "password", "username", "date" (30 days on,
 * yyyy-MM-dd), "datetime" (24 hours on, yyyy-MM-dd HH:mm:ss).
 */
public final class Product {

    public static final String FILE = "products.tsv";

    public static final String KIND_NOMINAL = "NOMINAL";
    public static final String KIND_TOKEN = "TOKEN";
    public static final String KIND_VOUCHER = "VOUCHER";
    public static final String KIND_BILL = "BILL";
    public static final String KIND_TRANSFER = "TRANSFER";
    public static final String KIND_DONATION = "DONATION";

    static final String[] COLUMNS = {"code", "name", "type", "group", "operator", "kind", "price", "fee",
            "nominals", "prefixes", "issues"};

    public final String code;
    public final String name;
    /** As the screens ask for it: AIRTIME, BILLING, PREPAID, TRANSFER, DONATION. */
    public final String type;
    /** As the screens ask for it: SELULER, LISTRIK, GAME, RETAIL, PDAM, TELEPON, Asuransi, ... */
    public final String group;
    /** The operator or institution (the inquiry's "institution"). */
    public final String operator;
    public final String kind;
    /** Fixed price (VOUCHER), else 0. */
    public final long price;
    /** Admin fee added to every sale. */
    public final long fee;
    /** The nominals a NOMINAL or TOKEN product sells, ascending as in the file. */
    public final List<Long> nominals;
    /** Phone number prefixes of an operator ("0812"); empty: any number. */
    public final List<String> prefixes;
    /** addInfo key -> generator of what a payment issues (vouchers, tokens); empty: nothing. */
    public final Map<String, String> issues;

    public Product(String code, String name, String type, String group, String operator, String kind, long price,
                   long fee, List<Long> nominals, List<String> prefixes, Map<String, String> issues) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.group = group;
        this.operator = operator;
        this.kind = kind;
        this.price = price;
        this.fee = fee;
        this.nominals = Collections.unmodifiableList(new ArrayList<Long>(nominals));
        this.prefixes = prefixes;
        this.issues = issues;
    }

    public boolean is(String kind) {
        return this.kind.equals(kind);
    }

    /** The item /api/get-product lists: code, name, type, group, operator. */
    Json toJson() {
        return Json.object().put("code", code).put("name", name).put("type", type).put("group", group)
                .put("operator", operator);
    }

    private static List<Product> standard;

    /** The products of products.tsv, in file order (read once). */
    public static synchronized List<Product> standard() {
        if (standard == null) {
            standard = fromRows(Tsv.resource(FILE, COLUMNS));
        }
        return standard;
    }

    /** Reads a products file with the columns of {@link #COLUMNS}. */
    public static List<Product> fromTsv(InputStream in) throws IOException {
        return fromRows(Tsv.read(in, FILE, COLUMNS));
    }

    private static List<Product> fromRows(List<Map<String, String>> rows) {
        List<Product> out = new ArrayList<Product>();
        for (Map<String, String> r : rows) {
            List<Long> nominals = new ArrayList<Long>();
            for (String n : Tsv.list(r.get("nominals"))) {
                nominals.add(Long.parseLong(n));
            }
            out.add(new Product(r.get("code"), r.get("name"), r.get("type"), r.get("group"), r.get("operator"),
                    r.get("kind"), Tsv.amount(r, "price", FILE), Tsv.amount(r, "fee", FILE), nominals,
                    Tsv.list(r.get("prefixes")), Tsv.pairs(r.get("issues"))));
        }
        return Collections.unmodifiableList(out);
    }

    @Override
    public String toString() {
        return "Product(" + code + ", " + name + ", " + kind + ")";
    }
}
