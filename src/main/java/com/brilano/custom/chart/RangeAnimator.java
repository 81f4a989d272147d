/*
 * Animates a start/end range toward a target range copied from another RangeAnimator, using the
 * same snapping step as PieSlice at speed units per step().
 */
package com.brilano.custom.chart;

public class RangeAnimator {

	int speed = 5;
	private float start, end, targetStart, targetEnd;

	private float approach(float from, float to, int speed) {

		float newFrom = from;

		if (from < to) {
			newFrom += speed;
		} else if (from > to) {
			newFrom -= speed;
		}

		if (Math.abs(to - newFrom) < speed) {
			newFrom = to;
		}

		return newFrom;
	}

	public float getEnd() {
		return end;
	}

	public float getStart() {
		return start;
	}

	public float getSpan() {
		return end-start;
	}

	boolean isSettled() {
		return (start == targetStart && end == targetEnd);
	}

	/**
	 * Only the targets change; the current range moves on later step() calls, and returning this
	 * allows chained calls.
	 */
	RangeAnimator setTargetFrom(RangeAnimator other) {
		targetStart = other.getStart();
		targetEnd = other.getEnd();
		return this;
	}

	void step() {
		start = approach(start, targetStart, speed);
		end = approach(end, targetEnd, speed);
	}

	RangeAnimator(float start, float end, RangeAnimator target) {
		this.start = start;
		this.end = end;
		this.targetStart = target.getStart();
		this.targetEnd = target.getEnd();
	}

}
