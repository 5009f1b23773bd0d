package standin;

/**
 * Answers an endpoint that needs a signed-in user. Wrap it with
 * {@link StandInServer#withSession(SessionHandler)}: the wrapper checks idTmoney, idFusion and
 * token against the live session and answers GL-007 itself when they are not valid, so the
 * handler only runs with the session's account.
 */
public interface SessionHandler {
    Json handle(Request request, Account account) throws Exception;
}
