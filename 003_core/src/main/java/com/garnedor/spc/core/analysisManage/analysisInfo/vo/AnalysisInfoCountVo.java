/*
 * Carries three counts for a real-time analysis: abnormal points, variation analysis records and
 * operation log entries. It has plain accessors and no logic.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

/**
 * Counts are primitive long, so an unset count reads 0 rather than null, and a zero cannot be told
 * apart from a count that was never filled.
 */
public class AnalysisInfoCountVo {

    /** 实时分析的异常点个数 */
    private long abnormalDataCount;
    /** 实时分析的变异分析记录个数 */
    private long changeAnalysisRecordCount;
    /** 实时分析的操作记录个数 */
    private long operateLogCount;

    public long getAbnormalDataCount() {
        return abnormalDataCount;
    }

    public void setAbnormalDataCount(long abnormalDataCount) {
        this.abnormalDataCount = abnormalDataCount;
    }

    public long getChangeAnalysisRecordCount() {
        return changeAnalysisRecordCount;
    }

    public void setChangeAnalysisRecordCount(long changeAnalysisRecordCount) {
        this.changeAnalysisRecordCount = changeAnalysisRecordCount;
    }

    public long getOperateLogCount() {
        return operateLogCount;
    }

    public void setOperateLogCount(long operateLogCount) {
        this.operateLogCount = operateLogCount;
    }
}
