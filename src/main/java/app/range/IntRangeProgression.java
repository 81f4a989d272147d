/*
 * An IntProgression under its own type; downToInt returns it.
 */
package app.range;

public class IntRangeProgression extends IntProgression {
    public IntRangeProgression(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
