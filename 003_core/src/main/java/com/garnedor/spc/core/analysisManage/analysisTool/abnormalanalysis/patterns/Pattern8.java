/*
 * Builds a per-point check that tags the current point once each of the last k points lies outside
 * the 1σ band around CL. K is floored and must be at least 1, otherwise building the analysis
 * throws. The returned function keeps a deque of outside flags that lasts across calls, so one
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
 * 判异准则8：连续k个点落在C区以外（±1σ以外）。
 * <p>
 * K 默认为 8。
 */
public class Pattern8 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        String kValue = this.getParam(dto, "pattern8", "kValue", "8");
        // Flooring means "8.9" gives 8, and "0.5" gives 0, which the check below rejects.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        if (k < 1) {
            throw new HussarException("判异准则8：K值必须不小于1（当前值：" + kValue + "）");
        }

        Deque<Boolean> window = new ConcurrentLinkedDeque<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode node = nodes.get(index);
            BigDecimal cl = dto.getCl();
            BigDecimal stdDev = dto.getStdDev();
            // Without CL or stdDev the point is skipped entirely, and the window keeps its earlier
            // flags.
            if (cl == null || stdDev == null) {
                return Collections.emptyList();
            }

            BigDecimal upper1Sigma = AnalysisUtils.upperBound(cl, stdDev, 1.0);
            BigDecimal lower1Sigma = AnalysisUtils.lowerBound(cl, stdDev, 1.0);

            // Both comparisons are strict, so a value equal to either bound is not outside.
            boolean isOutside = node.getValue().compareTo(upper1Sigma) > 0
                    || node.getValue().compareTo(lower1Sigma) < 0;

            window.addLast(isOutside);
            if (window.size() > k) {
                window.removeFirst();
            }

            // Points outside on both sides count alike. With k=2, one point above the upper bound
            // followed by one below the lower bound tags the second point.
            if (window.size() == k && window.stream().allMatch(b -> b)) {
                node.addTag("pattern8", "8");
                return Collections.singletonList(node);
            }
            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
