/*
 * Builds a per-point check that tags the current point once each of the last k points lies within
 * the 1σ band around CL. K is floored and must be at least 1, otherwise building the analysis
 * throws. The returned function keeps one deque of inside/outside flags across calls, so one
 * series must be fed in index order.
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

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则7：连续k个点全部在C区（±1σ以内）。
 * <p>
 * 逻辑为：
 * - 维护一个固定大小 k 的滑动窗口；
 * - 每个点根据距 CL 的距离判断是否位于 [CL-σ, CL+σ] 之间；
 * - 当窗口中连续 k 个点全部在 C 区内时，判定为异常。
 * <p>
 * K 默认为 15。
 */
public class Pattern7 extends Pattern {
    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        String kValue = this.getParam(dto, "pattern7", "kValue", "15");
        int k = (int) Math.floor(Double.parseDouble(kValue));
        if (k < 1) {
            throw new HussarException("判异准则7：K值必须不小于1（当前值：" + kValue + "）");
        }

        // 维护窗口，记录每个点是否在 C 区内
        Deque<Boolean> window = new ConcurrentLinkedDeque<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode node = nodes.get(index);
            BigDecimal cl = dto.getCl();
            BigDecimal stdDev = dto.getStdDev();
            // A missing CL or stdDev returns early without adding to or clearing the window, so a
            // run of inside points continues across that call.
            if (cl == null || stdDev == null) {
                return Collections.emptyList();
            }

            BigDecimal upper1Sigma = AnalysisUtils.upperBound(cl, stdDev, 1.0);
            BigDecimal lower1Sigma = AnalysisUtils.lowerBound(cl, stdDev, 1.0);

            // 当前点在 C 区内（±1σ以内）
            boolean isInside = node.getValue().compareTo(lower1Sigma) >= 0
                    && node.getValue().compareTo(upper1Sigma) <= 0;

            window.addLast(isInside);
            if (window.size() > k) {
                window.removeFirst();
            }

            // With k=3, three inside flags in a row tag the third point, and every further inside
            // point is tagged as well. A single outside point blocks tags until k new inside
            // points have filled the window.
            if (window.size() == k && window.stream().allMatch(b -> b)) {
                node.addTag("pattern7", "7");
                return Collections.singletonList(node);
            }
            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
