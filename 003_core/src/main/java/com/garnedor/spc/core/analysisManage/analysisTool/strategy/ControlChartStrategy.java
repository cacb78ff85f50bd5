/*
 * Runs one statistical process control analysis: it loads the subgroup or pass/fail data for one
 * analysis into a per-instance context, then derives control-chart points, abnormal-point records,
 * process capability, a normal-fit plot, a binomial plot and boxplots from that data.
 * handleBasicCalculationData must be called first, because every other method reads the context it
 * fills. A subclass turns the data into a value list per chart. generateData or
 * generateDataForUnfixed turns that list into points and flags them through SpcService.
 * generateControlData packs the points and groups the rule hits, and generateAbnormalDataSource
 * turns the flagged points into records. generateFittingNormalChart reads the sample average that
 * generateProcessCapability stores on the same result, so the capability step must run before it.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.strategy;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.AnalysisContextDTO;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.BasicStatisticDataDto;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.KlmValueDto;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.AnomalyAnalysisResult;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.CapacityVO;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.FittingActualPointVO;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.NormalCurvePointVO;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.PointVO;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.PpmDataVO;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.counting.CountingCommonUtil;
import com.garnedor.spc.formula.api.util.quantity.BinomialProbabilityUtil;
import com.garnedor.spc.formula.api.util.quantity.CapabilityUtil;
import com.garnedor.spc.formula.api.util.quantity.EWMAControlChartUtil;
import com.garnedor.spc.formula.api.util.quantity.FittingNormalUtil;
import com.garnedor.spc.formula.api.util.quantity.QuantityCommonUtil;
import com.garnedor.spc.formula.api.util.quantity.SubgroupStatisticUtil;
import com.garnedor.spc.formula.api.util.quantity.entity.BinomialPoint;
import com.garnedor.spc.formula.api.util.quantity.entity.HistogramBar;
import com.garnedor.spc.formula.api.util.quantity.entity.NormalCurvePoint;
import com.garnedor.spc.formula.api.util.quantity.entity.NormalPlotResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Subclasses must implement dataCheck and generateControlData(AnalysisResultVO), and may override
 * generateEwmaResult; the other methods are shared helpers that read the single analysisContext
 * below.
 */
@Component
@Lazy
public abstract class ControlChartStrategy {

    /**
     * Per-instance holder for the current analysis parameters and data lists. Only
     * handleBasicCalculationData writes it, so one instance carries one analysis at a time, and a
     * new call replaces the previous one's values. The getters below wrap its lists in
     * unmodifiable views, so subclasses read but cannot change them; if a list was never set and
     * is null, the wrapping call throws NullPointerException.
     */
    private final AnalysisContextDTO analysisContext = new AnalysisContextDTO();
    /**
     * Required collaborator: the constructor refuses a null value, and it fetches the base data,
     * runs anomaly analysis and builds boxplots.
     */
    private final SpcService spcService;
    /**
     * 控制图系数配置Service
     */
    private final ControlCoefficientService coefficientService;

    /**
     * 受保护构造器，由子类Spring注入所依赖的Service
     *
     * @param spcService         SPC服务
     * @param coefficientService 控制图系数配置Service
     */
    protected ControlChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        // Only spcService is checked; coefficientService is stored as given, so
        // getCoefficientService can return null.
        if (spcService == null) {
            throw new HussarException("SpcService注入失败");
        }
        this.spcService = spcService;
        this.coefficientService = coefficientService;
    }

    /**
     * 获取控制图系数配置Service，供子类按需使用
     *
     * @return 控制图系数配置Service
     */
    protected ControlCoefficientService getCoefficientService() {
        return coefficientService;
    }

    /**
     * Raw source records per subgroup; the abnormal-record builders pair entry i with chart point
     * i, so its order must match the chart value lists.
     */
    protected List<List<AnalysisDataSource>> getSourceNodeList() {
        return Collections.unmodifiableList(analysisContext.getSourceNodeList());
    }

    /**
     * Filled only when the data type is "0" (measured values); for pass/fail data this keeps
     * whatever the context held before.
     */
    protected List<List<String>> getNodeList() {
        return Collections.unmodifiableList(analysisContext.getNodeList());
    }

    protected List<String> getTotalNodeList() {
        return Collections.unmodifiableList(analysisContext.getTotalNodeList());
    }

    protected List<List<BigDecimal>> getNodeBigList() {
        return Collections.unmodifiableList(analysisContext.getNodeBigList());
    }

    /**
     * All individual measured values flattened across subgroups; capability, histogram, normal fit
     * and boxplot use it as the whole sample.
     */
    protected List<BigDecimal> getTotalNodeBigList() {
        return Collections.unmodifiableList(analysisContext.getTotalNodeBigList());
    }

    protected AnalysisParamDto getAnalysisParam() {
        return analysisContext.getAnalysisParam();
    }

    /**
     * Builds the EWMA chart (chart type "18") and appends its ControlData and any abnormal records
     * to the caller's lists. The smoothed values are judged with per-point sigmas, and the upper
     * and lower limits are per-point lists serialized as JSON arrays rather than single values.
     * The centre line stays one scalar string.
     */
    protected void appendEwmaControlData(List<ControlData> controlDataList,
                                         List<AbnormalData> abnormalDataList,
                                         List<BigDecimal> sourceValueList,
                                         AnalysisParamDto param,
                                         String cl,
                                         List<BigDecimal> sigmaZList) {
        // A missing EWMA weight falls back to 0.2.
        BigDecimal ewmaR = HussarUtils.isNotEmpty(param.getEwmaR()) ? param.getEwmaR() : new BigDecimal("0.2");
        BigDecimal centerLine = Calc.getBigDecimal(cl);
        // The smoothed series and both limit lists come from the same centre line, so they share
        // one reference level.
        List<BigDecimal> ewmaValueList = EWMAControlChartUtil.calculateEwmaValueList(sourceValueList, ewmaR, centerLine);
        List<BigDecimal> uclList = EWMAControlChartUtil.calculateUclList(centerLine, sigmaZList);
        List<BigDecimal> lclList = EWMAControlChartUtil.calculateLclList(centerLine, sigmaZList);

        // Passes cl as a plain string, not a JSON array, so generateDataForUnfixed takes its
        // scalar centre-line branch.
        List<ChartStatistic> ewmaStatisticList = generateDataForUnfixed(ewmaValueList, param, cl, sigmaZList, "18");
        // Limits are rounded to decimalNum for display; the abnormal records below are built from
        // these rounded lists, not the raw ones.
        List<BigDecimal> displayUclList = tidyDecimalList(uclList, param.getDecimalNum());
        List<BigDecimal> displayLclList = tidyDecimalList(lclList, param.getDecimalNum());
        String clDecimal = Calc.tidyDecimal(centerLine, param.getDecimalNum(), true).toPlainString();
        // Passing null as sigmaZ leaves the sigmaZ field unset on this chart's ControlData.
        ControlData ewmaControlData = generateControlData("18", ewmaStatisticList,
                com.alibaba.fastjson.JSONObject.toJSONString(displayUclList),
                clDecimal,
                com.alibaba.fastjson.JSONObject.toJSONString(displayLclList),
                null);
        controlDataList.add(ewmaControlData);

        List<AbnormalData> ewmaAbnormalDataList = generateAbnormalDataSourceForUnfixed(
                ewmaStatisticList, displayUclList, displayLclList, clDecimal, "18");
        // Records are appended only when at least one point was flagged; the caller's list is
        // otherwise left untouched.
        if (HussarUtils.isNotEmpty(ewmaAbnormalDataList)) {
            abnormalDataList.addAll(ewmaAbnormalDataList);
        }
    }

    /**
     * 按小数位格式化控制线列表
     *
     * @param valueList   原始数值列表
     * @param decimalNum  小数位数
     * @return 格式化后的列表
     */
    protected List<BigDecimal> tidyDecimalList(List<BigDecimal> valueList, int decimalNum) {
        // Returns a new list of the same size and order, each element passed through
        // Calc.tidyDecimal with the given places; an empty input gives an empty list.
        List<BigDecimal> result = new ArrayList<>();
        for (BigDecimal value : valueList) {
            result.add(Calc.tidyDecimal(value, decimalNum, true));
        }
        return result;
    }

    /**
     * 将列表中的非空元素替换为指定值，null占位保持不变
     */
    protected void fillNonNull(List<BigDecimal> list, BigDecimal value) {
        // Works in place, so the list must support set. Example: [null, 1.2, 3.4] filled with 5
        // becomes [null, 5, 5], keeping the gaps where a point has no value.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                list.set(i, value);
            }
        }
    }

    protected SpcService getSpcService() {
        return spcService;
    }

    /**
     * Pass/fail counts are filled only when the data type is not "0"; for measured data this view
     * shows the context's earlier content.
     */
    protected List<Integer> getFailNodeList() {
        return Collections.unmodifiableList(analysisContext.getFailNodeList());
    }

    protected List<List<Integer>> getFailNodeGroupList() {
        return Collections.unmodifiableList(analysisContext.getFailNodeGroupList());
    }

    protected List<Integer> getDetectNodeList() {
        return Collections.unmodifiableList(analysisContext.getDetectNodeList());
    }

    protected List<List<Integer>> getDetectNodeGroupList() {
        return Collections.unmodifiableList(analysisContext.getDetectNodeGroupList());
    }

    /**
     * Entry point that must run before any other method: it stores the parameters and fetches the
     * base data once through SpcService. Data type "0" fills the measured-value lists; any other
     * value fills the fail/detect count lists. The branch not taken is not cleared, so those
     * fields keep earlier values.
     */
    public void handleBasicCalculationData(AnalysisParamDto analysisParam) {
        analysisContext.setAnalysisParam(analysisParam);
        BasicStatisticDataDto basicStatisticDataDto = spcService.getBasicStatisticData(analysisParam);
        analysisContext.setSourceNodeList(basicStatisticDataDto.getSourceNodeList());
        // Comparing with the literal first means a null data type takes the fail/detect branch
        // instead of throwing.
        if ("0".equals(analysisParam.getDataType())) {
            analysisContext.setNodeList(basicStatisticDataDto.getNodeList());
            analysisContext.setTotalNodeList(basicStatisticDataDto.getTotalNodeList());
            analysisContext.setNodeBigList(basicStatisticDataDto.getNodeBigList());
            analysisContext.setTotalNodeBigList(basicStatisticDataDto.getTotalNodeBigList());
        } else {
            analysisContext.setFailNodeGroupList(basicStatisticDataDto.getFailNodeGroupList());
            analysisContext.setDetectNodeGroupList(basicStatisticDataDto.getDetectNodeGroupList());
            analysisContext.setFailNodeList(basicStatisticDataDto.getFailNodeList());
            analysisContext.setDetectNodeList(basicStatisticDataDto.getDetectNodeList());
        }
    }

    /**
     * 数据检查抽象方法，由具体控制图检查
     */
    public abstract void dataCheck();

    /**
     * 通用数据检查，供子类在需要时调用
     * <p>
     * 校验规则：
     * 1、规格上限USL和规格下限LSL不能同时为空，否则抛出异常
     * 2、若USL和LSL均有值，则USL必须大于LSL，否则抛出异常
     * </p>
     */
    protected void commonDataChecked() {
        // 获取分析参数对象，中包含了USL、LSL和SL三项参数
        AnalysisParamDto analysisParam = getAnalysisParam();
        // Limits are read as strings; an empty or null value means that side has no limit.
        String usl = analysisParam.getUsl();
        String lsl = analysisParam.getLsl();
        // A one-sided specification is allowed, but capability indices need at least one limit.
        if (HussarUtils.isEmpty(usl) && HussarUtils.isEmpty(lsl)) {
            throw new HussarException("规格上限USL和规格下限LSL不能同时为空！");
        }
        if (!HussarUtils.isEmpty(usl) && !HussarUtils.isEmpty(lsl)) {
            // Compared numerically, so "10" and "10.0" count as equal and fail. Example: USL 10,
            // LSL 10 gives compareTo 0, which is not greater, so the exception is thrown.
            if (Calc.getBigDecimal(usl).compareTo(Calc.getBigDecimal(lsl)) <= 0) {
                throw new HussarException("规格上限USL必须大于规格下限LSL！");
            }
        }
    }

    public abstract void generateControlData(AnalysisResultVO analysisResultVO);

    /**
     * 生成EWMA重算结果，默认不支持，由支持的子类覆盖。
     *
     * @param analysisResultVO 分析结果
     */
    public void generateEwmaResult(AnalysisResultVO analysisResultVO) {
        // Default for chart types without EWMA support; a caller asking for EWMA on such a
        // strategy gets this exception instead of a result.
        throw new com.garnedor.hussar.support.exception.HussarException("当前分析类型不支持EWMA重算");
    }

    /**
     * Fills the result's ProcessCapability from the measured data and from values already on the
     * result's control chart data (centre line, subgroup and overall sigma, out-of-spec counts),
     * so those must be set and numeric first. C indices use the within-subgroup sigma and P
     * indices use the overall sigma. It also fills observed and expected defect rates, the
     * histogram with normal curves, and the last 25 subgroups. Every number is stored as a string
     * rounded to decimalNum.
     */
    public void generateProcessCapability(AnalysisResultVO processCapabilityAnalysis) {
        List<BigDecimal> totalNodeList = getTotalNodeBigList();
        List<List<BigDecimal>> nodeBigList = getNodeBigList();
        ProcessCapability processCapability = new ProcessCapability();
        AnalysisParamDto analysisParam = getAnalysisParam();
        int decimalNum = analysisParam.getDecimalNum();
        BigDecimal usl;
        if (StringUtils.isNotEmpty(analysisParam.getUsl())) {
            // new BigDecimal rejects a non-numeric limit with NumberFormatException; an empty
            // limit becomes null and disables every index that needs that side.
            usl = new BigDecimal(analysisParam.getUsl());
        } else {
            usl = null;
        }
        BigDecimal lsl;
        if (StringUtils.isNotEmpty(analysisParam.getLsl())) {
            lsl = new BigDecimal(analysisParam.getLsl());
        } else {
            lsl = null;
        }
        BigDecimal sl;
        if (StringUtils.isNotEmpty(analysisParam.getSl())) {
            sl = new BigDecimal(analysisParam.getSl());
        } else {
            sl = null;
        }
        // The control-chart centre line is parsed directly, so it must be a numeric string; it
        // anchors the plus and minus three sigma capacity ranges below.
        BigDecimal cl = new BigDecimal(processCapabilityAnalysis.getControlChartDataVO().getCl());

        //子组标准偏差
        BigDecimal sigmaGroup = new BigDecimal(processCapabilityAnalysis.getControlChartDataVO().getSigmaGroup());

        // 子组大小类型为2时，重新计算合并组内标准偏差
        if ("2".equals(analysisParam.getSubgroupSizeType())){
            // For subgroup size type "2" the stored subgroup sigma is replaced by the pooled
            // within-group standard deviation computed from all subgroups, and every within-group
            // figure below then uses this value.
            sigmaGroup= QuantityCommonUtil.calculateWithinGroupStdevPooled(nodeBigList, true) ;
        }

        //数据个数
        int dataCount = totalNodeList.size();
        //批次数
        Integer batchCount = Integer.valueOf(processCapabilityAnalysis.getControlChartDataVO().getBatchCount());
        //总体均值
        BigDecimal totalAvg = CommonUtil.getAverage(totalNodeList);
        //总体标准偏差
        BigDecimal sigmaTotal = new BigDecimal(processCapabilityAnalysis.getControlChartDataVO().getSigmaTotal());
        //超规格上限个数
        Long aboveUslCount = processCapabilityAnalysis.getControlChartDataVO().getAboveUslCount();
        //低于规格下限个数
        Long belowLslCount = processCapabilityAnalysis.getControlChartDataVO().getBelowLslCount();

        // 过程能力：短期能力组内标准偏差计算得到的指标，长期能力由总体标准偏差计算得到的指标
        BigDecimal cp = null;
        BigDecimal pp = null;
        // Cp and Pp measure spread against the full tolerance width, so both limits are required;
        // with one limit both stay null.
        if(usl!=null && lsl!=null){
            // 子组标准偏差计算Cp，σ为组内估计
            if (HussarUtils.isNotEmpty(sigmaGroup)) {
                cp = CapabilityUtil.cp(usl, lsl, sigmaGroup);
            }
            // 总体标准偏差计算Pp，σ为整体总体估计
            if (HussarUtils.isNotEmpty(sigmaTotal)) {
                pp = CapabilityUtil.pp(usl, lsl, sigmaTotal);
            }
        }

        // 过程能力上限
        BigDecimal cpu = null;
        BigDecimal ppu = null;
        // Upper-side indices compare the overall mean with the USL; Cpu passes the within-group
        // sigma and Ppu passes the overall sigma.
        if(usl != null){
            // 子组标准偏差计算Cpu，σ为组内估计
            if (HussarUtils.isNotEmpty(sigmaGroup) && HussarUtils.isNotEmpty(totalAvg)) {
                cpu = CapabilityUtil.cpu(usl, totalAvg, sigmaGroup);
            }
            // 总体标准偏差计算Ppu，σ为整体总体估计
            if (HussarUtils.isNotEmpty(sigmaGroup) && HussarUtils.isNotEmpty(totalAvg)) {
                ppu = CapabilityUtil.ppu(usl, totalAvg, sigmaTotal);
            }
        }
        // 过程能力下限
        BigDecimal cpl = null;
        BigDecimal ppl = null;

        // Lower-side indices mirror the upper side, using the distance from the mean down to the
        // LSL.
        if(lsl != null){
            // 子组标准偏差计算Cpl，σ为组内估计
            if (HussarUtils.isNotEmpty(sigmaGroup) && HussarUtils.isNotEmpty(totalAvg)) {
                cpl = CapabilityUtil.cpl(lsl, totalAvg, sigmaGroup);
            }
            // 总体标准偏差计算ppl，σ为整体总体估计
            if (HussarUtils.isNotEmpty(sigmaGroup) && HussarUtils.isNotEmpty(totalAvg)) {
                ppl = CapabilityUtil.ppl(lsl, totalAvg, sigmaTotal);
            }
        }

        // 综合能力指数， 如果只设定了规格上限 , 则Cpk=Cpu; 如果只设定了规格下限, 则Cpk=Cpl
        BigDecimal cpk = null;
        BigDecimal ppk = null;
        // Picks the combined index from whichever sides exist. Example: USL missing and LSL 5
        // gives cpk = cpl and ppk = ppl. With both limits it delegates to CapabilityUtil. With
        // neither limit, this branch copies cpl, which is still null.
        if (usl == null) {
            cpk = cpl;
            ppk = ppl;
        } else {
            if (lsl == null) {
                cpk = cpu;
                ppk = ppu;
            } else {
                cpk = CapabilityUtil.cpk(usl, lsl, cpu, cpl);
                ppk = CapabilityUtil.ppk(usl, lsl, ppu, ppl);
            }
        }

        // 变异系数(标准偏差/总体均值)
        BigDecimal cv = null;
        // Coefficient of variation uses the overall sigma and the overall mean.
        if (HussarUtils.isNotEmpty(sigmaTotal) && HussarUtils.isNotEmpty(totalAvg)) {
            cv = CapabilityUtil.cov(sigmaTotal, totalAvg);
        }

        // 准确度
        BigDecimal ca = null;
        BigDecimal cpm = null;
        // Accuracy needs both limits; it is later stored with a '%' suffix.
        if (usl != null && lsl != null && HussarUtils.isNotEmpty(totalAvg)) {
            ca = CapabilityUtil.ca(usl, lsl, totalAvg);
        }

        // Cpm runs whenever a target value and subgroups exist, and passes usl and lsl even when
        // one of them is null.
        if (HussarUtils.isNotEmpty(nodeBigList) && HussarUtils.isNotEmpty(sl)) {
            cpm = CapabilityUtil.cpm(usl, lsl, sl, nodeBigList, new BigDecimal("6"));
        }

        PpmDataVO ppmDataVO = new PpmDataVO();
        /* 百万机会的缺陷个数ppmLsl */
        BigDecimal ppmLsl = null;
        // Observed rate below the LSL, taken from the out-of-spec count and the total number of
        // values, then rounded.
        if (HussarUtils.isNotEmpty(belowLslCount) && HussarUtils.isNotEmpty(dataCount)) {
            ppmLsl = Calc.tidyDecimal(Calc.getBigDecimal(CapabilityUtil.belowSpecificationObservationPercentage(new BigDecimal(belowLslCount), new BigDecimal(dataCount))), decimalNum, true);
        }
        /* 百万机会的缺陷个数ppmUsl */
        BigDecimal ppmUsl = null;
        if (HussarUtils.isNotEmpty(aboveUslCount) && HussarUtils.isNotEmpty(dataCount)) {
            ppmUsl = Calc.tidyDecimal(Calc.getBigDecimal(CapabilityUtil.aboveSpecificationObservationPercentage(new BigDecimal(aboveUslCount), new BigDecimal(dataCount))), decimalNum, true);
        }
        /* 百万机会的缺陷个数ppmTotal */
        BigDecimal ppmTotal = null;
        // The total rate is computed when at least one side has a count, and a missing side counts
        // as 0. Example: belowLslCount 2 and aboveUslCount null give the rate for 2 of dataCount
        // values.
        if ((HussarUtils.isNotEmpty(belowLslCount) || HussarUtils.isNotEmpty(aboveUslCount)) && HussarUtils.isNotEmpty(dataCount)) {
            belowLslCount = belowLslCount == null ? 0L : belowLslCount;
            aboveUslCount = aboveUslCount == null ? 0L : aboveUslCount;
            ppmTotal = Calc.tidyDecimal(Calc.getBigDecimal(CapabilityUtil.exceedingSpecificationObservationPercentage(
                            new BigDecimal(belowLslCount), new BigDecimal(aboveUslCount), new BigDecimal(dataCount))),
                    decimalNum, true);
        }
        /* 百万机会的缺陷个数ppmLslGroup（子组） */
        BigDecimal exPpmLslGroup = null;
        // Expected rate below the LSL from a normal model built on the overall mean and the
        // within-group sigma, as opposed to the observed counts above.
        if (lsl != null && HussarUtils.isNotEmpty(totalAvg) && HussarUtils.isNotEmpty(sigmaGroup)) {
            exPpmLslGroup = CapabilityUtil.belowSpecificationGroupPercentage(lsl, totalAvg, sigmaGroup);
        }
        /* 百万机会的缺陷个数ExPpmUslGroup（子组） */
        BigDecimal exPpmUslGroup = null;
        if (usl != null && HussarUtils.isNotEmpty(totalAvg) && HussarUtils.isNotEmpty(sigmaGroup)) {
            exPpmUslGroup = CapabilityUtil.aboveSpecificationGroupPercentage(usl, totalAvg, sigmaGroup);
        }
        /* 百万机会的缺陷个数ppmTotalGroup（子组） */
        String exPpmLslGroupStr = (exPpmLslGroup == null ? "" : Calc.tidyDecimal(Calc.getBigDecimal(exPpmLslGroup), decimalNum, true).toPlainString());
        String exPpmUslGroupStr = (exPpmUslGroup == null ? "" : Calc.tidyDecimal(Calc.getBigDecimal(exPpmUslGroup), decimalNum, true).toPlainString());
        // The combined expected rate is always computed and stored, even when one or both sides
        // are null.
        String exPpmTotalGroup = Calc.tidyDecimal(Calc.getBigDecimal(CapabilityUtil.exceedingSpecificationGroupPercentage(
                        exPpmLslGroup,
                        exPpmUslGroup)),
                decimalNum, true).toPlainString();
        /* 百万机会的缺陷个数ppmLsl（总体） */
        BigDecimal exPpmLsl = null;
        // Same expected rates as the subgroup block above, but built on the overall sigma.
        if (lsl != null && HussarUtils.isNotEmpty(totalAvg) && HussarUtils.isNotEmpty(sigmaGroup)) {
            exPpmLsl = CapabilityUtil.belowSpecificationGroupPercentage(lsl, totalAvg, sigmaTotal);
        }
        /* 百万机会的缺陷个数ExPpmUsl（总体） */
        BigDecimal exPpmUsl = null;
        if (usl != null && HussarUtils.isNotEmpty(totalAvg) && HussarUtils.isNotEmpty(sigmaGroup)) {
            exPpmUsl = CapabilityUtil.aboveSpecificationGroupPercentage(usl, totalAvg, sigmaTotal);
        }
        /* 百万机会的缺陷个数ppmTotal（总体） */
        String exPpmLslStr = (exPpmLsl == null ? "" : Calc.tidyDecimal(Calc.getBigDecimal(exPpmLsl), decimalNum, true).toPlainString());
        String exPpmUslStr = (exPpmUsl == null ? "" : Calc.tidyDecimal(Calc.getBigDecimal(exPpmUsl), decimalNum, true).toPlainString());
        String exPpmTotal = Calc.tidyDecimal(Calc.getBigDecimal(CapabilityUtil.exceedingSpecificationGroupPercentage(
                        exPpmLsl,
                        exPpmUsl)),
                decimalNum, true).toPlainString();
        // Observed rates follow the same convention: null becomes an empty string.
        ppmDataVO.setPpmLsl(ppmLsl == null ? "" : ppmLsl.toPlainString());
        ppmDataVO.setPpmUsl(ppmUsl == null ? "" : ppmUsl.toPlainString());
        ppmDataVO.setPpmTotal(ppmTotal == null ? "" : ppmTotal.toPlainString());
        ppmDataVO.setExPpmLslGroup(exPpmLslGroupStr);
        ppmDataVO.setExPpmUslGroup(exPpmUslGroupStr);
        ppmDataVO.setExPpmTotalGroup(exPpmTotalGroup);
        ppmDataVO.setExPpmLsl(exPpmLslStr);
        ppmDataVO.setExPpmUsl(exPpmUslStr);
        ppmDataVO.setExPpmTotal(exPpmTotal);
        // 计算过程直方图及组内和总体正态曲线
        List<HistogramBar> histogramBarList = null;
        // The histogram is built only from a non-empty sample and marks the USL and LSL when
        // present.
        if(HussarUtils.isNotEmpty(totalNodeList)){
            histogramBarList = CapabilityUtil.generateProcessHistogram(totalNodeList, usl, lsl);
        }
        NormalCurvePoint normalCurvePointList = null;
        // The normal curves need the histogram as well as the mean and both sigmas, because they
        // are drawn over the same bins, one curve per sigma.
        if(HussarUtils.isNotEmpty(totalAvg)&&HussarUtils.isNotEmpty(sigmaTotal)&&HussarUtils.isNotEmpty(sigmaGroup)&&HussarUtils.isNotEmpty(histogramBarList)&&HussarUtils.isNotEmpty(totalNodeList)){
            normalCurvePointList = CapabilityUtil.generateNormalCurves(totalNodeList,Calc.getBigDecimal(totalAvg),Calc.getBigDecimal(sigmaTotal),Calc.getBigDecimal(sigmaGroup),decimalNum,histogramBarList,usl,lsl);
        }
        // 计算最后25个子组的抽检数据
        int startIndex = Math.max(0, nodeBigList.size() - 25);
        // Duplicate values inside one subgroup are dropped, so a subgroup [3, 3, 4] contributes
        // only the points 3 and 4.
        List<List<BigDecimal>> lastDataList = IntStream.range(startIndex, nodeBigList.size())
                .mapToObj(nodeBigList::get)
                .map(list -> list.stream()
                        .distinct()
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());

        List<String> lastXList = new ArrayList<>();
        List<String> lastYList = new ArrayList<>();
        List<String> xControlList = analysisContext.getAnalysisParam().getxControlList();
        for (int i = 0; i < lastDataList.size(); i++) {
            List<BigDecimal> nodeBig = lastDataList.get(i);
            // Labels use the subgroup's position in the full list, so they match the main chart.
            // Example: with startIndex 5, the first kept subgroup uses label index 5, which is
            // xControlList[5] or "6".
            final int finalI = i + startIndex;
            String xValue = getXControlValue(finalI, xControlList);
            // Each value is paired with its subgroup's label, so x labels repeat and lastXList and
            // lastYList stay the same length.
            nodeBig.forEach(j -> {
                lastXList.add(xValue);
                lastYList.add(j.toPlainString());
            });
        }
        PointVO pointVO = new PointVO();
        pointVO.setX(lastXList);
        pointVO.setY(lastYList);
        processCapability.setLastData(JSONObject.toJSONString(pointVO));
        // 设置容量范围
        List<String> capacityTotalList = new ArrayList<>();
        List<String> capacityGroupList = new ArrayList<>();
        CapacityVO capacityVO = new CapacityVO();
        // The overall range is centre line plus and minus three overall sigmas. Example: cl 10 and
        // sigmaTotal 0.5 give [8.5, 10, 11.5] before rounding.
        if (HussarUtils.isNotEmpty(cl) && HussarUtils.isNotEmpty(sigmaTotal)) {
            capacityTotalList.add(Calc.tidyDecimal(cl.subtract(sigmaTotal.multiply(BigDecimal.valueOf((long) 3))), decimalNum, true).toPlainString());
            capacityTotalList.add(Calc.tidyDecimal(cl, decimalNum, true).toPlainString());
            capacityTotalList.add(Calc.tidyDecimal(cl.add(sigmaTotal.multiply(BigDecimal.valueOf((long) 3))), decimalNum, true).toPlainString());
            capacityVO.setCapacityTotal(capacityTotalList);
        }
        // The within-group range uses the same centre line with the within-group sigma, so the two
        // ranges differ only in width.
        if (HussarUtils.isNotEmpty(cl) && HussarUtils.isNotEmpty(sigmaGroup)) {
            capacityGroupList.add(Calc.tidyDecimal(cl.subtract(sigmaGroup.multiply(BigDecimal.valueOf((long) 3))), decimalNum, true).toPlainString());
            capacityGroupList.add(Calc.tidyDecimal(cl, decimalNum, true).toPlainString());
            capacityGroupList.add(Calc.tidyDecimal(cl.add(sigmaGroup.multiply(BigDecimal.valueOf((long) 3))), decimalNum, true).toPlainString());
            capacityVO.setCapacityGroup(capacityGroupList);
        }
        if (HussarUtils.isNotEmpty(capacityVO)) {
            processCapability.setCapacity(JSONObject.toJSONString(capacityVO));
        }
        processCapability.setAnalysisId(analysisParam.getAnalysisId());
        if (cp != null) {
            processCapability.setCp(Calc.tidyDecimal(cp, decimalNum, true).toPlainString());
        }
        if (cpu != null) {
            processCapability.setCpu(Calc.tidyDecimal(cpu, decimalNum, true).toPlainString());
        }
        if (cpl != null) {
            processCapability.setCpl(Calc.tidyDecimal(cpl, decimalNum, true).toPlainString());
        }
        if (cpk != null) {
            processCapability.setCpk(Calc.tidyDecimal(cpk, decimalNum, true).toPlainString());
        }
        if (pp != null) {
            processCapability.setPp(Calc.tidyDecimal(pp, decimalNum, true).toPlainString());
        }
        if (ppu != null) {
            processCapability.setPpu(Calc.tidyDecimal(ppu, decimalNum, true).toPlainString());
        }
        if (ppl != null) {
            processCapability.setPpl(Calc.tidyDecimal(ppl, decimalNum, true).toPlainString());
        }
        if (ppk != null) {
            processCapability.setPpk(Calc.tidyDecimal(ppk, decimalNum, true).toPlainString());
        }
        if (cv != null) {
            processCapability.setCv(Calc.tidyDecimal(cv, decimalNum, true).toPlainString());
        }
        if (ca != null) {
            // Accuracy is shown as a percentage string, for example "12.5%".
            processCapability.setCa(Calc.tidyDecimal(ca, decimalNum, true).toPlainString() + '%');
        }
        if (cpm != null) {
            processCapability.setCpm(Calc.tidyDecimal(cpm, decimalNum, true).toPlainString());
        }
        if (usl != null) {
            processCapability.setUsl(usl.toPlainString());
        }
        if (lsl != null) {
            processCapability.setLsl(lsl.toPlainString());
        }
        if (sl != null) {
            // The target value is stored in the Tv field.
            processCapability.setTv(sl.toPlainString());
        }
        processCapability.setSampleAvg(Calc.tidyDecimal(totalAvg, decimalNum, true).toPlainString());
        processCapability.setSampleNum(dataCount);
        processCapability.setSigmaTotal(Calc.tidyDecimal(sigmaTotal, decimalNum, true).toPlainString());
        processCapability.setSigmaGroup(Calc.tidyDecimal(sigmaGroup, decimalNum, true).toPlainString());
        processCapability.setPerformance(JSONObject.toJSONString(ppmDataVO));
        if(HussarUtils.isNotEmpty(histogramBarList)) {
            processCapability.setProcessColumn(JSONObject.toJSONString(histogramBarList));
        }
        // Each density list is converted to plain strings, which avoids the exponent notation that
        // BigDecimal.toString can produce for very small densities.
        if(HussarUtils.isNotEmpty(normalCurvePointList)) {
            NormalCurvePointVO normalCurvePointVO =new NormalCurvePointVO();
            List<String> xList = normalCurvePointList.getX().stream()
                    .map(BigDecimal::toPlainString)
                    .collect(Collectors.toList());
            List<String> overallDensityList = normalCurvePointList.getOverallDensity().stream()
                    .map(BigDecimal::toPlainString)
                    .collect(Collectors.toList());
            List<String> withinDensityList = normalCurvePointList.getWithinDensity().stream()
                    .map(BigDecimal::toPlainString)
                    .collect(Collectors.toList());
            normalCurvePointVO.setX(xList);
            normalCurvePointVO.setOverallDensity(overallDensityList);
            normalCurvePointVO.setWithinDensity(withinDensityList);
            processCapability.setProcessCurve(JSONObject.toJSONString(normalCurvePointVO));
        }
        processCapability.setCreateTime(analysisParam.getCreateTime());
        processCapability.setCreator(analysisParam.getCreator());
        processCapability.setCreatorName(analysisParam.getCreatorName());
        // The capability object reaches the caller only through this setter;
        // generateFittingNormalChart later reads its sample average.
        processCapabilityAnalysis.setProcessCapability(processCapability);
    }

    /**
     * Fills the result's NormalTest with the Anderson-Darling statistic, its p-value, the actual
     * probability-plot points and an ideal fitted line. It depends on generateProcessCapability
     * having run on the same result, because the mean is read back from its sample average. When
     * the sample cannot be tested, only the identity fields are set.
     */
    public void generateFittingNormalChart(AnalysisResultVO fittingNormalChartAnalysis) {
        NormalTest normalTest = new NormalTest();
        AnalysisParamDto analysisParam = getAnalysisParam();
        List<BigDecimal> totalNodeList = getTotalNodeBigList();
        int decimalNum = analysisParam.getDecimalNum();
        normalTest.setAnalysisId(analysisParam.getAnalysisId());
        normalTest.setCreateTime(analysisParam.getCreateTime());
        normalTest.setCreator(analysisParam.getCreator());
        normalTest.setCreatorName(analysisParam.getCreatorName());

        if (HussarUtils.isNotEmpty(totalNodeList)) {
            // 计算平均值
            String totalAvg = fittingNormalChartAnalysis.getProcessCapability().getSampleAvg();
            normalTest.setAvgValue(totalAvg);
            BigDecimal avgValue = Calc.getBigDecimal(totalAvg);
            // 计算标准差sigmaTotal
            BigDecimal sigmaTotalBig = CommonUtil.calculateSampleStandardDeviation(totalNodeList, avgValue);

            // 判断sigmaTotal是否等于0以及数据个数是否小于3
            if (totalNodeList.size() < 3 || sigmaTotalBig.compareTo(BigDecimal.ZERO) == 0) {
                // 不满足计算条件，只设置基础信息
                fittingNormalChartAnalysis.setNormalTest(normalTest);
            } else {
                // 正常计算
                String sigmaTotal = Calc.tidyDecimal(sigmaTotalBig, decimalNum, true).toPlainString();
                normalTest.setSigmaValue(sigmaTotal);
                Integer n = totalNodeList.size();
                normalTest.setnValue(String.valueOf(n));
                // 计算并设置 adValue
                BigDecimal ad = FittingNormalUtil.calculateADStat(totalNodeList, Calc.getBigDecimal(totalAvg), Calc.getBigDecimal(sigmaTotal));
                // 计算并设置 pValue
                BigDecimal pValue = FittingNormalUtil.estimatePValue(ad, n);
                // String.valueOf uses BigDecimal.toString, so very small values can appear in
                // exponent form, unlike the toPlainString used elsewhere.
                normalTest.setAdValue(String.valueOf(Calc.tidyDecimal(ad, decimalNum, true)));
                normalTest.setpValue(String.valueOf(Calc.tidyDecimal(pValue, decimalNum, true)));
                // 绘制散点图和参考线
                NormalPlotResult generateReferenceLine = FittingNormalUtil.calculateNormalPlotData(totalNodeList, Calc.getBigDecimal(totalAvg), Calc.getBigDecimal(sigmaTotal), decimalNum);
                List<String> x = generateReferenceLine.getTheoreticalQuantiles().stream()
                        .map(BigDecimal::toPlainString)
                        .collect(Collectors.toList());
                List<String> ActualPercent = generateReferenceLine.getActualZScores().stream()
                        .map(BigDecimal::toPlainString)
                        .collect(Collectors.toList());
                // 生成理想拟合直线
                NormalPlotResult idealPointList = FittingNormalUtil.calculateNormalRegressionParams(avgValue, sigmaTotalBig, decimalNum, n);
                List<String> idealXAxisData = idealPointList.getTheoreticalQuantiles().stream()
                        .map(BigDecimal::toPlainString)
                        .collect(Collectors.toList());
                List<String> idealYAxisData = idealPointList.getActualZScores().stream()
                        .map(BigDecimal::toPlainString)
                        .collect(Collectors.toList());
                List<String> upperXRealityPoint = idealPointList.getUpperXList().stream()
                        .map(BigDecimal::toPlainString)
                        .collect(Collectors.toList());
                List<String> lowerXRealityPoint = idealPointList.getLowerXList().stream()
                        .map(BigDecimal::toPlainString)
                        .collect(Collectors.toList());
                // 创建理想拟合点对象 idealPointVO 并设置坐标及上下限
                FittingActualPointVO idealPointVO = new FittingActualPointVO();
                idealPointVO.setxRealityPoint(idealXAxisData);
                idealPointVO.setyRealityPoint(idealYAxisData);
                idealPointVO.setUpperXRealityPoint(upperXRealityPoint);
                idealPointVO.setLowerXRealityPoint(lowerXRealityPoint);
                // 创建实际点对象 actualPointVO 并设置坐标
                FittingActualPointVO actualPointVO = new FittingActualPointVO();
                actualPointVO.setxRealityPoint(x);
                actualPointVO.setyRealityPoint(ActualPercent);
                normalTest.setRealityPoint(JSONObject.toJSONString(actualPointVO));
                normalTest.setIdealFitting(JSONObject.toJSONString(idealPointVO));
                fittingNormalChartAnalysis.setNormalTest(normalTest);
            }
        } else {
            fittingNormalChartAnalysis.setNormalTest(normalTest);
        }
    }

    /**
     * Builds the binomial probability plot for pass/fail data from the fail and detect counts per
     * subgroup. Output precision is mixed: p-bar at 4 places, the observed deviation at 6, the
     * ratio and the confidence limit at 1, and the plot points at decimalNum.
     */
    public void generateBinomialChart(AnalysisResultVO binomialChartAnalysis) {
        List<Integer> failList = getFailNodeList();
        List<Integer> detectList = getDetectNodeList();
        AnalysisParamDto analysisParam = getAnalysisParam();
        int decimalNum = analysisParam.getDecimalNum();
        BinomialProbability binomialProbability = new BinomialProbability();
        binomialProbability.setAnalysisId(analysisParam.getAnalysisId());
        binomialProbability.setCreateTime(analysisParam.getCreateTime());
        binomialProbability.setCreator(analysisParam.getCreator());
        binomialProbability.setCreatorName(analysisParam.getCreatorName());
        if (HussarUtils.isNotEmpty(failList) && HussarUtils.isNotEmpty(detectList)) {
            // nBar is derived from the detect counts and is the sample size used for the scatter
            // points and the binomial deviation.
            BigDecimal nBar = Calc.getBigDecimal(BinomialProbabilityUtil.calculateNBar(detectList));
            BigDecimal pBar = Calc.tidyDecimal(Calc.getBigDecimal(BinomialProbabilityUtil.calculatePBar(failList, detectList)), 4, true);
            List<BinomialPoint> scatterData = BinomialProbabilityUtil.calculateScatterData(failList, detectList, nBar,decimalNum);
            BigDecimal binomialStdDev = BinomialProbabilityUtil.calculateSampleStdDev(nBar);
            // The observed variation comes from the scatter points; dividing it by the theoretical
            // binomial deviation gives the variation ratio.
            BigDecimal regressionDev = BinomialProbabilityUtil.calculateObservedVariation(scatterData);
            BigDecimal sampleStdDev = Calc.tidyDecimal(regressionDev, 6, true);
            BigDecimal variationRatio = Calc.tidyDecimal(BinomialProbabilityUtil.calculateVariationRatio(sampleStdDev, binomialStdDev), 1, true);
            // The confidence limit takes the number of subgroups (failList.size()), not the total
            // number of items inspected.
            BigDecimal limit = Calc.tidyDecimal(BinomialProbabilityUtil.calculateConfidenceLimit(failList.size(), pBar, nBar), 1, true);
            List<String> xAxisData = scatterData.stream()
                    .map(x -> Calc.tidyDecimal(x.getX(), decimalNum, true).toPlainString())
                    .collect(Collectors.toList());
            List<String> yAxisData = scatterData.stream()
                    .map(y -> Calc.tidyDecimal(y.getY(), decimalNum, true).toPlainString())
                    .collect(Collectors.toList());
            // 计算二项分布理想拟合直线
            NormalPlotResult idealPointList = BinomialProbabilityUtil.calculateIdealFittingLine(scatterData, decimalNum);
            List<String> z = idealPointList.getTheoreticalQuantiles().stream()
                    .map(BigDecimal::toPlainString)
                    .collect(Collectors.toList());
            List<String> idealYList = idealPointList.getzList().stream()
                    .map(BigDecimal::toPlainString)
                    .collect(Collectors.toList());
            FittingActualPointVO idealPointVO = new FittingActualPointVO();
            idealPointVO.setxRealityPoint(z);
            idealPointVO.setyRealityPoint(idealYList);
            FittingActualPointVO actualPointVO = new FittingActualPointVO();
            actualPointVO.setxRealityPoint(xAxisData);
            actualPointVO.setyRealityPoint(yAxisData);
            binomialProbability.setRealityPoint(JSONObject.toJSONString(actualPointVO));
            binomialProbability.setIdealPoint(JSONObject.toJSONString(idealPointVO));
            binomialProbability.setStdDev(sampleStdDev.toPlainString());
            binomialProbability.setBinomialStdDev(Calc.tidyDecimal(binomialStdDev, 4, true).toPlainString());
            binomialProbability.setVariationRatio(variationRatio.toPlainString());
            binomialProbability.setConfidenceLimit(limit.toPlainString());
            binomialChartAnalysis.setBinomialProbability(binomialProbability);
        } else {
            binomialChartAnalysis.setBinomialProbability(binomialProbability);
        }
    }

    /**
     * Passes both the measured and the pass/fail lists to SpcService; only the pair matching the
     * data type was filled for this analysis, and the other holds the context's earlier content.
     */
    public void generateBoxplot(AnalysisResultVO analysisResultVO) {
        AnalysisParamDto analysisParam = getAnalysisParam();
        List<BigDecimal> totalNodeList = getTotalNodeBigList();
        List<List<BigDecimal>> nodeGroupList = getNodeBigList();
        List<Integer> failList = getFailNodeList();
        List<Integer> detectList = getDetectNodeList();
        List<Boxplot> boxplotList = getSpcService().generateBoxplot(analysisParam, totalNodeList, nodeGroupList, failList, detectList);
        analysisResultVO.setBoxplotList(boxplotList);
    }

    /**
     * Creates one point per value, with a 1-based control number and an x label from
     * getXControlValue. For chart types other than "7", "10" and "3", values are rounded to
     * decimalNum and null values stay null. For those three types the raw value is printed, so a
     * null value there throws NullPointerException.
     */
    protected List<ChartStatistic> generateAnalysisChartStatistic(List<BigDecimal> chartData, int decimalNum, String chartType) {
        List<String> xControlList = analysisContext.getAnalysisParam().getxControlList();
        List<ChartStatistic> statisticList = new ArrayList<>();
        // 检查当前图表类型是否为7、10、3以外的类型
        if (!"7".equals(chartType) && !"10".equals(chartType) && !"3".equals(chartType)) {
            // 遍历chartData和xControlList
            for (int i = 0; i < chartData.size(); i++) {
                ChartStatistic statistic = new ChartStatistic();
                statistic.setxControl(getXControlValue(i, xControlList));
                statistic.setControlNumber(i + 1);
                BigDecimal val = chartData.get(i);
                statistic.setyControl(val != null ? Calc.tidyDecimal(val, decimalNum, true).toPlainString() : null);
                statisticList.add(statistic);
            }
        } else {
            // 当chartType为7、10或3时，不使用decimalNum来格式化数值
            for (int i = 0; i < chartData.size(); i++) {
                ChartStatistic statistic = new ChartStatistic();
                statistic.setxControl(getXControlValue(i, xControlList));
                statistic.setControlNumber(i + 1);
                statistic.setyControl(chartData.get(i).toPlainString());
                statisticList.add(statistic);
            }
        }
        return statisticList;
    }

    /**
     * 根据索引获取控制值
     * <p>
     * 优先从xControlList中获取，获取不到则使用默认值（索引+1）
     * </p>
     *
     * @param index       索引
     * @param xControlList 控制值列表
     * @return 控制值
     */
    private String getXControlValue(int index, List<String> xControlList) {
        // Falls back to the 1-based position. Example: three labels and index 4 give "5"; a null
        // label list gives index + 1 for every point.
        if (xControlList != null && index < xControlList.size()) {
            return xControlList.get(index);
        }
        return String.valueOf(index + 1);
    }

    /**
     * 生成异常数据
     * <p>
     * 根据图表统计数据、控制线值和图表类型生成异常记录列表
     * </p>
     *
     * @param statisticList 图表统计数据列表
     * @param ucl           上控制限
     * @param lcl           下控制限
     * @param cl            中心线
     * @param chartType      图表类型
     * @return 异常数据列表
     */
    protected List<AbnormalData> generateAbnormalDataSource(List<ChartStatistic> statisticList,
                                                            String ucl,
                                                            String lcl,
                                                            String cl,
                                                            String chartType) {
        // Builds one record per point flagged "1", copying its value and rule details and the
        // chart's fixed limits. Point i is paired with source entry i, so the source list must be
        // at least as long as the statistics.
        List<List<AnalysisDataSource>> sourceNodeList = getSourceNodeList();
        AnalysisParamDto analysisParam = getAnalysisParam();
        if (HussarUtils.isEmpty(statisticList)) {
            return new ArrayList<>();
        }

        // 初始化异常数据源列表
        List<AbnormalData> abnormalDataSourceList = new ArrayList<>();
        // 遍历统计数据列表，对于异常数据生成异常数据源对象
        for (int i = 0; i < statisticList.size(); i++) {
            // Only points that updateAbnormalInformation marked "1" produce records; unflagged
            // points and points with no flag are skipped.
            if ("1".equals(statisticList.get(i).getIsAbnormal())) {
                AbnormalData abnormalData = new AbnormalData();
                abnormalData.setUcl(ucl);
                abnormalData.setLcl(lcl);
                abnormalData.setCl(cl);
                abnormalData.setUsl(analysisParam.getUsl());
                abnormalData.setLsl(analysisParam.getLsl());
                abnormalData.setSl(analysisParam.getSl());
                abnormalData.setAnalysisId(analysisParam.getAnalysisId());
                abnormalData.setChartType(chartType);
                abnormalData.setAnalysisDataSource(JSONObject.toJSONString(sourceNodeList.get(i)));
                abnormalData.setAbnormalNum(statisticList.get(i).getyControl());
                abnormalData.setRuleDictId(statisticList.get(i).getRuleDictId());
                abnormalData.setJudgmentRuleExplain(statisticList.get(i).getJudgmentRuleName());
                abnormalData.setAbnormalReason(statisticList.get(i).getAbnormalReason());
                abnormalData.setCreatorName(analysisParam.getCreatorName());
                abnormalData.setLastEditorName(analysisParam.getCreatorName());
                abnormalData.setCreator(analysisParam.getCreator());
                // New records start unhandled (state "0"), with the creator also set as last
                // editor and the creation time as last time.
                abnormalData.setLastEditor(analysisParam.getCreator());
                abnormalData.setCreateTime(analysisParam.getCreateTime());
                abnormalData.setLastTime(analysisParam.getCreateTime());
                abnormalData.setHandleState("0");
                // The sort key is the point's 1-based control number, so records follow chart
                // order.
                abnormalData.setAbnormalSort(statisticList.get(i).getControlNumber());
                abnormalData.setPointIndex(extractPointIndex(sourceNodeList.get(i)));
                abnormalData.setIsWarning(statisticList.get(i).getIsWarning());
                abnormalData.setRuleExplainKey(statisticList.get(i).getRuleExplainKey());
                abnormalData.setKlmValue(statisticList.get(i).getKlmValue());
                abnormalDataSourceList.add(abnormalData);
            }
        }
        return abnormalDataSourceList;
    }

    /**
     * 生成只有上下控制上下限变化的异常数据
     */
    protected List<AbnormalData> generateAbnormalDataSourceForUnfixed(List<ChartStatistic> statisticList,
                                                                      List<BigDecimal> ucl,
                                                                      List<BigDecimal> lcl,
                                                                      String cl,
                                                                      String chartType) {
        // Same as generateAbnormalDataSource, but the limits arrive as lists that may hold one
        // value per point.
        List<List<AnalysisDataSource>> sourceNodeList = getSourceNodeList();
        AnalysisParamDto analysisParam = getAnalysisParam();
        if (HussarUtils.isEmpty(statisticList)) {
            return new ArrayList<>();
        }

        // 初始化异常数据源列表
        List<AbnormalData> abnormalDataSourceList = new ArrayList<>();
        // 遍历统计数据列表，对于异常数据生成异常数据源对象
        for (int i = 0; i < statisticList.size(); i++) {
            if ("1".equals(statisticList.get(i).getIsAbnormal())) {
                AbnormalData abnormalData = new AbnormalData();

                // A limit list as long as the statistics gives each point its own limit; otherwise
                // the first element is used for every point. Example: a one-element list acts as a
                // constant limit. An empty list makes get(0) throw.
                if (ucl.size() == statisticList.size()) {
                    abnormalData.setUcl(ucl.get(i).toPlainString());
                } else {
                    abnormalData.setUcl(ucl.get(0).toPlainString());
                }

                if (lcl.size() == statisticList.size()) {
                    abnormalData.setLcl(lcl.get(i).toPlainString());
                } else {
                    abnormalData.setLcl(lcl.get(0).toPlainString());
                }
                abnormalData.setCl(cl);
                abnormalData.setUsl(analysisParam.getUsl());
                abnormalData.setLsl(analysisParam.getLsl());
                abnormalData.setSl(analysisParam.getSl());
                abnormalData.setAnalysisId(analysisParam.getAnalysisId());
                abnormalData.setChartType(chartType);
                abnormalData.setAnalysisDataSource(JSONObject.toJSONString(sourceNodeList.get(i)));
                abnormalData.setAbnormalNum(statisticList.get(i).getyControl());
                abnormalData.setRuleDictId(statisticList.get(i).getRuleDictId());
                abnormalData.setJudgmentRuleExplain(statisticList.get(i).getJudgmentRuleName());
                abnormalData.setAbnormalReason(statisticList.get(i).getAbnormalReason());
                abnormalData.setCreatorName(analysisParam.getCreatorName());
                abnormalData.setLastEditorName(analysisParam.getCreatorName());
                abnormalData.setCreator(analysisParam.getCreator());
                abnormalData.setLastEditor(analysisParam.getCreator());
                abnormalData.setCreateTime(analysisParam.getCreateTime());
                abnormalData.setLastTime(analysisParam.getCreateTime());
                abnormalData.setHandleState("0");
                abnormalData.setAbnormalSort(statisticList.get(i).getControlNumber());
                abnormalData.setPointIndex(extractPointIndex(sourceNodeList.get(i)));
                abnormalData.setIsWarning(statisticList.get(i).getIsWarning());
                abnormalData.setRuleExplainKey(statisticList.get(i).getRuleExplainKey());
                abnormalData.setKlmValue(statisticList.get(i).getKlmValue());
                abnormalDataSourceList.add(abnormalData);
            }
        }
        return abnormalDataSourceList;
    }

    /**
     * Returns the first non-null dynamic point index among the point's source records, or null
     * when the list is empty or none has one.
     */
    private Integer extractPointIndex(List<AnalysisDataSource> pointDataList) {
        if (HussarUtils.isEmpty(pointDataList)) {
            return null;
        }
        return pointDataList.stream()
                .map(AnalysisDataSource::getDynamicPointIndex)
                .filter(java.util.Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    /**
     * 生成控制图数据
     * <p>
     * 封装图表统计数据、控制线值和判异规则结果为控制图数据对象
     * </p>
     *
     * @param analysisType  分析类型
     * @param statisticList 图表统计数据列表
     * @param ucl           上控制限
     * @param cl            中心线
     * @param lcl           下控制限
     * @param sigmaZ        西格玛Z值
     * @return 控制图数据对象
     */
    protected ControlData generateControlData(String analysisType,
                                              List<ChartStatistic> statisticList,
                                              String ucl,
                                              String cl,
                                              String lcl,
                                              BigDecimal sigmaZ) {
        // Wraps one chart's limits, points and rule hits into a ControlData. statisticList must
        // not be null: the guard below only skips serialization, while the grouping sizes its map
        // from the list and loops over it.
        AnalysisParamDto analysisParamDto = getAnalysisParam();

        ControlData xbarControlData = new ControlData();
        xbarControlData.setAnalysisId(analysisParamDto.getAnalysisId());
        xbarControlData.setChartType(analysisType);
        xbarControlData.setUcl(ucl);
        xbarControlData.setCl(cl);
        xbarControlData.setLcl(lcl);
        // sigmaZ is written only when given; the EWMA path passes null.
        if (HussarUtils.isNotEmpty(sigmaZ)) {
            xbarControlData.setSigmaZ(sigmaZ.toPlainString());
        }
        if (HussarUtils.isNotEmpty(statisticList)) {
            xbarControlData.setAnalysisResult(JSONObject.toJSONString(statisticList));
        }

        // ------------------ 判异规则数据处理 ------------------
        // 第一步：按 judgmentName 分组，收集每个判异规则对应的 xControl 节点
        Map<String, List<String>> ruleXControlMap = new HashMap<>(statisticList.size());
        // Each point's judgment name is a ";"-joined list built by updateAbnormalInformation, in
        // the form explanation-ruleId-explainKey-klmJson. Identical strings are grouped, so a rule
        // hit on points "3" and "5" becomes one entry with nodes ["3", "5"].
        for (ChartStatistic statistic : statisticList) {
            String judgmentNames = statistic.getJudgmentName();  // 该节点触发的一个或多个判异规则名称
            String xControl = statistic.getxControl();           // 该节点的 X 轴标识
            // 跳过空值或空字符串
            if (judgmentNames == null || judgmentNames.trim().isEmpty()
                    || xControl == null || xControl.trim().isEmpty()) {
                continue;
            }
            // judgmentName 可能以分号分隔多个规则，逐个分拆后归组
            String[] rules = judgmentNames.split(";");
            for (String rule : rules) {
                rule = rule.trim();
                if (rule.isEmpty()) {
                    continue;
                }
                ruleXControlMap.computeIfAbsent(rule, k -> new ArrayList<>()).add(xControl.trim());
            }
        }

        // 第二步：将分组结果转化为 List<Map>，每个 Map 对应前端的一条判异记录
        List<Map<String, Object>> groupedByJudgment = new ArrayList<>(ruleXControlMap.size());

        // HashMap iteration order is unspecified, so the grouped records do not keep the order in
        // which rules first appeared.
        for (Map.Entry<String, List<String>> entry : ruleXControlMap.entrySet()) {
            String ruleKey = entry.getKey();
            List<String> xControls = entry.getValue();
            // Fields are taken by position after splitting on "-", so text containing "-" shifts
            // the pieces. Example: "Rule A-12-k1-{}" gives judgmentName "Rule A", relationRuleId
            // "12", ruleExplainKey "k1" and klmValue "{}". Fewer than four pieces drops the entry.
            String[] relation = ruleKey.split("-");
            if (relation.length < 4) {
                continue;
            }
            Map<String, Object> map = new HashMap<>(5);
            map.put("judgmentName", relation[0]);
            map.put("nodes", xControls);
            map.put("relationRuleId", relation[1]);
            map.put("ruleExplainKey", relation[2]);
            map.put("klmValue", relation[3]);
            groupedByJudgment.add(map);
        }
        // The judgment result is left unset when no point carried a well-formed rule name.
        if (HussarUtils.isNotEmpty(groupedByJudgment)) {
            xbarControlData.setJudgmentResult(JSONObject.toJSONString(groupedByJudgment));
        }
        // ------------------------------------------------------------------
        xbarControlData.setCreateTime(analysisParamDto.getCreateTime());
        xbarControlData.setCreatorName(analysisParamDto.getCreatorName());
        xbarControlData.setCreator(analysisParamDto.getCreator());
        return xbarControlData;
    }

    /**
     * Builds the chart points, then flags them through SpcService anomaly analysis using this
     * chart's rule list and upper limit. Those values are written into the shared parameter object
     * only for the call and restored afterwards, so one param can serve several charts in turn.
     */
    protected List<ChartStatistic> generateData(List<BigDecimal> chartValueData, AnalysisParamDto param, String cl, String sigma, String chartType) {
        List<ChartStatistic> chartStatisticList = generateAnalysisChartStatistic(chartValueData, param.getDecimalNum(), chartType);
        List<RelationRuleVO> originalRuleList = param.getRelationRuleList();
        // 根据图表类型获取该图表对应的判异规则列表
        param.setRelationRuleList(resolveRelationRuleListForChart(chartType));
        BigDecimal originalChartUcl = param.getChartUcl();
        String originalChartType = param.getChartType();
        try {
            param.setChartType(chartType);
            // 图表类型为4时使用UCLR，其他类型使用UCL，写入当前图表分析参数
            if ("4".equals(chartType)) {
                // Chart type "4" is judged against the UCLR value, every other type against the
                // UCL; an empty value becomes null.
                param.setChartUcl(HussarUtils.isNotEmpty(param.getUclr()) ? Calc.getBigDecimal(param.getUclr()) : null);
            } else {
                param.setChartUcl(HussarUtils.isNotEmpty(param.getUcl()) ? Calc.getBigDecimal(param.getUcl()) : null);
            }
            AnomalyAnalysisResult anomalyResult = getSpcService().anomalyAnalysis(chartValueData, param, Calc.getBigDecimal(cl), Calc.getBigDecimal(sigma));
            // When no per-point result comes back, the points are returned without any abnormal
            // flag.
            if (HussarUtils.isEmpty(anomalyResult.getDataList())) {
                return chartStatisticList;
            }
            // This runs inside the try so it still sees the chart-specific rule list; after the
            // finally block the rule numbers would be looked up in the original list.
            updateAbnormalInformation(chartStatisticList, anomalyResult.getDataList());
        } finally {
            // 恢复原始判异规则列表，避免影响后续图表分析
            param.setRelationRuleList(originalRuleList);
            param.setChartUcl(originalChartUcl);
            param.setChartType(originalChartType);
        }
        return chartStatisticList;
    }

    /**
     * Same flow as generateData, but with one sigma per point, and the centre line may be a JSON
     * array string.
     */
    protected List<ChartStatistic> generateDataForUnfixed(List<BigDecimal> chartValueData, AnalysisParamDto param, String cl, List<BigDecimal> sigma, String chartType) {
        List<ChartStatistic> chartStatisticList = generateAnalysisChartStatistic(chartValueData, param.getDecimalNum(), chartType);
        List<RelationRuleVO> originalRuleList = param.getRelationRuleList();
        // 根据图表类型获取该图表对应的判异规则列表
        param.setRelationRuleList(resolveRelationRuleListForChart(chartType));
        BigDecimal originalChartUcl = param.getChartUcl();
        String originalChartType = param.getChartType();
        try {
            param.setChartType(chartType);
            // 图表类型为4时使用UCLR，其他类型使用UCL，写入当前图表分析参数
            if ("4".equals(chartType)) {
                param.setChartUcl(HussarUtils.isNotEmpty(param.getUclr()) ? Calc.getBigDecimal(param.getUclr()) : null);
            } else {
                param.setChartUcl(HussarUtils.isNotEmpty(param.getUcl()) ? Calc.getBigDecimal(param.getUcl()) : null);
            }
            BigDecimal clBigDecimal;
            // 中心线为数组形式时，取其中非空值的平均值作为中心线
            if (cl != null && cl.trim().startsWith("[")) {
                String inner = cl.trim().substring(1, cl.trim().length() - 1);
                String[] parts = inner.split(",");
                BigDecimal sum = BigDecimal.ZERO;
                int count = 0;
                for (String part : parts) {
                    String trimmed = part.trim();
                    if ("null".equals(trimmed) || trimmed.isEmpty()) {
                        continue;
                    }
                    sum = sum.add(new BigDecimal(trimmed));
                    count++;
                }
                // DECIMAL128 bounds the precision of the division, so averages such as 10 / 3 do
                // not throw for a non-terminating decimal.
                clBigDecimal = count > 0 ? sum.divide(new BigDecimal(count), java.math.MathContext.DECIMAL128) : null;
            } else {
                clBigDecimal = HussarUtils.isNotEmpty(cl) ? Calc.getBigDecimal(cl) : null;
            }
            // The per-point sigma list goes to anomalyAnalysisForUnfixed unchanged.
            AnomalyAnalysisResult anomalyResult = getSpcService().anomalyAnalysisForUnfixed(chartValueData, param, clBigDecimal, sigma);
            if (HussarUtils.isEmpty(anomalyResult.getDataList())) {
                return chartStatisticList;
            }
            updateAbnormalInformation(chartStatisticList, anomalyResult.getDataList());
        } finally {
            // 恢复原始判异规则列表，避免影响后续图表分析
            param.setRelationRuleList(originalRuleList);
            param.setChartUcl(originalChartUcl);
            param.setChartType(originalChartType);
        }
        return chartStatisticList;
    }

    /**
     * 解析并返回指定图表类型绑定的判异规则列表
     * <p>
     * 优先从 chartTypeRuleMap 中按图表类型获取；图表类型为3或4且未配置时回退到 "xmr" 规则集，
     * 仍不存在则尝试 "" 键对应的规则，最后回退到全局 relationRuleList。
     * </p>
     *
     * @param chartType 图表类型
     * @return 判异规则列表
     */
    protected List<RelationRuleVO> resolveRelationRuleListForChart(String chartType) {
        // The fallback order is: the chart's own entry, then "xmr" for charts "3" and "4", then
        // the "" key, then the global list. A null or empty map goes straight to the global list,
        // and the result can still be null if that list is null.
        AnalysisParamDto param = getAnalysisParam();
        // EWMA 图复用图表类型1的判异规则
        boolean isEwma = "18".equals(chartType);
        // EWMA looks up chart "1"'s rules, since it has no entry of its own in the map.
        String resolveChartType = isEwma ? "1" : chartType;
        Map<String, List<RelationRuleVO>> chartTypeRuleMap = param.getChartTypeRuleMap();
        List<RelationRuleVO> ruleList;
        if (chartTypeRuleMap != null && !chartTypeRuleMap.isEmpty()) {
            ruleList = chartTypeRuleMap.get(resolveChartType);
            // 图表类型为3或4且没有专属规则时，回退到 "xmr" 规则集
            if (HussarUtils.isEmpty(ruleList) && ("3".equals(chartType) || "4".equals(chartType))) {
                ruleList = chartTypeRuleMap.get("xmr");
            }
            if (HussarUtils.isEmpty(ruleList)) {
                ruleList = chartTypeRuleMap.get("");
            }
            if (HussarUtils.isEmpty(ruleList)) {
                ruleList = param.getRelationRuleList();
            }
        } else {
            ruleList = param.getRelationRuleList();
        }
        // EWMA 图只保留判异规则编号为1的规则
        if (isEwma && HussarUtils.isNotEmpty(ruleList)) {
            // Only rules whose judgment number is 1 are kept for EWMA. Example: rules numbered 1,
            // 2 and 5 reduce to the rule numbered 1; null rules are dropped first.
            ruleList = ruleList.stream()
                    .filter(java.util.Objects::nonNull)
                    .filter(rule -> java.util.Objects.equals(1, rule.getJudgmentDictNum()))
                    .collect(Collectors.toList());
        }
        return ruleList;
    }

    /**
     * 根据异常判断结果，给图表统计数据添加异常信息
     * <p>
     * 遍历判异结果，标记哪些数据点为异常，并记录异常原因、预警标识和规则说明key值
     * </p>
     *
     * @param analysisChartStatisticList 图表统计数据列表
     * @param analysisNodeList           异常判断结果列表
     */
    protected void updateAbnormalInformation(List<ChartStatistic> analysisChartStatisticList, List<AnalysisNode> analysisNodeList) {
        // Rules come from the parameter object, which generateData swaps to the chart's list
        // before calling here; the list must not be null, since isEmpty is called on it.
        List<RelationRuleVO> relationRuleEntities = getAnalysisParam().getRelationRuleList();
        if (!analysisChartStatisticList.isEmpty() && !analysisNodeList.isEmpty() && !relationRuleEntities.isEmpty()) {
            // Rules are keyed by judgment number; with duplicate numbers the first rule wins.
            Map<Integer, RelationRuleVO> relationRuleMap = relationRuleEntities.stream().collect(Collectors.toMap(RelationRuleVO::getJudgmentDictNum, v -> v, (existing, replacement) -> existing));
            for (int i = 0; i < analysisChartStatisticList.size(); i++) {
                // Point i is paired with result i, so the result list must be at least as long as
                // the statistics.
                List<String> abnormalList = analysisNodeList.get(i).getAbnormalTags();
                List<String> abnormalNumList = analysisNodeList.get(i).getAbnormalNum();
                ChartStatistic statistic = analysisChartStatisticList.get(i);
                // The flag depends on the tags alone; the rule details below are filled only when
                // rule numbers are present, and otherwise keep their earlier values.
                statistic.setIsAbnormal(abnormalList != null && !abnormalList.isEmpty() ? "1" : "0");
                if (abnormalNumList != null && !abnormalNumList.isEmpty()) {
                    StringBuilder ruleDictBuilder = new StringBuilder();
                    StringBuilder abnormalReasonBuilder = new StringBuilder();
                    StringBuilder judgmentNameBuilder = new StringBuilder();
                    StringBuilder judgmentRuleNameBuilder = new StringBuilder();
                    StringBuilder ruleExplainKeyBuilder = new StringBuilder();
                    List<KlmValueDto> klmValueDtos = new ArrayList<>();
                    int num = 1;
                    String warningFlag = "0";

                    for (int j = 0; j < abnormalNumList.size(); j++) {
                        // Rule numbers arrive as strings and must parse as integers, or
                        // NumberFormatException stops the whole update.
                        Integer ruleNum = Integer.valueOf(abnormalNumList.get(j));
                        RelationRuleVO ruleEntity = relationRuleMap.get(ruleNum);
                        // Numbers with no matching rule are skipped, but a separator may already
                        // follow the previous rule. Example: ["2", "7"] with rule 7 unknown gives
                        // "id2," after rule 2, which the trimming further down reduces to "id2".
                        if (ruleEntity != null) {
                            if ("1".equals(ruleEntity.getIsWarning())) {
                                // One warning rule is enough to mark the whole point as a warning.
                                warningFlag = "1";
                            }
                            ruleDictBuilder.append(ruleEntity.getRuleDictId());
                            if (HussarUtils.isNotEmpty(ruleEntity.getAbnormalReason())) {
                                abnormalReasonBuilder.append(ruleEntity.getAbnormalReason());
                            }

                            // One K/L/M holder per matched rule, whether or not any value is set;
                            // it is serialized both into the judgment name and into the point's
                            // list.
                            KlmValueDto klmValueDto = new KlmValueDto();
                            if (HussarUtils.isNotEmpty(ruleEntity.getkValue())) {
                                klmValueDto.setK(ruleEntity.getkValue());
                            }
                            if (HussarUtils.isNotEmpty(ruleEntity.getlValue())) {
                                klmValueDto.setL(ruleEntity.getlValue());
                            }
                            if (HussarUtils.isNotEmpty(ruleEntity.getmValue())) {
                                klmValueDto.setM(ruleEntity.getmValue());
                            }

                            if (HussarUtils.isNotEmpty(ruleEntity.getJudgmentRuleExplain())) {
                                // Builds the explanation-ruleId-explainKey-klmJson string that
                                // generateControlData splits on "-"; a null relation rule id or
                                // explain key is appended as the text "null".
                                judgmentNameBuilder.append(getReplaceColumn(ruleEntity))
                                        .append("-")
                                        .append(ruleEntity.getRelationRuleId())
                                        .append("-")
                                        .append(ruleEntity.getRuleExplainKey())
                                        .append("-")
                                        .append(com.alibaba.fastjson.JSONObject.toJSONString(klmValueDto));
                            }
                            if (HussarUtils.isNotEmpty(ruleEntity.getJudgmentRuleExplain())) {
                                // Readable rule names are numbered per point, for example
                                // "【1】text;\n【2】text".
                                judgmentRuleNameBuilder.append("【").append(num).append("】").append(getReplaceColumn(ruleEntity));
                                num++;
                            }
                            if (HussarUtils.isNotEmpty(ruleEntity.getRuleExplainKey())) {
                                ruleExplainKeyBuilder.append(ruleEntity.getRuleExplainKey());
                            }
                            klmValueDtos.add(klmValueDto);
                            // Separators are written after every matched rule except the one at
                            // the last index, so a skipped last number leaves a trailing separator
                            // behind.
                            if (j < abnormalNumList.size() - 1) {
                                ruleDictBuilder.append(",");
                                if (HussarUtils.isNotEmpty(ruleEntity.getAbnormalReason())) {
                                    abnormalReasonBuilder.append(",");
                                }
                                if (HussarUtils.isNotEmpty(ruleEntity.getJudgmentRuleExplain())) {
                                    judgmentNameBuilder.append(";");
                                    judgmentRuleNameBuilder.append(";\n");
                                }
                                if (HussarUtils.isNotEmpty(ruleEntity.getRuleExplainKey())) {
                                    ruleExplainKeyBuilder.append(",");
                                }
                            }
                        }
                    }

                    String ruleDicts = ruleDictBuilder.toString();
                    String abnormalReasons = abnormalReasonBuilder.toString();
                    String judgmentNames = judgmentNameBuilder.toString();
                    String judgmentRuleNames = judgmentRuleNameBuilder.toString();
                    String ruleExplainKeys = ruleExplainKeyBuilder.toString();
                    // Removes the trailing separator left when later rule numbers had no matching
                    // rule.
                    if (HussarUtils.isNotEmpty(ruleDicts) && ruleDicts.endsWith(",")) {
                        ruleDicts = ruleDicts.substring(0, ruleDicts.length() - 1);
                    }
                    if (HussarUtils.isNotEmpty(abnormalReasons) && abnormalReasons.endsWith(",")) {
                        abnormalReasons = abnormalReasons.substring(0, abnormalReasons.length() - 1);
                    }
                    if (HussarUtils.isNotEmpty(judgmentNames) && judgmentNames.endsWith(";")) {
                        judgmentNames = judgmentNames.substring(0, judgmentNames.length() - 1);
                    }
                    // The readable separator is two characters, ";\n", so two are cut.
                    if (HussarUtils.isNotEmpty(judgmentRuleNames) && judgmentRuleNames.endsWith(";\n")) {
                        judgmentRuleNames = judgmentRuleNames.substring(0, judgmentRuleNames.length() - 2);
                    }
                    if (HussarUtils.isNotEmpty(ruleExplainKeys) && ruleExplainKeys.endsWith(",")) {
                        ruleExplainKeys = ruleExplainKeys.substring(0, ruleExplainKeys.length() - 1);
                    }

                    statistic.setRuleDictId(ruleDicts);
                    statistic.setAbnormalReason(abnormalReasons);
                    statistic.setJudgmentName(judgmentNames);
                    statistic.setJudgmentRuleName(judgmentRuleNames);
                    statistic.setIsWarning(warningFlag);
                    statistic.setRuleExplainKey(ruleExplainKeys);
                    // The K/L/M values are stored as a JSON array, one element per matched rule,
                    // in rule-number order.
                    statistic.setKlmValue(JSONObject.toJSONString(klmValueDtos));
                }
            }
        }
    }

    protected List<BigDecimal> xbarChartAnalysis(List<List<BigDecimal>> nodeValueList) {
        // Subgroup means, one per subgroup in input order; the Xbar-type charts use this list.
        return SubgroupStatisticUtil.calculateSubgroupMeanList(nodeValueList);
    }

    protected List<BigDecimal> rChartAnalysis(List<List<BigDecimal>> nodeValueList) {
        // Subgroup ranges (largest minus smallest value), one per subgroup.
        return SubgroupStatisticUtil.calculateSubgroupRangeList(nodeValueList);
    }

    protected List<BigDecimal> xMedChartAnalysis(List<List<BigDecimal>> nodeValueList) {
        // Subgroup medians, one per subgroup.
        return SubgroupStatisticUtil.calculateSubgroupMedianList(nodeValueList);
    }

    protected List<BigDecimal> countingChartAnalysis(List<Integer> failList, List<Integer> detectList, AnalysisParamDto param) {
        // Per-subgroup ratio of fail count to detect count, passing decimalNum to the utility.
        return CountingCommonUtil.calculateRatioList(failList, detectList, param.getDecimalNum());
    }

    /**
     * Replaces the placeholders ${K}, ${L}, ${M} and ${K-1} in the rule explanation. Example:
     * "${K} points, ${K-1} rising" with K "6" gives "6 points, 5 rising". A K value that is not an
     * integer throws NumberFormatException. Callers check that the explanation is not empty before
     * calling.
     */
    private static String getReplaceColumn(RelationRuleVO ruleEntity) {
        String ruleExplain = ruleEntity.getJudgmentRuleExplain();
        Map<String, String> replacements = new HashMap<>();

        if (ruleEntity.getkValue() != null) {
            replacements.put("${K}", ruleEntity.getkValue());
        }

        if (ruleEntity.getlValue() != null) {
            replacements.put("${L}", ruleEntity.getlValue());
        }

        if (ruleEntity.getmValue() != null) {
            replacements.put("${M}", ruleEntity.getmValue());
        }

        // "${K}" is not a substring of "${K-1}", so the unordered replacement loop gives the same
        // text in any order.
        if (ruleEntity.getkValue() != null) {
            replacements.put("${K-1}", String.valueOf(Integer.parseInt(ruleEntity.getkValue()) - 1));
        }

        // 替换所有占位符
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            ruleExplain = ruleExplain.replace(entry.getKey(), entry.getValue());
        }

        return ruleExplain;
    }


    /**
     * 判断List集合中所有数据值是否相同
     *
     * @param detectList 待判断的数据集合
     * @return true-所有元素相同（或元素个数不超过一个），false-集合为null或存在不同元素
     */
    public boolean areAllElementsSame(List<Integer> detectList) {
        // 集合为 null 直接返回 false
        if (detectList == null) {
            return false;
        }
        // 集合为空或只有一个元素，直接返回 true
        if (detectList.size() <= 1) {
            return true;
        }

        // 取第一个元素作为基准，与所有元素比较
        Integer first = detectList.get(0);
        // Every element is compared with the first, nulls included. Example: [3, 3, null] gives
        // false and [null, null] gives true.
        for (int i = 1; i < detectList.size(); i++) {
            Integer current = detectList.get(i);
            // Objects.equals 专门处理可能为 null 的 Integer 比较
            if (!Objects.equals(first, current)) {
                return false;
            }
        }
        return true;
    }
}
