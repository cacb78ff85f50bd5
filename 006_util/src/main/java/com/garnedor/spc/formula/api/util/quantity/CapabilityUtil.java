/*
 * Computes process capability figures with BigDecimal, rounding divisions to the shared MC
 * context: Cp/Cpk and Pp/Ppk style indices from spec limits, a mean and a sigma, Cpm from raw
 * subgroups, Ca, and observed or normal-model out-of-spec rates scaled per million. Callers
 * compute CPU/CPL or PPU/PPL first and pass them into cpk or ppk. They also pass the two one-sided
 * estimates into exceedingSpecificationGroupPercentage. For charts, generateProcessHistogram picks
 * a bin width, lays out bins shifted by half a width over the data and spec limits, and counts
 * values by binary search. generateNormalCurves then takes those bars and builds two scaled normal
 * curves, one for overall sigma and one for within sigma, on a shared X axis.
 */
package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.entity.HistogramBar;
import com.garnedor.spc.formula.api.util.quantity.entity.NormalCurvePoint;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 *  工序能力相关计算
 */
public class CapabilityUtil {


    /**
     * 1,000,000，用于百万机会计数（如100万缺陷数）
     */
    private static final BigDecimal MILLION = new BigDecimal("1000000");


    /**
     * 100
     */
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    /**
     * 数学上下文，用于控制BigDecimal的精度和舍入模式
     * 这里使用DECIMAL128，即128位固定精度，适用于大多数工程计算场景
     */
    private static final MathContext MC = MathContext.DECIMAL128;


    /**
     *  潜在过程能力（CP）是衡量过程是否有能力满足规格限要求的指标，它基于过程的历史数据计算得出，反映了过程在受控状态下的理论能力。CP的值越高，过程满足规格限的可能性越大
     *  CP (短期)
     * @param usl 规格上限
     * @param lsl 规格下限
     * @param groupSigma 组内标准偏差（短数）
     * @return CP值
     */
    public static BigDecimal cp(BigDecimal usl, BigDecimal lsl,BigDecimal groupSigma) {
        // Only zero is rejected, so a negative sigma passes and gives a negative index. MC is
        // DECIMAL128, which keeps 34 significant digits and rounds half-even.
        if (groupSigma.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("groupSigma cannot be zero.");
        }
        BigDecimal numerator = usl.subtract(lsl);
        BigDecimal denominator = new BigDecimal("6").multiply(groupSigma);
        // Spec width over six sigma; e.g. usl 10, lsl 4 and groupSigma 0.5 give 6 / 3 = 2.
        return numerator.divide(denominator, MC);
    }

    /**
     * 上限能力指数（CPU）是衡量过程相对于规格上限能力的指标。CPU的值越高，说明过程距离规格上限越远，越不容易出现超过上限的不合格品
     * @param usl 规格上限
     * @param totalAvg 总平均值
     * @param groupSigma 组内标准偏差（总数）
     * @return CPU
     */
    public static BigDecimal cpu(BigDecimal usl, BigDecimal totalAvg, BigDecimal groupSigma) {
        if (groupSigma.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("groupSigma cannot be zero.");
        }
        BigDecimal numerator = usl.subtract(totalAvg);
        BigDecimal denominator = new BigDecimal("3").multiply(groupSigma);
        // Distance from the mean to the upper limit over three sigma; e.g. usl 10, mean 8 and
        // sigma 0.5 give 2 / 1.5 = 1.333…, and a mean above usl makes the result negative.
        return numerator.divide(denominator, MC);
    }

    /**
     * 下限能力指数（CPL）是衡量过程相对于规格下限能力的指标。CPL的值越高，说明过程距离规格下限越远，越不容易出现低于下限的不合格品
     * @param lsl 规格下限
     * @param totalAvg 总平均值
     * @param groupSigma 组内标准偏差（总数）
     * @return CPL
     */
    public static BigDecimal cpl(BigDecimal lsl, BigDecimal totalAvg, BigDecimal groupSigma) {
        if (groupSigma.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("groupSigma cannot be zero.");
        }
        BigDecimal numerator = totalAvg.subtract(lsl);
        BigDecimal denominator = new BigDecimal("3").multiply(groupSigma);
        // Mirror of cpu measured from the lower side; e.g. mean 8, lsl 4 and sigma 0.5 give 4 /
        // 1.5 = 2.667.
        return numerator.divide(denominator, MC);
    }


    /**
     * 真实能力指数（CPK）同时考虑了过程的偏移（通过CPU和CPL体现）和规格限的范围，取最小的值作为过程实际能力的衡量指标，它更能准确反映过程满足规格限的能力
     * @param usl 规格上限
     * @param lsl 规格下限
     * @param cpu 上限能力指数
     * @param cpl 下限能力指数
     * @return CPK
     */
    public static BigDecimal cpk(BigDecimal usl, BigDecimal lsl, BigDecimal cpu, BigDecimal cpl) {
        // 仅有单侧规格限时返回对应的单侧指数，上下限同时存在时取CPU和CPL的最小值
        if (usl==null){
            // The usl check comes first, so when both limits are null the cpl argument is returned
            // as given, even if it is null.
            return cpl;
        }
        if (lsl==null){
            return cpu;
        }
        cpu=cpu == null ? BigDecimal.ZERO : cpu;
        cpl=cpl == null ? BigDecimal.ZERO : cpl;
        // With both limits present, a missing index counts as zero, which caps the result at zero;
        // e.g. cpu 1.5 and cpl 0.9 give 0.9.
        return cpu.min(cpl);
    }


    /**
     * 综合过程能力（PP），基于过程的总体数据计算，反映了过程在实际随机状态下的综合能力，考虑了长期因素。PP的值越高，过程综合能力越强，满足规格限的可能性越大
     * 和CP公式一样，区别在于标准差的选项不同
     * @param usl 规格上限
     * @param lsl 规格下限
     * @param totalSigma 总标准偏差（总数）
     * @return PP
     */
    public static BigDecimal pp(BigDecimal usl, BigDecimal lsl,BigDecimal totalSigma) {
        if (totalSigma.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("totalSigma cannot be zero.");
        }
        BigDecimal numerator = usl.subtract(lsl);
        BigDecimal denominator = new BigDecimal("6").multiply(totalSigma);
        // Same formula as cp but with the overall sigma; e.g. usl 10, lsl 4 and totalSigma 0.8
        // give 6 / 4.8 = 1.25.
        return numerator.divide(denominator, MC);
    }

    /**
     * 上限综合能力指数（PPU）是衡量过程相对于规格上限综合能力的指标。PPU的值越高，说明过程距离规格上限越远，越不容易出现超过上限的不合格品
     * @param usl 规格上限
     * @param totalAvg 总平均值
     * @param totalSigma 总标准偏差（总数
     * @return PPU
     */
    public static BigDecimal ppu(BigDecimal usl, BigDecimal totalAvg,BigDecimal totalSigma) {
        if (totalSigma.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("totalSigma cannot be zero.");
        }
        BigDecimal numerator = usl.subtract(totalAvg);
        BigDecimal denominator = new BigDecimal("3").multiply(totalSigma);
        // Upper-side overall index; e.g. usl 10, mean 8 and totalSigma 0.8 give 2 / 2.4 = 0.833.
        return numerator.divide(denominator, MC);
    }

    /**
     * 下限综合能力指数（PPL）是衡量过程相对于规格下限综合能力的指标。PPL的值越高，说明过程距离规格下限越远，越不容易出现低于下限的不合格品
     * @param lsl 规格下限
     * @param totalAvg 总平均值
     * @param totalSigma 总标准偏差（总数）
     * @return PPL
     */
    public static BigDecimal ppl(BigDecimal lsl, BigDecimal totalAvg,BigDecimal totalSigma) {
        if (totalSigma.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("totalSigma cannot be zero.");
        }
        BigDecimal numerator = totalAvg.subtract(lsl);
        BigDecimal denominator = new BigDecimal("3").multiply(totalSigma);
        // Lower-side overall index; e.g. mean 8, lsl 4 and totalSigma 0.8 give 4 / 2.4 = 1.667.
        return numerator.divide(denominator, MC);
    }

    /**
     * 真实综合能力指数（PPK）同时考虑了过程的偏移和规格限的范围，取最小的值作为过程实际综合能力的衡量指标，它更能准确反映过程综合满足规格限的能力。
     * @param usl 规格上限
     * @param lsl 规格下限
     * @param ppu 上限综合能力指数
     * @param ppl 下限综合能力指数
     * @return PPK
     */
    public static BigDecimal ppk(BigDecimal usl, BigDecimal lsl, BigDecimal ppu, BigDecimal ppl) {
        // 仅有单侧规格限时返回对应的单侧指数，上下限同时存在时取PPU和PPL的最小值
        if (usl==null){
            // As in cpk, the usl check comes first, so two null limits return the ppl argument
            // unchanged.
            return ppl;
        }
        if (lsl==null){
            return ppu;
        }
        ppu=ppu == null ? BigDecimal.ZERO : ppu;
        ppl=ppl == null ? BigDecimal.ZERO : ppl;
        // Missing indices count as zero when both limits exist; e.g. ppu 0.833 and ppl 1.667 give
        // 0.833.
        return ppu.min(ppl);
    }

    /**
     * 变异系数（COV,Coefficient of Variation）变异系数（Coefficient of Variation, COV）是衡量数据变异程度的相对指标，通过“标准差/平均值”的比值计算，实质是将绝对变异转化为相对变异，用于比较不同量纲、不同数量级数据的离散程度，变异系数越小，说明数据的相对波动越小。
     * @param totalSigma 总标准偏差
     * @param totalAvg 总平均值
     * @return 变异系数值
     */
    public static BigDecimal cov(BigDecimal totalSigma, BigDecimal totalAvg) {
        // Only an exact zero mean is rejected, so a mean close to zero gives a very large ratio.
        if (totalAvg.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("totalAvg cannot be zero.");
        }
        // Sigma over mean, with no scaling to a percentage; e.g. sigma 0.5 and mean 20 give 0.025,
        // and a negative mean gives a negative value.
        return totalSigma.divide(totalAvg, MC);
    }

    /**
     * 过程能力指数（CPM）是一种综合衡量过程相对于其目标值（Target, T）偏离程度和自身变异度（变差）的指标，它考虑了过程均值偏离目标中心T的情况，能更全面地评价过程能力。
     * @param usl 规格上限
     * @param lsl 规格下限
     * @param targetT 目标值
     * @param subgroups 子组数据
     * @param toler 偏差容忍度
     * @return CPM
     */
    public static BigDecimal cpm(BigDecimal usl, BigDecimal lsl, BigDecimal targetT, List<List<BigDecimal>> subgroups,BigDecimal toler) {
        // 1. 计算所有子组与目标值T的偏差平方和
        int totalCount = 0; // 统计所有观测值总数
        BigDecimal sumSquaredDev = BigDecimal.ZERO; // 偏差平方和

        // 遍历所有子组，累加偏差平方和
        for (List<BigDecimal> subgroup : subgroups) {
            // 跳过空子组
            if (subgroup == null || subgroup.isEmpty()) {
                continue;
            }
            // Only non-null values are counted, matching the values added to the sum below, so
            // nulls inside a subgroup neither add deviation nor enlarge the divisor.
            totalCount += (int) subgroup.stream().filter(Objects::nonNull).count(); // 累加当前子组的观测值数量

            // 遍历当前子组的每个观测值
            for (BigDecimal x : subgroup) {
                // 跳过空值
                if (x == null) {
                    continue;
                }
                BigDecimal deviation = x.subtract(targetT); // 计算当前值与目标值的偏差
                // 累加偏差平方
                sumSquaredDev = sumSquaredDev.add(deviation.multiply(deviation));
            }
        }

        // 若所有子组均为空，无法计算，抛出异常
        if (totalCount == 0) {
            // Reached when subgroups is empty or every subgroup is null, empty or holds only
            // nulls; a null subgroups list fails earlier, in the loop itself.
            throw new RuntimeException("所有子组中均无有效观测数据");
        }

        // 2. 计算与目标值T相关的标准差
        // 与目标值T偏差的方差 = 偏差平方和 / 总观测值数量
        BigDecimal variance = sumSquaredDev.divide(new BigDecimal(totalCount), MC);
        // 标准差 = 方差的平方根
        BigDecimal stdDeviation = CommonUtil.getSqrt(variance);

        // 若标准差为0（数据完全等于目标值，无波动），避免除零错误
        if (stdDeviation.compareTo(BigDecimal.ZERO) == 0) {
            // 返回一个极大值，表示过程能力极高（实际应用中可根据业务调整）
            return new BigDecimal("1000000"); // 如果没有偏差，则偏离为0，CPM理论上是无穷大，这里用一个足够大的数字代替
        }

        // 3. 计算CPM（根据规格限情况分情况）
        BigDecimal denominatorBase = toler.multiply(stdDeviation);// 准备 CPM 计算的分母基础部分

        // The zero-deviation return happens before the limits are checked, so it is returned even
        // when both limits are null. Otherwise these branches choose the formula by which limits
        // exist, and only the last branch returns null.
        if (usl != null && lsl != null) {
            // 3.1 情况1：存在双侧规格限（USL和LSDL）
            // 规格限中心M = (USL + LSDL) / 2
            BigDecimal mean = usl.add(lsl).divide(new BigDecimal("2.0"), MC);

            // 当目标值T恰好是规格中心时
            if (targetT.compareTo(mean) == 0) {
                // CPM = (USL - LSDL) / (容忍度 * 与目标值T相关的标准差)
                BigDecimal numerator = usl.subtract(lsl);
                // compareTo ignores scale, so a target of 10 matches a centre computed as 10.0.
                // Example: usl 13, lsl 7, target 10, toler 6 and deviation 1 give 6 / 6 = 1.
                return numerator.divide(denominatorBase, MC);
            } else {
                // 目标值T偏离规格中心时，CPM = min(T-LSDL, USL-T) / (容忍度 * 与目标值T相关的标准差 / 2)
                // 计算T到下限的距离
                BigDecimal distToLsl = targetT.subtract(lsl);
                // 计算T到上限的距离
                BigDecimal distToUsl = usl.subtract(targetT);
                // 取较小的距离作为分子
                BigDecimal minDist = distToLsl.min(distToUsl);
                // Halving the denominator puts the nearer one-sided distance on the same scale as
                // the full width; usl 13, lsl 7, target 11, toler 6 and deviation 1 give min(4, 2)
                // / 3 = 0.667.
                return minDist.divide(denominatorBase.divide(new BigDecimal("2.0"), MC), MC);
            }
        } else if (usl != null) {
            // 3.2 情况2：仅存在上限（USL）
            // CPM = (USL - T) / (容忍度 * 与目标值T相关的标准差 / 2)
            BigDecimal numerator = usl.subtract(targetT);
            // A target above usl makes the numerator, and so the result, negative.
            return numerator.divide(denominatorBase.divide(new BigDecimal("2.0"), MC), MC);
        } else if (lsl != null) {
            // 3.3 情况3：仅存在下限（LSDL）
            // CPM = (T - LSDL) / (容忍度 * 与目标值T相关的标准差 / 2)
            BigDecimal numerator = targetT.subtract(lsl);
            // e.g. target 10, lsl 7, toler 6 and deviation 1 give 3 / 3 = 1.
            return numerator.divide(denominatorBase.divide(new BigDecimal("2.0"), MC), MC);
        } else {
            // With neither limit, null marks Cpm as undefined, unlike the large value returned for
            // zero deviation.
            return null;

        }
    }

    /**
     * 准确度 (CA)衡量过程均值的可接受移动量相对于规范宽度（USL和LSDL之间）的偏离百分比。准确度反应了过程本身是否准确
     * @param usl 规格上限
     * @param lsl 规格下限
     * @return 准确度值（百分比形式）
     */
    public static BigDecimal ca(BigDecimal usl, BigDecimal lsl, BigDecimal totalAvg) {
        // 处理空值：若规格上限或规格下限为null，直接返回null
        if (usl == null || lsl == null) {
            // Both limits are required because Ca is measured against the spec centre and
            // half-width.
            return null;
        }

        // 1. 计算规格范围（USL - LSDL）
        BigDecimal specRange = usl.subtract(lsl);
        // 若规格范围为0（USL = LSDL，无效规格），抛出异常
        if (specRange.compareTo(BigDecimal.ZERO) == 0) {
            // Guards the half-width divisor. A usl below lsl still passes and gives a negative
            // result, because the numerator is an absolute value. Example: usl 10, lsl 0 and mean
            // 6 give |6 − 5| / 5 × 100 = 20.
            throw new ArithmeticException("usl cannot be equal to lsl.");
        }

        // 2. 计算过程均值与规格中心的偏差绝对值（|均值 - (USL+LSDL)/2|）
        // 步骤：均值 - (USL + LSDL)/2 → 再取绝对值
        BigDecimal numerator = totalAvg.subtract(usl.add(lsl).divide(new BigDecimal("2"), MC)).abs();

        // 3. 计算规格宽度的一半（(USL - LSDL)/2）
        BigDecimal denominator = specRange.divide(new BigDecimal("2"), MC);

        // 4. 计算准确度百分比（(偏差绝对值 / 规格宽度一半) * 100）
        return numerator.divide(denominator, MC).multiply(HUNDRED);
    }

    /**
     *  偏移度（Deviation Mean）偏移度用于衡量过程均值与规格中心（(USL + LSDL)/2）的偏离程度。理论上，过程均值越接近规格中心，其能力通常越高；偏离度越大，过程偏离理想状态的程度越严重，可能导致更多超出规格限的产品。
     * @param usl
     * @param lsl
     * @param totalAvg
     * @return
     */
    public static BigDecimal meanDeviation(BigDecimal usl, BigDecimal lsl,BigDecimal totalAvg) {
        // Returns null under the same condition as ca, so the abs call below never gets null from
        // a missing limit.
        if (usl == null || lsl == null) {
            return null;
        }
        BigDecimal ca = ca(usl, lsl,totalAvg);
        // The value equals ca's percentage, and ca's exception for equal limits reaches the caller
        // unchanged.
        return ca.abs();
    }

    /**
     * 规格下方观测百分比（%LSDL Obs）指的是实际观测到的数据中，低于规格下限（LSDL, Lower Specification Limit）的数据点所占的比例，通常用百分比表示。例如，在某项检测中，如果共进行了 1000 次测量，其中有 5 次数据低于规格下限，那么 %LSDL Obs = (5/1000)*100% = 0.5%。
     * @param belowLslCount
     * @param dataCount
     * @return
     */
    public static BigDecimal belowSpecificationObservationPercentage(BigDecimal belowLslCount,BigDecimal dataCount) {
        // The ratio is multiplied by one million, so the result is in parts per million: 5 of 1000
        // gives 0.005 × 1,000,000 = 5000.
        if (dataCount.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("dataCount cannot be zero.");
        }
       return belowLslCount.divide(dataCount,MC).multiply(MILLION);
    }

    /**
     * 规格上方观测百分比（%USL Obs）指的是实际观测到的数据中，高于规格上限（USL, Upper Specification Limit）的数据点所占的比例。例如，在生产过程的质量检测中，如果检测了 1000 件产品，其中有 3 件的某项指标超出规格上限，那么 %USL Obs = (3/1000)*100% = 0.3%。这两个指标对于一侧规格限的情况有重要意义，可直观反映过程中超出规格限的产品数量比例。
     * @param aboveUsLCount
     * @param dataCount
     * @return
     */
    public static BigDecimal aboveSpecificationObservationPercentage(BigDecimal aboveUsLCount,BigDecimal dataCount) {
        if (dataCount.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("dataCount cannot be zero.");
        }
        // Same per-million scaling; e.g. 3 of 1000 gives 3000.
        return aboveUsLCount.divide(dataCount,MC).multiply(MILLION);
    }

    /**
     * 观测值超出规格的百分比（Exceeding Specification Observation Percentage）
     * 是衡量实际观测数据中超出规格限（USL或LSDL）的观测值占总观测量的比例，通常以百分比表示。它直观反映过程输出超出允许范围的离散程度——超出比例越高，说明过程稳定性越差，产品不合格风险越大。
     * @param belowLslCount
     * @param aboveUsLCount
     * @param dataCount
     * @return
     */
    public static BigDecimal exceedingSpecificationObservationPercentage(BigDecimal belowLslCount,BigDecimal aboveUsLCount,BigDecimal dataCount) {
        if (dataCount.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("dataCount cannot be zero.");
        }
        BigDecimal totalExceeding = belowLslCount.add(aboveUsLCount);
        // The counts are added before dividing; e.g. 5 below and 3 above out of 1000 give 8000,
        // the sum of the two one-sided results.
        return totalExceeding.divide(dataCount,MC).multiply(MILLION);
    }

    /**
     * 规格下方组百分比 （%LSDL Group）预估 PPM 规格下方 = (z  = (LSDL – 总平均) / 总 Sigma）
     * @param lsl
     * @param totalAvg
     * @param sigma
     * @return
     */
    public static BigDecimal belowSpecificationGroupPercentage(BigDecimal lsl,BigDecimal totalAvg,BigDecimal sigma) {
        if (lsl == null) {
            // A missing lower limit contributes zero, so adding the two sides still gives an
            // estimate when only one limit exists.
            return BigDecimal.ZERO;
        }
        // Takes the value CommonUtil.getNormdist returns for lsl with totalAvg and sigma, converts
        // it through Calc.getBigDecimal and scales it per million; sigma is not checked for zero
        // here.
        return Calc.getBigDecimal(CommonUtil.getNormdist(lsl, totalAvg, sigma,true)).multiply(MILLION);
    }

    /**
     * 规格上方组百分比 （%USL Group）预估 PPM 规格上方 = (1 –z)  z  = (USL –总平均) / 总 Sigma）
     * @param usl
     * @param totalAvg
     * @param sigma
     * @return
     */
    public static BigDecimal aboveSpecificationGroupPercentage(BigDecimal usl,BigDecimal totalAvg,BigDecimal sigma) {
        if (usl == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal cdf = Calc.getBigDecimal(CommonUtil.getNormdist(usl, totalAvg, sigma,true));
        // The upper tail is one minus the value at usl, scaled per million; e.g. a value of
        // 0.99865 gives 1350.
        return BigDecimal.ONE.subtract(cdf).multiply(MILLION);
    }

    /**
     * 超出规格组百分比，预估 PPM = 规格下方预估 PPM + 规格上方预估 PPM（为null时按0计算）
     * @param belowSpecificationPercentage 超出规格下限的百分比
     * @param aboveSpecificationPercentage 超出规格上限的百分比
     * @return
     */
    public static BigDecimal exceedingSpecificationGroupPercentage(BigDecimal belowSpecificationPercentage,BigDecimal aboveSpecificationPercentage) {
        belowSpecificationPercentage=belowSpecificationPercentage == null ? BigDecimal.ZERO : belowSpecificationPercentage;
        aboveSpecificationPercentage=aboveSpecificationPercentage == null ? BigDecimal.ZERO : aboveSpecificationPercentage;
        // Null sides count as zero, so passing the results of the two methods above, or only one
        // of them, still gives a sum.
        return belowSpecificationPercentage.add(aboveSpecificationPercentage);
    }

    /**
     * 根据数据集合、规格上限（USL）和规格下限（LSDL）动态生成直方图数据
     * 核心逻辑：
     * 1. 动态确定数据范围（结合数据实际最小值/最大值与规格限）
     * 2. 决策合理的区间宽度（基于范围大小，尽量覆盖所有数据）
     * 3. 确保所有有效数据落入区间（不遗漏）
     * 4. 自动过滤空区间（频数为0）
     * 5. 生成覆盖所有数据的直方图区间
     * @param totalValueList 原始数据列表
     * @param usl 规格上限（可为null，表示无上限）
     * @param lsl 规格下限（可为null，表示无下限）
     * @return 直方图数据列表（仅包含有数据的区间）
     */
    public static List<HistogramBar> generateProcessHistogram(List<BigDecimal> totalValueList,
                                                                  BigDecimal usl,
                                                                  BigDecimal lsl) {
        // 3. 处理空列表情况
        if (totalValueList == null || totalValueList.isEmpty()) {
            // A null or empty input returns an empty mutable list, not null.
            return new ArrayList<>();
        }

        // 复制数据并过滤无效值，同时排序（二分查找必须基于有序集合）
        List<BigDecimal> sortedValues = new ArrayList<>(totalValueList)
                .stream().filter(Objects::nonNull)
                .sorted(Comparator.naturalOrder())
                .collect(Collectors.toList());

        // Input made only of nulls is filtered away and also returns an empty list.
        if (sortedValues.isEmpty()) {
            return new ArrayList<>();
        }

        // 7. 确定数据的实际最小值和最大值
        BigDecimal dataMin = sortedValues.get(0);
        // Sorting serves both these extremes and the binary searches in countDataInInterval.
        BigDecimal dataMax = sortedValues.get(sortedValues.size() - 1);

        // 结合数据实际范围和规格限，确定最终的显示范围
        // 如果LSDL存在，取数据最小值和LSDL的较小值作为下限
        if (lsl != null && lsl.compareTo(dataMin) < 0) {
            // Widening to the limits makes the bins cover the spec range even where no data lies.
            // Those bins are dropped later when empty, but they still enlarge the range and so
            // affect the chosen width.
            dataMin = lsl;
        }

        // 如果USL存在，取数据最大值和USL的较大值作为上限
        if (usl != null && usl.compareTo(dataMax) > 0) {
            dataMax = usl;
        }

        // 5. 计算数据的总范围
        BigDecimal range = dataMax.subtract(dataMin);

        // 6. 决策区间宽度（基于合理的公式，目标是让区间大小大体类似）

        BigDecimal intervalWidth = calculateOptimalIntervalWidth(range);

        // The start snaps dataMin down to a multiple of the width and then moves half a width
        // lower, which puts bin centres on multiples of the width. Example: dataMin 2.3 and width
        // 0.5 give floor(4.6) = 4, then 2.0 − 0.25 = 1.75.
        BigDecimal startInterval = dataMin.divide(intervalWidth, 0, RoundingMode.FLOOR)
                .multiply(intervalWidth)
                .subtract(intervalWidth.divide(BigDecimal.valueOf(2)));
        // End is snapped up the same way, but the half-width shift can leave it at or below dataMax.
        // Example: dataMax 9.8, width 0.5 gives ceil(19.6) = 20, then 10.0 − 0.25 = 9.75, which
        // the next check moves one width higher to 10.25.
        BigDecimal endInterval = dataMax.divide(intervalWidth, 0, RoundingMode.CEILING)
                .multiply(intervalWidth)
                .subtract(intervalWidth.divide(BigDecimal.valueOf(2)));

        // 10. 确保起始区间包含最小值（防止因对齐导致的遗漏）
        if (endInterval.compareTo(dataMax) <= 0) {
            // After this step the last bin's exclusive end lies above dataMax, so the maximum
            // falls inside a bin. In the running example the bins run from 1.75 in steps of 0.5 up
            // to 10.25, which makes 17 bins.
            endInterval = endInterval.add(intervalWidth);
        }
        if (startInterval.compareTo(dataMin) > 0) {
            // Keeps the first bin from starting above the smallest value.
            startInterval = dataMin;
        }

        // 11. 生成直方图区间，确保覆盖所有数据
        List<HistogramBar> histogramBars = new ArrayList<>();
        BigDecimal currentStart = startInterval;

        // The loop steps by a fixed width from start to end. With range 0 the width is 1.0, so a
        // single value 3 gives start 2.5, end 3.5 and one bin.
        while (currentStart.compareTo(endInterval) < 0) {
            BigDecimal currentEnd = currentStart.add(intervalWidth);
            // 统计当前区间内的数据量
            long frequency = countDataInInterval(sortedValues, currentStart, currentEnd);

            // 仅添加有数据的区间（频数不为0）
            if (frequency != 0) {
                // Bounds are rounded to two decimals only in the stored bar, while counting uses
                // the unrounded bounds; width 0.05 gives bounds such as 1.925 and 1.975, stored as
                // 1.93 and 1.98.
                histogramBars.add(new HistogramBar(
                        currentStart.setScale(2, RoundingMode.HALF_UP),
                        currentEnd.setScale(2, RoundingMode.HALF_UP),
                        frequency
                ));
            }

            // Each end becomes the next start, so the bins touch with no gap or overlap.
            currentStart = currentEnd;
        }

        // Bars come out in ascending order, and generateNormalCurves takes its X range from the
        // first and last bar.
        return histogramBars;
    }

    /**
     * 计算最优区间宽度（平衡区间数量和宽度合理性）
     * 策略：目标是区间数量在5-40之间，且宽度为整数或易读的小数
     */
    private static BigDecimal calculateOptimalIntervalWidth(BigDecimal range) {
        if (range == null || range.compareTo(BigDecimal.ZERO) <= 0) {
            // A zero range, as when all values are equal and no limit widens them, uses a width of
            // 1.0.
            return new BigDecimal("1.0");
        }

        // 候选区间宽度（从小到大排列，优先选择小的宽度以获得更多区间）
        List<BigDecimal> candidateIntervals = Arrays.asList(
                new BigDecimal("0.05"),
                new BigDecimal("0.1"),
                new BigDecimal("0.5"),
                new BigDecimal("1.0"),
                new BigDecimal("2.5"),
                new BigDecimal("5.0"),
                new BigDecimal("10.0"),
                new BigDecimal("25.0"),
                new BigDecimal("50.0"),
                new BigDecimal("100.0")
        );
        // Stays 0.05 when every candidate gives fewer than 5 bins; e.g. a range of 0.1 gives only
        // 2 bins even at 0.05.
        BigDecimal bestInterval = candidateIntervals.get(0);
        int bestIntervalCount = Integer.MAX_VALUE;

        // Candidates are tried smallest first, and the first one giving 5 to 40 bins wins; if none
        // does, the largest candidate giving over 40 bins is used, else 0.05. Example: range 6 gives
        // 120 bins at 0.05, 60 at 0.1 and 12 at 0.5, so 0.5 is chosen.
        for (BigDecimal interval : candidateIntervals) {
            // 计算当前候选下的区间数量
            int intervalCount = range.divide(interval, 0, RoundingMode.CEILING).intValue();

            // 检查区间数量是否在合理范围内
            if (intervalCount >= 5 && intervalCount <= 40) {
                // Ceiling division counts a partial bin: range 7.5 at width 0.5 gives exactly 15,
                // and range 7.6 gives 16.
                return interval; // 直接返回第一个符合条件的候选
            }
            if (intervalCount > 40) {
                // Later candidates overwrite earlier ones, so the widest candidate still above 40
                // bins is kept; e.g. range 10000 gives 100 bins at 100.0, and 100.0 is returned.
                bestInterval = interval;
            }

        }

        return bestInterval;
    }

    /**
     * 统计区间内的数据量（优化：利用二分查找（Collections.binarySearch）快速定位边界，避免遍历全部数据）
     * @param sortedData 有序的有效数据列表
     * @param start 区间起始值（左闭）
     * @param end 区间结束值（右开）
     * @return 数据量
     */
    private static long countDataInInterval(List<BigDecimal> sortedData, BigDecimal start, BigDecimal end) {
        // 使用二分查找寻找起始位置
        // 因为数据已按自然顺序排序，所以二分查找可用
        int leftIndex = Collections.binarySearch(sortedData, start);
        // 处理start不在列表中的情况（二分查找未找到元素）
        leftIndex = leftIndex < 0 ? -(leftIndex + 1) : leftIndex;

        // For a missing key, binarySearch returns −(insertion point) − 1. The next line undoes
        // this to get the index of the first larger element; e.g. in [1, 2, 3] a search for 1.5
        // returns −2, which becomes 1.
        int rightIndex = Collections.binarySearch(sortedData, end);
        // BigDecimal ordering ignores scale, so an end of 2.00 finds a stored 2. The difference of
        // the two indices is the count of values between start and end.
        rightIndex = rightIndex < 0 ? -(rightIndex + 1) : rightIndex;
        // 左闭右开区间：索引相减得到数量
        return rightIndex - leftIndex;
    }

    /**
     * 根据直方图区间与均值、总体/组内标准差生成两条缩放后的正态分布曲线点
     */
    public static NormalCurvePoint generateNormalCurves(
            List<BigDecimal> totalValueList,
            BigDecimal overallMean,
            BigDecimal overallStdDev,
            BigDecimal withinStdDev,
            int decimalNum,
            List<HistogramBar> histogramBarList,
            BigDecimal usl,
            BigDecimal lsl){
        // 1. 基础校验：确保核心参数非空
        if (histogramBarList == null || histogramBarList.isEmpty()) {
            // Bars are required because both the curve range and the scaling width come from them.
            throw new IllegalArgumentException("直方图数据不能为空");
        }
        if (overallMean == null || overallStdDev == null || withinStdDev == null) {
            // usl and lsl may be null; only the mean and the two sigmas are mandatory.
            throw new IllegalArgumentException("均值和标准差不能为null");
        }

        // The scale factor uses the full list size, including any null entries, while the
        // histogram counted only non-null values.
        int sampleSize = (totalValueList != null && !totalValueList.isEmpty()) ? totalValueList.size() : 1; // 无样本数据时样本量按1计算
        // The width is read from the first bar's two-decimal bounds, so it matches the histogram
        // width only to that rounding; e.g. bars from 1.75 to 2.25 give 0.50.
        BigDecimal intervalWidth = histogramBarList.get(0).getIntervalEnd().subtract(histogramBarList.get(0).getIntervalStart());
        if (intervalWidth.compareTo(BigDecimal.ZERO) <= 0) {
            intervalWidth = new BigDecimal("1.0"); // 区间宽度无效时使用默认值1.0
        }

        // 4. 核心优化：仅聚焦数据实际覆盖的X轴范围（避免浪费采样点）
        // 取直方图X轴范围和USL/LSDL的并集，避免曲线过度偏移
        BigDecimal curveMin = histogramBarList.get(0).getIntervalStart();
        // The first start and last end span all non-empty bars because bars are stored in
        // ascending order.
        BigDecimal curveMax = histogramBarList.get(histogramBarList.size() - 1).getIntervalEnd();
        if (lsl != null && lsl.compareTo(curveMin) < 0) {
            curveMin = lsl;
        }
        if (usl != null && usl.compareTo(curveMax) > 0) {
            curveMax = usl;
        }
        // 曲线范围下限、上限各按其绝对值的10%向外扩展
        curveMin = curveMin.subtract(curveMin.abs().multiply(new BigDecimal("0.1")));
        // Each bound moves outward by 10% of its own size, so the padding depends on distance from
        // zero: 1.75 becomes 1.575 and 10.25 becomes 11.275. A bound at 0 gets no padding, and −5
        // becomes −5.5.
        curveMax = curveMax.add(curveMax.abs().multiply(new BigDecimal("0.1")));

        // 5. 生成基础X轴采样点（核心优化：先生成100个均匀点，再动态过滤，减少冗余）
        int pointsCount = 100;
        // The step is kept to ten decimals, so the last point can differ slightly from curveMax;
        // e.g. 1.575 to 11.275 gives a step of 0.097.
        BigDecimal step = curveMax.subtract(curveMin).divide(new BigDecimal(pointsCount), 10, RoundingMode.HALF_UP);
        List<BigDecimal> baseXList = new ArrayList<>(pointsCount + 1);

        BigDecimal currentX = curveMin;
        // Makes 101 points, both ends included; the increment is skipped on the last pass, so
        // currentX stops at the final point.
        for (int i = 0; i <= pointsCount; i++) {
            // Rounding to decimalNum places can make neighbouring X values equal when the step is
            // finer than that precision. mapXToDensity and the TreeSet below deal with such
            // repeats.
            BigDecimal roundedX = Calc.tidyDecimal(currentX, decimalNum,true);// 四舍五入到decimalNum位小数
            baseXList.add(roundedX);
            if (i < pointsCount) {
                currentX = currentX.add(step); // 递增
            }
        }

        // 4. 计算原始密度并缩放（添加详细注释便于理解）
        List<BigDecimal> overallRawDensities = new ArrayList<>(pointsCount + 1);
        List<BigDecimal> withinRawDensities = new ArrayList<>(pointsCount + 1);

        for (BigDecimal x : baseXList) {
            // 总体密度计算（使用总体均值和标准差）
            BigDecimal overallRaw = calculateNormalDensity(x, overallMean, overallStdDev);
            // Scaling turns the curve height into an expected count per bin, comparable to bar
            // heights. A density of 0.3989 at the mean for sigma 1, with 100 values and width 0.5,
            // becomes about 19.95.
            overallRawDensities.add(scaleDensity(overallRaw, sampleSize, intervalWidth));

            // 过程密度计算（使用总体均值和过程标准差）
            BigDecimal withinRaw = calculateNormalDensity(x, overallMean, withinStdDev);
            // Same mean but the within sigma, so the two curves differ only in spread.
            withinRawDensities.add(scaleDensity(withinRaw, sampleSize, intervalWidth));
        }

        // 5. 动态过滤点（核心优化：剔除密度≈0的点）
        List<BigDecimal> filteredOverallX = filterCurvePoints(baseXList, overallRawDensities, decimalNum);
        // Each curve is trimmed on its own, so the two X windows can differ.
        List<BigDecimal> filteredOverallDensities = mapXToDensity(filteredOverallX, baseXList, overallRawDensities);

        List<BigDecimal> filteredWithinX = filterCurvePoints(baseXList, withinRawDensities, decimalNum);
        List<BigDecimal> filteredWithinDensities = mapXToDensity(filteredWithinX, baseXList, withinRawDensities);

        // 6. 整合两条曲线的有效X轴点（并集，确保同一X对应两条密度）
        Set<BigDecimal> mergedXSet = new TreeSet<>(Comparator.comparing(BigDecimal::doubleValue)); // 按X轴升序
        // The TreeSet compares by doubleValue, so equal X values with different scales merge into
        // one entry, and the list comes out in ascending order.
        mergedXSet.addAll(filteredOverallX);
        mergedXSet.addAll(filteredWithinX);
        List<BigDecimal> finalXList = new ArrayList<>(mergedXSet);

        // 7. 对齐两条曲线的密度值（无匹配X填-1）
        List<BigDecimal> finalOverallDensities = alignDensities(finalXList, filteredOverallX, filteredOverallDensities);
        // Merged X positions outside a curve's trimmed window get −1 in that curve's list.
        List<BigDecimal> finalWithinDensities = alignDensities(finalXList, filteredWithinX, filteredWithinDensities);

        //相同精度对数据处理
        List<BigDecimal> formattedX = finalXList.stream()
                .map(x -> Calc.tidyDecimal(x,decimalNum,true))
                .collect(Collectors.toList());
        List<BigDecimal> formattedOverall = finalOverallDensities.stream()
                .map(d -> Calc.tidyDecimal(d, decimalNum, true))
                .collect(Collectors.toList());
        List<BigDecimal> formattedWithin = finalWithinDensities.stream()
                .map(d -> Calc.tidyDecimal(d, decimalNum, true))
                .collect(Collectors.toList());

        // Returns three parallel lists of equal length: X values, overall curve values and within
        // curve values.
        return new NormalCurvePoint(formattedX, formattedOverall, formattedWithin);
    }

    /**
     * 动态过滤曲线点（剔除密度≈0的无意义点，核心优化逻辑）
     * 剔除规则：仅保留密度在[左侧第一个非零点, 右侧最后一个非零点]之间的点
     */
    private static List<BigDecimal> filterCurvePoints(List<BigDecimal> xList, List<BigDecimal> densityList,int decimalNum) {
        if (xList.size() != densityList.size()) {
            // Both lists must be index-aligned, as generateNormalCurves builds them.
            throw new IllegalArgumentException("X轴列表和密度列表长度不一致！");
        }

        // 1. 标记非零密度点（阈值0.000001，避免极小值导致的无效点）
        List<Integer> nonZeroIndices = new ArrayList<>();
        for (int i = 0; i < densityList.size(); i++) {
            BigDecimal density = Calc.tidyDecimal(densityList.get(i),decimalNum,true);
            // Each density passes through Calc.tidyDecimal with decimalNum before the 1e-6 test,
            // so the kept window depends on the chosen precision.
            if (density.compareTo(new BigDecimal("1e-6")) > 0) { // 密度大于1e-6视为有效
                nonZeroIndices.add(i);
            }
        }

        // 2. 无有效点时返回空列表
        if (nonZeroIndices.isEmpty()) {
            // An empty window gives this curve no X values, so it contributes −1 at every merged
            // X.
            return new ArrayList<>();
        }

        // 3. 仅保留[第一个非零点, 最后一个非零点]之间的点（左右各扩展1个点，确保曲线连贯性）
        int firstNonZeroIdx = nonZeroIndices.get(0);
        int lastNonZeroIdx = nonZeroIndices.get(nonZeroIndices.size() - 1);
        int startIdx = Math.max(0, firstNonZeroIdx - 1); // 左扩展1个点，避免截断
        int endIdx = Math.min(xList.size() - 1, lastNonZeroIdx + 1); // 右扩展1个点

        // Returns a subList view backed by xList, not a copy; e.g. non-zero indices 20 to 80 keep
        // indices 19 to 81.
        return xList.subList(startIdx, endIdx + 1);
    }

    /**
     * 为过滤后的X点匹配对应的密度值（确保X-密度一一对应）
     */
    private static List<BigDecimal> mapXToDensity(List<BigDecimal> filteredX, List<BigDecimal> baseX, List<BigDecimal> baseDensity) {
        // 构建X轴→密度的映射表（快速查询）
        Map<BigDecimal, BigDecimal> xToDensityMap = new HashMap<>();
        for (int i = 0; i < baseX.size(); i++) {
            // putIfAbsent keeps the first density when rounding produced repeated X values.
            // Lookups use BigDecimal.equals, which also compares scale; the filtered X values are
            // taken from the same list, so their scales match.
            xToDensityMap.putIfAbsent(baseX.get(i), baseDensity.get(i));
        }

        // 为过滤后的X点获取密度
        List<BigDecimal> filteredDensity = new ArrayList<>();
        for (BigDecimal x : filteredX) {
            // Zero is the fallback for an X not found in the map.
            filteredDensity.add(xToDensityMap.getOrDefault(x, BigDecimal.ZERO));
        }
        return filteredDensity;
    }

    /**
     * 对齐两条曲线的密度值（无匹配X时填-1，空余区域不绘图）
     */
    private static List<BigDecimal> alignDensities(List<BigDecimal> mergedX, List<BigDecimal> filteredX, List<BigDecimal> filteredDensity) {
        // 构建X轴→密度的映射表
        Map<BigDecimal, BigDecimal> xToDensityMap = new HashMap<>();
        for (int i = 0; i < filteredX.size(); i++) {
            // Repeated X values already carry the same density after mapXToDensity, so overwriting
            // here changes nothing.
            xToDensityMap.put(filteredX.get(i), filteredDensity.get(i));
        }

        // 为合并后的X点对齐密度，无匹配填-1
        List<BigDecimal> alignedDensity = new ArrayList<>();
        for (BigDecimal x : mergedX) {
            // The output follows the order of mergedX, with one entry for each merged point.
            alignedDensity.add(xToDensityMap.getOrDefault(x, new BigDecimal(-1)));
        }
        return alignedDensity;
    }

    /**
     * 对原始正态密度函数值进行缩放（核心逻辑）
     * 缩放公式：原始密度 × 样本量 × 直方图区间宽度
     */
    private static BigDecimal scaleDensity(BigDecimal rawDensity, int sampleSize, BigDecimal intervalWidth) {
        // Multiplying by the sample size and the bin width turns a probability density into an
        // expected count per bin.
        return rawDensity
                .multiply(new BigDecimal(sampleSize))
                .multiply(intervalWidth);
    }

    /**
     * 计算正态分布密度函数值（原始值）
     */
    private static BigDecimal calculateNormalDensity(BigDecimal x, BigDecimal mean, BigDecimal stdDev) {
        // The calculation runs in double, so its precision is that of double, not of MC.
        double xVal = x.doubleValue();
        double meanVal = mean.doubleValue();
        double stdDevVal = stdDev.doubleValue();

        // Zero sigma cannot use the formula, so a point exactly at the mean gets 1,000,000 and
        // every other point gets 0.
        if (stdDevVal == 0) {
            return xVal == meanVal ? new BigDecimal(1000000) : BigDecimal.ZERO;
        }

        // 1 / (σ√(2π)); for σ = 1 this is about 0.3989, the peak height at the mean.
        double coefficient = 1 / (stdDevVal * Math.sqrt(2 * Math.PI));
        // −(x − μ)² / (2σ²); e.g. x one sigma from the mean gives −0.5, and the density becomes
        // 0.3989 × e^−0.5 ≈ 0.2420.
        double exponent = -Math.pow(xVal - meanVal, 2) / (2 * Math.pow(stdDevVal, 2));
        double density = coefficient * Math.exp(exponent);

        // new BigDecimal(double) keeps the exact binary value of the double, so the result carries
        // many digits until Calc.tidyDecimal rounds it in generateNormalCurves.
        return new BigDecimal(density);
    }







}
