/*
 * Carries three Long identifiers, analysisInstrumentId, tInspectionId and varianceId, as a plain
 * mutable holder with one getter and setter per field. Nothing is validated, so any of them may be
 * null.
 */
package com.garnedor.spc.core.analysisInstrument.common.vo;

/**
 * 分析工具结果VO
 */
public class AnalysisInstrumentResultVO {
    private Long analysisInstrumentId;

    private Long tInspectionId;

    private Long varianceId;

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    /**
     * Renaming this accessor changes the bean property name that reflective tools derive from it.
     */
    public Long gettInspectionId() {
        return tInspectionId;
    }

    public void settInspectionId(Long tInspectionId) {
        this.tInspectionId = tInspectionId;
    }

    public Long getVarianceId() {
        return varianceId;
    }

    public void setVarianceId(Long varianceId) {
        this.varianceId = varianceId;
    }
}
