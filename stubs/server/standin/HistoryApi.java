package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * /api/transaction-report (LaporanHistoriActivity): the account's transactions made through the
 * stand-in (purchases, bills, transfers; not the PENDING inquiries never paid), newest first,
 * whose day ("yyyy-MM-dd" of their time) lies between startDate and stopDate, both included.
 * With limit, offset is the page index (the screen sends 0, 1, 2, ... with limit 15) and the
 * reply holds that page; without limit (the screen's counting pass) it holds them all. A range
 * with none answers TH-001. The screen shows every non-"0" reply with messageType as its header,
 * so every error carries it, the session error too.
 */
final class HistoryApi {

    private HistoryApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();
        final Handler handler = server.withSession((request, account) -> report(store, request, account));
        server.route("/api/transaction-report", request -> {
            Json reply = handler.handle(request);
            if (!Codes.OK.equals(reply.get("resultCode"))) {
                reply.put("messageType", Codes.MSG_HISTORY);
            }
            return reply;
        });
    }

    /** Session fields, startDate, stopDate ("yyyy-MM-dd"), offset, and limit on the page pass. */
    static Json report(Store store, Request request, Account account) {
        String start = request.get("startDate").trim();
        String stop = request.get("stopDate").trim();
        List<Transaction> found = new ArrayList<Transaction>();
        for (Transaction t : store.transactions(account)) {
            String day = t.time.substring(0, 10);
            if (!t.isPending() && day.compareTo(start) >= 0 && day.compareTo(stop) <= 0) found.add(t);
        }
        if (found.isEmpty()) {
            return Json.result(Codes.HISTORY_EMPTY, Codes.HISTORY_EMPTY_DESC);
        }
        Collections.reverse(found);
        long limit = request.amount("limit");
        if (limit > 0) {
            long from = Math.max(0, request.amount("offset")) * limit;
            found = found.subList((int) Math.min(from, found.size()), (int) Math.min(from + limit, found.size()));
        }
        List<Json> records = new ArrayList<Json>();
        for (Transaction t : found) {
            records.add(record(t));
        }
        return Json.ok(Codes.HISTORY_OK_DESC).put("record", records);
    }

    /** One record; its first four detail lines as detail_N with their labels as detitle_N ("" when fewer). */
    static Json record(Transaction t) {
        Json detail = Json.object();
        Json detitle = Json.object();
        List<Map.Entry<String, String>> lines = new ArrayList<Map.Entry<String, String>>(t.details.entrySet());
        for (int i = 1; i <= 4; i++) {
            boolean has = i <= lines.size();
            detitle.put("detitle_" + i, has ? lines.get(i - 1).getKey() : "");
            detail.put("detail_" + i, has ? plainAmount(lines.get(i - 1).getValue()) : "");
        }
        return Json.object()
                .put("trans_id", t.id)
                .put("ref_no", t.refNo)
                .put("trans_code", t.code)
                .put("trans_title", t.title)
                .put("flow", t.flow)
                .put("amount", Long.toString(t.amount))
                .put("fee", Long.toString(t.fee))
                .put("eup", Long.toString(t.total()))
                .put("trans_time", t.time)
                .put("status", t.status)
                .put("detail", detail)
                .put("detitle", detitle);
    }

    /** Amounts go out as plain integer strings: a detail written "10.000" is sent as "10000". */
    private static String plainAmount(String value) {
        return value.matches("\\d{1,3}(\\.\\d{3})+") ? value.replace(".", "") : value;
    }
}
