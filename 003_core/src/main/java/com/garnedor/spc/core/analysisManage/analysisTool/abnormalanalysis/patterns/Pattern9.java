/*
 * Builds a per-point check that tags the current point when the mean of the last k points lies
 * more than m stdDev away from CL. Both parameters are read and validated once: m first, then K.
 * The returned function keeps a deque of the nodes themselves across calls, so one series must be
 * fed in index order.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则9：连续k个点的均值与中心线的距离超过m个sigma。
 * <p>
 * K 默认为 10，m 默认为 1.5。
 */
public class Pattern9 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 1. 获取参数
        String kValue = this.getParam(dto, "pattern9", "kValue", "10");
        String mValue = this.getParam(dto, "pattern9", "mValue", "1.5");

        // 验证参数合法性
        if (!checkPositiveNumber(mValue, false)) {
            // This is thrown while the analysis is being built, before any point is examined.
            throw new HussarException("判异准则9：M值必须为正数（当前值：" + mValue + "）");
        }

        // K is floored, so "10.7" gives 10. A non-numeric K makes parseDouble throw, and a result
        // below 1 is rejected.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        if (k < 1) {
            throw new HussarException("判异准则9：K值必须不小于1（当前值：" + kValue + "）");
        }
        double m = Double.parseDouble(mValue);

        // 2. 维护滑动窗口
        Deque<AnalysisNode> window = new ConcurrentLinkedDeque<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode current = nodes.get(index);
            window.addLast(current);
            // 维持窗口大小不超过k
            if (window.size() > k) {
                // The current node is added before CL and stdDev are checked, so the window keeps
                // sliding even on calls that return early for missing values.
                window.removeFirst();
            }

            // 当窗口刚好包含k个点时，进行判断
            if (window.size() == k) {
                // 计算窗口内点的平均值
                BigDecimal windowMean = AnalysisUtils.calculateWindowMean(new ArrayList<>(window));

                BigDecimal cl = dto.getCl();
                BigDecimal stdDev = dto.getStdDev();

                if (cl == null || stdDev == null) {
                    return Collections.emptyList();
                }

                // 计算窗口平均值与CL的距离是否超过m个σ
                BigDecimal offset = windowMean.subtract(cl).abs();
                // The offset is divided by stdDev at six decimal places, rounding half up. A zero
                // stdDev makes BigDecimal.divide throw an ArithmeticException.
                double sigmaMultiple = offset.divide(stdDev, 6, BigDecimal.ROUND_HALF_UP).doubleValue();

                // The test is strict. With CL=10, stdDev=2 and m=1.5, a window mean of 13.2 gives
                // 3.2/2 = 1.6 and is tagged, while a mean of 13 gives exactly 1.5 and is not.
                if (sigmaMultiple > m) {
                    current.addTag("pattern9", "9");
                    return Collections.singletonList(current);
                }
            }

            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
