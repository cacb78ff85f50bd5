/*
 * Maps one row of SPC_CONTROL_PROJECT, with each field bound to a named column, and @Alias gives
 * the type a short name for MyBatis statements. A control project links a category (typeId), a
 * data source, the data, feature and chart type codes, the specification limits and the subgroup
 * size. It carries two identifiers: the generated numeric key, and the string controlProjectId
 * that the mapper's type-path lookup and the DTO ID lists use.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import org.apache.ibatis.type.Alias;

/**
 * 控制项目实体
 *
 */
@TableName("SPC_CONTROL_PROJECT")
@Alias("spc.setting.controlProjectManage.SpcControlProject")
public class ControlProject extends HussarBaseEntity {

    /**
     * Serialization version stamp; changing it stops instances serialized under the old value from
     * being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 控制项目主键
     */
    @TableId(value = "CONTROL_PROJECT_PK", type = IdType.ASSIGN_ID)
    private Long controlProjectPK;

    /**
     * 控制项目ID
     */
    @TableField("CONTROL_PROJECT_ID")
    private String controlProjectId;

    /**
     * 控制项目名称
     */
    @TableField("CONTROL_PROJECT_NAME")
    private String controlProjectName;

    /**
     * 所属分类id
     */
    @TableField("TYPE_ID")
    private String typeId;

    /**
     * 数据类型
     */
    @TableField("DATA_TYPE")
    private String dataType;

    /**
     * 特征类型
     */
    @TableField("FEATURE_TYPE")
    private String featureType;

    /**
     * 图例类型
     */
    @TableField("CHART_TYPE")
    private String chartType;

    /**
     * 设计规格上限
     */
    @TableField("USL")
    private String usl;

    /**
     * 设计规格目标
     */
    @TableField("SL")
    private String sl;

    /**
     * 设计规格下限
     */
    @TableField("LSL")
    private String lsl;

    /**
     * 子组大小
     */
    @TableField("SUBGROUP_SIZE")
    private Integer subgroupSize;

    /**
     * 数据源id
     */
    @TableField("DATA_SOURCE")
    private String dataSource;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后编辑人名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus fills this key from its ID generator on insert when the
     * field is still null, so callers leave it unset for new rows.
     */
    public Long getControlProjectPK() {
        return controlProjectPK;
    }

    public void setControlProjectPK(Long controlProjectPK) {
        this.controlProjectPK = controlProjectPK;
    }

    /**
     * String business identifier, separate from the numeric key; it is the value that ID lists and
     * the type-path lookup pass around.
     */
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

    /**
     * Category the project belongs to, stored by ID in the TYPE_ID column.
     */
    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Specification limits are stored as strings, so a caller must parse USL, SL and LSL before
     * any numeric comparison; a blank or non-numeric value fails only at that parse.
     */
    public String getUsl() {
        return usl;
    }

    public void setUsl(String usl) {
        this.usl = usl;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getLsl() {
        return lsl;
    }

    public void setLsl(String lsl) {
        this.lsl = lsl;
    }

    /**
     * Boxed Integer, so it can be null when the column is empty, and unboxing a null into an int
     * throws NullPointerException.
     */
    public Integer getSubgroupSize() {
        return subgroupSize;
    }

    public void setSubgroupSize(Integer subgroupSize) {
        this.subgroupSize = subgroupSize;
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
     * ID of the data source the project draws from, held in DATA_SOURCE; its accessors come last,
     * out of step with the field order.
     */
    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
