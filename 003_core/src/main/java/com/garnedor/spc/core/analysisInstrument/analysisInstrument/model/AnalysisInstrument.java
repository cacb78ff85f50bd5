/*
 * Maps one row of SPC_ANALYSIS_INSTRUMENT to a MyBatis-Plus entity and inherits the shared fields
 * of HussarDelflagEntity. Each field is bound to its column by an explicit annotation, and the
 * getters and setters only read and write those fields. AnalysisInstrumentMapper works on this
 * type, and the query DTO is typed with it.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.model;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

@TableName("SPC_ANALYSIS_INSTRUMENT")
public class AnalysisInstrument extends HussarDelflagEntity {

    /**
     * Marks the primary key column. No id type is given here, so how new ids are generated is left
     * to the MyBatis-Plus global setting.
     */
    @TableId("ANALYSIS_INSTRUMENT_ID")
    private  Long analysisInstrumentId;

    @TableField("ANALYSIS_INSTRUMENT_NAME")
    private String analysisInstrumentName;

    /**
     * The control type and project ids are kept as strings, while the instrument's own id is a
     * Long.
     */
    @TableField("CONTROL_TYPE_ID")
    private String controlTypeId;

    @TableField("CONTROL_PROJECT_ID")
    private String controlProjectId;

    /**
     * Stored as a plain string, with no enum or value check in this class.
     */
    @TableField("ANALYSIS_TOOL_TYPE")
    private String analysisToolType;

    /**
     * The IGNORED update strategy makes updateById write this column even when the field is null,
     * so setting fileId to null clears the stored value. The other fields keep the default
     * strategy, which leaves a column unchanged when its field is null.
     */
    @TableField(value = "FILE_ID",updateStrategy = FieldStrategy.IGNORED)
    private Long fileId;

    @TableField("ANALYSIS_STATUS")
    private String analysisStatus;

    @TableField("ANALYSIS_RESULT")
    private String analysisResult;

    @TableField("SOURCE_TYPE")
    private String sourceType;

    /**
     * The creator's and last editor's names are stored in their own columns, separate from any
     * user fields inherited from the base entity.
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getAnalysisInstrumentName() {
        return analysisInstrumentName;
    }

    public void setAnalysisInstrumentName(String analysisInstrumentName) {
        this.analysisInstrumentName = analysisInstrumentName;
    }

    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getAnalysisToolType() {
        return analysisToolType;
    }

    public void setAnalysisToolType(String analysisToolType) {
        this.analysisToolType = analysisToolType;
    }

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

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }
}
