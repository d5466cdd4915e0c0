/*
 * Serves three uses from one class, picked by the constructor and recorded in kind, with items and
 * size read differently for each. Kind 0 is a fixed-capacity stack of reusable objects used
 * through pop and release; kind 1 holds ten int slots with size as a bitmask of the set ones; kind
 * 2 pairs a number with a message for toString. A method used on the wrong kind can fail on its
 * cast with ClassCastException.
 */
package app.pool;

public class ObjectPool<T> {
    // 0: object pool backed by Object[], 1: int settings backed by int[], 2: numbered message backed by a String
    public final int kind;
    public Object items;
    public int size;

    public ObjectPool(int size, String name) {
        this.kind = 2;
        this.size = size;
        this.items = name;
    }

    public ObjectPool(int size, String format, Object[] formatArgs) {
        this.kind = 2;
        this.items = String.format(format, formatArgs);
        this.size = size;
    }

    public ObjectPool() {
        this.kind = 1;
        int[] values;
        values = new int[10];
        this.items = values;
    }

    public ObjectPool(int maxPoolSize) {
        this.kind = 0;
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxPoolSize];
    }

    // Entry 7 when its bit is set, otherwise 65535
    public final int getLimit() {
        int setBits = size;
        // 128 is bit 7: after setEntry(7, 500) this returns 500, and before that 65535.
        return (setBits & 128) != 0 ? ((int[]) this.items)[7] : 65535;
    }

    // Stores the value and marks its index as set; indexes out of range are ignored
    public final ObjectPool<T> setEntry(int index, int value) {
        if (index >= 0) {
            int[] values = (int[]) items;
            if (index < values.length) {
                // size serves as the set mask, so setEntry(3, x) ORs in 8; setting an index again
                // keeps its bit and overwrites the value.
                size = 1 << index | size;
                values[index] = value;
            }
        }
        return this;
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 2:
                return size + ": " + (String) this.items;
            default:
                return super.toString();
        }
    }

    public T pop() {
        int count = size;
        if (count > 0) {
            int last = count - 1;
            Object[] array = (Object[]) items;
            Object instance = array[last];
            array[last] = null;
            size = count - 1;
            return (T) instance;

        } else {
            return null;
        }
    }

    public boolean release(T instance) {
        boolean released = false;

        int i;
        label24: {
            // Identity, not equals, decides whether the instance is already pooled; i is then
            // reused as the found flag.
            for(i = 0; i < this.size; ++i) {
                if (((Object[])this.items)[i] == instance) {
                    i = 1;
                    break label24;
                }
            }
            i = 0;
        }

        if (i != 0) {
            throw new IllegalStateException("Already in the pool!");
        } else {
            Object[] array = (Object[])this.items;
            i = this.size;
            // When size already equals capacity the instance is not stored and false is returned.
            if (i < array.length) {
                array[i] = (Object)instance;
                this.size = i + 1;
                released = true;
            }

            return released;
        }
    }
}
