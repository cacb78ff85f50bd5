/*
 * Extends the stored ControlProject with values for display: a chart-view count, the type's id
 * path and name path, and dictionary labels for the data, feature and chart type codes. Each field
 * is public and also has a getter and setter, so callers may use either.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.vo;

import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;

/**
 * <p>控制项目</p>
 *
 */
public class ControlProjectVo extends ControlProject {

    /**
     * 分析看图次数
     */
    public int analysisChartNum;

    /**
     * 类型路径、类型名称路径
     */
    public String typePath;
    public String typeNamePath;

    /**
     * 数据识别方式、特征识别方式、看图标识字典label
     */
    public String dataTypeLabel;
    /**
     * Each label is filled by callers and is not derived here from the parent's fields.
     */
    public String featureTypeLabel;
    public String chartTypeLabel;

    public int getAnalysisChartNum() {
        return analysisChartNum;
    }

    public void setAnalysisChartNum(int analysisChartNum) {
        this.analysisChartNum = analysisChartNum;
    }

    public String getTypeNamePath() {
        return typeNamePath;
    }

    public void setTypeNamePath(String typeNamePath) {
        this.typeNamePath = typeNamePath;
    }

    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
    }

    public String getDataTypeLabel() {
        return dataTypeLabel;
    }

    public void setDataTypeLabel(String dataTypeLabel) {
        this.dataTypeLabel = dataTypeLabel;
    }

    public String getFeatureTypeLabel() {
        return featureTypeLabel;
    }

    public void setFeatureTypeLabel(String featureTypeLabel) {
        this.featureTypeLabel = featureTypeLabel;
    }

    public String getChartTypeLabel() {
        return chartTypeLabel;
    }

    public void setChartTypeLabel(String chartTypeLabel) {
        this.chartTypeLabel = chartTypeLabel;
    }
}
