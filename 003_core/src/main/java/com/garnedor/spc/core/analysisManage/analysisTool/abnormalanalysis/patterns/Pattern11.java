/*
 * Flags single points beyond widened limits: the 3σ bounds from AnalysisUtils pushed outward by a
 * further K·σ above and L·σ below. All bounds are computed once in getAnalysis from the dto's
 * centre line and single σ. The lambda is therefore stateless and only compares each value with
 * two fixed numbers.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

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
 * 判异准则11：点高于3倍标准差上限再加K倍标准差，或低于3倍标准差下限再减L倍标准差
 */
public class Pattern11 extends Pattern {
    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 获取参数：K（上侧附加标准差倍数）、L（下侧附加标准差倍数）
        String upperValue = getParam(dto, "pattern11", "kValue", null);
        String lowerValue = getParam(dto, "pattern11", "lValue", null);
        BigDecimal cl = dto.getCl(); // 中心线
        BigDecimal stdDev = dto.getStdDev();

        // 计算上下限
        BigDecimal upper3Sigma = AnalysisUtils.upperBound(cl, stdDev, 3);
        BigDecimal lower3Sigma = AnalysisUtils.lowerBound(cl, stdDev, 3);
        // Here k and l are distances, the setting multiplied by σ, not multipliers.
        BigDecimal k = new BigDecimal(upperValue).multiply(stdDev);
        BigDecimal l = new BigDecimal(lowerValue).multiply(stdDev);
        // 在3倍标准差上下限之外再扩展K/L倍标准差，作为判异边界
        BigDecimal innerUpper = upper3Sigma.add(k);
        BigDecimal innerLower = lower3Sigma.subtract(l);

        // 超出扩展后的边界即判为异常
        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode node = nodes.get(index);
            // Both comparisons are strict, so a value equal to either widened bound is not tagged.
            if(node.getValue().compareTo(innerUpper) > 0 || node.getValue().compareTo(innerLower) < 0){
                node.addTag("pattern11", "11");
                return Collections.singletonList(node);
            }
            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
