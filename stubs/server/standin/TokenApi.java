package standin;

/**
 * Payment-token reservation (BuatTokenActivity; StatusTransaksiTokenActivity shows the result).
 * A wrong PIN answers GL-010, which the screen answers with its own text and an emptied PIN box.
 */
final class TokenApi {

    private TokenApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();

        // Session fields and pin: a fresh 8-digit tokenCode and its tokenExpired
        // ("yyyy-MM-dd HH:mm:ss", 30 minutes on; Store.setReservedTokenTtlMillis changes it).
        server.route("/api/reserve-token", server.withSession((request, account) -> {
            if (!account.pinMatches(request.get("pin"))) {
                return Json.result(Codes.WRONG_PIN, Codes.WRONG_PIN_DESC);
            }
            ReservedToken token = store.reserveToken(account);
            return Json.ok(Codes.TOKEN_RESERVED_DESC)
                    .put("tokenCode", token.code)
                    .put("tokenExpired", token.expiry());
        }));
    }
}
