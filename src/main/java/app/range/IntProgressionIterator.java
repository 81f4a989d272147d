/*
 * Yields first, first + step and so on, up to and including last. The end is found by equality
 * with last, so last must be reachable from first in whole steps. Example: 1, 7, step 3 yields 1,
 * 4, 7, then hasNext turns false and any further call throws.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int finalElement;
    private boolean hasNext;
    private final int step;
    private int next;

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // The final element is returned once, then iteration ends
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw  new NoSuchElementException();
            }

            this.hasNext = false;
        } else {
            this.next += this.step;
        }

        return value;
    }

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean hasElements;
        if (this.step > 0) {
            hasElements = first <= last;
        } else {
            hasElements = first >= last;
        }

        this.hasNext = hasElements;
        // An empty progression parks next on last with hasNext false, so the first nextInt throws.
        this.next = this.hasNext ? first : this.finalElement;
    }
}
