/*
 * MyBatis-Plus entity for table SPC_ANALYSIS_MSA. Each field is bound to a column by @TableId or
 * @TableField, and the class extends HussarDelflagEntity. AnalysisMsaMapper and
 * IAnalysisMsaService are both typed on this class, so the column names here must match the table.
 * The accessors are plain, with no validation or derived values.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

@TableName("SPC_ANALYSIS_MSA")
public class AnalysisMsa extends HussarDelflagEntity {

    /**
     * 分析ID
     */
    @TableId("ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    /**
     * 分析名称
     */
    @TableField("ANALYSIS_MSA_NAME")
    private String analysisMsaName;

    /**
     * 分析项目ID
     */
    @TableField("CONTROL_PROJECT_ID")
    private String controlProjectId;

    /**
     * 分析方法：msa编码
     */
    @TableField("ANALYSIS_TYPE")
    private String analysisType;

    /**
     * 测量工具名称
     */
    @TableField("MEASURING_TOOL_NAME")
    private String measuringToolName;

    /**
     * 公差
     */
    @TableField("MEASURING_TOOL_T")
    private String measuringToolT;

    /**
     * 样件来源
     */
    @TableField("SOURCE_TYPE")
    private String sourceType;

    /**
     * 文件id
     */
    @TableField("FILE_ID")
    private Long fileId;

    /**
     * 分析状态
     */
    @TableField("ANALYSIS_STATUS")
    private String analysisStatus;

    /**
     * 分析结果
     */
    @TableField("ANALYSIS_RESULT")
    private String analysisResult;

    /**
     * 创建名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后编辑人 名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * The primary key is a Long, while controllers also accept it as a String in the delete list.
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

    /**
     * The control project id is a String, unlike the Long primary key.
     */
    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    /**
     * Holds the analysis method code as free text, and no constraint on its values is applied
     * here.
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

    /**
     * The tolerance is kept as text in column MEASURING_TOOL_T.
     */
    public String getMeasuringToolT() {
        return measuringToolT;
    }

    public void setMeasuringToolT(String measuringToolT) {
        this.measuringToolT = measuringToolT;
    }

    /**
     * SOURCE_TYPE is stored as an unconstrained string.
     */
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
     * The analysis status is an unconstrained string, so valid values depend on the code that
     * writes it.
     */
    public String getAnalysisStatus() {
        return analysisStatus;
    }

    public void setAnalysisStatus(String analysisStatus) {
        this.analysisStatus = analysisStatus;
    }

    /**
     * The analysis result is stored as a single string column.
     */
    public String getAnalysisResult() {
        return analysisResult;
    }

    public void setAnalysisResult(String analysisResult) {
        this.analysisResult = analysisResult;
    }

    /**
     * The creator's display name is stored as its own column value.
     */
    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * The last editor's display name is stored as its own column value.
     */
    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }
}
