/*
 * Computes attribute-agreement statistics: Kendall's W and tau rank concordance, Fleiss and Cohen
 * kappa per category and overall, exact binomial confidence intervals, and chi-square and normal
 * p-values. Public methods take raw rating arrays, rating-count matrices or confusion matrices.
 * Several build their intermediate matrices and ranks through the shared helpers for ordering,
 * ranking and confusion-matrix counting. Kappa methods return FleissKappaResult objects whose
 * fields are strings already formatted through formatDouble, with "*" marking any value that
 * cannot be computed. The only fields are two constants, so the methods share nothing between
 * calls and can run in any order.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * 属性一致性分析工具类
 * 提供Kappa系数、Kendall系数及置信区间等计算方法
 */
public class AttributeAgreementUtil {

    /**
     * Standard normal with mean 0 and sd 1, shared by the kappa methods. They turn z into a
     * one-sided upper-tail p-value as 1 - Φ(z), so z = 1.645 gives about 0.05.
     */
    private static final NormalDistribution NORMAL = new NormalDistribution();

    // 不可计算值
    private static final String CANNOT_CALCULATE = "*";

    /**
     * Fleiss Kappa结果类
     * 表示单个响应值的Kappa系数计算结果
     */
    public static class FleissKappaResult {
        /**
         * All fields are strings holding formatted numbers or "*", so callers can display them
         * directly. response carries either a category label or the overall label passed in by the
         * caller.
         */
        public String response;    // 响应值
        public String kappa;       // Kappa系数
        public String seKappa;     // 标准误差
        public String z;           // Z值
        /**
         * Every method that fills p uses the one-sided upper-tail probability 1 - Φ(z).
         */
        public String p;           // P值
    }

    /**
     * 计算Kendall W一致性系数
     * 行为样本，列为各次评估，每列内分别排秩
     *
     * @param ratings 等级数据矩阵
     * @param order   类别顺序列表
     * @return Kendall W系数值
     */
    public static double calculateKendallW(String[][] ratings, List<String> order) {
        // Rows are samples and columns are repeated assessments, the k of the formula. ratings[0]
        // sets k, so an empty array throws here, and every row needs at least k entries.
        int N = ratings.length;        // 样本数
        int k = ratings[0].length;     // 列数

        // 创建比较器
        Comparator<String> comparator = createComparator(order);

        // 1. 计算每列内秩次
        double[][] rankMatrix = new double[N][k];
        // Ranks are assigned within each column separately, so each column's ranks run 1..N and
        // tied ratings share the average rank. For example, column ["B","A","B"] in natural order
        // becomes 2.5, 1, 2.5.
        for (int j = 0; j < k; j++) {
            // 提取第j列数据
            String[] columnRatings = new String[N];
            for (int i = 0; i < N; i++) {
                columnRatings[i] = ratings[i][j];
            }

            // 为第j列分配秩次
            List<Double> ranks = assignRanksForColumn(columnRatings, comparator);

            // 存储到秩矩阵
            for (int i = 0; i < N; i++) {
                rankMatrix[i][j] = ranks.get(i);
            }
        }

        // 2. 计算每个样本的秩次和
        double[] R = new double[N];
        // R[i] is sample i's rank sum across columns. The more the columns agree, the wider these
        // sums spread, which pushes W toward 1.
        for (int i = 0; i < N; i++) {
            double sumR = 0;
            for (int j = 0; j < k; j++) {
                sumR += rankMatrix[i][j];
            }
            R[i] = sumR;
        }

        // 3. 计算总绑结数T
        double sumT = 0;
        // Tie correction: each tie group of size t within a column adds t^3 - t, so a pair of tied
        // values adds 6. The sum over all columns is the T subtracted in the denominator.
        for (int j = 0; j < k; j++) {
            // 统计第j列的绑结情况
            Map<Double, Integer> tieCounts = new HashMap<>();
            for (int i = 0; i < N; i++) {
                double rank = rankMatrix[i][j];
                // Ranks are doubles, so tie groups are found by exact equality of their averaged
                // ranks. Each group has a single average, and different groups cover disjoint rank
                // ranges, so they never share one.
                tieCounts.put(rank, tieCounts.getOrDefault(rank, 0) + 1);
            }

            // 计算第j列的绑结数并累加
            for (int tieCount : tieCounts.values()) {
                if (tieCount > 1) {
                    sumT += Math.pow(tieCount, 3) - tieCount;
                }
            }
        }

        // 4. 计算W的分子和分母
        double sumR2 = 0;
        for (double r : R) {
            sumR2 += r * r;
        }

        // W = (12ΣR² - 3k²N(N+1)²) / (k²N(N²-1) - kT). Example with N = 3 samples and k = 2
        // columns both ranked 1,2,3: R = 2,4,6 and ΣR² = 56. The numerator is 672 - 576 = 96 and
        // the denominator is 4·3·8 = 96, so W = 1.
        double numerator = 12.0 * sumR2 - 3.0 * k * k * N * Math.pow(N + 1, 2);
        double denominator = k * k * N * (N * N - 1) - k * sumT;

        // 5. 计算并返回W
        if (Math.abs(denominator) < 1e-10) {
            // The denominator is zero when N = 1 or when every column is one single tie group,
            // because then kT equals k²N(N²-1). W is reported as 0 instead of dividing by zero.
            return 0;
        }

        return numerator / denominator;
    }

    /**
     * 计算评估人间一致性系数
     * 行为评估人，列为样本，每个评估人内分别排秩
     *
     * @param ratings 等级数据矩阵
     * @param order   类别顺序列表
     * @return Kendall W系数值
     */
    public static double calculateKendallWBetweenAppraisers(String[][] ratings, List<String> order) {
        // Same computation as calculateKendallW with the matrix transposed. Rows are appraisers
        // (k) and columns are samples (N), so ranking is done per row and rank sums are taken per
        // column. Every row needs at least ratings[0].length entries.
        int k = ratings.length;        // 行数，对应评估人数量
        int N = ratings[0].length;     // 列数，对应样本数量

        // 创建比较器
        Comparator<String> comparator = createComparator(order);

        // 1. 计算每个评估人（每行）内的秩次
        double[][] rankMatrix = new double[k][N];
        for (int i = 0; i < k; i++) {
            // assignRanksForColumn accepts any String array, so a whole appraiser row is passed
            // directly.
            List<Double> ranks = assignRanksForColumn(ratings[i], comparator);
            for (int j = 0; j < N; j++) {
                rankMatrix[i][j] = ranks.get(j);
            }
        }

        // 2. 计算每个样本的秩次和
        double[] R = new double[N];
        for (int j = 0; j < N; j++) {
            double sumR = 0;
            for (int i = 0; i < k; i++) {
                sumR += rankMatrix[i][j];
            }
            R[j] = sumR;
        }

        // 3. 计算总绑结数T
        double sumT = 0;
        // Ties are counted per appraiser row, mirroring the per-column tie sum of
        // calculateKendallW.
        for (int i = 0; i < k; i++) {
            Map<Double, Integer> tieCounts = new HashMap<>();
            for (int j = 0; j < N; j++) {
                double rank = rankMatrix[i][j];
                tieCounts.put(rank, tieCounts.getOrDefault(rank, 0) + 1);
            }

            for (int tieCount : tieCounts.values()) {
                if (tieCount > 1) {
                    sumT += Math.pow(tieCount, 3) - tieCount;
                }
            }
        }

        // 4. 计算W的分子和分母
        double sumR2 = 0;
        for (double r : R) {
            sumR2 += r * r;
        }

        // Two appraisers who both rank 3 samples 1,2,3 give W = 1. Two with exactly reversed ranks
        // give R = 4,4,4 and numerator 12·48 - 576 = 0, so W = 0.
        double numerator = 12.0 * sumR2 - 3.0 * k * k * N * Math.pow(N + 1, 2);
        double denominator = k * k * N * (N * N - 1) - k * sumT;

        // 5. 计算并返回W
        if (Math.abs(denominator) < 1e-10) {
            return 0;
        }

        return numerator / denominator;
    }

    /**
     * 为指定列的数据分配秩次，处理绑结情况
     *
     * @param columnRatings 列数据
     * @param comparator    比较器
     * @return 秩次列表，与数据顺序一致
     */
    private static List<Double> assignRanksForColumn(String[] columnRatings, Comparator<String> comparator) {
        // Returns ranks in input order. Each rating is paired with its original index, the pairs
        // are sorted with the comparator, and the average ranks are written back through those
        // indices. List.sort is stable, so equal ratings keep their input order before the tie
        // scan groups them.
        int N = columnRatings.length;
        // The list is pre-filled with zeros so that set() can write each rank by original index in
        // any order.
        List<Double> ranks = new ArrayList<>(Collections.nCopies(N, 0.0));

        // 创建带索引的列表
        List<Map.Entry<Integer, String>> indexedRatings = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            indexedRatings.add(new AbstractMap.SimpleEntry<>(i, columnRatings[i]));
        }

        // 按比较器排序
        indexedRatings.sort((a, b) -> comparator.compare(a.getValue(), b.getValue()));

        // 分配秩次
        int currentRank = 1;
        for (int i = 0; i < N; i++) {
            int start = i;
            String currentRating = indexedRatings.get(i).getValue();

            // 处理绑结
            while (i + 1 < N && comparator.compare(indexedRatings.get(i + 1).getValue(), currentRating) == 0) {
                // The scan advances i to the last entry equal to currentRating, so i - start + 1
                // is the size of the tie group. The outer loop's own i++ then moves on to the next
                // group.
                i++;
            }

            // 分配平均秩次
            double averageRank = (currentRank + currentRank + (i - start)) / 2.0;
            // averageRank is the mean of the first and last rank in the group. A group starting at
            // rank 2 with three members spans ranks 2..4 and gets (2 + 2 + 2) / 2 = 3.
            for (int j = start; j <= i; j++) {
                int originalIndex = indexedRatings.get(j).getKey();
                ranks.set(originalIndex, averageRank);
            }

            // The next group starts after all rank positions used by this group, so the ranks of a
            // column always sum to N(N+1)/2.
            currentRank += (i - start + 1);
        }

        return ranks;
    }

    /**
     * 创建比较器，根据类别顺序列表比较字符串
     *
     * @param order 类别顺序列表，可以为null或空
     * @return 比较器，按照order指定的顺序进行比较
     */
    private static Comparator<String> createComparator(List<String> order) {
        // 如果没有提供顺序列表，使用默认的字符串比较
        if (order == null || order.isEmpty()) {
            // Without an order list, strings compare in natural lexicographic order. Natural order
            // throws NullPointerException on null, so ratings must be non-null in this case.
            return Comparator.naturalOrder();
        }

        // 创建字符串到顺序索引的映射
        Map<String, Integer> orderMap = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            // Maps each category to its position. If a value appears twice in order, the later put
            // overwrites the earlier one, so its last position wins.
            orderMap.put(order.get(i), i);
        }

        // 返回自定义比较器
        return (a, b) -> {
            // 处理空值
            if (a == null && b == null) return 0;
            // Nulls sort after every non-null value, and two nulls compare equal, so nulls form
            // one tie group at the end.
            if (a == null) return 1;
            if (b == null) return -1;

            // 根据顺序列表获取索引
            Integer indexA = orderMap.get(a);
            Integer indexB = orderMap.get(b);

            // 如果都不在列表中，使用字符串自然顺序
            if (indexA == null && indexB == null) {
                // Values absent from order are placed after all listed values and compare in
                // natural order among themselves. With order ["Low","High"], "High" ranks after
                // "Low" even though it is alphabetically first, and "Zz" ranks after both.
                return a.compareTo(b);
            }

            // 不在列表中的元素排在后面
            if (indexA == null) return 1;
            if (indexB == null) return -1;

            // 按索引比较
            return Integer.compare(indexA, indexB);
        };
    }


    /**
     * 计算Fleiss Kappa系数
     * 根据RatingMatrix计算每个category的Kappa系数及其统计量
     *
     * @param ratingMatrix  评分矩阵，行表示被试，列表示类别
     * @param categories    类别列表
     * @param n             每个被试接受的评分数
     * @param decimalNum    保留的小数位数
     * @return Fleiss Kappa结果列表
     */
    public static List<FleissKappaResult> calculateFleissKappa(
            int[][] ratingMatrix,
            List<String> categories,
            int n,
            int decimalNum) {

        // ratingMatrix[i][j] counts how many of subject i's n ratings fell in category j. Each row
        // is taken to sum to n, because notXij below uses n - xij as the count for all other
        // categories.
        final int N = ratingMatrix.length;     // 被试数量
        final int k = categories.size();       // 类别数量

        // 初始化结果列表
        List<FleissKappaResult> results = new ArrayList<>();

        // 边界检查
        if (N == 0 || n <= 1) {
            // With no subjects, or fewer than two ratings per subject, no pair of ratings exists,
            // so every category gets an all "*" result.
            for (String cat : categories) {
                results.add(buildCannotCalculateResult(cat));
            }
            return results;
        }

        // 1. 计算每个类别的$\bar{p}_j$
        double[] pj = new double[k];
        for (int j = 0; j < k; j++) {
            double sum = 0;
            for (int i = 0; i < N; i++) {
                sum += ratingMatrix[i][j];
            }
            // pj is the share of all N·n ratings that went to category j. For example, 3 of 2·2 =
            // 4 ratings gives 0.75.
            pj[j] = sum / (N * (double) n);
        }

        for (int j = 0; j < k; j++) {
            // 2. 将类别j与其余类别视为二分类，p为类别j的比例，q为其余类别的比例
            double p = pj[j];
            // Each category is tested as a two-way split, category j against everything else, so
            // one matrix yields k separate results.
            double q = 1.0 - p;

            // 3. 计算期望一致率 pe = p^2 + q^2
            double pe = p * p + q * q;

            // 4. 计算实际一致率：每个被试内评分相同的配对比例
            double poSum = 0;
            for (int i = 0; i < N; i++) {
                double xij = ratingMatrix[i][j];
                double notXij = n - xij;
                // Counts agreeing ordered pairs within subject i under the yes/no split. x(x-1)
                // pairs fall both in j and (n-x)(n-x-1) pairs fall both outside it. With n = 2 the
                // term is 2 when x is 0 or 2, and 0 when x is 1.
                poSum += xij * (xij - 1.0) + notXij * (notXij - 1.0);
            }
            // Dividing by N·n·(n-1), the number of ordered pairs across all subjects, keeps po in
            // [0,1]. Example: N = 2, n = 2 with counts 2 and 0 gives po = 4/4 = 1, p = 0.5 and pe
            // = 0.5, so kappa = 1.
            double po = poSum / (N * (double) n * (n - 1));

            // 5. 创建结果对象
            FleissKappaResult result = new FleissKappaResult();
            result.response = categories.get(j);

            // 6. 特殊处理零方差情况
            double pq = p * q;
            // p·q is zero when category j was used by every rating or by none. Then pe = 1 and
            // kappa would be 0/0, so all fields are set to "*".
            if (Math.abs(pq) < 1e-15) {
                result.kappa = CANNOT_CALCULATE;
                result.seKappa = CANNOT_CALCULATE;
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            } else {
                // 7. 计算Kappa系数
                double kappa = (po - pe) / (1.0 - pe);

                // 8. 计算标准误差
                double se = Math.sqrt(2.0 / (N * (double)n * (n - 1)));

                // 9. 计算统计量
                double z = se > 0 ? kappa / se : 0;
                // se depends only on N and n, not on the category. For example, N = 2 and n = 2
                // give sqrt(0.5) ≈ 0.7071, so kappa 1 gives z ≈ 1.414.
                double pValue = 1.0 - NORMAL.cumulativeProbability(z);

                // 10. 格式化结果
                result.kappa = formatDouble(kappa, decimalNum);
                result.seKappa = formatDouble(se, decimalNum);
                result.z = formatDouble(z, decimalNum);
                result.p = formatDouble(pValue, decimalNum);
            }

            results.add(result);
        }
        return results;
    }

    /**
     * 计算Fleiss Kappa系数（对标准值版本）
     *
     * @param trials      多个试验数据（m个试验，每个试验n个样品）
     * @param standards   标准值（n个样品）
     * @param categories  所有类别列表（k个类别）
     * @param decimalNum  保留小数位数
     * @return 包含Kappa系数、标准误差和p值的结果列表
     */
    public static List<FleissKappaResult> calculateFleissKappaVsStandard(
            List<String[]> trials,
            String[] standards,
            List<String> categories,
            int decimalNum) {

        // n comes from standards, and each trial is read at indices 0..n-1, so every trial must be
        // at least as long as standards.
        final int n = standards.length;     // 样品数量（被试数量）
        final int m = trials.size();        // 试验数量（评分者数量）
        final int k = categories.size();    // 类别数量

        // 计算每个试验的kappa值
        double[] kappaValues = new double[m];
        // variances[t] holds trial t's large-sample kappa variance. Both arrays are filled once
        // per trial and pooled after the loop.
        double[] variances = new double[m];

        for (int t = 0; t < m; t++) {
            String[] trial = trials.get(t);

            // 构建评分矩阵：n个被试 × k个类别
            int[][] ratingMatrix = new int[n][k];

            // 每个被试被2个"评分者"评分（试验值和标准值）
            for (int i = 0; i < n; i++) {
                // Each sample is rated twice: once by the trial value and once by the standard. A
                // value not found in categories is skipped, so that row sums to less than 2.
                int trialIdx = categories.indexOf(trial[i]);
                int stdIdx = categories.indexOf(standards[i]);

                // When trial and standard agree, both increments land in the same cell, which then
                // holds 2.
                if (trialIdx >= 0) ratingMatrix[i][trialIdx]++;
                if (stdIdx >= 0) ratingMatrix[i][stdIdx]++;
            }

            // 计算每个类别的总评分次数 p_j
            double[] pj = new double[k];
            for (int j = 0; j < k; j++) {
                int sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += ratingMatrix[i][j];
                }
                // Proportions always divide by the nominal 2n ratings, even when some were
                // skipped, so skipped values lower every pj.
                pj[j] = sum / (n * 2.0); // 除以总评分次数 n*2
            }

            // 计算期望一致率 P_e = Σ(p_j²)
            double pe = 0;
            for (int j = 0; j < k; j++) {
                pe += pj[j] * pj[j];
            }

            // 计算观测一致率 P_o = [Σ_i Σ_j(n_ij*(n_ij-1))] / [n*n_raters*(n_raters-1)]
            double poSum = 0;
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < k; j++) {
                    int xij = ratingMatrix[i][j];
                    // With two raters xij is 0, 1 or 2, and only xij = 2 contributes (2·1 = 2). So
                    // po works out to the share of samples where trial and standard fall in the
                    // same category.
                    poSum += xij * (xij - 1);  // n_ij*(n_ij-1)
                }
            }
            int nRaters = 2;  // 每个样品被2个评分者评分（试验值和标准值）
            // Example with n = 4 samples: trial A,A,B,B against standard A,B,B,B gives pj = 3/8
            // and 5/8. Then pe = 34/64 ≈ 0.531, po = 0.75, and kappa ≈ 0.467.
            double po = poSum / (n * nRaters * (nRaters - 1));

            // 计算kappa值
            kappaValues[t] = (po - pe) / (1.0 - pe);

            // 计算方差
            double[] pjStar = new double[k];
            for (int j = 0; j < k; j++) {
                // The large-sample Fleiss variance uses Q_j = 1 - P_j. The bracket (ΣPQ)² - ΣPQ(Q
                // - P) is divided by (1 - Pe)² and scaled by 2/(n·2·1), which equals 1/n.
                pjStar[j] = 1.0 - pj[j]; // Q_j = 1 - P_j
            }

            // 计算 Σ_i P_i*Q_i
            double sumPjPjStar = 0;
            for (int j = 0; j < k; j++) {
                sumPjPjStar += pj[j] * pjStar[j];
            }

            // 计算 Σ_i P_i*Q_i*(Q_i-P_i)
            double sumPjPjStarDiff = 0;
            for (int j = 0; j < k; j++) {
                sumPjPjStarDiff += pj[j] * pjStar[j] * (pjStar[j] - pj[j]);
            }

            // σ_k² = 2 / (n * n_raters * (n_raters - 1)) * [ (Σ_i P_i*Q_i)² - Σ_i P_i*Q_i*(Q_i-P_i) ] / (1-P_e)²
            double sumPjPjStarSq = sumPjPjStar * sumPjPjStar;
            double numerator = sumPjPjStarSq - sumPjPjStarDiff;
            // If only one category is ever used, Pe = 1 and both numerator and denominator are
            // zero. The trial's variance is then non-finite, and se later prints as "*".
            double denominator = (1.0 - pe) * (1.0 - pe);

            // 缩放因子：2 / (n * n_raters * (n_raters - 1))
            variances[t] = 2.0 / (n * nRaters * (nRaters - 1)) * numerator / denominator;
        }

        // 计算平均值和标准误差
        double avgKappa = 0;
        for (double v : kappaValues) avgKappa += v;
        // avgKappa is the plain mean over trials. An empty trials list makes m zero, the mean
        // becomes NaN, and the output is printed as "*".
        avgKappa /= m;

        double totalVar = 0;
        for (double v : variances) totalVar += v;
        // The variance of a mean of m independent kappas is Σvar / m². For example, three trials
        // each with variance 0.09 give 0.27/9 = 0.03, so se ≈ 0.173.
        totalVar /= (m * m);

        double se = Math.sqrt(totalVar);

        // 返回结果：符合FleissKappaResult定义
        List<FleissKappaResult> results = new ArrayList<>();

        // The same pooled kappa, se, z and p are repeated for every category; results are not
        // split by category here.
        for (String category : categories) {
            FleissKappaResult result = new FleissKappaResult();
            result.response = category;

            // 处理nan、infinite和零标准误差的情况
            if (Double.isNaN(avgKappa) || Double.isInfinite(avgKappa) ||
                    Double.isNaN(se) || Double.isInfinite(se) || se < 1e-15) {
                // A non-finite kappa or se prints as "*" through formatDouble, while a finite se
                // below 1e-15 still prints its digits. z and p are "*" in all these cases.
                result.kappa = formatDouble(avgKappa, decimalNum);
                result.seKappa = formatDouble(se, decimalNum);
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            } else {
                double z = avgKappa / se;
                double pValue = 1.0 - NORMAL.cumulativeProbability(z);

                result.kappa = formatDouble(avgKappa, decimalNum);
                result.seKappa = formatDouble(se, decimalNum);
                result.z = formatDouble(z, decimalNum);
                result.p = formatDouble(pValue, decimalNum);
            }

            results.add(result);
        }

        return results;
    }

    /**
     * 判断试验数据是否与标准值完全相反（警告函数）
     *
     * @param trials  多个试验数据
     * @param standards 标准值
     * @return true 如果所有试验值与标准值都完全不同
     */
    public static boolean isOpposite(List<String[]> trials, String[] standards) {
        // Null or empty inputs return false, as does any trial that is null or whose length
        // differs from standards.
        if (trials == null || trials.isEmpty() || standards == null || standards.length == 0) {
            return false;
        }

        for (String[] trial : trials) {
            if (trial == null || trial.length != standards.length) {
                return false;
            }

            // 统计与标准值不同的个数
            int oppositeCount = 0;
            for (int i = 0; i < trial.length; i++) {
                // trial[i] is dereferenced, so trial entries must be non-null. A single matching
                // position anywhere makes the whole answer false.
                if (!trial[i].equals(standards[i])) {
                    oppositeCount++;
                }
            }

            if (oppositeCount != trial.length) {
                return false; // 有一个相同就不是完全相反
            }
        }

        // Reached only when every trial differs from the standard at every position.
        return true; // 所有试验值与标准值都完全不同
    }

    /**
     * 计算Cohen's Kappa系数（两个评分者的属性一致性）
     *
     * @param confusionMatrix 混淆矩阵，表示两个评分者之间的评分关系
     *                        confusionMatrix[i][j] 表示第一个评分者评分为i，第二个评分者评分为j的数量
     * @param categories      类别列表
     * @param sampleCount     样本数量
     * @param decimalNum      保留的小数位数
     * @return Cohen's Kappa结果列表（每个类别一个结果）
     */
    public static List<FleissKappaResult> calculateCohenKappa(
            int[][] confusionMatrix,
            List<String> categories,
            int sampleCount,
            int decimalNum) {

        // Only the top-left k×k block of confusionMatrix is read. Rows are the first rater and
        // columns are the second.
        final int k = categories.size();       // 类别数量

        // 计算总样本数
        int totalN = 0;
        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                totalN += confusionMatrix[i][j];
            }
        }

        // 初始化结果列表
        List<FleissKappaResult> results = new ArrayList<>();

        // 边界检查
        if (totalN == 0) {
            // An all-zero matrix holds no ratings, so every category gets "*".
            for (String cat : categories) {
                results.add(buildCannotCalculateResult(cat));
            }
            return results;
        }

        // 计算每个类别的边际分布
        int[] rowSum = new int[k];     // 第一个评分者每个类别的总数
        int[] colSum = new int[k];     // 第二个评分者每个类别的总数

        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                rowSum[i] += confusionMatrix[i][j];
                colSum[j] += confusionMatrix[i][j];
            }
        }

        // 计算每个类别的概率分布
        double[] rowProb = new double[k];  // 第一个评分者每个类别的概率
        double[] colProb = new double[k];  // 第二个评分者每个类别的概率

        for (int i = 0; i < k; i++) {
            rowProb[i] = rowSum[i] / (double) totalN;
            colProb[i] = colSum[i] / (double) totalN;
        }

        // 计算期望一致率 P_e = Σ(rowProb[i] * colProb[i])
        double pe = 0;
        for (int i = 0; i < k; i++) {
            // For each category, Pe adds the chance that both raters pick it independently, based
            // on their own marginal proportions.
            pe += rowProb[i] * colProb[i];
        }

        // 计算全局Kappa的标准误差
        // var(κ) ≈ [Pe + Pe² - Σ_i rowProb[i] * colProb[i] * (rowProb[i] + colProb[i])] / [sampleCount * (1 - Pe)²]
        double sumTerm = 0;
        for (int c = 0; c < k; c++) {
            sumTerm += rowProb[c] * colProb[c] * (rowProb[c] + colProb[c]);
        }
        // The variance uses sampleCount as n, not totalN. kappaSE is computed once and reused for
        // every category, while kappa itself is computed per category.
        double varKappa = (pe + pe * pe - sumTerm) / (sampleCount * Math.pow(1 - pe, 2));
        double kappaSE = Math.sqrt(varKappa);

        // 为每个类别计算 Cohen's Kappa 和 SE
        for (int c = 0; c < k; c++) {
            // 构建2x2列联表：将类别 c 作为正类，其他类别作为负类
            // A: 评分者1=c 且 评分者2=c（正-正 一致）
            int a11 = confusionMatrix[c][c];
            // B: 评分者1=c 但 评分者2≠c（正-负 不一致）
            int a12 = rowSum[c] - a11;
            // C: 评分者1≠c 但 评分者2=c（负-正 不一致）
            int a21 = colSum[c] - a11;
            // D: 评分者1≠c 且 评分者2≠c（负-负 一致）
            int a22 = totalN - a11 - a12 - a21;

            // 边际概率 p1 = (A + B) / N, p2 = (A + C) / N
            double p1 = (double) (a11 + a12) / totalN;
            // Example with matrix [[3,1],[0,4]] and c = 0: a11 = 3, a12 = 1, a21 = 0, a22 = 4, p1
            // = 0.5, p2 = 0.375. Then Pe = 0.1875 + 0.3125 = 0.5 and Po = 0.875, so kappa = 0.75.
            double p2 = (double) (a11 + a21) / totalN;

            double oneMinusP1 = 1.0 - p1;
            double oneMinusP2 = 1.0 - p2;

            // 期望一致率 Pe = p1*p2 + (1-p1)*(1-p2)
            double peLocal = p1 * p2 + oneMinusP1 * oneMinusP2;

            // 观测一致率 Po = (A + D) / N
            double po = (double) (a11 + a22) / totalN;

            // 创建结果对象
            FleissKappaResult result = new FleissKappaResult();
            result.response = categories.get(c);

            // 特殊处理Pe接近1的情况
            if (Math.abs(1.0 - peLocal) < 1e-15) {
                // Pe reaches 1 only when p1 = p2 is 0 or 1, meaning both raters put every sample
                // in c or neither ever did. kappa would then be 0/0.
                result.kappa = CANNOT_CALCULATE; // 无法计算kappa
                result.seKappa = CANNOT_CALCULATE;
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            } else {
                // 计算Cohen's Kappa
                double kappa = (po - peLocal) / (1.0 - peLocal);
                result.kappa = formatDouble(kappa, decimalNum);

                result.seKappa = formatDouble(kappaSE, decimalNum);

                // 根据小数位数检查SE是否为0
                double seThreshold = 0.5 * Math.pow(10, -decimalNum);
                // An SE below half a unit of the last shown decimal would display as zero;
                // decimalNum = 3 gives a threshold of 0.0005. In that case z and p are "*" instead
                // of dividing by a value that prints as 0.
                if (kappaSE < seThreshold) {
                    result.z = CANNOT_CALCULATE;
                    result.p = CANNOT_CALCULATE;
                } else {
                    // 计算统计量
                    double z = kappa / kappaSE;
                    double pValue = 1.0 - NORMAL.cumulativeProbability(z);

                    result.z = formatDouble(z, decimalNum);
                    result.p = formatDouble(pValue, decimalNum);
                }
            }

            results.add(result);
        }

        return results;
    }

    /**
     * 计算总体Cohen's Kappa系数（Within Appraiser版本）
     * 汇总所有评估人-试验组合的kappa系数
     *
     * @param pairMatrices 每个评估人-试验组合的混淆矩阵列表
     * @param categories   类别列表
     * @param sampleCount  样本数量
     * @param overAll      总体标签名称
     * @param decimalNum   保留的小数位数
     * @return 总体Kappa结果
     */
    public static FleissKappaResult calculateOverallCohenKappaWithin(
            List<int[][]> pairMatrices,
            List<String> categories,
            int sampleCount,
            String overAll,
            int decimalNum) {

        // pairMatrices holds one k×k confusion matrix per appraiser-trial pair. m counts them and
        // is the divisor of the mean.
        final int k = categories.size();
        final int m = pairMatrices.size();

        // 计算每个组合的kappa和方差
        double[] kappaValues = new double[m];
        double[] variances = new double[m];

        boolean hasValidData = false;  // 标记是否有非边缘情况的数据

        for (int p = 0; p < m; p++) {
            int[][] cm = pairMatrices.get(p);

            // 计算总样本数
            int totalN = 0;
            for (int i = 0; i < k; i++) {
                for (int j = 0; j < k; j++) {
                    totalN += cm[i][j];
                }
            }

            // 检查极端情况：全零矩阵
            if (totalN == 0) {
                // An empty pair still counts toward m, with kappa 0 and variance 0, which pulls
                // the mean toward zero.
                kappaValues[p] = 0;
                variances[p] = 0;
                continue;
            }

            // 计算每个类别的边际分布
            int[] rowSum = new int[k];     // 第一个评分者每个类别的总数
            int[] colSum = new int[k];     // 第二个评分者每个类别的总数

            for (int i = 0; i < k; i++) {
                for (int j = 0; j < k; j++) {
                    rowSum[i] += cm[i][j];
                    colSum[j] += cm[i][j];
                }
            }

            // 计算每个类别的概率分布
            double[] rowProb = new double[k];  // 第一个评分者每个类别的概率
            double[] colProb = new double[k];  // 第二个评分者每个类别的概率

            for (int i = 0; i < k; i++) {
                rowProb[i] = rowSum[i] / (double) totalN;
                colProb[i] = colSum[i] / (double) totalN;
            }

            // 计算期望一致率 Pe
            double pe = 0;
            for (int i = 0; i < k; i++) {
                pe += rowProb[i] * colProb[i];
            }

            // 计算观测一致率 Po
            double po = 0;
            for (int i = 0; i < k; i++) {
                po += cm[i][i] / (double) totalN;
            }

            // 检查边缘情况
            double oneMinusPe = 1.0 - pe;
            boolean isMarginalCase = Math.abs(oneMinusPe) < 1e-15;
            // po at or above 0.9999999999 means the pair agreed on every sample. Such pairs are
            // treated like the Pe = 1 case and counted as zero.
            boolean hasVariation = po < 0.9999999999;  // 仅考虑数据变化

            // 边缘情况判断（仅考虑数据边缘情况）：
            // 1. pe=1（无变化）：所有数据都在对角线上且属于单一类别
            // 2. po接近1（完全一致）
            if (isMarginalCase || !hasVariation) {
                // kappa和方差按0计入
                kappaValues[p] = 0;
                variances[p] = 0;
            } else {
                // hasValidData records that at least one pair produced a real kappa; without one,
                // the result is all "*".
                hasValidData = true;

                // 计算kappa
                double kappa = (po - pe) / oneMinusPe;

                // 计算方差
                double sumTerm = 0;
                for (int i = 0; i < k; i++) {
                    sumTerm += rowProb[i] * colProb[i] * (rowProb[i] + colProb[i]);
                }
                double numerator = pe + pe * pe - sumTerm;
                double denominator = sampleCount * oneMinusPe * oneMinusPe;

                // Same Cohen variance approximation as calculateCohenKappa, with sampleCount as n.
                // A non-positive denominator gives 0, and a negative result from rounding is
                // clamped to 0.
                double variance = denominator > 0 ? numerator / denominator : 0;
                if (variance < 0) variance = 0;

                kappaValues[p] = kappa;
                variances[p] = variance;
            }
        }

        // 总体kappa取各组合kappa的简单平均
        double avgKappa = 0;
        for (double kappa : kappaValues) avgKappa += kappa;
        // The mean runs over all m pairs, including those counted as zero. Kappas 0.8 and 0.6 plus
        // one edge pair give (0.8 + 0.6 + 0) / 3 ≈ 0.467.
        avgKappa /= m;

        // 计算总体kappa的标准误差：Var = Σvar / m²
        double totalVar = 0;
        for (double v : variances) totalVar += v;
        // se = sqrt(Σvar)/m under independence. Variances 0.02 and 0.04 with m = 3 give
        // sqrt(0.06/9) ≈ 0.0816.
        totalVar /= (m * m);
        double se = Math.sqrt(totalVar);

        // 返回结果
        FleissKappaResult result = new FleissKappaResult();
        result.response = overAll;

        // 处理边缘情况
        if (!hasValidData) {
            // 所有组合都是边缘情况，返回均为CANNOT_CALCULATE
            result.kappa = "*";
            result.seKappa = "*";
            result.z = "*";
            result.p = "*";
        } else if (Double.isNaN(se) || Double.isInfinite(se) || Math.abs(se) < 1e-15) {
            // 标准误差为0，无法计算统计量
            result.kappa = formatDouble(avgKappa, decimalNum);
            // A zero se can happen here when every valid pair had variance clamped to 0.
            result.seKappa = formatDouble(se, decimalNum);
            result.z = CANNOT_CALCULATE;
            result.p = CANNOT_CALCULATE;
        } else {
            // 常规处理，计算统计量
            double z = avgKappa / se;
            double pValue = 1.0 - NORMAL.cumulativeProbability(z);

            result.kappa = formatDouble(avgKappa, decimalNum);
            result.seKappa = formatDouble(se, decimalNum);
            result.z = formatDouble(z, decimalNum);
            result.p = formatDouble(pValue, decimalNum);
        }

        return result;
    }

    /**
     * 计算Cohen's Kappa系数（对标准值版本）
     * 适用于多个试验vs标准值的属性一致性分析，每个试验的方差单独计算
     *
     * @param trials      多个试验数据（m个试验，每个试验n个样品）
     * @param standards   标准值（n个样品）
     * @param categories  所有类别列表（k个类别）
     * @param decimalNum  保留小数位数
     * @return 包含Kappa系数、标准误差和p值的结果列表
     */
    public static List<FleissKappaResult> calculateCohenKappaVsStandard(
            List<String[]> trials,
            String[] standards,
            List<String> categories,
            int decimalNum) {

        // buildConfusionMatrix walks each trial's length and reads standards at the same index,
        // while proportions below divide by n = standards.length.
        final int n = standards.length;     // 样品数量
        final int m = trials.size();        // 试验数量
        final int k = categories.size();    // 类别数量

        // 检查极端情况：每个试验都只出现一个类别，且不同试验出现的类别不同时，返回*
        boolean allTrialsSingleCategory = true;
        // Pre-check: if each trial repeats one single value but the trials disagree on which (one
        // all "A", another all "B"), every category gets "*". A trial with two or more distinct
        // values stops the scan, and empty trials add nothing.
        Set<String> usedCategoriesAcrossTrials = new HashSet<>();
        for (String[] trial : trials) {
            Set<String> usedCategories = new HashSet<>();
            for (String rating : trial) {
                usedCategories.add(rating);
            }
            if (usedCategories.size() > 1) {
                allTrialsSingleCategory = false;
                break;
            }
            if (usedCategories.size() == 1) {
                usedCategoriesAcrossTrials.add(usedCategories.iterator().next());
            }
        }
        if (allTrialsSingleCategory && usedCategoriesAcrossTrials.size() > 1) {
            List<FleissKappaResult> results = new ArrayList<>();
            for (String cat : categories) {
                FleissKappaResult result = new FleissKappaResult();
                result.response = cat;
                result.kappa = CANNOT_CALCULATE;
                result.seKappa = CANNOT_CALCULATE;
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
                results.add(result);
            }
            return results;
        }

        // 计算每个试验的kappa值
        double[] kappaValues = new double[m];
        double[] variances = new double[m];

        boolean hasValidData = false;  // 标记是否有非边缘情况的数据

        for (int t = 0; t < m; t++) {
            // The confusion matrix has trial values as rows and the standard as columns. Values
            // outside categories are not counted.
            String[] trial = trials.get(t);

            // 构建混淆矩阵：trial vs standard
            int[][] cm = buildConfusionMatrix(trial, standards, categories);

            // 计算总样本数
            int totalN = n;

            // 计算每个类别的边际分布
            int[] rowSum = new int[k];     // trial类别的总数
            // Marginals and Po divide by n rather than by the matrix total, so uncounted values
            // lower all of them.
            int[] colSum = new int[k];     // standard类别的总数

            for (int i = 0; i < k; i++) {
                for (int j = 0; j < k; j++) {
                    rowSum[i] += cm[i][j];
                    colSum[j] += cm[i][j];
                }
            }

            // 计算每个类别的概率分布
            double[] rowProb = new double[k];
            double[] colProb = new double[k];

            for (int i = 0; i < k; i++) {
                rowProb[i] = rowSum[i] / (double) totalN;
                colProb[i] = colSum[i] / (double) totalN;
            }

            // 计算期望一致率 Pe
            double pe = 0;
            for (int i = 0; i < k; i++) {
                pe += rowProb[i] * colProb[i];
            }

            // 计算观测一致率 Po
            double po = 0;
            for (int i = 0; i < k; i++) {
                po += cm[i][i] / (double) totalN;
            }

            // 检查边缘情况
            double oneMinusPe = 1.0 - pe;
            boolean isMarginalCase = Math.abs(oneMinusPe) < 1e-15;
            // Same edge rule as calculateOverallCohenKappaWithin: complete agreement or Pe = 1
            // counts as kappa 0 with variance 0.
            boolean hasVariation = po < 0.9999999999;  // 仅考虑数据变化

            // 边缘情况判断（仅考虑数据边缘情况）：
            if (isMarginalCase || !hasVariation) {
                // kappa和方差按0计入
                kappaValues[t] = 0;
                variances[t] = 0;
            } else {
                hasValidData = true;

                // 计算kappa
                double kappa = (po - pe) / oneMinusPe;

                // 计算方差
                double sumTerm = 0;
                for (int i = 0; i < k; i++) {
                    sumTerm += rowProb[i] * colProb[i] * (rowProb[i] + colProb[i]);
                }
                double numerator = pe + pe * pe - sumTerm;
                // The variance uses n as the sample size; the pooling below matches the
                // within-appraiser version.
                double denominator = totalN * oneMinusPe * oneMinusPe;
                double variance = numerator / denominator;
                if (variance < 0) variance = 0;

                kappaValues[t] = kappa;
                variances[t] = variance;
            }
        }

        // 计算平均值和标准误差
        double avgKappa = 0;
        for (double v : kappaValues) avgKappa += v;
        // Mean over m trials. An empty trials list leaves hasValidData false, so every category
        // gets "*".
        avgKappa /= m;

        double totalVar = 0;
        for (double v : variances) totalVar += v;
        totalVar /= (m * m);

        double se = Math.sqrt(totalVar);

        // 返回结果
        List<FleissKappaResult> results = new ArrayList<>();

        // The pooled value is repeated under every category label.
        for (String category : categories) {
            FleissKappaResult result = new FleissKappaResult();
            result.response = category;

            if (!hasValidData) {
                // 所有试验都是边缘情况
                result.kappa = CANNOT_CALCULATE;
                result.seKappa = CANNOT_CALCULATE;
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            } else if (Double.isNaN(se) || Double.isInfinite(se) || Math.abs(se) < 1e-15) {
                // 标准误差为0，无法计算统计量
                result.kappa = formatDouble(avgKappa, decimalNum);
                // In this branch se is printed as 0 whatever its value was, unlike
                // calculateOverallCohenKappaWithin, which prints the computed se.
                result.seKappa = formatDouble(0.0, decimalNum);
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            } else {
                // 计算统计量
                double z = avgKappa / se;
                double pValue = 1.0 - NORMAL.cumulativeProbability(z);

                result.kappa = formatDouble(avgKappa, decimalNum);
                result.seKappa = formatDouble(se, decimalNum);
                result.z = formatDouble(z, decimalNum);
                result.p = formatDouble(pValue, decimalNum);
            }

            results.add(result);
        }

        return results;
    }

    // ==================== Helper Methods ====================

    /**
     * 聚合多个混淆矩阵
     */
    public static int[][] mergeConfusionMatrices(List<int[][]> matrices, int k) {
        // Sums matrices cell by cell. Each matrix must be at least k×k, and an empty list yields a
        // k×k zero matrix.
        int[][] merged = new int[k][k];
        for (int[][] m : matrices) {
            for (int i = 0; i < k; i++) {
                for (int j = 0; j < k; j++) {
                    merged[i][j] += m[i][j];
                }
            }
        }
        return merged;
    }

    /**
     * 构建混淆矩阵
     */
    public static int[][] buildConfusionMatrix(String[] ratings1, String[] ratings2, List<String> categories) {
        int k = categories.size();
        int[][] cm = new int[k][k];
        // Walks ratings1's length and reads ratings2 at the same index, so ratings2 must be at
        // least as long. indexOf takes the first match by equals, and a value missing from
        // categories drops the whole pair.
        for (int s = 0; s < ratings1.length; s++) {
            int row = categories.indexOf(ratings1[s]);
            int col = categories.indexOf(ratings2[s]);
            if (row >= 0 && col >= 0) {
                cm[row][col]++;
            }
        }
        return cm;
    }

    /**
     * 构建"无法计算"结果
     */
    private static FleissKappaResult buildCannotCalculateResult(String response) {
        // Sets every numeric field to "*". Used when no kappa can be formed at all.
        FleissKappaResult r = new FleissKappaResult();
        r.response = response;
        r.kappa = CANNOT_CALCULATE;
        r.seKappa = CANNOT_CALCULATE;
        r.z = CANNOT_CALCULATE;
        r.p = CANNOT_CALCULATE;
        return r;
    }

    /**
     * 数值格式化，保留指定小数位数
     */
    private static String formatDouble(double value, int decimalNum) {
        // BigDecimal.valueOf throws NumberFormatException for NaN or infinity, so those values
        // become "*" first. This check is what turns 0/0 kappas into "*" throughout the class.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return CANNOT_CALCULATE;
        }
        // Rounding is delegated to Calc.tidyDecimal with the requested decimal count.
        // toPlainString keeps small values out of exponent notation such as 1E-7.
        return Calc.tidyDecimal(BigDecimal.valueOf(value), decimalNum, true).toPlainString();
    }

    /**
     * 计算百分比，保留2位小数
     *
     * @param dividend  分母（为0时返回"0.00"）
     * @param divisor   分子
     * @return 百分比字符串（例如："40.00"表示40%）
     */
    public static String calculatePercent(int dividend, int divisor) {
        // The first argument is the denominator and the second is the numerator:
        // calculatePercent(5, 2) computes 100·2/5 = 40 before the two-decimal formatting. A zero
        // denominator returns "0.00" instead of an ArithmeticException. The division keeps 10
        // decimals with HALF_UP, so repeating quotients like 100/3 terminate.
        if (dividend == 0) {
            return "0.00";
        }
        // percent = 100 * divisor / dividend
        BigDecimal percent = BigDecimal.valueOf(100)
            .multiply(BigDecimal.valueOf(divisor))
            .divide(BigDecimal.valueOf(dividend), 10, RoundingMode.HALF_UP);

        // 使用统一的tidyDecimal方法格式化
        return Calc.tidyDecimal(percent, 2, true).toPlainString();
    }

    /**
     * 计算评估一致性置信区间（assessment agreement_ci）
     * 基于F分布，边界值 x = v1*F/(v2+v1*F)，结果以百分比表示
     *
     * @param m         评估一致的次数（一致的试验数）
     * @param N         总试验数
     * @param alpha     显著性水平
     * @param decimalNum 小数位数
     * @return 包含下限和上限的CIResult对象
     */
    public static CIResult calculateAssessmentAgreementCi(
            int m, int N, BigDecimal alpha, int decimalNum) {

        // 计算下限（使用F分布）
        double lowerBound = calculateLowerBound(m, N, alpha.doubleValue());

        // 计算上限（使用F分布）
        double upperBound = calculateUpperBound(m, N, alpha.doubleValue());

        // 转换为百分比，下限取max(lower_bound, 0)
        BigDecimal lowerBD = Calc.getBigDecimal(Math.max(0, lowerBound))
            .multiply(BigDecimal.valueOf(100));
        // Exact binomial bounds for m agreements in N trials, scaled to percent, with the lower
        // bound floored at 0 first. For m = 8, N = 10 and alpha = 0.05, the lower bound uses F(16,
        // 6) at 0.025 and the upper bound uses F(18, 4) at 0.975.
        BigDecimal upperBD = Calc.getBigDecimal(upperBound)
            .multiply(BigDecimal.valueOf(100));

        // 使用统一的tidyDecimal方法格式化
        return new CIResult(
            Calc.tidyDecimal(lowerBD, decimalNum, true),
            Calc.tidyDecimal(upperBD, decimalNum, true)
        );
    }

    /**
     * 计算下限（使用F分布）
     * F的自由度为 (2m, 2(N-m+1))
     *
     * @param m     评估一致的次数
     * @param N     总试验数
     * @param alpha 显著性水平
     * @return 下限
     */
    private static double calculateLowerBound(int m, int N, double alpha) {
        // No agreements means a lower bound of 0. This also avoids building an F distribution with
        // zero numerator degrees of freedom, which the Commons Math constructor rejects.
        if (m == 0) {
            return 0.0;
        }

        double v1 = 2.0 * m;
        double v2 = 2.0 * (N - m + 1);

        // 当 m == N 时使用单侧 alpha，否则使用 alpha/2
        double prob;
        // When all N agree, the upper bound is fixed at 1, so the whole alpha goes to the lower
        // tail; otherwise alpha is split in two.
        if (m == N) {
            prob = alpha;
        } else {
            prob = alpha / 2;
        }

        FDistribution fDist = new FDistribution(v1, v2);
        // x = v1·F / (v2 + v1·F) converts the F quantile into a proportion in [0,1) for any finite
        // non-negative F.
        double fValue = fDist.inverseCumulativeProbability(prob);

        // x = v1*F/(v2+v1*F)
        return (v1 * fValue) / (v2 + v1 * fValue);
    }

    /**
     * 计算上限（使用F分布）
     * F的自由度为 (2(m+1), 2(N-m))
     *
     * @param m     评估一致的次数
     * @param N     总试验数
     * @param alpha 显著性水平
     * @return 上限
     */
    private static double calculateUpperBound(int m, int N, double alpha) {
        // Mirror of the lower-bound case: with m = N the upper bound is 1, and F(2(m+1), 0) would
        // have invalid degrees of freedom.
        if (m == N) {
            return 1.0;  // 全部一致时，上限为1.0
        }

        double v1 = 2.0 * (m + 1);
        double v2 = 2.0 * (N - m);

        // 当 m == 0 时使用单侧 alpha，否则使用 alpha/2
        double prob;
        // With zero agreements the lower bound is 0, so the full alpha goes to the upper tail.
        if (m == 0) {
            prob = alpha;
        } else {
            prob = alpha / 2;
        }

        // 计算 1-prob 分位数对应的 F 值
        double upperProb = 1.0 - prob;

        FDistribution fDist = new FDistribution(v1, v2);
        // For example, m = 0, N = 10 and alpha = 0.05 use the 0.95 quantile of F(2, 20).
        double fValue = fDist.inverseCumulativeProbability(upperProb);

        // x = v1*F/(v2+v1*F)
        return (v1 * fValue) / (v2 + v1 * fValue);
    }

    /**
     * 计算卡方值
     * 公式：χ² = k*(N-1)*W
     *
     * @param k 评估者人数
     * @param N 试验次数
     * @param W Kendall W 系数
     * @return 卡方值
     */
    public static double calculateChiSquare(double k, double N, double W) {
        // Chi-square statistic from W: k = 3, N = 10 and W = 0.8 give 3·9·0.8 = 21.6, which is
        // tested against df = N - 1 = 9.
        return k * (N - 1) * W;
    }

    /**
     * 计算自由度
     * 公式：df = N - 1
     *
     * @param N 试验次数
     * @return 自由度
     */
    public static BigDecimal calculateDf(double N) {
        // Returned as BigDecimal so it can be passed straight to calculatePValue; N = 10 gives 9.0
        // because the argument is a double.
        return BigDecimal.valueOf(N - 1);
    }

    /**
     * 计算p值
     * 使用卡方分布计算p值：P(χ² > chi_square)
     *
     * @param chiSquare     卡方值
     * @param df            自由度
     * @param decimalNum    保留的小数位数
     * @return p值
     */
    public static BigDecimal calculatePValue(double chiSquare, BigDecimal df, int decimalNum) {
        // Upper-tail probability P(χ² > chiSquare). df must be positive, or the distribution
        // constructor throws.
        ChiSquaredDistribution dist = new ChiSquaredDistribution(df.doubleValue());
        BigDecimal pValue = BigDecimal.valueOf(1.0 - dist.cumulativeProbability(chiSquare));
        return Calc.tidyDecimal(pValue, decimalNum, true);
    }

    /**
     * 计算Kendall's Tau系数（两轴一致性指标）
     *
     * 试验值和标准值分别按各自的类别顺序转换为序号后逐对比较：
     * tau = (C - D) / sqrt((nPairs - Tx) * (nPairs - Ty))
     *
     * 其中：
     * - nPairs = n*(n-1)/2: 总对数
     * - Tx: X轴（评分者）绑对数
     * - Ty: Y轴（标准值）绑对数
     * - C: 一致对数量
     * - D: 不一致对数量
     *
     * @param trialRatings 试验值（评分者的评分）
     * @param standardRatings 标准值
     * @param trialCategories 试验值的类别顺序
     * @param stdCategories 标准值的类别顺序
     * @return Kendall's Tau系数（未保留小数位数）
     */
    public static double calculateKendallTauTwoAxis(String[] trialRatings, String[] standardRatings, 
                                                      List<String> trialCategories, List<String> stdCategories) {
        // Tau-b over all pairs of samples. Trial values and standards are mapped to positions in
        // their own category lists, so the two axes may use different labels and orders.
        int n = trialRatings.length;
        
        if (n < 2) {
            return 0.0;
        }
        
        // 将字符串转换为数字序号（基于各自的类别顺序）
        int[] trialRanks = new int[n];
        int[] stdRanks = new int[n];
        
        for (int i = 0; i < n; i++) {
            // indexOf gives -1 for unlisted values, so they rank below every listed category and
            // tie with each other rather than being dropped.
            trialRanks[i] = trialCategories.indexOf(trialRatings[i]);
            stdRanks[i] = stdCategories.indexOf(standardRatings[i]);
        }
        
        // 初始化计数器
        long C = 0;  // 同序对
        long D = 0;  // 逆序对
        long Tx = 0;  // X轴（评分者）绑对数
        long Ty = 0;  // Y轴（标准值）绑对数
        
        // 计算所有样本对的关系类型
        for (int i = 0; i < n - 1; i++) {
            // O(n²) loop over every unordered pair. A pair tied on either axis adds to Tx or Ty
            // and never to C or D.
            for (int j = i + 1; j < n; j++) {
                int signTrial = Integer.compare(trialRanks[i], trialRanks[j]);
                int signStd = Integer.compare(stdRanks[i], stdRanks[j]);
                
                // 统计X轴绑数
                if (signTrial == 0) {
                    Tx++;
                }
                
                // 统计Y轴绑数
                if (signStd == 0) {
                    Ty++;
                }
                
                // 统计C和D（两个都非绑时）
                if (signTrial != 0 && signStd != 0) {
                    if (signTrial == signStd) {
                        C++;
                    } else {
                        D++;
                    }
                }
            }
        }
        
        // 计算总对数 nPairs
        long nPairs = (long) n * (n - 1) / 2;
        
        // 计算分母
        double denominator = Math.sqrt((double) (nPairs - Tx) * (nPairs - Ty));
        
        // Example: trial positions 0,1,1 against standard 0,1,2 give C = 2, D = 0, Tx = 1, Ty = 0
        // and nPairs = 3. The denominator is sqrt(2·3) ≈ 2.449, so tau ≈ 0.816. A near-zero
        // denominator, as when one axis is all tied, returns 0.
        if (denominator < 1e-10) {
            return 0.0;
        }
        
        // C - D is a long and is promoted to double for the division.
        return (C - D) / denominator;
    }
    
    /**
     * 计算所有试验值相对于标准值的平均Kendall's Tau系数（两轴）
     * 
     * @param trials 所有试验值
     * @param standards 标准值
     * @param trialCategories 试验值的类别顺序
     * @param stdCategories 标准值的类别顺序
     * @return 所有试验值的平均Kendall's Tau系数（未保留小数位数）
     */
    public static double calculateAverageKendallTauTwoAxis(List<String[]> trials, String[] standards, 
                                                              List<String> trialCategories, List<String> stdCategories) {
        // An empty list returns 0; otherwise each trial counts equally in the mean.
        if (trials.isEmpty()) {
            return 0.0;
        }
        
        double sumTau = 0.0;
        
        for (String[] trial : trials) {
            double tau = calculateKendallTauTwoAxis(trial, standards, trialCategories, stdCategories);
            sumTau += tau;
        }
        
        return sumTau / trials.size();
    }

    /**
     * 计算Kendall's Tau系数（单评估人单试验版本）
     * 
     * 基于混淆矩阵计算：
     * tau = (c-d)/sqrt((nPairs-Tx) * (nPairs-Ty))
     * 
     * 其中：
     * - Nij: 混淆矩阵（试验值 × 参考值）
     * - c: 同序对总数
     * - d: 逆序对总数
     * - Tx = 0.5 * Σ rowSum * (rowSum-1): X轴绑对数
     * - Ty = 0.5 * Σ colSum * (colSum-1): Y轴绑对数
     * - nPairs = 0.5 * nTotal * (nTotal - 1): 总对数
     * 
     * @param trialRatings 试验值（trial_value）
     * @param standardRatings 参考值
     * @param categories 类别顺序列表
     * @return Kendall's Tau系数（未保留小数位数）
     */
    public static double calculateKendallTau(String[] trialRatings, String[] standardRatings, 
                                             List<String> categories) {
        int n = trialRatings.length;
        int k = categories.size();
        
        // 构建混淆矩阵
        int[][] Nij = new int[k][k];
        // Unlike the two-axis method, a sample is dropped here when either value is missing from
        // categories, so nTotal can be smaller than n.
        for (int idx = 0; idx < n; idx++) {
            int trialIdx = categories.indexOf(trialRatings[idx]);
            int stdIdx = categories.indexOf(standardRatings[idx]);
            if (trialIdx >= 0 && stdIdx >= 0) {
                Nij[trialIdx][stdIdx]++;
            }
        }
        
        // 计算行和列总数
        int[] rowSum = new int[k];
        int[] colSum = new int[k];
        int nTotal = 0;
        
        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                rowSum[i] += Nij[i][j];
                colSum[j] += Nij[i][j];
                nTotal += Nij[i][j];
            }
        }
        
        // 计算c：同序对总数
        double C = 0.0;
        // C multiplies each cell by every cell strictly below and to the right, counting pairs
        // ordered the same way on both axes. D uses the cells strictly below and to the left.
        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                for (int r2 = i + 1; r2 < k; r2++) {
                    for (int c2 = j + 1; c2 < k; c2++) {
                        C += Nij[i][j] * Nij[r2][c2];
                    }
                }
            }
        }
        
        // 计算d：逆序对总数
        double D = 0.0;
        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                for (int r2 = i + 1; r2 < k; r2++) {
                    for (int c2 = 0; c2 < j; c2++) {
                        D += Nij[i][j] * Nij[r2][c2];
                    }
                }
            }
        }
        
        // 计算X轴绑对数Tx
        double Tx = 0.0;
        // Tx counts pairs sharing a trial category, rowSum·(rowSum-1)/2 per row, and Ty does the
        // same for standard categories. Example [[2,0],[0,2]]: C = 4, D = 0, Tx = Ty = 2, nPairs =
        // 6, so tau = 4/sqrt(4·4) = 1.
        for (int i = 0; i < k; i++) {
            // 0.5 * (row_sum[i] * (row_sum[i] - 1))
            Tx += 0.5 * rowSum[i] * (rowSum[i] - 1);
        }
        
        // 计算Y轴绑对数Ty
        double Ty = 0.0;
        for (int j = 0; j < k; j++) {
            // 0.5 * (col_sum[j] * (col_sum[j] - 1))
            Ty += 0.5 * colSum[j] * (colSum[j] - 1);
        }
        
        // 计算总对数nPairs
        double nPairs = 0.5 * nTotal * (nTotal - 1);
        
        // 计算tau
        double denominator = Math.sqrt((nPairs - Tx) * (nPairs - Ty));
        double tau = 0.0;
        // A zero or tiny denominator, from one axis being all tied or from fewer than two counted
        // samples, leaves tau at 0.
        if (Math.abs(denominator) > 1e-10) {
            tau = (C - D) / denominator;
        }
        
        return tau;
    }
    
    /**
     * 计算所有试验值相对于标准值的平均Kendall's Tau系数
     * 
     * @param trials 所有试验值
     * @param standards 标准值
     * @param categories 类别顺序列表
     * @return 所有试验值的平均Kendall's Tau系数（未保留小数位数）
     */
    public static double calculateAverageKendallTau(List<String[]> trials, String[] standards, 
                                                    List<String> categories) {
        // Same equal-weight mean as the two-axis version, but using the confusion-matrix tau.
        if (trials.isEmpty()) {
            return 0.0;
        }
        
        double sumTau = 0.0;
        
        for (String[] trial : trials) {
            double tau = calculateKendallTau(trial, standards, categories);
            sumTau += tau;
        }
        
        return sumTau / trials.size();
    }

    /**
     * 计算Kendall Tau系数标准误差（基于标准值）
     * 
     * 公式：
     * SE = sqrt(2*(2*N+5) / (9*k*N*(N-1)))
     * 
     * @param N 样本数
     * @param k 评估者数
     * @param decimalNum 小数位数
     * @return 标准误差
     */
    public static String calculateKendallTauSEWithStandard(int N, int k, int decimalNum) {
        // Returns the string "0" for fewer than two samples or no appraisers.
        if (N <= 1 || k <= 0) {
            return String.valueOf(BigDecimal.ZERO);
        }

        double numerator = 2.0 * (2.0 * N + 5.0);
        double denominator = 9.0 * k * N * (N - 1.0);
        // Example with N = 10 and k = 3: 2·25 / (9·3·10·9) = 50/2430 ≈ 0.02058, so se ≈ 0.1434.
        double se = Math.sqrt(numerator / denominator);
        return String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(se), decimalNum, true));
    }

    /**
     * 计算Kendall Tau Z值（基于标准值）
     * 
     * 公式：
     * kt = Tc - 2/(k*N*(N-1))  (Tc > 0)
     * kt = Tc + 2/(k*N*(N-1))  (Tc <= 0)
     * Z = kt / sqrt(2*(2*N+5) / (9*k*N*(N-1)))
     * 
     * @param Tc Kendall Tau系数
     * @param N 样本数
     * @param k 评估者数
     * @return Z值
     */
    public static double calculateKendallTauZWithStandard(double Tc, int N, int k) {
        if (N <= 1 || k <= 0) {
            return 0.0;
        }

        double kN_N_1 = k * N * (N - 1.0);
        // A continuity correction of 2/(kN(N-1)) is subtracted when Tc is positive and added
        // otherwise; Tc of exactly 0 takes the else branch. For Tc = 0.5, N = 10 and k = 3, the
        // correction is 2/270 ≈ 0.0074, giving 0.4926 and z ≈ 3.43.
        double correction = 2.0 / kN_N_1;
        
        double adjustedTc;
        if (Tc > 0) {
            adjustedTc = Tc - correction;
        } else {
            adjustedTc = Tc + correction;
        }

        double numerator = 2.0 * (2.0 * N + 5.0);
        double denominator = 9.0 * kN_N_1;
        // se uses the same formula as calculateKendallTauSEWithStandard, but without rounding.
        double se = Math.sqrt(numerator / denominator);
        double z = adjustedTc / se;
        return adjustedTc / se;
    }

    /**
     * 计算Kendall Tau P值（双侧）
     * 
     * 公式：
     * P = 2 * (1 - Φ(|Z|))
     * 
     * 其中：
     * - Z: 标准化统计量
     * - Φ: 标准正态分布累积概率函数
     * 
     * @param z Z值
     * @param decimalNum 小数位数
     * @return P值
     */
    public static String calculateKendallTauP(double z, int decimalNum) {
        NormalDistribution normalDist = new NormalDistribution();
        
        // Two-sided test, so z = ±1.96 gives about 0.05. A new standard normal is built on each
        // call; it gives the same values as NORMAL.
        double pValue = 2.0 * (1.0 - normalDist.cumulativeProbability(Math.abs(z)));
        return String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(pValue), decimalNum, true));
    }

    
    /**
     * V2版本：计算Cohen's Kappa系数（按类别，不合并，多试验对标准值）
     * 
     * 每个试验按当前类别/其他类别构建2x2表：
     * p1 = (a + b) / N
     * p2 = (a + c) / N
     * Pe = p1*p2 + (1-p1)*(1-p2)
     * θ3 = p1*p2*(p1+p2) + (1-p1)*(1-p2)*(2-p1-p2)
     * var = [Pe + Pe² - θ3] / [N * (1-Pe)²]
     * K = (Po - Pe) / (1 - Pe)
     * 
     * @param trials      多个试验数据（m个试验，每个试验n个样品）
     * @param standards   标准值（n个样品）
     * @param category    当前计算的类别
     * @param decimalNum  保留小数位数
     * @return 单个类别的Kappa结果列表
     */
    public static List<FleissKappaResult> calculateCohenKappaVsStandardByCategoryV2(
            List<String[]> trials, String[] standards, String category, int decimalNum) {

        // Collapses each trial to a 2×2 table of category versus not-category against the
        // standard, and returns a single-element list. Several early exits return "*" or 0 before
        // any table is built.
        final int n = standards.length;     // 样品数量
        final int m = trials.size();        // 试验数量

        double[] kappaValues = new double[m];
        double[] variances = new double[m];

        boolean hasValidData = false;

        // 检查特殊情况：参考值全部为当前类别
        boolean allStandardMatch = true;
        for (String std : standards) {
            if (!std.equals(category)) {
                allStandardMatch = false;
                break;
            }
        }

        // If the standard is entirely this category and any one trial is too, that trial has p1 =
        // p2 = 1, and the whole result is "*".
        if (allStandardMatch) {
            // 参考值全部是当前类别，检查是否有试验值也全部是当前类别
            for (int t = 0; t < m; t++) {
                String[] trial = trials.get(t);
                boolean allTrialMatch = true;

                for (int i = 0; i < n; i++) {
                    if (!trial[i].equals(category)) {
                        allTrialMatch = false;
                        break;
                    }
                }

                if (allTrialMatch) {
                    // 参考值和该试验值全部是当前类别，kappa系数无法计算
                    FleissKappaResult result = new FleissKappaResult();
                    result.response = category;
                    result.kappa = CANNOT_CALCULATE;
                    result.seKappa = CANNOT_CALCULATE;
                    result.z = CANNOT_CALCULATE;
                    result.p = CANNOT_CALCULATE;
                    List<FleissKappaResult> results = new ArrayList<>();
                    results.add(result);
                    return results;
                }
            }
        }

        // 检查是否所有试验值的是/否当前类别分布与参考值完全一致
        boolean allTrialsSamePattern = true;
        // If every trial marks exactly the same samples as the standard, agreement is perfect and
        // the result is "*". An empty trial list also passes this check and returns "*".
        for (int t = 0; t < m; t++) {
            String[] trial = trials.get(t);
            boolean trialSamePattern = true;
            for (int i = 0; i < n; i++) {
                boolean trialMatch = trial[i].equals(category);
                boolean stdMatch = standards[i].equals(category);
                if (trialMatch != stdMatch) {
                    trialSamePattern = false;
                    break;
                }
            }
            if (!trialSamePattern) {
                allTrialsSamePattern = false;
                break;
            }
        }

        if (allTrialsSamePattern) {
            // 所有试验值模式与参考值完全相同，kappa系数无法计算
            FleissKappaResult result = new FleissKappaResult();
            result.response = category;
            result.kappa = CANNOT_CALCULATE;
            result.seKappa = CANNOT_CALCULATE;
            result.z = CANNOT_CALCULATE;
            result.p = CANNOT_CALCULATE;
            List<FleissKappaResult> results = new ArrayList<>();
            results.add(result);
            return results;
        }

        // 检查参考值中是否没有当前类别
        boolean categoryExistsInStandard = false;
        for (String std : standards) {
            if (std.equals(category)) {
                categoryExistsInStandard = true;
                break;
            }
        }

        // When the standard never uses the category, p2 = 0 in every trial. kappa is then reported
        // as 0 with se 0, unless some trial also never uses it, which gives "*".
        if (!categoryExistsInStandard) {
            // 参考值中不存在当前类别，kappa系数为0
            // 但如果某组试验值没有填写当前类别，输出*
            boolean anyP1Zero = false;
            for (int t = 0; t < m; t++) {
                String[] trial = trials.get(t);
                int count = 0;
                for (int i = 0; i < n; i++) {
                    if (trial[i].equals(category)) {
                        count++;
                    }
                }
                if (count == 0) {
                    anyP1Zero = true;
                    break;
                }
            }

            FleissKappaResult result = new FleissKappaResult();
            result.response = category;
            if (anyP1Zero) {
                result.kappa = CANNOT_CALCULATE;
                result.seKappa = CANNOT_CALCULATE;
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            } else {
                result.kappa = formatDouble(0.0, decimalNum);
                result.seKappa = formatDouble(0.0, decimalNum);
                result.z = CANNOT_CALCULATE;
                result.p = CANNOT_CALCULATE;
            }
            List<FleissKappaResult> results = new ArrayList<>();
            results.add(result);
            return results;
        }

        for (int t = 0; t < m; t++) {
            String[] trial = trials.get(t);

            // a counts samples both in the category, b trial only, c standard only, and d neither,
            // so a + b + c + d = n.
            int a = 0, b = 0, c = 0, d = 0;

            for (int i = 0; i < n; i++) {
                boolean trialMatch = trial[i].equals(category);
                boolean stdMatch = standards[i].equals(category);

                if (trialMatch && stdMatch) {
                    a++;
                } else if (trialMatch && !stdMatch) {
                    b++;
                } else if (!trialMatch && stdMatch) {
                    c++;
                } else {
                    d++;
                }
            }

            // 计算概率
            double p1 = (double)(a + b) / n;
            double p2 = (double)(a + c) / n;

            // 计算期望一致率 Pe
            double pe = p1 * p2 + (1-p1) * (1-p2);

            // 计算观测一致率 Po
            double po = (double)(a + d) / n;

            // 边缘情况：p1为0或1，或期望一致率为1
            double pq = p1 * (1-p1);
            double oneMinusPe = 1.0 - pe;

            // p1 of 0 or 1, or Pe = 1, counts as kappa 0 with variance 0 and does not set
            // hasValidData.
            if (Math.abs(pq) < 1e-15 || Math.abs(oneMinusPe) < 1e-15) {
                // 边缘情况，kappa设为0
                kappaValues[t] = 0;
                variances[t] = 0;
            } else {
                hasValidData = true;

                // 计算kappa
                kappaValues[t] = (po - pe) / oneMinusPe;

                // 计算方差
                double oneMinusP1 = 1 - p1;
                double oneMinusP2 = 1 - p2;
                // Example n = 4, trial A,A,B,B against standard A,B,B,B for category A: a = 1, b =
                // 1, c = 0, d = 2, p1 = 0.5, p2 = 0.25, Pe = 0.5, Po = 0.75, so kappa = 0.5. θ3 =
                // 0.5625, and variance = 0.1875/(4·0.25) = 0.1875.
                double theta3 = p1 * p2 * (p1 + p2) + oneMinusP1 * oneMinusP2 * (oneMinusP1 + oneMinusP2);
                double numerator = pe + pe * pe - theta3;
                double denominator = n * oneMinusPe * oneMinusPe;
                variances[t] = numerator / denominator;
                if (variances[t] < 0) variances[t] = 0;
            }
        }

        // 计算平均值和标准误差
        double avgKappa = 0;
        for (double v : kappaValues) avgKappa += v;
        avgKappa /= m;

        double totalVar = 0;
        for (double v : variances) totalVar += v;
        // Pooled like the other versus-standard methods: mean kappa over m trials and variance
        // Σvar/m².
        totalVar /= (m * m);

        double se = Math.sqrt(totalVar);

        // 返回单个类别的结果
        FleissKappaResult result = new FleissKappaResult();
        result.response = category;

        // Unlike the early exits, no valid trial or a zero se reports kappa 0 and se 0 rather than
        // "*".
        if (!hasValidData || Math.abs(se) < 1e-15 || Double.isNaN(se) || Double.isInfinite(se)) {
            result.kappa = formatDouble(0.0, decimalNum);
            result.seKappa = formatDouble(0.0, decimalNum);
            result.z = CANNOT_CALCULATE;
            result.p = CANNOT_CALCULATE;
        } else {
            double z = avgKappa / se;
            double pValue = 1.0 - NORMAL.cumulativeProbability(z);
            result.kappa = formatDouble(avgKappa, decimalNum);
            result.seKappa = formatDouble(se, decimalNum);
            result.z = formatDouble(z, decimalNum);
            result.p = formatDouble(pValue, decimalNum);
        }

        List<FleissKappaResult> results = new ArrayList<>();
        results.add(result);
        return results;
    }

    /**
     * V2版本：Fleiss Kappa系数（按类别，不合并，二元分类，多试验对标准值）
     * 
     * 每个试验：
     * p = (ΣX_i,0) / (2N) - 其中0列表示当前类别
     * Pe = p² + (1-p)²
     * K = (Po - Pe) / (1 - Pe)
     * 各试验kappa取平均，SE = sqrt(1/(M*m))
     *
     * @param trials      多个试验数据（m个试验，每个试验n个样品）
     * @param standards   标准值（n个样品）
     * @param category    当前计算的类别
     * @param decimalNum  保留小数位数
     * @return 单个类别的Kappa结果列表
     */
    public static List<FleissKappaResult> calculateFleissKappaVsStandardByCategoryV2(
            List<String[]> trials, String[] standards, String category, int decimalNum) {

        final int n = standards.length;     // 样品数量（被试数量）
        final int m = trials.size();        // 试验数量（评分者数量）
        // M is the first trial's length and is used only in se. trials.get(0) throws on an empty
        // list.
        final int M = trials.get(0).length; // 第一个试验的样品数

        double[] kappaValues = new double[m];
        double[] variances = new double[m];

        for (int t = 0; t < m; t++) {
            String[] trial = trials.get(t);

            // 构建评分矩阵：n个被试 × 2个类别（当前类别和其他）
            int[][] ratingMatrix = new int[n][2];

            // 每个被试被2个"评分者"评分（试验值和标准值）
            for (int i = 0; i < n; i++) {
                // 试验值（只区分当前类别和其他）
                if (trial[i].equals(category)) {
                    // Each row of ratingMatrix holds category and not-category counts from two
                    // raters, so every row sums to 2.
                    ratingMatrix[i][0]++;
                } else {
                    ratingMatrix[i][1]++;
                }
                // 标准值
                if (standards[i].equals(category)) {
                    ratingMatrix[i][0]++;
                } else {
                    ratingMatrix[i][1]++;
                }
            }

            // ΣX_i,0: 当前类别的总计数
            double sumCategory = 0;
            for (int i = 0; i < n; i++) {
                sumCategory += ratingMatrix[i][0];
            }

            // p = ΣX_i,0 / (N * 2)
            double p = sumCategory / (n * 2.0);

            double oneMinusP = 1 - p;

            // Pe = p² + (1-p)²
            double pe = p * p + oneMinusP * oneMinusP;

            // 计算P_o: [Σ_i Σ_j(X_ij*(X_ij-1))] / (n*n_raters)
            double poSum = 0;
            for (int i = 0; i < n; i++) {
                // With two raters the row term is 2 when trial and standard agree (x = 0 or 2) and
                // 0 when they split. po is therefore the share of samples that agree on membership
                // in the category.
                double x = ratingMatrix[i][0];
                // X_i,0*(X_i,0-1) + X_i,1*(X_i,1-1)，其中X_i,1 = 2 - X_i,0
                poSum += x * (x - 1) + (2 - x) * (2 - x - 1);
            }
            int nRaters = 2;
            // Example n = 2, trial A,B against standard A,A for category A: p = 3/4, Pe = 0.625
            // and po = 0.5, so kappa = (0.5 - 0.625)/0.375 ≈ -0.333. If every rating or none uses
            // the category, Pe = 1 and kappa is 0/0.
            double po = poSum / (n * nRaters);

            // 计算kappa
            kappaValues[t] = (po - pe) / (1.0 - pe);

            // 计算方差
            variances[t] = 2 * pe / (n * (1.0 - pe));
        }

        // 计算平均值
        double avgKappa = 0;
        for (double v : kappaValues) avgKappa += v;
        // Any non-finite trial kappa makes the mean non-finite and the whole result "*".
        avgKappa /= m;

        // 返回单个类别的结果
        FleissKappaResult result = new FleissKappaResult();
        result.response = category;

        // se ignores the per-trial variances and is sqrt(1/(M·m)); M = 10 and m = 3 give
        // sqrt(1/30) ≈ 0.1826.
        if (Double.isNaN(avgKappa) || Double.isInfinite(avgKappa)) {
            result.kappa = CANNOT_CALCULATE;
            result.seKappa = CANNOT_CALCULATE;
            result.z = CANNOT_CALCULATE;
            result.p = CANNOT_CALCULATE;
        } else {
            // SE = sqrt(1/(M*m))
            double se = Math.sqrt(1.0 / (M * m));
            // Z = Kappa / SE
            double z = avgKappa / se;
            // P值
            double pValue = 1.0 - NORMAL.cumulativeProbability(z);
            result.kappa = formatDouble(avgKappa, decimalNum);
            result.seKappa = formatDouble(se, decimalNum);
            result.z = formatDouble(z, decimalNum);
            result.p = formatDouble(pValue, decimalNum);
        }

        List<FleissKappaResult> results = new ArrayList<>();
        results.add(result);
        return results;
    }

    /**
     * 计算总体Fleiss Kappa系数
     * 基于全部类别的评分矩阵计算一个总体Kappa
     *
     * @param ratingMatrix  评分矩阵，行表示被试，列表示类别 [N][k]
     * @param categories    类别列表
     * @param n             每个被试接受的评分数
     * @param decimalNum    保留的小数位数
     * @param overAll       总体标签名称
     * @return 总体FleissKappaResult
     */
    public static FleissKappaResult calculateOverallFleissKappa(
            int[][] ratingMatrix,
            List<String> categories,
            int n,
            int decimalNum,
            String overAll) {

        final int N = ratingMatrix.length;     // 被试数量
        // m is the number of ratings per subject, and rows are taken to sum to m. That lets
        // Σx(x-1) be computed as Σx² - N·m.
        final int m = n;                       // 每个被试接受的评分数（不是类别数）
        final int k = categories.size();       // 类别数量

        // 1. 计算每个类别的$\bar{p}_j$
        double[] pj = new double[k];
        for (int j = 0; j < k; j++) {
            double sum = 0;
            for (int i = 0; i < N; i++) {
                sum += ratingMatrix[i][j];
            }
            pj[j] = sum / (N * (double)m);
        }

        // 2. 计算实际一致率：平均每个被试的一致比例
        // Po = (ΣX_ij*(X_ij-1)) / (m*(m-1)*N)，每行X_ij之和为m
        double poSum = 0;
        for (int i = 0; i < N; i++) {
            double rowSum = 0;
            for (int j = 0; j < k; j++) {
                rowSum += ratingMatrix[i][j] * ratingMatrix[i][j];
            }
            // Example N = 2, m = 3 with rows [3,0] and [1,2]: Σx² = 9 + 5 = 14, so po = (14 -
            // 6)/12 ≈ 0.667. Then pe = 20/36 and kappa = 0.25. With m = 1 the divisor is 0, kappa
            // becomes non-finite, and it prints as "*".
            poSum += rowSum;
        }
        // Po = (poSum - N*m) / (N*m*(m-1))
        double po = (poSum - N * m) / (N * m * (m - 1.0));

        // 3. 计算期望一致率 Pe
        double pe = 0;
        for (int j = 0; j < k; j++) {
            pe += pj[j] * pj[j];
        }

        // 4. 计算Kappa
        double kappa = (po - pe) / (1.0 - pe);

        // 5. 计算标准误差
        // var = 2/(N*m*(m-1)) * [(Σ_i p_i*q_i)² - Σ_i p_i*q_i*(q_i-p_i)] / (1-Pe)²
        double[] pjStar = new double[k];
        for (int j = 0; j < k; j++) {
            pjStar[j] = 1.0 - pj[j];
        }

        // 计算 Σ_i p_i*Q_i
        double sumPjPjStar = 0;
        for (int j = 0; j < k; j++) {
            sumPjPjStar += pj[j] * pjStar[j];
        }

        // 计算 Σ_i p_i*Q_i*(Q_i-p_i)
        double sumPjPjStarDiff = 0;
        for (int j = 0; j < k; j++) {
            sumPjPjStarDiff += pj[j] * pjStar[j] * (pjStar[j] - pj[j]);
        }

        double sumPjPjStarSq = sumPjPjStar * sumPjPjStar;
        double numerator = sumPjPjStarSq - sumPjPjStarDiff;
        // The Fleiss large-sample variance 2/(N·m·(m-1)) · [(ΣPQ)² - ΣPQ(Q-P)] / (1-Pe)² depends
        // only on marginal proportions, not on po. Pe = 1 makes it non-finite.
        double denominator = (1.0 - pe) * (1.0 - pe);

        // 缩放因子
        double variance = 2.0 / (N * m * (m - 1.0)) * numerator / denominator;

        // 确保方差非负
        if (variance < 0) {
            // A negative variance from rounding is clamped to 0 so that sqrt does not return NaN.
            variance = 0;
        }

        double se = Math.sqrt(variance);

        // 6. 创建结果对象
        FleissKappaResult result = new FleissKappaResult();
        result.response = overAll;  // 使用参数 overAll

        // 处理零方差和无效值
        if (Double.isNaN(kappa) || Double.isInfinite(kappa) ||
            Double.isNaN(se) || Double.isInfinite(se) || se < 1e-15) {
            // A non-finite kappa or se prints as "*" through formatDouble, while a finite
            // near-zero se still prints its digits.
            result.kappa = formatDouble(kappa, decimalNum);
            result.seKappa = formatDouble(se, decimalNum);
            result.z = CANNOT_CALCULATE;
            result.p = CANNOT_CALCULATE;
        } else {
            // 计算统计量
            double z = kappa / se;
            double pValue = 1.0 - NORMAL.cumulativeProbability(z);

            result.kappa = formatDouble(kappa, decimalNum);
            result.seKappa = formatDouble(se, decimalNum);
            result.z = formatDouble(z, decimalNum);
            result.p = formatDouble(pValue, decimalNum);
        }

        return result;
    }

    /**
     * 计算按类别汇总的Fleiss Kappa系数
     * 每个类别与其余类别构成二分类后计算Kappa（可能出现nan）
     *
     * @param ratingMatrix  评分矩阵，行表示被试，列表示类别 [N][k]
     * @param categories    类别列表
     * @param n             每个被试接受的评分数
     * @param decimalNum    保留的小数位数
     * @return 每个类别的FleissKappaResult列表
     */
    public static List<FleissKappaResult> calculateFleissKappaByCategoryOverall(
            int[][] ratingMatrix,
            List<String> categories,
            int n,
            int decimalNum) {

        final int N = ratingMatrix.length;     // 被试数量
        final int k = categories.size();       // 类别数量

        List<FleissKappaResult> results = new ArrayList<>();

        // 对每个类别计算Kappa
        for (int targetIdx = 0; targetIdx < k; targetIdx++) {
            String category = categories.get(targetIdx);

            // 构建二元评分矩阵：目标类别的评分 vs 其他类别的评分之和
            // 每个被试被n个评分者评分：目标类别count和其他类别count
            int[][] binaryMatrix = new int[N][2];

            // Each category becomes a two-column table of its own count and n minus that count, so
            // every row sums to n.
            for (int i = 0; i < N; i++) {
                // 列0: 目标类别被评为的count
                binaryMatrix[i][0] = ratingMatrix[i][targetIdx];
                // 列1: 其他所有类别被评为的总count = n - 目标类别count
                binaryMatrix[i][1] = n - ratingMatrix[i][targetIdx];
            }

            // 计算二元Kappa
            // p1 = 目标类别的平均比例
            double p1 = 0;
            for (int i = 0; i < N; i++) {
                p1 += binaryMatrix[i][0];
            }
            // p1 becomes the share of all N·n ratings given to the target category.
            p1 /= (N * n);
            // p2 = 其他类别的平均比例
            double p2 = 1.0 - p1;

            // 实际一致率：由每个被试两列计数的平方和计算
            double poSum = 0;
            for (int i = 0; i < N; i++) {
                // poSum collects x² + (n-x)² per subject. Subtracting N·n below removes self-pairs
                // and leaves the agreeing ordered pairs, as in calculateOverallFleissKappa with k
                // = 2.
                poSum += binaryMatrix[i][0] * binaryMatrix[i][0] + binaryMatrix[i][1] * binaryMatrix[i][1];
            }
            // Po = (poSum - N*n) / (N*n*(n-1))
            double po = (poSum - N * n) / (N * n * (n - 1.0));
            // 期望一致率
            double pe = p1 * p1 + p2 * p2;
            // Kappa
            double kappa = (po - pe) / (1.0 - pe);

            // 计算标准误差
            double sumPjPjStar = p1 * p2 + p2 * p1;
            // With two categories the difference term cancels to zero, and numerator = (2·p1·p2)²
            // = (1 - Pe)². So whenever p1 lies strictly between 0 and 1, the variance reduces to
            // 2/(N·n·(n-1)); N = 2 and n = 2 give 0.5 and se ≈ 0.7071.
            double sumPjPjStarDiff = p1 * p2 * (p2 - p1) + p2 * p1 * (p1 - p2);
            double sumPjPjStarSq = sumPjPjStar * sumPjPjStar;
            double numerator = sumPjPjStarSq - sumPjPjStarDiff;
            double denominator = (1.0 - pe) * (1.0 - pe);

            double variance = 2.0 / (N * n * (n - 1.0)) * numerator / denominator;
            if (variance < 0) variance = 0;
            double se = Math.sqrt(variance);

            // 计算统计量
            double z = se > 0 ? kappa / se : (Double.isNaN(se) ? Double.NaN : 0);
            // When p1 is 0 or 1, kappa and the variance are both 0/0, so se is NaN and z and p
            // stay NaN. An se of exactly 0 gives z = 0 and p = 0.5.
            double pValue = Double.isNaN(z) ? Double.NaN : 1.0 - NORMAL.cumulativeProbability(z);

            FleissKappaResult result = new FleissKappaResult();
            result.response = category;
            // Every field goes through formatDouble, so NaN values print as "*" rather than being
            // set to "*" directly as in calculateFleissKappa.
            result.kappa = formatDouble(kappa, decimalNum);
            result.seKappa = formatDouble(se, decimalNum);
            result.z = formatDouble(z, decimalNum);
            result.p = formatDouble(pValue, decimalNum);
            results.add(result);
        }

        return results;
    }
}
