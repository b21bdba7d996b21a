/*
 * Wraps a linked list as a stack: push, pop and peek work at the front, while offer appends at the
 * back and removeOldest drops the back element. A separate counter answers size() without walking
 * the list, whereas isEmpty asks the list itself.
 */
package unnamed;

/**
 * Object stack
 */
public final class ObjectQueue {
	private Iterable queue = new Iterable();

	/**
	 * Kept beside the list so size() is O(1); clear() resets it to zero.
	 */
	private int count = 0;

    public final void push(Object val) {
        queue.addFirst(val);
        this.count++;
    }

	public final Object pop() {
		ListNode listnode;

		if ((listnode = this.queue.getFirst()) == null) {
			return null;
		}

		this.queue.remove(listnode);
		this.count--;

		return listnode.value;
	}

	public final int size() {
		return this.count;
	}

    public final boolean isEmpty() {
        return this.queue.isEmpty();
    }

	public final void clear() {
		this.queue.clear();
		this.count = 0;
	}

    public final Object peek() {
	    if (this.count <= 0) return null;

	    ListNode first = this.queue.getFirst();
	    if (first == null) return null;

	    Object top = first.value;

	    return top;
    }

    public final void offer(Object val) {
        this.queue.addLast(val);
        this.count++;
    }

	/**
	 * Removes from the back, the end that offer writes to; it does nothing on an empty list.
	 */
	public final void removeOldest() {
		ListNode elem;

		if ((elem = this.queue.getLast()) == null) {
			return;
		}

		this.queue.remove(elem);
		this.count--;
	}

	/**
	 * Walks index steps from the front. An index at or past count yields null, and a negative
	 * index skips the loop and returns the front value.
	 */
	public final Object get(int index) {
		if (this.count <= index) {
			return null;
		}
		ListNode listnode;
		if ((listnode = this.queue.getFirst()) == null) {
			return null;
		}

		for (int i = 0; i < index; i++) {
			if ((listnode = this.queue.getNext(listnode)) == null) {
				return null;
			}
		}
		return listnode.value;
	}
}
