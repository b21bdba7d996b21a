package unnamed;

/**
 * Source of list entries that a SelectList asks for when it refreshes.
 */
public interface ItemDataSource {
    /**
     * Returns the entries to list for the given source.
     */
    Object[] getItems(Object source);
}
