/*
 * Doubly linked list node holding one value with prev and next links; toString delegates to the
 * value.
 */
package unnamed;

public final class ListNode {
	protected ListNode prev;
	protected ListNode next;
	protected Object value;

	protected ListNode(Object value, ListNode next, ListNode prev) {
		this.value = value;
		this.next = next;
		this.prev = prev;
	}

	public final String toString() {
		return this.value.toString();
	}

	public final Object getValue() {
		return this.value;
	}
}
