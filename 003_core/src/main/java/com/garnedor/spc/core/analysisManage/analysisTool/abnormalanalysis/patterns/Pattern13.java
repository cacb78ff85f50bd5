/*
 * Flags single points that reach or pass a band of K standard deviations around the centre line,
 * symmetric about it. It works like Pattern1 except that the default K is 3 and the comparisons
 * are inclusive. K is checked once, and the lambda keeps no state, choosing sigma per call from
 * the dto.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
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

/**
 * 判异准则13：超出K倍标准差（含边界）--关于均值对称
 */
public class Pattern13 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 获取K值（默认3）
        String kValue = getParam(dto, "pattern13", "kValue", "3");
        // An invalid K throws here, while the analysis is built, not later when points are judged.
        if(!checkPositiveNumber(kValue,false)) {
            throw new HussarException("判异准则13：K值必须为正数");
        }
        double k = Double.parseDouble(kValue);

        // 定义分析逻辑
        AnalysisFunction analysisFunc = (nodeList, index, buffer) -> {
            AnalysisNode node = nodeList.get(index);
            BigDecimal stdDev;
            // The dto's single σ is used when it is set; otherwise the index-aligned σ list is
            // used, and it must hold an entry for every node index.
            if (HussarUtils.isNotEmpty(dto.getStdDev())) {
                stdDev = dto.getStdDev();
            }else{
                stdDev = dto.getStdDevList().get(index);
            }
            BigDecimal upper = AnalysisUtils.upperBound(dto.getCl(), stdDev, k);
            BigDecimal lower = AnalysisUtils.lowerBound(dto.getCl(), stdDev, k);

            // 判断是否达到或超出上/下限
            if ((upper != null && node.getValue().compareTo(upper) >= 0) ||
                    (lower != null && node.getValue().compareTo(lower) <= 0)) {
                // Comparisons are inclusive, so a value exactly on the upper or lower bound is
                // tagged, which Pattern1 does not do. A null bound turns off only its own side.
                node.addTag("pattern13", "13");
                return Collections.singletonList(node);
            }
            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
