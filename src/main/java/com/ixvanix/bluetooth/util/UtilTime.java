package com.ixvanix.bluetooth.util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Methods that have to deal with the date, time, and time span of the tools class
 *
 */
public class UtilTime {
	
	/** raw date seconds for one day */
	public static final long SECONDS_FOR_ONE_DAY = 86400;
	
	/** raw date seconds for two day */
	public static final long SECONDS_FOR_TWO_DAY = SECONDS_FOR_ONE_DAY * 2;
	
	/** raw date seconds for three day */
	public static final long SECONDS_FOR_THREE_DAY = SECONDS_FOR_ONE_DAY * 3;
	
	/** raw date seconds for six day */
	public static final long SECONDS_FOR_SIX_DAY = SECONDS_FOR_ONE_DAY * 6;
	
	
	/** raw date seconds for seven day */
	public static final long SECONDS_FOR_SEVEN_DAY = SECONDS_FOR_ONE_DAY * 7;
	
	
	/** three seconds */
	public static final int SECONDS_FOR_THREE = 3;
	
	/** raw date seconds for one hour */
	public static final long SECONDS_FOR_ONE_HOUR = 3600;
	
	
	/** raw date which will contain year, month and day **/
	public static final int RAW_DATE_DATA_FORMAT_YMD = 2;
	
	/** raw date which will contain year, month, day and hour **/
	public static final int RAW_DATE_DATA_FORMAT_YMDH = 3;
	
	/** raw date which will contain year, month, day, hour and minute **/
	public static final int RAW_DATE_DATA_FORMAT_YMDHM = 4;
	
	/** raw date which will contain year, month, day, hour, minute and second **/
	public static final int RAW_DATE_DATA_FORMAT_YMDHMS = 5;
	
	
	/**
	 * Pass raw date, return date object
	 * 
	 * @param data raw date
	 * @return date from raw date
	 */
	public static Date getDateByRawData(byte[] data){
		if(data == null){
			return null;
		}
		
		// Fields use the default time zone; the raw date holds no milliseconds.
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.MILLISECOND, 0);
		
		byte yearTemp = 0x00;
		byte MonthTemp = 0x00;
		byte DayTemp = 0x00;
		
		if(data.length >= 2){
			// data[0] is YYYYYYYM and data[1] is MMMDDDDD. Masks undo the sign extension of the
			// signed shifts. Year offset 23, month 5, day 22 decode from {0x2E, 0xB6}.
			yearTemp  = (byte)(((byte)(data[0] >> 1)) & (byte)0x7F);
			MonthTemp = (byte)(((byte)((byte)(data[0] & (byte)0x01)  << (byte)3)) | (byte)(((byte)(data[1] >> 5)) & (byte)0x07));
			DayTemp   = (byte)(data[1] & (byte)0x1f);
		}
		
		// Length picks precision; any length other than 2 to 5 returns null.
		if(data.length == 2) {		//Format --> yyyy:mm:dd
			// The stored month is 1-based, while Calendar months are 0-based.
			calender.set((yearTemp&0x00FF) + 2000, (MonthTemp - 1)&0x00FF, DayTemp&0x00FF, 0, 0, 0);
		} else if (data.length == 3){	//Format --> yyyy:mm:dd:hh
			calender.set((yearTemp&0x00FF) + 2000, (MonthTemp - 1)&0x00FF, DayTemp&0x00FF, data[2]&0x00FF, 0, 0);
		} else if (data.length == 4){	//Format --> yyyy:mm:dd:hh:mm
			calender.set((yearTemp&0x00FF) + 2000, (MonthTemp - 1)&0x00FF, DayTemp&0x00FF, data[2]&0x00FF, data[3]&0x00FF, 0);
		} else if (data.length == 5){	//Format --> yyyy:mm:dd:hh:mm:ss
			calender.set((yearTemp&0x00FF) + 2000, (MonthTemp - 1)&0x00FF, DayTemp&0x00FF, data[2]&0x00FF, data[3]&0x00FF, data[4]&0x00FF);
		} else {
			return null;
		} 
		
        return calender.getTime();
	}
	
	
	/**
	 * Increase how many days for the provided date
	 * 
	 * @param date date before add
	 * @param plustDay how many days to add
	 * @return new date 
	 */
	public static Date addDays(Date date, int plustDay){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		// add carries into month and year; adding 1 day to the last day of a month lands in the
		// next month.
		calender.add(Calendar.DAY_OF_MONTH, plustDay);
		return calender.getTime();
	}
	
	
	/**
	 * Increase how many hours for the provided date
	 * 
	 * @param date date before add
	 * @param plustDay how many hours to add
	 * @return new date 
	 */
	public static Date addHours(Date date, int plustDay){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		calender.add(Calendar.HOUR_OF_DAY, plustDay);
		return calender.getTime();
	}
	
	/**
	 * Increase how many minutes for the provided date
	 * 
	 * @param date date before add
	 * @param minutes how many minutes to add
	 * @return new date 
	 */
	public static Date addMinutes(Date date, int minutes){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		calender.add(Calendar.MINUTE, minutes);
		return calender.getTime();
	}

	/**
	 * Increase how many seconds for the provided date
	 * 
	 * @param date date before add
	 * @param second how many seconds to add
	 * @return new date 
	 */
	public static Date addSecond(Date date, int second){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		calender.add(Calendar.SECOND, second);
		return calender.getTime();
	}
	
	/**
	 * Description: Increase how many seconds backward for the provided date
	 * 
	 * @param date date to be operation
	 * @param second how many seconds to minus
	 * @return new date 
	 */
	public static Date backSecond(Date date, int second){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		// A negative second argument moves the date forward.
		calender.add(Calendar.SECOND, -second);
		return calender.getTime();
	}
	
	/**
	 * Description: Pass the date, return this date is the beginning time of a day. 
	 * EX: 2012/10/22 14:20 -> 2012/10/22 00:00
	 * 
	 * @param date date to be operation
	 * @return new date , which is the beginning of a day
	 */
	public static Date getBeginningOfADay(Date date){
		// Midnight is taken in the default time zone.
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		calender.set(Calendar.HOUR_OF_DAY, 0);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender.getTime();
	}
	
	
	/**
	 * Description: Pass the date, return this date is the beginning time of a hour. 
	 * EX: 2012/10/22 14:20 -> 2012/10/22 14:00
	 * 
	 * @param date date to be operation
	 * @return new date , which is the beginning of a hour
	 */
	public static Date getBeginningOfAnHour(Date date){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender.getTime();
	}
	
	
	/**
	 * Description: Pass the date, return this date is the beginning time of an minute. 
	 * EX: 2012/10/22 14:02:35 -> 2012/10/22 14:02:00
	 * 
	 * @param date date to be operation
	 * @return new date , which is the beginning of a minute
	 */
	public static Date getBeginningOfAnMinutes(Date date){
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender.getTime();
	}
	
	
	/**
	 * Description: Get the time difference between date and average date, the result is in seconds
	 * 
	 * @param date date to be operation
	 * @param averageDate average date, usually beginning time rather than date.
	 * @return time difference between date and average date
	 */
	public static long getTimeDifferenceInSeconds(Date date, Date averageDate){
		long averageSecond = averageDate.getTime();
		long currentSecond = date.getTime();
		
		long duration = currentSecond - averageSecond;
		// toSeconds truncates toward zero: 1999 ms gives 1 and -1500 ms gives -1. The result is
		// positive when date is later.
		long second = TimeUnit.MILLISECONDS.toSeconds(duration);
		return second;
	}
	
	
	/**
	 * Get the time difference between date and average date, the result is in days
	 * 
	 * @param date date to be operation
	 * @param averageDate average date, usually beginning time rather than date.
	 * @return time difference between date and average date
	 */
	public static double getTimeDifferenceInDays(Date date, Date averageDate){
		long averageSecond = averageDate.getTime();
		long currentSecond = date.getTime();
		
		long duration = currentSecond - averageSecond;
		long second = TimeUnit.MILLISECONDS.toSeconds(duration);
		// Whole seconds only; 129600 s gives 1.5 days.
		double data = (double)second / (double)SECONDS_FOR_ONE_DAY;
		return data;
	}
	
	
	/**
	 * Get the time difference between date and average date, the result is in hours
	 * 
	 * @param date date to be operation
	 * @param averageDate average date, usually beginning time rather than date.
	 * @return time difference between date and average date
	 */
	public static double getTimeDifferenceInHours(Date date, Date averageDate){
		long averageSecond = averageDate.getTime();
		long currentSecond = date.getTime();
		
		long duration = currentSecond - averageSecond;
		long second = TimeUnit.MILLISECONDS.toSeconds(duration);
		double data = (double)second / (double)SECONDS_FOR_ONE_HOUR;
		return data;
	}
	
	
	/**
	 * Convert the date to a raw data, supported formats are rawDateType = 2, 3, 4 and 5;
	 * any other length returns an array left at zero.
	 * 
	 * @param date date to be operation
	 * @param rawDateType how raw date will present, please see the parameter illustration above
	 * @return raw date
	 */
	public static byte[] getRawDateData(Date date, int rawDateType){
		
		// The array length equals rawDateType. Types 0 and 1 or above 5 return zeros, and a
		// negative type throws.
		byte[] rawDate = new byte[rawDateType];
		Calendar calender = Calendar.getInstance();
		calender.setTime(date);
		
		// The year is stored as a 7-bit offset from 2000, the month in 4 bits and the day in 5
		// bits.
		byte year = (byte)(calender.get(Calendar.YEAR) - 2000);
		byte month = (byte)(calender.get(Calendar.MONTH) + 1);
		byte day = (byte)calender.get(Calendar.DAY_OF_MONTH);
		
		switch(rawDateType){
		case RAW_DATE_DATA_FORMAT_YMD: 
			break;
		case RAW_DATE_DATA_FORMAT_YMDH: 
			rawDate[2] = (byte)calender.get(Calendar.HOUR_OF_DAY);
			break;
		case RAW_DATE_DATA_FORMAT_YMDHM: 
			rawDate[2] = (byte)calender.get(Calendar.HOUR_OF_DAY);
			rawDate[3] = (byte)calender.get(Calendar.MINUTE);
			break;
		case RAW_DATE_DATA_FORMAT_YMDHMS: 
			rawDate[2] = (byte)calender.get(Calendar.HOUR_OF_DAY);
			rawDate[3] = (byte)calender.get(Calendar.MINUTE);
			rawDate[4] = (byte)calender.get(Calendar.SECOND);
			break;
		default:
			return rawDate;
		}
		
		// The month's top bit lands in bit 0; year offset 23 and month 5 give 0x2E.
		rawDate[0] = (byte)((year << 1) | (month >> 3));	// YYYY:YYYM
		// The byte cast keeps only the month's low three bits; month 5, day 22 give 0xB6.
		rawDate[1] = (byte)((month << 5) | day);			// MMMD:DDDD
		
		return rawDate;
	}
	
	/**
	 * Description: Get the date corresponding to the current hour
	 * 
	 * @return date of the current hour
	 */
	public static Date getCurrentHour(){
		Date now = new Date();
		Calendar calender = Calendar.getInstance();
		calender.setTime(now);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender.getTime();
	}
	
	/**
	 * Description: Get the number of days between two dates
	 * 
	 * @param data_1 first date
	 * @param data_2 second date, usually the date later than the first date (for example: current date)
	 * @return number of days between two dates
	 */
	public static double getTotalDayCount(Date data_1, Date data_2){
		
		// Both dates are cut to midnight, so 23:59 and 00:01 the next day give 1.0.
		// Daylight-saving days give fractions.
		data_2 = getBeginningOfADay(data_2);
		data_1 = getBeginningOfADay(data_1);
		
		if(data_1.after(data_2)){
			return 0;
		}
		
		return getTimeDifferenceInDays(data_2, data_1);
	}
	
	/**
	 * Description: Get the number of hours between two dates
	 * 
	 * @param originDate the start day, usually the date earlier than the endDate (for example: 2016-10-15 00:00)
	 * @param endDate The second day, usually later than the start date
	 * @return number of hours between two dates
	 */
	public static double getTotalHourCount(Date originDate, Date endDate){
		
		// No truncation here; 90 minutes gives 1.5. Returns 0 when origin is later.
		if(originDate.after(endDate)){
			return 0;
		}
		return getTimeDifferenceInHours(endDate, originDate);
	}
	
	/**
	 * Get the number of hours between two dates
	 * 
	 * @param originDate the start day, usually the date earlier than the endDate (for example: 2016-10-15 00:00)
	 * @param endDate The second day, usually later than the start date
	 * @return number of hours between two dates
	 */
	public static int getTotalHourCountOF_E4(Date originDate, Date endDate){
		int totalHour = 0;
		Date tempDate = originDate;

		// Counts started hours: 90 minutes gives 2, and an origin at or after endDate gives 0. It
		// loops once per hour of span.
		while(tempDate.before(endDate)){

			totalHour++;
			tempDate = UtilTime.addHours(tempDate, 1);

		}

		return totalHour;
	}
	
}
