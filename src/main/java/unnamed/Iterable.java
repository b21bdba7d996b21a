/*
 * Keeps objects in a circular doubly linked list that always contains its own sentinel node.
 * Insertions at either end return the new node, so callers can remove it later in constant time
 * with remove or unlink. Every read returns null instead of the sentinel, which marks both ends.
 * The alias methods at the end only delegate to the core operations.
 */
package unnamed;

// doubly linked list around a sentinel node; head.next is the first node, head.prev the last
public class Iterable {
	
	public final synchronized ListNode peekFirst() {
		ListNode node;
		if ((node = head.next) == head) return null;
		return node;
	}
	
	public final boolean isLinked() {
		// Not synchronized; in a consistent list either test holding means the list is empty.
		return head.next == head || head.prev == head;
	}
	
	public final synchronized ListNode peekLast() {
		ListNode node;
		if ((node = head.prev) == head) return null;
		return node;
	}
	
	public final synchronized ListNode addFirst(Object data) {
		// The node is built already pointing at the old first node and the sentinel; the next two
		// lines make both neighbours point back to it.
		ListNode node = new ListNode(data, head.next, head);
		node.prev.next = node;
		node.next.prev = node;
		return node;
	}
	
	public final synchronized ListNode addLast(Object data) {
		ListNode node = new ListNode(data, head, head.prev);
		node.prev.next = node;
		node.next.prev = node;
		return node;
	}
	
	public final synchronized ListNode next(ListNode node) {
		if (node == null) return null;
		// Stops before the sentinel, so walking with next ends in null rather than looping
		// forever.
		if (node.next == head) return null;
		else return node.next;
	}
	
	public final synchronized void clear() {
		// Removes from the tail until peekLast reports empty, then resets the sentinel's links.
		for (ListNode node = peekLast(); node != null;) {
			remove(node);
			node = peekLast();
		}
		head.next = head.prev = head;
	}
	
	public final synchronized void remove(ListNode node) {
		// Only the neighbours are relinked; the removed node keeps its own prev and next.
		node.prev.next = node.next;
		node.next.prev = node.prev;
	}

	public Iterable() {
		// A self-linked sentinel is the empty state that peekFirst, peekLast and isEmpty test for.
		head.next = head.prev = head;
	}
	private ObjectPool pool = new ObjectPool();
	private boolean mutex = false;
	
	private ListNode head = new ListNode("head", null, null);
	
	// the names ObjectList's callers use for the same operations

	public final ListNode add(Object data) {
		return addLast(data);
	}

	public final ListNode first() {
		return peekFirst();
	}

	public final ListNode getFirst() {
		return peekFirst();
	}

	public final ListNode getLast() {
		return peekLast();
	}

	public final ListNode getNext(ListNode node) {
		return next(node);
	}

	public final synchronized boolean isEmpty() {
		return head.next == head;
	}

	public final ListNode append(Object data) {
		return addLast(data);
	}

	public final void unlink(ListNode node) {
		remove(node);
	}
}
