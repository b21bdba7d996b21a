package unnamed;

// Callback interface for delivered results, clearing a result and selecting an index.
public interface ResultHandler {

	public void handleResult(Packet packet);

	public void clearResult();

	public void select(int data);

}
