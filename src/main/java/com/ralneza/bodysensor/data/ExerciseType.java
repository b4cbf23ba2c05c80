/*
 * Two exercise kinds coded 1 and 2; getTypeOfValue maps a code back by array position, key minus
 * one.
 */
package com.ralneza.bodysensor.data;

public enum ExerciseType {
	EXERCISE_LIST(1),

	EXERCISE_DATA(2),
	;

	private int value;

	private ExerciseType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static ExerciseType getTypeOfValue(int key) {
		return ExerciseType.values()[key - 1];
	}
}
