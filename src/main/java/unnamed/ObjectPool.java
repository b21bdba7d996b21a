/*
 * Holds a backing array whose size is rounded up to a power of two, with an upper limit raised to
 * at least that size; the default constructor asks for 32 with limit 1024.
 */
package unnamed;

public final class ObjectPool {
    private Object[] items;
    private int size = 0;
    private int capacity = 1;
    private int maxCapacity = 32;
    private long lastTime = 0L;
    private long startTime = 0L;

    public ObjectPool() {
        this(32, 1024);
    }

    private ObjectPool(int initialCapacity, int limit) {
        this.capacity = 1;
        // Doubling from 1 rounds the capacity up: 20 becomes 32, while 32 stays 32.
        while (this.capacity < initialCapacity) {
            this.capacity <<= 1;
        }
        this.maxCapacity = limit;
        if (this.maxCapacity < this.capacity) {
            this.maxCapacity = this.capacity;
        }
        this.items = new Object[this.capacity];
        this.size = 0;
    }

}
