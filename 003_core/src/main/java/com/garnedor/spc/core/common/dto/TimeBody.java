package com.garnedor.spc.core.common.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * <p>
 * 时间区间查询条件：时间标志（见 TimeRangeConstant）及起止日期
 * </p>
 */
@Data
public class TimeBody {

    /**
     * 时间标志，TimeRangeConstant 中的编码
     */
    private String flag;

    /**
     * 开始日期
     */
    private LocalDate start;

    /**
     * 结束日期
     */
    private LocalDate end;
}
