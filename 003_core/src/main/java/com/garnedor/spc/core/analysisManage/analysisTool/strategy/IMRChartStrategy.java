package com.garnedor.spc.core.analysisManage.analysisTool.strategy;

import com.garnedor.hussar.core.exception.HussarException;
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
import com.garnedor.spc.formula.api.util.quantity.EWMAControlChartUtil;
import com.garnedor.spc.formula.api.util.quantity.IMRControlChartUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
@Lazy
public class IMRChartStrategy extends ControlChartStrategy {

    public IMRChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }


    @Override
    public void dataCheck() {
        // The shared checks in commonDataChecked run first; the one-subgroup rule is then applied
        // to the first node list only.
        commonDataChecked();
        List<List<String>> nodeList = this.getNodeList();
        if (nodeList.get(0).size() != 1) {
            throw new RuntimeException("单值移动极差图应有且仅有一个子组！");
        }
    }

    @Override
    public void generateControlData(AnalysisResultVO analysisResultVO) {
        // The VO that processAnalysisForIMR sets holds unrounded values, and every later step
        // reads them back from it, so that call must come before any getControlChartDataVO access.
        List<ControlData> controlDataList = new ArrayList<>();
        AnalysisParamDto param = this.getAnalysisParam();
        //节点原始数据
        List<BigDecimal> nodeValueList = this.getTotalNodeBigList();

        List<AbnormalData> allAbnormalDataList = new ArrayList<>();

        // 1. 处理I图业务逻辑，并将控制图数据放入ControlChartDataVO结果中
        processAnalysisForIMR(nodeValueList, param, analysisResultVO);

        // 2.从ControlChartDataVO中获取中心线和上下限值以及其他统计值
        String ucl = analysisResultVO.getControlChartDataVO().getUcl();
        String lcl = analysisResultVO.getControlChartDataVO().getLcl();
        String cl = analysisResultVO.getControlChartDataVO().getCl();
        String uclmr = analysisResultVO.getControlChartDataVO().getRucl();
        String lclmr = analysisResultVO.getControlChartDataVO().getRlcl();
        String clmr = analysisResultVO.getControlChartDataVO().getRcl();
        String sigma = analysisResultVO.getControlChartDataVO().getSigma();
        String sigmaMR = analysisResultVO.getControlChartDataVO().getSigmaMR();

        // Computed values are tidied to param's decimal count, while values the user supplied pass
        // through untouched. FLOOR is passed for UCL, CEILING for LCL and the MR lower limit, and
        // the centre lines and MR upper limit use the call without an explicit mode.
        String uclDecimal = "";
        if (HussarUtils.isEmpty(param.getUcl())) {
            uclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(ucl), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.FLOOR).toPlainString();
        } else {
            uclDecimal = ucl;
        }

        String lclDecimal = "";
        if (HussarUtils.isEmpty(param.getLcl())) {
            lclDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lcl), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.CEILING).toPlainString();
        } else {
            lclDecimal = lcl;
        }

        String clDecimal = "";
        if (HussarUtils.isEmpty(param.getCl())) {
            clDecimal = Calc.tidyDecimal(Calc.getBigDecimal(cl), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
        } else {
            clDecimal = cl;
        }

        String uclmrDecimal = "";
        if (HussarUtils.isEmpty(param.getUclr())) {
            uclmrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(uclmr), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
        } else {
            uclmrDecimal = uclmr;
        }

        String lclmrDecimal = "";
        if (HussarUtils.isEmpty(param.getLclr())) {
            lclmrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(lclmr), Integer.valueOf(param.getDecimalNum()), true, RoundingMode.CEILING).toPlainString();
        } else {
            lclmrDecimal = lclmr;
        }

        String clmrDecimal = "";
        if (HussarUtils.isEmpty(param.getClr())) {
            clmrDecimal = Calc.tidyDecimal(Calc.getBigDecimal(clmr), Integer.valueOf(param.getDecimalNum()), true).toPlainString();
        } else {
            clmrDecimal = clmr;
        }

        // 3. 生成I图数据（第一个控制图）
        List<ChartStatistic> iStatisticList = this.generateData(nodeValueList, param, cl, sigma, "3");
        ControlData iControlData = this.generateControlData("3", iStatisticList,
                uclDecimal, clDecimal, lclDecimal, null);
        controlDataList.add(iControlData);

        // 4. 生成MR图数据（第二个控制图）
        List<BigDecimal> mrChartValueData = mrChartAnalysis(nodeValueList);

        // MR图分析使用同一参数对象，临时设置UCLr（移动极差上控制限）
        AnalysisParamDto mrParam = param;

        // 保存原始UCLr，确保方法执行完毕后恢复
        String originalUclr = mrParam.getUclr();

        // mrParam is the same object as param, not a copy, so setting UCLr here is visible to
        // anything reading param. The finally block puts back the user's original value even if
        // generateDataForMR throws, so the EWMA step and later callers see UCLr as the user left
        // it.
        List<ChartStatistic> mrStatisticList;
        try {
            // 如果UCLr为空，使用系统计算出的UCLr
            if (HussarUtils.isEmpty(mrParam.getUclr())) {
                // Only when the user left UCLr empty is the unrounded computed MR upper limit
                // substituted, so param carries a limit during the generateDataForMR call.
                mrParam.setUclr(uclmr); // 使用processAnalysisForIMR计算的移动极差上控制限
            }

            mrStatisticList = this.generateDataForMR(mrChartValueData, mrParam, clmr, sigmaMR);
        } finally {
            // 恢复原始UCLr参数，避免影响其他方法
            mrParam.setUclr(originalUclr);
        }
        // mrStatisticList starts with a placeholder for the first point, so it is one entry longer
        // than mrChartValueData.
        ControlData rControlData = this.generateControlData("4", mrStatisticList,
                uclmrDecimal, clmrDecimal, lclmrDecimal, null);
        controlDataList.add(rControlData);

        // 追加 EWMA 控制图数据
        this.appendEwmaControlData(controlDataList, allAbnormalDataList, nodeValueList, param,
                cl, analysisResultVO.getControlChartDataVO().getSigmaGroup());

        // 5.异常数据分析 - 分别添加到独立的对象中
        List<AbnormalData> iAnalysisDataSourceList = this.generateAbnormalDataSource(iStatisticList,
                uclDecimal, lclDecimal, clDecimal, "3");
        // MR anomalies are taken from mrStatisticList, including its placeholder first entry with
        // a null value.
        List<AbnormalData> mrAnalysisDataSourceList = this.generateAbnormalDataSource(mrStatisticList,
                uclmrDecimal, lclmrDecimal, clmrDecimal, "4");

        // 将异常数据合并到总集合中
        if (HussarUtils.isNotEmpty(iAnalysisDataSourceList)) {
            // The EWMA step received allAbnormalDataList before this point, so any entries it
            // added come ahead of the I-chart and MR anomalies.
            allAbnormalDataList.addAll(iAnalysisDataSourceList);
        }
        // Unlike the C chart, abnormal data is set on the result here even when the list is empty.
        if (HussarUtils.isNotEmpty(mrAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(mrAnalysisDataSourceList);
        }

        // 设置异常数据
        analysisResultVO.setAbnormalData(allAbnormalDataList);

        // 设置控制数据
        analysisResultVO.setControlData(controlDataList);
    }

    @Override
    public void generateEwmaResult(AnalysisResultVO analysisResultVO) {
        List<ControlData> controlDataList = new ArrayList<>();
        List<AbnormalData> abnormalDataList = new ArrayList<>();
        AnalysisParamDto param = this.getAnalysisParam();
        List<BigDecimal> nodeValueList = this.getTotalNodeBigList();

        this.processAnalysisForIMR(nodeValueList, param, analysisResultVO);
        this.appendEwmaControlData(controlDataList, abnormalDataList, nodeValueList, param,
                analysisResultVO.getControlChartDataVO().getCl(),
                analysisResultVO.getControlChartDataVO().getSigmaGroup());
        analysisResultVO.setControlData(controlDataList);
        analysisResultVO.setAbnormalData(abnormalDataList);
    }

    /**
     * 执行单值移动极差控制图分析计算
     * <p>
     * 该方法计算单值移动极差控制图的各种参数和控制限，并将结果存储在AnalysisResultVO对象中
     * </p>
     *
     * <h3>计算流程：</h3>
     * <ol>
     *   <li><b>数据准备：</b>从参数中获取规格上限(USL)和下限(LSL)</li>
     *   <li><b>控制图系数：</b>从参数中提取单值图和移动极差图所需的控制系数</li>
     *   <li><b>I图计算：</b>计算中心线CL和标准差SigmaX</li>
     *   <li><b>移动极差计算：</b>计算移动极差平均值clMR和标准差SigmaMR</li>
     *   <li><b>控制限处理：</b>根据用户设置或系统计算确定控制上限和下限</li>
     *   <li><b>结果封装：</b>将所有计算结果存储在AnalysisResultVO中</li>
     * </ol>
     *
     * <h3>控制限优先级：</h3>
     * <p>
     * 用户自定义控制限 > 系统计算控制限<br>
     * 如果用户在parameter中指定了CL、UCL、LCL、CLR、UCLr、LCLr，则使用用户指定值<br>
     * 否则使用系统根据统计学公式计算的值
     * </p>
     *
     * @param nodeValueList 节点数据值列表，用于计算统计量和控制限（实际节点数据）
     * @param params        用户自定义参数，包含控制系数、规格限和用户指定的控制限
     * @param analysisResultVO 用于存储计算结果的VO对象，结果将设置到控制图数据中
     */
    private void processAnalysisForIMR(List<BigDecimal> nodeValueList, AnalysisParamDto params, AnalysisResultVO analysisResultVO) {

        // ==================== 1. 规格限 ====================
        // 规格上限(USL)：产品质量要求的上限，用于统计高于上规格的数量
        BigDecimal USL;
        // Empty or null specification limits become null, which later makes the matching
        // out-of-spec count null rather than 0; a non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        if (StringUtils.isNotEmpty(params.getUsl())) {
            USL = new BigDecimal(params.getUsl());
        } else {
            USL = null;
        }
        // 规格下限(LSL)：产品质量要求的下限，用于统计低于下规格的数量
        BigDecimal LSL;
        if (StringUtils.isNotEmpty(params.getLsl())) {
            LSL = new BigDecimal(params.getLsl());
        } else {
            LSL = null;
        }

        // ==================== 2. 控制图系数 ====================
        // 从自定义参数中获取控制图系数（D2、E2、D3、D4）
        // 这些系数用于计算中心线和控制限，不同的样本量N对应不同的系数值
        BigDecimal d2 = new BigDecimal(params.getControlCoefficient().getCenterLineD2());    // 中心线系数
        BigDecimal E2 = new BigDecimal(params.getControlCoefficient().getControlLimitE2());    // 单值图控制限系数
        // A D3 of "-" is read as 0.00, so the MR lower limit is computed from zero instead of
        // failing to parse.
        BigDecimal D3 = new BigDecimal(Objects.equals(params.getControlCoefficient().getControlLimitD3(), "-")?"0.00":params.getControlCoefficient().getControlLimitD3());    // 移动极差图下控制限系数
        BigDecimal D4 = new BigDecimal(params.getControlCoefficient().getControlLimitD4());    // 移动极差图上控制限系数

        // ==================== 3. 单值图分析 ====================
        // 计算单值图的中心线（CL）：所有节点值的平均值
        // 如果用户指定了CL，则使用用户值；否则根据节点值计算
        BigDecimal cl;
        if (!HussarUtils.isEmpty(params.getCl())) {
            cl = new BigDecimal(params.getCl());
        } else {
            cl = CommonUtil.getAverage(nodeValueList);
        }

        // ===== 移动极差分析 =====
        // 将节点值列表按移动极差方法转换为极差列表
        // 移动极差：相邻两个节点值之间的差值绝对值
        List<BigDecimal> movingRangeList = this.mrChartAnalysis(nodeValueList);

        // 计算移动极差的平均值（clGroup）
        BigDecimal clGroup = CommonUtil.getAverage(movingRangeList);
        // 计算移动极差的中心线（clMR）：优先使用用户指定值，否则使用移动极差平均值
        // 这是移动极差图的中心线，用于计算控制限
        BigDecimal clMr;
        if (!HussarUtils.isEmpty(params.getClr())) {
            clMr = new BigDecimal(params.getClr());
        } else {
            clMr = clGroup;
        }

        // 防止除零错误：当移动极差中心线为零时抛出异常
        // 移动极差为零意味着数据没有任何变化，无法进行控制图分析
        if (clMr.compareTo(BigDecimal.ZERO) == 0) {
            // Thrown for a zero clMr whether it came from the user's CLr or the computed mean;
            // with identical values and no CLr, for example [5, 5, 5], every range is 0 and the
            // analysis stops here.
            throw new HussarException("移动极差平均值不能为0");
        }
        // 由移动极差平均值估计的组内标准差
        BigDecimal sigmaGroup = IMRControlChartUtil.estimateProcessStdevFromMRBar(clGroup, d2);

        // 全部节点值的整体标准差
        BigDecimal sigmaTotal = CommonUtil.calculateOverallSigma(nodeValueList);

        // ==================== 4. 控制限计算 ====================
        // 单值图上控制限(UCL)：用户指定值或系统计算值
        BigDecimal ucl;
        // Each limit is resolved on its own: supplying only UCL still leaves LCL computed from cl,
        // E2 and clMr, and clMr itself may be the user's CLr.
        if (!HussarUtils.isEmpty(params.getUcl())) {
            ucl = new BigDecimal(params.getUcl());
        } else {
            ucl = IMRControlChartUtil.calculateIChartUCL(cl, E2, clMr);
        }
        // 单值图下控制限(LCL)：用户指定值或系统计算值
        BigDecimal lcl;
        if (!HussarUtils.isEmpty(params.getLcl())) {
            lcl = new BigDecimal(params.getLcl());
        } else {
            lcl = IMRControlChartUtil.calculateIChartLCL(cl, E2, clMr);
        }
        // 移动极差图上控制限(UCLr)：用户指定值或系统计算值
        BigDecimal uclMr;
        if (!HussarUtils.isEmpty(params.getUclr())) {
            uclMr = new BigDecimal(params.getUclr());
        } else {
            uclMr = IMRControlChartUtil.calculateMRChartUCL(D4, clMr);
        }
        // 移动极差图下控制限(LCLr)：用户指定值或系统计算值
        BigDecimal lclMr;
        if (!HussarUtils.isEmpty(params.getLclr())) {
            lclMr = new BigDecimal(params.getLclr());
        } else {
            lclMr = IMRControlChartUtil.calculateMRChartLCL(D3, clMr);
        }
        //计算Sigma值
        BigDecimal sigmaMR = CommonUtil.calculateChartStdev(uclMr, lclMr, clMr);
        // Both sigmas are derived back from the final limits and centre line, so user-supplied
        // limits change the sigma later passed to generateData.
        BigDecimal sigmaX = CommonUtil.calculateChartStdev(ucl, lcl, cl);

        // ==================== 数据统计计算   ====================
        // 批次数：总节点数
        int batchCount = nodeValueList.size();

        // 低于下规格数量：统计所有低于LSL的节点数
        Long belowLslCount = LSL != null ? nodeValueList.stream().filter(data -> data.compareTo(LSL) < 0).count() : null;
        // 高于上规格数量：统计所有高于USL的节点数
        Long aboveUslCount = USL != null ? nodeValueList.stream().filter(data -> data.compareTo(USL) > 0).count() : null;

        // ==================== 5. 封装结果 ====================
        // 创建控制图结果对象，用于存储所有计算值
        ControlChartDataVO imRControlChartDataVO = new ControlChartDataVO();

        // I图（单值图）控制限和中心线
        imRControlChartDataVO.setUcl(ucl.toPlainString());     // 上控制限
        imRControlChartDataVO.setLcl(lcl.toPlainString());     // 下控制限
        imRControlChartDataVO.setCl(cl.toPlainString());       // 中心线

        // MR图（移动极差图）控制限和中心线
        imRControlChartDataVO.setRucl(uclMr.toPlainString());  // 移动极差上控制限
        imRControlChartDataVO.setRlcl(lclMr.toPlainString());  // 移动极差下控制限
        imRControlChartDataVO.setRcl(clMr.toPlainString());    // 移动极差中心线

        // 移动极差图使用的sigma
        imRControlChartDataVO.setSigmaMR(sigmaMR.toPlainString());
        // 单值图使用的sigma
        imRControlChartDataVO.setSigma(sigmaX.toPlainString());
        // sigmaGroup was estimated from the computed moving-range mean clGroup and d2, not from a
        // user-supplied CLr.
        imRControlChartDataVO.setSigmaGroup(sigmaGroup.toPlainString());
        imRControlChartDataVO.setSigmaTotal(sigmaTotal.toPlainString());
        // 统计信息
        imRControlChartDataVO.setBatchCount(batchCount);           // 批次数
        // Comparisons are strict: with LSL 5 and values [4, 5, 6], only 4 counts as below. Each
        // count stays null when its limit was not given.
        imRControlChartDataVO.setBelowLslCount(belowLslCount);     // 低于下规格数量
        imRControlChartDataVO.setAboveUslCount(aboveUslCount);     // 高于上规格数量

        // 将封装好的结果对象设置到analysisResultVO中，供后续使用
        analysisResultVO.setControlChartDataVO(imRControlChartDataVO);
    }

    /**
     * 单值移动极差图分析核心方法
     * <p>
     * 将原始节点数值列表转换为移动极差列表
     * 移动极差（Moving Range）：相邻两个数值之间的差值绝对值
     * </p>
     *
     * <h3>计算公式：</h3>
     * <pre>
     * MR[1] = |X[2] - X[1]|
     * MR[2] = |X[3] - X[2]|
     * MR[i] = |X[i+1] - X[i]|, i = 1, 2, 3, ...
     * </pre>
     *
     * <h3>适用场景：</h3>
     * <p>
     * 用于监控单值移动极差控制图中的极差序列，
     * 以检测过程的变化和异常。相邻数据之间的变化幅度越大，可能表示过程越不稳定。
     * </p>
     *
     * @param nodeValueList 节点数值列表（原始数据）
     * @return 移动极差列表，列表长度 = 原始列表长度 - 1
     */
    private List<BigDecimal> mrChartAnalysis(List<BigDecimal> nodeValueList) {
        // This is the source of moving ranges for the MR limits, the MR chart and the EWMA sigma;
        // per the method's contract, n values give n - 1 ranges.
        return IMRControlChartUtil.calculateMovingRangeList(nodeValueList);
    }

    /**
     * 为移动极差图（MR图）生成专门的控制图数据
     * <p>
     * 移动极差值比原始数据少一个点（第一个数据点没有移动极差值），
     * 因此在生成MR图数据时，需要在前面添加一条没有数值的数据记录
     * </p>
     *
     * @param mrValueData 移动极差值数据列表
     * @param param       参数对象
     * @param cl          中心线
     * @param sigma       标准差
     * @return MR图的统计数据列表（比mrValueData多一条记录）
     */
    private List<ChartStatistic> generateDataForMR(List<BigDecimal> mrValueData, AnalysisParamDto param,
                                                   String cl, String sigma) {
        // For ranges [2, 1] this yields three entries with x labels "1", "2" and "3". The first
        // has a null y value and is fixed as non-abnormal without running any rule.
        List<ChartStatistic> chartStatisticList = new ArrayList<>();

        // 添加第一个数据点（没有移动极差值）
        ChartStatistic firstStatistic = new ChartStatistic();
        firstStatistic.setxControl("1");
        firstStatistic.setControlNumber(1);
        firstStatistic.setyControl(null); // 第一个数据点没有移动极差值
        firstStatistic.setIsAbnormal("0"); // 标记为非异常点
        chartStatisticList.add(firstStatistic);

        // 添加mrValueData中的数据点（从第二个数据点开始）
        for (int i = 0; i < mrValueData.size(); i++) {
            ChartStatistic statistic = new ChartStatistic();
            statistic.setxControl((i + 2) + ""); // 从第二个数据点开始
            statistic.setControlNumber(i + 2);
            statistic.setyControl(mrValueData.get(i).toPlainString());
            chartStatisticList.add(statistic);
        }

        //chartStatisticList 通过设计规则匹配, 判断是否异常点
        if (!mrValueData.isEmpty()) {
            // Rules run on the bare range list, so result index i describes range i. Copying into
            // i + 1 skips the placeholder, and the double bound stops at whichever list is
            // shorter.
            List<ChartStatistic> analysisResult = this.generateData(mrValueData, param, cl, sigma, "4");

            // 分析结果与 mrValueData 的索引对应
            for (int i = 0; i < analysisResult.size() && i < mrValueData.size(); i++) {
                ChartStatistic analyzed = analysisResult.get(i);

                // mrValueData的索引i对应chartStatisticList的索引i+1，因为第一个数据点不参与分析
                ChartStatistic target = chartStatisticList.get(i + 1);
                // Only the rule-result fields are copied; x labels, control numbers and y values
                // stay as built above.
                target.setIsAbnormal(analyzed.getIsAbnormal());
                target.setRuleDictId(analyzed.getRuleDictId());
                target.setAbnormalReason(analyzed.getAbnormalReason());
                target.setJudgmentName(analyzed.getJudgmentName());
                target.setJudgmentRuleName(analyzed.getJudgmentRuleName());
                target.setRuleExplainKey(analyzed.getRuleExplainKey());
                target.setKlmValue(analyzed.getKlmValue());
                target.setIsWarning(analyzed.getIsWarning());
            }
        }

        return chartStatisticList;
    }

    private void appendEwmaControlData(List<ControlData> controlDataList, List<AbnormalData> abnormalDataList,
                                      List<BigDecimal> nodeValueList, AnalysisParamDto param,
                                      String cl, String sigmaGroup) {
        // The EWMA weight defaults to 0.2 when the parameter is not set.
        BigDecimal ewmaR = HussarUtils.isNotEmpty(param.getEwmaR())
                ? param.getEwmaR()
                : new BigDecimal("0.2");
        // The centre line is recomputed here as the mean of all values, and sigma is estimated
        // from the moving-range mean and d2 the same way as sigmaGroup.
        BigDecimal centerLine = CommonUtil.getAverage(nodeValueList);
        BigDecimal d2 = new BigDecimal(param.getControlCoefficient().getCenterLineD2());
        BigDecimal movingRangeAvg = CommonUtil.getAverage(this.mrChartAnalysis(nodeValueList));
        BigDecimal sigma = IMRControlChartUtil.estimateProcessStdevFromMRBar(movingRangeAvg, d2);
        // The sigma list is built from sigma, the weight and the value count, then handed with the
        // control and abnormal lists to the inherited overload that takes a sigma list.
        List<BigDecimal> sigmaZList = EWMAControlChartUtil.calculateSigmaZListForIndividual(sigma, ewmaR, nodeValueList.size());
        this.appendEwmaControlData(controlDataList, abnormalDataList, nodeValueList, param,
                centerLine.toPlainString(), sigmaZList);
    }

}
