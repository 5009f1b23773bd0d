package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inquiry (transactionType "1") quoted, kept by transactionID until its payment
 * (transactionType "2") on the same path: the product or payee, the bill lines, the amounts and
 * the addInfo the screens read. Built by PurchaseApi, BillApi and TransferApi; remembered and
 * paid by {@link Payments}.
 */
final class Inquiry {

    /** The endpoint that answered it; the payment must come to the same one. */
    final String path;
    final Product product;
    /** The GO-PAY customer, bank account or meter, or null. */
    Payee payee;
    /** The reply's billNumber (as the payment sends it back). */
    String billNumber = "";
    String customerName = "";
    /** billAmount / amount (before the fee). */
    long amount;
    long fee;
    /** The bill lines this inquiry pays (BILL products). */
    final List<Bill> bills = new ArrayList<Bill>();
    /** true: pay only {@link #amount} off the lines (the screens where the user types the amount). */
    boolean partial;
    /** BPJS: the months paid (the billNumber's last two digits), else 0. */
    int months;
    /** The transfer's description and third-party email as sent. */
    String description = "";
    String email = "";
    /** addInfo of the replies; a payment adds the issued voucher's fields. */
    final Json addInfo = Json.object();
    /** Transaction code and title, and the detail lines (label -> value) for the history. */
    String code = "";
    String title = "";
    final Map<String, String> details = new LinkedHashMap<String, String>();

    /** Set when remembered. */
    Transaction transaction;
    /** Set by the payment when the product issues something. */
    Voucher voucher;

    Inquiry(String path, Product product) {
        this.path = path;
        this.product = product;
    }

    long total() {
        return amount + fee;
    }

    boolean isTransfer() {
        return payee != null && !Payee.KIND_METER.equals(payee.kind);
    }
}
