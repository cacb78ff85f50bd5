/*
 * Carries one control plan record across the API as a mutable bean with getter and setter pairs,
 * and is the element type that IControlProjectApiService.saveDataBatch takes in bulk. Its own id
 * and category id are Long, while the upper, centre and lower specification limits are held as
 * text, so callers must parse them before any numeric comparison. No setter checks or normalises
 * its input, so any field may be null and values pass through exactly as given.
 */
package com.garnedor.spc.core.api.controlProjectManage.dto;

import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

/**
 * 控制计划类
 *
 */
public class ControlProjectApiDto extends HussarBaseEntity {
    /**
     * 序列化
     */
    private static final long serialVersionUID = 1L;
    /**
     * id
     */

    private Long controlProjectId;

    /**
     * 控制计划名称
     */

    private String controlProjectName;

    /**
     * 控制计划分类id
     */

    private Long typeId;

    /**
     * 数据类型
     */

    private String dataType;

    /**
     * 特征类型
     */

    private String featureType;

    /**
     * 图表类型
     */

    private String chartType;

    /**
     * 规格上限
     */

    private String usl;

    /**
     * 规格中心值
     */

    private String sl;

    /**
     * 规格下限
     */

    private String lsl;

    /**
     * 样本数量
     */

    private Integer subgroupSize;

    /**
     * 数据源
     */

    private String dataSource;

    /**
     * 创建者
     */

    private String creatorName;

    /**
     * 最后编辑者
     */

    private String lastEditorName;
    /**
     * Stays null until a caller sets it, since nothing in this class assigns a default.
     */
    public Long getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(Long controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    /**
     * The category id is a Long here but a String in ControlProjectTreeNodeVo, so moving it
     * between the two needs an explicit conversion such as String.valueOf.
     */
    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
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
     * Returned as raw text; nothing here checks that it is numeric or not below sl and lsl, so
     * callers comparing limits must parse and check themselves.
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
     * Boxed Integer, so it may be null, and unboxing it into an int without a null check throws
     * NullPointerException.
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

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
