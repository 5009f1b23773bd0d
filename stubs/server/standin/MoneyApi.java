package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Moving money out of the wallet: transfer to another account (/api/transfer-p2p,
 * TransferTmoneyActivity and its Konfirmasi), the bank list of TransferBankActivity
 * (/api/get-bank), donations (/api/donation, DonasiActivity and its Konfirmasi), cash withdrawal
 * (/api/reserve-tarik-tunai, TarikTunaiActivity and its Konfirmasi; StatusTarikTunaiActivity shows
 * the receiver code) and the PIN check before a QR payment (/api/check-pin, DimoPinActivity).
 * Inquiry and payment are {@link Payments}'s, with transactionType "1" and "2"; the transfer's
 * payment also credits the receiving account, the withdrawal's generates the receiver code.
 * Fees: products TRFP2P and TARIKTUNAI of products.tsv, the donation product's own.
 */
final class MoneyApi {

    static final String P2P_PATH = "/api/transfer-p2p";
    static final String DONATION_PATH = "/api/donation";
    static final String CASH_PATH = "/api/reserve-tarik-tunai";

    static final String P2P_PRODUCT = "TRFP2P";
    static final String CASH_PRODUCT = "TARIKTUNAI";

    /** The receiver of a transfer to another account, as the Inquiry's payee. */
    static final String KIND_ACCOUNT = "ACCOUNT";

    private MoneyApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        final SessionHandler p2p = Payments.byType(store, P2P_PATH, (request, account) -> p2pInquiry(store, request, account));
        server.route(P2P_PATH, server.withSession((request, account) -> isPayment(request)
                ? p2pPayment(store, request, account) : p2p.handle(request, account)));

        // No fields: the banks of the BANK rows of payees.tsv, once per code, as {code, name}.
        // TransferBankActivity reads "bank" before resultCode.
        server.route("/api/get-bank", request -> {
            List<Json> banks = new ArrayList<Json>();
            Set<String> seen = new HashSet<String>();
            for (Payee p : store.payees()) {
                if (p.kind.equals(Payee.KIND_BANK) && seen.add(p.code)) {
                    banks.add(Json.object().put("code", p.code).put("name", p.info("bank")));
                }
            }
            return Json.ok(Codes.BANKS_OK_DESC).put("bank", banks);
        });

        server.route(DONATION_PATH, server.withSession(Payments.byType(store, DONATION_PATH,
                (request, account) -> donationInquiry(store, request, account))));

        final SessionHandler cash = Payments.byType(store, CASH_PATH, (request, account) -> cashInquiry(store, request, account));
        server.route(CASH_PATH, server.withSession((request, account) -> {
            Json reply = cash.handle(request, account);
            if (isPayment(request) && Codes.OK.equals(reply.get("resultCode"))) {
                Transaction t = store.inquiry(request.get("transactionID")).transaction;
                String code = store.newReceiverCode();
                t.details.put("Kode Tarik Tunai", code);
                reply.put("receiverCode", code);
            }
            return reply;
        }));

        // Session fields and pin: "0" when the PIN is the account's, else GL-010.
        server.route("/api/check-pin", server.withSession((request, account) -> account.pinMatches(request.get("pin"))
                ? Json.ok(Codes.PIN_OK_DESC) : Json.result(Codes.WRONG_PIN, Codes.WRONG_PIN_DESC)));
    }

    private static boolean isPayment(Request request) {
        return Payments.PAYMENT.equals(request.get("transactionType").trim());
    }

    /**
     * Session fields, transactionType "1", destAccount (the receiver's email), amount. Only full
     * accounts transfer, as on /api/transfer-p2b. The reply adds destName.
     */
    static Json p2pInquiry(Store store, Request request, Account account) {
        if (!account.isFull()) {
            return Json.result(Codes.TRANSFER_NOT_ALLOWED, Codes.TRANSFER_NOT_ALLOWED_DESC);
        }
        long amount = request.amount("amount");
        if (amount <= 0) {
            return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
        }
        Account receiver = store.account(request.get("destAccount"));
        if (receiver == null || !receiver.active) {
            return Json.result(Codes.UNKNOWN_RECEIVER, Codes.UNKNOWN_RECEIVER_DESC);
        }
        if (receiver.balance() + amount > receiver.maxBalance()) {
            return Json.result(Codes.RECEIVER_FULL, Codes.RECEIVER_FULL_DESC);
        }
        Product product = store.product(P2P_PRODUCT);
        Inquiry q = new Inquiry(P2P_PATH, product);
        q.payee = new Payee(KIND_ACCOUNT, "", receiver.email, receiver.name, Collections.<String, String>emptyMap());
        q.billNumber = receiver.email;
        q.customerName = receiver.name;
        q.amount = amount;
        q.fee = product == null ? 0L : product.fee;
        q.code = "TRANSFER_P2P";
        q.title = "Transfer ke " + receiver.name;
        q.details.put("Email Tujuan", receiver.email);
        q.details.put("Nama", receiver.name);

        Json refused = Payments.checkBalance(account, q);
        if (refused != null) {
            return refused;
        }
        Payments.record(store, account, q);
        return Payments.inquiryReply(q).put("destName", receiver.name);
    }

    /** {@link Payments#pay}, then the receiver gets the amount and a credit line of its own. */
    static Json p2pPayment(Store store, Request request, Account account) {
        Inquiry q = store.inquiry(request.get("transactionID"));
        Account receiver = q == null || !q.path.equals(P2P_PATH) ? null : store.account(q.billNumber);
        if (receiver != null && q.transaction.isPending() && receiver.balance() + q.amount > receiver.maxBalance()) {
            return Json.result(Codes.RECEIVER_FULL, Codes.RECEIVER_FULL_DESC);
        }
        Json reply = Payments.pay(store, request, account, P2P_PATH);
        if (receiver != null && Codes.OK.equals(reply.get("resultCode"))) {
            receiver.credit(q.amount);
            Transaction in = store.newTransaction(receiver);
            in.code = q.code;
            in.title = "Transfer dari " + account.name;
            in.flow = Transaction.FLOW_CREDIT;
            in.amount = q.amount;
            in.status = Transaction.STATUS_SUCCESS;
            in.time = q.transaction.time;
            in.details.put("Email Pengirim", account.email);
            in.details.put("Nama", account.name);
        }
        return reply;
    }

    /** Session fields, transactionType "1", productCode (a DONATION product), amount. The reply adds amount. */
    static Json donationInquiry(Store store, Request request, Account account) {
        Product p = store.product(request.get("productCode"));
        if (p == null) {
            return Json.result(Codes.UNKNOWN_PRODUCT, Codes.UNKNOWN_PRODUCT_DESC);
        }
        if (!p.is(Product.KIND_DONATION)) {
            return Json.result(Codes.WRONG_SERVICE, Codes.WRONG_SERVICE_DESC);
        }
        long amount = request.amount("amount");
        if (amount <= 0) {
            return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
        }
        Inquiry q = new Inquiry(DONATION_PATH, p);
        q.customerName = account.name;
        q.amount = amount;
        q.fee = p.fee;
        q.code = "DONASI";
        q.title = "Donasi " + p.name;
        q.details.put("Lembaga", p.name);

        Json refused = Payments.checkBalance(account, q);
        if (refused != null) {
            return refused;
        }
        Payments.record(store, account, q);
        return Payments.inquiryReply(q).put("amount", Long.toString(amount));
    }

    /**
     * Session fields, transactionType "1", amount. The reply adds amount, customerCode (idTmoney),
     * customerName and receiverCode, empty until the payment generates it.
     */
    static Json cashInquiry(Store store, Request request, Account account) {
        long amount = request.amount("amount");
        if (amount <= 0) {
            return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
        }
        Product product = store.product(CASH_PRODUCT);
        Inquiry q = new Inquiry(CASH_PATH, product);
        q.customerName = account.name;
        q.amount = amount;
        q.fee = product.fee;
        q.code = "TARIK_TUNAI";
        q.title = "Tarik Tunai";

        Json refused = Payments.checkBalance(account, q);
        if (refused != null) {
            return refused;
        }
        Payments.record(store, account, q);
        return Payments.inquiryReply(q).put("amount", Long.toString(amount))
                .put("customerCode", account.idTmoney)
                .put("customerName", account.name)
                .put("receiverCode", "");
    }
}
