/*
 * Holds the identifiers used to judge one abnormal point: its abnormal data id, chart type, place
 * among the abnormalities, point index and a rule dictionary id. It has only private fields with
 * plain getters and setters and does no validation.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

public class AbnormalDataJudgmentVo {

    /**
     * 异常数据Id(发生异常的数据Id)
     */
    private Long abnormalDataId;
    /** 图表类型(异常图表) */
    private String chartType;
    /** 异常排序(第几个异常) */
    private Integer abnormalSort;
    /** 点位索引（发生异常的点是哪个点） */
    private Integer pointIndex;
    /** 规则字典id（选择异常判定时可选的规则，名称通过规则字典id通过字典获取） */
    private String ruleDictId;

    public Long getAbnormalDataId() {
        return abnormalDataId;
    }

    public void setAbnormalDataId(Long abnormalDataId) {
        this.abnormalDataId = abnormalDataId;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public Integer getAbnormalSort() {
        return abnormalSort;
    }

    public void setAbnormalSort(Integer abnormalSort) {
        this.abnormalSort = abnormalSort;
    }

    public Integer getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    /**
     * The rule id is held as text, unlike the Long abnormal data id.
     */
    public String getRuleDictId() {
        return ruleDictId;
    }

    public void setRuleDictId(String ruleDictId) {
        this.ruleDictId = ruleDictId;
    }
}
