/*
 * Pairs a packet with the System.currentTimeMillis value taken when this holder was created.
 */
package unnamed;

public final class TimestampedRef {

	protected final Packet owner;

	protected final long createdAt;

	public TimestampedRef(final NetworkClient networkclient, final Packet packet) {
		super();
		this.owner = packet;
		this.createdAt = System.currentTimeMillis();
	}
}
