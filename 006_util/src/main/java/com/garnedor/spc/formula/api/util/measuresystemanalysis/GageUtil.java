/*
 * Computes gage R&R figures in two ways. Control limits and a variance component are each found by
 * putting the BigDecimal arguments into a map and evaluating a fixed AviatorKit expression. A
 * two-way ANOVA table is built as four MsaTwoWayAnovaResult rows whose fields are strings: each
 * row's df is set first, then a helper stores Ss and derives Ms from that df, and F-values are
 * computed last from the stored Ms strings. An empty spec leaves df, Ms, F-values and the total Ss
 * as empty strings, while the part, operator and repeatability rows still get their Ss.
 */
package com.garnedor.spc.formula.api.util.measuresystemanalysis;

import com.garnedor.spc.formula.api.util.aviator.AviatorKit;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.measuresystemanalysis.dto.MsaTwoWayAnovaResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 量具R&R 相关计算公式类
 */
public class GageUtil {


    /**
     * R的控制上限
     *
     * @param rBar 极差均值
     * @param d4   D4
     * @return R的控制上限
     */
    public static Number rUcl(BigDecimal rBar, BigDecimal d4) {
        // The map keys must match the variable names in the expression string; with D4 = 2 and
        // rBar = 0.5 the expression gives 1.
        Map<String, Object> map = new HashMap<String, Object>() {{
            put("rBar", rBar);
            put("D4", d4);
        }};
        return AviatorKit.execute("D4 * rBar", map);
    }

    /**
     * R的控制下限
     *
     * @param rBar 极差均值
     * @param d3   D3
     * @return R的控制下限
     */
    public static Number rLcl(BigDecimal rBar, BigDecimal d3) {
        if (d3.equals("0.000")) {
            return new BigDecimal("0.000");
        }
        Map<String, Object> map = new HashMap<String, Object>() {{
            put("rBar", rBar);
            put("D3", d3);
        }};
        return AviatorKit.execute("D3 * rBar", map);
    }

    /**
     * X的控制上限
     *
     * @param xBar 单值极差均值
     * @param a2   A2
     * @param rBar 极差均值
     * @return X的控制上限
     */
    public static Number xUcl(BigDecimal xBar, BigDecimal a2, BigDecimal rBar) {
        Map<String, Object> map = new HashMap<String, Object>() {{
            put("xBar", xBar);
            put("A2", a2);
            put("rBar", rBar);
        }};
        // With xBar = 10, A2 = 0.5 and rBar = 2 this gives 10 + 0.5 × 2 = 11, and xLcl below gives
        // 9 from the same inputs.
        return AviatorKit.execute("xBar + A2 * rBar", map);
    }

    /**
     * X的控制下限
     *
     * @param xBar 单值极差均值
     * @param a2   A2
     * @param rBar 极差均值
     * @return X的控制下限
     */
    public static Number xLcl(BigDecimal xBar, BigDecimal a2, BigDecimal rBar) {
        Map<String, Object> map = new HashMap<String, Object>() {{
            put("xBar", xBar);
            put("A2", a2);
            put("rBar", rBar);
        }};
        return AviatorKit.execute("xBar - A2 * rBar", map);
    }

    /**
     * 方差组成
     *
     * @param ms          测量系统 MS(MS of part)
     * @param batchMs     batchMs(batchMs of part)
     * @param repetitions 重复测量研究中评价者个数
     * @return 方差组成
     */
    public static Number varianceComponent(BigDecimal ms, BigDecimal batchMs, BigDecimal repetitions) {
        Map<String, Object> map = new HashMap<String, Object>() {{
            put("ms", ms);
            put("batchMs", batchMs);
            put("repetitions", repetitions);
        }};
        // With ms = 5, batchMs = 1 and repetitions = 2 the component is (5 − 1) / 2 = 2.
        return AviatorKit.execute("(ms - batchMs) / repetitions", map);
    }


    /**
     * 可重复性和再现性的双因子ANOVA法 量具重复性和再现性方差分析表(二因子)
     * （方差分析法 终值）
     *
     * @param testerSs         测量人员平方和
     * @param batchSs          批量部件平方和
     * @param repetitionSs     重复平方和
     * @param error            《stage1》 X1
     * @param repetitionsForSample 《stage1》 X2
     * @param batchNum         部件数
     * @param spec             精确度
     * @return 方差分析表各行
     */
    public static List<MsaTwoWayAnovaResult> msaTwoWayAnova(BigDecimal testerSs, BigDecimal batchSs, BigDecimal repetitionSs,
                                                            BigDecimal error, BigDecimal repetitionsForSample, BigDecimal batchNum, String spec) {
        List<MsaTwoWayAnovaResult> twoWayANOVATable = new ArrayList<>();
        MsaTwoWayAnovaResult part = new MsaTwoWayAnovaResult();
        part.setResource("part");
        MsaTwoWayAnovaResult operator = new MsaTwoWayAnovaResult();
        operator.setResource("operator");
        MsaTwoWayAnovaResult repeatability = new MsaTwoWayAnovaResult();
        repeatability.setResource("repeatability");
        MsaTwoWayAnovaResult total = new MsaTwoWayAnovaResult();
        total.setResource("total");
        // 测量人员df
        BigDecimal operatorDf = repetitionsForSample.subtract(BigDecimal.ONE);
        // The df must be stored before the helper call, because the helper reads it back from the
        // row to derive Ms.
        operator.setDf(StringUtils.isEmpty(spec) ? "" : operatorDf.toPlainString());
        handleTwoWayANOVATableElement(operator, testerSs, spec);
        // 批量部件df
        BigDecimal partDf = batchNum.subtract(BigDecimal.ONE);
        part.setDf(StringUtils.isEmpty(spec) ? "" : partDf.toPlainString());
        handleTwoWayANOVATableElement(part, batchSs, spec);
        // 重复df
        BigDecimal repeatabilityDf = batchNum.multiply(error).multiply(repetitionsForSample.subtract(BigDecimal.ONE));
        repeatability.setDf(StringUtils.isEmpty(spec) ? "" : repeatabilityDf.toPlainString());
        handleTwoWayANOVATableElement(repeatability, repetitionSs, spec);
        // 总计df
        BigDecimal totalDf = batchNum.multiply(error).multiply(repetitionsForSample).subtract(BigDecimal.ONE);
        total.setDf(StringUtils.isEmpty(spec) ? "" : totalDf.toPlainString());
        // 总计Ss
        BigDecimal totalSs = Calc.getBigDecimal(part.getSs()).add(Calc.getBigDecimal(repeatability.getSs())).
                add(Calc.getBigDecimal(operator.getSs()));
        total.setSs(StringUtils.isEmpty(spec) ? "" : Calc.tidyDecimal(totalSs, 7, true).toPlainString());

        // F-value 部件
        BigDecimal partF = StringUtils.isEmpty(spec) ? null : Calc.getBigDecimal(part.getMs()).divide(Calc.getBigDecimal(repeatability.getMs()), 20, RoundingMode.HALF_UP);
        part.setfValue(StringUtils.isEmpty(spec) ? "" : Calc.tidyDecimal(partF, 3, true).toPlainString());
        // F-value 测量人员
        BigDecimal operatorF = StringUtils.isEmpty(spec) ? null : Calc.getBigDecimal(operator.getMs()).divide(Calc.getBigDecimal(repeatability.getMs()), 20, RoundingMode.HALF_UP);
        operator.setfValue(StringUtils.isEmpty(spec) ? "" : Calc.tidyDecimal(operatorF, 3, true).toPlainString());
        //twoWayANOVATable 装入
        twoWayANOVATable.add(part);
        twoWayANOVATable.add(operator);
        twoWayANOVATable.add(repeatability);
        twoWayANOVATable.add(total);
        return twoWayANOVATable;
    }

    /**
     * 计算并设置 Ss 与 Ms（Ms = Ss / df）
     *
     * @param map  方差分析表的一行，需已设置 df
     * @param Ss   平方和
     * @param spec 精确度，为空时 Ms 置空
     */
    private static void handleTwoWayANOVATableElement(MsaTwoWayAnovaResult map, BigDecimal Ss, String spec) {
        // Ss is stored whether or not spec is empty.
        BigDecimal partSs = Calc.tidyDecimal(Ss, 7, true);
        map.setSs(partSs.toPlainString());

        // When spec is empty the row's df is the empty string, so the division is skipped instead
        // of reading that df as a number.
        BigDecimal partMs = StringUtils.isEmpty(spec) ? null :
                Calc.tidyDecimal(partSs.divide(Calc.getBigDecimal(map.getDf()), 20, RoundingMode.HALF_UP), 7, true);
        map.setMs(StringUtils.isEmpty(spec) ? "" :
                partMs.toPlainString());
    }

}
