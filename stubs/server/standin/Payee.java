package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One known destination of payees.tsv (read-only): a GO-PAY customer (code = the bank code the
 * top-up screen sends, number = the phone number), a bank account (code = bank code, number =
 * account number, info bank=name) or a PLN prepaid meter (code = the product code, number = the
 * meter/IDPEL number, info daya=...).
 */
public final class Payee {

    public static final String FILE = "payees.tsv";

    public static final String KIND_GOPAY = "GOPAY";
    public static final String KIND_BANK = "BANK";
    public static final String KIND_METER = "METER";

    static final String[] COLUMNS = {"kind", "code", "number", "name", "info"};

    public final String kind;
    public final String code;
    public final String number;
    public final String name;
    public final Map<String, String> info;

    public Payee(String kind, String code, String number, String name, Map<String, String> info) {
        this.kind = kind;
        this.code = code;
        this.number = number;
        this.name = name;
        this.info = info;
    }

    /** The info value, or "" when absent. */
    public String info(String key) {
        String value = info.get(key);
        return value == null ? "" : value;
    }

    private static List<Payee> standard;

    /** The payees of payees.tsv, in file order (read once). */
    public static synchronized List<Payee> standard() {
        if (standard == null) {
            standard = fromRows(Tsv.resource(FILE, COLUMNS));
        }
        return standard;
    }

    public static List<Payee> fromTsv(InputStream in) throws IOException {
        return fromRows(Tsv.read(in, FILE, COLUMNS));
    }

    private static List<Payee> fromRows(List<Map<String, String>> rows) {
        List<Payee> out = new ArrayList<Payee>();
        for (Map<String, String> r : rows) {
            out.add(new Payee(r.get("kind"), r.get("code"), r.get("number"), r.get("name"), Tsv.pairs(r.get("info"))));
        }
        return Collections.unmodifiableList(out);
    }

    @Override
    public String toString() {
        return "Payee(" + kind + " " + code + " " + number + ", " + name + ")";
    }
}
