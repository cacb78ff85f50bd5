/*
 * Computes the means and sums of squares for a crossed Gage R&R ANOVA from a flat list of readings
 * tagged by part and operator. calculateBasicStats first takes the grand mean, then the per-part,
 * per-operator and per-cell (part by operator) means, and feeds those means into the
 * sum-of-squares helpers. The cell map must come from the same list it is later looked up against.
 * The between-part and between-operator sums weight each squared deviation by counts passed in,
 * which matches the data only when every cell has the same number of trials.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.msa.entity.GageRrAnovaBasicStatsResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrAnovaMeasurement;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 量具重复性与再现性（Gage R&R）ANOVA计算工具类
 * 负责计算平均值及平方和（SS）相关核心指标
 */
public class GageRrAnovaUtil {
    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private GageRrAnovaUtil() {
    }

    /**
     * 计算Gage R&R ANOVA所需的平均值及平方和（SS）核心指标
     *
     * @param measurements 测量数据集合
     * @param partCount    测量部件数（p）
     * @param operatorCount 参与检测人员数（a）
     * @param trialCount   每个部件-人员组合的测量次数（n）
     * @return Gage R&R ANOVA平方和计算结果
     */
    public static GageRrAnovaBasicStatsResult calculateBasicStats(List<GageRrAnovaMeasurement> measurements,
                                                                  int partCount,
                                                                  int operatorCount,
                                                                  int trialCount) {
        // The result is filled in order, means first, because every sum of squares below is
        // computed from those means.
        GageRrAnovaBasicStatsResult result = new GageRrAnovaBasicStatsResult();

        // 1. 计算所有测量数据的全局平均值
        BigDecimal grandMean = calculateGrandMean(measurements.stream()
                .map(GageRrAnovaMeasurement::getMeasurement)
                .collect(Collectors.toList()));

        // 2. 计算各部件平均值、各人员平均值、部件-人员复合平均值
        Map<String, BigDecimal> partMeanMap = calculatePartMeanMap(measurements);
        Map<String, BigDecimal> operatorMeanMap = calculateOperatorMeanMap(measurements);
        Map<String, Map<String, BigDecimal>> partOperatorMeanMap = calculatePartOperatorMeanMap(measurements);

        result.setGrandMean(grandMean);
        result.setPartMeanMap(partMeanMap);
        result.setOperatorMeanMap(operatorMeanMap);
        result.setPartOperatorMeanMap(partOperatorMeanMap);

        // 3. 计算核心平方和（SS）
        result.setSsPart(calculateSsPart(partMeanMap, grandMean, operatorCount, trialCount));
        result.setSsOperator(calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount));
        // Repeatability is the spread of each reading around its own cell mean, so it takes the
        // cell map built above rather than the grand mean.
        result.setSsRepeatability(calculateSsRepeatability(measurements, partOperatorMeanMap));
        // SS Total comes straight from the readings rather than from adding the other terms, so it
        // still includes the part-by-operator interaction, which no method here computes
        // separately.
        result.setSsTotal(calculateSsTotal(measurements, grandMean));

        return result;
    }

    /**
     * 计算所有测量数据的全局平均值（基于原始测量数据，非部件/人员平均值）
     * 公式：MG = Σ X / N
     */
    public static BigDecimal calculateGrandMean(List<BigDecimal> measurements) {
        // Adds every reading starting from zero; for an empty list the size is zero and the
        // division below throws ArithmeticException.
        BigDecimal sum = measurements.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // DECIMAL128 rounds to 34 significant digits, so a non-terminating quotient such as 10 / 3
        // is rounded instead of throwing.
        return sum.divide(BigDecimal.valueOf(measurements.size()), MathContext.DECIMAL128);
    }

    /**
     * 计算各部件平均值
     * 公式：Mi = Σ(部件i的测量值) / 部件i的测量个数
     */
    public static Map<String, BigDecimal> calculatePartMeanMap(List<GageRrAnovaMeasurement> measurements) {
        // Grouping into a LinkedHashMap keeps parts in order of first appearance, so the returned
        // map iterates in input order; each mean divides by that part's actual reading count, not
        // by a*n.
        Map<String, List<GageRrAnovaMeasurement>> groupedByPart = measurements.stream()
                .collect(Collectors.groupingBy(GageRrAnovaMeasurement::getPart,
                        LinkedHashMap::new, Collectors.toList()));

        Map<String, BigDecimal> partMeanMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<GageRrAnovaMeasurement>> entry : groupedByPart.entrySet()) {
            BigDecimal sum = entry.getValue().stream()
                    .map(GageRrAnovaMeasurement::getMeasurement)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            partMeanMap.put(entry.getKey(),
                    sum.divide(BigDecimal.valueOf(entry.getValue().size()), MathContext.DECIMAL128));
        }

        return partMeanMap;
    }

    /**
     * 计算各人员平均值
     * 公式：Mj = Σ(人员j的测量值) / 人员j的测量个数
     */
    public static Map<String, BigDecimal> calculateOperatorMeanMap(List<GageRrAnovaMeasurement> measurements) {
        Map<String, List<GageRrAnovaMeasurement>> groupedByOperator = measurements.stream()
                .collect(Collectors.groupingBy(GageRrAnovaMeasurement::getOperator,
                        LinkedHashMap::new, Collectors.toList()));

        Map<String, BigDecimal> operatorMeanMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<GageRrAnovaMeasurement>> entry : groupedByOperator.entrySet()) {
            BigDecimal sum = entry.getValue().stream()
                    .map(GageRrAnovaMeasurement::getMeasurement)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            operatorMeanMap.put(entry.getKey(),
                    sum.divide(BigDecimal.valueOf(entry.getValue().size()), MathContext.DECIMAL128));
        }

        return operatorMeanMap;
    }

    /**
     * 计算部件-人员复合平均值
     * 公式：Mij = Σ(Xij1:Xijn) / n
     */
    public static Map<String, Map<String, BigDecimal>> calculatePartOperatorMeanMap(List<GageRrAnovaMeasurement> measurements) {
        // Builds a two-level map, part then operator, creating inner maps and lists the first time
        // each key is seen, so no sizing by part or operator count is needed.
        Map<String, Map<String, List<GageRrAnovaMeasurement>>> groupedByPartOperator = new LinkedHashMap<>();
        for (GageRrAnovaMeasurement measurement : measurements) {
            groupedByPartOperator
                    .computeIfAbsent(measurement.getPart(), k -> new LinkedHashMap<>())
                    .computeIfAbsent(measurement.getOperator(), k -> new ArrayList<>())
                    .add(measurement);
        }

        // The output keeps the grouping's nesting and order; a part-operator pair with no readings
        // gets no entry at all.
        Map<String, Map<String, BigDecimal>> partOperatorMeanMap = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, List<GageRrAnovaMeasurement>>> partEntry : groupedByPartOperator.entrySet()) {
            Map<String, BigDecimal> operatorMeanMap = new LinkedHashMap<>();
            for (Map.Entry<String, List<GageRrAnovaMeasurement>> operatorEntry : partEntry.getValue().entrySet()) {
                BigDecimal sum = operatorEntry.getValue().stream()
                        .map(GageRrAnovaMeasurement::getMeasurement)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                operatorMeanMap.put(operatorEntry.getKey(),
                        sum.divide(BigDecimal.valueOf(operatorEntry.getValue().size()), MathContext.DECIMAL128));
            }
            partOperatorMeanMap.put(partEntry.getKey(), operatorMeanMap);
        }

        return partOperatorMeanMap;
    }

    /**
     * 计算部件间平方和（SS Part）
     * 公式：SS(Part) = a*n*Σ(Mi - MG)²
     */
    public static BigDecimal calculateSsPart(Map<String, BigDecimal> partMeanMap,
                                             BigDecimal grandMean,
                                             int operatorCount,
                                             int trialCount) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal partMean : partMeanMap.values()) {
            BigDecimal diff = partMean.subtract(grandMean);
            sum = sum.add(diff.multiply(diff));
        }
        // The weight a*n is the number of readings per part in a balanced study; the cast to long
        // keeps the product from overflowing int. Example: part means 10.2 and 9.8 around a grand
        // mean of 10, with 2 operators and 3 trials, give (0.04 + 0.04) * 6 = 0.48.
        return sum.multiply(BigDecimal.valueOf((long) operatorCount * trialCount));
    }

    /**
     * 计算人员间平方和（SS Operator）
     * 公式：SS(Operator) = p*n*Σ(Mj - MG)²
     */
    public static BigDecimal calculateSsOperator(Map<String, BigDecimal> operatorMeanMap,
                                                 BigDecimal grandMean,
                                                 int partCount,
                                                 int trialCount) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal operatorMean : operatorMeanMap.values()) {
            BigDecimal diff = operatorMean.subtract(grandMean);
            sum = sum.add(diff.multiply(diff));
        }
        // Same pattern as SS Part, but with weight p*n, the readings per operator; e.g. operator
        // means 10.1 and 9.9 around 10 with 5 parts and 2 trials give 0.02 * 10 = 0.2.
        return sum.multiply(BigDecimal.valueOf((long) partCount * trialCount));
    }

    /**
     * 计算重复性平方和（SS Repeatability）
     * 公式：SS(Repeatability) = Σ Σ Σ (Xijk - Mij)²
     */
    public static BigDecimal calculateSsRepeatability(List<GageRrAnovaMeasurement> measurements,
                                                      Map<String, Map<String, BigDecimal>> partOperatorMeanMap) {
        BigDecimal sum = BigDecimal.ZERO;
        for (GageRrAnovaMeasurement measurement : measurements) {
            // Looks up the reading's own cell mean; if the map was not built from this same list,
            // a missing part or operator yields null and leads to a NullPointerException.
            BigDecimal partOperatorMean = partOperatorMeanMap.get(measurement.getPart())
                    .get(measurement.getOperator());
            BigDecimal diff = measurement.getMeasurement().subtract(partOperatorMean);
            sum = sum.add(diff.multiply(diff));
        }
        return sum;
    }

    /**
     * 计算总平方和（SS Total）
     * 公式：SS(Total) = Σ Σ Σ (Xijk - MG)²
     */
    public static BigDecimal calculateSsTotal(List<GageRrAnovaMeasurement> measurements, BigDecimal grandMean) {
        // Deviations are taken from the grand mean over all readings, unweighted, so this step
        // needs none of the group maps.
        BigDecimal sum = BigDecimal.ZERO;
        for (GageRrAnovaMeasurement measurement : measurements) {
            BigDecimal diff = measurement.getMeasurement().subtract(grandMean);
            sum = sum.add(diff.multiply(diff));
        }
        return sum;
    }
}
