package standin;

import java.util.Collections;

/**
 * The province and city lists of the upgrade form (UpgradeAkunActivity), from regions.tsv. The
 * screen reads the array before resultCode, so every reply carries it (empty on an error). No
 * session fields are sent, so none are checked.
 */
final class RegionApi {

    private RegionApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        // No fields: every province as {id, name}.
        server.route("/api/get-province", request -> Json.ok(Codes.REGIONS_OK_DESC)
                .put("province", Regions.toJson(store.regions().provinces())));

        // province (a province id): its cities as {id, name}.
        server.route("/api/get-city", request -> {
            Regions regions = store.regions();
            String province = request.get("province").trim();
            if (regions.province(province) == null) {
                return Json.result(Codes.UNKNOWN_PROVINCE, Codes.UNKNOWN_PROVINCE_DESC)
                        .put("city", Collections.emptyList());
            }
            return Json.ok(Codes.REGIONS_OK_DESC).put("city", Regions.toJson(regions.cities(province)));
        });
    }
}
