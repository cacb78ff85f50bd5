/*
 * Builds a per-point check that tags a point when at least k-1 of the last k points lie beyond the
 * 2σ bound on the same side of CL. K is read once. The returned function shares a sliding window
 * of WindowPoint records and a set of already-tagged indexes across calls, so one series must be
 * fed in index order. Each call classifies the current point, slides the window, counts the beyond
 * points on each side, and tags at most one point: the latest beyond point on the side that
 * qualifies.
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
 * 判异准则5：连续k个点中至少有k-1个点在同侧超出（±2σ）区域。
 * <p>
 * 逻辑为：
 * - 维护一个固定大小 k 的滑动窗口；
 * - 对每个窗口中的点，根据 CL ± 2σ 判断其是否“超出±2σ区域”；
 * - 当窗口大小为 k 且同侧“超出±2σ”的点数至少为 k-1 时，
 *   将窗口中该侧“最后一个超出区域的点”标记为规则5的异常点。
 * <p>
 * K 默认为 2。
 */
public class Pattern5 extends Pattern {

    private static final double SIGMA = 2.0;

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 1. 从全局参数中取 K 值
        String kValue = this.getParam(dto, "pattern5", "kValue", "2");
        // K is floored, so "2.9" gives 2. A K below 2 does not throw here; it makes every call of
        // the function return nothing.
        int k = (int) Math.floor(Double.parseDouble(kValue));

        // 2. 使用双端队列作为滑动窗口，元素为 WindowPoint
        Deque<WindowPoint> window = new ArrayDeque<>(k);
        // 为避免重复标记，记录已经被标记为异常的索引
        Set<Integer> markedIndexes = new HashSet<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            if (k < 2) {
                // k 小于 2 无法构成有效窗口，直接清空状态返回
                window.clear();
                markedIndexes.clear();
                return Collections.emptyList();
            }

            AnalysisNode currentNode = nodes.get(index);
            BigDecimal cl = dto.getCl();
            BigDecimal stdDev = dto.getStdDev();
            // A missing CL or stdDev also wipes the window and the marked set, so checking resumes
            // from an empty window at the next call that has both.
            if (cl == null || stdDev == null) {
                window.clear();
                markedIndexes.clear();
                return Collections.emptyList();
            }

            // 计算当前点是否超出±2σ区域
            BigDecimal upper2Sigma = AnalysisUtils.upperBound(cl, stdDev, SIGMA);
            BigDecimal lower2Sigma = AnalysisUtils.lowerBound(cl, stdDev, SIGMA);

            boolean isAbove = AnalysisUtils.isAboveCl(currentNode, cl);
            // A point counts only on the side isAboveCl gives it. A point above CL must exceed the
            // upper bound; any other point must fall below the lower bound. A value exactly on a
            // bound is not beyond.
            boolean isBeyond = (isAbove && currentNode.getValue().compareTo(upper2Sigma) > 0)
                    || (!isAbove && currentNode.getValue().compareTo(lower2Sigma) < 0);

            // 将当前点的性质加入窗口
            window.addLast(new WindowPoint(index, isBeyond, isAbove));
            if (window.size() > k) {
                window.removeFirst();
            }

            // Besides a full window, the check also runs at index k-2. At that point a window
            // filled from index 0 holds k-1 points, so all of them must be beyond on one side.
            List<AnalysisNode> result = new ArrayList<>(1);

            // 窗口大小为 k（或 index 为 k-2）时判断规则5
            if (window.size() == k || index == k - 2) {
                // 统计窗口中“超出±2σ区域”的点数及位置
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
                // The upper side is tried first, and the lower side only when the upper branch
                // does not fire. The marked set stops a repeat tag: with k=3, points 4 and 5
                // beyond above and point 6 inside, call 5 tags 5, and call 6 names 5 again and
                // skips it.
                if (upperBeyondCount >= k - 1
                        && lastUpperBeyond != null
                        && !markedIndexes.contains(lastUpperBeyond.getIndex())) {
                    AnalysisNode targetNode = nodes.get(lastUpperBeyond.getIndex());
                    targetNode.addTag("pattern5", "5");
                    result.add(targetNode);
                    markedIndexes.add(lastUpperBeyond.getIndex());
                } else if (lowerBeyondCount >= k - 1
                        && lastLowerBeyond != null
                        && !markedIndexes.contains(lastLowerBeyond.getIndex())) {
                    AnalysisNode targetNode = nodes.get(lastLowerBeyond.getIndex());
                    targetNode.addTag("pattern5", "5");
                    result.add(targetNode);
                    markedIndexes.add(lastLowerBeyond.getIndex());
                }
            }

            return result;
        };
        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
