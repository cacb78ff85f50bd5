/*
 * Builds the median and range control charts for one analysis. dataCheck rejects data with fewer
 * than two subgroups or a subgroup size under two. generateControlData first calls
 * processAnalysisForXMedR, which computes each chart's center line, limits and sigmas, letting any
 * of these given in the parameters replace the computed value, and stores them on the result as a
 * ControlChartDataVO. generateControlData then reads those values back, rounds the computed
 * limits, and writes per-point statistics, control data and abnormal points for both charts to the
 * same result. Subgroup data, parameters and the builder helpers come from the
 * ControlChartStrategy base class.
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
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.QuantityCommonUtil;
import com.garnedor.spc.formula.api.util.quantity.XMedRControlChartUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for every lookup, and Lazy delays creating
 * the bean until it is first requested.
 */
@Lazy
@Service
@Scope("prototype")
public class XMedRChartStrategy extends ControlChartStrategy {

    /**
     * Hands both services straight to the base class; this class declares no fields of its own.
     */
    public XMedRChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }

    @Override
    public void dataCheck() {
        // The base-class checks run first, so their errors appear before the subgroup rule below.
        commonDataChecked();
        AnalysisParamDto param = getAnalysisParam();
        // Integer.parseInt throws NumberFormatException when the subgroup size is null or not an
        // integer.
        int subGroupNum = Integer.parseInt(param.getSubgroupSize());
        // Either condition fails the check, so one subgroup of any size, or a subgroup size of
        // "1", raises this exception.
        if (getNodeList().size() < 2 || subGroupNum < 2) { throw new RuntimeException("中位数极差图至少需要两个子组！"); }
    }


    @Override
    public void generateControlData(AnalysisResultVO analysisResultVO) {
        // 将计量型控制图计算出来的数据拆分
        List<ControlData> controlDataList = new ArrayList<>();
        AnalysisParamDto param = getAnalysisParam();
        List<List<BigDecimal>> nodeValueList = getNodeBigList();
        List<AbnormalData> allAbnormalDataList = new ArrayList<>();

        // 执行分析并获取结果
        processAnalysisForXMedR(nodeValueList, getTotalNodeBigList(), param, analysisResultVO);
        // 给报表赋值中位数图的值和极差图的值
        String ucl = analysisResultVO.getControlChartDataVO().getUcl();
        String lcl = analysisResultVO.getControlChartDataVO().getLcl();
        String cl = analysisResultVO.getControlChartDataVO().getCl();
        String uclr = analysisResultVO.getControlChartDataVO().getRucl();
        String lclr = analysisResultVO.getControlChartDataVO().getRlcl();
        String clr = analysisResultVO.getControlChartDataVO().getRcl();
        String sigmaXMed = analysisResultVO.getControlChartDataVO().getSigmaXMed();
        String sigmaR = analysisResultVO.getControlChartDataVO().getSigmaR();

        // 中位数控制图：UCL
        String uclDecimal = "";
        // A user-given UCL was already used as-is by processAnalysisForXMedR, so it is not rounded
        // again. A computed UCL is rounded with FLOOR, which can only lower it: for example,
        // 10.2379 at two places becomes 10.23.
        if (HussarUtils.isEmpty(param.getUcl())) {
            // decimalNum is parsed on each use, so a non-numeric value fails only when at least
            // one limit has to be computed.
            uclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(ucl), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.FLOOR).toPlainString();
        }else{
            uclDecimal = ucl;
        }

        // 中位数控制图：LCL
        String lclDecimal = "";
        if (HussarUtils.isEmpty(param.getLcl())) {
            // CEILING mirrors the UCL case and can only raise the LCL: for example, 9.7621 at two
            // places becomes 9.77. As a result, the rounded band never extends past the computed
            // one.
            lclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lcl), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.CEILING).toPlainString();
        }else{
            lclDecimal = lcl;
        }

        // 中位数控制图：CL
        String clDecimal = "";
        if (HussarUtils.isEmpty(param.getCl())) {
            // Center lines use the three-argument tidyDecimal without an explicit rounding mode,
            // unlike the limits.
            clDecimal = Calc.tidyDecimal(Calc.getBigDecimal(cl), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
        }else{
            clDecimal = cl;
        }
        // 极差控制图：UCL
        String uclrDecimal = "";
        // The range chart follows the same rules: given values pass through unchanged, a computed
        // UCL rounds with FLOOR and a computed LCL with CEILING.
        if (HussarUtils.isEmpty(param.getUclr())) {
            uclrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(uclr), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.FLOOR).toPlainString();
        }else{
            uclrDecimal = uclr;
        }

        // 极差控制图：LCL
        String lclrDecimal = "";
        if (HussarUtils.isEmpty(param.getLclr())) {
            lclrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lclr), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.CEILING).toPlainString();
        }else{
            lclrDecimal = lclr;
        }

        // 极差控制图：CL
        String clrDecimal = "";
        if (HussarUtils.isEmpty(param.getClr())) {
            clrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(clr), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
        }else{
            clrDecimal = clr;
        }

        // 中位数图控制图：XmedChartValueData
        List<BigDecimal> xMedChartValueData = xMedChartAnalysis(nodeValueList);
        // generateData gets the unrounded center line and the chart sigma, while the ControlData
        // below gets the rounded strings. The code "6" is repeated in every call for this chart.
        List<ChartStatistic> xBrStatisticList = generateData(xMedChartValueData, param, cl, sigmaXMed, "6");
        ControlData xbarControlData = generateControlData("6",xBrStatisticList, uclDecimal,clDecimal,lclDecimal,null);
        controlDataList.add(xbarControlData);

        // 极差控制图：RChartValueData
        List<BigDecimal> rChartValueData = rChartAnalysis(nodeValueList);
        // The range chart mirrors the median chart, using its own center line, sigma and the code
        // "2".
        List<ChartStatistic> rStatisticList= generateData(rChartValueData, param, clr,sigmaR, "2");
        ControlData rControlData = generateControlData("2",rStatisticList, uclrDecimal,clrDecimal,lclrDecimal,null);
        controlDataList.add(rControlData);

        // Points are checked against the same rounded limits the chart displays. This call takes
        // UCL, LCL, CL, while generateControlData takes UCL, CL, LCL, so mixing up the order
        // mislabels the lines.
        List<AbnormalData> xMedAnalysisDataSourceList = generateAbnormalDataSource(xBrStatisticList, uclDecimal, lclDecimal, clDecimal, "6");
        List<AbnormalData> rAnalysisDataSourceList = generateAbnormalDataSource(rStatisticList, uclrDecimal, lclrDecimal, clrDecimal, "2");
        // Lists are added only when non-empty, median chart first. With no abnormal points the
        // result still gets an empty list rather than null.
        if (HussarUtils.isNotEmpty(xMedAnalysisDataSourceList))
            allAbnormalDataList.addAll(xMedAnalysisDataSourceList);
        if (HussarUtils.isNotEmpty(rAnalysisDataSourceList))
            allAbnormalDataList.addAll(rAnalysisDataSourceList);

        // Both setters replace what the result held, so a second call does not add to earlier
        // entries.
        analysisResultVO.setAbnormalData(allAbnormalDataList);
        analysisResultVO.setControlData(controlDataList);
    }


    /**
     * Works from the subgroup matrix and the flat list of all points. Any center line or limit
     * given in params replaces the computed one, and every figure is stored as a string on a new
     * ControlChartDataVO.
     */
    private void processAnalysisForXMedR(List<List<BigDecimal>> valueList, List<BigDecimal> totalValueList, AnalysisParamDto params, AnalysisResultVO analysisResultVO) {
        // 从参数中获取规格上下限
        BigDecimal USL;
        // A null or empty USL stays null, which later makes the above-USL count null rather than
        // zero. Non-numeric text makes new BigDecimal throw NumberFormatException.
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

        // Each coefficient is parsed from text and throws if the text is null or not numeric,
        // except D3, whose "-" value is read as 0.
        BigDecimal D2 = new BigDecimal(params.getControlCoefficient().getCenterLineD2());
        BigDecimal A2 = new BigDecimal(params.getControlCoefficient().getControlLimitA2());
        BigDecimal D3 = new BigDecimal(Objects.equals(params.getControlCoefficient().getControlLimitD3(),"-")?"0":params.getControlCoefficient().getControlLimitD3());
        BigDecimal D4 = new BigDecimal(params.getControlCoefficient().getControlLimitD4());


        // 计算控制图的中心线（CL）和控制限（UCL, LCL）
        BigDecimal cl;
        // A user CL replaces the computed one, and any computed UCL and LCL below are then built
        // around that value.
        if (!HussarUtils.isEmpty(params.getCl())){
            cl = new BigDecimal(params.getCl());
        }else {
            cl = XMedRControlChartUtil.calculateXMedChartCL(valueList);
        }
        BigDecimal rcGroup = XMedRControlChartUtil.calculateRChartCL(valueList);

        BigDecimal rcl;
        // rcl, not rcGroup, feeds both median-chart limits and both range limits below, so a user
        // CLR shifts all four computed limits.
        if (!HussarUtils.isEmpty(params.getClr())){
             rcl = new BigDecimal(params.getClr());
        }else {
            rcl = rcGroup;
        }

        // 使用工具类计算总标准差和分组内标准差
        BigDecimal sigmaTotal = CommonUtil.calculateOverallSigma(totalValueList);
        BigDecimal sigmaGroup = QuantityCommonUtil.calculateWithinGroupStdevPooled(valueList,true);

        BigDecimal ucl;
        // Each limit is either given or computed on its own, so a user UCL still leaves LCL
        // computed from cl, A2 and rcl.
        if (!HussarUtils.isEmpty(params.getUcl())){
            ucl = new BigDecimal(params.getUcl());
        }else {
            ucl = XMedRControlChartUtil.calculateXMedChartUCL(cl, A2, rcl);
        }
        BigDecimal lcl;
        if (!HussarUtils.isEmpty(params.getLcl())){
            lcl = new BigDecimal(params.getLcl());
        }else {
            lcl = XMedRControlChartUtil.calculateXMedChartLCL(cl, A2, rcl);
        }
        BigDecimal rUcl;
        if (!HussarUtils.isEmpty(params.getUclr())){
            rUcl = new BigDecimal(params.getUclr());
        }else {
            rUcl = XMedRControlChartUtil.calculateRChartUCL(D4, rcl);
        }
        BigDecimal rLcl;
        if (!HussarUtils.isEmpty(params.getLclr())){
            rLcl = new BigDecimal(params.getLclr());
        }else {
            rLcl = XMedRControlChartUtil.calculateRChartLCL(D3, rcl);
        }

        // 根据控制限计算中位数图和极差图的标准差
        BigDecimal sigmaXMed =  CommonUtil.calculateChartStdev(ucl, lcl, cl);
        BigDecimal  sigmaR=  CommonUtil.calculateChartStdev(rUcl, rLcl, rcl);

        // 计算批次量
        int batchCount = valueList.size();

        // 计算低于LSL的数量
        Long belowLslCount;
        // The comparison is strict, so a point equal to LSL is not counted: LSL 5 with points 4.9,
        // 5 and 5.1 gives 1.
        if (LSL != null) {
            belowLslCount = totalValueList.stream().filter(data -> data.compareTo(LSL) < 0).count();
        }else {
            belowLslCount = null;
        }

        // 计算高于USL的数量
        Long aboveUslCount;
        // This count is also strict, counting only points above USL, and it stays null when no USL
        // was given.
        if (USL != null) {
            aboveUslCount = totalValueList.stream().filter(data -> data.compareTo(USL) > 0).count();
        }else {
            aboveUslCount = null;
        }


        // 创建ControlChartDataVO并设置值
        ControlChartDataVO controlChartDataVO = new ControlChartDataVO();
        // toPlainString writes values without an exponent, so 1E+3 is stored as 1000.
        controlChartDataVO.setUcl(ucl.toPlainString());
        controlChartDataVO.setLcl(lcl.toPlainString());
        controlChartDataVO.setCl(cl.toPlainString());
        controlChartDataVO.setRucl(rUcl.toPlainString());
        controlChartDataVO.setRlcl(rLcl.toPlainString());
        controlChartDataVO.setRcl(rcl.toPlainString());
        controlChartDataVO.setSigmaXMed(sigmaXMed.toPlainString());
        controlChartDataVO.setSigmaR(sigmaR.toPlainString());
        controlChartDataVO.setBatchCount(batchCount);
        controlChartDataVO.setSigmaGroup(sigmaGroup.toPlainString());
        controlChartDataVO.setSigmaTotal(sigmaTotal.toPlainString());
        controlChartDataVO.setAboveUslCount(aboveUslCount);
        controlChartDataVO.setBelowLslCount(belowLslCount);

        // 将结果设置到analysisResultVO中
        analysisResultVO.setControlChartDataVO(controlChartDataVO);
    }

}
