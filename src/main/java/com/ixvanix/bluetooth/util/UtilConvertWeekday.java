package com.ixvanix.bluetooth.util;

public class UtilConvertWeekday {
	
	/**
	 * the alarm's weekly 
	 * if check MONDAY -> 02(hex)
	 * if check MONDAY,TUESDAY ->06(hex)
	 * if check all, all is ->7F(hex)
	 * 
	 *
	 */
	public static enum WEEKLY_ALARM {
		SUNDAY(0x01), 
		MONDAY(0x02), 
		TUESDAY(0x04), 
		WEDNESDAY(0x08), 
		THURSDAY(0x10), 
		FRIDAY(0x20), 
		SATURDAY(0x40);
		private int value = 0; 

		private WEEKLY_ALARM(int value) {    
			this.value = value;
		}
		public int getValue() {    
			return value;
		}
	}
	
	/**
	 * convert[i] maps to values()[i] in declaration order, Sunday first; {false,true,true} gives
	 * 0x02+0x04 = 0x06. More than seven entries throws.
	 */
	public int convertWeekdayToInt (boolean[] convert){
		int result = 0;
		WEEKLY_ALARM[] array = WEEKLY_ALARM.values();
		
		for(int i = 0 ; i < convert.length; i++){
			if(convert[i]){
				result = result + array[i].getValue();
			}
		}
		
		return result;
	}
}
