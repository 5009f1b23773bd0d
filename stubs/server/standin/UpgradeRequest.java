package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One account-upgrade (basic to full) request from /api/upgrade-request, with every customer
 * field as the app sent it. It stays PENDING until a test calls {@link Store#approveUpgrade}.
 */
public final class UpgradeRequest {

    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_APPROVED = "APPROVED";

    public final Account account;
    public final String customerName;
    /** "KTP", "SIM" or "PASPOR" as the screen sends it. */
    public final String customerIdType;
    public final String customerIdNumber;
    public final String customerAddress;
    public final String customerCityId;
    public final String customerProvinceId;
    /** Local time "yyyy-MM-dd HH:mm:ss" the request came in. */
    public final String time;
    /** Every form field of the request, as sent (session fields, terminal and apiKey too). */
    public final Map<String, String> form;
    public String status = STATUS_PENDING;

    UpgradeRequest(Account account, Request request, String time) {
        this.account = account;
        this.customerName = request.get("customerName");
        this.customerIdType = request.get("customerIdType");
        this.customerIdNumber = request.get("customerIdNumber");
        this.customerAddress = request.get("customerAddress");
        this.customerCityId = request.get("customerCityId");
        this.customerProvinceId = request.get("customerProvinceId");
        this.time = time;
        this.form = Collections.unmodifiableMap(new LinkedHashMap<String, String>(request.form()));
    }

    public boolean isPending() {
        return STATUS_PENDING.equals(status);
    }

    @Override
    public String toString() {
        return "UpgradeRequest(" + account.email + ", " + customerIdType + " " + customerIdNumber + ", city "
                + customerCityId + ", province " + customerProvinceId + ", " + status + ")";
    }
}
