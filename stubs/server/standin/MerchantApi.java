package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The merchant service's promotion feed (/api/merchants-promo), from promos.tsv: the home
 * banners and the merchant home's pager. Like the other merchant calls it is a GET that answers
 * {"status": 0, "data": [...]} with the MCP_* keys the screens read; images are named under
 * the server's /images/ path.
 */
final class MerchantApi {

    private MerchantApi() {
    }

    static void register(StandInServer server) {
        final List<Map<String, String>> promos = Tsv.resource("promos.tsv",
                "id", "merchantId", "headline", "desc", "image", "status", "active", "inactive");

        server.route("/api/merchants-promo", request -> {
            List<Json> data = new ArrayList<Json>();
            for (Map<String, String> promo : promos) {
                data.add(promo(server, promo));
            }
            return Json.object().put("status", 0).put("data", data);
        });
    }

    static Json promo(StandInServer server, Map<String, String> promo) {
        return Json.object()
                .put("MCP_ID", promo.get("id"))
                .put("MCL_ID", promo.get("merchantId"))
                .put("MCP_HEADLINE", promo.get("headline"))
                .put("MCP_DESC", promo.get("desc"))
                .put("MCP_IMAGES", server.url() + "/images/" + promo.get("image"))
                .put("MCP_STATUS", promo.get("status"))
                .put("MCP_ACTIVE", promo.get("active"))
                .put("MCP_INACTIVE", promo.get("inactive"));
    }
}
