package unnamed;

/**
 * Thrown while a received frame is handled when the link must be closed.
 */
public class ConnectionException extends RuntimeException {
    /**
     * Unchecked, so frame handlers can throw it without declaring it.
     */
    public ConnectionException(String message) {
        super(message);
    }
}
