package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis;

import java.util.List;

/**
 * 分析函数接口
 */
@FunctionalInterface
public interface AnalysisFunction {
    /**
     * 分析函数
     * @param nodes 分析节点列表
     * @param currentIndex 当前索引
     * @param tempBuffer 临时缓冲区
     * @return 异常点列表
     */
    List<AnalysisNode> apply(List<AnalysisNode> nodes, int currentIndex, List<AnalysisNode> tempBuffer);
}
