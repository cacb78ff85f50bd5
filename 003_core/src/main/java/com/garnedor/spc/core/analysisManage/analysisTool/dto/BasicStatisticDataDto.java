/*
 * Carries the basic statistic data that SpcService.getBasicStatisticData returns for a set of
 * analysis parameters. It holds the nodes' source records, text values, numeric values, and fail
 * and detect counts, both grouped per subgroup and merged into flat lists. Unlike
 * AnalysisContextDTO, every field starts as null and the class does not implement Serializable, so
 * a reader must check for null or rely on the producer to set each list.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.dto;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.math.BigDecimal;
import java.util.List;

/**
 * Fields have package access and no initializer, so classes in this package can read or assign
 * them directly without the accessors, and any field left unset reads as null.
 */
public class BasicStatisticDataDto {
    // 节点原始数据源
    List<List<AnalysisDataSource>> sourceNodeList;
    // 节点数据
    List<List<String>> nodeList;
    // 小组的所有节点数据合并的结果
    List<String> totalNodeList;
    // 数字节点数据
    List<List<BigDecimal>> nodeBigList;
    // 小组所有节点合并的结果
    List<BigDecimal> totalNodeBigList;
    // 每个小组所有节点的不良数
    List<Integer> failNodeList;
    // 每个小组的不良数
    List<List<Integer>> failNodeGroupList;
    // 每个小组所有节点的不良项数
    List<Integer> detectNodeList;
    // 每个小组的不良项数
    List<List<Integer>> detectNodeGroupList;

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

    /**
     * Returns the stored reference itself, so changes a caller makes to the outer list or to its
     * groups are seen by every other holder of this DTO.
     */
    public List<List<AnalysisDataSource>> getSourceNodeList() {
        return sourceNodeList;
    }

    public void setSourceNodeList(List<List<AnalysisDataSource>> sourceNodeList) {
        this.sourceNodeList = sourceNodeList;
    }
}
