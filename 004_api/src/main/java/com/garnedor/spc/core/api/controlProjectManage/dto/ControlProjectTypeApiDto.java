/*
 * Carries one node of the control-project type tree as plain properties on top of
 * HussarBaseEntity. The properties are its key and ids, its id and name paths from the root, its
 * level and data source, and the display names of its creator and last editor.
 * ProjectTypeNodeApiVo holds the same node fields through Lombok, while this class spells every
 * accessor out by hand.
 */
package com.garnedor.spc.core.api.controlProjectManage.dto;

import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

/**
 * 控制计划类型类
 *
 */
public class ControlProjectTypeApiDto extends HussarBaseEntity {
    /**
     * 序列化
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long typePK;

    /**
     * 分类id
     */
    private String typeId;

    /**
     * 分类名称
     */
    private String typeName;

    /**
     * 上级分类id
     */
    private String parentId;

    /**
     * 分类id路径
     */
    private String typePath;

    /**
     * 分类名称路径
     */
    private String typeNamePath;

    /**
     * 分类层级
     */
    private Integer typeLevel;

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
     * Each accessor stores and returns the value as given, with no check or conversion, so any
     * property may be null.
     */
    public Long getTypePK() {
        return typePK;
    }

    public void setTypePK(Long typePK) {
        this.typePK = typePK;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * typePath and typeNamePath are independent strings, and setting one does not update the
     * other, so callers must keep them in step with parentId and typeLevel.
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

    public Integer getTypeLevel() {
        return typeLevel;
    }

    public void setTypeLevel(Integer typeLevel) {
        this.typeLevel = typeLevel;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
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
