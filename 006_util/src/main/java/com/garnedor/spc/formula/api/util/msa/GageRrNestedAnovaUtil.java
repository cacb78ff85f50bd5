/*
 * Runs a nested Gage R&R ANOVA, with parts nested within operators, and reuses GageRrAnovaUtil for
 * the grand, operator and cell means and for the operator, repeatability and total sums of
 * squares. It then derives degrees of freedom from the counts passed in and divides each sum of
 * squares by its degrees of freedom to get mean squares. It forms two F ratios and passes each to
 * VarianceUtil.fdist for a p value, writing every step into one result object. The counts, not the
 * data, set the degrees of freedom and weights, so they must describe a balanced study.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.instrument.VarianceUtil;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrAnovaMeasurement;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrNestedAnovaResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 量具重复性与再现性（Gage R&R）嵌套ANOVA计算工具类
 * 支持嵌套ANOVA的平方和（SS）、自由度（DF）、均方（MS）、F值、P值计算
 * 模型：测量结果 = 人员 + 部件(嵌套于人员) + 随机误差
 */
public class GageRrNestedAnovaUtil {
    private GageRrNestedAnovaUtil() {
    }

    /**
     * 计算Gage R&R嵌套ANOVA核心指标（SS、DF、MS、F值、P值）
     *
     * @param measurements 测量数据集合
     * @param partCount    测量部件数（b）
     * @param operatorCount 参与检测人员数（a）
     * @param trialCount   每个部件-人员组合的测量次数（n）
     * @return Gage R&R嵌套ANOVA计算结果
     */
    public static GageRrNestedAnovaResult calculateNestedAnova(List<GageRrAnovaMeasurement> measurements,
                                                               int partCount,
                                                               int operatorCount,
                                                               int trialCount) {
        GageRrNestedAnovaResult result = new GageRrNestedAnovaResult();

        // 1. 计算所有测量数据的全局平均值
        List<BigDecimal> allMeasurements = measurements.stream()
                .map(GageRrAnovaMeasurement::getMeasurement)
                .collect(Collectors.toList());
        BigDecimal grandMean = GageRrAnovaUtil.calculateGrandMean(allMeasurements);

        // 2. 计算各人员平均值、部件-人员复合平均值
        Map<String, BigDecimal> operatorMeanMap = GageRrAnovaUtil.calculateOperatorMeanMap(measurements);
        Map<String, Map<String, BigDecimal>> partOperatorMeanMap = GageRrAnovaUtil.calculatePartOperatorMeanMap(measurements);

        // 3. 计算自由度（df）
        int a = operatorCount;
        int b = partCount;
        int n = trialCount;
        // With 3 operators, 10 parts and 2 trials: dfOperator 2, dfPartOperator 3 * 9 = 27,
        // dfRepeatability 30, dfTotal 59, and 2 + 27 + 30 = 59.
        int dfOperator = a - 1;
        int dfPartOperator = a * (b - 1);
        int dfRepeatability = a * b * (n - 1);
        int dfTotal = a * b * n - 1;
        result.setDfOperator(dfOperator);
        result.setDfPartOperator(dfPartOperator);
        result.setDfRepeatability(dfRepeatability);
        result.setDfTotal(dfTotal);

        // 4. 计算平方和（SS）
        BigDecimal ssOperator = GageRrAnovaUtil.calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount);
        // The part(operator) sum compares each cell mean with its own operator's mean rather than
        // the grand mean, which is what nests parts within operators.
        BigDecimal ssPartOperator = calculateSsPartOperator(partOperatorMeanMap, operatorMeanMap, n);
        BigDecimal ssRepeatability = GageRrAnovaUtil.calculateSsRepeatability(measurements, partOperatorMeanMap);
        BigDecimal ssTotal = GageRrAnovaUtil.calculateSsTotal(measurements, grandMean);
        result.setSsOperator(ssOperator);
        result.setSsPartOperator(ssPartOperator);
        result.setSsRepeatability(ssRepeatability);
        result.setSsTotal(ssTotal);

        // 5. 计算均方（MS）= SS / DF
        BigDecimal msOperator = ssOperator.divide(BigDecimal.valueOf(dfOperator), MathContext.DECIMAL128);
        // A degrees-of-freedom value of zero (one operator, one part per operator, or one trial)
        // makes its division throw ArithmeticException; ssTotal is stored but never divided.
        BigDecimal msPartOperator = ssPartOperator.divide(BigDecimal.valueOf(dfPartOperator), MathContext.DECIMAL128);
        BigDecimal msRepeatability = ssRepeatability.divide(BigDecimal.valueOf(dfRepeatability), MathContext.DECIMAL128);
        result.setMsOperator(msOperator);
        result.setMsPartOperator(msPartOperator);
        result.setMsRepeatability(msRepeatability);

        // 6. 计算F值
        BigDecimal fOperator = msOperator.divide(msPartOperator, MathContext.DECIMAL128);
        // Each factor is tested against the mean square one level down the nesting: operator
        // against part(operator), and part(operator) against repeatability. A zero denominator
        // throws ArithmeticException.
        BigDecimal fPartOperator = msPartOperator.divide(msRepeatability, MathContext.DECIMAL128);
        result.setfOperator(fOperator);
        result.setfPartOperator(fPartOperator);

        // 7. 计算P值
        BigDecimal pOperator = VarianceUtil.fdist(fOperator, dfOperator, dfPartOperator);
        // Each fdist call gets an F ratio together with the numerator and denominator df of that
        // same ratio, so the df pairs must stay in step with the divisions above.
        BigDecimal pPartOperator = VarianceUtil.fdist(fPartOperator, dfPartOperator, dfRepeatability);
        result.setpOperator(pOperator);
        result.setpPartOperator(pPartOperator);

        return result;
    }

    /**
     * 计算部件(嵌套于人员)平方和（SS Part(Operator)）
     * 公式：SS = n*Σ Σ (Mij - Mj)²，Mij为部件-人员复合平均值，Mj为人员平均值
     */
    private static BigDecimal calculateSsPartOperator(Map<String, Map<String, BigDecimal>> partOperatorMeanMap,
                                                      Map<String, BigDecimal> operatorMeanMap,
                                                      int trialCount) {
        BigDecimal sum = BigDecimal.ZERO;
        // Operators form the outer loop and every part is scanned for a cell of that operator, so
        // each existing cell is counted exactly once.
        for (Map.Entry<String, BigDecimal> opEntry : operatorMeanMap.entrySet()) {
            String operator = opEntry.getKey();
            BigDecimal operatorMean = opEntry.getValue();

            for (Map.Entry<String, Map<String, BigDecimal>> partEntry : partOperatorMeanMap.entrySet()) {
                Map<String, BigDecimal> operatorMap = partEntry.getValue();
                // Parts the operator never measured have no cell and are skipped rather than
                // counted as zero.
                if (operatorMap.containsKey(operator)) {
                    BigDecimal partOperatorMean = operatorMap.get(operator);
                    BigDecimal diff = partOperatorMean.subtract(operatorMean);
                    sum = sum.add(diff.multiply(diff));
                }
            }
        }
        // Multiplying by n assumes every cell holds n readings; e.g. an operator mean of 5 with
        // cell means 5.1 and 4.9 and n = 2 gives (0.01 + 0.01) * 2 = 0.04.
        return sum.multiply(BigDecimal.valueOf(trialCount));
    }
}
