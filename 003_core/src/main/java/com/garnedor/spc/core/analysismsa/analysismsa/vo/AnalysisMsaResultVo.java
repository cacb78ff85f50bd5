/*
 * Carries one analysis record for the detail view. formQuery copies the stored record into it,
 * then adds the control project names and paths, the file name, the data column headers and at
 * most one result object. The six result fields match the analysis type codes, and formQuery sets
 * only the one its code selects, leaving the rest null. Plain getters and setters hold every value
 * with no checks.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.vo;

import com.garnedor.spc.core.analysismsa.msaattributeagreement.model.MsaAttributeAgreement;
import com.garnedor.spc.core.analysismsa.msalinear.model.MsaLinear;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarunchart.model.MsaRunChart;
import com.garnedor.spc.core.analysismsa.msasysstability.model.MsaSysStability;
import com.garnedor.spc.core.analysismsa.msatype1.model.MsaType1;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 测量系统分析(AnalysisMsa)结果信息
 * </p>
 *
 */
public class AnalysisMsaResultVo {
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
     * 受控类型名称
     */
    private String controlTypeName;

    /**
     * 受控类型路径
     */
    private String typePath;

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
     * 文件ID
     */
    private Long fileId;

    /**
     * 文件名称
     */
    private String fileName;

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
     * 测量系统数据头
     */
    private List<String> msaDataHeaders;

    /**
     * 运行图结果
     */
    private MsaRunChart msaRunChart;

    /**
     * Type1分析结果
     */
    private MsaType1 msaType1;

    /**
     * GRR结果
     */
    private MsaRr msaRr;

    /**
     * 线性分析结果
     */
    private MsaLinear msaLinear;

    /**
     * 系统稳定性结果
     */
    private MsaSysStability sysStability;

    /**
     * 属性一致性结果
     */
    private MsaAttributeAgreement msaAttributeAgreement;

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

    /**
     * Set by formQuery from the control project type path lookup, together with the control type
     * name and both paths. This happens only when the record has a control project id and the
     * lookup returns a result.
     */
    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getControlTypeName() {
        return controlTypeName;
    }

    public void setControlTypeName(String controlTypeName) {
        this.controlTypeName = controlTypeName;
    }

    /**
     * typePath and typeNamePath are written in the same step as the control type fields, from the
     * same lookup reply.
     */
    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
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

    /**
     * formQuery writes the project name from the lookup. controlProjectId is the key it used, read
     * from the stored record.
     */
    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    /**
     * formQuery picks which result to load from this code on the stored record: "1" fills msaRr,
     * "2" msaLinear, "3" msaType1, "4" msaRunChart, "5" sysStability and "6"
     * msaAttributeAgreement.
     */
    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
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

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    /**
     * Filled from the attachment lookup only when the stored record has a fileId and the lookup
     * returns a result; otherwise it stays null.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
     * The delete service method writes "1" into this column of the stored row instead of removing
     * the row.
     */
    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * Parsed by formQuery from the data source's JSON header text, so ["A","B"] gives a two-item
     * list. It is null when the analysis has no data source row.
     */
    public List<String> getMsaDataHeaders() {
        return msaDataHeaders;
    }

    public void setMsaDataHeaders(List<String> msaDataHeaders) {
        this.msaDataHeaders = msaDataHeaders;
    }

    /**
     * Set only for type code "4". It is null for other codes or when no run chart row exists.
     */
    public MsaRunChart getMsaRunChart() {
        return msaRunChart;
    }

    public void setMsaRunChart(MsaRunChart msaRunChart) {
        this.msaRunChart = msaRunChart;
    }

    /**
     * Set only for type code "3". It is null otherwise, or when no row exists.
     */
    public MsaType1 getMsaType1() {
        return msaType1;
    }

    public void setMsaType1(MsaType1 msaType1) {
        this.msaType1 = msaType1;
    }

    /**
     * Set only for type code "1". It is null otherwise, or when no row exists.
     */
    public MsaRr getMsaRr() {
        return msaRr;
    }

    public void setMsaRr(MsaRr msaRr) {
        this.msaRr = msaRr;
    }

    /**
     * Set only for type code "2". It is null otherwise, or when no row exists.
     */
    public MsaLinear getMsaLinear() {
        return msaLinear;
    }

    public void setMsaLinear(MsaLinear msaLinear) {
        this.msaLinear = msaLinear;
    }

    /**
     * Set only for type code "5". Unlike the other result fields, its name has no msa prefix, so
     * code that reads it by name must use sysStability.
     */
    public MsaSysStability getSysStability() {
        return sysStability;
    }

    public void setSysStability(MsaSysStability sysStability) {
        this.sysStability = sysStability;
    }

    /**
     * Set only for type code "6". It is null otherwise, or when no row exists.
     */
    public MsaAttributeAgreement getMsaAttributeAgreement() {
        return msaAttributeAgreement;
    }

    public void setMsaAttributeAgreement(MsaAttributeAgreement msaAttributeAgreement) {
        this.msaAttributeAgreement = msaAttributeAgreement;
    }
}
