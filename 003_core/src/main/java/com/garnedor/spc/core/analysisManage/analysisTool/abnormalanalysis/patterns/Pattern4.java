/*
 * Builds a per-point check that tags a point once the last k moves between neighbouring points
 * strictly alternate between rising and falling. getAnalysis reads and validates K once. The
 * returned function keeps a deque of move directions that lasts across calls, so results depend on
 * the points of one series being fed in index order.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.Pattern;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalAnalysis;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalJudgmentFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;

import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则4：连续k点交替上下（升降方向交替变化）。
 * <p>
 * K 默认为 14。
 */
public class Pattern4 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 1. 从全局参数中取 K 值
        String kValue = this.getParam(dto, "pattern4", "kValue", "14");
        // A fractional K is floored, so "14.7" gives 14. A non-numeric value makes parseDouble
        // throw before the range check runs.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        if (k < 1) {
            throw new HussarException("判异准则4：K值必须不小于1（当前值：" + kValue + "）");
        }

        // 2. 使用双端队列记录最近 k 个点的升降状态（true=升，false=降）
        Deque<Boolean> trendWindow = new ConcurrentLinkedDeque<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            if (index == 0) {
                // 第一个点无法判断趋势
                return Collections.emptyList();
            }

            AnalysisNode current = nodes.get(index);
            AnalysisNode prev = nodes.get(index - 1);
            int compare = current.getValue().compareTo(prev.getValue());
            // A tie counts as a fall, because only a strict increase sets isUp.
            boolean isUp = compare > 0;

            // 如果当前方向与上一窗口的最后一个方向一致，说明交替被“打破”，需要重新计数
            if (!trendWindow.isEmpty() && trendWindow.getLast() == isUp) {
                trendWindow.clear();
            }
            // 新方向加入窗口
            trendWindow.addLast(isUp);

            // 维持窗口大小不超过 k
            if (trendWindow.size() > k) {
                trendWindow.removeFirst();
            }

            // 当窗口中刚好连续 k 个点交替升降时，标记当前点为异常
            if (trendWindow.size() == k) {
                // The window holds moves, not points, so k moves span k+1 points. With k=3, the
                // values 1,3,2,4 give up, down, up, and index 3 is tagged. A further tie to 4 is a
                // fall, which still alternates, so that point is tagged too.
                current.addTag("pattern4", "4");
                return Collections.singletonList(current);
            }

            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
