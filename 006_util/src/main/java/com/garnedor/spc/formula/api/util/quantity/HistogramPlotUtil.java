/*
 * Builds a histogram and a matching normal curve from a list of BigDecimal values, returned as a
 * map of plain objects. The mean and the n-1 sample standard deviation come first, then a bin
 * count from the Rice or square-root rule. findNearestNiceWidth snaps the rough width to a round
 * value, and the first bin edge is aligned so the minimum falls inside bin 0. Values are then
 * counted into bins, and the curve is sampled with the local Newton sqrt and the series exp. All
 * BigDecimal steps share the 10-digit HALF_UP context MC.
 */
package com.garnedor.spc.formula.api.util.quantity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistogramPlotUtil {

    // 计算精度上下文
    private static final MathContext MC = new MathContext(10, RoundingMode.HALF_UP);

    /**
     * 计算直方图数据及正态曲线
     *
     * @param values 原始数据列表
     * @return 包含 mean, stdDev, n, bins 和 normalCurve 的 Map
     */
    public static Map<String, Object> calculateHistogram(List<BigDecimal> values) {
        Map<String, Object> result = new HashMap<>();
        int n = values.size();
        // An empty list yields an empty map with no mean, bins or curve keys, so callers must
        // check for missing keys.
        if (n == 0) return result;

        // --- 1. 计算基础统计量 (用于绘制正态曲线) ---
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal v : values) {
            sum = sum.add(v, MC);
        }
        BigDecimal mean = sum.divide(new BigDecimal(n), MC);

        BigDecimal sumSqDiff = BigDecimal.ZERO;
        for (BigDecimal v : values) {
            BigDecimal diff = v.subtract(mean, MC);
            sumSqDiff = sumSqDiff.add(diff.multiply(diff, MC), MC);
        }
        // 只有一个数据时样本方差无定义，按 0 处理
        BigDecimal variance = n > 1 ? sumSqDiff.divide(new BigDecimal(n - 1), MC) : BigDecimal.ZERO;
        BigDecimal stdDev = sqrt(variance);

        BigDecimal minVal = Collections.min(values);
        BigDecimal maxVal = Collections.max(values);
        BigDecimal rawRange = maxVal.subtract(minVal, MC);

        // 【优化：处理所有数据相同或全为0的特殊情况】
        // 当所有数据相同（range=0）或全为0时，手动调整范围以创建初始区间
        if (rawRange.compareTo(BigDecimal.ZERO) == 0) {
            // 数据全为0或所有值相同，创建一个合理的区间
            BigDecimal defaultWidth;
            // A zero range with a zero mean means every value is 0, so the span becomes [-5, 5]; a
            // nonzero constant such as 50 gets width 5, giving [47.5, 52.5].
            if (mean.abs().compareTo(BigDecimal.ZERO) == 0) {
                // 全为0：创建 [-5, 5] 的范围
                defaultWidth = new BigDecimal("10");
            } else {
                // 所有值相同（非0）：以该值为中心创建范围
                defaultWidth = mean.multiply(new BigDecimal("0.1"), MC).abs();
            }

            // 根据默认宽度和数据范围调整 minVal 和 maxVal
            // 确保数据值在区间中心
            minVal = mean.subtract(defaultWidth.divide(new BigDecimal("2"), MC), MC);
            maxVal = mean.add(defaultWidth.divide(new BigDecimal("2"), MC), MC);
            rawRange = maxVal.subtract(minVal, MC);
        }

        // --- 2. 计算区间宽度 (Bin Width) ---
        // 注意：这里计算宽度，在得到宽度和最小值后，要手动调整边界

        // 【Rice Rule + 平方根规则】
        // 目的：根据数据规模，使用经验公式选择合适数量的区间，避免数量过少导致信息丢失
        int binCount;
        if (n <= 27) {
            // Examples: n=10 gives ceil(2*2.154)=5, n=20 gives ceil(5.43)=6, and n=100 falls to
            // the square-root branch giving 10.
            binCount = (int) Math.ceil(2.0 * Math.pow(n, 1.0 / 3.0)); // Rice Rule
        } else {
            binCount = (int) Math.ceil(Math.sqrt(n)); // Square Root Rule
        }
        // 确保至少5个区间（避免区间数过少）
        if (binCount < 5) {
            // The floor of 5 lifts tiny samples, such as n=1 (Rice gives 2), to five bins.
            binCount = 5;
        }

        // For example, range 4.3 over 6 bins gives about 0.7167, which the n<=30 list snaps to
        // 0.75.
        BigDecimal roughBinWidth = rawRange.divide(new BigDecimal(binCount), MC);
        // roughBinWidth 用于寻找最接近的标准宽度
        BigDecimal binWidth = findNearestNiceWidth(roughBinWidth, n);

        // 【优化：当所有数据都是整数时，强制使用宽度1.0】
        if (isAllIntegerData(values)) {
            double bw = binWidth.doubleValue();
            // Only widths in [0.5, 2.0) are replaced, so 0.75 or 1.25 become 1.0 while 2.0 and 5.0
            // are kept for integer data.
            if (bw >= 0.5 && bw < 2.0) {
                binWidth = new BigDecimal("1.0");
            }
        }
        // 【扩展分箱范围以显示所有数据】
        // 起始点：确保最小值在第一个区间内
        double minDouble = minVal.doubleValue();
        double binWidthDouble = binWidth.doubleValue();

        // 计算起始点：向下扩展半个bin宽度，确保最小值在某个区间的中心附近
        // 公式：firstBinCenter = round(minDouble / binWidth) * binWidth
        //      binStart = firstBinCenter - binWidth / 2
        double alignedMin = Math.round(minDouble / binWidthDouble) * binWidthDouble - binWidthDouble / 2;
        BigDecimal extendedMin = new BigDecimal(alignedMin, MC);

        // 重新计算需要覆盖的范围和区间数
        double rangeToCover = maxVal.doubleValue() - alignedMin;
        // Continuing the example with max 5.1: (5.1-2.75)/0.5 = 4.7, so 5 bins cover [2.75, 5.25).
        binCount = (int) Math.ceil(rangeToCover / binWidthDouble);
        // 确保至少5个区间
        if (binCount < 5) {
            binCount = 5;
        }
        // 重新计算终点
        BigDecimal extendedMax = extendedMin.add(binWidth.multiply(new BigDecimal(binCount), MC), MC);

        // 重新计算range为扩展后的范围
        BigDecimal range = extendedMax.subtract(extendedMin, MC);

        List<Map<String, Object>> bins = new ArrayList<>();
        int[] binCounts = new int[binCount];

        // --- 3. 统计直方图频数 (使用扩展后的起始点) ---
        for (BigDecimal v : values) {
            BigDecimal offset = v.subtract(extendedMin, MC); // 使用扩展后的起始点
            // 获取落入第几个区间 (从 0 开始)
            double idxDouble = offset.divide(binWidth, MC).doubleValue();
            // The bin index is the floor of the offset in widths; a value exactly on a boundary
            // goes to the higher bin.
            int idx = (int) Math.floor(idxDouble);

            // 边界修正 (右端点归入最后一个区间)
            if (idx >= binCount) idx = binCount - 1;
            if (idx < 0) idx = 0;

            binCounts[idx]++;
        }

        // --- 4. 构建直方图数据 ---
        for (int i = 0; i < binCount; i++) {
            BigDecimal binStart = extendedMin.add(binWidth.multiply(new BigDecimal(i), MC), MC);
            BigDecimal binEnd = binStart.add(binWidth, MC);
            BigDecimal binCenter = binStart.add(binWidth.divide(new BigDecimal("2"), MC), MC);

            Map<String, Object> bin = new HashMap<>();
            bin.put("start", binStart.setScale(4, RoundingMode.HALF_UP));
            bin.put("end", binEnd.setScale(4, RoundingMode.HALF_UP));
            bin.put("center", binCenter.setScale(4, RoundingMode.HALF_UP));
            bin.put("count", binCounts[i]);
            // Relative frequency is count/n to 4 decimals, so the frequencies may not add to
            // exactly 1.
            bin.put("frequency", new BigDecimal(binCounts[i]).divide(new BigDecimal(n), 4, RoundingMode.HALF_UP));

            bins.add(bin);
        }

        // --- 5. 生成正态曲线 (用于展示) ---
        List<Map<String, Object>> normalCurve = new ArrayList<>();
        // The loop below runs from 0 to curvePoints inclusive, so 101 points are produced.
        int curvePoints = 100;
        // 曲线范围向左右各延伸 0.05 * range，确保曲线完全在图表可视区域内
        // 使用扩展后的范围
        BigDecimal curveMin = extendedMin.subtract(range.multiply(new BigDecimal("0.05"), MC), MC);
        BigDecimal curveMax = extendedMax.add(range.multiply(new BigDecimal("0.05"), MC), MC); // 使用扩展后的最大值
        BigDecimal curveStep = curveMax.subtract(curveMin, MC).divide(new BigDecimal(curvePoints), MC);

        // 标准差为0时正态曲线无定义，不生成曲线点
        if (stdDev.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal twoPi = new BigDecimal("6.283185307");
            BigDecimal sqrt2Pi = sqrt(twoPi);
            BigDecimal denominator = stdDev.multiply(sqrt2Pi, MC);
            // 预计算 2 * variance
            BigDecimal twoSSq = stdDev.multiply(stdDev, MC).multiply(new BigDecimal("2"), MC);

            for (int i = 0; i <= curvePoints; i++) {
                BigDecimal x = curveMin.add(curveStep.multiply(new BigDecimal(i), MC), MC);

                // 正态分布公式: f(x) = 1/(σ*√2π) * e^(-(x-μ)²/2σ²)
                // 乘以缩放因子 (binWidth * 样本总数)，使曲线与直方图的频数高度匹配
                // PDF 值
                BigDecimal diff = x.subtract(mean, MC);
                BigDecimal exponent = diff.multiply(diff, MC).negate().divide(twoSSq, MC); // 分母为预计算的 (2*σ²)

                BigDecimal pdf = exp(exponent).divide(denominator, MC);
                // 缩放因子 ( * n * binWidth)
                BigDecimal freq = pdf.multiply(binWidth, MC).multiply(new BigDecimal(n), MC);

                Map<String, Object> point = new HashMap<>();
                point.put("x", x.setScale(4, RoundingMode.HALF_UP));
                point.put("y", freq.setScale(4, RoundingMode.HALF_UP));
                normalCurve.add(point);
            }
        }

        // Mean and deviation are rounded to 4 decimals here only; the bins and curve above used
        // the 10-digit values.
        result.put("mean", mean.setScale(4, RoundingMode.HALF_UP));
        result.put("stdDev", stdDev.setScale(4, RoundingMode.HALF_UP));
        result.put("n", n);
        result.put("bins", bins);
        result.put("normalCurve", normalCurve);

        return result;
    }

    /**
     * 在候选宽度序列中，找到距离原始粗略宽度最近的一个宽度，用于作为直方图的调整宽度。
     * 候选序列根据数据量 n 的大小, 自动调整细密程度。
     * 数据量少时(n <= 30)，使用更密集的候选列表(0.1, 0.2, 0.5, 0.75, 0.8)以匹配粗略宽度
     *
     * @param roughWidth 原始计算的粗略宽度。
     * @param n          样本总数。
     * @return 距离 roughWidth 最近的标准宽度 (0.1, 0.2, 0.5, 0.75, 0.8, 1, 2, 5, 10, ...)。
     */
    private static BigDecimal findNearestNiceWidth(BigDecimal roughWidth, int n) {
        // A null or non-positive rough width falls back to 1.0 without looking at the candidates.
        if (roughWidth == null || roughWidth.compareTo(BigDecimal.ZERO) <= 0) {
            return new BigDecimal("1.0");
        }

        // **定义候选区间宽度序列（根据样本量 n 动态调整）**
        // 目的：提供一个从小到大，细密且连续的区间宽度选择序列。
        List<BigDecimal> candidates;

        // The small-sample list holds in-between widths such as 0.75, 0.8 and 1.25 that the larger
        // list lacks, so small samples can get finer snapping.
        if (n <= 30) {
            // 小样本量密化候选：增加 0.1, 0.2, 0.5, 0.75, 0.8 等小宽度
            // 序列：0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 0.75, 0.8, 1, ...
            candidates = Arrays.asList(
                    new BigDecimal("0.01"), new BigDecimal("0.02"), new BigDecimal("0.05"), // 三个微小区间
                    new BigDecimal("0.1"), new BigDecimal("0.2"), new BigDecimal("0.5"),
                    new BigDecimal("0.75"), new BigDecimal("0.8"),
                    new BigDecimal("1.0"), new BigDecimal("1.25"), new BigDecimal("2.0"),
                    new BigDecimal("5.0"), new BigDecimal("10.0"),
                    new BigDecimal("20.0"), new BigDecimal("50.0"),
                    new BigDecimal("100.0")
            );
        } else {
            // 大样本量：侧重于 0.5, 1, 2, 5 等中等和大宽度
            candidates = Arrays.asList(
                    new BigDecimal("0.01"), new BigDecimal("0.02"), new BigDecimal("0.05"), // 三个微小区间
                    new BigDecimal("0.1"), new BigDecimal("0.2"), new BigDecimal("0.25"),
                    new BigDecimal("0.5"), new BigDecimal("1.0"), new BigDecimal("2.0"),
                    new BigDecimal("5.0"), new BigDecimal("10.0"), new BigDecimal("20.0"),
                    new BigDecimal("50.0"), new BigDecimal("100.0")
            );
        }
        // **寻找最接近的候选区间宽度**
        BigDecimal best = candidates.get(0);
        // Strict < keeps the smaller candidate on ties. For n > 30, rough 1.5 gives 1.0 over 2.0.
        // A rough width above 100 or below 0.01 is matched by its leading digits and scaled back,
        // so 25000 gives 20000 (as 2.5 gives 2.0) and the bin count stays near its aim.
        double minDiff = Double.MAX_VALUE;
        double target = roughWidth.doubleValue();
        // Only targets outside [0.01, 100] are shifted; e.g. 0.003 has floor(log10)=-3, becomes
        // 3.0, snaps to 2.0 (distance 1.0 beats 2.0 to 5.0), and is scaled back to 0.002.
        int shift = target > 100 || target < 0.01 ? (int) Math.floor(Math.log10(target)) : 0;
        target = target / Math.pow(10, shift);

        // 遍历候选区间，度量粗略宽度与候选宽度之间的差距
        for (BigDecimal candidate : candidates) {
            double diff = Math.abs(candidate.doubleValue() - target);
            if (diff < minDiff) {
                minDiff = diff;
                best = candidate;
            }
        }
        // scaleByPowerOfTen keeps the unscaled digits and only moves the decimal point, so a shift
        // of 0 returns the candidate unchanged.
        return best.scaleByPowerOfTen(shift);
    }

    /**
     * 动态计算直方图区间宽度。
     * 策略：在使区间数落在 5 到 20 之间的标准宽度中选择最大的一个。
     *
     * @param range 数据范围 R。
     * @return 最佳标准区间宽度。
     */
    private static BigDecimal calculateOptimalIntervalWidth(BigDecimal range) {
        // Picks the widest candidate whose ceil(range/width) lies in [5, 20]; for range 7.3,
        // widths 0.5 (15 bins) and 1.0 (8 bins) qualify, so 1.0 is returned.
        if (range == null || range.compareTo(BigDecimal.ZERO) <= 0) {
            return new BigDecimal("1.0");
        }

        // **定义候选区间宽度序列**
        List<BigDecimal> candidateIntervals = Arrays.asList(
                new BigDecimal("0.01"), new BigDecimal("0.02"), new BigDecimal("0.05"),
                new BigDecimal("0.1"), new BigDecimal("0.2"), new BigDecimal("0.5"),
                new BigDecimal("1.0"), new BigDecimal("2.0"), new BigDecimal("2.5"),
                new BigDecimal("5.0"), new BigDecimal("10.0"),
                new BigDecimal("20.0"), new BigDecimal("25.0"),
                new BigDecimal("50.0"), new BigDecimal("100.0")
        );

        List<BigDecimal> validIntervals = new ArrayList<>();

        for (BigDecimal interval : candidateIntervals) {
            // 1. 计算理论区间数 N = CEILING(R / W)
            int intervalCount = range.divide(interval, 0, RoundingMode.CEILING).intValue();

            // 2. 检查区间数是否在 [5, 20] 范围内
            if (intervalCount >= 5 && intervalCount <= 20) {
                validIntervals.add(interval);
            }
        }

        // 3. 如果找到了一个或多个有效的区间 (N in [5, 20])
        if (!validIntervals.isEmpty()) {
            // 在所有满足 5 <= N <= 20 的区间中，选择实际宽度 W_actual 最大的一个。
            // validIntervals 列表是按宽度升序排列的，所以最后一个元素实际宽度最大。
            return validIntervals.get(validIntervals.size() - 1);

        } else {
            // 如果没有标准宽度能使区间数落在 [5, 20] 之间 (例如，范围极小或极大)，则使用单一的均匀离散化。
            // 取范围的 1/10 作为粗略宽度
            double roughWidth = range.doubleValue() / 10.0; // 使用 10 个区间作为中位数进行回退

            // With no qualifying candidate the width is range/10 in double, e.g. range 3000 gives
            // 300 and range 0.03 gives 0.003.
            return new BigDecimal(roughWidth, MC);
        }
    }

    /**
     * 精确平方根 (牛顿迭代法)
     */
    private static BigDecimal sqrt(BigDecimal value) {
        // Newton's method starts from the value itself and stops once two iterates differ by at
        // most 1e-10 in absolute terms; non-positive input returns 0.
        if (value.compareTo(BigDecimal.ZERO) <= 0) return BigDecimal.ZERO;
        BigDecimal x = value;
        BigDecimal prev;
        do {
            prev = x;
            x = x.add(value.divide(x, MC)).divide(new BigDecimal("2"), MC);
        } while (x.subtract(prev).abs().compareTo(new BigDecimal("0.0000000001")) > 0);
        return x;
    }

    /**
     * 精确指数函数 (泰勒级数)
     */
    private static BigDecimal exp(BigDecimal x) {
        // Below e^-700 the value prints as 0; squaring it back up would overflow the scale.
        if (x.compareTo(new BigDecimal("-700")) < 0) {
            return BigDecimal.ZERO;
        }
        // 先将参数折半至 |x| <= 1，级数求和后再平方还原
        int halvings = 0;
        // Halving brings x into [-1, 1] where the series converges quickly; e.g. -5 halves three
        // times to -0.625, and three squarings of e^-0.625 give e^-5.
        while (x.abs().compareTo(BigDecimal.ONE) > 0) {
            x = x.divide(new BigDecimal("2"), MC);
            halvings++;
        }
        BigDecimal result = BigDecimal.ONE;
        BigDecimal term = BigDecimal.ONE;
        // At most 50 terms are summed, stopping early once a term's magnitude drops below 1e-13.
        for (int i = 1; i <= 50; i++) {
            term = term.multiply(x, MC).divide(new BigDecimal(i), MC);
            result = result.add(term, MC);
            if (term.abs().compareTo(new BigDecimal("0.0000000000001")) < 0) break;
        }
        for (int j = 0; j < halvings; j++) {
            result = result.multiply(result, MC);
        }
        return result;
    }

    /**
     * 检查数据是否全为整数（不含小数点）
     */
    private static boolean isAllIntegerData(List<BigDecimal> values) {
        for (BigDecimal v : values) {
            // stripTrailingZeros().scale() > 0 意味着存在小数位，即非整数
            if (v.scale() > 0 && v.stripTrailingZeros().scale() > 0) {
                return false;
            }
        }
        return true;
    }
}
