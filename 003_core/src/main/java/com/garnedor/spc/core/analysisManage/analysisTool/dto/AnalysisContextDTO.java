/*
 * Holds the working data for one analysis run: the analysis parameters, the SpcService used for
 * the calculations, and the grouped data in several forms. Those forms are raw data-source
 * records, text values, numeric values, and fail and detect counts, each kept per group and, where
 * a flat list exists, across all nodes. The nine list fields match those of BasicStatisticDataDto
 * one for one, so its results can be copied across field by field. Every list starts as an empty
 * ArrayList, so a fresh context never returns null from a list getter unless a setter has been
 * given null.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.dto;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AnalysisContextDTO implements Serializable {
    /**
     * Explicit serial version; changing it makes contexts serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 分析参数dto
     */
    private AnalysisParamDto analysisParam;

    /**
     * spc接口
     */
    private SpcService spcService;

    /**
     * 组内的数据源
     */
    private List<List<AnalysisDataSource>> sourceNodeList = new ArrayList<>();

    /**
     * 组内的数据
     */
    private List<List<String>> nodeList = new ArrayList<>();

    /**
     * 所有节点数据
     */
    private List<String> totalNodeList = new ArrayList<>();

    /**
     * 组内的数字数据
     */
    private List<List<BigDecimal>> nodeBigList = new ArrayList<>();

    /**
     * 全部节点的数字数据
     */
    private List<BigDecimal> totalNodeBigList = new ArrayList<>();

    /**
     * 全部累计不良数
     */
    private List<Integer> failNodeList = new ArrayList<>();

    /**
     * 组内的不良数
     */
    private List<List<Integer>> failNodeGroupList = new ArrayList<>();

    /**
     * 全部累计不良项数
     */
    private List<Integer> detectNodeList = new ArrayList<>();

    /**
     * 组内的不良项数
     */
    private List<List<Integer>> detectNodeGroupList = new ArrayList<>();

    public AnalysisParamDto getAnalysisParam() {
        return analysisParam;
    }

    public void setAnalysisParam(AnalysisParamDto analysisParam) {
        this.analysisParam = analysisParam;
    }

    public SpcService getSpcService() {
        return spcService;
    }

    public void setSpcService(SpcService spcService) {
        this.spcService = spcService;
    }

    /**
     * Returns the live list rather than a copy, so a caller that appends to it fills the context
     * in place; the other list getters behave the same way.
     */
    public List<List<AnalysisDataSource>> getSourceNodeList() {
        return sourceNodeList;
    }

    /**
     * Replaces the list reference instead of copying, so later changes to the passed list show
     * through here, and passing null replaces the empty default with null; the other list setters
     * behave the same way.
     */
    public void setSourceNodeList(List<List<AnalysisDataSource>> sourceNodeList) {
        this.sourceNodeList = sourceNodeList;
    }

    public List<List<String>> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<List<String>> nodeList) {
        this.nodeList = nodeList;
    }

    public List<String> getTotalNodeList() {
        return totalNodeList;
    }

    public void setTotalNodeList(List<String> totalNodeList) {
        this.totalNodeList = totalNodeList;
    }

    public List<List<BigDecimal>> getNodeBigList() {
        return nodeBigList;
    }

    public void setNodeBigList(List<List<BigDecimal>> nodeBigList) {
        this.nodeBigList = nodeBigList;
    }

    public List<BigDecimal> getTotalNodeBigList() {
        return totalNodeBigList;
    }

    public void setTotalNodeBigList(List<BigDecimal> totalNodeBigList) {
        this.totalNodeBigList = totalNodeBigList;
    }

    public List<Integer> getFailNodeList() {
        return failNodeList;
    }

    public void setFailNodeList(List<Integer> failNodeList) {
        this.failNodeList = failNodeList;
    }

    public List<List<Integer>> getFailNodeGroupList() {
        return failNodeGroupList;
    }

    public void setFailNodeGroupList(List<List<Integer>> failNodeGroupList) {
        this.failNodeGroupList = failNodeGroupList;
    }

    public List<Integer> getDetectNodeList() {
        return detectNodeList;
    }

    public void setDetectNodeList(List<Integer> detectNodeList) {
        this.detectNodeList = detectNodeList;
    }

    public List<List<Integer>> getDetectNodeGroupList() {
        return detectNodeGroupList;
    }

    public void setDetectNodeGroupList(List<List<Integer>> detectNodeGroupList) {
        this.detectNodeGroupList = detectNodeGroupList;
    }
}
