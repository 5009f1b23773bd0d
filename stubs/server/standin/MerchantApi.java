package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The merchant service, from merchants.tsv, categories.tsv and promos.tsv. Every call is a GET
 * with its fields in the query string and answers {"status": 0, "data": ...} with the MCL_* /
 * MCT_* / MCP_* keys the screens read (all strings); "status": 1 with a "message" is the
 * service's failure (the screens then show nothing). Images are named under the server's
 * /images/ path. Where the call sends the device's lat/lng, each merchant carries MCL_DISTANCE,
 * the great-circle distance from that point as the screens show it ("850 m", "2.4 km"), and
 * lists come nearest first.
 * <ul>
 * <li>/api/merchants-promo: every promotion (home banners, merchant home pager); with promo_id,
 * that one promotion as an object (PromoMerchantActivity).</li>
 * <li>/api/merchants-recommended: the recommended merchants, no distance (MerchantKami).</li>
 * <li>/api/merchants-merchant: with merchant_id, one merchant as an object with MCT_NAME and its
 * promotions in MCL_PROMO (DetailMerchantActivity); with category_id, that category's merchants
 * (ListMerchantActivity); otherwise the merchants whose name holds keyword, any case (MerchantKami's
 * suggestions, SearchMerchantActivity; a blank keyword finds none).</li>
 * <li>/api/merchants-category: every category (CategoriesMerchantActivity).</li>
 * <li>/api/merchants-nearby: the merchants within {@link #NEARBY_KM} of lat/lng
 * (NearbyMerchantActivity).</li>
 * </ul>
 */
final class MerchantApi {

    static final double NEARBY_KM = 10.0;
    static final double EARTH_RADIUS_KM = 6371.0;

    private MerchantApi() {
    }

    static void register(StandInServer server) {
        final List<Map<String, String>> promos = Tsv.resource("promos.tsv",
                "id", "merchantId", "headline", "desc", "image", "status", "active", "inactive");
        final List<Map<String, String>> categories = Tsv.resource("categories.tsv",
                "id", "name", "desc", "image", "icon");
        final List<Map<String, String>> merchants = Tsv.resource("merchants.tsv", "id", "category", "name",
                "info", "address", "image", "contact", "open", "close", "lat", "lng", "recommended", "discount");

        server.route("/api/merchants-promo", request -> {
            if (request.has("promo_id")) {
                Map<String, String> promo = find(promos, request.get("promo_id"));
                return promo == null ? failed("Promo tidak ditemukan") : ok(promo(server, promo));
            }
            List<Json> data = new ArrayList<Json>();
            for (Map<String, String> promo : promos) {
                data.add(promo(server, promo));
            }
            return ok(data);
        });

        server.route("/api/merchants-recommended", request -> {
            List<Json> data = new ArrayList<Json>();
            for (Map<String, String> m : merchants) {
                if ("1".equals(m.get("recommended"))) data.add(merchant(server, m, null));
            }
            return ok(data);
        });

        server.route("/api/merchants-category", request -> {
            List<Json> data = new ArrayList<Json>();
            for (Map<String, String> c : categories) {
                data.add(Json.object().put("MCT_ID", c.get("id")).put("MCT_NAME", c.get("name"))
                        .put("MCT_DESC", c.get("desc"))
                        .put("MCT_IMAGES", image(server, c.get("image")))
                        .put("MCT_ICON", image(server, c.get("icon"))));
            }
            return ok(data);
        });

        server.route("/api/merchants-nearby", request -> {
            double[] here = point(request);
            if (here == null) return failed("Lokasi tidak valid");
            List<Map<String, String>> near = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : merchants) {
                if (km(here, m) <= NEARBY_KM) near.add(m);
            }
            return ok(nearestFirst(server, near, here));
        });

        server.route("/api/merchants-merchant", request -> {
            double[] here = point(request);
            if (here == null) return failed("Lokasi tidak valid");
            if (request.has("merchant_id")) {
                Map<String, String> m = find(merchants, request.get("merchant_id"));
                if (m == null) return failed("Merchant tidak ditemukan");
                List<Json> own = new ArrayList<Json>();
                for (Map<String, String> promo : promos) {
                    if (promo.get("merchantId").equals(m.get("id"))) own.add(promo(server, promo));
                }
                Map<String, String> category = find(categories, m.get("category"));
                return ok(merchant(server, m, here)
                        .put("MCT_NAME", category == null ? "" : category.get("name"))
                        .put("MCL_PROMO", own));
            }
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            String category = request.get("category_id").trim();
            String keyword = request.get("keyword").trim().toLowerCase(Locale.ROOT);
            for (Map<String, String> m : merchants) {
                boolean match = request.has("category_id") ? m.get("category").equals(category)
                        : !keyword.isEmpty() && m.get("name").toLowerCase(Locale.ROOT).contains(keyword);
                if (match) found.add(m);
            }
            return ok(nearestFirst(server, found, here));
        });
    }

    static Json promo(StandInServer server, Map<String, String> promo) {
        return Json.object()
                .put("MCP_ID", promo.get("id"))
                .put("MCL_ID", promo.get("merchantId"))
                .put("MCP_HEADLINE", promo.get("headline"))
                .put("MCP_DESC", promo.get("desc"))
                .put("MCP_IMAGES", image(server, promo.get("image")))
                .put("MCP_STATUS", promo.get("status"))
                .put("MCP_ACTIVE", promo.get("active"))
                .put("MCP_INACTIVE", promo.get("inactive"));
    }

    /** A merchant's keys; MCL_DISTANCE only when the device's point is known. */
    static Json merchant(StandInServer server, Map<String, String> m, double[] here) {
        Json json = Json.object()
                .put("MCL_ID", m.get("id"))
                .put("MCT_ID", m.get("category"))
                .put("MCL_NAME", m.get("name"))
                .put("MCL_INFO", m.get("info"))
                .put("MCL_ADDRESS", m.get("address"))
                .put("MCL_IMAGES", image(server, m.get("image")))
                .put("MCL_CONTACT", m.get("contact"))
                .put("MCL_OPEN_HOURS", m.get("open").isEmpty() ? null : m.get("open"))
                .put("MCL_CLOSE_HOURS", m.get("close").isEmpty() ? null : m.get("close"))
                .put("MCL_LATITUDE", m.get("lat"))
                .put("MCL_LONGITUDE", m.get("lng"))
                .put("MCL_RECOMMENDED", m.get("recommended"))
                .put("MCL_DISCOUNT", m.get("discount"));
        if (here != null) {
            json.put("MCL_DISTANCE", distance(km(here, m)));
        }
        return json;
    }

    private static List<Json> nearestFirst(StandInServer server, List<Map<String, String>> list, double[] here) {
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(list);
        sorted.sort(Comparator.comparingDouble(m -> km(here, m)));
        List<Json> data = new ArrayList<Json>();
        for (Map<String, String> m : sorted) {
            data.add(merchant(server, m, here));
        }
        return data;
    }

    /** The lat/lng the call sent, or null when either is missing or not a number. */
    private static double[] point(Request request) {
        try {
            return new double[] {Double.parseDouble(request.get("lat").trim()),
                    Double.parseDouble(request.get("lng").trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in km from the point to the merchant. */
    static double km(double[] here, Map<String, String> m) {
        double lat1 = Math.toRadians(here[0]);
        double lat2 = Math.toRadians(Double.parseDouble(m.get("lat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(m.get("lng")) - here[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** Under 1 km in whole metres ("850 m"), else km with one decimal ("2.4 km"). */
    static String distance(double km) {
        return km < 1.0 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km);
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String id) {
        for (Map<String, String> row : rows) {
            if (row.get("id").equals(id.trim())) return row;
        }
        return null;
    }

    private static String image(StandInServer server, String file) {
        return server.url() + "/images/" + file;
    }

    private static Json ok(Object data) {
        return Json.object().put("status", 0).put("data", data);
    }

    private static Json failed(String message) {
        return Json.object().put("status", 1).put("message", message);
    }
}
