/*
 * Each static method passes its arguments, in order and unchanged, to the same-named static method
 * of RangeHelpers and returns its result. No checks or conversions happen here, so the handling of
 * any input, such as bounds given in reverse, is decided entirely by RangeHelpers. The class is
 * abstract and cannot be instantiated; it only holds these calls.
 */
package app.range;

// Static entry points delegating to RangeHelpers
public abstract class RangesKt extends RangeHelpers {
    public static int maxOfInt(int a, int b) {
        return RangeHelpers.maxOfInt(a, b);
    }

    public static long maxOfLong(long a, long b) {
        return RangeHelpers.maxOfLong(a, b);
    }

    public static int minOfInt(int a, int b) {
        return RangeHelpers.minOfInt(a, b);
    }

    public static long minOfLong(long a, long b) {
        return RangeHelpers.minOfLong(a, b);
    }

    /**
     * The arguments go through as value, then lower bound, then upper bound.
     */
    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        return RangeHelpers.coerceInInt(value, minimumValue, maximumValue);
    }

    public static long coerceInLong(long value, long minimumValue, long maximumValue) {
        return RangeHelpers.coerceInLong(value, minimumValue, maximumValue);
    }

    public static IntProgression rangeToInt(int start, int that) {
        return RangeHelpers.rangeToInt(start, that);
    }

    public static IntProgression stepProgression(IntProgression progression, int step) {
        return RangeHelpers.stepProgression(progression, step);
    }

    public static IntRangeProgression downToInt(int start, int to) {
        return RangeHelpers.downToInt(start, to);
    }
}
