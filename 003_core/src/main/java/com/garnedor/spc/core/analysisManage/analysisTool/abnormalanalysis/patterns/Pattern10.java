/*
 * Flags the current point when at least L of the last K points lie outside centre line ± M·σ. The
 * three settings are parsed once, and the returned lambda appends each point to a deque created
 * per getAnalysis call. That deque persists across calls, so points must arrive in index order,
 * one call each. Once the window holds K points, every later point is judged on the newest K, so
 * each point that completes a qualifying window is tagged.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.Pattern;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalAnalysis;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalJudgmentFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则10：最近K个点中有L个点落在M倍标准差之外
 */
public class Pattern10 extends Pattern {
    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 获取参数：K（最近K个点）、L（超限点数）、M（标准差倍数）
        String kValue = getParam(dto, "pattern10", "kValue", "20");
        String lValue = getParam(dto, "pattern10", "lValue", "2");
        String mValue = getParam(dto, "pattern10", "mValue", "3");
        if (!checkPositiveNumber(mValue, false)) {
            throw new HussarException("判异准则10：M值必须为正数（当前值：" + mValue + "）");
        }
        // K and L are floored, so "20.9" gives 20. K must be at least one; L is not checked.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        if (k < 1) {
            throw new HussarException("判异准则10：K值必须不小于1（当前值：" + kValue + "）");
        }
        int l = (int) Math.floor(Double.parseDouble(lValue));
        double m = Double.parseDouble(mValue);

        // 滑动窗口保存最近K个点
        Deque<AnalysisNode> window = new ConcurrentLinkedDeque<>();

        // The window lives in the lambda's closure, so reusing this AbnormalAnalysis on a second
        // series starts with the first series' last points still in it.
        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode current = nodes.get(index);
            window.addLast(current);
            // Trimming after adding keeps the window at no more than K points and drops the
            // oldest.
            if (window.size() > k) {
                window.removeFirst();
            }

            // 窗口已满，判断K个点中有L个点落在M倍标准差之外
            if (window.size() == k) {
                BigDecimal cl = dto.getCl(); // 中心线
                BigDecimal stdDev = dto.getStdDev();
                // Without a centre line or a single sigma nothing is judged, but the point has
                // already been added, so the window stays current for later calls.
                if (cl == null || stdDev == null) {
                    return Collections.emptyList();
                }

                // 计算M倍标准差的上下限
                BigDecimal mSigma = stdDev.multiply(BigDecimal.valueOf(m));
                // Example: CL 10, σ 0.5 and M 3 give bounds 11.5 and 8.5. A value exactly on
                // either bound is not counted, because both comparisons are strict.
                BigDecimal upperM = cl.add(mSigma);
                BigDecimal lowerM = cl.subtract(mSigma);

                // 统计落在M倍标准差之外的点数量
                long count = window.stream().filter(node ->
                        node.getValue().compareTo(upperM) > 0 || node.getValue().compareTo(lowerM) < 0
                ).count();

                // With the defaults, K 20 and L 2, two out-of-band points anywhere in the last 20
                // tag the current point, even when the current point itself lies inside the band.
                if (count >= l) {
                    current.addTag("pattern10", "10");
                    return Collections.singletonList(current);
                }
            }

            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
