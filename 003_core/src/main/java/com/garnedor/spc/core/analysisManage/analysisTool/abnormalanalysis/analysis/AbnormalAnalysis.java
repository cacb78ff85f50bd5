/*
 * Runs a per-point detection function over a node list and uses a judgment function to fold each
 * point's abnormal nodes into a list of events. analyze resets both buffers first. It then calls
 * the analysis function for each index with the shared tempBuffer and passes the result to the
 * judgment function, which extends or appends events. The count and a copy of the events are read
 * afterwards. All public methods lock the instance, so a run and a read never interleave.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 异常分析核心类（线程安全版）
 * 
 * 线程安全保证：
 * - 所有公共方法都使用synchronized保护
 * - 使用安全的集合操作避免并发修改异常
 */
public class AbnormalAnalysis {

    private final AnalysisFunction analysisFunction;           // 分析函数
    private final AbnormalJudgmentFunction judgmentFunction;

    // 预分配容量减少扩容
    private static final int DEFAULT_BUFFER_CAPACITY = 1000;
    /**
     * Passed unchanged to every analysisFunction call in a run and emptied only by clear, so
     * anything the function keeps here carries over from one index to the next.
     */
    private final List<AnalysisNode> tempBuffer;  // 临时缓冲区
    private final List<List<AnalysisNode>> abnormalEvents;  // 异常事件缓冲区

    public AbnormalAnalysis(
            AnalysisFunction analysisFunction,
            AbnormalJudgmentFunction judgmentFunction) {

        this.analysisFunction = analysisFunction;
        this.judgmentFunction = judgmentFunction;

        // 初始化大容量的缓冲区
        this.tempBuffer = new ArrayList<>(DEFAULT_BUFFER_CAPACITY);
        this.abnormalEvents = new ArrayList<>(100); // 预估异常事件的初始容量
    }


    // ==================== 通用方法 ====================

    /**
     * 执行异常分析
     *
     * @param nodes 分析节点列表
     */
    public synchronized void analyze(List<AnalysisNode> nodes) {
        // 1. 快速清空（避免线程安全问题）
        clear();

        // 2. 遍历分析
        for (int i = 0; i < nodes.size(); i++) {
            List<AnalysisNode> currentAbnormals = analysisFunction.apply(nodes, i, tempBuffer);

            // 3. 转换为空集合避免null检查
            currentAbnormals = (currentAbnormals == null) ? Collections.emptyList() : currentAbnormals;

            // 4. 判定和合并
            judgmentFunction.apply(abnormalEvents, currentAbnormals);
        }

    }

    /**
     * 清空所有缓冲区（安全版）
     */
    public synchronized void clear() {
        // 使用clear()而不是new，避免引用泄漏
        tempBuffer.clear();
        abnormalEvents.clear();
    }

    /**
     * 获取异常事件数量
     *
     * @return int
     */
    public synchronized int getAbnormalEventCount() {
        return abnormalEvents.size();
    }

    /**
     * 获取所有异常事件
     *
     * @return List<List < AnalysisNode>> 异常事件列表
     */
    public synchronized List<List<AnalysisNode>> getAbnormalEvents() {
        // 1. 直接返回浅拷贝（快速）
        // 不需要复制内部节点，因为Analysis对象通常是临时使用的
        return new ArrayList<>(abnormalEvents);
    }


}
