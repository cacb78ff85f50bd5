/*
 * Gathers points at or above UCL and, each time K of them have gathered, tags and returns the
 * whole batch. It applies only when the chart type is "4" and a UCL is set; otherwise a lambda
 * that never flags is returned. The list of pending indices lives across lambda calls and is
 * emptied after each batch. The counted points therefore need not be consecutive and may occur
 * anywhere in the series.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 判异准则14：K个点大于或等于UCL（K≥1）
 */
public class Pattern14 extends Pattern {

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 仅适用于ChartType为4的图
        if (!"4".equals(dto.getChartType())) {
            return new AbnormalAnalysis(
                (nodes, index, buffer) -> Collections.emptyList(),
                AbnormalJudgmentFunction::commonJudge
            );
        }

        // 获取参数：K（默认1）
        String kValue = getParam(dto, "pattern14", "kValue", "1");
        if (!checkPositiveNumber(kValue, true)) {
            throw new HussarException("判异准则14：K值必须为正整数");
        }
        // Flooring still applies after the check has passed.
        int k = (int) Math.floor(Double.parseDouble(kValue));
        BigDecimal ucl = dto.getUcl();
        if (ucl == null) {
            return new AbnormalAnalysis(
                (nodes, index, buffer) -> Collections.emptyList(),
                AbnormalJudgmentFunction::commonJudge
            );
        }

        List<Integer> exceedIndices = new ArrayList<>();

        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            AnalysisNode node = nodes.get(index);
            // Points with no value are skipped and do not reset the pending count.
            if(node.getValue() == null){
                return Collections.emptyList();
            }

            // 判断当前点是否落在UCL之上（>=UCL）
            if (node.getValue().compareTo(ucl) >= 0) {
                exceedIndices.add(index);
                // 检查是否累计k个点
                if (exceedIndices.size() >= k) {
                    List<AnalysisNode> abnormalNodes = new ArrayList<>(k);
                    for (int i : exceedIndices) {
                        nodes.get(i).addTag("pattern14", "14");
                        abnormalNodes.add(nodes.get(i));
                    }
                    // Clearing here means the next batch needs K new points, so no point is
                    // returned twice.
                    exceedIndices.clear();
                    return abnormalNodes;
                }
            }

            return Collections.emptyList();
        };

        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }
}
