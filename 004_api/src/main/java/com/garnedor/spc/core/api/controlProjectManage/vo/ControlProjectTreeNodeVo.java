/*
 * Models one node of a control plan selection tree, pairing display fields (value and label) with
 * plan attributes and a recursive list of child nodes of the same type.
 * IControlProjectSelectApiService returns a list of these as the top level of the tree. Every
 * field is a String except subgroupSize and children, and the class neither builds nor checks the
 * hierarchy, so a caller assembles it by setting children lists.
 */
package com.garnedor.spc.core.api.controlProjectManage.vo;

import java.util.List;

/**
 * 控制计划树结构类
 */
public class ControlProjectTreeNodeVo {

    /**
     * 树中属性的值
     */
    private String treeValue;

    /**
     * 树中属性的文本
     */
    private String treeLabel;

    /**
     * 分组ID
     */
    private String typeId;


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
     * 是否可选
     */
    private String selectable;


    /**
     * A leaf may hold either null or an empty list, so traversal code should treat both as having
     * no children. The getter returns this stored list itself, so changes made through it alter
     * this node.
     */
    private List<ControlProjectTreeNodeVo> children;

    public String getTreeValue() {
        return treeValue;
    }

    public void setTreeValue(String treeValue) {
        this.treeValue = treeValue;
    }

    public String getTreeLabel() {
        return treeLabel;
    }

    public void setTreeLabel(String treeLabel) {
        this.treeLabel = treeLabel;
    }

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

    public Integer getSubgroupSize() {
        return subgroupSize;
    }

    public void setSubgroupSize(Integer subgroupSize) {
        this.subgroupSize = subgroupSize;
    }

    /**
     * Selectability is text, not a boolean, and nothing here parses it, so callers compare its
     * string value directly.
     */
    public String getSelectable() {
        return selectable;
    }

    public void setSelectable(String selectable) {
        this.selectable = selectable;
    }

    public List<ControlProjectTreeNodeVo> getChildren() {
        return children;
    }

    public void setChildren(List<ControlProjectTreeNodeVo> children) {
        this.children = children;
    }
}
