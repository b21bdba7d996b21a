/*
 * Singly linked entry holding a long key, its value, a precomputed int hash and the next node. It
 * offers read-only accessors and a "key=value" string form.
 */
package unnamed;

public final class LinkNode {
    long key;
    Object value;
    int hash;
    LinkNode next;

    LinkNode(int hash, long key, Object value, LinkNode next) {
        this.value = value;
        this.next = next;
        this.key = key;
        this.hash = hash;
    }

    public final long getKey() {
        return this.key;
    }

    public final Object getValue() {
        return this.value;
    }

    public final LinkNode getNext() {
        return this.next;
    }

    public final String toString() {
        return new StringBuffer().append(this.key).append("=").append(this.value).toString();
    }
}
