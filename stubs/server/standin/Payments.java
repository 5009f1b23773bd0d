package standin;

import java.util.List;
import java.util.Map;

/**
 * The inquiry/payment mechanism shared by /api/topup-prepaid (PurchaseApi), /api/bill-payment
 * (BillApi), /api/transfer-p2b (TransferApi) and /api/transfer-p2p, /api/donation,
 * /api/reserve-tarik-tunai (MoneyApi). Every call carries transactionType:
 * <ul>
 * <li>"1", the inquiry: the endpoint builds an {@link Inquiry} (what is bought or paid, amount,
 * fee); {@link #checkBalance} refuses it with GL-004 when the balance does not cover the total;
 * {@link #record} makes the PENDING transaction (fresh transactionID and refNo) and remembers the
 * inquiry by its transactionID; {@link #inquiryReply} quotes it;</li>
 * <li>"2", the payment ({@link #pay}, the same for all three endpoints): transactionID and refNo
 * must name a pending inquiry of this account on this path, productCode/billNumber/amount must be
 * what was quoted, the PIN must match (GL-010), the balance must cover the total (GL-004). Then
 * the account is debited, the transaction becomes BERHASIL with the payment time, bill lines are
 * paid, vouchers/tokens are issued into addInfo, and the reply adds lastBalance and timeStamp.</li>
 * </ul>
 * Replies carry the union of the fields the screens read (all strings, amounts as "10000"):
 * products: transactionID, refNo, productCode, productName, institution, billNumber,
 * customerName, billAmount, feeAmount, totalAmount, addInfo{}; transfers: transactionID, refNo,
 * bankCode, bankAccount, bankAccHolder, description, amount, feeAmount, totalAmount.
 */
final class Payments {

    static final String INQUIRY = "1";
    static final String PAYMENT = "2";

    private Payments() {
    }

    /** Sends transactionType "1" to the endpoint's inquiry, "2" to {@link #pay}. */
    static SessionHandler byType(final Store store, final String path, final SessionHandler inquiry) {
        return (request, account) -> {
            String type = request.get("transactionType").trim();
            if (INQUIRY.equals(type)) {
                return inquiry.handle(request, account);
            }
            if (PAYMENT.equals(type)) {
                return pay(store, request, account, path);
            }
            return Json.result(Codes.BAD_TRANSACTION_TYPE, Codes.BAD_TRANSACTION_TYPE_DESC);
        };
    }

    /** NOMINAL_UNAVAILABLE (listing the nominals) or BAD_AMOUNT when amount is not one of the product's; else null. */
    static Json checkNominal(Product product, long amount) {
        if (amount <= 0) {
            return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
        }
        if (!product.nominals.contains(amount)) {
            StringBuilder list = new StringBuilder();
            for (Long n : product.nominals) {
                if (list.length() > 0) list.append(", ");
                list.append(rupiah(n));
            }
            return Json.result(Codes.NOMINAL_UNAVAILABLE, Codes.NOMINAL_UNAVAILABLE_DESC + list);
        }
        return null;
    }

    /** The GL-004 reply (with the amounts) when the balance does not cover the total; else null. */
    static Json checkBalance(Account account, Inquiry q) {
        if (account.balance() - account.minBalance() >= q.total()) {
            return null;
        }
        return Json.result(Codes.BALANCE_NOT_ENOUGH, Codes.BALANCE_NOT_ENOUGH_DESC)
                .put(q.isTransfer() ? "amount" : "billAmount", Long.toString(q.amount))
                .put("feeAmount", Long.toString(q.fee))
                .put("totalAmount", Long.toString(q.total()));
    }

    /** A new PENDING debit transaction with the inquiry's code, title, amounts and details; remembered. */
    static Transaction record(Store store, Account account, Inquiry q) {
        Transaction t = store.newTransaction(account);
        t.code = q.code;
        t.title = q.title;
        t.flow = Transaction.FLOW_DEBIT;
        t.amount = q.amount;
        t.fee = q.fee;
        t.details.putAll(q.details);
        q.transaction = t;
        store.remember(q);
        return t;
    }

    /** The inquiry's "0" reply. */
    static Json inquiryReply(Inquiry q) {
        return fields(Json.ok(Codes.INQUIRY_OK_DESC), q);
    }

    /**
     * The payment step: idTmoney/idFusion/token (checked by the session wrapper), transactionID,
     * refNo, pin, and as the screens send them productCode, billNumber, amount (bankCode,
     * bankAccount, description, thirdpartyEmail for transfers: not compared, the GO-PAY screen sends
     * the bank code as bankAccount).
     */
    static Json pay(Store store, Request request, Account account, String path) {
        Inquiry q = store.inquiry(request.get("transactionID"));
        if (q == null || q.transaction.account != account || !q.path.equals(path)
                || !q.transaction.refNo.equals(request.get("refNo").trim())) {
            return Json.result(Codes.UNKNOWN_TRANSACTION, Codes.UNKNOWN_TRANSACTION_DESC);
        }
        Transaction t = q.transaction;
        if (!t.isPending()) {
            return Json.result(Codes.ALREADY_PAID, Codes.ALREADY_PAID_DESC);
        }
        if (!sameAsQuoted(request, q)) {
            return Json.result(Codes.PAYMENT_MISMATCH, Codes.PAYMENT_MISMATCH_DESC);
        }
        if (!account.pinMatches(request.get("pin"))) {
            return Json.result(Codes.WRONG_PIN, Codes.WRONG_PIN_DESC);
        }
        Json stale = checkBillsStillOpen(q);
        if (stale != null) {
            return stale;
        }
        if (!account.debit(q.total())) {
            Json refused = checkBalance(account, q);
            return refused != null ? refused : Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
        }

        t.status = Transaction.STATUS_SUCCESS;
        t.time = Store.formatTime(System.currentTimeMillis());
        long left = q.amount;
        for (Bill b : q.bills) {
            left -= b.pay(q.partial ? left : b.outstanding(), t.id);
        }
        if (q.product != null && !q.product.issues.isEmpty()) {
            q.voucher = store.issueVoucher(t, q.product);
            for (Map.Entry<String, String> e : q.voucher.fields.entrySet()) {
                q.addInfo.put(e.getKey(), e.getValue());
                // PLN's token goes to addInfo.info11; the history line calls it what it is.
                t.details.put(e.getKey().startsWith("info") ? "Token" : e.getKey(), e.getValue());
            }
        }
        return fields(Json.ok(Codes.PAYMENT_OK_DESC), q)
                .put("lastBalance", Long.toString(account.balance()))
                .put("timeStamp", t.time);
    }

    /** The payment's productCode, billNumber and amount, where sent, are the ones quoted. */
    private static boolean sameAsQuoted(Request request, Inquiry q) {
        if (request.has("amount") && request.amount("amount") != q.amount) {
            return false;
        }
        if (q.isTransfer() || q.product == null) {
            return true;
        }
        if (request.has("productCode") && !request.get("productCode").trim().equals(q.product.code)) {
            return false;
        }
        return !request.has("billNumber") || request.get("billNumber").trim().equals(q.billNumber);
    }

    /** BILL_PAID (or OVER_BILL) when the quoted lines were paid since the inquiry; else null. */
    private static Json checkBillsStillOpen(Inquiry q) {
        if (q.bills.isEmpty()) {
            return null;
        }
        long owed = 0;
        for (Bill b : q.bills) {
            if (!q.partial && b.paid() > 0) {
                return Json.result(Codes.BILL_PAID, Codes.BILL_PAID_DESC);
            }
            owed += b.outstanding();
        }
        if (owed == 0) {
            return Json.result(Codes.BILL_PAID, Codes.BILL_PAID_DESC);
        }
        if (q.partial && owed < q.amount) {
            return Json.result(Codes.OVER_BILL, Codes.OVER_BILL_DESC + rupiah(owed));
        }
        return null;
    }

    private static Json fields(Json reply, Inquiry q) {
        reply.put("transactionID", q.transaction.id).put("refNo", q.transaction.refNo);
        if (q.isTransfer()) {
            reply.put("bankCode", q.payee.code)
                    .put("bankAccount", q.billNumber)
                    .put("bankAccHolder", q.payee.name)
                    .put("description", q.description)
                    .put("amount", Long.toString(q.amount));
        } else {
            reply.put("productCode", q.product.code)
                    .put("productName", q.product.name)
                    .put("institution", q.product.operator)
                    .put("billNumber", q.billNumber)
                    .put("customerName", q.customerName)
                    .put("billAmount", Long.toString(q.amount));
        }
        reply.put("feeAmount", Long.toString(q.fee)).put("totalAmount", Long.toString(q.total()));
        if (!q.isTransfer()) {
            reply.put("addInfo", q.addInfo);
        }
        return reply;
    }

    /** 1500000 -> "1.500.000". */
    static String rupiah(long amount) {
        String digits = Long.toString(Math.abs(amount));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append('.');
            out.append(digits.charAt(i));
        }
        return (amount < 0 ? "-" : "") + out;
    }

    /** The periods of the lines, "JAN 2018, FEB 2018". */
    static String periods(List<Bill> lines) {
        StringBuilder out = new StringBuilder();
        for (Bill b : lines) {
            if (b.period.isEmpty()) continue;
            if (out.length() > 0) out.append(", ");
            out.append(b.period);
        }
        return out.toString();
    }
}
