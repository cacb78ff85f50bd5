/*
 * Builds the mean/standard-deviation (X-bar and S) control chart results for an SPC analysis, plus
 * an EWMA chart of the subgroup means. processAnalysisForXbarS computes the centre lines, limits
 * and sigmas from the subgroups and the analysis parameters, and stores them as strings in a new
 * ControlChartDataVO. generateControlData and generateEwmaResult call it first and then read those
 * strings back. When the subgroup size type is "2" (variable size), limits are computed per
 * subgroup and stored as bracketed arrays: formatDecimalArray rounds them for display, and
 * parseDecimalArray turns them back into numbers for the abnormal-point checks. User-supplied
 * limits in the parameters take precedence over computed ones throughout.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.strategy;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.ControlChartDataVO;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.EWMAControlChartUtil;
import com.garnedor.spc.formula.api.util.quantity.QuantityCommonUtil;
import com.garnedor.spc.formula.api.util.quantity.SubgroupStatisticUtil;
import com.garnedor.spc.formula.api.util.quantity.XRControlChartUtil;
import com.garnedor.spc.formula.api.util.quantity.XSControlChartUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 均值-标准差控制图策略
 * <p>
 * S 图使用子组标准差；支持固定容量与变容量两种子组方式。
 */
@Service
@Scope("prototype")
@Lazy
public class XbarSChartStrategy extends ControlChartStrategy {

    /**
     * Both services are handed to the base class. The coefficient service is later reached through
     * getCoefficientService() to look up c4, B3 and B4 for each individual subgroup size in
     * variable mode.
     */
    public XbarSChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }

    /**
     * Runs the shared checks first, then requires at least two subgroups. Subgroup size type "2"
     * means variable size; any other value is treated as fixed size.
     */
    @Override
    public void dataCheck() {
        commonDataChecked();

        AnalysisParamDto param = getAnalysisParam();
        // In fixed mode the configured size must also be at least 2, because a subgroup standard
        // deviation needs two values; a non-numeric size makes parseInt throw before the count
        // check. In variable mode a single subgroup may still hold one value, and such subgroups
        // are skipped when S and sigmaGroup are computed.
        if (!"2".equals(param.getSubgroupSizeType())) {
            // 固定容量时要求至少 2 个子组，且子组容量不小于 2
            int subGroupNum = Integer.parseInt(param.getSubgroupSize());
            if (getNodeList().size() < 2 || subGroupNum < 2) {
                throw new RuntimeException("均值标准差图至少需要两个子组！");
            }
        } else {
            // 变容量：同样要求至少 2 个子组
            if (getNodeList().size() < 2) {
                throw new RuntimeException("均值标准差图至少需要两个子组！");
            }
        }
    }

    /**
     * Order matters: processAnalysisForXbarS must run before the getters below, because it puts
     * the ControlChartDataVO they read onto analysisResultVO. The result gets the X-bar
     * ControlData, then the S ControlData, then whatever the EWMA step appends. The abnormal
     * points of both charts are collected into one list.
     */
    @Override
    public void generateControlData(AnalysisResultVO analysisResultVO) {
        List<ControlData> controlDataList = new ArrayList<>();
        AnalysisParamDto param = getAnalysisParam();
        List<List<BigDecimal>> nodeValueList = getNodeBigList();
        List<AbnormalData> allAbnormalDataList = new ArrayList<>();

        // 执行分析并获取控制限
        processAnalysisForXbarS(nodeValueList, getTotalNodeBigList(), param, analysisResultVO);

        // 获取控制限和控制线（可能是数组或单个值）
        String ucl = analysisResultVO.getControlChartDataVO().getUcl();
        String lcl = analysisResultVO.getControlChartDataVO().getLcl();
        String cl = analysisResultVO.getControlChartDataVO().getCl();
        String ucls = analysisResultVO.getControlChartDataVO().getSucl();
        String lcls = analysisResultVO.getControlChartDataVO().getSlcl();
        String cls = analysisResultVO.getControlChartDataVO().getScl();
        String sigmaXBar = analysisResultVO.getControlChartDataVO().getSigmaXBar();
        String sigmaS = analysisResultVO.getControlChartDataVO().getSigmaS();
        String sigmaGroup = analysisResultVO.getControlChartDataVO().getSigmaGroup();

        // 判断控制限是否为数组格式（变容量场景）
        boolean isDifferentSize = ucl != null && ucl.trim().startsWith("[");
        // The two flags are independent. X-bar arrays exist only when the UCL was computed in
        // variable mode. S arrays exist only when no user S upper limit was given in variable
        // mode. So one chart can be in array form while the other holds single values.
        boolean isDifferentSizeS = ucls != null && ucls.trim().startsWith("[");

        // 格式化控制限和控制线
        String uclDecimal, lclDecimal;
        if (isDifferentSize) {
            // FLOOR on the upper limit and CEILING on the lower limit both move the rounded limits
            // toward the centre line, so the displayed band is never wider than the computed one.
            // Example with one decimal: UCL 6.816 becomes 6.8 and LCL 3.141 becomes 3.2. A custom
            // LCL carried in the LCL array is kept as given.
            uclDecimal = formatDecimalArray(ucl, param.getDecimalNum(), RoundingMode.FLOOR);
            lclDecimal = HussarUtils.isEmpty(param.getLcl())
                    ? formatDecimalArray(lcl, param.getDecimalNum(), RoundingMode.CEILING) : lcl;
        } else {
            uclDecimal = "";
            // A computed single-value limit is rounded inward to param.getDecimalNum() places,
            // FLOOR for upper and CEILING for lower. A user-supplied limit is passed through
            // exactly as entered, without rounding.
            if (HussarUtils.isEmpty(param.getUcl())) {
                uclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(ucl), param.getDecimalNum(), true, RoundingMode.FLOOR).toPlainString();
            } else {
                uclDecimal = ucl;
            }
            lclDecimal = "";
            if (HussarUtils.isEmpty(param.getLcl())) {
                lclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lcl), param.getDecimalNum(), true, RoundingMode.CEILING).toPlainString();
            } else {
                lclDecimal = lcl;
            }
        }
        String clDecimal = "";
        if (HussarUtils.isEmpty(param.getCl())) {
            // The X-bar centre line is always a single value in both modes, so it is never
            // formatted as an array. A computed CL is rounded with tidyDecimal's default mode
            // rather than inward.
            clDecimal = Calc.tidyDecimal(Calc.getBigDecimal(cl), param.getDecimalNum(), true).toPlainString();
        } else {
            clDecimal = cl;
        }

        String uclsDecimal, lclsDecimal;
        // The S limits follow the same rules. Their user values come from getUclr, getLclr and
        // getClr, the parameters that processAnalysisForXbarS treats as the S chart's own limits.
        // In the array branch the upper array is always computed, since S arrays are produced only
        // without a user upper S limit.
        if (isDifferentSizeS) {
            uclsDecimal = formatDecimalArray(ucls, param.getDecimalNum(), RoundingMode.FLOOR);
            lclsDecimal = HussarUtils.isEmpty(param.getLclr())
                    ? formatDecimalArray(lcls, param.getDecimalNum(), RoundingMode.CEILING) : lcls;
        } else {
            uclsDecimal = "";
            if (HussarUtils.isEmpty(param.getUclr())) {
                uclsDecimal = Calc.tidyDecimal(Calc.getBigDecimal(ucls), param.getDecimalNum(), true, RoundingMode.FLOOR).toPlainString();
            } else {
                uclsDecimal = ucls;
            }
            lclsDecimal = "";
            if (HussarUtils.isEmpty(param.getLclr())) {
                lclsDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lcls), param.getDecimalNum(), true, RoundingMode.CEILING).toPlainString();
            } else {
                lclsDecimal = lcls;
            }
        }
        String clsDecimal = "";
        if (isDifferentSizeS) {
            // Centre-line arrays are rounded HALF_UP, since they are not a boundary to move
            // inward. A custom CL carried in the array is kept as given.
            clsDecimal = HussarUtils.isEmpty(param.getClr())
                    ? formatDecimalArray(cls, param.getDecimalNum(), RoundingMode.HALF_UP) : cls;
        } else if (HussarUtils.isEmpty(param.getClr())) {
            clsDecimal = Calc.tidyDecimal(Calc.getBigDecimal(cls), param.getDecimalNum(), true).toPlainString();
        } else {
            clsDecimal = cls;
        }


        // 对 X-bar 数据源进行分析
        List<BigDecimal> xbarChartValueData = xbarChartAnalysis(nodeValueList);

        // 变容量均值图：控制限是数组，需要用变容量版本生成统计数据
        List<ChartStatistic> xBrStatisticList;
        if (isDifferentSize) {
            // 变容量均值图：使用专门的方法（按子组容量计算逐点sigma）
            List<BigDecimal> perPointSigma = new ArrayList<>();
            // sigmaGroup is parsed back from the string stored by the analysis step. The loop
            // repeats the per-subgroup sigma used there, so index i of perPointSigma matches index
            // i of the UCL/LCL arrays. Example: sigmaGroup 2.0 with subgroup sizes 4, 1 and 9
            // gives 1.0, 2.0 and about 0.667.
            BigDecimal sigmaGroupBd = new BigDecimal(sigmaGroup);

            // 从原始数据中获取每个子组的容量，计算其逐点 sigma
            for (List<BigDecimal> subgroup : nodeValueList) {
                int ni = subgroup.size();
                // 使用常规公式计算逐点 sigma：sigma_i = sigmaGroup / sqrt(ni)
                BigDecimal seSigma = sigmaGroupBd.divide(
                    CommonUtil.sqrt(new BigDecimal(ni), java.math.MathContext.DECIMAL128),
                    java.math.MathContext.DECIMAL128);
                perPointSigma.add(seSigma);
            }

            // The variable branch receives the raw, unrounded CL string and one sigma per
            // subgroup. The fixed branch passes the single sigmaXBar, derived from the chart's
            // single limits.
            xBrStatisticList = generateDataForUnfixed(xbarChartValueData, param, cl, perPointSigma, "1");
        } else {
            // 固定容量：使用常规版本
            xBrStatisticList = generateData(xbarChartValueData, param, cl, sigmaXBar, "1");
        }
        // The ControlData carries the display strings built above, so computed limits appear
        // rounded inward while user limits appear as entered.
        ControlData xbarControlData = generateControlData("1", xBrStatisticList, uclDecimal, clDecimal, lclDecimal, null);
        controlDataList.add(xbarControlData);

        // =================================均值标准差图数值处理==========================================
        List<BigDecimal> sChartValueData = sChartAnalysis(nodeValueList);

        // 变容量均值-标准差图：容量<2的子组标准差无效，置为null
        if (isDifferentSizeS) {
            // In variable S mode a subgroup with one value has no standard deviation. Its S point
            // is set to null so that it lines up with the null limit, the null CL and the null
            // per-point sigma at the same index.
            for (int i = 0; i < nodeValueList.size(); i++) {
                if (nodeValueList.get(i).size() < 2) {
                    sChartValueData.set(i, null);
                }
            }
        }

        // 变容量标准差图：控制限是数组，需要用变容量版本生成统计数据
        List<ChartStatistic> sStatisticList;
        if (isDifferentSizeS) {
            // 变容量标准差图：使用专门的方法
            List<BigDecimal> sPerPointSigma = new ArrayList<>();
            // 逐点 sigma 取 sigmaGroup * sqrt(1 - c4_i^2)；容量<2的子组保持 null
            BigDecimal sigmaGroupBd = new BigDecimal(sigmaGroup);
            for (List<BigDecimal> subgroup : nodeValueList) {
                int ni = subgroup.size();
                if (ni < 2) {
                    sPerPointSigma.add(null);
                    continue;
                }
                // Example: sigmaGroup 2.0 and a looked-up c4_i of 0.8 give 2.0 × √(1 − 0.64) =
                // 1.2. The coefficient lookup is keyed by the subgroup size as a string, as in
                // processAnalysisForXbarS.
                BigDecimal c4I = new BigDecimal(getCoefficientService().getCoefficientMap(String.valueOf(ni)).getCenterLineC4());
                sPerPointSigma.add(sigmaGroupBd.multiply(CommonUtil.sqrt(BigDecimal.ONE.subtract(c4I.multiply(c4I)), java.math.MathContext.DECIMAL128)));
            }
            // cls here is the raw array string, which may contain "null" entries for single-value
            // subgroups.
            sStatisticList = generateDataForUnfixed(sChartValueData, param, cls, sPerPointSigma, "5");
        } else {
            // 固定容量：使用常规版本
            sStatisticList = generateData(sChartValueData, param, cls, sigmaS, "5");
        }
        ControlData sControlData = generateControlData("5", sStatisticList, uclsDecimal, clsDecimal, lclsDecimal, null);
        controlDataList.add(sControlData);

        // ================================EWMA处理==================================================
        appendEwmaControlData(controlDataList, allAbnormalDataList, xbarChartValueData, param, cl,
                analysisResultVO.getControlChartDataVO().getSigmaGroup(), getSubgroupSizeForEwma(param));

        // =====================================异常分析===============================================
        List<AbnormalData> xBarAnalysisDataSourceList;
        // In variable mode the points are tested against the unrounded limit arrays parsed from
        // the analysis strings, with the rounded CL string as the centre. In fixed mode all three
        // values are the display strings, so a computed limit that was rounded inward is what
        // points are tested against.
        if (isDifferentSize) {
            // 变容量均值图：使用变容量版本的异常分析
            List<BigDecimal> uclBdList = parseDecimalArray(ucl);
            List<BigDecimal> lclBdList = parseDecimalArray(lcl);
            xBarAnalysisDataSourceList = generateAbnormalDataSourceForUnfixed(
                xBrStatisticList, uclBdList, lclBdList, clDecimal, "1");
        } else {
            // 固定容量：使用常规版本
            xBarAnalysisDataSourceList = generateAbnormalDataSource(xBrStatisticList, uclDecimal, lclDecimal, clDecimal, "1");
        }

        List<AbnormalData> sAnalysisDataSourceList;
        // Null entries in the parsed S arrays come from single-value subgroups and sit at the same
        // indexes as the null S points set above.
        if (isDifferentSizeS) {
            // 变容量标准差图：使用变容量版本的异常分析
            List<BigDecimal> uclsBdList = parseDecimalArray(ucls);
            List<BigDecimal> lclsBdList = parseDecimalArray(lcls);
            sAnalysisDataSourceList = generateAbnormalDataSourceForUnfixed(
                sStatisticList, uclsBdList, lclsBdList, clsDecimal, "5");
        } else {
            // 固定容量：使用常规版本
            sAnalysisDataSourceList = generateAbnormalDataSource(sStatisticList, uclsDecimal, lclsDecimal, clsDecimal, "5");
        }

        // Null or empty lists from either chart are skipped. X-bar points are added before S
        // points, after anything the EWMA step placed in the same list.
        if (HussarUtils.isNotEmpty(xBarAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(xBarAnalysisDataSourceList);
        }
        if (HussarUtils.isNotEmpty(sAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(sAnalysisDataSourceList);
        }

        // 设置结果
        analysisResultVO.setAbnormalData(allAbnormalDataList);
        analysisResultVO.setControlData(controlDataList);
    }

    /**
     * 格式化数组格式的小数字符串
     * 例如: "[6.816, 6.542, 6.503]" -> "[6.8, 6.5, 6.5]"
     *
     * @param arrayStr 数组格式字符串
     * @param decimalNum 保留小数位数
     * @param roundingMode 舍入模式
     * @return 格式化后的数组字符串
     */
    private String formatDecimalArray(String arrayStr, int decimalNum, RoundingMode roundingMode) {
        // Input that is null or does not start with "[" is returned unchanged. Tokens are split on
        // commas and trimmed. The literal token "null" is kept, and every other token must parse
        // as a BigDecimal. Example with one decimal and FLOOR: "[6.816,null,3.141]" becomes "[6.8,
        // null, 3.1]", always joined with ", ". Arrays written by processAnalysisForXbarS are
        // never empty, because they are built only from non-empty lists.
        if (arrayStr == null || !arrayStr.trim().startsWith("[")) {
            return arrayStr;
        }

        String inner = arrayStr.trim().substring(1, arrayStr.trim().length() - 1);
        String[] parts = inner.split(",");
        StringBuilder sb = new StringBuilder("[");

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();

            // The separator is added only after the first token, so position 0 never gets a
            // leading comma whether it holds null or a number.
            if ("null".equals(part)) {
                if (i > 0) sb.append(", ");
                sb.append("null");
            } else {
                BigDecimal val = new BigDecimal(part);
                val = Calc.tidyDecimal(val, decimalNum, true, roundingMode);
                if (i > 0) sb.append(", ");
                sb.append(val.toPlainString());
            }
        }

        sb.append("]");
        return sb.toString();
    }

    /**
     * 解析数组格式的小数字符串为 List<BigDecimal>
     *
     * @param arrayStr 数组格式字符串，如 "[20.0, 19.5, 21.2]"
     * @return BigDecimal 列表
     */
    private List<BigDecimal> parseDecimalArray(String arrayStr) {
        List<BigDecimal> result = new ArrayList<>();
        // A plain number becomes a one-element list, and null or blank input gives an empty list.
        // Example: "[20.0,null,19.5]" gives [20.0, null, 19.5]. Null entries keep their index, so
        // the list stays aligned with the subgroups.
        if (arrayStr == null || !arrayStr.trim().startsWith("[")) {
            // 如果不是数组格式，尝试作为单个数字解析
            if (arrayStr != null && !arrayStr.trim().isEmpty()) {
                result.add(new BigDecimal(arrayStr.trim()));
            }
            return result;
        }

        // 去掉方括号
        String inner = arrayStr.trim().substring(1, arrayStr.trim().length() - 1);
        // 按逗号分割
        String[] parts = inner.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if ("null".equals(trimmed)) {
                result.add(null);
            } else {
                result.add(new BigDecimal(trimmed));
            }
        }

        return result;
    }

    /**
     * Produces only the EWMA chart, but still runs the full processAnalysisForXbarS first, so the
     * result also receives a fresh ControlChartDataVO. The control and abnormal data on the result
     * are replaced with just the EWMA output.
     */
    @Override
    public void generateEwmaResult(AnalysisResultVO analysisResultVO) {
        List<ControlData> controlDataList = new ArrayList<>();
        List<AbnormalData> abnormalDataList = new ArrayList<>();
        AnalysisParamDto param = getAnalysisParam();
        List<List<BigDecimal>> nodeValueList = getNodeBigList();

        processAnalysisForXbarS(nodeValueList, getTotalNodeBigList(), param, analysisResultVO);
        List<BigDecimal> xbarChartValueData = xbarChartAnalysis(nodeValueList);

        appendEwmaControlData(controlDataList, abnormalDataList, xbarChartValueData, param,
                analysisResultVO.getControlChartDataVO().getCl(),
                analysisResultVO.getControlChartDataVO().getSigmaGroup(),
                getSubgroupSizeForEwma(param));

        analysisResultVO.setControlData(controlDataList);
        analysisResultVO.setAbnormalData(abnormalDataList);
    }

    /**
     * valueList holds the subgroups, and totalValueList holds every observation flattened. The
     * spec-limit counts, sigmaTotal and the default X-bar CL use the flat list; the sigma and
     * limit work uses the subgroups. All values are kept as local BigDecimals and written into one
     * ControlChartDataVO at the end.
     */
    private void processAnalysisForXbarS(List<List<BigDecimal>> valueList, List<BigDecimal> totalValueList, AnalysisParamDto params, AnalysisResultVO analysisResultVO) {
        BigDecimal USL;
        // USL and LSL stay null when not configured. The spec counts below are then null rather
        // than zero.
        if (StringUtils.isNotEmpty(params.getUsl())) {
            USL = new BigDecimal(params.getUsl());
        } else {
            USL = null;
        }

        BigDecimal LSL;
        if (StringUtils.isNotEmpty(params.getLsl())) {
            LSL = new BigDecimal(params.getLsl());
        } else {
            LSL = null;
        }

        // 获取系数（变容量时需要根据每个子组的容量单独计算）
        BigDecimal c4 = new BigDecimal(params.getControlCoefficient().getCenterLineC4());  // 中心线系数c4
        // The four coefficients come from the parameter's single ControlCoefficient and are used
        // only by the fixed-size formulas. Variable mode looks up c4, B3 and B4 per subgroup size
        // through the coefficient service instead.
        BigDecimal A3 = new BigDecimal(params.getControlCoefficient().getControlLimitA3());  // A3 (xbar-s图)
        // A B3 entry of "-" is read as 0, which gives a fixed-size lower S limit of zero.
        BigDecimal B3 = new BigDecimal(Objects.equals(params.getControlCoefficient().getControlLimitB3(), "-") ? "0" : params.getControlCoefficient().getControlLimitB3());
        BigDecimal B4 = new BigDecimal(params.getControlCoefficient().getControlLimitB4());

        BigDecimal ucl = null;
        BigDecimal lcl = null;
        BigDecimal ucls = null;
        BigDecimal lcls = null;

        // 计算 X-bar 图控制参数
        BigDecimal cl;
        // A user CL wins. Otherwise the CL comes from XRControlChartUtil.calculateTotalAvgXBar
        // over the flattened observations.
        if (!HussarUtils.isEmpty(params.getCl())) {
            cl = new BigDecimal(params.getCl());
        } else {
            cl = XRControlChartUtil.calculateTotalAvgXBar(totalValueList);
        }

        // 计算总体标准差
        BigDecimal sigmaTotal = com.garnedor.spc.formula.api.util.common.CommonUtil.calculateOverallSigma(totalValueList);

        // 计算组内标准差 sigmaGroup：各子组 s_i / c4_i 按自由度 (n_i - 1) 加权平均
        BigDecimal sbarNumerator = BigDecimal.ZERO;
        BigDecimal sbarDenominator = BigDecimal.ZERO;
        BigDecimal c4Sum = BigDecimal.ZERO;
        int validCount = 0;
        // Subgroups with fewer than two values are left out of the sums, c4Sum and validCount.
        // Example: sizes 3 and 5 with s_i/c4_i of 1.2 and 1.0 give (2×1.2 + 4×1.0)/(2+4) = 6.4/6 ≈
        // 1.067. If no subgroup has two values, the denominator stays 0 and sigmaGroup is zero, so
        // the per-subgroup limits built from it collapse onto their centre lines.
        for (List<BigDecimal> subgroup : valueList) {
            int ni = subgroup.size();
            if (ni >= 2) {
                BigDecimal stdevI = Calc.getBigDecimal(CommonUtil.getStdev(subgroup));
                BigDecimal c4I = new BigDecimal(getCoefficientService().getCoefficientMap(String.valueOf(ni)).getCenterLineC4());
                BigDecimal sigmaI = stdevI.divide(c4I, java.math.MathContext.DECIMAL128);
                BigDecimal dfI = new BigDecimal(ni - 1);
                sbarNumerator = sbarNumerator.add(dfI.multiply(sigmaI, java.math.MathContext.DECIMAL128), java.math.MathContext.DECIMAL128);
                sbarDenominator = sbarDenominator.add(dfI);
                c4Sum = c4Sum.add(c4I);
                validCount++;
            }
        }
        BigDecimal sigmaGroup = sbarDenominator.compareTo(BigDecimal.ZERO) > 0
                ? sbarNumerator.divide(sbarDenominator, java.math.MathContext.DECIMAL128)
                : BigDecimal.ZERO;

        // 变容量S中心线计算：CL_i = sigmaGroup * c4_i，总体均值为 sigmaGroup * avg(c4_i)
        BigDecimal clGroup;
        // Example for variable size: c4_i values 0.9 and 0.94 over two valid subgroups average
        // 0.92, so sigmaGroup 2.0 gives a representative S CL of 1.84. In fixed mode the
        // configured c4 is used directly.
        if ("2".equals(params.getSubgroupSizeType())) {
            clGroup = validCount > 0
                    ? sigmaGroup.multiply(c4Sum.divide(new BigDecimal(validCount), java.math.MathContext.DECIMAL128), java.math.MathContext.DECIMAL128)
                    : BigDecimal.ZERO;
        } else {
            clGroup = sigmaGroup.multiply(c4);
        }

        BigDecimal cls;
        // A user S centre line replaces the computed one. It is also what the fixed-size X-bar and
        // S limit calculations below receive.
        if (!HussarUtils.isEmpty(params.getClr())) {
            cls = new BigDecimal(params.getClr());
        } else {
            cls = clGroup;
        }

        // 变容量时：计算每个子组的控制限（使用数组）
        List<BigDecimal> uclList = new ArrayList<>();
        List<BigDecimal> lclList = new ArrayList<>();

        // A user UCL skips the per-subgroup loop, so uclList stays empty and the X-bar limits are
        // later stored as single values.
        if (!HussarUtils.isEmpty(params.getUcl())) {
            ucl = new BigDecimal(params.getUcl());
        } else {
            // In variable mode there is one UCL/LCL pair per subgroup, including single-value
            // subgroups, with σ_i = sigmaGroup/√n_i. Example: CL 10, sigmaGroup 2 and n_i 4 give
            // σ_i 1 and limits 13 and 7. The list averages become the representative ucl and lcl,
            // which later feed sigmaXBar.
            if ("2".equals(params.getSubgroupSizeType())) {
                // 变容量：计算每个子组的UCL/LCL
                for (List<BigDecimal> subgroup : valueList) {
                    int ni = subgroup.size();
                    // 使用常规方法计算 sigma
                    BigDecimal seSigma = sigmaGroup.divide(CommonUtil.sqrt(new BigDecimal(ni), java.math.MathContext.DECIMAL128), java.math.MathContext.DECIMAL128);
                    BigDecimal subgroupUcl = cl.add(new BigDecimal("3").multiply(seSigma));
                    BigDecimal subgroupLcl = cl.subtract(new BigDecimal("3").multiply(seSigma));
                    uclList.add(subgroupUcl);
                    lclList.add(subgroupLcl);
                }
                // 取平均值作为代表值
                ucl = uclList.stream().reduce(BigDecimal.ZERO, BigDecimal::add).divide(new BigDecimal(uclList.size()), java.math.MathContext.DECIMAL128);
                lcl = lclList.stream().reduce(BigDecimal.ZERO, BigDecimal::add).divide(new BigDecimal(lclList.size()), java.math.MathContext.DECIMAL128);
            } else {
                // 固定容量：使用常规方法计算
                ucl = XSControlChartUtil.calculateXBarChartUCL(cl, A3, cls);
            }
        }
        if (!HussarUtils.isEmpty(params.getLcl())) {
            lcl = new BigDecimal(params.getLcl());
            fillNonNull(lclList, lcl);
        } else {
            // In variable mode with no user LCL, lcl was already set by the averaging in the UCL
            // branch above, unless a user UCL skipped that branch.
            if (!"2".equals(params.getSubgroupSizeType())) {
                lcl = XSControlChartUtil.calculateXBarChartLCL(cl, A3, cls);
            } else if (lcl == null) {
                // This branch is reached only after a user UCL. The LCL is the mean of CL − 3σ_i
                // over all subgroups, but no LCL array is written, because uclList stayed empty.
                BigDecimal lclSum = BigDecimal.ZERO;
                for (List<BigDecimal> subgroup : valueList) {
                    BigDecimal seSigma = sigmaGroup.divide(CommonUtil.sqrt(new BigDecimal(subgroup.size()), java.math.MathContext.DECIMAL128), java.math.MathContext.DECIMAL128);
                    lclSum = lclSum.add(cl.subtract(new BigDecimal("3").multiply(seSigma)));
                }
                lcl = lclSum.divide(new BigDecimal(valueList.size()), java.math.MathContext.DECIMAL128);
            }
        }

        List<BigDecimal> sUclList = new ArrayList<>();
        List<BigDecimal> sLclList = new ArrayList<>();
        List<BigDecimal> sClList = new ArrayList<>();
        // With a user upper S limit, no per-subgroup S arrays are built, so the S chart keeps
        // single values even in variable mode. The lower limit is then the user value, or B3-based
        // for fixed size, or the averaged per-size value below for variable size.
        if (!HussarUtils.isEmpty(params.getUclr())) {
            ucls = new BigDecimal(params.getUclr());
            if (!HussarUtils.isEmpty(params.getLclr())) {
                lcls = new BigDecimal(params.getLclr());
            } else {
                if (!"2".equals(params.getSubgroupSizeType())) {
                    lcls = XSControlChartUtil.calculateSChartLCL(B3, cls);
                } else {
                    // 变容量：LCL 取各有效子组 sigmaGroup * c4_i * B3_i 的平均值
                    BigDecimal lclsSum = BigDecimal.ZERO;
                    int lclsCount = 0;
                    for (List<BigDecimal> subgroup : valueList) {
                        int ni = subgroup.size();
                        if (ni < 2) {
                            continue;
                        }
                        ControlCoefficient coef = getCoefficientService().getCoefficientMap(String.valueOf(ni));
                        String b3Str = coef.getControlLimitB3();
                        // A B3 table entry that is null or "-" counts as 0, so that subgroup
                        // contributes a zero lower limit to the average.
                        BigDecimal b3I = (b3Str != null && !"-".equals(b3Str)) ? new BigDecimal(b3Str) : BigDecimal.ZERO;
                        lclsSum = lclsSum.add(sigmaGroup.multiply(new BigDecimal(coef.getCenterLineC4())).multiply(b3I));
                        lclsCount++;
                    }
                    lcls = lclsCount > 0 ? lclsSum.divide(new BigDecimal(lclsCount), java.math.MathContext.DECIMAL128) : BigDecimal.ZERO;
                }
            }
        } else {
            // The three lists stay index-aligned with the subgroups, with null for single-value
            // subgroups. cl_i uses sigmaGroup, not a user CL. Example: sigmaGroup 2.0, c4_i 0.9,
            // B4_i 1.8 and B3_i 0.2 give CL_i 1.8, UCL_i 3.24 and LCL_i 0.36.
            if ("2".equals(params.getSubgroupSizeType())) {
                // 变容量：计算每个子组的UCL/LCL
                for (List<BigDecimal> subgroup : valueList) {
                    int ni = subgroup.size();
                    if (ni < 2) {
                        sUclList.add(null);
                        sLclList.add(null);
                        sClList.add(null);
                        continue;
                    }
                    ControlCoefficient coef = getCoefficientService().getCoefficientMap(String.valueOf(ni));
                    BigDecimal c4_i = new BigDecimal(coef.getCenterLineC4());
                    BigDecimal b4_i = new BigDecimal(coef.getControlLimitB4());
                    String b3_str = coef.getControlLimitB3();
                    BigDecimal b3_i = (b3_str != null && !"-".equals(b3_str)) ? new BigDecimal(b3_str) : BigDecimal.ZERO;
                    // CL_i = sigmaGroup * c4_i，然后 UCL_i = CL_i * B4_i, LCL_i = CL_i * B3_i
                    BigDecimal cl_i = sigmaGroup.multiply(c4_i);
                    sUclList.add(cl_i.multiply(b4_i));
                    sLclList.add(cl_i.multiply(b3_i));
                    sClList.add(cl_i);
                }
                // 取平均值作为代表（过滤null）
                if (sUclList.stream().anyMatch(Objects::nonNull)) {
                    // The representative values average only the non-null entries. If every
                    // subgroup has a single value, both are set to zero instead.
                    ucls = sUclList.stream().filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add)
                            .divide(new BigDecimal(sUclList.stream().filter(Objects::nonNull).count()), java.math.MathContext.DECIMAL128);
                    lcls = sLclList.stream().filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add)
                            .divide(new BigDecimal(sLclList.stream().filter(Objects::nonNull).count()), java.math.MathContext.DECIMAL128);
                } else {
                    ucls = BigDecimal.ZERO;
                    lcls = BigDecimal.ZERO;
                }
                // User lower and centre S values are applied after the averaging. The
                // representative lcls then becomes the user value while ucls stays the computed
                // average, and both lists are handed to fillNonNull with the user value.
                if (!HussarUtils.isEmpty(params.getLclr())) {
                    lcls = new BigDecimal(params.getLclr());
                    fillNonNull(sLclList, lcls);
                }
                if (!HussarUtils.isEmpty(params.getClr())) {
                    fillNonNull(sClList, cls);
                }
            } else {
                // 固定容量：使用常规方法计算
                ucls = XSControlChartUtil.calculateSChartUCL(B4, cls);
                if (!HussarUtils.isEmpty(params.getLclr())) {
                    lcls = new BigDecimal(params.getLclr());
                } else {
                    lcls = XSControlChartUtil.calculateSChartLCL(B3, cls);
                }
            }
        }

        // 【sigma分离】计算X-bar图的sigma（使用UCL-LCL）
        BigDecimal sigmaXBar = CommonUtil.calculateChartStdev(ucl, lcl, cl);
        // 【sigma分离】计算S图的sigma（使用UCL-LCL）
        BigDecimal sigmaS = CommonUtil.calculateChartStdev(ucls, lcls, cls);
        // batchCount is the number of subgroups, not the number of observations.
        int batchCount = valueList.size();
        // 计算SPEC异常数
        Long belowLslCount = LSL != null ? totalValueList.stream().filter(data -> data.compareTo(LSL) < 0).count() : null;
        // Only observations strictly below LSL or strictly above USL are counted; a value equal to
        // a limit is not.
        Long aboveUslCount = USL != null ? totalValueList.stream().filter(data -> data.compareTo(USL) > 0).count() : null;

        // 存储分析结果
        ControlChartDataVO controlChartDataVO = new ControlChartDataVO();

        // 变容量：使用数组格式；固定容量：使用单个值
        if ("2".equals(params.getSubgroupSizeType()) && !uclList.isEmpty()) {
            // Arrays are joined with "," and no spaces, for example "[13,11.5]". Otherwise the
            // representative or user single values are written.
            controlChartDataVO.setUcl(uclList.stream().map(BigDecimal::toPlainString).collect(Collectors.joining(",", "[", "]")));
            controlChartDataVO.setLcl(lclList.stream().map(BigDecimal::toPlainString).collect(Collectors.joining(",", "[", "]")));
        } else {
            controlChartDataVO.setUcl(ucl.toPlainString());
            controlChartDataVO.setLcl(lcl.toPlainString());
        }
        controlChartDataVO.setCl(cl.toPlainString());
        // S图：变容量时使用数组格式，固定容量时使用单个值
        if ("2".equals(params.getSubgroupSizeType()) && !sUclList.isEmpty()) {
            // Single-value subgroups are written as the token "null", which formatDecimalArray and
            // parseDecimalArray read back as null.
            controlChartDataVO.setSucl(sUclList.stream().map(v -> v != null ? v.toPlainString() : "null").collect(Collectors.joining(",", "[", "]")));
            controlChartDataVO.setSlcl(sLclList.stream().map(v -> v != null ? v.toPlainString() : "null").collect(Collectors.joining(",", "[", "]")));
            controlChartDataVO.setScl(sClList.stream().map(v -> v != null ? v.toPlainString() : "null").collect(Collectors.joining(",", "[", "]")));
        } else {
            controlChartDataVO.setSucl(ucls.toPlainString());
            controlChartDataVO.setSlcl(lcls.toPlainString());
            controlChartDataVO.setScl(cls.toPlainString());
        }
        // 【sigma分离】X-bar图使用sigmaXBar，S图使用sigmaS
        controlChartDataVO.setSigmaXBar(sigmaXBar.toPlainString());
        // Both sigmas come from the representative limits, which are averaged in variable mode.
        // generateControlData uses them only for fixed-size charts; variable-size charts use
        // per-point sigmas built from sigmaGroup.
        controlChartDataVO.setSigmaS(sigmaS.toPlainString());
        controlChartDataVO.setBatchCount(batchCount);
        controlChartDataVO.setSigmaGroup(sigmaGroup.toPlainString());
        controlChartDataVO.setSigmaTotal(sigmaTotal.toPlainString());  // 设置总体标准差
        controlChartDataVO.setAboveUslCount(aboveUslCount);
        controlChartDataVO.setBelowLslCount(belowLslCount);
        analysisResultVO.setControlChartDataVO(controlChartDataVO);
    }

    /**
     * 获取 s 图的值
     *
     * @param nodeValueList 每个子组的数值集合
     * @return 子组 S 值列表
     */
    private List<BigDecimal> sChartAnalysis(List<List<BigDecimal>> nodeValueList) {
        return SubgroupStatisticUtil.calculateSubgroupStdevList(nodeValueList);
    }

    /**
     * Computes the EWMA centre line and the per-point sigma list, then hands them to the
     * six-argument overload, which builds the chart. The smoothing weight r defaults to 0.2 when
     * the parameter is empty.
     */
    private void appendEwmaControlData(List<ControlData> controlDataList,
                                       List<AbnormalData> abnormalDataList,
                                       List<BigDecimal> xbarChartValueData,
                                       AnalysisParamDto param,
                                       String cl,
                                       String sigmaGroup,
                                       int subgroupSize) {
        BigDecimal ewmaR = HussarUtils.isNotEmpty(param.getEwmaR()) ? param.getEwmaR() : new BigDecimal("0.2");
        BigDecimal centerLine;
        List<BigDecimal> sigmaZList;

        if ("2".equals(param.getSubgroupSizeType())) {
            // 变容量场景：使用所有单值数据的总均值作为中心线
            List<BigDecimal> allObservations = new ArrayList<>();
            List<List<BigDecimal>> nodeBigList = getNodeBigList();
            for (List<BigDecimal> subgroup : nodeBigList) {
                allObservations.addAll(subgroup);
            }
            // The grand mean weights every observation equally. Example: subgroups {1, 2, 3} and
            // {7} give 13/4 = 3.25, whereas the mean of the subgroup means would be 4.5.
            centerLine = CommonUtil.getAverage(allObservations);
            // 使用合并标准差 σ̂_pooled
            BigDecimal sigma = QuantityCommonUtil.calculateWithinGroupStdevPooled(nodeBigList, true);

            // 递推计算每个子组的 VI(i)
            // VI(0) = r^2 * sigma^2 / n_0
            // VI(i) = r^2 * sigma^2 / n_i + (1-r)^2 * VI(i-1)
            sigmaZList = new ArrayList<>();
            BigDecimal ewmaRsq = ewmaR.multiply(ewmaR, java.math.MathContext.DECIMAL128);
            BigDecimal oneMinusR = BigDecimal.ONE.subtract(ewmaR);
            BigDecimal oneMinusRSq = oneMinusR.multiply(oneMinusR, java.math.MathContext.DECIMAL128);
            BigDecimal sigmaSq = sigma.multiply(sigma, java.math.MathContext.DECIMAL128);

            // vPrev starts at zero, so the first term reduces to r²σ²/n₀. Example: r 0.2, σ 1 and
            // two subgroups of 4 give V 0.01 then 0.01 + 0.64×0.01 = 0.0164, so the sigmas are 0.1
            // and about 0.128.
            BigDecimal vPrev = BigDecimal.ZERO;
            for (int i = 0; i < nodeBigList.size(); i++) {
                int ni = nodeBigList.get(i).size();
                BigDecimal vCurr = ewmaRsq.multiply(sigmaSq, java.math.MathContext.DECIMAL128)
                        .divide(new BigDecimal(ni), java.math.MathContext.DECIMAL128)
                        .add(oneMinusRSq.multiply(vPrev, java.math.MathContext.DECIMAL128), java.math.MathContext.DECIMAL128);
                sigmaZList.add(CommonUtil.sqrt(vCurr, java.math.MathContext.DECIMAL128));
                vPrev = vCurr;
            }
        } else {
            // 固定容量场景：使用总体 X-bar 图均值作为中心线
            centerLine = XRControlChartUtil.calculateTotalAvgXBar(xbarChartValueData);
            // 使用合并标准差 σ̂_pooled
            BigDecimal sigma = QuantityCommonUtil.calculateWithinGroupStdevPooled(getNodeBigList(), true);
            // For fixed size, the utility returns one sigma per subgroup mean from the constant
            // subgroup size and the pooled sigma.
            sigmaZList = EWMAControlChartUtil.calculateSigmaZListForSubgroup(sigma, ewmaR, subgroupSize, xbarChartValueData.size());
        }

        appendEwmaControlData(controlDataList, abnormalDataList, xbarChartValueData, param, centerLine.toPlainString(), sigmaZList);
    }

    /**
     * Fixed mode parses the configured size. Variable mode uses the average subgroup size, rounded
     * down with a floor of 1. For example, 23 observations over 5 subgroups gives 4, and no
     * subgroups gives 1.
     */
    private int getSubgroupSizeForEwma(AnalysisParamDto param) {
        if ("2".equals(param.getSubgroupSizeType())) {
            int groupCount = getNodeBigList().size();
            if (groupCount == 0) {
                return 1;
            }
            return Math.max(1, getTotalNodeBigList().size() / groupCount);
        }
        return Integer.parseInt(param.getSubgroupSize());
    }


}
