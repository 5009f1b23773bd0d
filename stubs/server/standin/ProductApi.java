package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The product lists (products.tsv). No session fields are sent, so none are checked. The screens
 * read the "product" array before resultCode, so every reply carries it.
 */
final class ProductApi {

    private ProductApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        // Any of group, type, operator (each case-insensitive; a field not sent does not filter):
        // the matching products in file order as {code, name, type, group, operator}. PulsaPonsel
        // sends type AIRTIME + group SELULER; PulsaListrik and TagihanListrik group LISTRIK (the
        // postpaid product comes first: TagihanListrik uses item 0); VoucherGame/VoucherBelanja
        // type BILLING + group GAME/RETAIL (+ operator for the denominations); TagihanInternet
        // type BILLING + group INTERNET; the other bill screens group PDAM, TV, TRANSPORTASI,
        // KARTUKREDIT, KREDIT, TELEPON (Finpay first: TagihanFinpay uses item 0), Asuransi;
        // DonasiActivity nothing (every product; it keeps type DONATION).
        server.route("/api/get-product", request -> {
            List<Json> items = new ArrayList<Json>();
            for (Product p : store.products()) {
                if (wanted(request, "group", p.group) && wanted(request, "type", p.type)
                        && wanted(request, "operator", p.operator)) {
                    items.add(p.toJson());
                }
            }
            return Json.ok(Codes.PRODUCTS_OK_DESC).put("product", items);
        });

        // code: [{code, name, value: ["5000", ...]}] with the product's nominals (empty for a
        // product sold without one). PulsaPonsel and PulsaListrik keep the values of the item whose
        // name is the selected product's name; VoucherWifi sends code WIFIID.
        server.route("/api/get-product/nominal", request -> {
            Product p = store.product(request.get("code"));
            if (p == null) {
                return Json.result(Codes.UNKNOWN_PRODUCT, Codes.UNKNOWN_PRODUCT_DESC)
                        .put("product", Collections.emptyList());
            }
            List<String> values = new ArrayList<String>();
            for (Long n : p.nominals) {
                values.add(Long.toString(n));
            }
            return Json.ok(Codes.PRODUCTS_OK_DESC).put("product", Collections.singletonList(
                    Json.object().put("code", p.code).put("name", p.name).put("value", values)));
        });
    }

    private static boolean wanted(Request request, String field, String value) {
        String wanted = request.get(field).trim();
        return wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }
}
