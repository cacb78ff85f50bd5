/*
 * Flags the current point when the last K steps between neighbouring points all rise or all fall.
 * Each call compares a point with the one before it and pushes the direction into a deque kept
 * across calls. An equal pair empties the deque, so a flat step breaks any run. Because K counts
 * steps, a run needs K+1 points, and it relies on being called in index order, once per point.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.patterns;

import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.Pattern;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalAnalysis;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalJudgmentFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisFunction;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;

import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 判异准则3：连续K点递增或递减
 * 当连续K个点持续上升或下降时触发
 */
public class Pattern3 extends Pattern {
    /**
     * The same key is passed to getParam and written as the tag name, so the setting and the tag
     * share one name.
     */
    private static final String PATTERN_TAG = "pattern3";
    private static final String TAG_PARAM = "3";
    private static final String K_VALUE_KEY = "kValue";
    /**
     * Serves both as the default given to getParam and as the fallback when K cannot be parsed.
     */
    private static final int DEFAULT_K = 6;
    /**
     * Floor for K: smaller parsed values are raised to it rather than rejected.
     */
    private static final int MIN_K = 2;

    @Override
    public AbnormalAnalysis getAnalysis(AbnormalPatternDto dto) {
        // 验证并获取有效的K值
        int k = parseValidKValue(dto);

        // 存储相邻点的趋势标记（true=递增，false=递减）
        Deque<Boolean> trendWindow = new ConcurrentLinkedDeque<>();
        AnalysisFunction analysisFunc = (nodes, index, buffer) -> {
            // 第一个点无前驱，不参与趋势判断
            if (index == 0) {
                return Collections.emptyList();
            }

            AnalysisNode currentNode = nodes.get(index);
            AnalysisNode prevNode = nodes.get(index - 1);
            int valueCompare = currentNode.getValue().compareTo(prevNode.getValue());

            // 数值相等，无趋势，清空窗口（避免干扰后续判断）
            if (valueCompare == 0) {
                // Clearing on a tie means the next run must build all K steps again from scratch.
                trendWindow.clear();
                return Collections.emptyList();
            }

            // 记录当前趋势（true=上升，false=下降）
            boolean isUpTrend = valueCompare > 0;
            trendWindow.addLast(isUpTrend);

            // 维持窗口大小
            if (trendWindow.size() > k) {
                trendWindow.removeFirst();
            }

            // 检查是否满足连续K个点趋势
            if (trendWindow.size() == k) {
                boolean allUp = trendWindow.stream().allMatch(trend -> trend);
                boolean allDown = trendWindow.stream().noneMatch(trend -> trend);

                // Example with K 6: values 1,2,3,4,5,6,7 give six rising steps, so the point with
                // value 7 is tagged. A value of 8 next would tag again.
                if (allUp || allDown) {
                    currentNode.addTag(PATTERN_TAG, TAG_PARAM);
                    return Collections.singletonList(currentNode);
                }
            }

            return Collections.emptyList();
        };
        return new AbnormalAnalysis(analysisFunc, AbnormalJudgmentFunction::commonJudge);
    }

    /**
     * 解析并验证K值
     */
    private int parseValidKValue(AbnormalPatternDto dto) {
        // 获取K值（默认6）
        String kValueStr = getParam(dto, PATTERN_TAG, K_VALUE_KEY, String.valueOf(DEFAULT_K));
        // Example: "1" parses to 1 and is raised to 2, while "abc" throws NumberFormatException
        // and gives 6. A null string throws on trim and also gives 6. Unlike the other patterns,
        // no bad K raises an exception here.
        try {
            // 转换为double再取整（处理"6.5"→6，"3.2"→3）
            double kDouble = Double.parseDouble(kValueStr.trim());
            int parsedK = (int) Math.floor(kDouble);  // 向下取整，避免小数
            // 确保K值有效（至少为2，因为需要至少两个数据点才能判断趋势）
            return Math.max(parsedK, MIN_K);
        } catch (NumberFormatException | NullPointerException e) {
            // 格式错误时回退到默认值
            return DEFAULT_K;
        }
    }
}
