/*
 * Maps one row of the SPC_MSA_DATA_SOURCE table to a MyBatis-Plus entity, which
 * MsaDataSourceMapper and the service built on it read and write. Each row ties to an analysis
 * through analysisMsaId and holds header and item text as plain strings, along with creator and
 * last-editor ids, names and times. The class only stores these values and checks none of them.
 */
package com.garnedor.spc.core.analysismsa.datasource.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

/**
 * <p>
 * MSA数据源表
 * </p>
 */
@TableName("SPC_MSA_DATA_SOURCE")
public class MsaDataSource implements BaseEntity {




    /**
     * Primary key column SOURCE_ID; with no IdType given, how a new row gets its key follows the
     * MyBatis-Plus global id setting.
     */
    @TableId("SOURCE_ID")
    private Long sourceId;

    /**
     * Stored as a Long here, while MsaAttributeAgreementDto carries its analysisMsaId as a String,
     * so values passed between the two must be converted.
     */
    @TableField("ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    @TableField("MSA_DATA_HEADER")
    private String msaDataHeader;

    /**
     * Kept as one String column; this entity never parses it, so any structure inside it is up to
     * the code that writes it.
     */
    @TableField("MSA_DATA_ITEM")
    private String msaDataItem;

    @TableField("CREATOR")
    private Long creator;

    @TableField("CREATOR_NAME")
    private String creatorName;

    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    @TableField("LAST_EDITOR")
    private Long lastEditor;

    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * Column LAST_TIME is held in the field LastTime, which getLastTime and setLastTime read and
     * write; the column is bound by the TableField name, not by the field name.
     */
    @TableField("LAST_TIME")
    private LocalDateTime LastTime;

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getMsaDataHeader() {
        return msaDataHeader;
    }

    public void setMsaDataHeader(String msaDataHeader) {
        this.msaDataHeader = msaDataHeader;
    }

    public String getMsaDataItem() {
        return msaDataItem;
    }

    public void setMsaDataItem(String msaDataItem) {
        this.msaDataItem = msaDataItem;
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

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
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

    public LocalDateTime getLastTime() {
        return LastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        LastTime = lastTime;
    }
}
