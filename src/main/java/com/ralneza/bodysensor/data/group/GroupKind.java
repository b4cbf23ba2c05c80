package com.ralneza.bodysensor.data.group;

/**
 * Define the kinds of group.
 * */
public enum GroupKind {
	
	FAMILY(0),SCHOOL(1), OTHER(2);
	
	private int value;
	
	private GroupKind(int value){
		this.value = value;
	}
	
	/**Get the integer value, for DB*/
	public int getValue(){
		return value;
	}
	
	public static GroupKind getTypeOfValue(int value) {
		// Indexes by declaration order, which matches each value; an unknown value throws.
		return GroupKind.values()[value];
	}
	
}
