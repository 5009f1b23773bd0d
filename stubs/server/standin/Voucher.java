package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one payment handed out: a PLN token, a game or shopping voucher, a WIFI.ID login. The
 * fields are the reply's addInfo entries, e.g. {"info11": "12345678901234567890"} or
 * {"Kode Voucher": "...", "Pass": "..."}; values are unique within one server instance.
 */
public final class Voucher {

    public final Transaction transaction;
    public final Account account;
    public final Product product;
    /** addInfo key -> value, in the order of the product's "issues" column. */
    public final Map<String, String> fields;
    /** Local time "yyyy-MM-dd HH:mm:ss" it was issued. */
    public final String time;

    Voucher(Transaction transaction, Product product, Map<String, String> fields, String time) {
        this.transaction = transaction;
        this.account = transaction.account;
        this.product = product;
        this.fields = Collections.unmodifiableMap(new LinkedHashMap<String, String>(fields));
        this.time = time;
    }

    /** The field's value, or null. */
    public String value(String key) {
        return fields.get(key);
    }

    /** The first field's value: the token number or the voucher code. */
    public String code() {
        return fields.isEmpty() ? "" : fields.values().iterator().next();
    }

    @Override
    public String toString() {
        return "Voucher(" + product.code + ", " + fields + ", " + transaction.id + ")";
    }
}
