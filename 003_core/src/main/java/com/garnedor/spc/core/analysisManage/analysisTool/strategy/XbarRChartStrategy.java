/*
 * Builds the Xbar-R chart pair, plus an EWMA chart of subgroup means, from subgrouped
 * measurements, for both fixed and varying subgroup sizes (subgroupSizeType "2").
 * processAnalysisForXbarR computes every centre line, limit and sigma once and stores them as
 * strings on the result's ControlChartDataVO. generateControlData and generateEwmaResult then read
 * those strings back to build chart points and abnormal-pattern sources. With varying sizes,
 * limits are written as bracketed lists with one entry per subgroup, and the two private array
 * helpers format and parse them. The inherited analysis parameters and node lists are read
 * throughout and must be set before any public method runs.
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
import com.garnedor.spc.formula.api.util.quantity.XRControlChartUtil;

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
 * Xbar-R控制图策略实现类
 * 实现Xbar-R控制图的分析逻辑
 * 包含均值图(Xbar)和极差图(R)的完整分析流程
 *
 */
@Service
@Scope("prototype")
@Lazy
public class XbarRChartStrategy extends ControlChartStrategy {

    /**
     * 构造函数
     * 依赖注入必要的服务
     *
     * @param spcService         SPC核心服务
     * @param coefficientService 控制系数服务
     */
    public XbarRChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        // The prototype scope gives each lookup its own instance, so the analysis state kept by
        // the base class is not shared between concurrent analyses.
        super(spcService, coefficientService);
    }

    /**
     * Checks data validity for Xbar-R chart analysis
     *
     * <p>验证Xbar-R图所需的基本条件：
     * <ul>
     *   <li>基本数据检查（通用）</li>
     *   <li>至少需要2个子组</li>
     *   <li>固定子组时子组样本量至少为2</li>
     * </ul>
     *
     * @throws RuntimeException if data is insufficient
     */
    @Override
    public void dataCheck() {
        // The shared checks run first, so the size rules below only apply to input that already
        // passes them.
        commonDataChecked();
        AnalysisParamDto param = getAnalysisParam();
        // In fixed-size mode the configured size must parse as an integer (Integer.parseInt throws
        // NumberFormatException otherwise) and be at least 2, because a one-value subgroup has no
        // range.
        if (!"2".equals(param.getSubgroupSizeType())) {
            int subGroupNum = Integer.parseInt(param.getSubgroupSize());
            if (getNodeList().size() < 2 || subGroupNum < 2) {
                throw new RuntimeException("均值极差图至少需要两个子组！");
            }
        } else {
            // With varying sizes no single size is configured, so only the subgroup count is
            // checked here; single-value subgroups are handled later by nulling their R points.
            if (getNodeList().size() < 2) {
                throw new RuntimeException("均值极差图至少需要两个子组！");
            }
        }
    }

    /**
     * Generates control chart data for Xbar-R charts
     * <p>
     * 这是Xbar-R控制图分析的核心方法，完成以下任务：
     * <ol>
     *   <li>计算Xbar图和R图的控制线</li>
     *   <li>生成控制图数据</li>
     *   <li>进行异常模式分析</li>
     * </ol>
     * <p>
     * 分析流程：
     * <ul>
     *   <li>1. 获取分析参数和节点数据</li>
     *   <li>2. 计算Xbar图和R图统计量</li>
     *   <li>3. 生成Xbar图和R图的控制图数据</li>
     *   <li>4. 生成EWMA控制图数据</li>
     *   <li>5. 进行异常模式分析并设置分析结果</li>
     * </ul>
     *
     * @param analysisResultVO 分析结果对象
     */
    @Override
    public void generateControlData(AnalysisResultVO analysisResultVO) {
        // All points and limits come from the VO strings filled by the next call, so that call
        // must stay first.
        List<ControlData> controlDataList = new ArrayList<>();
        AnalysisParamDto param = getAnalysisParam();
        List<List<BigDecimal>> nodeValueList = getNodeBigList();
        // This list is handed to the EWMA step before the Xbar and R sources are added, so any
        // entries the EWMA step records come first in the final abnormal list.
        List<AbnormalData> allAbnormalDataList = new ArrayList<>();

        // 1. Calculate all core statistics and store them in analysisResultVO
        processAnalysisForXbarR(nodeValueList, getTotalNodeBigList(), param, analysisResultVO);

        // 2. Retrieve all key statistical values from analysisResultVO
        String ucl = analysisResultVO.getControlChartDataVO().getUcl();
        String lcl = analysisResultVO.getControlChartDataVO().getLcl();
        String cl = analysisResultVO.getControlChartDataVO().getCl();
        String uclr = analysisResultVO.getControlChartDataVO().getRucl();
        String lclr = analysisResultVO.getControlChartDataVO().getRlcl();
        String clr = analysisResultVO.getControlChartDataVO().getRcl();
        String sigmaXBar = analysisResultVO.getControlChartDataVO().getSigmaXBar();
        String sigmaR = analysisResultVO.getControlChartDataVO().getSigmaR();
        String sigmaGroup = analysisResultVO.getControlChartDataVO().getSigmaGroup();

        //判断UCL,LCL,UCLR,LCLR是否为数组（不定子组模式）
        boolean isDifferentSize = ucl != null && ucl.trim().startsWith("[");
        boolean isDifferentSizeR = uclr != null && uclr.trim().startsWith("[");

        // UCL、LCL如果没有自定义的，需要按照配置的小数点位数处理；如果是数组（不定子组），逐个元素格式化
        String uclDecimal;
        String lclDecimal;
        // A UCL array is built only when no custom UCL was given. A custom LCL carried in the
        // LCL array is kept as given.
        if (isDifferentSize) {
            // 不定子组模式：UCL取整向下，LCL取整向上
            uclDecimal = formatDecimalArray(ucl, param.getDecimalNum(), RoundingMode.FLOOR);
            // Upper limits are floored and lower limits are ceiled, so rounding can only pull a
            // computed limit toward the centre line; with FLOOR at 2 places, 10.4567 becomes
            // 10.45, and with CEILING 5.1231 becomes 5.13.
            lclDecimal = HussarUtils.isEmpty(param.getLcl())
                    ? formatDecimalArray(lcl, param.getDecimalNum(), RoundingMode.CEILING) : lcl;
        } else {
            uclDecimal = "";
            // A user-entered limit is shown as typed; only computed limits are reformatted to
            // decimalNum places.
            if (HussarUtils.isEmpty(param.getUcl())) {
                // UCL取整方式：向下取整
                uclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(ucl),
                                Integer.valueOf(param.getDecimalNum()),
                                true, RoundingMode.FLOOR)
                        .toPlainString();
            } else {
                uclDecimal = ucl;
            }
            lclDecimal = "";
            if (HussarUtils.isEmpty(param.getLcl())) {
                // LCL取整方式：向上取整
                lclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lcl),
                                Integer.valueOf(param.getDecimalNum()),
                                true, RoundingMode.CEILING)
                        .toPlainString();
            } else {
                lclDecimal = lcl;
            }
        }

        // CL如果没有自定义的，需要按照配置的小数点位数处理
        String clDecimal ="";
        if (HussarUtils.isEmpty(param.getCl())) {
            // The centre line is always a single value, even with varying sizes, because it is the
            // grand mean or a custom value; it uses tidyDecimal's default rounding, not floor or
            // ceiling.
            clDecimal = Calc.tidyDecimal(Calc.getBigDecimal(cl), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
        }else{
            clDecimal = cl;
        }

        // UCLR、LCLR如果没有自定义的，需要按照配置的小数点位数处理；如果是数组（不定子组），逐个元素格式化
        String uclrDecimal;
        String lclrDecimal;
        if (isDifferentSizeR) {
            // 不定子组模式：UCLR取整向下，LCLR取整向上
            uclrDecimal = formatDecimalArray(uclr, param.getDecimalNum(), RoundingMode.FLOOR);
            lclrDecimal = HussarUtils.isEmpty(param.getLclr())
                    ? formatDecimalArray(lclr, param.getDecimalNum(), RoundingMode.CEILING) : lclr;
        } else {
            uclrDecimal = "";
            if (HussarUtils.isEmpty(param.getUclr())) {
                // UCLR取整方式：向下取整
                uclrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(uclr),
                                Integer.valueOf(param.getDecimalNum()),
                                true, RoundingMode.FLOOR)
                        .toPlainString();
            } else {
                uclrDecimal = uclr;
            }
            lclrDecimal = "";
            if (HussarUtils.isEmpty(param.getLclr())) {
                // LCLR取整方式：向上取整
                lclrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lclr),
                                Integer.valueOf(param.getDecimalNum()),
                                true, RoundingMode.CEILING)
                        .toPlainString();
            } else {
                lclrDecimal = lclr;
            }
        }

        // CLR如果没有自定义的，需要按照配置的小数点位数处理
        String clrDecimal ="";
        // When UCLR is a list the R centre line is a list too, with "null" for one-value
        // subgroups; formatDecimalArray keeps those entries, and a custom CLR list is left
        // unformatted.
        if(isDifferentSizeR){
            // 不定子组模式：CLR取四舍五入
            clrDecimal = HussarUtils.isEmpty(param.getClr())
                    ? formatDecimalArray(clr, param.getDecimalNum(), RoundingMode.HALF_UP) : clr;
        }else{
            if (HussarUtils.isEmpty(param.getClr())) {
                clrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(clr), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
            }else{
                clrDecimal = clr;
            }
        }

        // 3. generate Xbar Chart
        List<BigDecimal> xbarChartValueData = xbarChartAnalysis(nodeValueList);
        // Xbar points and the values the Xbar rules use are always computed from the same
        // nodeValueList, so point i always belongs to subgroup i.
        List<ChartStatistic> xBrStatisticList;
        if(isDifferentSize){
            // 不等子组：为每个子组单独计算sigma_i = sigmaGroup / sqrt(n_i)
            List<BigDecimal> perPointSigma = new ArrayList<>();
            // sigmaGroup comes from the VO as a plain string, so it parses directly; it is the
            // pooled within-group sigma, or 0 when no subgroup had two or more values.
            BigDecimal sigmaGroupBd = new BigDecimal(sigmaGroup);
            for (List<BigDecimal> subgroup : nodeValueList) {
                int ni = subgroup.size();
                // The standard error of each mean shrinks with its own subgroup size; for example,
                // sigmaGroup 0.6 and n_i 4 give 0.6 / 2 = 0.3.
                BigDecimal seSigma = sigmaGroupBd.divide(
                        CommonUtil.sqrt(new BigDecimal(ni), MathContext.DECIMAL128),
                        MathContext.DECIMAL128);
                perPointSigma.add(seSigma);
            }
            // Chart type "1" marks the Xbar chart here and in the abnormal-source calls below; "2"
            // marks the R chart.
            xBrStatisticList = generateDataForUnfixed(xbarChartValueData, param, cl, perPointSigma, "1");
        }else{
            xBrStatisticList = generateData(xbarChartValueData, param, cl, sigmaXBar, "1");
        }
        // Limits passed for display are the rounded strings; the varying-size rule checks below
        // use the unrounded lists instead.
        ControlData xbarControlData = generateControlData("1", xBrStatisticList, uclDecimal, clDecimal, lclDecimal, null);
        controlDataList.add(xbarControlData);

        // 4. generate R Chart
        List<BigDecimal> rChartValueData = rChartAnalysis(nodeValueList);
        // 不等子组：样本量=1时R=0不合理，设为不判据(null)
        if (isDifferentSizeR) {
            // Points are replaced by index, so rChartValueData must line up one-to-one with the
            // subgroups in nodeValueList.
            for (int i = 0; i < nodeValueList.size(); i++) {
                if (nodeValueList.get(i).size() < 2) {
                    rChartValueData.set(i, null);
                }
            }
        }
        List<ChartStatistic> rStatisticList;
        if(isDifferentSizeR){
            // 不等子组R图：每点sigma_i = sigmaGroup * d2_i * (D4_i - 1) / 3（即 d3_i * sigma），
            // 样本量<2的子组为null
            List<BigDecimal> rPerPointSigma = new ArrayList<>();
            // Each point's sigma is the spread of its own range, which with standard tables is
            // d3_i times sigma; if the table gave d2 2.326 and D4 2.114 for n 5, sigmaGroup 1
            // would give 2.326 × 1.114 / 3 ≈ 0.8637.
            BigDecimal sigmaGroupBd = new BigDecimal(sigmaGroup);
            for (List<BigDecimal> subgroup : nodeValueList) {
                int ni = subgroup.size();
                if (ni < 2) {
                    rPerPointSigma.add(null);
                    continue;
                }
                // The coefficient table is keyed by the subgroup size as a string, so every size
                // present in the data needs a row.
                ControlCoefficient coef = getCoefficientService().getCoefficientMap(String.valueOf(ni));
                rPerPointSigma.add(sigmaGroupBd.multiply(new BigDecimal(coef.getCenterLineD2()))
                        .multiply(new BigDecimal(coef.getControlLimitD4()).subtract(BigDecimal.ONE))
                        .divide(new BigDecimal("3"), MathContext.DECIMAL128));
            }
            // The null sigmas line up with the null R points set above, so both mark the same
            // subgroups as not judged.
            rStatisticList = generateDataForUnfixed(rChartValueData, param, clr, rPerPointSigma, "2");
        }else{
            rStatisticList = generateData(rChartValueData, param, clr, sigmaR, "2");
        }
        ControlData rControlData = generateControlData("2", rStatisticList, uclrDecimal, clrDecimal, lclrDecimal, null);
        controlDataList.add(rControlData);

        // EWMA data is appended after the Xbar and R entries, so the control data list is ordered
        // Xbar, R, then whatever the EWMA step adds.
        appendEwmaControlData(controlDataList, allAbnormalDataList, xbarChartValueData, param,
                cl, analysisResultVO.getControlChartDataVO().getSigmaGroup(), getSubgroupSizeForEwma(param));

        List<AbnormalData> xBarAnalysisDataSourceList;
        // With varying sizes the rules compare each point with its own subgroup's limit, parsed
        // unrounded from the VO strings rather than taken from the rounded display strings.
        if(isDifferentSize){
            List<BigDecimal> uclBdList = parseDecimalArray(ucl);
            List<BigDecimal> lclBdList = parseDecimalArray(lcl);
            xBarAnalysisDataSourceList = generateAbnormalDataSourceForUnfixed(xBrStatisticList, uclBdList, lclBdList, clDecimal, "1");
        }else{
            xBarAnalysisDataSourceList = generateAbnormalDataSource(xBrStatisticList, uclDecimal, lclDecimal, clDecimal, "1");
        }
        List<AbnormalData> rAnalysisDataSourceList;
        if(isDifferentSizeR){
            List<BigDecimal> uclrBdList = parseDecimalArray(uclr);
            List<BigDecimal> lclrBdList = parseDecimalArray(lclr);
            rAnalysisDataSourceList = generateAbnormalDataSourceForUnfixed(rStatisticList, uclrBdList, lclrBdList, clrDecimal, "2");
        }else{
            rAnalysisDataSourceList = generateAbnormalDataSource(rStatisticList, uclrDecimal, lclrDecimal, clrDecimal, "2");
        }
        // Null or empty source lists are skipped, so the result holds only real entries.
        if (HussarUtils.isNotEmpty(xBarAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(xBarAnalysisDataSourceList);
        }
        if (HussarUtils.isNotEmpty(rAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(rAnalysisDataSourceList);
        }
        // Both lists replace whatever the result object held before.
        analysisResultVO.setAbnormalData(allAbnormalDataList);
        analysisResultVO.setControlData(controlDataList);
    }

    /**
     * 对分隔符数组字符串中的每个值按照指定小数位数进行取整
     * 如果输入不是数组格式（不以"["开头），则原样返回
     *
     * @param arrayStr    数组格式的字符串（如 "[1.23, 4.56, 7.89]"）
     * @param decimalNum  小数位数
     * @param roundingMode 取整方式
     * @return 取整后的数组格式字符串
     */
    private String formatDecimalArray(String arrayStr, int decimalNum, RoundingMode roundingMode) {
        // Scalars and null pass through unchanged, so callers can call this without first checking
        // the mode.
        if (arrayStr == null || !arrayStr.trim().startsWith("[")) {
            return arrayStr;
        }
        // The first and last characters are taken to be the brackets; the VO lists are joined with
        // "," and no spaces, and trimming each token also accepts ", ".
        String inner = arrayStr.trim().substring(1, arrayStr.trim().length() - 1);
        String[] parts = inner.split(",");
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // "null" marks a subgroup with fewer than two values on the R chart and is copied
            // through so positions keep lining up with subgroups.
            if ("null".equals(part)) {
                if (i > 0) sb.append(", ");
                sb.append("null");
                continue;
            }
            // Any other token must be a decimal, or new BigDecimal throws NumberFormatException;
            // "[1.234,null,5.678]" floored to 2 places becomes "[1.23, null, 5.67]".
            BigDecimal val = new BigDecimal(part);
            val = Calc.tidyDecimal(val, Integer.valueOf(decimalNum), true, roundingMode);
            if (i > 0) sb.append(", ");
            sb.append(val.toPlainString());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 将分隔符数组字符串解析为BigDecimal列表
     * 输入格式如 "[1.23, 4.56, null, 7.89]"，"null"转换为null
     * 如果不是数组格式，返回单元素列表（空字符串返回空列表）
     *
     * @param arrayStr 数组格式的字符串
     * @return BigDecimal列表
     */
    private List<BigDecimal> parseDecimalArray(String arrayStr) {
        // Results: null or blank gives an empty list, a scalar gives a one-element list, and
        // "[1.5,null,2]" gives 1.5, null, 2 in subgroup order.
        List<BigDecimal> result = new ArrayList<>();
        // Accepting a scalar here lets the limit-lookup code use one list type for both modes.
        if (arrayStr == null || !arrayStr.trim().startsWith("[")) {
            if (arrayStr != null && !arrayStr.trim().isEmpty()) {
                result.add(new BigDecimal(arrayStr.trim()));
            }
            return result;
        }
        // An input of "[]" leaves one empty token, which new BigDecimal rejects; the VO only
        // writes lists when they are non-empty.
        String inner = arrayStr.trim().substring(1, arrayStr.trim().length() - 1);
        String[] parts = inner.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            // Null entries are kept so that index i still refers to subgroup i.
            if ("null".equals(trimmed)) {
                result.add(null);
            } else {
                result.add(new BigDecimal(trimmed));
            }
        }
        return result;
    }

    /**
     * Generates EWMA (Exponentially Weighted Moving Average) control chart results
     * <p>
     * 为Xbar-R控制图生成EWMA指标数据
     * <p>
     * 分析流程：
     * <ul>
     *   <li>1. 计算Xbar图和R图的统计量</li>
     *   <li>2. 获取Xbar图的统计数据</li>
     *   <li>3. 计算EWMA控制图数据（基于合并标准差σ）</li>
     *   <li>4. 设置分析结果</li>
     * </ul>
     *
     * @param analysisResultVO 分析结果VO
     */
    @Override
    public void generateEwmaResult(AnalysisResultVO analysisResultVO) {
        // Only the EWMA chart is built here; the Xbar and R statistics are still computed so the
        // result's ControlChartDataVO matches generateControlData's.
        List<ControlData> controlDataList = new ArrayList<>();
        List<AbnormalData> abnormalDataList = new ArrayList<>();
        AnalysisParamDto param = getAnalysisParam();
        List<List<BigDecimal>> nodeValueList = getNodeBigList();

        // 1. 先处理Xbar和R图的分析，与generateControlData保持一致
        processAnalysisForXbarR(nodeValueList, getTotalNodeBigList(), param, analysisResultVO);

        // 2. 获取Xbar图的统计数据
        List<BigDecimal> xbarChartValueData = xbarChartAnalysis(nodeValueList);

        // 3. 计算EWMA控制图数据（使用合并标准差σ）
        appendEwmaControlData(controlDataList, abnormalDataList, xbarChartValueData, param,
                analysisResultVO.getControlChartDataVO().getCl(),
                analysisResultVO.getControlChartDataVO().getSigmaGroup(),
                getSubgroupSizeForEwma(param));

        // 4. 设置分析结果
        analysisResultVO.setControlData(controlDataList);
        // The EWMA list replaces any earlier abnormal data, so calling this after
        // generateControlData drops that method's Xbar and R entries.
        analysisResultVO.setAbnormalData(abnormalDataList);
    }

    /**
     * Pre-calculates all core statistics for the Xbar-R chart:
     * control limits, center lines, sigma values and out-of-spec counts.
     *
     * @param valueList      All subgroup data nodes.
     * @param totalValueList All raw data values.
     * @param params         The analysis parameters.
     * @param analysisResultVO The result object to be populated with the calculated values.
     */
    private void processAnalysisForXbarR(List<List<BigDecimal>> valueList, List<BigDecimal> totalValueList,
                                         AnalysisParamDto params, AnalysisResultVO analysisResultVO) {


        // A blank spec limit gives null, and the matching out-of-spec count below is then null
        // instead of 0.
        BigDecimal USL;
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
        // These constants come from the row supplied with the parameters and serve the fixed-size
        // path; the varying-size paths look up a row for each subgroup size instead.
        BigDecimal d2 = new BigDecimal(params.getControlCoefficient().getCenterLineD2());
        BigDecimal A2 = new BigDecimal(params.getControlCoefficient().getControlLimitA2());
        // The coefficient table writes "-" where D3 is absent, which is read as 0, so the R lower
        // limit becomes 0.
        BigDecimal D3 = new BigDecimal(Objects.equals(params.getControlCoefficient().getControlLimitD3(), "-")
                ? "0" : params.getControlCoefficient().getControlLimitD3());
        BigDecimal D4 = new BigDecimal(params.getControlCoefficient().getControlLimitD4());


        BigDecimal ucl = null, lcl = null, rUcl = null, rLcl = null;
        BigDecimal cl;
        // A custom centre line overrides the grand mean and is also used as the centre of the
        // varying-size Xbar limits and EWMA checks downstream.
        if (!HussarUtils.isEmpty(params.getCl())) {
            cl = new BigDecimal(params.getCl());
        } else {
            cl = XRControlChartUtil.calculateTotalAvgXBar(totalValueList);
        }

        // The overall sigma uses all raw values with no subgrouping and is only reported, not used
        // for limits.
        BigDecimal sigmaTotal = CommonUtil.calculateOverallSigma(totalValueList);

        // ===== 计算pooled within-group sigma =====
        // pooled sigma = Σ(nf_i * sigma_i) / Σ(nf_i)
        // sigma_i = R_i / d2_i，nf_i = n_i - 1
        BigDecimal rbarNumerator = BigDecimal.ZERO;
        BigDecimal rbarDenominator = BigDecimal.ZERO;
        BigDecimal d2Sum = BigDecimal.ZERO;
        int validCount = 0;
        // Each subgroup's sigma estimate R_i / d2_i is weighted by n_i - 1; with d2 2.326 for n 5
        // and 1.693 for n 3, ranges 4.652 and 1.693 give sigmas 2 and 1, pooled as (4×2 + 2×1) / 6
        // ≈ 1.6667.
        for (List<BigDecimal> subgroup : valueList) {
            int ni = subgroup.size();
            // Single-value subgroups have no range and no d2, so they add nothing to the pool and
            // are not counted.
            if (ni < 2) continue;
            BigDecimal rangeI = Calc.getBigDecimal(CommonUtil.getRange(subgroup));
            BigDecimal d2I = new BigDecimal(getCoefficientService().getCoefficientMap(String.valueOf(ni)).getCenterLineD2());
            BigDecimal sigmaI = rangeI.divide(d2I, MathContext.DECIMAL128);
            BigDecimal dfI = new BigDecimal(ni - 1);
            rbarNumerator = rbarNumerator.add(dfI.multiply(sigmaI, MathContext.DECIMAL128), MathContext.DECIMAL128);
            rbarDenominator = rbarDenominator.add(dfI);
            d2Sum = d2Sum.add(d2I);
            validCount++;
        }
        // If every subgroup was skipped, sigmaGroup is 0 rather than a division by zero, and every
        // limit derived from it collapses onto the centre line.
        BigDecimal sigmaGroup = rbarDenominator.compareTo(BigDecimal.ZERO) > 0
                ? rbarNumerator.divide(rbarDenominator, MathContext.DECIMAL128) : BigDecimal.ZERO;
        // rclGroup = sigmaGroup * d2（不定子组时d2取各有效子组d2的均值）
        BigDecimal rclGroup;
        // With one size and every subgroup having at least two values, the weights are equal and
        // sigmaGroup is mean(R)/d2, so multiplying by d2 gives back the average range; with
        // varying sizes the mean d2 of the counted subgroups takes d2's place.
        if ("2".equals(params.getSubgroupSizeType())) {
            rclGroup = validCount > 0
                    ? sigmaGroup.multiply(d2Sum.divide(new BigDecimal(validCount), MathContext.DECIMAL128), MathContext.DECIMAL128)
                    : BigDecimal.ZERO;
        } else {
            rclGroup = sigmaGroup.multiply(d2);
        }
        // ===== R控制线 =====
        BigDecimal rcl;
        // A custom CLR replaces rcl for the fixed-size R limits below, and later fills the
        // varying-size R centre-line list.
        if(!HussarUtils.isEmpty(params.getClr())){
            rcl = new BigDecimal(params.getClr());
        }else{
            rcl = rclGroup;
        }
        List<BigDecimal> uclList = new ArrayList<>();
        List<BigDecimal> lclList = new ArrayList<>();
        // uclList and lclList are filled only in the branch that follows, so a custom UCL keeps
        // both Xbar limits scalar in the VO, even with varying sizes.
        if(!HussarUtils.isEmpty(params.getUcl())){
            ucl = new BigDecimal(params.getUcl());
        }else if ("2".equals(params.getSubgroupSizeType())) {
            // ===== 不定子组模式：逐子组计算UCL和LCL数组 =====
            for (List<BigDecimal> subgroup : valueList) {
                // Subgroups of one value are not skipped here; sqrt(1) is 1, so their limits are
                // the full ±3 sigmaGroup.
                int ni = subgroup.size();
                // Xbar图SE法：SE=sigma_group/sqrt(n_i)，3σ控制限
                BigDecimal seSigma = sigmaGroup.divide(
                        CommonUtil.sqrt(new BigDecimal(ni), MathContext.DECIMAL128),
                        MathContext.DECIMAL128);
                // Each subgroup's limits are cl ± 3σ/√n_i; cl 10, sigmaGroup 0.6 and n 4 give 10.9
                // and 9.1.
                BigDecimal subgroupUcl = cl.add(new BigDecimal("3").multiply(seSigma));
                BigDecimal subgroupLcl = cl.subtract(new BigDecimal("3").multiply(seSigma));
                uclList.add(subgroupUcl);
                lclList.add(subgroupLcl);
            }
            // 取各子组UCL/LCL的均值作为标量
            ucl = uclList.stream().reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(new BigDecimal(uclList.size()), MathContext.DECIMAL128);
            // The mean of the per-subgroup limits is kept as a single representative value, which
            // feeds the sigmaXBar back-calculation below.
            lcl = lclList.stream().reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(new BigDecimal(lclList.size()), MathContext.DECIMAL128);
        } else {
            // The fixed-size upper limit is derived from cl, A2 and rcl, so a custom CLR also
            // moves the Xbar limits.
            ucl = XRControlChartUtil.calculateXBarChartUCL(cl, A2, rcl);
        }
        // A custom LCL wins in every mode; when it is given, the per-subgroup list, if any, is
        // filled using it.
        if(!HussarUtils.isEmpty(params.getLcl())){
            lcl = new BigDecimal(params.getLcl());
            fillNonNull(lclList, lcl);
        }else if (lclList.isEmpty()) {
            // lclList is empty here only when the varying-size branch above did not run, so a
            // scalar LCL is computed from A2 and rcl.
            lcl = XRControlChartUtil.calculateXBarChartLCL(cl, A2, rcl);
        }

        // ===== 计算R控制限 =====
        List<BigDecimal> rUclList = new ArrayList<>();
        List<BigDecimal> rLclList = new ArrayList<>();
        List<BigDecimal> rClList = new ArrayList<>();
        // rUclList, rLclList and rClList are filled only in the branch below, so a custom UCLR
        // keeps all R values scalar in the VO.
        if(!HussarUtils.isEmpty(params.getUclr())){
             rUcl = new BigDecimal(params.getUclr());
        }else if ("2".equals(params.getSubgroupSizeType())) {
            // 各子组使用相同的pooled sigma，分别用各自子组的d2/D4/D3
            for (List<BigDecimal> subgroup : valueList) {
                // Each subgroup uses the same pooled sigma but its own d2, D3 and D4, so larger
                // subgroups get wider range limits.
                int ni = subgroup.size();
                // Null placeholders keep the lists in step with subgroups, so position i still
                // matches R point i.
                if (ni < 2) {
                    // 子组样本量为1时R=0，不能做R控制限判断，记为null
                    rUclList.add(null);
                    rLclList.add(null);
                    rClList.add(null);
                    continue;
                }
                ControlCoefficient coef = getCoefficientService().getCoefficientMap(String.valueOf(ni));
                BigDecimal d2_i = new BigDecimal(coef.getCenterLineD2());
                BigDecimal d4_i = new BigDecimal(coef.getControlLimitD4());
                String d3_str = coef.getControlLimitD3();
                // Here D3 is also treated as 0 when the table row has no value at all.
                BigDecimal d3_i = (d3_str != null && !"-".equals(d3_str)) ? new BigDecimal(d3_str) : BigDecimal.ZERO;
                // 各子组R图中心线 = sigmaGroup * d2_i
                BigDecimal cl_i = sigmaGroup.multiply(d2_i);
                // For example, sigmaGroup 1 with d2 2.326, D4 2.114 and D3 0 gives centre 2.326,
                // upper 4.917164 and lower 0.
                rUclList.add(cl_i.multiply(d4_i));
                rLclList.add(cl_i.multiply(d3_i));
                rClList.add(cl_i);
            }
            // 取非空值的均值作为代表值
            long rCount = rUclList.stream().filter(Objects::nonNull).count();
            // If no subgroup had two values, both representative R limits fall back to rcl rather
            // than dividing by zero.
            rUcl = rCount == 0 ? rcl : rUclList.stream().filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(new BigDecimal(rCount), MathContext.DECIMAL128);
            rLcl = rCount == 0 ? rcl : rLclList.stream().filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(new BigDecimal(rCount), MathContext.DECIMAL128);
        } else {
            rUcl = XRControlChartUtil.calculateRChartUCL(D4, rcl);
        }
        // As with the Xbar LCL, a custom LCLR overrides the computed one and fills the
        // per-subgroup list; otherwise an empty list means the scalar D3 formula is used.
        if(!HussarUtils.isEmpty(params.getLclr())){
            rLcl = new BigDecimal(params.getLclr());
            fillNonNull(rLclList, rLcl);
        }else if (rLclList.isEmpty()) {
            rLcl = XRControlChartUtil.calculateRChartLCL(D3, rcl);
        }
        // A custom CLR also fills the per-subgroup centre-line list, so its list form matches the
        // custom scalar.
        if(!HussarUtils.isEmpty(params.getClr())){
            fillNonNull(rClList, rcl);
        }

        //逆算组内标准差
        BigDecimal sigmaXBar = CommonUtil.calculateChartStdev(ucl, lcl, cl);
        // Both sigmas come from the representative scalar limits and centre lines, including the
        // averaged ones in varying-size mode, and are used as the fixed-size spread of chart
        // points.
        BigDecimal sigmaR = CommonUtil.calculateChartStdev(rUcl, rLcl, rcl);
        // batchCount is the number of subgroups, not the number of raw values.
        int batchCount = valueList.size();

        // Comparisons are strict, so values exactly on a spec limit count as in spec.
        Long belowLslCount = (LSL != null) ? Long.valueOf(totalValueList.stream()
                .filter(data -> data.compareTo(LSL) < 0).count()) : null;
        Long aboveUslCount = (USL != null) ? Long.valueOf(totalValueList.stream()
                .filter(data -> data.compareTo(USL) > 0).count()) : null;

        // Populate the VO
        ControlChartDataVO controlChartDataVO = new ControlChartDataVO();
        // The lists are written as "[a,b,...]" with no spaces; this bracket form is what
        // generateControlData tests to pick the varying-size path.
        if ("2".equals(params.getSubgroupSizeType()) && !uclList.isEmpty()) {
            controlChartDataVO.setUcl(uclList.stream().map(BigDecimal::toPlainString).collect(Collectors.joining(",", "[", "]")));
            controlChartDataVO.setLcl(lclList.stream().map(BigDecimal::toPlainString).collect(Collectors.joining(",", "[", "]")));
        } else {
            controlChartDataVO.setUcl(ucl.toPlainString());
            controlChartDataVO.setLcl(lcl.toPlainString());
        }
        if ("2".equals(params.getSubgroupSizeType()) && !rUclList.isEmpty()) {
            // R lists write skipped subgroups as the text "null", which both array helpers accept.
            controlChartDataVO.setRucl(rUclList.stream().map(v -> v != null ? v.toPlainString() : "null").collect(Collectors.joining(",", "[", "]")));
            controlChartDataVO.setRlcl(rLclList.stream().map(v -> v != null ? v.toPlainString() : "null").collect(Collectors.joining(",", "[", "]")));
            controlChartDataVO.setRcl(rClList.stream().map(v -> v != null ? v.toPlainString() : "null").collect(Collectors.joining(",", "[", "]")));
        } else {
            controlChartDataVO.setRucl(rUcl.toPlainString());
            controlChartDataVO.setRlcl(rLcl.toPlainString());
            controlChartDataVO.setRcl(rcl.toPlainString());
        }
        // The Xbar centre line is always written as a single value, whatever the subgroup mode.
        controlChartDataVO.setCl(cl.toPlainString());
        controlChartDataVO.setSigmaXBar(sigmaXBar.toPlainString());
        controlChartDataVO.setSigmaR(sigmaR.toPlainString());
        controlChartDataVO.setBatchCount(batchCount);
        controlChartDataVO.setSigmaGroup(sigmaGroup.toPlainString());
        controlChartDataVO.setSigmaTotal(sigmaTotal.toPlainString());
        controlChartDataVO.setAboveUslCount(aboveUslCount);
        controlChartDataVO.setBelowLslCount(belowLslCount);

        analysisResultVO.setControlChartDataVO(controlChartDataVO);
    }

    /**
     * Picks the EWMA centre line and one sigma per point for the current subgroup mode, then hands
     * them to the inherited overload, which builds the chart and any abnormal entries.
     */
    private void appendEwmaControlData(List<ControlData> controlDataList,
                                       List<AbnormalData> abnormalDataList,
                                       List<BigDecimal> xbarChartValueData,
                                       AnalysisParamDto param,
                                       String cl,
                                       String sigmaGroup,
                                       int subgroupSize) {
        // Without a configured weight, each new mean gets 0.2 and the previous EWMA value 0.8.
        BigDecimal ewmaR = HussarUtils.isNotEmpty(param.getEwmaR())
                ? param.getEwmaR()
                : new BigDecimal("0.2");
        BigDecimal centerLine;
        List<BigDecimal> sigmaZList;
        // The varying-size branch works from the node lists directly; subgroupSize is used only by
        // the fixed-size branch.
        if ("2".equals(param.getSubgroupSizeType())) {
            // 不定子组：中心线用总均值（grand mean = 总和/总样本量，加权平均）
            // 注意: 不用各子组均值数组的简单平均
            List<BigDecimal> allObservations = new ArrayList<>();
            // Pooling all raw values weights each subgroup by its size; subgroups {1,2,3} and {10}
            // give 16/4 = 4, whereas the mean of subgroup means would be (2+10)/2 = 6.
            List<List<BigDecimal>> nodeBigList = getNodeBigList();
            for (List<BigDecimal> subgroup : nodeBigList) {
                allObservations.addAll(subgroup);
            }
            centerLine = CommonUtil.getAverage(allObservations);
            // 不定子组：EWMA标准差不能简单除以sqrt(n)，需用递推式逐组计算
            BigDecimal sigma = QuantityCommonUtil.calculateWithinGroupStdevPooled(nodeBigList, true);
            sigmaZList = new ArrayList<>();
            BigDecimal ewmaRsq = ewmaR.multiply(ewmaR, MathContext.DECIMAL128);
            BigDecimal oneMinusR = BigDecimal.ONE.subtract(ewmaR);
            BigDecimal oneMinusRSq = oneMinusR.multiply(oneMinusR, MathContext.DECIMAL128);
            BigDecimal sigmaSq = sigma.multiply(sigma, MathContext.DECIMAL128);
            // The recursion starts from variance 0, i.e. the EWMA starts exactly at the centre
            // line.
            BigDecimal vPrev = BigDecimal.ZERO;
            for (int i = 0; i < nodeBigList.size(); i++) {
                int ni = nodeBigList.get(i).size();
                // V_i = r²σ²/n_i + (1−r)²V_(i−1); with r 0.2 and σ 1, n 4 gives 0.01 (sigma 0.1),
                // then n 1 gives 0.04 + 0.64×0.01 = 0.0464 (sigma ≈ 0.2154).
                BigDecimal vCurr = ewmaRsq.multiply(sigmaSq, MathContext.DECIMAL128)
                        .divide(new BigDecimal(ni), MathContext.DECIMAL128)
                        .add(oneMinusRSq.multiply(vPrev, MathContext.DECIMAL128), MathContext.DECIMAL128);
                sigmaZList.add(CommonUtil.sqrt(vCurr, MathContext.DECIMAL128));
                vPrev = vCurr;
            }
        } else {
            // For fixed sizes the centre line is derived from the subgroup means rather than the
            // raw values; with equal sizes these coincide.
            centerLine = XRControlChartUtil.calculateTotalAvgXBar(xbarChartValueData);
            // 固定子组：使用常量子组大小计算
            BigDecimal sigma = QuantityCommonUtil.calculateWithinGroupStdevPooled(getNodeBigList(), true);
            // The list size is tied to the number of subgroup means, so one sigma is produced per
            // EWMA point.
            sigmaZList = EWMAControlChartUtil.calculateSigmaZListForSubgroup(sigma, ewmaR, subgroupSize, xbarChartValueData.size());
        }
        // The overload receives the centre line as a plain string and the per-point sigma list in
        // subgroup order.
        appendEwmaControlData(controlDataList, abnormalDataList, xbarChartValueData, param,
                centerLine.toPlainString(), sigmaZList);
    }

    /**
     * 获取EWMA子组大小
     * 当subgroupSizeType=2时，取平均子组大小 = 总点数 / 子组数（至少为1）
     * 否则取配置的子组大小
     */
    private int getSubgroupSizeForEwma(AnalysisParamDto param) {
        // Integer division floors the average size; 10 values in 3 subgroups give 3, and Math.max
        // keeps it at least 1.
        if ("2".equals(param.getSubgroupSizeType())) {
            int groupCount = getNodeBigList().size();
            // No subgroups returns 1 instead of dividing by zero.
            if (groupCount == 0) return 1;
            // 用总点数/组数作为近似n
            return Math.max(1, getTotalNodeBigList().size() / groupCount);
        }
        // In fixed-size mode the configured size must be numeric, as already required by
        // dataCheck.
        return Integer.parseInt(param.getSubgroupSize());
    }

}
