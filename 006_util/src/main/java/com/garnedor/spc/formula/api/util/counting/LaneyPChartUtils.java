/*
 * Computes Laney P' chart values: the pooled proportion PBar, the spread of the standardized
 * per-sample z-scores, per-sample sigmas and clamped per-sample control limits. The usual order is
 * calculatePBar to get cl, then calculateSigmaZ with the counts, sizes and cl, then
 * calculateSigmaList with that sigmaZ, and finally both limit methods with the resulting sigma
 * list. Lists are matched by index, and no state is shared between calls.
 */
package com.garnedor.spc.formula.api.util.counting;

import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * Laney P’控制图（调整大样本的P图工具类）
 * <p>
 * 用于修正传统P图在大样本量下的控制限偏差，通过调整标准差计算方式提升控制精度
 */
public class LaneyPChartUtils {

    /**
     * 1. 计算Laney P’图的过程能力平均中心线（PBar）
     * 计算逻辑：sum(NP_i) / sum(n_i)，与传统P图中心线一致
     * @param npList 各样本不合格数列表（NP_i）
     * @param nList 各样本检验数量列表（n_i）
     * @return 不合格品率平均值（PBar）
     */
    public static BigDecimal calculatePBar(List<Integer> npList, List<Integer> nList) {
        BigDecimal totalNP = npList.stream()
                .map(BigDecimal::valueOf)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal totalInspected = nList.stream()
                .map(BigDecimal::valueOf)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // A zero total inspected count makes this division throw ArithmeticException.
        return totalNP.divide(totalInspected, MathContext.DECIMAL128);
    }

    /**
     * 2. 计算Z分数的标准差（SigmaZ）
     * 计算逻辑：基于标准化后的Z分数，以移动极差均值除以1.128估计Z的标准差（Sigma_z）
     * @param piList 各样本不合格品数列表
     * @param niList 各样本检验数量列表（n_i）
     * @param cl 中心线（调整后的PBar，即Laney中心值）
     * @return Z的标准差（SigmaZ），分母为0时返回0
     */
    public static BigDecimal calculateSigmaZ(List<Integer> piList, List<Integer> niList, BigDecimal cl) {
        // 计算每个样本的Z分数：Z_i = (pi/n_i - cl) / sqrt(cl*(1-cl)/n_i)
        List<Double> ziList = new ArrayList<>();
        // From here the z-scores are computed in double precision, not BigDecimal.
        double p = cl.doubleValue();
        for (int i = 0; i < piList.size(); i++) {
            int pi = piList.get(i);
            int ni = niList.get(i);
            double denominator = Math.sqrt(p * (1 - p) / ni);
            // The denominator is zero when p is 0 or 1, for example when no sample has any defect,
            // so sigmaZ is reported as zero.
            if(denominator == 0.0){
                return BigDecimal.ZERO;
            }
            // For example, p=0.1, ni=100 and pi=15 give a denominator of sqrt(0.09/100)=0.03 and
            // zi=(0.15-0.1)/0.03≈1.667.
            double zi = (pi / (double) ni - p) / denominator;
            ziList.add(zi);
        }

        // 计算Z的移动极差均值(MR)
        List<Double> movingRanges = new ArrayList<>();
        // Each moving range is the gap between neighbouring z-scores, so there is one fewer range
        // than samples; with fewer than two samples the list is empty and MR becomes NaN.
        for (int i = 1; i < ziList.size(); i++) {
            double mr = Math.abs(ziList.get(i) - ziList.get(i -  1));
            movingRanges.add(mr);
        }
        double mrSum = movingRanges.stream().mapToDouble(Double::doubleValue).sum();
        double MR = mrSum / movingRanges.size();
        // The average moving range is divided by the two-point moving-range constant 1.128:
        // z-scores 1.0, -0.5, 0.5 give ranges 1.5 and 1.0, MR 1.25 and sigmaZ ≈1.108.
        return Calc.getBigDecimal(MR).divide(Calc.getBigDecimal(Double.valueOf(1.128)), MathContext.DECIMAL128);
    }

    /**
     * 3. 计算Laney P’图上控制限（UCL_list）
     * 计算公式：UCL_i = cl + 3 * sigma_z * sqrt(cl*(1-cl)/n_i)
     * 注意：UCL不可超过1（不合格品率最大值）
     */
    public static List<BigDecimal> calculateUCLList(BigDecimal cl, List<BigDecimal> sigma) {
        BigDecimal three = BigDecimal.valueOf(3);
        List<BigDecimal> uclList = new ArrayList<>();
        for (BigDecimal sigmaI : sigma) {
            // Each sigma already holds sigmaZ times the binomial factor, so only the factor 3 is
            // applied here.
            BigDecimal ucl = cl.add(three.multiply(sigmaI, MathContext.DECIMAL128));
            // 限制上限为100%
            uclList.add(ucl.compareTo(BigDecimal.ONE) > 0 ? BigDecimal.ONE : ucl);
        }
        return uclList;
    }

    /**
     * 4. 计算Laney P’图下控制限（LCL_list）
     * 计算公式：LCL_i = cl - 3 * sigma_z * sqrt(cl*(1-cl)/n_i)
     * 注意：LCL不可低于0（不合格品率最小值）
     */
    public static List<BigDecimal> calculateLCLList(BigDecimal cl, List<BigDecimal> sigma) {
        BigDecimal three = BigDecimal.valueOf(3);
        List<BigDecimal> lclList = new ArrayList<>();
        for (BigDecimal sigmaI : sigma) {
            BigDecimal lcl = cl.subtract(three.multiply(sigmaI, MathContext.DECIMAL128));
            // 限制下限为0%
            lclList.add(lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl);
        }
        return lclList;
    }

    /**
     * 5. 计算P的标准差（SigmaList）
     * 计算逻辑：基于调整后的Z分数，还原为原始标准差
     * @param sigmaZ Z的标准差
     * @param niList 各样本检验数量列表（n_i）
     * @param cl 中心线（调整后的PBar）
     * @return 各样本的标准差列表（SigmaList_i），任一标准差为0时返回null
     */
    public static List<BigDecimal> calculateSigmaList(BigDecimal sigmaZ, List<Integer> niList, BigDecimal cl) {
        List<BigDecimal> sigmaList = new ArrayList<>();
        double z = sigmaZ.doubleValue();
        double p = cl.doubleValue();
        for (int i = 0; i < niList.size(); i++) {
            int ni = niList.get(i);
            // For example, sigmaZ=1.2, p=0.1 and ni=100 give 1.2×0.03=0.036.
            double sigmaI = z * Math.sqrt(p * (1 - p) / ni);
            if(sigmaI == 0){
                // A zero sigmaZ or p of 0 or 1 yields null, which the limit methods cannot
                // iterate.
                return null;
            }
            sigmaList.add(Calc.getBigDecimal(Double.valueOf(sigmaI)));
        }
        return sigmaList;
    }
}
