/*
 * Static min, max, clamp and progression builders; the builders only choose first, last and step
 * and leave step validation and the rounding of the last element to the IntProgression
 * constructor.
 */
package app.range;

/**
 * The range functions behind RangesKt, as Kotlin defines them.
 */
public abstract class RangeHelpers {
    public static int maxOfInt(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxOfLong(long a, long b) {
        return Math.max(a, b);
    }

    public static int minOfInt(int a, int b) {
        return Math.min(a, b);
    }

    public static long minOfLong(long a, long b) {
        return Math.min(a, b);
    }

    public static int coerceInInt(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        // Example: coerceInInt(15, 0, 10) gives 10, coerceInInt(-3, 0, 10) gives 0, and equal
        // bounds always return that bound.
        return value < minimumValue ? minimumValue : Math.min(value, maximumValue);
    }

    public static long coerceInLong(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        return value < minimumValue ? minimumValue : Math.min(value, maximumValue);
    }

    public static IntProgression rangeToInt(int start, int that) {
        return new IntProgression(start, that, 1);
    }

    // Same direction as the progression, with the given positive step
    public static IntProgression stepProgression(IntProgression progression, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        // Example: stepProgression(rangeToInt(1, 10), 3) passes 1, 10 and 3, and the constructor
        // keeps 10 as last, giving 1, 4, 7, 10.
        return new IntProgression(progression.first, progression.last, progression.step > 0 ? step : -step);
    }

    public static IntRangeProgression downToInt(int start, int to) {
        // A step of -1 counts down from start to the given end.
        return new IntRangeProgression(start, to, -1);
    }
}
