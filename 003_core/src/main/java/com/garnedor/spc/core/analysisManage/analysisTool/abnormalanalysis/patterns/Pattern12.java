/*
 * Flags the current point when the mean of the last K points differs from the centre line by more
 * than L percent of half of T. The settings and the threshold are fixed in getAnalysis. The lambda
 * keeps a deque of recent points across calls, so points must be fed in index order, one call
 * each. When T is absent, a lambda that never flags is returned instead and no window is built.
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
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则12：最近K个点移动平均值和中心线的差值绝对值大于L%倍T的一半
 */
public class Pattern12 extends Pattern {
    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 移动窗口大小（默认10）
        String kValue = getParam(dto, "pattern12", "kValue", "10");
        String lValue = getParam(dto, "pattern12", "lValue", "30");
        if (!checkPositiveNumber(lValue, false)) {
            throw new HussarException("判异准则12：L值必须为正数（当前值：" + lValue + "）");
        }
        // K is floored and must be at least one after flooring.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        if (k < 1) {
            throw new HussarException("判异准则12：K值必须不小于1（当前值：" + kValue + "）");
        }
        // L is a percentage, so dividing by 100 turns the default 30 into 0.3.
        double l = Double.parseDouble(lValue) / 100; // 转换为小数（如30→0.3）
        BigDecimal t = dto.getT();
        // With no T there is no threshold to compare against, so the returned analysis never tags
        // a point.
        if(t == null){
            return new AbnormalAnalysis((nodes, index, buffer) -> Collections.emptyList(), AbnormalJudgmentFunction::commonJudge);
        }
        // 偏移阈值：T的一半乘以L%
        BigDecimal offsetThreshold = t.divide(BigDecimal.valueOf(2), MathContext.DECIMAL128).multiply(BigDecimal.valueOf(l));
        // 滑动窗口保存最近k个数据点
        Deque<AnalysisNode> window = new ConcurrentLinkedDeque<>();

        // Example of the threshold fixed above: T 10 gives 10/2 = 5, and 5 × 0.3 = 1.5. The window
        // mean must then differ from CL by more than 1.5.
        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode current = nodes.get(index);
            // 维护滑动窗口（大小固定为k）
            window.addLast(current);
            // The oldest point drops out once K is exceeded, so the mean always covers exactly the
            // newest K points.
            if (window.size() > k) {
                window.removeFirst();
            }

            // 仅当窗口满时才计算（确保统计有效性）
            if (window.size() == k) {
                // 计算最近k个点的移动平均值
                BigDecimal windowMean = AnalysisUtils.calculateWindowMean(new ArrayList<>(window));
                // The deque is copied into a new ArrayList before calculateWindowMean, so the mean
                // is taken over a fixed snapshot of the K points.
                BigDecimal cl = dto.getCl(); // 中心线
                // A missing centre line skips judging, but the point is already in the window, so
                // later calls still see it.
                if (cl == null) {
                    return Collections.emptyList();
                }

                // 判断是否超出阈值：|移动平均值 - 中心线|（中心偏移绝对值）超过阈值
                BigDecimal offset = windowMean.subtract(cl).abs();
                // The comparison is strict, so an offset equal to the threshold does not tag. Only
                // the point that completes the window is tagged, not the K points that were
                // averaged.
                if (offset.compareTo(offsetThreshold) > 0) {
                    current.addTag("pattern12", "12");
                    return Collections.singletonList(current);
                }
            }

            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
