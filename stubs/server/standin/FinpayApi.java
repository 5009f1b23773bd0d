package standin;

/**
 * /api/finpay-payment (TambahSaldoActivity; StatusTambahSaldoActivity shows the code): issues a
 * Finpay payment code for topping up the balance, kept in the Store
 * ({@link Store#finpayCodes(Account)}). The screen shows every non-"0" reply as a dialog with
 * messageType as its header, so every error here carries messageType, the session error too.
 */
final class FinpayApi {

    static final long MIN_AMOUNT = 10000L;

    private FinpayApi() {
    }

    static void register(StandInServer server) {
        final Store store = server.store();
        final Handler handler = server.withSession((request, account) -> topUp(store, request, account));
        server.route("/api/finpay-payment", request -> {
            Json reply = handler.handle(request);
            if (!Codes.OK.equals(reply.get("resultCode")) && reply.get("messageType") == null) {
                reply.put("messageType", Codes.MSG_TOPUP);
            }
            return reply;
        });
    }

    /**
     * Session fields, amount (10000, 50000, 100000 or typed; at least 10000, and the balance plus it
     * within the account's maximum): payment_code (12 digits) and timeout_duration (minutes, "180"),
     * plus amount and expired ("yyyy-MM-dd HH:mm:ss").
     */
    static Json topUp(Store store, Request request, Account account) {
        long amount = request.amount("amount");
        if (amount < MIN_AMOUNT) {
            return Json.result(Codes.TOPUP_TOO_SMALL, Codes.TOPUP_TOO_SMALL_DESC);
        }
        if (account.balance() + amount > account.maxBalance()) {
            return Json.result(Codes.TOPUP_OVER_MAX, Codes.TOPUP_OVER_MAX_DESC
                    + Payments.rupiah(account.maxBalance()));
        }
        FinpayCode code = store.newFinpayCode(account, amount);
        return Json.ok(Codes.FINPAY_OK_DESC)
                .put("payment_code", code.code)
                .put("timeout_duration", Long.toString(store.finpayTtlMillis() / 60000L))
                .put("amount", Long.toString(amount))
                .put("expired", code.expiry());
    }
}
