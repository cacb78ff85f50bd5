package com.garnedor.spc.core.common.constant;

/**
 * 时间区间常量
 *
 */
public interface TimeRangeConstant {

    /**
     *  今天
     */
    String VIEW_TODAY = "0";

    /**
     *  本周
     */
    String VIEW_WEEK = "1";

    /**
     *  上周
     */
    String LAST_VIEW_WEEK = "11";

    /**
     *  下周
     */
    String NEXT_VIEW_WEEK = "8";

    /**
     *  本月
     */
    String VIEW_MONTH = "2";

    /**
     *  上个月
     */
    String LAST_VIEW_MONTH = "12";

    /**
     *  下个月
     */
    String NEXT_VIEW_MONTH = "9";

    /**
     *  本季度
     */
    String VIEW_QUARTER = "3";

    /**
     *  本年
     */
    String VIEW_YEAR = "4";

     /**
     *  下一年
     */
    String VIEW_NEXT_YEAR = "5";

     /**
     *  自定义
     */
    String VIEW_DEFINED = "6";

     /**
     *  所有时间
     */
    String VIEW_ALL_TIME = "10";

    /**
     *  前一年
     */
    String VIEW_LAST_YEAR = "7";

    /**
     *  昨天
     */
    String VIEW_YESTERDAY = "13";

    /**
     *  上季度
     */
    String LAST_VIEW_QUARTER = "14";

    /**
     * 自然日编码
     */
    String DATE_TYPE_NATURAL_DAY = "1";

    /**
     * 排除节假日编码
     */
    String DATE_TYPE_EXCLUDING_HOLIDAYS = "2";

    /**
     * 排除节假日和周末编码
     */
    String DATE_TYPE_EXCLUDING_HOLIDAYS_WEEKENDS = "3";

}
