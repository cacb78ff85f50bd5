/*
 * Converts a relative time flag from TimeRangeConstant, such as today, this week or last quarter,
 * into concrete start and end dates counted from the current date. The single static method copies
 * the input, then either replaces both dates according to the flag or returns the copy unchanged
 * for a null or unrecognised flag.
 */
package com.garnedor.spc.core.common.util;

import com.garnedor.spc.core.common.constant.TimeRangeConstant;
import com.garnedor.spc.core.common.dto.TimeBody;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;

/**
 * <p>
 * 时间标志转换工具类：把 TimeRangeConstant 中的时间标志换算成起止日期
 * </p>
 */
public class TimeFlagTransferUtil {

    /**
     * Private so this static helper cannot be instantiated.
     */
    private TimeFlagTransferUtil() {
    }

    /**
     * 把时间标志换算成起止日期
     *
     * @param timeBody 时间条件（标志及自定义的起止日期）
     * @return 带起止日期的时间条件；入参为空时返回空。自定义或无标志时沿用传入的起止日期，所有时间时起止为空
     */
    public static TimeBody transfer(TimeBody timeBody) {
        // A null condition gives null rather than an empty condition, so callers must check the
        // result.
        if (timeBody == null) {
            return null;
        }
        // Working on a copy leaves the caller's TimeBody untouched even when the flag replaces the
        // dates.
        TimeBody result = new TimeBody();
        result.setFlag(timeBody.getFlag());
        result.setStart(timeBody.getStart());
        result.setEnd(timeBody.getEnd());
        String flag = timeBody.getFlag();
        if (flag == null) {
            return result;
        }
        // Read once so every branch works from the same day; LocalDate.now() uses the JVM default
        // time zone.
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        switch (flag) {
            case TimeRangeConstant.VIEW_TODAY:
                start = today;
                end = today;
                break;
            case TimeRangeConstant.VIEW_YESTERDAY:
                start = today.minusDays(1);
                end = start;
                break;
            case TimeRangeConstant.VIEW_WEEK:
                // Weeks run Monday to Sunday: on a Wednesday previousOrSame moves back two days to
                // Monday and plusDays(6) reaches the following Sunday; on a Monday the day itself
                // is the start.
                start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                end = start.plusDays(6);
                break;
            case TimeRangeConstant.LAST_VIEW_WEEK:
                start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
                end = start.plusDays(6);
                break;
            case TimeRangeConstant.NEXT_VIEW_WEEK:
                start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(1);
                end = start.plusDays(6);
                break;
            case TimeRangeConstant.VIEW_MONTH:
                start = today.withDayOfMonth(1);
                // lastDayOfMonth follows the month's length, so in February the end is the 28th or
                // 29th.
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case TimeRangeConstant.LAST_VIEW_MONTH:
                start = today.withDayOfMonth(1).minusMonths(1);
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case TimeRangeConstant.NEXT_VIEW_MONTH:
                start = today.withDayOfMonth(1).plusMonths(1);
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case TimeRangeConstant.VIEW_QUARTER:
                // Setting DAY_OF_QUARTER to 1 gives the quarter's first day, so for a day in May
                // the start is the first of April and the end, three months later minus one day,
                // is the last day of June.
                start = today.with(IsoFields.DAY_OF_QUARTER, 1);
                end = start.plusMonths(3).minusDays(1);
                break;
            case TimeRangeConstant.LAST_VIEW_QUARTER:
                start = today.with(IsoFields.DAY_OF_QUARTER, 1).minusMonths(3);
                end = start.plusMonths(3).minusDays(1);
                break;
            case TimeRangeConstant.VIEW_YEAR:
                start = today.withDayOfYear(1);
                end = start.with(TemporalAdjusters.lastDayOfYear());
                break;
            case TimeRangeConstant.VIEW_NEXT_YEAR:
                start = today.withDayOfYear(1).plusYears(1);
                end = start.with(TemporalAdjusters.lastDayOfYear());
                break;
            case TimeRangeConstant.VIEW_LAST_YEAR:
                start = today.withDayOfYear(1).minusYears(1);
                end = start.with(TemporalAdjusters.lastDayOfYear());
                break;
            case TimeRangeConstant.VIEW_ALL_TIME:
                start = null;
                end = null;
                break;
            default:
                // 自定义（VIEW_DEFINED）及其他标志：沿用传入的起止日期
                return result;
        }
        // Reached only for a matched flag, so both dates are replaced even when the input carried
        // custom dates.
        result.setStart(start);
        result.setEnd(end);
        return result;
    }
}
