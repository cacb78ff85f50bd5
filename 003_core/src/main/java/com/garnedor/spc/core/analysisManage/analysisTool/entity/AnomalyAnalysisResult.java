/*
 * Holds the outcome of an anomaly check, as returned by both detection methods of SpcService: the
 * analysed points as AnalysisNode objects and a map from a string key to an abnormality count.
 * Both fields stay null until set.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.entity;

import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;

import java.util.List;
import java.util.Map;

public class AnomalyAnalysisResult {
    /**
     * 数据列表
     */
    private List<AnalysisNode> dataList;

    /**
     * 异常数量
     */
    private Map<String, Integer> abnormalitiesNum;

    public List<AnalysisNode> getDataList() {
        return dataList;
    }

    public void setDataList(List<AnalysisNode> dataList) {
        this.dataList = dataList;
    }

    public Map<String, Integer> getAbnormalitiesNum() {
        return abnormalitiesNum;
    }

    public void setAbnormalitiesNum(Map<String, Integer> abnormalitiesNum) {
        this.abnormalitiesNum = abnormalitiesNum;
    }
}
