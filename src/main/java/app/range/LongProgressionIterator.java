/*
 * Walks a long progression from first toward last by step and returns last exactly once. The end
 * is detected by equality, so last must be reachable from first in whole steps. Example: 10, 4,
 * step -3 yields 10, 7, 4; after that hasNext is false and further calls throw.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
    private final long finalElement;
    private boolean hasNext;
    private final long step;
    private long next;

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public long nextLong() {
        long value = this.next;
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

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.finalElement = last;
        boolean hasElements;
        if (this.step > 0L) {
            hasElements = first <= last;
        } else {
            hasElements = first >= last;
        }

        this.hasNext = hasElements;
        // When there are no elements, next is set to last and hasNext to false, so nextLong throws
        // immediately.
        this.next = this.hasNext ? first : this.finalElement;
    }
}
