package com.ralneza.bodysensor.data;

public enum TrendType {
	
	/** trend id of activity */
	Activity(1),

	/** trend id of sleep */
	Sleep(2),
	
	/** trend id of heart */
	Heart(3),	
	;
	private int value;

	private TrendType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Indexes by ordinal: key 0 gives Activity and key 2 gives Heart. Other keys throw.
	 */
	public static TrendType getTypeOfValue(int key) {
		return values()[key];
	}

}
