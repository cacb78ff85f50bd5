/*
 * Enumerates the kinds of operation log entry. Each constant carries a business type code and an
 * operation type code, and getOperateLog copies both onto every saved OperateLog row. All seven
 * constants share business code "1", the value that queryOperateLogList's switch treats as
 * analysis projects.
 */
package com.garnedor.spc.core.operatelog.common.enums;

/**
 * <p>
 * 操作日志类型
 * </p>
 *
 */
public enum LogType {

    /**
     * 分析项目新增
     */
    ANALYSIS_ADD("1", "analysis_add"),

    /**
     * 保存分析项目
     */
    ANALYSIS_UPDATE("1", "analysis_update"),

    /**
     * 修改判异规则
     */
    ANALYSIS_UPDATE_JUDGEMENT("1", "analysis_update_judgment"),

    /**
     * 修改数据规则
     */
    ANALYSIS_UPDATE_DATA("1", "analysis_update_data"),

    /**
     * 修改负责人
     */
    ANALYSIS_UPDATE_CHARGER("1", "analysis_update_charger"),

    /**
     * 结束分析
     */
    ANALYSIS_END("1", "analysis_end"),

    /**
     * 执行分析
     */
    ANALYSIS_EXECUTE("1", "analysis_execute");

    /**
     * 业务类型编码
     */
    private final String businessTypeCode;
    /**
     * 操作类型编码
     */
    private final String operateTypeCode;

    LogType(String businessTypeCode, String operateTypeCode) {
        this.businessTypeCode = businessTypeCode;
        this.operateTypeCode = operateTypeCode;
    }

    public String getBusinessTypeCode() {
        return businessTypeCode;
    }

    public String getOperateTypeCode() {
        return operateTypeCode;
    }
}
