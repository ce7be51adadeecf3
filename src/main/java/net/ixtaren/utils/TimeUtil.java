package net.ixtaren.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.ixtaren.R;

public class TimeUtil {

	private static final String TAG = "TimeUtil";
	
	/**
	 * 입력 받은 메세지의 시각 문자열을 시각 값으로 변환한다.
	 * @param messageTime
	 * @return
	 */
	public static long convertMessageTimeToDate(String messageTime) {
		// Parses the ISO-8601 form with millis and a literal 'Z', read as UTC; text not matching
		// this pattern returns 0 rather than throwing.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		long time = 0;
		try {
			Date date = sf.parse(messageTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
	
	/**
	 * 안빠이 값을 기준시간(하루 전까지, 당일, 하루 후부터)로 계산하여 dday 문자열로 반환한다. 
	 * @param indexDay 기준이 되는 일자
	 * @param anniversary 체크할 안빠이 날짜
	 * @return 안빠이 dday 문자열
	 */
	public static String convertAnniversaryToDday(int indexDay, String anniversary) {
		// "Today" is also what comes back when the anniversary string fails to parse.
		String dday = "Today";
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			Date anniDate = sf.parse(anniversary);
			Calendar anniCal = Calendar.getInstance();
			anniCal.setTime(anniDate);
			
			Calendar cal = Calendar.getInstance();
			// indexDay shifts the reference day from now, e.g. -1 for yesterday, before its day of
			// year is taken.
			cal.add(Calendar.DAY_OF_MONTH, indexDay);
			int today = cal.get(Calendar.DAY_OF_YEAR);
			
			// The anniversary is taken in the reference day's year, or in the year before or after
			// when that one is nearer: an anniversary on Jan 1 checked on Dec 31 gives D-1.
			anniCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
			int anniDay = anniCal.get(Calendar.DAY_OF_YEAR);
			int yearDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
			if (today - anniDay > yearDays / 2) {
				anniCal.add(Calendar.YEAR, 1);
				anniDay = anniCal.get(Calendar.DAY_OF_YEAR) + yearDays;
			} else if (anniDay - today > yearDays / 2) {
				anniCal.add(Calendar.YEAR, -1);
				anniDay = anniCal.get(Calendar.DAY_OF_YEAR) - anniCal.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			
			if(anniDay == today) {
				dday = "Today";
			}
			else {
				// A positive difference means the reference day is past the anniversary; a
				// negative one already carries its minus sign, giving for example "D-3".
				if(today - anniDay > 0) {
					dday = "D+" + String.valueOf(today-anniDay);
				} else {
					dday = "D" + String.valueOf(today-anniDay);
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dday;
	}
	
	/**
	 * 전화초를 시간 포멧 문자열로 바꾼다
	 * @param sec
	 * @return
	 */
	public static String convertCallSecString(int sec) {
		
		String s;
		
		// Under a minute the minute field is fixed at "00"; from 60 up minutes are not padded, so
		// 65 gives "1:05" and 3600 gives "60:00".
		if (sec < 60) {
			if (sec < 10) {
				s = "00:0" + sec;
			} else {
				s = "00:" + sec;
			}
		} else {
			String minute = String.valueOf(sec / 60);
			int i_sec = sec % 60;
			String second;
			if (i_sec < 10) {
				second = "0" + String.valueOf(i_sec);
			} else {
				second = String.valueOf(i_sec);
			}
			s = minute + ":" + second;
		}
		
		return s;
	}
	
	/**
	 * 시각을 문자열로 변환
	 * @param dateTime
	 * @return
	 */
	public static String convertCallDateString(long dateTime) {
		SimpleDateFormat sf = new SimpleDateFormat("MM월 dd일 HH:mm");
		Date createDate = new Date(dateTime);
		return sf.format(createDate);
	}
	
	/**
	 * 시각을 문자열로 변환
	 * @param dateTime
	 * @return
	 */
	public static String convertHistoryDateString(long dateTime) {
		SimpleDateFormat sf = new SimpleDateFormat("yy.MM.dd HH:mm");
		Date createDate = new Date(dateTime);
		return sf.format(createDate);
	}
	
	/**
	 * 조회일자용 오늘 일자 문자열 반환
	 * @return
	 */
	public static String getTodayDateString() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
		Date today = new Date(System.currentTimeMillis());
		return sf.format(today);
	}
	
	
	/**
	 * 일자 비교를 한다. 시간은 무시한다.
	 * @param left
	 * @param right
	 * @return 같으면 true, 다르면 false
	 */
	public static boolean dayCompare(String left, String right) {
		boolean result = false;
		// Only the first ten characters are compared, which covers "yyyy-MM-dd" of the ISO message
		// time; shorter input on either side yields false. A null argument throws.
		if (left.length() >= 10 && right.length() >= 10) {
			String left_date = left.substring(0, 10);
			String right_date = right.substring(0, 10);
			result = left_date.equals(right_date);
		}
		return result;
	}
	
	/**
	 * yyyymmdd 형식의 문자열을 format format : "yyyyMMdd"
	 * @param date : yyyymmdd 형식의 문자열
	 * @return format된 문자열 ex) "2014.03.07"
	 */
	public static String getAnniversary(String date) {
		String str = null;

		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		// The date is read as UTC midnight and then formatted in the device zone, so in a zone
		// west of UTC the result can show the previous day.
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {

			Date date_date = sf.parse(date);

			/* UTC Time To Local Time */
			SimpleDateFormat sf2 = new SimpleDateFormat("yyyy.MM.dd");
			str = sf2.format(date_date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str;
	}
	
	/**
	 * 현재 시각 문자열을 메세지 날짜 포맷으로 반환한다.
	 * @param context
	 * @return
	 */
	public static String getCurrentDateForMessage(Context context) {
		SimpleDateFormat sf = new SimpleDateFormat("MM/dd HH:mm 기준");
		Date today = new Date(System.currentTimeMillis());
		return sf.format(today);
	}
	
	/**
	 * 현재 년월을 "yyyyMM" 형식으로 반환한다.
	 * @return
	 */
	public static String getCurrentYearMonth() {
		SimpleDateFormat syear = new SimpleDateFormat("yyyy");
		SimpleDateFormat smonth = new SimpleDateFormat("MM");
		Date today = new Date(System.currentTimeMillis());
		String year = syear.format(today);
		String month = smonth.format(today);
		// "MM" always gives two digits, so this padding never changes the value.
		if (month.length() < 2) {
			month = "0" + month;
		}
		return year + month;
	}

	/**
	 * 한달 매출 그래프 상에 보여줄 일자
	 * @param index 이동할 일자 오프셋
	 * @return 해당 일자에 해당하는 일자 문자열
	 */
	public static String getDateForDayLimitGraph(int index) {
		
		final SimpleDateFormat sf = new SimpleDateFormat("MM/dd");
		String date = null;
		
		// Offset 0 is labelled "Today" instead of a date; other offsets give "MM/dd" relative to
		// now.
		if (index == 0) {
			date = "Today";
		}
		else {
			final Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, index);
			date = sf.format(cal.getTime()); 
		}
		return date;
	}
	
	/**
	 * 특정 일자의 타이틀 문자열 가져오기(요일 문자열 대체 기능 포함)
	 * @param index 오늘에서 추가할 일자
	 * @return
	 */
	public static String getDateTitleString(Context context, int index) {
		
		final SimpleDateFormat sf = new SimpleDateFormat("MM월dd일(E)");
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, index);
		
		String date = sf.format(cal.getTime());
		return date;
	}
	
	
	/**
	 * 일자 표시용 문자열 포멧을 반환하는 함수
	 * @param context
	 * @return
	 */
	private static SimpleDateFormat getDayLineFormat(Context context) {
		// The pattern comes from a string resource, so changing that resource changes how every
		// day line is shown.
		String format = context.getString(R.string.setting_spinner_send_email_daum);
		return new SimpleDateFormat(format);
	}
	
	/**
	 * 매출 트랜잭션/나의 정보 피드일자용 문자열 반환(오늘 인경우는 표시일자 대신 라벨링 하기 위함)
	 * @param context
	 * @param time_milis
	 * @return
	 */
	public static String getDayLineString(Context context, long time_milis) {
		SimpleDateFormat sdf = getDayLineFormat(context);
		long current = System.currentTimeMillis();
		String datetime = sdf.format(new Date(time_milis));
		
		String duration_str = "";
		long duration = current - time_milis;
		
		// A time in the future, or exactly now, never gets the today label and keeps the formatted
		// date.
		if (duration > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(time_milis));
			int msg_day = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.setTime(new Date(current));
			int cur_day = calendar.get(Calendar.DAY_OF_YEAR);
			
			int cap_day = 0;
			// Same day of year means the label replaces the date; across years this also matches
			// the same date a year earlier.
			cap_day = cur_day - msg_day;
			
			if (cap_day == 0) {
				duration_str = String.format(context.getString(R.string.setting_send_sales_mail_title));
			}
		}

		if (!TextUtils.isEmpty(duration_str)) {
			datetime = duration_str;
		}
		return datetime;
	}
	
	/**
	 * 매출 트랜잭션/나의 정보 피드일자용 문자열 반환(오늘 인경우는 표시일자 대신 라벨링 하기 위함)
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String getDayLineString(Context context, String dateTime) {
		// Returns null when the ISO string does not parse.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String convertedTime = null;
		try {
			Date receivedDate = sf.parse(dateTime);
			convertedTime = getDayLineString(context, receivedDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}
	
	/**
	 * 피드/설문 메세지 일자용 포멧을 반환하는 함수
	 * @param context
	 * @return
	 */
	private static SimpleDateFormat getFeedDateFormat(Context context) {
		String format = context.getString(R.string.setting_sales_code_desc2);
		return new SimpleDateFormat(format);
	}
	
	/**
	 * 1:1, 그룹 메세지용 시간 문자열을 반환하는 함수
	 * @param context
	 * @param time_milis
	 * @return
	 */
	public static String getFeedDateString(Context context, long time_milis) {
		SimpleDateFormat sdf = getFeedDateFormat(context);
		String datetime = sdf.format(new Date(time_milis));
		return datetime;
	}
	
	/**
	 * 1:1, 그룹 메세지용 시간 문자열을 반환하는 함수
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String getFeedDateString(Context context, String dateTime) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String convertedTime = null;
		try {
			Date receivedDate = sf.parse(dateTime);
			convertedTime = getFeedDateString(context, receivedDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}
	
	/**
	 * 설정 페이지 이메일 잔송 이력 표시용 문자열을 반환하는 함수
	 * @param time_milis
	 * @return
	 */
	public static String getHistoryDateTime(long time_milis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd HH:mm");
		return sdf.format(new Date(time_milis));
	}

	
	/**
	 * 인덱스 값을 받아 해당 일자의 Date 객체를 반환
	 * @param index 일자 오프셋 인덱스
	 * @return Date 객체
	 */
	public static Date getIndexedDate(int index) {
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, index);
		return cal.getTime();
	}
	
	/**
	 * yyyyMMdd 문자열로부터 월 문자열을 반환
	 * @param date "yyyyMMdd"
	 * @return "MM"
	 */
	public static String getMonth(String date) {
		String str = null;
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			
			Date date_date = sf.parse(date);
			
			/* UTC Time To Local Time */
			SimpleDateFormat sf2 = new SimpleDateFormat("MM");				
			str = sf2.format(date_date);				
				
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * yyyyMMdd 문자열로부터 월/일 문자열을 반환
	 * @param date "yyyyMMdd"
	 * @return "MM월 dd일"
	 */
	public static String getMonthDay(String date) {
		String str = null;
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			
			Date date_date = sf.parse(date);
			
			/* UTC Time To Local Time */
			SimpleDateFormat sf2 = new SimpleDateFormat("MM월 dd일");				
			str = sf2.format(date_date);				
				
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * 개인 프로필 피드일자용 문자열 반환
	 * @param context
	 * @param time_milis
	 * @return
	 */
	public static String getPersonDateString(Context context, long time_milis) {
		SimpleDateFormat sdf = getPersonFormat(context);
		long current = System.currentTimeMillis();
		String datetime = sdf.format(new Date(time_milis));
		
		String duration_str = "";
		long duration = current - time_milis;
		
		if (duration > 0) {
			// Under a day the elapsed time is shown as whole seconds, minutes or hours, truncated,
			// e.g. 90 seconds shows as 1 minute; from a day on the formatted date is kept.
			if (duration < DateUtils.MINUTE_IN_MILLIS) {
				duration_str = String.format(context.getString(R.string.datetime_in_seconds), (int)(duration/DateUtils.SECOND_IN_MILLIS));
			}
			else if (duration < DateUtils.HOUR_IN_MILLIS) {
				duration_str = String.format(context.getString(R.string.datetime_in_minutes), (int)(duration/DateUtils.MINUTE_IN_MILLIS));
			}
			else if (duration < DateUtils.DAY_IN_MILLIS) {	
				duration_str = String.format(context.getString(R.string.datetime_in_hours), (int)(duration/DateUtils.HOUR_IN_MILLIS));
			}
		}

		if (!TextUtils.isEmpty(duration_str)) {
			datetime = duration_str;
		}
		return datetime;
	}
	
	/**
	 * 개인 프로필 피드일자용 문자열 반환
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String getPersonDateString(Context context, String dateTime) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String convertedTime = null;
		try {
			Date receivedDate = sf.parse(dateTime);
			convertedTime = getPersonDateString(context, receivedDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}
	
	/**
	 * 나의 정보 피드 일자용 문자열을 반환하는 함수
	 * @param context
	 * @param time_milis
	 * @return
	 */
	public static String getPersonFeedDateString(Context context, long time_milis) {
		SimpleDateFormat sdf = getPersonFeedFormat(context);
		long current = System.currentTimeMillis();
		String datetime = sdf.format(new Date(time_milis));
		
		String duration_str = "";
		long duration = current - time_milis;
		
		if (duration > 0) {
			if (duration < DateUtils.MINUTE_IN_MILLIS) {
				duration_str = String.format(context.getString(R.string.datetime_in_seconds), (int)(duration/DateUtils.SECOND_IN_MILLIS));
			}
			else if (duration < DateUtils.HOUR_IN_MILLIS) {
				duration_str = String.format(context.getString(R.string.datetime_in_minutes), (int)(duration/DateUtils.MINUTE_IN_MILLIS));
			}
			else if (duration < DateUtils.DAY_IN_MILLIS) {	
				duration_str = String.format(context.getString(R.string.datetime_in_hours), (int)(duration/DateUtils.HOUR_IN_MILLIS));
			}
			else {	
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(time_milis));
				int msg_day = calendar.get(Calendar.DAY_OF_YEAR);
				calendar.setTime(new Date(current));
				int cur_day = calendar.get(Calendar.DAY_OF_YEAR);
				
				int cap_day = cur_day - msg_day;
				
				// Because this branch needs at least 24 hours elapsed, case 1 can still be reached
				// when the time is on the calendar day before today.
				switch (cap_day) {
				case 1:
					duration_str = String.format(context.getString(R.string.datetime_in_yesterday));
					break;
					
				case 2:
					duration_str = String.format(context.getString(R.string.datetime_in_2days_ago));
					break;
					
				case 3:
					duration_str = String.format(context.getString(R.string.datetime_in_3days_ago));
					break;
					
				case 4:
					duration_str = String.format(context.getString(R.string.datetime_in_4days_ago));
					break;
					
				case 5:
					duration_str = String.format(context.getString(R.string.datetime_in_5days_ago));
					break;
					
				default:
					break;
				}
			}
		}

		if (!TextUtils.isEmpty(duration_str)) {
			datetime = duration_str;
		}
		return datetime;
	}
	
	/**
	 * 나의 정보 피드 일자용 문자열을 반환하는 함수
	 * @param context
	 * @param dateTime
	 * @return
	 */
	public static String getPersonFeedDateString(Context context, String dateTime) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String convertedTime = null;
		try {
			Date receivedDate = sf.parse(dateTime);
			convertedTime = getPersonFeedDateString(context, receivedDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedTime;
	}
	
	/**
	 * 나의 정보 피드일자용 포멧을 반환하는 함수
	 * @param context
	 * @return
	 */
	private static SimpleDateFormat getPersonFeedFormat(Context context) {
		// Uses the same resource pattern as the feed date format.
		String format = context.getString(R.string.setting_sales_code_desc2);
		return new SimpleDateFormat(format);
	}
	
	/**
	 * 개인 프로필 피드일자용 포멧을 반환하는 함수
	 * @param context
	 * @return
	 */
	private static SimpleDateFormat getPersonFormat(Context context) {
		String format = context.getString(R.string.setting_sales_code_desc1);
		return new SimpleDateFormat(format);
	}
	
	/**
	 * 현재 시각을 UTC time 으로 치환한다.
	 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" 포멧의 UTC time dateTime 문자열 반환
	 * @param time_milis
	 * @return
	 */
	public static String getUtcTimeString(Context context, long time_milis) {		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Splitting at the space swaps it for the literal "T" and appends "Z", giving the same
		// form the parsers above accept.
		String[] msgtime_str =(sdf.format(new Date(time_milis))).split(" ");
		return msgtime_str[0] + "T" + msgtime_str[1] + "Z";
	}
}
