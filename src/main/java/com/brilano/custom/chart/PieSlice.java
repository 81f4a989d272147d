/*
 * Holds one pie slice's label and value and an angle range that each step() moves toward target
 * angles by speed units, recomputing sweep.
 */
package com.brilano.custom.chart;

public class PieSlice {

	int speed = 5;
	private float start, end, targetStart, targetEnd, sweep;
	private String label;
	private int value;

	/**
	 * Moves from by speed toward to and snaps once within speed, so it never overshoots: 0 to 12
	 * at speed 5 gives 5, 10, 12. The exact snap lets isSettled compare floats with ==.
	 */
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

	public int getValue() {
		return value;
	}

	public float getEnd() {
		return end;
	}

	String getPercentText() {
		// Turns the sweep in degrees into a truncated percentage: 90 gives 25%.
		return String.valueOf((int) ( 100f * (sweep/360f) )) + "%";
	}

	public float getStart() {
		return start;
	}

	public float getSweep() {
		return sweep;
	}

	public String getLabel() {
		return label;
	}

	boolean isSettled() {
		return (start == targetStart && end == targetEnd);
	}

	boolean hasValue() {
		return (value != 0);
	}

	void setRange(float start, float end) {
		this.start = start;
		this.end = end;
	}

	void step() {
		start = approach(start, targetStart, speed);
		end = approach(end, targetEnd, speed);
		sweep = end - start;
	}

	PieSlice(float start, float end, PieSlice target) {
		this.start = start;
		this.end = end;
		this.targetStart = target.getStart();
		this.targetEnd = target.getEnd();
		this.sweep = target.getSweep();
		this.label = target.getLabel();
		this.value = target.getValue();
	}

}
