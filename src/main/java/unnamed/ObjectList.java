package unnamed;

/**
 * The linked list under the name the send queue, the map layers and the unit lists use; it is used
 * as a monitor by NetworkClient.
 */
public final class ObjectList extends Iterable {
}
