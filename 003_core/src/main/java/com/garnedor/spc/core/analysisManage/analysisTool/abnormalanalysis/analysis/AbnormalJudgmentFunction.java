/*
 * Defines how the abnormal points found at one index are merged into the running event list, with
 * commonJudge as a built-in rule that treats identical index sets as one event.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一的异常判定函数接口
 */
@FunctionalInterface
public interface AbnormalJudgmentFunction {
    /**
     * 执行异常判定和事件合并
     *
     * @param abnormalEvents 事件列表
     * @param currentAbnormals 当前检测到的异常点列表
     */
    void apply(List<List<AnalysisNode>> abnormalEvents, List<AnalysisNode> currentAbnormals);


    // ==================== 模式实现 ====================

    /**
     * 常规模式的异常事件判定
     */
    static void commonJudge(
            List<List<AnalysisNode>> events,
            List<AnalysisNode> current) {

        // 1. 快速返回：无异常点
        if (current.isEmpty()) {
            return;
        }

        // 2. 快速返回：还没有事件，直接添加
        if (events.isEmpty()) {
            events.add(new ArrayList<>(current));
            return;
        }

        // 3. 获取最后一个事件
        List<AnalysisNode> lastEvent = events.get(events.size() - 1);

        // 4. 同一事件则替换最后一个
        if (isSameEvent(lastEvent, current)) {
            // Replacing instead of appending keeps the count unchanged: with last event [3,4], a
            // current [3,4] stays one event, while a current [4,5] is added as a second; the copy
            // keeps the event independent of the caller's list.
            events.set(events.size() - 1, new ArrayList<>(current));
        }else {
            // 添加新事件
            events.add(new ArrayList(current));
        }
    }

    /**
     * 快速比较：判断两个异常列表是否属于同一事件
     */
    static boolean isSameEvent(List<AnalysisNode> a, List<AnalysisNode> b) {
        // 1. 大小不同，肯定不是同一事件
        if (a.size() != b.size()) {
            return false;
        }

        // 2. 逐个比较索引（利用数组有序性快速退出）
        for (int i = 0; i < a.size(); i++) {
            // The comparison is positional, so [4,3] and [3,4] count as different events.
            if (a.get(i).getIndex() != b.get(i).getIndex()) {
                return false;  // 快速失败
            }
        }

        // 3. 所有索引相同
        return true;
    }
}
