package standin;

import java.util.Locale;

/**
 * /api/topup-prepaid: phone credit (PulsaPonselActivity, KonfirmPulsaActivity) and WIFI.ID
 * vouchers (VoucherWifiActivity, VoucherWifiKonfirmasiActivity), i.e. the NOMINAL products. The
 * payment step is {@link Payments#pay}; a WIFI.ID payment issues "User Name", "Password" and
 * "Expired Time" into addInfo.
 */
final class PurchaseApi {

    static final String PATH = "/api/topup-prepaid";

    private PurchaseApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();
        server.route(PATH, server.withSession(Payments.byType(store, PATH,
                (request, account) -> inquiry(store, request, account))));
    }

    /**
     * Session fields, transactionType "1", productCode, billNumber (the phone number; "WIFIID" from
     * the WIFI screen), amount (one of the product's nominals, no dots). The phone number of phone
     * credit must be a mobile number ("62..." and "+62..." count as "0...") with one of the
     * operator's prefixes.
     */
    static Json inquiry(Store store, Request request, Account account) {
        Product p = store.product(request.get("productCode"));
        if (p == null) {
            return Json.result(Codes.UNKNOWN_PRODUCT, Codes.UNKNOWN_PRODUCT_DESC);
        }
        if (!p.is(Product.KIND_NOMINAL)) {
            return Json.result(Codes.WRONG_SERVICE, Codes.WRONG_SERVICE_DESC);
        }
        long nominal = request.amount("amount");
        Json refused = Payments.checkNominal(p, nominal);
        if (refused != null) {
            return refused;
        }
        String number = request.get("billNumber").trim();
        boolean phoneCredit = "SELULER".equalsIgnoreCase(p.group);
        if (phoneCredit) {
            String phone = AccountChangesApi.phoneKey(number);
            if (phone == null) {
                return Json.result(Codes.BAD_PHONE, Codes.BAD_PHONE_DESC);
            }
            if (!p.prefixes.isEmpty() && !hasPrefix(phone, p)) {
                return Json.result(Codes.WRONG_OPERATOR, Codes.WRONG_OPERATOR_DESC + p.operator);
            }
        }

        Inquiry q = new Inquiry(PATH, p);
        q.billNumber = number;
        q.customerName = account.name;
        q.amount = nominal;
        q.fee = p.fee;
        q.code = phoneCredit ? "PULSA" : "VOUCHER_" + p.group.toUpperCase(Locale.ROOT);
        q.title = "Pembelian " + p.name + " " + Payments.rupiah(nominal);
        if (phoneCredit) {
            q.details.put("Nomor HP", number);
            q.details.put("Operator", p.operator);
        } else {
            q.details.put("Produk", p.name);
        }
        q.details.put("Nominal", Payments.rupiah(nominal));

        refused = Payments.checkBalance(account, q);
        if (refused != null) {
            return refused;
        }
        Payments.record(store, account, q);
        return Payments.inquiryReply(q);
    }

    private static boolean hasPrefix(String phone, Product p) {
        for (String prefix : p.prefixes) {
            if (phone.startsWith(prefix)) return true;
        }
        return false;
    }
}
