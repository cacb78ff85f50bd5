package com.garnedor.spc.core.operatelog.common.constant;

/**
 * 操作日志常量
 */
public final class LogConstant {

    /**
     * 项目交付进度更新
     */
    public static final String PROJECT_DELIVERY_PROGRESS_UPDATE = "DELIVERY_PROGRESS_UPDATE";

    /**
     * 分析信息-添加
     */
    public static final String ANALYSIS_INFO_ADD = "analysis_add";

    /**
     * 分析信息-编辑
     */
    public static final String ANALYSIS_INFO_UPDATE = "analysis_update";

    /**
     * 分析信息-编辑规则判定
     */
    public static final String ANALYSIS_INFO_UPDATE_JUDGMENT = "analysis_update_judgment";

    /**
     * 分析信息-选取分析数据
     */
    public static final String ANALYSIS_INFO_UPDATE_DATA = "analysis_update_data";

    /**
     * 分析信息-修改负责人
     */
    public static final String ANALYSIS_INFO_UPDATE_CHARGER = "analysis_update_charger";

    /**
     * 分析信息-保存当前批次分析时间
     */
    public static final String ANALYSIS_INFO_EXECUTE_SAVE = "analysis_execute_save";

    /**
     * 分析信息-分析时间编辑
     */
    public static final String ANALYSIS_INFO_EXECUTE_DETAIL = "analysis_execute_detail";

    /**
     * 分析信息-结束
     */
    public static final String ANALYSIS_INFO_END = "analysis_end";

    /**
     * 分析信息-重新选取分析数据
     */
    public static final String ANALYSIS_INFO_EXECUTE = "analysis_execute";

}
