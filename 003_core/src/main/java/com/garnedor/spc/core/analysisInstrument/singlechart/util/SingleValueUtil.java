/*
 * Turns flat measurement records into the grouped structure that a single-value chart or an ANOVA
 * interval chart draws. Both public methods bucket the measurements by their first grouping value
 * and, when records carry two grouping values, by the second as well. Each method then emits one
 * SingleGroupVO per outer value, holding one SingleResultVO per cell with the raw values, repeated
 * x labels, the mean and the confidence bounds. With two grouping values, every outer group gets a
 * cell for each inner value seen anywhere, and empty cells become placeholders.
 * buildSingleChartGroups computes each interval from its own cell alone, while
 * buildAnovaIntervalGroups first pools all cells into a shared MSE and error degrees of freedom.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.util;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleGroupVO;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleItem;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleResultVO;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.instrument.SingleFormulaUtil;
import com.garnedor.spc.formula.api.util.instrument.entity.SingleAnovaIntervalContext;
import com.garnedor.spc.formula.api.util.instrument.entity.SingleGroupStatisticResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 单值图分组数据组装工具类
 *
 */
public class SingleValueUtil {

    /**
     * 组装单值图数据结构
     *
     * @param items          SingleItem 列表（每条记录含一或两个分组值）
     * @param decimalNum     小数位数（aviator 格式化精度）
     * @param confidenceLevel 置信水平
     * @return List<SingleGroupVO> 按外层分组值组装的结果
     */
    public static List<SingleGroupVO> buildSingleChartGroups(List<SingleItem> items,
                                                              int decimalNum,
                                                              BigDecimal confidenceLevel) {
        // Empty input returns an immutable empty list, so callers must not add to the result in
        // that case.
        if (HussarUtils.isEmpty(items)) {
            return Collections.emptyList();
        }
        // The grouping dimension is read from the first item only and applied to all items. A size
        // of exactly 2 turns on the two-level path, and any other size is handled as one level
        // using only the first value. If a later item has fewer than two values while groupDim is
        // 2, gv.get(1) throws IndexOutOfBoundsException.
        int groupDim = items.get(0).getGroupingValues().size();

        // 第一步：按外层分组值分桶，记录所有出现的内层分组值（保序去重）
        Map<String, Map<String, List<BigDecimal>>> grouped = new LinkedHashMap<>();
        // Only built for two levels; it stays null otherwise, and every use below is guarded by
        // the same groupDim check.
        Set<String> allInsideValueSet = groupDim == 2 ? new LinkedHashSet<>() : null;

        for (SingleItem item : items) {
            List<String> gv = item.getGroupingValues();
            String outside = gv.get(0);
            // With one level the inner key equals the outer key, so each outer bucket ends up with
            // exactly one inner list.
            String inside = groupDim == 2 ? gv.get(1) : outside;
            if (groupDim == 2) {
                allInsideValueSet.add(inside);
            }
            // Buckets are created the first time a value is seen, and values are appended in input
            // order with duplicates kept. Example: items (A,x,1), (B,y,2), (A,y,3) give A→{x:[1],
            // y:[3]}, B→{y:[2]} and the inner set [x, y].
            grouped.computeIfAbsent(outside, k -> new LinkedHashMap<>())
                .computeIfAbsent(inside, k -> new ArrayList<>())
                .add(item.getMeasurementValue());
        }

        // The output order of outer groups, and below of inner values, comes from
        // CommonUtils.sortWithMissingFirst rather than from first-seen order.
        List<String> outsideValues = CommonUtils.sortWithMissingFirst(grouped.keySet(), "");
        List<String> allInsideValues = groupDim == 2
            ? CommonUtils.sortWithMissingFirst(allInsideValueSet, "")
            : new ArrayList<>();

        List<SingleGroupVO> resultGroups = new ArrayList<>();
        for (String outside : outsideValues) {
            Map<String, List<BigDecimal>> insideMap = grouped.get(outside);
            SingleGroupVO groupVO = new SingleGroupVO();
            groupVO.setXOutsideValue(outside);

            List<SingleResultVO> results = new ArrayList<>();
            // Walking the shared inner list instead of this group's own keys gives every group the
            // same cells in the same order; in the example, B gets an empty x cell before its y
            // cell.
            if (groupDim == 2) {
                // 按 allInsideValues 顺序遍历，缺失的 inside 存空占位数据
                for (String inside : allInsideValues) {
                    List<BigDecimal> samples = insideMap.getOrDefault(inside, Collections.emptyList());
                    SingleResultVO sr = new SingleResultVO();
                    if (HussarUtils.isNotEmpty(samples)) {
                        List<String> yVals = samples.stream()
                            .map(BigDecimal::toPlainString).collect(Collectors.toList());
                        int n = samples.size();
                        // nCopies repeats the inner label once per value, so yValue and
                        // xInsideValue are parallel lists of equal length and each point carries
                        // its own label.
                        List<String> xInVals = Collections.nCopies(n, inside);
                        sr.setYValue(yVals).setXInsideValue(xInVals);
                        // The interval uses only this cell's samples and the confidence level. The
                        // mean and both bounds are then passed through Calc.tidyDecimal with
                        // decimalNum and rendered with toPlainString, which avoids exponent
                        // notation.
                        SingleGroupStatisticResult statistic =
                            SingleFormulaUtil.calculateGroupStatistic(samples, confidenceLevel);
                        sr.setAvgValue(Calc.tidyDecimal(statistic.getMean(), decimalNum, true).toPlainString())
                          .setConfidenceUp(Calc.tidyDecimal(statistic.getConfidenceUp(), decimalNum, true).toPlainString())
                          .setConfidenceLow(Calc.tidyDecimal(statistic.getConfidenceLow(), decimalNum, true).toPlainString());
                    } else {
                        // Placeholder cell: it has no y values but keeps a single label so the
                        // category still appears, and its statistics are empty strings rather than
                        // null.
                        sr.setYValue(Collections.emptyList())
                          .setXInsideValue(Collections.singletonList(inside))
                          .setAvgValue("")
                          .setConfidenceUp("")
                          .setConfidenceLow("");
                    }
                    results.add(sr);
                }
            } else {
                // 组维=1：每个 insideMap 只有一个 key（inside == outside）
                for (Map.Entry<String, List<BigDecimal>> inner : insideMap.entrySet()) {
                    String inside = inner.getKey();
                    List<BigDecimal> samples = inner.getValue();
                    SingleResultVO sr = new SingleResultVO();
                    List<String> yVals = samples.stream()
                        .map(BigDecimal::toPlainString).collect(Collectors.toList());
                    int n = samples.size();
                    // No placeholders arise on this path, because every bucket was created by
                    // adding a value, so samples is never empty.
                    sr.setYValue(yVals).setXInsideValue(Collections.nCopies(n, inside));
                    SingleGroupStatisticResult statistic =
                        SingleFormulaUtil.calculateGroupStatistic(samples, confidenceLevel);
                    sr.setAvgValue(Calc.tidyDecimal(statistic.getMean(), decimalNum, true).toPlainString())
                      .setConfidenceUp(Calc.tidyDecimal(statistic.getConfidenceUp(), decimalNum, true).toPlainString())
                      .setConfidenceLow(Calc.tidyDecimal(statistic.getConfidenceLow(), decimalNum, true).toPlainString());
                    results.add(sr);
                }
            }

            groupVO.setSingleResult(results);
            resultGroups.add(groupVO);
        }

        return resultGroups;
    }

    /**
     * 组装方差分析、区间图的分组体格式
     *
     * @param items          SingleItem 列表（每条记录含一或两个分组值）
     * @param decimalNum     小数位数
     * @param confidenceLevel 置信水平
     * @return List<SingleGroupVO>
     */
    public static List<SingleGroupVO> buildAnovaIntervalGroups(List<SingleItem> items,
                                                               int decimalNum,
                                                               BigDecimal confidenceLevel) {
        // Uses the same bucketing as buildSingleChartGroups, including the empty-input result and
        // the groupDim taken from the first item; the two methods differ only in how each cell's
        // interval is computed.
        if (HussarUtils.isEmpty(items)) {
            return Collections.emptyList();
        }
        int groupDim = items.get(0).getGroupingValues().size();

        // 第一步：按外层分组值分桶，记录所有出现的内层分组值（保序去重）
        Map<String, Map<String, List<BigDecimal>>> grouped = new LinkedHashMap<>();
        Set<String> allInsideValueSet = groupDim == 2 ? new LinkedHashSet<>() : null;

        for (SingleItem item : items) {
            List<String> gv = item.getGroupingValues();
            String outside = gv.get(0);
            String inside = groupDim == 2 ? gv.get(1) : outside;
            if (groupDim == 2) {
                allInsideValueSet.add(inside);
            }
            grouped.computeIfAbsent(outside, k -> new LinkedHashMap<>())
                .computeIfAbsent(inside, k -> new ArrayList<>())
                .add(item.getMeasurementValue());
        }

        // 第二步：构建 flatGroupMap（key = "外层值|内层值"，单分组时为外层值）
        // 用于 buildAnovaIntervalContext 计算 MSE 和误差自由度
        Map<String, List<BigDecimal>> flatGroupMap = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, List<BigDecimal>>> outer : grouped.entrySet()) {
            String outside = outer.getKey();
            for (Map.Entry<String, List<BigDecimal>> inner : outer.getValue().entrySet()) {
                String inside = inner.getKey();
                String key = groupDim == 2 ? outside + "|" + inside : outside;
                // flatGroupMap is built from the buckets in insertion order, before any sorting,
                // and holds only cells that received values. Empty placeholder cells therefore
                // never enter the pooled statistics; the example gives A|x, A|y and B|y.
                flatGroupMap.put(key, inner.getValue());
            }
        }

        // 第三步：构建公共上下文
        SingleAnovaIntervalContext context =
            SingleFormulaUtil.buildAnovaIntervalContext(flatGroupMap);
        // One MSE and one error degrees-of-freedom value, computed across all cells, are reused
        // for every cell below, so adding or removing any group changes the intervals of all
        // groups.
        BigDecimal mse = context.getMse();
        int dfError = context.getDfError();

        // 第四步：按外层分组值顺序遍历组装 SingleGroupVO
        List<String> outsideValues = CommonUtils.sortWithMissingFirst(grouped.keySet(), "");
        List<String> allInsideValues = groupDim == 2
            ? CommonUtils.sortWithMissingFirst(allInsideValueSet, "")
            : new ArrayList<>();

        List<SingleGroupVO> resultGroups = new ArrayList<>();
        for (String outside : outsideValues) {
            Map<String, List<BigDecimal>> insideMap = grouped.get(outside);
            SingleGroupVO groupVO = new SingleGroupVO();
            groupVO.setXOutsideValue(outside);

            List<SingleResultVO> results = new ArrayList<>();
            if (groupDim == 2) {
                // 按 allInsideValues 顺序遍历，缺失的 inside 存空占位数据
                for (String inside : allInsideValues) {
                    List<BigDecimal> samples = insideMap.getOrDefault(inside, Collections.emptyList());
                    SingleResultVO sr = new SingleResultVO();
                    if (HussarUtils.isNotEmpty(samples)) {
                        List<String> yVals = samples.stream()
                            .map(BigDecimal::toPlainString).collect(Collectors.toList());
                        sr.setYValue(yVals)
                          .setXInsideValue(Collections.nCopies(samples.size(), inside));
                        // Unlike in buildSingleChartGroups, the cell's interval comes from its own
                        // samples combined with the pooled mse and dfError, not from its own
                        // spread alone.
                        SingleGroupStatisticResult statistic =
                            SingleFormulaUtil.calculateAnovaGroupStatistic(
                                samples, mse, dfError, confidenceLevel);
                        sr.setAvgValue(Calc.tidyDecimal(statistic.getMean(), decimalNum, true).toPlainString())
                          .setConfidenceUp(Calc.tidyDecimal(statistic.getConfidenceUp(), decimalNum, true).toPlainString())
                          .setConfidenceLow(Calc.tidyDecimal(statistic.getConfidenceLow(), decimalNum, true).toPlainString());
                    } else {
                        // Placeholders keep the same shape as in buildSingleChartGroups, so both
                        // builders yield the same cell layout.
                        sr.setYValue(Collections.emptyList())
                          .setXInsideValue(Collections.singletonList(inside))
                          .setAvgValue("")
                          .setConfidenceUp("")
                          .setConfidenceLow("");
                    }
                    results.add(sr);
                }
            } else {
                // 组维=1：每个 insideMap 只有一个 key（inside == outside）
                for (Map.Entry<String, List<BigDecimal>> inner : insideMap.entrySet()) {
                    String inside = inner.getKey();
                    List<BigDecimal> samples = inner.getValue();
                    SingleResultVO sr = new SingleResultVO();
                    List<String> yVals = samples.stream()
                        .map(BigDecimal::toPlainString).collect(Collectors.toList());
                    sr.setYValue(yVals)
                      .setXInsideValue(Collections.nCopies(samples.size(), inside));
                    // Single-level cells also use the pooled mse and dfError, so for identical
                    // input this output differs from that of buildSingleChartGroups.
                    SingleGroupStatisticResult statistic =
                        SingleFormulaUtil.calculateAnovaGroupStatistic(
                            samples, mse, dfError, confidenceLevel);
                    sr.setAvgValue(Calc.tidyDecimal(statistic.getMean(), decimalNum, true).toPlainString())
                      .setConfidenceUp(Calc.tidyDecimal(statistic.getConfidenceUp(), decimalNum, true).toPlainString())
                      .setConfidenceLow(Calc.tidyDecimal(statistic.getConfidenceLow(), decimalNum, true).toPlainString());
                    results.add(sr);
                }
            }

            groupVO.setSingleResult(results);
            resultGroups.add(groupVO);
        }

        return resultGroups;
    }
}
