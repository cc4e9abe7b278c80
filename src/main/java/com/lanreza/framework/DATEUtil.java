/*
 * Static date helpers: the current date or date-time as text or as a yyyyMMdd integer, date text
 * turned into such an integer, an expiry test and a month's last day. Every current-time method
 * goes through getCurrentDateTime(SimpleDateFormat), which formats Calendar.getInstance() in the
 * default time zone.
 */
package com.lanreza.framework;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DATEUtil {
	
	/**
	 * Passes '-', '/', space and ':' with an empty replacement to STRINGUtil.replaceChars and
	 * parses the returned text; any exception, such as non-digits or a value beyond int range,
	 * returns other.
	 */
	public static int getYyyyMmDd(String ymd,int other) {
		String numbers =STRINGUtil.replaceChars(ymd,"-/ :".toCharArray(), "");
		try {
			return  Integer.parseInt(numbers);
		} catch (Exception e) {
			return  other;
		}	
	}
	
	public static int getYyyyMmDd() {
		// An empty separator gives yyyyMMdd digits, which are parsed as an int.
		return  Integer.parseInt(getCurrentDate(""));
	}
	
	public static boolean isExpired(String lastUpdateDt, int validTerm) throws Exception {
		String lastDt = null;
		int pos = -1;
		
		// Only the text before the first space is kept, so a value with a time part is read as a
		// date at midnight.
		if((pos = lastUpdateDt.indexOf(" ")) != -1) {
			lastDt = lastUpdateDt.substring(0, pos);
		} else {
			lastDt = lastUpdateDt;
		}
		
		
		return isExpired(lastDt, validTerm, "yyyy-MM-dd");
	}
	
	/*
	 * 오늘날짜를 기준으로 유효기간이 지났는지 계산.
	 * */
	public static boolean isExpired(String lastUpdateDt, int validTerm, String pattern) throws Exception {
		Calendar currentCalendar = Calendar.getInstance(Locale.KOREA); 
		Calendar lastUpdateCalendar = Calendar.getInstance(Locale.KOREA);
		
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.KOREA);
		// A date-only pattern parses to midnight of that day; with validTerm 30 the result is true
		// once now is past midnight 30 days later.
		lastUpdateCalendar.setTime(sdf.parse(lastUpdateDt));
		lastUpdateCalendar.add(Calendar.DATE, validTerm);
		
		int compareValue = lastUpdateCalendar.compareTo(currentCalendar);
		
		if(compareValue < 0) {
			return true;
		}
		return false;
	}
	
	public static String getCurrentDate(String sepper) {
		// sepper goes between the fields: "-" gives yyyy-MM-dd and "" gives yyyyMMdd.
		return  getCurrentDate(new SimpleDateFormat("yyyy" + sepper + "MM" + sepper + "dd"));
	}
	
	/**
	 * 현재 날짜를 yyyy-MM-dd 형태로 출력
	 * @return
	 */
	public static String getCurrentDate() {
		return  getCurrentDate(new SimpleDateFormat("yyyy-MM-dd"));
	}
	
	public static long getCurrentMilisec() {
		Calendar currentCalendar = Calendar.getInstance(Locale.KOREA);
		return currentCalendar.getTimeInMillis();
	}
	
	public static String getCurrentDate(SimpleDateFormat formatter) {
		return getCurrentDateTime(formatter);
	}
	
	/**
	 * 현재 날짜/시간을 yyyy-MM-dd HH:mm:ss 형태로 출력
	 * @return
	 */
	public static String getCurrentDateTime() {
		return getCurrentDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}
		
	/**
	 * 현재 날짜/시간을 주어진 형식으로 출력
	 * @return
	 */
	public static String getCurrentDateTime(SimpleDateFormat formatter) {
		return formatter.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * 주어진 달의 마지막 날을 알아낸다.
	 * @return
	 */	
	public static int getLastDayOfMonth(Calendar cal) {
	
		// getActualMaximum allows for leap years, so a February calendar yields 28 or 29.
		int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return day;
	}
	
	
	
	private void test_01() {
		String[] xs = {"2019-12-13","2019/12/01","2019 01 01", "2019:01:01"};
		int i=0;
		int len = xs.length;
		for( i =0; i < len; i++) {
			int result = -1;
			if ( ( result = getYyyyMmDd(xs[i],-1) ) !=-1) {
				System.out.println("RESULT:"+result);
			} else {
				System.out.println("RESULT:"+result);
			}
		}
	}
	
	private void test_02() {
		String TODAY = DATEUtil.getCurrentDateTime();
		int lastDay =DATEUtil.getLastDayOfMonth(Calendar.getInstance(Locale.KOREA)); 
		System.out.println("TODAY:"+TODAY);
		System.out.println("lastDay:"+lastDay);
	}
	
	public static void main(String[] args) {
		DATEUtil app = new DATEUtil();
		app.test_02();
		
	}
	
}
