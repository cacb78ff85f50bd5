/*
 * Holds one row of the paged list that queryPage returns. The list query fills the stored fields
 * and names, and queryPage then adds only analysisTypeLabel from the analysis_msa_type dictionary.
 * It carries no result objects, data headers, file name or type id path, which only the detail
 * object holds. Plain getters and setters hold every value with no checks.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.vo;

import java.time.LocalDateTime;

/**
 * <p>
 * 测量系统分析(AnalysisMsa)信息
 * </p>
 *
 */
public class AnalysisMsaVo {
    /**
     * 主键ID
     */
    private Long analysisMsaId;

    /**
     * 分析对象名称
     */
    private String analysisMsaName;

    /**
     * 受控类型ID
     */
    private String controlTypeId;

    /**
     * 受控类型名称路径
     */
    private String typeNamePath;

    /**
     * 受控项目ID
     */
    private String controlProjectId;

    /**
     * 受控项目名称
     */
    private String controlProjectName;

    /**
     * 分析种类
     */
    private String analysisType;

    /**
     * 分析种类标签
     */
    private String analysisTypeLabel;

    /**
     * 量具名称
     */
    private String measuringToolName;

    /**
     * 量具T值
     */
    private String measuringToolT;

    /**
     * 数据来源
     */
    private String sourceType;

    /**
     * 数据来源标签
     */
    private String sourceTypeLabel;

    /**
     * 文件ID
     */
    private Long fileId;

    /**
     * 分析状态
     */
    private String analysisStatus;

    /**
     * 分析结果
     */
    private String analysisResult;

    /**
     * 创建人
     */
    private Long creator;

    /**
     * 创建人名称
     */
    private String creatorName;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 最后修改人
     */
    private Long lastEditor;

    /**
     * 最后修改人名称
     */
    private String lastEditorName;

    /**
     * 最后修改时间
     */
    private LocalDateTime lastTime;

    /**
     * 删除标识
     */
    private String delFlag;

    /**
     * Primary key. These are the values that delete takes in its id list and that formQuery looks
     * up by.
     */
    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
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

    /**
     * List rows carry only the name path; the id path and the control type name appear only in the
     * detail object.
     */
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

    /**
     * Comes from the list query, because queryPage does no control project lookup of its own.
     */
    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    /**
     * Dictionary code used as the lookup key for analysisTypeLabel. An empty value, or a code
     * absent from the dictionary, leaves the label null.
     */
    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    /**
     * Written by queryPage as the dictionary label for analysisType, so code "1" with dictionary
     * label L gives L.
     */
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

    /**
     * queryPage never writes this label, so it holds only what the list query returns.
     */
    public String getSourceTypeLabel() {
        return sourceTypeLabel;
    }

    public void setSourceTypeLabel(String sourceTypeLabel) {
        this.sourceTypeLabel = sourceTypeLabel;
    }

    /**
     * Only the id is carried here, because queryPage looks up no file name for list rows.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getAnalysisStatus() {
        return analysisStatus;
    }

    public void setAnalysisStatus(String analysisStatus) {
        this.analysisStatus = analysisStatus;
    }

    public String getAnalysisResult() {
        return analysisResult;
    }

    public void setAnalysisResult(String analysisResult) {
        this.analysisResult = analysisResult;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * queryPage adds no names, so the creator and editor names are whatever the list query
     * returns.
     */
    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * delete sets this column to "1" on stored rows instead of removing them.
     */
    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }
}
