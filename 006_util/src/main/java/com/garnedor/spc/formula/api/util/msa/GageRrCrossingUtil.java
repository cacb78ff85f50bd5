package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Static helpers for crossed Gage R&R by the range method using d2* constants, plus the normal and
 * bivariate-normal probabilities behind the false accept and false reject rates. All members are
 * static, and both tables are read-only once the class is loaded.
 */
public class GageRrCrossingUtil {

    /**
     * d2* 常数表：分组数 g（1-20）→（每组样本量 m（2-20）→ d2*）
     */
    private static final Map<Integer, Map<Integer, BigDecimal>> D2_STAR_TABLE;

    /**
     * 分组数 g>20 时的 d2* 值（m=2-20）
     */
    private static final Map<Integer, BigDecimal> D2_STAR_TABLE_GT15;

    //-----------------手写公式法配置------------------
    private static final double PI = Math.PI;

    private static final double SQRT_2 = Math.sqrt(2); // √2
    private static final double SQRT_2PI = Math.sqrt(2 * PI); // √(2π)
    /**
     * The same 6σ is used both to replace infinite limits and as the fixed lower corner of the
     * integration grid.
     */
    private static final double INTEGRAL_RANGE = 6; // 积分范围：均值±6倍标准差
    /**
     * The work is quadratic in this value: each bivariate integral evaluates a grid of
     * INTEGRAL_STEPS × INTEGRAL_STEPS cells.
     */
    private static final int INTEGRAL_STEPS = 1000; // 数值积分步数
    /**
     * One threshold serves two purposes. normalCDF rejects any sigma at or below it, and the false
     * accept and reject rates return 0 when their denominator probability is at or below it.
     */
    private static final double EPS = 1e-10; // 高精度阈值，避免浮点误差（σ≈0按0处理）
    private static final int SCALE = 6; // 小数位数
    private static final RoundingMode ROUND_MODE = RoundingMode.HALF_UP; // 四舍五入

    //静态构造
    static {
        // The outer key g runs from 1 to 20. Any other g makes D2_STAR_TABLE.get return null.
        Map<Integer, Map<Integer, BigDecimal>> table = new HashMap<>();

        // This is row g = 1. The array index equals m, and indices 0 and 1 are never read because
        // createMMap copies only m = 2..20.
        table.put(1, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.41421,  // m=2
                1.91155,  // m=3
                2.23887,  // m=4
                2.48124,  // m=5
                2.67253,  // m=6
                2.82981,  // m=7
                2.96288,  // m=8
                3.07794,  // m=9
                3.17905,  // m=10
                3.26909,  // m=11
                3.35016,  // m=12
                3.42378,  // m=13
                3.49116,  // m=14
                3.55333,  // m=15
                3.61071,  // m=16
                3.66422,  // m=17
                3.71424,  // m=18
                3.76118,  // m=19
                3.80537   // m=20
        }));

        table.put(2, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.27931,  // m=2
                1.80538,  // m=3
                2.15069,  // m=4
                2.40484,  // m=5
                2.60438,  // m=6
                2.76779,  // m=7
                2.90562,  // m=8
                3.02446,  // m=9
                3.12869,  // m=10
                3.22134,  // m=11
                3.30463,  // m=12
                3.38017,  // m=13
                3.44922,  // m=14
                3.51287,  // m=15
                3.57156,  // m=16
                3.62625,  // m=17
                3.67734,  // m=18
                3.72524,  // m=19
                3.77032   // m=20
        }));

        table.put(3, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.23105,  // m=2
                1.76858,  // m=3
                2.12049,  // m=4
                2.37883,  // m=5
                2.58127,  // m=6
                2.74681,  // m=7
                2.88628,  // m=8
                3.00643,  // m=9
                3.11173,  // m=10
                3.20526,  // m=11
                3.28931,  // m=12
                3.36550,  // m=13
                3.43512,  // m=14
                3.49927,  // m=15
                3.55842,  // m=16
                3.61351,  // m=17
                3.66495,  // m=18
                3.71319,  // m=19
                3.75857   // m=20
        }));

        table.put(4, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.20621,  // m=2
                1.74989,  // m=3
                2.10522,  // m=4
                2.36571,  // m=5
                2.56964,  // m=6
                2.73626,  // m=7
                2.87656,  // m=8
                2.99737,  // m=9
                3.10321,  // m=10
                3.19720,  // m=11
                3.28163,  // m=12
                3.35815,  // m=13
                3.42805,  // m=14
                3.49246,  // m=15
                3.55183,  // m=16
                3.60712,  // m=17
                3.65875,  // m=18
                3.70715,  // m=19
                3.75268   // m=20
        }));

        table.put(5, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.19105,  // m=2
                1.73857,  // m=3
                2.09601,  // m=4
                2.35781,  // m=5
                2.56263,  // m=6
                2.72991,  // m=7
                2.87071,  // m=8
                2.99192,  // m=9
                3.09808,  // m=10
                3.19235,  // m=11
                3.27701,  // m=12
                3.35372,  // m=13
                3.42381,  // m=14
                3.48836,  // m=15
                3.54787,  // m=16
                3.60328,  // m=17
                3.65502,  // m=18
                3.70352,  // m=19
                3.74914   // m=20
        }));

        table.put(6, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.18083,  // m=2
                1.73099,  // m=3
                2.08985,  // m=4
                2.35253,  // m=5
                2.55795,  // m=6
                2.72567,  // m=7
                2.86680,  // m=8
                2.98829,  // m=9
                3.09467,  // m=10
                3.18911,  // m=11
                3.27392,  // m=12
                3.35077,  // m=13
                3.42097,  // m=14
                3.48563,  // m=15
                3.54522,  // m=16
                3.60072,  // m=17
                3.65253,  // m=18
                3.70109,  // m=19
                3.74678   // m=20
        }));

        table.put(7, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.17348,  // m=2
                1.72555,  // m=3
                2.08543,  // m=4
                2.34875,  // m=5
                2.55460,  // m=6
                2.72263,  // m=7
                2.86401,  // m=8
                2.98568,  // m=9
                3.09222,  // m=10
                3.18679,  // m=11
                3.27172,  // m=12
                3.34866,  // m=13
                3.41894,  // m=14
                3.48368,  // m=15
                3.54333,  // m=16
                3.59888,  // m=17
                3.65075,  // m=18
                3.69936,  // m=19
                3.74509   // m=20
        }));

        table.put(8, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.16794,  // m=2
                1.72147,  // m=3
                2.08212,  // m=4
                2.34591,  // m=5
                2.55208,  // m=6
                2.72036,  // m=7
                2.86192,  // m=8
                2.98373,  // m=9
                3.09039,  // m=10
                3.18506,  // m=11
                3.27006,  // m=12
                3.34708,  // m=13
                3.41742,  // m=14
                3.48221,  // m=15
                3.54192,  // m=16
                3.59751,  // m=17
                3.64941,  // m=18
                3.69806,  // m=19
                3.74382   // m=20
        }));

        table.put(9, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.16361,  // m=2
                1.71828,  // m=3
                2.07953,  // m=4
                2.34370,  // m=5
                2.55013,  // m=6
                2.71858,  // m=7
                2.86028,  // m=8
                2.98221,  // m=9
                3.08896,  // m=10
                3.18370,  // m=11
                3.26878,  // m=12
                3.34585,  // m=13
                3.41624,  // m=14
                3.48107,  // m=15
                3.54081,  // m=16
                3.59644,  // m=17
                3.64838,  // m=18
                3.69705,  // m=19
                3.74284   // m=20
        }));

        table.put(10, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.16014,  // m=2
                1.71573,  // m=3
                2.07746,  // m=4
                2.34192,  // m=5
                2.54856,  // m=6
                2.71717,  // m=7
                2.85898,  // m=8
                2.98100,  // m=9
                3.08781,  // m=10
                3.18262,  // m=11
                3.26775,  // m=12
                3.34486,  // m=13
                3.41529,  // m=14
                3.48016,  // m=15
                3.53993,  // m=16
                3.59559,  // m=17
                3.64755,  // m=18
                3.69625,  // m=19
                3.74205   // m=20
        }));

        table.put(11, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.15729,  // m=2
                1.71363,  // m=3
                2.07577,  // m=4
                2.34048,  // m=5
                2.54728,  // m=6
                2.71600,  // m=7
                2.85791,  // m=8
                2.98000,  // m=9
                3.08688,  // m=10
                3.18174,  // m=11
                3.26690,  // m=12
                3.34406,  // m=13
                3.41452,  // m=14
                3.47941,  // m=15
                3.53921,  // m=16
                3.59489,  // m=17
                3.64687,  // m=18
                3.69558,  // m=19
                3.74141   // m=20
        }));

        table.put(12, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.15490,  // m=2
                1.71189,  // m=3
                2.07436,  // m=4
                2.33927,  // m=5
                2.54621,  // m=6
                2.71504,  // m=7
                2.85702,  // m=8
                2.97917,  // m=9
                3.08610,  // m=10
                3.18100,  // m=11
                3.26620,  // m=12
                3.34339,  // m=13
                3.41387,  // m=14
                3.47879,  // m=15
                3.53861,  // m=16
                3.59430,  // m=17
                3.64630,  // m=18
                3.69503,  // m=19
                3.74087   // m=20
        }));

        table.put(13, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.15289,  // m=2
                1.71041,  // m=3
                2.07316,  // m=4
                2.33824,  // m=5
                2.54530,  // m=6
                2.71422,  // m=7
                2.85627,  // m=8
                2.97847,  // m=9
                3.08544,  // m=10
                3.18037,  // m=11
                3.26561,  // m=12
                3.34282,  // m=13
                3.41333,  // m=14
                3.47826,  // m=15
                3.53810,  // m=16
                3.59381,  // m=17
                3.64582,  // m=18
                3.69457,  // m=19
                3.74041   // m=20
        }));

        table.put(14, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.15115,  // m=2
                1.70914,  // m=3
                2.07213,  // m=4
                2.33737,  // m=5
                2.54452,  // m=6
                2.71351,  // m=7
                2.85562,  // m=8
                2.97787,  // m=9
                3.08487,  // m=10
                3.17984,  // m=11
                3.26510,  // m=12
                3.34233,  // m=13
                3.41286,  // m=14
                3.47781,  // m=15
                3.53766,  // m=16
                3.59339,  // m=17
                3.64541,  // m=18
                3.69417,  // m=19
                3.74002   // m=20
        }));

        table.put(15, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.14965,  // m=2
                1.70804,  // m=3
                2.07125,  // m=4
                2.33661,  // m=5
                2.54385,  // m=6
                2.71290,  // m=7
                2.85506,  // m=8
                2.97735,  // m=9
                3.08438,  // m=10
                3.17938,  // m=11
                3.26465,  // m=12
                3.34191,  // m=13
                3.41245,  // m=14
                3.47742,  // m=15
                3.53728,  // m=16
                3.59302,  // m=17
                3.64505,  // m=18
                3.69382,  // m=19
                3.73969   // m=20
        }));

        table.put(16, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.14833,  // m=2
                1.70708,  // m=3
                2.07047,  // m=4
                2.33594,  // m=5
                2.54326,  // m=6
                2.71237,  // m=7
                2.85457,  // m=8
                2.97689,  // m=9
                3.08395,  // m=10
                3.17897,  // m=11
                3.26427,  // m=12
                3.34154,  // m=13
                3.41210,  // m=14
                3.47707,  // m=15
                3.53695,  // m=16
                3.59270,  // m=17
                3.64474,  // m=18
                3.69351,  // m=19
                3.73939   // m=20
        }));

        table.put(17, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.14717,  // m=2
                1.70623,  // m=3
                2.06978,  // m=4
                2.33535,  // m=5
                2.54274,  // m=6
                2.71190,  // m=7
                2.85413,  // m=8
                2.97649,  // m=9
                3.08358,  // m=10
                3.17861,  // m=11
                3.26393,  // m=12
                3.34121,  // m=13
                3.41178,  // m=14
                3.47677,  // m=15
                3.53666,  // m=16
                3.59242,  // m=17
                3.64447,  // m=18
                3.69325,  // m=19
                3.73913   // m=20
        }));

        table.put(18, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.14613,  // m=2
                1.70547,  // m=3
                2.06917,  // m=4
                2.33483,  // m=5
                2.54228,  // m=6
                2.71148,  // m=7
                2.85375,  // m=8
                2.97613,  // m=9
                3.08324,  // m=10
                3.17829,  // m=11
                3.26362,  // m=12
                3.34092,  // m=13
                3.41150,  // m=14
                3.47650,  // m=15
                3.53640,  // m=16
                3.59216,  // m=17
                3.64422,  // m=18
                3.69301,  // m=19
                3.73890   // m=20
        }));

        table.put(19, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.14520,  // m=2
                1.70480,  // m=3
                2.06862,  // m=4
                2.33436,  // m=5
                2.54187,  // m=6
                2.71111,  // m=7
                2.85341,  // m=8
                2.97581,  // m=9
                3.08294,  // m=10
                3.17801,  // m=11
                3.26335,  // m=12
                3.34066,  // m=13
                3.41125,  // m=14
                3.47626,  // m=15
                3.53617,  // m=16
                3.59194,  // m=17
                3.64400,  // m=18
                3.69280,  // m=19
                3.73869   // m=20
        }));

        table.put(20, createMMap(new double[]{
                0.0,  // 索引0（占位）
                0.0,  // 索引1（占位）
                1.14437,  // m=2
                1.70419,  // m=3
                2.06813,  // m=4
                2.33394,  // m=5
                2.54149,  // m=6
                2.71077,  // m=7
                2.85310,  // m=8
                2.97552,  // m=9
                3.08267,  // m=10
                3.17775,  // m=11
                3.26311,  // m=12
                3.34042,  // m=13
                3.41103,  // m=14
                3.47605,  // m=15
                3.53596,  // m=16
                3.59174,  // m=17
                3.64380,  // m=18
                3.69260,  // m=19
                3.73850   // m=20
        }));

        // 设置为不可修改的Map
        D2_STAR_TABLE = Collections.unmodifiableMap(table);

        // This row serves every g > 20. calculateRepeatability reaches it through
        // getD2StarForGt15.
        Map<Integer, BigDecimal> gt15Map = new HashMap<>();

        // m=2-20
        double[] gt15Vals = {
                0.0,        // 索引0（占位）
                0.0,        // 索引1（m=1 无效）
                1.12838,    // m=2
                1.69257,    // m=3
                2.05875,    // m=4
                2.32593,    // m=5
                2.53441,    // m=6
                2.70436,    // m=7
                2.84720,    // m=8
                2.97003,    // m=9
                3.07751,    // m=10
                3.17287,    // m=11
                3.25846,    // m=12
                3.33598,    // m=13
                3.40676,    // m=14
                3.47193,    // m=15
                3.53198,    // m=16
                3.58788,    // m=17
                3.64006,    // m=18
                3.68896,    // m=19
                3.73500     // m=20
        };

        for (int m = 2; m <= 20; m++) {
            // Going through String.valueOf keeps the literal as written, e.g. 1.12838 rather than
            // the binary expansion of the double. setScale(6) then gives 1.128380.
            gt15Map.put(m, new BigDecimal(String.valueOf(gt15Vals[m])).setScale(SCALE, ROUND_MODE));
        }

        D2_STAR_TABLE_GT15 = Collections.unmodifiableMap(gt15Map);

    }

    /**
     * 辅助方法：创建m→d2*的不可修改Map，使用高精度BigDecimal存储
     * 索引0和1为占位符，实际使用2-20的值
     */
    private static Map<Integer, BigDecimal> createMMap(double[] values) {
        // Every inner map holds exactly m = 2..20, so any other m looks up as null.
        Map<Integer, BigDecimal> mMap = new HashMap<>();
        for (int m = 2; m <= 20; m++) {
            // 通过字符串构造BigDecimal以保证精度
            BigDecimal bd = new BigDecimal(String.valueOf(values[m])).setScale(SCALE, ROUND_MODE);
            mMap.put(m, bd);
        }
        return Collections.unmodifiableMap(mMap);
    }

    /**
     * 计算方差分量
     *
     * @param numerator1 被减数（如组内方差或操作员方差）
     * @param numerator2 减数（如误差方差或组内方差）
     * @param denominator 分母（如试验次数或部件数）
     * @return 方差分量结果（小于0时按0处理）
     */
    public static BigDecimal calculateVarianceComponent(BigDecimal numerator1, BigDecimal numerator2, int denominator) {
        // A zero or negative denominator returns 0 instead of an ArithmeticException.
        if (denominator <= 0) {
            return BigDecimal.ZERO;
        }

        // DECIMAL128 keeps 34 significant digits. Example: (8 − 2) / 3 = 2.
        BigDecimal variance = numerator1.subtract(numerator2).divide(new BigDecimal(denominator), MathContext.DECIMAL128);
        // A negative component is clamped, so (2 − 5) / 3 = −1 returns 0.
        return variance.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : variance;
    }

    /**
     * 计算贡献率（CR值）
     *
     * @param var 方差分量
     * @param totalVariance 总方差
     * @return CR值（百分比形式）
     */
    public static BigDecimal calculateCr(BigDecimal var, BigDecimal totalVariance) {
        // totalVariance must be nonzero, otherwise divide throws ArithmeticException. Example: 0.2
        // / 0.8 gives 25.
        return var.divide(totalVariance, MathContext.DECIMAL128).multiply(new BigDecimal("100"));
    }
    /**
     * 计算 %SV（相对于变差研究标准偏差）
     *
     * @param totalGageRrSv 总GageRR的SV值
     * @param totalSv 总SV值
     * @return %SV百分比
     */
    public static BigDecimal getSvPercent(BigDecimal totalGageRrSv, BigDecimal totalSv) {
        // Rounding to 6 decimals before multiplying by 100 fixes the percent resolution at 0.0001.
        // For example, 1 / 3 becomes 0.333333 and then 33.3333.
        return totalGageRrSv.divide(totalSv, 6, RoundingMode.HALF_UP) // 结果保留6位小数
                .multiply(Calc.getBigDecimal("100"));
    }

    /**
     * 计算 %Tol = 研究变差 / 公差 * 100
     */
    public static BigDecimal extractedSvTolerance(BigDecimal tolerance, BigDecimal studyVariation) {
        // A zero study variation returns 0 before any division, so a zero tolerance throws only
        // when the study variation is nonzero. Example: 0.3 / 1.2 × 100 = 25.
        if (BigDecimal.ZERO.compareTo(studyVariation) == 0) {
            return BigDecimal.ZERO;
        }

        return studyVariation.divide(tolerance, 20, RoundingMode.HALF_UP)
                .multiply(new BigDecimal("100"));
    }
    /**
     * 计算单侧公差的 %Tol = 研究变差 / (2 * 单侧公差) * 100
     */
    public static BigDecimal extractedSvToleranceSingle(BigDecimal singleTolerance, BigDecimal studyVariation) {
        if (BigDecimal.ZERO.compareTo(studyVariation) == 0) {
            return BigDecimal.ZERO;
        }

        // The one-sided tolerance is doubled before dividing. Example: study variation 0.3 with
        // single tolerance 0.5 gives 0.3 / 1.0 × 100 = 30. A zero single tolerance throws unless
        // the study variation is also 0.
        return studyVariation.divide(new BigDecimal("2").multiply(singleTolerance), 20, RoundingMode.HALF_UP)
                .multiply(new BigDecimal("100"));
    }
    /**
     * 计算 %Process = 研究变差 / (6 * 历史标准差) * 100
     */
    public static BigDecimal extractedSvProess(BigDecimal historicalSd, BigDecimal studyVariation) {
        // There is no zero guard, so a historicalSd of 0 makes divide throw. Example: study
        // variation 0.6 with historicalSd 0.5 gives 0.6 / 3 × 100 = 20.
        return studyVariation.divide(new BigDecimal(6).multiply(historicalSd), 20, RoundingMode.HALF_UP)
                .multiply(Calc.getBigDecimal("100"));
    }
    /**
     * 计算可区分的组别数(NDC)
     * 公式: NDC = (Part-to-Part SV / GRR SV) * √2
     *
     * @param partToPartSv Part-to-Part的SV标准偏差
     * @param totalGageRrSv Total Gage R&R的SV标准偏差
     * @return NDC值(向下取整，至少为1)
     */
    public static Integer calculateNdc(BigDecimal partToPartSv, BigDecimal totalGageRrSv) {
        // A zero GRR returns 1 without dividing.
        if (totalGageRrSv.compareTo(BigDecimal.ZERO) == 0) {
            // 分母为零时直接返回1
            return 1;
        }
        // 使用BigDecimal进行运算以保证精度
        BigDecimal sqrt2 = new BigDecimal("1.4142"); // √2的近似值
        // Example: 0.9 / 0.2 = 4.5, which times 1.4142 gives 6.3639 and truncates to 6.
        BigDecimal ndcInitial = partToPartSv.divide(totalGageRrSv, 20, RoundingMode.HALF_UP)
                .multiply(sqrt2);

        // 向下取整，取整后至少为1
        int ndc = ndcInitial.setScale(0, RoundingMode.DOWN).intValue();
        // RoundingMode.DOWN truncates toward zero. Any result below 1 becomes 1, including those
        // from a zero or negative part-to-part value.
        return Math.max(ndc, 1);
    }
    /**
     * 计算重复性(Repeatability)
     * @param allRij 所有Rij值的列表
     * @param g 组数
     * @param m 每组样本量
     * @return 重复性值
     */
    public static BigDecimal calculateRepeatability(List<BigDecimal> allRij, int g, int m) {
        BigDecimal d2Star;
        // g ≤ 20 uses that row of the table and g > 20 uses the large-g row. A g ≤ 0 finds no row,
        // so the lookup throws NullPointerException. An m outside 2..20 yields a null d2Star, and
        // the division below then throws NullPointerException.
        if (g <= 20) {
            d2Star = getD2Star(g, m);
        } else {
            d2Star = getD2StarForGt15(m);
        }

        // 计算平均极差
        BigDecimal sumRij = allRij.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // allRij must not be empty, because a size of 0 makes this divide throw
        // ArithmeticException. Example: an average range of 0.5 with g = 10 and m = 2 (d2*
        // 1.16014) gives about 0.43098.
        BigDecimal avgR = sumRij.divide(BigDecimal.valueOf(allRij.size()), MathContext.DECIMAL128);

        // 计算重复性
        return avgR.divide(d2Star, MathContext.DECIMAL128);
    }
    /**
     * 计算再现性(Reproducibility)
     * @param operatorAverages 各操作员平均值的列表
     * @param repeatability 重复性值
     * @param operatorCount 操作员数量
     * @param partCount 部件数量
     * @param trialCount 每个部件的测量次数
     * @return 再现性值
     */
    public static BigDecimal calculateReproducibility(List<BigDecimal> operatorAverages, BigDecimal repeatability,
                                                      int operatorCount, int partCount, int trialCount) {
        // This uses the g = 1 row with m = operatorCount, so operatorCount must be 2..20 or d2Star
        // is null and the division throws. An empty list gives max = min = 0 and therefore a zero
        // range.
        BigDecimal d2Star = getD2Star(1, operatorCount);
        BigDecimal maxX = operatorAverages.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal minX = operatorAverages.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal xDiff = maxX.subtract(minX);

        // 计算 (max_x - min_x) / d2* 的平方
        BigDecimal xDiffOverD2 = xDiff.divide(d2Star, MathContext.DECIMAL128);
        BigDecimal term1 = xDiffOverD2.pow(2);

        // 计算重复性的平方除以 (部件数 * 测量次数)
        BigDecimal repeatabilitySquared = repeatability.pow(2);
        // The int product partCount × trialCount must be positive; a product of zero makes the
        // divide throw.
        BigDecimal denominator = BigDecimal.valueOf(partCount * trialCount);
        BigDecimal term2 = repeatabilitySquared.divide(denominator, MathContext.DECIMAL128);

        // 计算再现性
        BigDecimal radicand = term1.subtract(term2);
        // When the repeatability share exceeds the operator-range term, reproducibility is
        // reported as 0. Example: range 0.1 with 3 operators (d2* 1.91155) gives 0.0027367, and
        // repeatability 0.2 over 10 parts × 3 trials gives 0.0013333. The root of the difference,
        // 0.0014034, is about 0.03746.
        if (radicand.compareTo(BigDecimal.ZERO) < 0) {
            radicand = BigDecimal.ZERO;
        }

        return CommonUtil.sqrt(radicand, MathContext.DECIMAL128);
    }
    /**
     * 计算部件变差(Part Variation)
     * @param partAverages 各部件平均值的列表
     * @param partCount 部件数量
     * @return 部件变差值
     */
    public static BigDecimal calculatePartVariation(List<BigDecimal> partAverages, int partCount) {
        // 从常数表中获取 d2* 值（g=1, m=partCount）
        BigDecimal d2Star = getD2Star(1, partCount);

        // 计算部件平均值的极差
        BigDecimal maxPartX = partAverages.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        // partCount selects the m of the g = 1 row, so it must be 2..20. An empty list gives a
        // zero range.
        BigDecimal minPartX = partAverages.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal rp = maxPartX.subtract(minPartX);

        // 计算部件变差：Rp / d2*
        return rp.divide(d2Star, MathContext.DECIMAL128);
    }
    /**
     * 计算重复性&再现性(GageR&R)
     * @param repeatability 重复性值
     * @param reproducibility 再现性值
     * @return GageR&R值
     */
    public static BigDecimal calculateGageRR(BigDecimal repeatability, BigDecimal reproducibility) {
        // This is a root-sum-of-squares: repeatability 3 and reproducibility 4 give 5.
        BigDecimal repeatabilitySquared = repeatability.pow(2);
        BigDecimal reproducibilitySquared = reproducibility.pow(2);
        BigDecimal sum = repeatabilitySquared.add(reproducibilitySquared);
        return CommonUtil.sqrt(sum, MathContext.DECIMAL128);
    }
    /**
     * 计算总变差(Total Variation)
     * @param gageRR 重复性&再现性
     * @param partVariation 部件变差
     * @return 总变差值
     */
    public static BigDecimal calculateTotalVariation(BigDecimal gageRR, BigDecimal partVariation) {
        // The same combination applies here: GRR 0.3 and part variation 0.4 give 0.5.
        BigDecimal gageRRSquared = gageRR.pow(2);
        BigDecimal partVariationSquared = partVariation.pow(2);
        BigDecimal sum = gageRRSquared.add(partVariationSquared);
        return CommonUtil.sqrt(sum, MathContext.DECIMAL128);
    }
    /**
     * 获取d2*值（分组数g≤20且每组样本量m≤20）
     * @param g 分组数
     * @param m 每组样本量
     * @return 查表得到的d2*值
     */
    public static BigDecimal getD2Star(int g, int m) {
        // 表中包含g=1-20
        Map<Integer, BigDecimal> mMap = D2_STAR_TABLE.get(g);

        // 每个g对应的Map包含m=2-20，m不在范围内时返回null
        return mMap.get(m);
    }

    /**
     * 获取d2_star值(分组数g>20)
     */
    public static BigDecimal getD2StarForGt15(int m) {
        // Returns null for any m outside 2..20.
        return D2_STAR_TABLE_GT15.get(m);
    }

    /**
     * 计算正态分布累积分布函数 F(x) = P(X ≤ x)
     */
    public static double normalCDF(double x, double mean, double sigma) {

        // An infinite x returns here before sigma is validated, so an invalid sigma goes unnoticed
        // when x is ±∞.
        if (x == Double.NEGATIVE_INFINITY) {
            return 0.0;
        }
        if (x == Double.POSITIVE_INFINITY) {
            return 1.0;
        }

        // Any sigma at or below 1e-10 is rejected, not only zero or negative values.
        if (sigma <= EPS) {
            // 标准差必须为正
            throw new IllegalArgumentException("标准差sigma(σ)必须>0，当前值：" + sigma);
        }
        NormalDistribution normal = new NormalDistribution(mean, sigma);
        return normal.cumulativeProbability(x);
    }

    /**
     * 协方差矩阵行列式 |∑| = (历史方差 - 测量系统方差) * 测量系统方差
     */
    public static String computeCovarianceDeterminant(double historicalSd, double totalGageRrSd, int decimalNum) {
        // Example: historicalSd 0.5 and totalGageRrSd 0.3 give 0.25 − 0.09 = 0.16, and 0.16 × 0.09
        // = 0.0144. The value turns negative when totalGageRrSd exceeds historicalSd.
        double partVariance = historicalSd * historicalSd - totalGageRrSd * totalGageRrSd;
        double gageRRVariance = totalGageRrSd * totalGageRrSd;
        // BigDecimal.valueOf takes the double's shortest decimal string, so the product carries
        // its double rounding into the BigDecimal.
        BigDecimal determinant = BigDecimal.valueOf(partVariance * gageRRVariance);
        return String.valueOf(Calc.tidyDecimal(determinant, decimalNum, true));
    }

    /**
     * 二元正态分布在区间(-∞, x]×(-∞, y]内的联合概率，即二重定积分
     * @param x X 的积分上限
     * @param y Y 的积分上限
     * @param mean 均值
     * @param sigmaPart 部件波动
     * @param sigmaTotal 总波动
     * @return 联合概率
     */
    //Result -> - ( (x - mean)² σ_total² - 2(x - mean)(y - mean) σ_part² + (y - mean)² σ_part² ) / (2 |∑|)
    public static double bivariateNormalCDF(double x, double y, double mean, double sigmaPart, double sigmaTotal) {
        // Infinite limits are replaced by mean ± 6σ so the grid stays finite, using sigmaPart for
        // x and sigmaTotal for y. The one-dimensional tail beyond 6σ holds about 1e-9 of the mass.
        double xFixed = x;
        double yFixed = y;

        if (x == Double.NEGATIVE_INFINITY) {
            xFixed = mean - INTEGRAL_RANGE * sigmaPart;
        }
        if (x == Double.POSITIVE_INFINITY) {
            xFixed = mean + INTEGRAL_RANGE * sigmaPart;
        }
        if (y == Double.NEGATIVE_INFINITY) {
            yFixed = mean - INTEGRAL_RANGE * sigmaTotal;
        }
        if (y == Double.POSITIVE_INFINITY) {
            yFixed = mean + INTEGRAL_RANGE * sigmaTotal;
        }

        // 2. 协方差矩阵参数   Sum = [σ_part², σ_part²; σ_part², σ_total²]
        double sigmaPart2 = sigmaPart * sigmaPart;
        double sigmaTotal2 = sigmaTotal * sigmaTotal;
        // The covariance matrix is [σ_part², σ_part²; σ_part², σ_total²], the form for a measured
        // value Y = X + independent error, so |∑| = σ_part²(σ_total² − σ_part²). It is 0 when
        // sigmaTotal equals sigmaPart or sigmaPart is 0, and negative when sigmaTotal < sigmaPart.
        // In those cases the inverse or the square root below is not finite, and the result can be
        // NaN or infinite. The joint-probability callers count a NaN result as 0.
        double detSigma = sigmaPart2 * sigmaTotal2 - sigmaPart2 * sigmaPart2; // |∑|

        // 逆矩阵
//        ∑^(-1) = ( σ_total² -σ_part² )
//           ( -σ_part² σ_part² ) / |∑|
        double invDetSigma = 1.0 / detSigma;
        // The inverse of [a, b; b, d] is [d, −b; −b, a] / det. With a = b = σ_part² and d =
        // σ_total² this gives the three entries here, and the off-diagonal entry is used twice in
        // the exponent.
        double invSigma11 = invDetSigma * sigmaTotal2;    // ∑^-1[0][0]
        double invSigma12 = invDetSigma * (-sigmaPart2);  // ∑^-1[0][1]
        double invSigma22 = invDetSigma * sigmaPart2;     // ∑^-1[1][1]

        // 3. 计算积分区间（从-∞到X/Y，用均值-6倍标准差近似-∞）  u1/u2
        double lowerU1 = mean - INTEGRAL_RANGE * sigmaPart;
        double lowerU2 = mean - INTEGRAL_RANGE * sigmaTotal;
        double upperU1 = xFixed;
        double upperU2 = yFixed;

        // 4. 数值积分：梯形法则计算二重积分
        double stepU1 = (upperU1 - lowerU1) / INTEGRAL_STEPS;
        double stepU2 = (upperU2 - lowerU2) / INTEGRAL_STEPS;
        double integralSum = 0.0;

        // 1000 × 1000 cells with two exp calls each makes 2,000,000 exp calls per invocation. Each
        // joint probability invokes this four times, so run time grows with the square of
        // INTEGRAL_STEPS.
        for (int i = 0; i < INTEGRAL_STEPS; i++) {
            double u1 = lowerU1 + i * stepU1;
            double u1Next = u1 + stepU1;

            for (int j = 0; j < INTEGRAL_STEPS; j++) {
                double u2 = lowerU2 + j * stepU2;
                double u2Next = u2 + stepU2;

                // 被积函数f(x,y) = (1/(2π√|∑|)) * exp(-1/2*(u-μ)^T ∑^-1 (u-μ))  u1 u2 分别指 x y
                double deltaU1 = u1 - mean;
                double deltaU2 = u2 - mean;
                // This is the quadratic form (u−μ)ᵀ∑⁻¹(u−μ). Both coordinates share the single
                // mean.
                double exponent = -0.5 * (deltaU1 * invSigma11 * deltaU1 +
                        2 * deltaU1 * invSigma12 * deltaU2 +
                        deltaU2 * invSigma22 * deltaU2);
                double f = Math.exp(exponent) ;

                deltaU1 = u1Next - mean;
                deltaU2 = u2Next - mean;
                exponent = -0.5 * (deltaU1 * invSigma11 * deltaU1 +
                        2 * deltaU1 * invSigma12 * deltaU2 +
                        deltaU2 * invSigma22 * deltaU2);
                double fNext = Math.exp(exponent);

                // 梯形法则加权求和
                integralSum += (f + fNext) * stepU1 * stepU2 / 2;
            }
        }

        // 5. 乘以归一化因子 1/(2π√|∑|)
        return integralSum / (2 * PI * Math.sqrt(detSigma));
    }

    /**
     * 计算 X 落在规格范围内的概率 P(LSL ≤ X ≤ USL)
     */
    public static double calculatePRange(double lowerSpecLimit, double upperSpecLimit, double mean, double sigma) {
        // With both limits infinite, the first inner branch is taken and returns F(+∞) = 1.
        if (lowerSpecLimit == Double.NEGATIVE_INFINITY || upperSpecLimit == Double.POSITIVE_INFINITY) {
            if (lowerSpecLimit == Double.NEGATIVE_INFINITY) {
                return normalCDF(upperSpecLimit, mean, sigma); // 仅上限：F(USL)
            } else {
                return 1 - normalCDF(lowerSpecLimit, mean, sigma); // 仅下限：1-F(LSL)
            }
        }
        return normalCDF(upperSpecLimit, mean, sigma) - normalCDF(lowerSpecLimit, mean, sigma); // F(USL)-F(LSL)
    }

    /**
     * 计算坏验收联合概率P(X∉R, Y∈R)
     */
    public static double calculateBadAcceptedJointProb(double lowerSpecLimit, double upperSpecLimit,
                                                       double mean, double sigmaPart, double sigmaTotal) {
        // 计算Y在公差范围的概率P(Y∈R)
        double fyUpper = normalCDF(upperSpecLimit, mean, sigmaTotal);
        // Infinite limits are accepted here, because normalCDF maps them to 0 or 1 before it
        // checks sigma.
        double fyLower = normalCDF(lowerSpecLimit, mean, sigmaTotal);
        double fyDiff;
        // With one infinite limit, the bivariate terms that use it collapse to 0 or to a one-sided
        // probability. The same inclusion–exclusion below then still gives P(X∉R, Y∈R) = P(Y∈R) −
        // P(X∈R, Y∈R).
        if (lowerSpecLimit == Double.NEGATIVE_INFINITY || upperSpecLimit == Double.POSITIVE_INFINITY) {
            if (lowerSpecLimit == Double.NEGATIVE_INFINITY) {
                fyDiff = fyUpper; // 仅上限：F(USL)
            } else {
                fyDiff = 1 - fyLower; // 仅下限：1-F(LSL)
            }
        } else {
            fyDiff = fyUpper - fyLower; // F(USL)-F(LSL)
        }

        // 二重积分：F(USL, USL)
        double fXYbb = bivariateNormalCDF(upperSpecLimit, upperSpecLimit, mean, sigmaPart, sigmaTotal);
        // 二重积分：F(LSL, USL)
        double fXYab = bivariateNormalCDF(lowerSpecLimit, upperSpecLimit, mean, sigmaPart, sigmaTotal);
        // 二重积分：F(USL, LSL)
        double fXYba = bivariateNormalCDF(upperSpecLimit, lowerSpecLimit, mean, sigmaPart, sigmaTotal);
        // 二重积分：F(LSL, LSL)
        double fXYaa = bivariateNormalCDF(lowerSpecLimit, lowerSpecLimit, mean, sigmaPart, sigmaTotal);

        // 联合概率 = P(Y∈R) - P(X∈R, Y∈R)，NaN 按 0 处理
        return fyDiff
                - (Double.isNaN(fXYbb) ? 0 : fXYbb)
                + (Double.isNaN(fXYab) ? 0 : fXYab)
                + (Double.isNaN(fXYba) ? 0 : fXYba)
                - (Double.isNaN(fXYaa) ? 0 : fXYaa);
    }

    /**
     * 计算部件在公差范围内的概率 P(X∈R)
     */
    public static double calculateProb(double lowerSpecLimit, double upperSpecLimit, double mean, double sigmaPart) {
        // 校验 sigma，sigma≤EPS 时抛出异常
        normalCDF(upperSpecLimit, mean, sigmaPart);
        // These two results are discarded; the calls run only for the sigma check. An infinite
        // limit returns before that check, so with both limits infinite sigmaPart is never
        // validated.
        normalCDF(lowerSpecLimit, mean, sigmaPart);
        return calculateInSpecProbability(lowerSpecLimit, upperSpecLimit, mean, sigmaPart);
    }

    /**
     * 计算好部件被拒绝的联合概率P(X∈R, Y∉R)
     * @param lowerSpecLimit 公差下限
     * @param upperSpecLimit 公差上限
     * @param mean 均值
     * @param sigmaPart 部件波动
     * @param sigmaTotal 总波动
     * @return 好部件被拒绝的联合概率
     */
    public static double calculateGoodRejectedJointProb(double lowerSpecLimit, double upperSpecLimit,
                                                        double mean, double sigmaPart, double sigmaTotal) {

        // 计算X在公差范围的概率P(X∈R)
        double fxUpper = normalCDF(upperSpecLimit, mean, sigmaPart);
        double fxLower = normalCDF(lowerSpecLimit, mean, sigmaPart);
        double fxDiff;
        if (lowerSpecLimit == Double.NEGATIVE_INFINITY || upperSpecLimit == Double.POSITIVE_INFINITY) {
            if (lowerSpecLimit == Double.NEGATIVE_INFINITY) {
                fxDiff = fxUpper; // 仅上限：F(USL)
            } else {
                fxDiff = 1 - fxLower; // 仅下限：1-F(LSL)
            }
        } else {
            fxDiff = fxUpper - fxLower; // F(USL)-F(LSL)
        }

        // 计算 P(X∈R, Y∈R) 所需的二重积分
        double fXYbb = bivariateNormalCDF(upperSpecLimit, upperSpecLimit, mean, sigmaPart, sigmaTotal);
        // bivariateNormalCDF takes X first and Y second, so F(LSL, USL) means P(X ≤ LSL, Y ≤ USL).
        // Then P(X∈R, Y∈R) = F(U,U) − F(L,U) − F(U,L) + F(L,L), which is why the return subtracts
        // the bb and aa terms and adds the ab and ba terms. Each NaN term is counted as 0.
        double fXYab = bivariateNormalCDF(lowerSpecLimit, upperSpecLimit, mean, sigmaPart, sigmaTotal);
        double fXYba = bivariateNormalCDF(upperSpecLimit, lowerSpecLimit, mean, sigmaPart, sigmaTotal);
        double fXYaa = bivariateNormalCDF(lowerSpecLimit, lowerSpecLimit, mean, sigmaPart, sigmaTotal);

        // 联合概率 = P(X∈R) - P(X∈R, Y∈R)，NaN 按 0 处理
        return fxDiff
                - (Double.isNaN(fXYbb) ? 0 : fXYbb)
                + (Double.isNaN(fXYab) ? 0 : fXYab)
                + (Double.isNaN(fXYba) ? 0 : fXYba)
                - (Double.isNaN(fXYaa) ? 0 : fXYaa);
    }

    /**
     * 计算False Accept（误接受率）
     * 定义：在不合格部件中，被误判为合格的概率
     * 公式：P(Y∈R | X∉R)
     *      = P(坏验收) / P(不合格部件)
     *
     * @return 误接受率
     */
    public static double calculateFalseAcceptProb(double lowerSpecLimit, double upperSpecLimit,
                                                  double mean, double sigmaPart, double sigmaTotal) {
        // 1. 计算分母：P(X∉R) = 1 - P(X∈R)
        double pXInR = calculatePRange(lowerSpecLimit, upperSpecLimit, mean, sigmaPart);
        double pXNotInR = 1 - pXInR;

        // 2. 处理边缘情况：当不合格部件概率接近0时，避免除以零
        if (pXNotInR <= EPS) {
            return 0.0;
        }

        // 3. 获取坏验收联合概率：P(X∉R, Y∈R)
        double jointProb = calculateBadAcceptedJointProb(lowerSpecLimit, upperSpecLimit, mean, sigmaPart, sigmaTotal);

        // This is the conditional P(Y∈R | X∉R) = joint / marginal.
        return jointProb / pXNotInR;
    }

    /**
     * 计算False Reject（误拒绝率）
     * 定义：在合格部件中，被误判为不合格的概率
     * 公式：P(Y∉R | X∈R)
     *      = P(好部件被拒绝) / P(合格部件)
     * @return 误拒绝率
     */
    public static double calculateFalseRejectProb(double lowerSpecLimit, double upperSpecLimit,
                                                  double mean, double sigmaPart, double sigmaTotal) {
        // 1. 计算分母：P(X∈R)
        double pXInR = calculatePRange(lowerSpecLimit, upperSpecLimit, mean, sigmaPart);

        // 2. 处理边界条件：合格部件概率为0时无意义
        if (pXInR <= EPS) {
            // This is the same guard as for false accept: when no more than 1e-10 of parts are in
            // spec, the rate is reported as 0.
            return 0.0;
        }

        // 3. 计算好部件被拒绝的联合概率
        double jointProb = calculateGoodRejectedJointProb(lowerSpecLimit, upperSpecLimit, mean, sigmaPart, sigmaTotal);

        // 4. 计算误拒绝率 = 好部件被拒绝概率 / 合格部件概率
        return jointProb / pXInR;
    }

    /**
     * 计算部件在合格的概率 P(X∈R)
     *
     * @param lsl    下规格限
     * @param usl    上规格限
     * @param mu     总体均值（过程中心）
     * @param sigmaProc 过程标准差
     * @return       部件合格的概率（0到1之间）
     */
    public static double calculateInSpecProbability(double lsl, double usl, double mu, double sigmaProc) {
        // 计算标准化的上下限 Z 值
        double zLsl = (lsl - mu) / sigmaProc;
        double zUsl = (usl - mu) / sigmaProc;

        // Beyond ±8 standard deviations the tail mass is about 6e-16, below what a double near 1
        // can resolve, so these cutoffs return an exact 0 or 1. Infinite limits give infinite z
        // and are handled by these branches or by Φ(±∞).
        if (zUsl < -8.0) {
            return 0.0;
        }

        if (zLsl > 8.0) {
            return 0.0;
        }

        if (zLsl <= -8.0 && zUsl >= 8.0) {
            // 当USL很大且LSL很小，近乎覆盖整个分布，概率无限接近于1
            return 1.0;
        }

        // 使用标准正态分布计算累积概率
        NormalDistribution normal = new NormalDistribution(0, 1);

        double cdfLsl = normal.cumulativeProbability(zLsl); // Φ(zLsl)
        double cdfUsl = normal.cumulativeProbability(zUsl); // Φ(zUsl)

        // 合格率 = Φ(zUsl) - Φ(zLsl)
        double prob = cdfUsl - cdfLsl;
        // The result is clamped to [0, 1], so a usl below lsl gives 0 rather than a negative
        // value. Example: lsl 9, usl 11, mu 10, sigmaProc 0.5 give z = −2 and 2 and about 0.9545.
        return Math.max(0.0, Math.min(1.0, prob));
    }


}
