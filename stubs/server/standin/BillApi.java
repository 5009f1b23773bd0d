package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /api/bill-payment: PLN prepaid tokens (PulsaListrik, KonfirmListrik), game and shopping
 * vouchers (VoucherGame/VoucherBelanja and their Konfirmasi screens) and every bill of
 * bills.tsv (the bayartagihan inquiry and Konfirmasi screens). The payment step is
 * {@link Payments#pay}: it pays the bill lines (a second inquiry then answers BL-002) and issues
 * the token (addInfo.info11) or the voucher fields of products.tsv's "issues" column.
 */
final class BillApi {

    static final String PATH = "/api/bill-payment";

    /** The groups whose screens send the amount the user typed (KartuKredit, Cicilan, Internet). */
    static final List<String> PARTIAL_GROUPS = Arrays.asList("KARTUKREDIT", "KREDIT", "INTERNET");

    /** The group of BPJS (TagihanBpjsActivity): the number ends with the months, "01".."12". */
    static final String INSURANCE_GROUP = "ASURANSI";

    /** BPJS's virtual account number is this followed by the BPJS number (addInfo.info1). */
    static final String BPJS_VA_PREFIX = "88888";

    private BillApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();
        server.route(PATH, server.withSession(Payments.byType(store, PATH,
                (request, account) -> inquiry(store, request, account))));
    }

    /** Session fields, transactionType "1", productCode, billNumber, and amount where the screen sends it. */
    static Json inquiry(Store store, Request request, Account account) {
        Product p = store.product(request.get("productCode"));
        if (p == null) {
            return Json.result(Codes.UNKNOWN_PRODUCT, Codes.UNKNOWN_PRODUCT_DESC);
        }
        Inquiry q = new Inquiry(PATH, p);
        Json refused;
        if (p.is(Product.KIND_TOKEN)) {
            refused = token(store, request, q);
        } else if (p.is(Product.KIND_VOUCHER)) {
            refused = voucher(request, account, q);
        } else if (p.is(Product.KIND_BILL)) {
            refused = bill(store, request, q);
        } else {
            refused = Json.result(Codes.WRONG_SERVICE, Codes.WRONG_SERVICE_DESC);
        }
        if (refused == null) {
            refused = Payments.checkBalance(account, q);
        }
        if (refused != null) {
            return refused;
        }
        Transaction t = Payments.record(store, account, q);
        addInfo(q, t);
        return Payments.inquiryReply(q);
    }

    /** PLN prepaid: billNumber is a meter/IDPEL of payees.tsv (kind METER, this product), amount a nominal. */
    private static Json token(Store store, Request request, Inquiry q) {
        Product p = q.product;
        long nominal = request.amount("amount");
        Json refused = Payments.checkNominal(p, nominal);
        if (refused != null) {
            return refused;
        }
        String number = request.get("billNumber").trim();
        Payee meter = store.payee(Payee.KIND_METER, p.code, number);
        if (meter == null) {
            return Json.result(Codes.UNKNOWN_METER, Codes.UNKNOWN_METER_DESC);
        }
        q.payee = meter;
        q.billNumber = number;
        q.customerName = meter.name;
        q.amount = nominal;
        q.fee = p.fee;
        q.code = "TOKEN_LISTRIK";
        q.title = "Pembelian Token Listrik " + Payments.rupiah(nominal);
        q.details.put("No. Meter/IDPEL", number);
        q.details.put("Nama", meter.name);
        q.details.put("Daya", meter.info("daya"));
        q.details.put("Nominal", Payments.rupiah(nominal));
        return null;
    }

    /** Game and shopping vouchers: the fixed price; billNumber is whatever the screen sends (the product code). */
    private static Json voucher(Request request, Account account, Inquiry q) {
        Product p = q.product;
        q.billNumber = request.get("billNumber").trim();
        q.customerName = account.name;
        q.amount = p.price;
        q.fee = p.fee;
        q.code = "VOUCHER_" + p.group.toUpperCase(Locale.ROOT);
        q.title = "Pembelian " + p.name;
        q.details.put("Produk", p.name);
        q.details.put("Penerbit", p.operator);
        return null;
    }

    /**
     * Bills: the open lines of bills.tsv for this product and billNumber. The amount is what is
     * owed; BPJS multiplies the members' monthly premiums by the months at the number's end; the
     * credit card, instalment and internet screens pay the typed amount (up to what is owed).
     */
    private static Json bill(Store store, Request request, Inquiry q) {
        Product p = q.product;
        String group = p.group.toUpperCase(Locale.ROOT);
        String number = request.get("billNumber").trim();
        int months = 0;
        if (INSURANCE_GROUP.equals(group)) {
            months = months(number);
            if (months == 0) {
                return Json.result(Codes.BAD_MONTHS, Codes.BAD_MONTHS_DESC);
            }
            number = number.substring(0, number.length() - 2);
        }
        List<Bill> lines = store.bills(p.code, number);
        if (lines.isEmpty()) {
            return Json.result(Codes.UNKNOWN_BILL, Codes.UNKNOWN_BILL_DESC);
        }
        long owed = 0;
        long monthly = 0;
        for (Bill b : lines) {
            if (!b.isPaid()) {
                q.bills.add(b);
                owed += b.outstanding();
                monthly += b.amount;
            }
        }
        if (q.bills.isEmpty()) {
            return Json.result(Codes.BILL_PAID, Codes.BILL_PAID_DESC);
        }
        if (PARTIAL_GROUPS.contains(group)) {
            if (!request.has("amount")) {
                return Json.result(Codes.MISSING_FIELD, Codes.MISSING_FIELD_DESC + "amount");
            }
            long amount = request.amount("amount");
            if (amount <= 0) {
                return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
            }
            if (amount > owed) {
                return Json.result(Codes.OVER_BILL, Codes.OVER_BILL_DESC + Payments.rupiah(owed));
            }
            q.amount = amount;
            q.partial = true;
        } else if (months > 0) {
            q.amount = monthly * months;
        } else {
            q.amount = owed;
        }
        Bill first = q.bills.get(0);
        q.billNumber = number;
        q.customerName = first.name;
        q.fee = p.fee;
        q.code = "TAGIHAN_" + group;
        q.title = "Pembayaran " + p.name;
        q.details.put("Nomor Pelanggan", number);
        q.details.put("Nama", first.name);
        if (months > 0) {
            q.details.put("Jumlah Bulan", Integer.toString(months));
        } else {
            q.details.put("Periode", Payments.periods(q.bills));
        }
        q.details.put("Biller", p.name);
        q.months = months;
        return null;
    }

    /** The months BPJS's number ends with (1..12), or 0. */
    private static int months(String number) {
        if (number.length() < 3) return 0;
        String tail = number.substring(number.length() - 2);
        if (!Character.isDigit(tail.charAt(0)) || !Character.isDigit(tail.charAt(1))) return 0;
        int months = Integer.parseInt(tail);
        return months >= 1 && months <= 12 ? months : 0;
    }

    /**
     * The addInfo the inquiry screens read (every inquiry carries addInfo):
     * PLN prepaid: info1 daya, info2 reff (the refNo), info3 month ("MAR 2018");
     * PLN postpaid (LISTRIK): info1 daya, info2 reff, info3 periods, info4 stand meter
     * (first start - last end), info5 [{detail1 period, detail2 stand meter, detail3 amount (a
     * number)}] one per month;
     * BPJS (Asuransi): info1 virtual account, info2 reff, info3 months, info4 [{detail1 member
     * number, detail2 branch, detail3 member name, detail4 monthly premium, detail5 remainder
     * (numbers)}] one per member;
     * TRANSPORTASI: KAI train_name, train_number, train_seat; Lion Group info [{carrier,
     * flight_number, from, to}] and pnr_code;
     * other bills: info1 the periods (TagihanTv reads it), plus the line's info fields.
     */
    private static void addInfo(Inquiry q, Transaction t) {
        Product p = q.product;
        Json info = q.addInfo;
        String group = p.group.toUpperCase(Locale.ROOT);
        if (p.is(Product.KIND_TOKEN)) {
            info.put("info1", q.payee.info("daya"))
                    .put("info2", t.refNo)
                    .put("info3", new SimpleDateFormat("MMM yyyy", new Locale("id")).format(new Date())
                            .toUpperCase(Locale.ROOT));
            return;
        }
        if (!p.is(Product.KIND_BILL)) {
            return;
        }
        Bill first = q.bills.get(0);
        Bill last = q.bills.get(q.bills.size() - 1);
        if (group.equals("LISTRIK")) {
            List<Json> months = new ArrayList<Json>();
            for (Bill b : q.bills) {
                months.add(Json.object().put("detail1", b.period).put("detail2", value(b.info, "meter"))
                        .put("detail3", b.amount));
            }
            info.put("info1", value(first.info, "daya"))
                    .put("info2", t.refNo)
                    .put("info3", Payments.periods(q.bills))
                    .put("info4", before(value(first.info, "meter")) + "-" + after(value(last.info, "meter")))
                    .put("info5", months);
        } else if (group.equals(INSURANCE_GROUP)) {
            List<Json> members = new ArrayList<Json>();
            for (Bill b : q.bills) {
                members.add(Json.object().put("detail1", value(b.info, "peserta"))
                        .put("detail2", value(b.info, "cabang"))
                        .put("detail3", b.name)
                        .put("detail4", b.amount)
                        .put("detail5", Tsv.amount(b.info, "sisa", Bill.FILE)));
            }
            info.put("info1", BPJS_VA_PREFIX + q.billNumber)
                    .put("info2", t.refNo)
                    .put("info3", Integer.toString(q.months))
                    .put("info4", members);
        } else if (group.equals("TRANSPORTASI") && first.info.containsKey("carrier")) {
            info.put("info", java.util.Collections.singletonList(Json.object()
                    .put("carrier", value(first.info, "carrier"))
                    .put("flight_number", value(first.info, "flight_number"))
                    .put("from", value(first.info, "from"))
                    .put("to", value(first.info, "to"))))
                    .put("pnr_code", value(first.info, "pnr_code"));
        } else {
            info.put("info1", Payments.periods(q.bills));
            for (Map.Entry<String, String> e : first.info.entrySet()) {
                info.put(e.getKey(), e.getValue());
            }
        }
    }

    private static String value(Map<String, String> info, String key) {
        String v = info.get(key);
        return v == null ? "" : v;
    }

    private static String before(String range) {
        int dash = range.indexOf('-');
        return dash < 0 ? range : range.substring(0, dash);
    }

    private static String after(String range) {
        int dash = range.indexOf('-');
        return dash < 0 ? range : range.substring(dash + 1);
    }
}
