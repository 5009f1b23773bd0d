package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The QR payment service (TmoneyApp.DimoBaseURL; the tests point it at this server). DimoActivity
 * posts JSON, not a form: {"type": ..., "contents": [{"id": name, "value": text}, ...]}, with
 * the header Authorization: Basic base64("DIMO_API_USERNAME:DIMO_API_PASSWORD"). Other
 * credentials answer QR-001.
 * <ul>
 * <li>/api/user-api-key, type "userAPIKey", contents idTmoney: "0" with a new userApiKey the first
 * time, FS-031 with the same key afterwards (DimoActivity stores the first, uses either). Errors
 * carry status, the dialog's header.</li>
 * <li>/api/inquiry, type "inquiry-ack", contents invoiceID, paidAmount, merchantName, ...,
 * pinCode, idTmoney, idFusion, token: GL-007 for no live session, GL-010 for a wrong PIN, GL-004
 * when the balance does not cover paidAmount; else the balance pays it and the transaction is
 * recorded.</li>
 * </ul>
 */
final class QrApi {

    static final String USERNAME = "DIMO_API_USERNAME";
    static final String PASSWORD = "DIMO_API_PASSWORD";

    private QrApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        server.route("/api/user-api-key", request -> {
            Map<String, String> contents = contents(request);
            if (contents == null) {
                return refused(request);
            }
            Account account = store.accountByIdTmoney(contents.get("idTmoney"));
            if (account == null) {
                return error(Codes.QR_UNKNOWN_USER, Codes.QR_UNKNOWN_USER_DESC);
            }
            String key = store.userApiKey(account);
            if (key != null) {
                return Json.result(Codes.USER_API_KEY_EXISTS, Codes.USER_API_KEY_EXISTS_DESC).put("userApiKey", key);
            }
            return Json.ok(Codes.USER_API_KEY_ISSUED_DESC).put("userApiKey", store.newUserApiKey(account));
        });

        server.route("/api/inquiry", request -> {
            Map<String, String> c = contents(request);
            if (c == null) {
                return refused(request);
            }
            Account account = store.checkSession(c.get("idTmoney"), c.get("idFusion"), c.get("token"));
            if (account == null) {
                return StandInServer.sessionExpired();
            }
            if (!account.pinMatches(c.get("pinCode"))) {
                return Json.result(Codes.WRONG_PIN, Codes.WRONG_PIN_DESC);
            }
            long amount = amount(c.get("paidAmount"));
            if (amount <= 0) {
                return Json.result(Codes.BAD_AMOUNT, Codes.BAD_AMOUNT_DESC);
            }
            String merchant = c.containsKey("merchantName") ? c.get("merchantName") : "";
            Inquiry q = new Inquiry("/api/inquiry", null);
            q.amount = amount;
            q.code = "PAY_BY_QR";
            q.title = "Pay by QR " + merchant;
            q.details.put("Merchant", merchant);
            q.details.put("ID Tagihan", String.valueOf(c.get("invoiceID")));
            if (!account.debit(amount)) {
                return Json.result(Codes.BALANCE_NOT_ENOUGH, Codes.BALANCE_NOT_ENOUGH_DESC);
            }
            Transaction t = Payments.record(store, account, q);
            t.status = Transaction.STATUS_SUCCESS;
            return Json.ok(Codes.PAYMENT_OK_DESC).put("lastBalance", Long.toString(account.balance()));
        });
    }

    private static Json error(String code, String desc) {
        return Json.result(code, desc).put("status", Codes.QR_STATUS_FAILED);
    }

    /** QR-001 for other credentials, else QR-002 (the body is not the JSON above). */
    private static Json refused(Request request) {
        return authorized(request) ? error(Codes.QR_BAD_BODY, Codes.QR_BAD_BODY_DESC)
                : error(Codes.QR_UNAUTHORIZED, Codes.QR_UNAUTHORIZED_DESC);
    }

    private static boolean authorized(Request request) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (USERNAME + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        return expected.equals(request.header("Authorization"));
    }

    /** The contents as id -> value, or null when not authorized or the body is not that JSON. */
    private static Map<String, String> contents(Request request) {
        if (!authorized(request)) {
            return null;
        }
        try {
            Object body = new JsonText(request.body).read();
            Object items = body instanceof Map ? ((Map<?, ?>) body).get("contents") : null;
            if (!(items instanceof List)) {
                return null;
            }
            Map<String, String> out = new LinkedHashMap<String, String>();
            for (Object item : (List<?>) items) {
                Map<?, ?> pair = (Map<?, ?>) item;
                out.put(String.valueOf(pair.get("id")), String.valueOf(pair.get("value")));
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long amount(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A small JSON reader: objects as Map, arrays as List, strings as String, other literals as written. */
    private static final class JsonText {
        private final String s;
        private int i;

        JsonText(String s) {
            this.s = s;
        }

        Object read() {
            Object value = value();
            space();
            if (i != s.length()) throw new IllegalArgumentException("text after the JSON value");
            return value;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                if (!next('}')) {
                    do {
                        space();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (next(','));
                    expect('}');
                }
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<Object>();
                if (!next(']')) {
                    do {
                        list.add(value());
                    } while (next(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            if (start == i) throw new IllegalArgumentException("no value at " + i);
            return s.substring(start, i);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            }
            return out.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean next(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
        }
    }
}
