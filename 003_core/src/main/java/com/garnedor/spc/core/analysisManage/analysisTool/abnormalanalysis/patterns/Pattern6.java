/*
 * Builds a per-point check that tags a point when at least k-1 of the last k points lie outside
 * the 1σ band on the same side of CL. getAnalysis reads K once. The returned function keeps a
 * sliding window of WindowPoint records and a set of tagged indexes that last across calls, so one
 * series must be fed in index order. Per call, the function classifies the current point, slides
 * the window, counts the beyond points on each side, and tags at most one point: the latest beyond
 * point on the side that qualifies.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.Pattern;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalAnalysis;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalJudgmentFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisUtils;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.WindowPoint;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 判异准则6：连续k个点中至少有k-1个点在同侧落在C区以外（±1σ以外区域）。
 * <p>
 * 逻辑为：
 * - 维护一个固定大小 k 的滑动窗口；
 * - 对窗口中每个点，根据距 CL 的距离判断是否位于 ±1σ 以外区域（C区以外）；
 * - 当窗口大小为 k 且同侧“C区以外”的点数至少为 k-1 时，将该窗口中该侧
 *   “最后一个超出±1σ区域的点”标记为规则6的异常点。
 * <p>
 * K 默认为 4。
 */
public class Pattern6 extends Pattern {

    private static final double SIGMA = 1.0;

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 1. 从全局参数中取 K 值
        String kValue = this.getParam(dto, "pattern6", "kValue", "4");
        // K is floored, so "4.5" gives 4. A K below 2 is not rejected; instead every call of the
        // function resets the state and returns an empty list.
        int k = (int) Math.floor(Double.parseDouble(kValue));

        Deque<WindowPoint> window = new ArrayDeque<>(k);
        Set<Integer> markedIndexes = new HashSet<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            if (k < 2) {
                window.clear();
                markedIndexes.clear();
                return Collections.emptyList();
            }
            AnalysisNode currentNode = nodes.get(index);
            BigDecimal cl = dto.getCl();
            BigDecimal stdDev = dto.getStdDev();
            // A missing CL or stdDev clears both the window and the marked set, so the count
            // starts again from the next usable call.
            if (cl == null || stdDev == null) {
                window.clear();
                markedIndexes.clear();
                return Collections.emptyList();
            }
            // 计算当前点是否超出±1σ区域（C区以外）
            BigDecimal upper1Sigma = AnalysisUtils.upperBound(cl, stdDev, SIGMA);
            BigDecimal lower1Sigma = AnalysisUtils.lowerBound(cl, stdDev, SIGMA);
            boolean isAbove = AnalysisUtils.isAboveCl(currentNode, cl);
            // The side comes from isAboveCl. A point above must exceed the upper bound; otherwise
            // it must fall below the lower bound. Values equal to a bound stay inside.
            boolean isBeyond = (isAbove && currentNode.getValue().compareTo(upper1Sigma) > 0)
                    || (!isAbove && currentNode.getValue().compareTo(lower1Sigma) < 0);

            // 将当前点的性质加入窗口
            window.addLast(new WindowPoint(index, isBeyond, isAbove));
            if (window.size() > k) {
                window.removeFirst();
            }
            // The condition below also fires at index k-2. If the window has filled from index 0,
            // it holds only k-1 points there, so every one of them must be beyond on the same
            // side.
            List<AnalysisNode> result = new ArrayList<>(1);
            // 窗口大小为 k（或 index 为 k-2）时判断规则6
            if (window.size() == k || index == k -2) {
                int upperBeyondCount = 0;
                int lowerBeyondCount = 0;
                WindowPoint lastUpperBeyond = null;
                WindowPoint lastLowerBeyond = null;
                for (WindowPoint wp : window) {
                    if (wp.isBeyond()) {
                        if (wp.getSide()) {
                            upperBeyondCount++;
                            lastUpperBeyond = wp;
                        } else {
                            lowerBeyondCount++;
                            lastLowerBeyond = wp;
                        }
                    }
                }
                // With k=4, if the window flags above-beyond at indexes 7, 8 and 10 and index 9 is
                // inside, the count is 3 ≥ 3, so index 10 is tagged. The marked set then stops
                // index 10 from being tagged again while it stays the last upper-beyond point in
                // later windows.
                if (upperBeyondCount >= k - 1
                        && lastUpperBeyond != null
                        && !markedIndexes.contains(lastUpperBeyond.getIndex())) {
                    AnalysisNode target = nodes.get(lastUpperBeyond.getIndex());
                    target.addTag("pattern6", "6");
                    result.add(target);
                    markedIndexes.add(lastUpperBeyond.getIndex());
                } else if (lowerBeyondCount >= k - 1
                        && lastLowerBeyond != null
                        && !markedIndexes.contains(lastLowerBeyond.getIndex())) {
                    AnalysisNode target = nodes.get(lastLowerBeyond.getIndex());
                    target.addTag("pattern6", "6");
                    result.add(target);
                    markedIndexes.add(lastLowerBeyond.getIndex());
                }
            }
            return result;
        };
        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
