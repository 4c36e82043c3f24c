/*
 * Date helpers that map short type names ("year", "month", "date2", "timestamp2" and so on) to
 * SimpleDateFormat patterns. They also shift a copy of a Calendar by a number of years, months or
 * days, and check whether the current time falls between two whole hours. The getDate overloads
 * use getDateFormatter for formatting.
 */
package com.evrolor.clubbususer.util;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String F_DATE = "yyyy.MM.dd";
    private static final String F_DATE2 = "yyyy-MM-dd";
    /**
     * The day part is a literal 01, so "month" always formats as the first day of the calendar's
     * month.
     */
    private static final String F_MONTH = "yyyyMM01";
    private static final String F_MONTH2 = "yyyy-MM";
    private static final String F_YEAR = "yyyy";
    private static final String F_TIMESTAMP = "yyyy.MM.dd HH:mm:ss";
    private static final String yyyyMMdd = "yyyyMMdd";
    private static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";

    /**
     * 현재 시간이 설정한 범위 내에 있는지 판단
     * @param begin 시작 시(hour)
     * @param end 종료 시(hour)
     * @return 범위 내이면 true
     */
    public static boolean getTimeCheck(int begin,int end){
        Boolean isTime=false;
        LocalTime timeCur = LocalTime.now();
        LocalTime timeBegin = LocalTime.of(begin, 00);
        LocalTime timeEnd = LocalTime.of(end, 00);
        // Both ends count: for begin 9 and end 18, 18:00:00 is inside and 18:00:01 is not. A range
        // crossing midnight, such as 22 to 6, is always false. Hours outside 0–23 make
        // LocalTime.of throw.
        isTime = !timeCur.isBefore(timeBegin) && !timeCur.isAfter(timeEnd);

        return isTime;
    }


    /**
     * 입력된 Calendar 기준으로 dateType 형식의 string 일자 값 리턴
     * @param cal
     * @param dateType : year, month, month2, date, week, date2, timestamp, timestamp2
     * @return
     */
    public static String getDate(Calendar cal, String dateType) {
        // A null dateType gives a null formatter, so format throws a NullPointerException.
        SimpleDateFormat sdf = getDateFormatter(dateType);

        return sdf.format(cal.getTime());
    }
    /**
     * 입력된 Calendar 에 tpe 단위로 value 만큼 더한 일자를 dateType 형식으로 리턴 (뒤에 080000 추가)
     * @param cal
     * @param dateType
     * @param tpe
     * @param value
     * @return
     */
    public static String getDate(Calendar cal, String dateType, String tpe, int value){
        String thisDate = null;

        // Working on a copy leaves the caller's Calendar unchanged.
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(cal.getTime());

        SimpleDateFormat sdf = getDateFormatter(dateType);
        if(tpe!=null&&!tpe.trim().equals("")){
            switch (tpe.trim().toLowerCase()) {
                case "year":
                    cal2.add(Calendar.YEAR, value);
                    break;
                case "month":
                    cal2.add(Calendar.MONTH, value);
                    break;
                case "date":
                // "week" adds value days, not weeks, so a week ahead needs value 7.
                case "week":
                    cal2.add(Calendar.DATE, value);
                    break;
                default:
                    // Any other non-blank tpe shifts the ERA field instead.
                    cal2.add(Calendar.ERA, value);
                    break;
            }
        }
        // The fixed suffix "080000" is appended whatever the pattern, so "timestamp" gives
        // yyyyMMdd080000.
        thisDate = sdf.format(cal2.getTime())+"080000";
        return thisDate;
    }

    /**
     * 입력된 Calendar 에 따라 가능한 date Type  으로 리턴
     * @param cal
     * @param tpe
     * @param value
     * @return
     */
    public static Date getDate(Calendar cal, String tpe, int value){
        Date timestamp = null;

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(cal.getTime());

        if(tpe!=null&&!tpe.trim().equals("")){
            // This overload has no "week" case, so "week" falls to the ERA default. A null or
            // blank tpe returns the same instant unchanged.
            switch (tpe.trim().toLowerCase()) {
                case "year":
                    cal2.add(Calendar.YEAR, value);
                    break;
                case "month":
                    cal2.add(Calendar.MONTH, value);
                    break;
                case "date":
                    cal2.add(Calendar.DATE, value);
                    break;
                default:
                    cal2.add(Calendar.ERA, value);
                    break;
            }
        }
        timestamp = cal2.getTime();
        return timestamp;
    }

    /**
     * 원하느 포맷에 대왕하는 SimpleDateFormatter 리턴
     * @param dateType String 포맷
     * @return SimpleDateFormat
     */
    public static SimpleDateFormat getDateFormatter(String dateType) {
        SimpleDateFormat sdf = null;
        String dateFormat = null;
        if(dateType!=null){
            switch (dateType.trim().toLowerCase()) {
                case "year":
                    dateFormat = F_YEAR; break;
                case "month":
                    dateFormat = F_MONTH; break;
                case "month2":
                    dateFormat = F_MONTH2; break;
                case "date":
                case "week":
                    dateFormat = F_DATE; break;
                case "date2":
                    dateFormat = F_DATE2; break;
                case "timestamp":
                    dateFormat = yyyyMMdd; break;
                case "timestamp2":
                    dateFormat = yyyyMMddHHmmss; break;
                default:
                    // 알 수 없는 타입은 입력값 자체를 패턴으로 사용
                    dateFormat = dateType.trim(); break;
            }
            // A new formatter is built on each call, so no instance is shared between threads.
            sdf = new SimpleDateFormat(dateFormat);
        }
        return sdf;
    }

}
