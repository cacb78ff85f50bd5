/*
 * Carries the request body of the analysis endpoint: the MSA analysis it belongs to, its control
 * type and control item, the measuring tool, and the settings for the linearity and bias study. It
 * is a plain mutable bean with an implicit no-argument constructor and paired getters and setters,
 * which is what @RequestBody JSON binding relies on. Every field is a String except fileId, so
 * numeric inputs such as the tool error arrive as text and must be parsed by whatever reads them.
 */
package com.garnedor.spc.core.analysismsa.msalinear.dto;

/**
 * <p>
 * 量具线性研究 DTO
 * </p>
 *
 */
public class MsaLinearDto {

    /**
     * Held as a String here, while MsaLinear stores ANALYSIS_MSA_ID as a Long, so copying it into
     * the entity needs a conversion that fails on non-numeric text.
     */
    private String analysisMsaId;

    /**
     * No field has a default value, so anything the JSON omits, this name included, stays null.
     */
    private String analysisMsaName;

    /**
     * 控制类型id
     */
    private String controlTypeId;

    /**
     * 控制类型名称路径
     */
    private String typeNamePath;

    /**
     * 控制项id
     */
    private String controlProjectId;

    /**
     * 控制项名称
     */
    private String controlProjectName;

    /**
     * 分析类型
     */
    private String analysisType;

    /**
     * 分析类型label
     */
    private String analysisTypeLabel;

    /**
     * 量具名称
     */
    private String measuringToolName;

    /**
     * 量具误差
     */
    private String measuringToolT;

    /**
     * 研究类型
     */
    private String sourceType;

    /**
     * 研究类型label
     */
    private String sourceTypeLabel;

    /**
     * 导入文件ID
     */
    private Long fileId;

    /**
     * 评估方法
     */

    private String estimateMethod;

    /**
     * 过程变差
     */
    private String processVariation;

    /**
     * 异常分析数据来源
     */
    private String changeAnalysisDataSource;

    /**
     * Each accessor follows JavaBean naming so JSON property names match the field names; each one
     * only reads or replaces its field, with no validation.
     */
    public String getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(String analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getAnalysisMsaName() {
        return analysisMsaName;
    }

    public void setAnalysisMsaName(String analysisMsaName) {
        this.analysisMsaName = analysisMsaName;
    }

    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getTypeNamePath() {
        return typeNamePath;
    }

    public void setTypeNamePath(String typeNamePath) {
        this.typeNamePath = typeNamePath;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    public String getAnalysisTypeLabel() {
        return analysisTypeLabel;
    }

    public void setAnalysisTypeLabel(String analysisTypeLabel) {
        this.analysisTypeLabel = analysisTypeLabel;
    }

    public String getMeasuringToolName() {
        return measuringToolName;
    }

    public void setMeasuringToolName(String measuringToolName) {
        this.measuringToolName = measuringToolName;
    }

    /**
     * The tool error is kept as text and never parsed in this class, so a malformed number only
     * shows up where some other code converts it.
     */
    public String getMeasuringToolT() {
        return measuringToolT;
    }

    public void setMeasuringToolT(String measuringToolT) {
        this.measuringToolT = measuringToolT;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceTypeLabel() {
        return sourceTypeLabel;
    }

    public void setSourceTypeLabel(String sourceTypeLabel) {
        this.sourceTypeLabel = sourceTypeLabel;
    }

    /**
     * This is the only non-String field and it is a boxed Long, so an absent fileId stays null
     * rather than becoming 0.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    /**
     * estimateMethod and processVariation match MsaLinear's ESTIMATE_METHOD and PROCESS_VARIATION
     * fields and are Strings on both sides, so they can be copied across without conversion.
     */
    public String getEstimateMethod() {
        return estimateMethod;
    }

    public void setEstimateMethod(String estimateMethod) {
        this.estimateMethod = estimateMethod;
    }

    public String getProcessVariation() {
        return processVariation;
    }

    public void setProcessVariation(String processVariation) {
        this.processVariation = processVariation;
    }

    /**
     * The last accessor pair; like the others, it does no trimming or checking of the value.
     */
    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }
}
