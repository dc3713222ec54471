package welmefen.util;

/**
 * A set of ints: adding a value already held changes nothing.
 */
public class IntSet {

    private int[] elements = new int[8];

    private int count = 0;

    public void addElement(int value) {
        // Linear scan, so each add costs time in proportion to the number of values held.
        for (int i = 0; i < count; i++) {
            if (elements[i] == value) {
                return;
            }
        }
        if (count == elements.length) {
            // Doubles the capacity when full (8, 16, 32, ...); the values already held are copied
            // over.
            int[] tmp = new int[elements.length * 2];
            System.arraycopy(elements, 0, tmp, 0, count);
            elements = tmp;
        }
        elements[count++] = value;
    }

    public void clear() {
        // Keeps the array and its capacity; only the count goes back to zero.
        count = 0;
    }

    /**
     * The number of distinct values held.
     */
    public int size() {
        return count;
    }

}
