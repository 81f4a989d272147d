package app.range;

import java.util.Iterator;

/**
 * first, first+step, ... up to last, where last is the final element actually reached.
 */
public class IntProgression implements Iterable<Integer> {
    final int first;
    final int last;
    final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0 || step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be non-zero and greater than Int.MIN_VALUE.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    private static int mod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    // The last element reached from start in whole steps, so the iterator meets it exactly
    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
