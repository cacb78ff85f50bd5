/*
 * Flags the current point when the last K points all sit on the same side of the centre line. Only
 * each point's side is kept, as reported by AnalysisUtils.isAboveCl, in a deque that persists
 * across lambda calls. Points must therefore arrive in index order, one call each. While the run
 * continues, every later point is tagged as well.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.Pattern;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalAnalysis;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalJudgmentFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisUtils;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;

import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则2：连续K点在中心线同一侧
 * 当连续K个点落在中心线同一侧时触发
 */
public class Pattern2 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 获取K值（默认8）
        String kValue = getParam(dto, "pattern2", "kValue", "8");
        // K is floored and must be at least one after flooring.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        // A K of 1 makes every point a trigger, because a single side flag always matches itself.
        if (k < 1) {
            throw new HussarException("判异准则2：K值必须不小于1（当前值：" + kValue + "）");
        }

        // 记录连续同侧点的标记（true为中心线以上，false为以下）
        Deque<Boolean> window = new ConcurrentLinkedDeque<>();

        // 分析逻辑：窗口内最近K个点全部在中心线同一侧时判异
        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode node = nodes.get(index);
            // A point counts as below whenever isAboveCl returns false, so whatever it returns for
            // a value equal to CL decides which side that point joins.
            boolean isAbove = AnalysisUtils.isAboveCl(node, dto.getCl());

            // 维护滑动窗口（大小固定为K）
            window.addLast(isAbove);
            // Keeps only the newest K side flags.
            if (window.size() > k) {
                window.removeFirst();
            }

            // 检查同侧标记
            if (window.size() == k) {
                boolean allAbove = window.stream().allMatch(b -> b);
                boolean allBelow = window.stream().noneMatch(b -> b);
                // Example with K 8: seven points above and then an eighth above tag the eighth,
                // and a ninth above tags again. A single point below then blocks the above-side
                // test until it leaves the window eight points later.
                if (allAbove || allBelow) {
                    node.addTag("pattern2", "2");
                    return Collections.singletonList(node);
                }
            }

            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
