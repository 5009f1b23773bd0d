package standin;

/**
 * /api/transfer-p2b: GO-PAY top-up (TopUpGoPayActivity, KonfirmTopUpGoPayActivity) and transfer
 * to a bank account (TransferBankActivity, TransferBankKonfirmasiActivity), to the GO-PAY
 * customers and bank accounts of payees.tsv. The fee is the one of product GOPAY or TRFBANK in
 * products.tsv. Only full (type "2") accounts may transfer, as the screens only offer it to them.
 * The payment step is {@link Payments#pay}; it compares the amount, not bankAccount (the GO-PAY
 * confirmation screen sends the bank code there).
 */
final class TransferApi {

    static final String PATH = "/api/transfer-p2b";

    /** TopUpGoPayActivity sends bankAccount "898" + the phone number (bankCode "013"). */
    static final String GOPAY_PREFIX = "898";
    static final String GOPAY_PRODUCT = "GOPAY";
    static final String BANK_PRODUCT = "TRFBANK";
    static final long MIN_AMOUNT = 10000L;

    private TransferApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();
        server.route(PATH, server.withSession(Payments.byType(store, PATH,
                (request, account) -> inquiry(store, request, account))));
    }

    /**
     * Session fields, transactionType "1", bankCode, bankAccount, amount, description,
     * thirdpartyEmail (may be empty). An account "898" + phone under a bank code that GO-PAY rows
     * of payees.tsv use is a GO-PAY top-up; anything else a bank account.
     */
    static Json inquiry(Store store, Request request, Account account) {
        if (!account.isFull()) {
            return Json.result(Codes.TRANSFER_NOT_ALLOWED, Codes.TRANSFER_NOT_ALLOWED_DESC);
        }
        long amount = request.amount("amount");
        if (amount <= 0) {
            return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
        }
        if (amount < MIN_AMOUNT) {
            return Json.result(Codes.TRANSFER_TOO_SMALL, Codes.TRANSFER_TOO_SMALL_DESC);
        }
        String bankCode = request.get("bankCode").trim();
        String number = request.get("bankAccount").trim();
        boolean gopay = number.startsWith(GOPAY_PREFIX) && usesCode(store, Payee.KIND_GOPAY, bankCode);
        Payee payee;
        if (gopay) {
            payee = store.payee(Payee.KIND_GOPAY, bankCode, number.substring(GOPAY_PREFIX.length()));
            if (payee == null) {
                return Json.result(Codes.UNKNOWN_GOPAY, Codes.UNKNOWN_GOPAY_DESC);
            }
        } else {
            if (!usesCode(store, Payee.KIND_BANK, bankCode)) {
                return Json.result(Codes.UNKNOWN_BANK, Codes.UNKNOWN_BANK_DESC);
            }
            payee = store.payee(Payee.KIND_BANK, bankCode, number);
            if (payee == null) {
                return Json.result(Codes.UNKNOWN_BANK_ACCOUNT, Codes.UNKNOWN_BANK_ACCOUNT_DESC);
            }
        }
        Product product = store.product(gopay ? GOPAY_PRODUCT : BANK_PRODUCT);

        Inquiry q = new Inquiry(PATH, product);
        q.payee = payee;
        q.billNumber = number;
        q.customerName = payee.name;
        q.amount = amount;
        q.fee = product == null ? 0L : product.fee;
        q.description = request.get("description");
        q.email = request.get("thirdpartyEmail");
        if (gopay) {
            q.code = "TOPUP_GOPAY";
            q.title = "Top Up GO-PAY " + payee.number;
            q.details.put("Nomor HP", payee.number);
        } else {
            q.code = "TRANSFER_BANK";
            q.title = "Transfer ke " + payee.info("bank") + " " + payee.number;
            q.details.put("Bank", payee.code + " - " + payee.info("bank"));
            q.details.put("Nomor Rekening", payee.number);
        }
        q.details.put("Nama", payee.name);
        q.details.put("Keterangan", q.description);
        if (!q.email.trim().isEmpty()) {
            q.details.put("Email", q.email.trim());
        }

        Json refused = Payments.checkBalance(account, q);
        if (refused != null) {
            return refused;
        }
        Payments.record(store, account, q);
        return Payments.inquiryReply(q);
    }

    private static boolean usesCode(Store store, String kind, String code) {
        for (Payee p : store.payees()) {
            if (p.kind.equals(kind) && p.code.equals(code)) return true;
        }
        return false;
    }
}
