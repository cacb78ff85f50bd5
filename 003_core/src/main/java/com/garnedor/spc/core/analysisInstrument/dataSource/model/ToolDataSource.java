/*
 * Maps one row of SPC_TOOL_DATA_SOURCE through MyBatis-Plus, binding each field to its column by
 * @TableId or @TableField; ToolDataSourceMapper.batchInsert writes lists of these objects. A row
 * keeps its analysis instrument and pool ids and the detection data as a single String in
 * TOOL_DATA_ITEM. It also keeps audit columns for the creator, the last editor and their times.
 * Setters store values exactly as given, and this class fills in or checks no field itself.
 */
package com.garnedor.spc.core.analysisInstrument.dataSource.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

/**
 * <p>
 * 分析工具数据源
 * </p>
 */
@TableName("SPC_TOOL_DATA_SOURCE")
public class ToolDataSource implements BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates sourceId from its identifier generator when an
     * insert it handles finds the field null.
     */
    @TableId(value = "SOURCE_ID", type = IdType.ASSIGN_ID)
    private Long sourceId;

    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;

    /**
     * Held as a String, unlike the Long ids beside it, so it is compared and stored as text.
     */
    @TableField("POOL_ID")
    private String poolId;

    /**
     * 检测数据
     */
    @TableField("TOOL_DATA_ITEM")
    private String toolDataItem;

    /**
     * 创建人姓名
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后一次修改人姓名
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * 创建时间
     */
    @ApiModelProperty(value = "创建时间")
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    /**
     * 最后一次修改时间
     */
    @ApiModelProperty(value = "最后一次修改时间")
    @TableField("LAST_TIME")
    private LocalDateTime lastTime;

    /**
     * 创建人
     */
    @ApiModelProperty(value = "创建人")
    @TableField("CREATOR")
    private Long creator;

    /**
     * 最后一次修改人
     */
    @ApiModelProperty(value = "最后一次修改人")
    @TableField("LAST_EDITOR")
    private Long lastEditor;

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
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

    /**
     * LocalDateTime carries no zone, so the stored times mean whatever zone the writer used.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * The numeric creator and creatorName are separate columns, so setting one never updates the
     * other and callers must keep them consistent.
     */
    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    /**
     * TOOL_DATA_ITEM holds the data as one String, so callers build and read any structure inside
     * it.
     */
    public String getToolDataItem() {
        return toolDataItem;
    }

    public void setToolDataItem(String toolDataItem) {
        this.toolDataItem = toolDataItem;
    }
}
