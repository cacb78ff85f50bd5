/*
 * Holds the basic facts about one analysis that can supply charts to a board: its ID, code, data
 * source, name path and type path. It has the analysisId, analysisCode, sourceType and
 * controlProjectName fields in common with BoardChartVo but shares no parent class with it, so
 * moving values between them means copying each field.
 */
package com.garnedor.spc.core.board.vo;

/**
 * 可选图表的基本信息
 */
public class SelectableChartBaseInfoVo {
    /**
     * 分析ID
     */
    private Long analysisId;

    /**
     * 分析编码
     */
    private String analysisCode;

    /**
     * 数据来源
     */
    private String sourceType;
    /**
     * 分析名称路径
     */
    private String controlProjectName;
    /**
     * 分析类型路径
     */
    private String typeNamePath;

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getAnalysisCode() {
        return analysisCode;
    }

    public void setAnalysisCode(String analysisCode) {
        this.analysisCode = analysisCode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    /**
     * Paths are plain strings; no separator or format is enforced here.
     */
    public String getTypeNamePath() {
        return typeNamePath;
    }

    public void setTypeNamePath(String typeNamePath) {
        this.typeNamePath = typeNamePath;
    }
}
