/*
 * Holds one result line of a Pareto chart: the defect item, its frequency, its share and the
 * running share. Every figure is stored as a string that has already been formatted, so a caller
 * that needs to do arithmetic must parse it back.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.vo;

/**
 * 帕累托图分析结果（每个缺陷项一条）
 */
public class ParetoResultVO {

    /**
     * 缺陷项
     */
    private String defectItem;

    /**
     * 频数
     */
    private String frequency;

    /**
     * 百分比
     */
    private String percentage;

    /**
     * 累积百分比
     */
    private String accumulate;

    public String getDefectItem() {
        return defectItem;
    }

    public void setDefectItem(String defectItem) {
        this.defectItem = defectItem;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    /**
     * Nothing in this class computes or checks the accumulated share against the percentages.
     */
    public String getAccumulate() {
        return accumulate;
    }

    public void setAccumulate(String accumulate) {
        this.accumulate = accumulate;
    }
}
