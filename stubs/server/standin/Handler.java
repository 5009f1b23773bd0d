package standin;

/** Answers one endpoint: computes the JSON reply from the request and the store. */
public interface Handler {
    Json handle(Request request) throws Exception;
}
