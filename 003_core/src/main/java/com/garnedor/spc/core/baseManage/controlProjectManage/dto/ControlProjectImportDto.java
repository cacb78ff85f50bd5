/*
 * Pairs a control project with readable names: the names of its data, feature and chart types, and
 * the names of its category path down to five levels. Because it extends ControlProject, the
 * entity columns travel in the same object as these names. @JsonInclude NON_NULL drops every null
 * field from the JSON. For example, a project whose path is only two levels deep serialises
 * without the third, fourth and fifth level keys.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;

import io.swagger.annotations.ApiModel;

/**
 * 控制项目导入记录查询dto
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@ApiModel("控制项目导入记录查询dto")
public class ControlProjectImportDto extends ControlProject {

    /**
     * 数据类型名称
     */
    private String dataTypeName;
    /**
     * 特征类型名称
     */
    private String featureTypeName;
    /**
     * 图例类型名称
     */
    private String chartTypeName;
    /**
     * 1级类型名称
     */
    private String oneLevelType;
    /**
     * 2级类型名称
     */
    private String twoLevelType;
    /**
     * 3级类型名称
     */
    private String threeLevelType;
    /**
     * 4级类型名称
     */
    private String fourLevelType;
    /**
     * 5级类型名称
     */
    private String fiveLevelType;



    /**
     * Getters and setters cover levels one to five only, so a category path deeper than five
     * levels has no field for the extra levels.
     */
    public String getOneLevelType() {
        return oneLevelType;
    }

    public void setOneLevelType(String oneLevelType) {
        this.oneLevelType = oneLevelType;
    }

    public String getTwoLevelType() {
        return twoLevelType;
    }

    public void setTwoLevelType(String twoLevelType) {
        this.twoLevelType = twoLevelType;
    }

    public String getThreeLevelType() {
        return threeLevelType;
    }

    public void setThreeLevelType(String threeLevelType) {
        this.threeLevelType = threeLevelType;
    }

    public String getFourLevelType() {
        return fourLevelType;
    }

    public void setFourLevelType(String fourLevelType) {
        this.fourLevelType = fourLevelType;
    }

    public String getFiveLevelType() {
        return fiveLevelType;
    }

    public void setFiveLevelType(String fiveLevelType) {
        this.fiveLevelType = fiveLevelType;
    }

    /**
     * These readable names sit beside the codes in the inherited dataType, featureType and
     * chartType fields, and setting one leaves the other unchanged.
     */
    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getFeatureTypeName() {
        return featureTypeName;
    }

    public void setFeatureTypeName(String featureTypeName) {
        this.featureTypeName = featureTypeName;
    }

    public String getChartTypeName() {
        return chartTypeName;
    }

    public void setChartTypeName(String chartTypeName) {
        this.chartTypeName = chartTypeName;
    }
}
