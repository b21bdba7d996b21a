package unnamed;

/**
 * Receives the outcome of an HttpFetcher request: status code, body, error text and headers.
 */
public interface Callback {
    /**
     * id carries the status code; the other arguments are the body, the error text and the
     * headers.
     */
    void onResponse(int id, byte[] data, String errorMessage, String headers);
}
