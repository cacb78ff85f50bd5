/*
 * Flags single points that lie strictly outside a band of K standard deviations around the centre
 * line. getAnalysis reads and checks K once, with "4" as the default handed to getParam. It then
 * returns an AbnormalAnalysis that pairs a per-point lambda with the shared commonJudge. The
 * lambda keeps no state between calls, so each point is judged only on its own value and the sigma
 * chosen for its index.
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
 * 判异准则1：超出K倍标准差
 * 当任意点超出中心线上/下K倍标准差时触发
 */
public class Pattern1 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 获取K值（默认4）
        String kValue = getParam(dto, "pattern1", "kValue", "4");
        // Throws when checkPositiveNumber refuses K, so a bad setting stops the analysis while it
        // is being built, before any point is judged.
        if(!checkPositiveNumber(kValue,false)) {
            throw new HussarException("判异准则1：K值必须为正数");
        }
        double k = Double.parseDouble(kValue);

        // 定义分析逻辑
        AnalysisFunction analysisFunc = (nodeList, index, buffer) -> {
            AnalysisNode node = nodeList.get(index);
            BigDecimal stdDev;
            // The dto's single sigma wins when it is set; only otherwise is the per-point list
            // read at the same index, so that list needs an entry for every node index.
            if (HussarUtils.isNotEmpty(dto.getStdDev())) {
                stdDev = dto.getStdDev();
            }else{
                stdDev = dto.getStdDevList().get(index);
            }
            BigDecimal upper = AnalysisUtils.upperBound(dto.getCl(), stdDev, k);
            BigDecimal lower = AnalysisUtils.lowerBound(dto.getCl(), stdDev, k);

            // 判断是否超出上/下限
            if ((upper != null && node.getValue().compareTo(upper) > 0) ||
                    (lower != null && node.getValue().compareTo(lower) < 0)) {
                // Comparisons are strict, so a value exactly on a bound is not tagged here, unlike
                // Pattern13. A bound that comes back null turns off only its own side of the test.
                node.addTag("pattern1", "1");
                return Collections.singletonList(node);
            }
            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
