package com.garnedor.spc.core.analysismsa.msarr.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisInstrument.dataSource.vo.ToolDataSourceConvertVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.util.InstrumentBoxplotUtil;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.BoxplotResultVo;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteResultDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsarRsVchartResultDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrInteractiveResultVo;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrPartOrOperatorResultVo;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrRBarChartDataResultVo;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrRBarChartResultVo;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrSingleResultVo;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.GageRRVarianceCIUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrAnovaUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * <p>
 * MSA 结果表服务实现类
 * </p>
 *
 */
@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {

    /** 控制系数服务。 */
    @Resource
    private ControlCoefficientService controlCoefficientService;

    /**
    * 展平零件-操作员均值映射。
    *
    * @param source
    * 原始零件-操作员均值映射
    * @return 展平后的零件-操作员均值映射
    */
    private static Map<List<String>, BigDecimal> flattenPartOperatorMeanMap(
    Map<String, Map<String, BigDecimal>> source) {
        Map<List<String>, BigDecimal> result = new HashMap<>();
        for (Map.Entry<String, Map<String, BigDecimal>> partEntry : source.entrySet()) {
            for (Map.Entry<String, BigDecimal> operatorEntry : partEntry.getValue().entrySet()) {
                // Keys are two-element [part, operator] lists. List equality and hash go by
                // content, so an equal pair built elsewhere finds the same entry. An empty source
                // gives an empty map.
                result.put(Arrays.asList(partEntry.getKey(), operatorEntry.getKey()),
                operatorEntry.getValue());
            }
        }
        return result;
    }

    /**
    * 还原零件-操作员均值映射。
    *
    * @param source
    * 展平后的零件-操作员均值映射
    * @return 原始零件-操作员均值映射
    */
    private static Map<String, Map<String, BigDecimal>> unflattenPartOperatorMeanMap(
    Map<List<String>, BigDecimal> source) {
        Map<String, Map<String, BigDecimal>> result = new HashMap<>();
        for (Map.Entry<List<String>, BigDecimal> entry : source.entrySet()) {
            // Element 0 is the part and element 1 the operator, which inverts
            // flattenPartOperatorMeanMap. A key with fewer than two elements throws
            // IndexOutOfBoundsException.
            result.computeIfAbsent(entry.getKey().get(0), key -> new HashMap<>())
            .put(entry.getKey().get(1), entry.getValue());
        }
        return result;
    }

    /**
    * 计算总体测试结果的总均值（SPC 的 xDoubleBar）。
    *
    * @param dataItems
    * 原始测量数据
    * @return 总均值
    */
    private static BigDecimal calculateGrandMean(List<MsaDataItem> dataItems) {
        return GageRrAnovaUtil.calculateGrandMean(dataItems.stream().map(item -> Calc.getBigDecimal(item.getMeas()))
        .collect(Collectors.toList()));
    }

    /**
    * 计算零件均值。
    *
    * @param partGroups
    * 按零件分组后的测量数据
    * @return 零件均值映射
    */
    private static Map<String, BigDecimal> calculatePartMeanMap(Map<String, List<MsaDataItem>> partGroups) {
        return GageRrAnovaUtil.calculatePartMeanMap(convertPartGroupsToMeasurements(partGroups));
    }

    /**
    * 计算操作员均值。
    *
    * @param operatorGroups
    * 按操作员分组后的测量数据
    * @return 操作员均值映射
    */
    private static Map<String, BigDecimal> calculateOperatorMeanMap(Map<String, List<MsaDataItem>> operatorGroups) {
        return GageRrAnovaUtil.calculateOperatorMeanMap(convertOperatorGroupsToMeasurements(operatorGroups));
    }

    /**
    * 计算零件-操作员均值。
    *
    * @param partOperatorGroups
    * 按零件和操作员分组后的测量数据
    * @return 零件-操作员均值映射
    */
    private static Map<List<String>, BigDecimal> calculatePartOperatorMeanMap(
    Map<List<String>, List<MsaDataItem>> partOperatorGroups) {
        return flattenPartOperatorMeanMap(
        GageRrAnovaUtil.calculatePartOperatorMeanMap(convertPartOperatorGroupsToMeasurements(partOperatorGroups)));
    }

    /**
    * 求零件的差平方和（SSPart）。
    *
    * @param partMeanMap
    * 零件均值
    * @param grandMean
    * 总均值
    * @param operatorCount
    * 操作员数量
    * @param trialCount
    * 重复测量次数
    * @param decimalNum
    * 小数位数
    * @return 差平方和
    */
    private static BigDecimal calculateSsPart(Map<String, BigDecimal> partMeanMap, BigDecimal grandMean,
    int operatorCount, int trialCount, int decimalNum) {
        return GageRrAnovaUtil.calculateSsPart(partMeanMap, grandMean, operatorCount, trialCount);
    }

    /**
    * 求操作员的差平方和（SSOperator）。
    *
    * @param operatorMeanMap
    * 操作员均值
    * @param grandMean
    * 总均值
    * @param partCount
    * 零件数量
    * @param trialCount
    * 重复测量次数
    * @param decimalNum
    * 小数位数
    * @return 差平方和
    */
    private static BigDecimal calculateSsOperator(Map<String, BigDecimal> operatorMeanMap, BigDecimal grandMean,
    int partCount, int trialCount, int decimalNum) {
        return GageRrAnovaUtil.calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount);
    }

    /**
    * 求重复性差平方和（SSRepeatability）。
    *
    * @param dataItems
    * 原始测量数据
    * @param partOperatorMeanMap
    * 原始实验结果的零件-操作员均值
    * @param decimalNum
    * 小数位数
    * @return 差平方和
    */
    private static BigDecimal calculateSsRepeatability(List<MsaDataItem> dataItems,
    Map<List<String>, BigDecimal> partOperatorMeanMap, int decimalNum) {
        // The util takes the nested part-to-operator form, so the flattened map is converted back
        // before the call.
        return GageRrAnovaUtil.calculateSsRepeatability(
        convertToGageRrAnovaMeasurements(dataItems),
        unflattenPartOperatorMeanMap(partOperatorMeanMap));
    }

    /**
    * 求总差平方和（SSTotal）。
    *
    * @param dataItems
    * 原始测量数据
    * @param grandMean
    * 原始实验的总均值
    * @param decimalNum
    * 小数位数
    * @return 差平方和
    */
    private static BigDecimal calculateSsTotal(List<MsaDataItem> dataItems, BigDecimal grandMean, int decimalNum) {
        return GageRrAnovaUtil.calculateSsTotal(convertToGageRrAnovaMeasurements(dataItems), grandMean);
    }

    /**
    * 计算 MTE 计算结果。
    *
    * @param gageRrKey 数据来源 key 值
    * @param sd 标准偏差
    * @param sv 研究变异
    * @param svPercent 研究变异百分比
    * @param svt 研究变异占公差的百分比
    * @param svp 研究变异占过程研究的百分比
    * @param decimalNum 小数位
    * @param ci 方差置信区间
    * @param crCi 贡献率置信区间
    * @param historicalSd 历史标准差
    * @param tolerance 公差
    * @param svCoeffKey 标准偏差与研究变异的换算系数
    * @return MSA计算结果
    */
    private MsaRrMteResultDto assembleMsaRrMteResultDto(String gageRrKey, BigDecimal sd,
    BigDecimal sv, BigDecimal svPercent, BigDecimal svt, BigDecimal svp, int decimalNum, CIResult ci,
    CIResult crCi, BigDecimal historicalSd, BigDecimal tolerance, BigDecimal svCoeffKey) {
        String sdCIStr = null;
        String svCIStr = null;
        String svPCIStr = null;
        // The CI strings stay null when no variance interval is given, and the matching result
        // fields stay empty.
        if (HussarUtils.isNotEmpty(ci)) {
            // 输入为方差 CI [lowerBound, upperBound]
            CIResult sdCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToStandardDeviationCi(ci), decimalNum);
            // svCoeffKey scales standard deviation to study variation here and in the tolerance
            // and process conversions below. All of them must use the same coefficient.
            CIResult svCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToStudyVariationCi(ci, svCoeffKey), decimalNum);
            sdCIStr = JSONObject.toJSONString(sdCI);
            svCIStr = JSONObject.toJSONString(svCI);
        }
        if (HussarUtils.isNotEmpty(crCi)) {
            // 输入为贡献率 CI [lowerPct, upperPct]
            svPCIStr = JSONObject.toJSONString(
            tidyCIResult(GageRRVarianceCIUtil.convertContributionRateCiToStudyVariationPercentCi(crCi), decimalNum)
            );
        }

        MsaRrMteResultDto msaRrMteResultDto = new MsaRrMteResultDto();
        msaRrMteResultDto.setSource(gageRrKey);
        msaRrMteResultDto.setSd(Calc.tidyDecimal(sd, decimalNum, true).toPlainString());
        msaRrMteResultDto.setSdConfidenceInterval(sdCIStr);
        msaRrMteResultDto.setSv(Calc.tidyDecimal(sv, decimalNum, true).toPlainString());
        msaRrMteResultDto.setSvConfidenceInterval(svCIStr);
        // Percentages are always rounded to two places. Only sd, sv and the intervals follow
        // decimalNum.
        msaRrMteResultDto.setSvPercent(Calc.tidyDecimal(svPercent, 2, true).toPlainString());
        msaRrMteResultDto.setSvPercentConfidenceInterval(svPCIStr);

        // svT 基于公差
        if (HussarUtils.isNotEmpty(svt)) {
            msaRrMteResultDto.setSvt(Calc.tidyDecimal(svt, 2, true).toPlainString());
            // The tolerance interval needs both the variance interval and a tolerance, and is only
            // tried when svt is present. Otherwise its field stays unset.
            if (HussarUtils.isNotEmpty(ci) && HussarUtils.isNotEmpty(tolerance)) {
                CIResult svtCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToTolerancePercentCi(ci, svCoeffKey, tolerance), decimalNum);
                msaRrMteResultDto.setSvtConfidenceInterval(JSONObject.toJSONString(svtCI));
            }
        }
        // svP 基于过程/研究总标准差
        if (HussarUtils.isNotEmpty(svp)) {
            msaRrMteResultDto.setSvp(Calc.tidyDecimal(svp, 2, true).toPlainString());
            // The process interval likewise needs both the variance interval and historicalSd.
            if (HussarUtils.isNotEmpty(ci) && HussarUtils.isNotEmpty(historicalSd)) {
                CIResult svpCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToProcessPercentCi(ci, svCoeffKey, historicalSd), decimalNum);
                msaRrMteResultDto.setSvpConfidenceInterval(JSONObject.toJSONString(svpCI));
            }
        }
        return msaRrMteResultDto;
    }

    /**
    * 构建 GageRR 判断依据和最终结论 JSON。
    *
    * @param totalGageRrSvPercent 总 Gage R&R 研究变异百分比
    * @param totalGageRrSvt 总 Gage R&R% 公差占比
    * @param ndc 可区分类别数
    * @return 判断依据和最终结论 JSON
    */
    private String buildJudgmentConclusion(BigDecimal totalGageRrSvPercent, BigDecimal totalGageRrSvt, Integer ndc) {
        List<JSONObject> judgmentList = new ArrayList<>();
        List<Integer> allLevels = new ArrayList<>();

        // 百分比判定：<10 → 级别4，≥10且≤30 → 级别3，>30 → 级别2
        BigDecimal svPercent = Calc.tidyDecimal(totalGageRrSvPercent, 2, true);
        int svLevel = judgePercentLevel(svPercent);
        allLevels.add(svLevel);
        JSONObject svItem = new JSONObject();
        svItem.put("item", "%SV");
        svItem.put("basis", svPercent);
        svItem.put("result", svLevel);
        judgmentList.add(svItem);

        // Without svt the SV/Toler item is left out entirely and cannot affect the overall result.
        if (HussarUtils.isNotEmpty(totalGageRrSvt)) {
            BigDecimal svt = Calc.tidyDecimal(totalGageRrSvt, 2, true);
            int svtLevel = judgePercentLevel(svt);
            allLevels.add(svtLevel);
            JSONObject svtItem = new JSONObject();
            svtItem.put("item", "SV/Toler");
            svtItem.put("basis", svt);
            svtItem.put("result", svtLevel);
            judgmentList.add(svtItem);
        }

        // ndc 判定函数：≥5合格/1, <5不合格/0
        int ndcLevel = (ndc != null && ndc >= 5) ? 1 : 0;
        allLevels.add(ndcLevel);
        JSONObject ndcItem = new JSONObject();
        ndcItem.put("item", "ndc");
        ndcItem.put("basis", ndc == null ? 0 : ndc);
        ndcItem.put("result", ndcLevel);
        judgmentList.add(ndcItem);

        // 最终结论：只要存在一个级别为 0 或 2，则总判定为 2；否则为 3
        int overallLevel = 3;
        for (int level : allLevels) {
            if (level == 0 || level == 2) {
                overallLevel = 2;
                break;
            }
        }
        JSONObject overallItem = new JSONObject();
        overallItem.put("item", "overall");
        overallItem.put("basis", null);
        overallItem.put("result", overallLevel);
        judgmentList.add(overallItem);

        return JSONObject.toJSONString(judgmentList);
    }

    /**
    * 百分比类指标的判定函数。
    *
    * @param percent 百分比数值
    * @return 判定级别：4 表示小于 10，3 表示 10 到 30，2 表示大于 30
    */
    private int judgePercentLevel(BigDecimal percent) {
        // Both bounds of the middle band are inclusive: exactly 10 and exactly 30 return 3, and
        // 30.01 returns 2.
        if (percent.compareTo(BigDecimal.TEN) < 0) {
            return 4;
        } else if (percent.compareTo(new BigDecimal("30")) <= 0) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
    * 组装测量系统分析 - R&R：数据可视化Sv贡献百分比数据库数据。
    *
    * @param varCr 方差贡献率
    * @param sv 研究变异
    * @param svt 研究变异占公差的百分比
    * @param svp 研究变异占研究的百分比
    * @return 测量系统分析 - R&R：数据可视化Sv贡献百分比
    */
    private static MsarRsVchartResultDto getMsaRrSvChartResultDtos(
    BigDecimal varCr, BigDecimal sv,
    BigDecimal svt, BigDecimal svp) {
        MsarRsVchartResultDto msaRrRsVchartResultDto = new MsarRsVchartResultDto();
        msaRrRsVchartResultDto.setContribute(Calc.tidyDecimal(varCr, 2, true).toPlainString());
        msaRrRsVchartResultDto.setSv(Calc.tidyDecimal(sv, 2, true).toPlainString());
        // A null svt or svp leaves tolerance or process unset rather than zero.
        if (svt != null) {
            msaRrRsVchartResultDto.setTolerance(Calc.tidyDecimal(svt, 2, true).toPlainString());
        }
        if (svp != null) {
            msaRrRsVchartResultDto.setProcess(Calc.tidyDecimal(svp, 2, true).toPlainString());
        }
        return msaRrRsVchartResultDto;
    }

    /**
    * 生成单值图的结果数据。
    *
    * @param groupedData 原始数据
    * @param decimalNum 计算结果保留小数位数
    * @return 单值图的结果数据
    */
    private <K> List<MsaRrSingleResultVo> generateSingleChartResult(Map<K, List<BigDecimal>> groupedData,
    int decimalNum) {
        List<MsaRrSingleResultVo> singleResultVOList = new ArrayList<>();
        for (Map.Entry<K, List<BigDecimal>> entry : groupedData.entrySet()) {
            List<BigDecimal> measList = entry.getValue();
            K groupName = entry.getKey();
            MsaRrSingleResultVo singleResultVO = new MsaRrSingleResultVo();

            // String.valueOf turns a null group key into the text "null".
            singleResultVO.setxValue(String.valueOf(groupName));
            // Individual points keep their full precision; only the group average is rounded to
            // decimalNum.
            List<String> yVals = measList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
            singleResultVO.setyValue(yVals);
            BigDecimal meanMeas = Calc.tidyDecimal(CommonUtil.getAverage(measList), decimalNum, true);
            singleResultVO.setAvgValue(meanMeas.toPlainString());
            singleResultVOList.add(singleResultVO);
        }
        return singleResultVOList;
    }

    /**
    * 生成箱形图的结果数据。
    */
    private <K> List<BoxplotResultVo> generateBoxplotChartResult(Map<K, List<BigDecimal>> groupedData, int decimalNum) {
        List<BoxplotResultVo> boxplotResultVoList = new ArrayList<>();
        Map<String, List<ToolDataSourceConvertVo>> insideMap = new HashMap<>();
        for (Map.Entry<K, List<BigDecimal>> entry : groupedData.entrySet()) {
            List<BigDecimal> measList = entry.getValue();
            List<ToolDataSourceConvertVo> insideList = new ArrayList<>();
            K groupName = entry.getKey();
            for (BigDecimal measValue : measList) {
                ToolDataSourceConvertVo toolDataSourceConvertVo = new ToolDataSourceConvertVo();
                toolDataSourceConvertVo.setDataValue(measValue.toPlainString());
                toolDataSourceConvertVo.setFirstContinuousVariable(String.valueOf(groupName));
                insideList.add(toolDataSourceConvertVo);
            }
            // Group keys must be Strings at runtime. Any other key type fails this cast with
            // ClassCastException.
            insideMap.put((String) groupName, insideList);
        }
        InstrumentBoxplotUtil.buildBoxplotResultVo(insideMap, null, decimalNum, boxplotResultVoList);

        // HashMap iteration order is arbitrary, so the boxes are sorted by group name, with null
        // names first and Chinese-aware ordering.
        return boxplotResultVoList.stream()
        .sorted(CommonUtils.comparingByChineseNullsFirst(BoxplotResultVo::getxInsideValue))
        .collect(Collectors.toList());
    }

    /**
    * 组装箱形图 & 散点图的数据(返回json)。
    */
    private <K> String generateChartData(Map<K, List<BigDecimal>> groupedData, String chartType, int decimalNum) {
        MsaRrPartOrOperatorResultVo msaRrPartOrOperatorResultVo = new MsaRrPartOrOperatorResultVo();
        msaRrPartOrOperatorResultVo.setChartType(chartType);
        // Only "1" yields the single-value chart. Any other value, including null, yields the box
        // plot.
        if ("1".equals(chartType)) {
            List<MsaRrSingleResultVo> singleResultVOList = generateSingleChartResult(groupedData, decimalNum);
            msaRrPartOrOperatorResultVo.setSingleResult(singleResultVOList);
            return JSONObject.toJSONString(msaRrPartOrOperatorResultVo);
        } else {
            List<BoxplotResultVo> sortedBoxplotResultVoList = generateBoxplotChartResult(groupedData, decimalNum);
            msaRrPartOrOperatorResultVo.setBoxplot(sortedBoxplotResultVoList);
            return JSONObject.toJSONString(msaRrPartOrOperatorResultVo);
        }
    }

    /**
    * 计算并组装测量系统R&R：操作员与零件相互影响，数据库数据。
    *
    * @param msaDataItem 原始数据
    * @param decimalNum 计算结果保留小数位数
    * @return 测量系统R&R：操作员与零件相互影响数据库数据(返回json)
    */
    private static String generateInteractiveChart(List<MsaDataItem> msaDataItem, int decimalNum) {
        Map<List<String>, List<BigDecimal>> interactionChartData = groupByPartAndOperatorForMeas(msaDataItem);
        List<MsaRrInteractiveResultVo> interactiveResultVoList = new ArrayList<>();

        for (Map.Entry<List<String>, List<BigDecimal>> entry : interactionChartData.entrySet()) {
            MsaRrInteractiveResultVo msaRrInteractiveResultVo = new MsaRrInteractiveResultVo();
            BigDecimal avgMeas = Calc.tidyDecimal(CommonUtil.getAverage(entry.getValue()), decimalNum, true);
            // Key element 1 is the operator and element 0 the part. Each point is the rounded
            // average of one part-operator cell, and the list follows HashMap order, so it is
            // unsorted.
            msaRrInteractiveResultVo.setOperatorName(entry.getKey().get(1));
            msaRrInteractiveResultVo.setxValue(entry.getKey().get(0));
            msaRrInteractiveResultVo.setyValue(avgMeas.toString());
            interactiveResultVoList.add(msaRrInteractiveResultVo);
        }
        return JSONObject.toJSONString(interactiveResultVoList);
    }

    /**
    * 构建 MSA - R&R 的 R/Xbar 图数据。
    *
    * @param msaRr MSA 实验结果
    * @param msaDataItem 原始数据
    * @param chartType 控制图的类型
    * @param decimalNum 计算结果保留小数位数
    * @param baseCount 基准数 组中测量数量，i.e., 子组大小
    */
    public void buildMsaRrCharts(MsaRr msaRr, List<MsaDataItem> msaDataItem, String chartType, int decimalNum,
    int baseCount) {
        // Coefficients are looked up by subgroup size as text; for example, baseCount 3 asks for
        // "3".
        ControlCoefficient controlCoefficient = this.controlCoefficientService.getCoefficientMap(String.valueOf(baseCount));

        MsaRrRBarChartResultVo rsChartVo = buildRSChartVo(chartType, msaDataItem, decimalNum, controlCoefficient);

        // This step reads rsChartVo, so the R/S chart must be built first.
        MsaRrRBarChartResultVo xBarChartVo = buildXBarChartVo(msaDataItem, decimalNum, controlCoefficient, rsChartVo);

        // The R/S center line is rounded only after the Xbar chart is built, so the Xbar chart
        // sees the unrounded average. Moving this line up would feed it the rounded value.
        rsChartVo.setCl(Calc.tidyDecimal(Calc.getBigDecimal(rsChartVo.getCl()), decimalNum, true).toPlainString());

        msaRr.setRChart(JSONObject.toJSONString(rsChartVo));
        msaRr.setXbarChart(JSONObject.toJSONString(xBarChartVo));
    }


    /**
    * 构建极差图或标准差图数据
    */
    private MsaRrRBarChartResultVo buildRSChartVo(String chartType, List<MsaDataItem> msaDataItem, int decimalNum,
    ControlCoefficient controlCoefficient) {
        MsaRrRBarChartResultVo rsVo = new MsaRrRBarChartResultVo();
        List<BigDecimal> dataList = new ArrayList<>();
        Map<List<String>, List<BigDecimal>> interactionChartData = groupByPartAndOperatorForMeas(msaDataItem);
        Function<List<BigDecimal>, BigDecimal> dataCalculateFunc;
        String chartTypeConstant;
        String uclCoeffKey;
        String lclCoeffKey;

        // Only "2" selects the range chart with D3/D4. Any other value, including null, selects
        // the standard deviation chart with B3/B4 and reports type "3".
        if ("2".equals(chartType)) {
            dataCalculateFunc = nodeValueList -> Calc.tidyDecimal(CommonUtil.getRange(nodeValueList), decimalNum, true);
            chartTypeConstant = "2";
            uclCoeffKey = controlCoefficient.getControlLimitD4();
            lclCoeffKey = controlCoefficient.getControlLimitD3();
        } else {
            dataCalculateFunc = nodeValueList -> Calc.tidyDecimal(Calc.getBigDecimal(CommonUtil.getStdev(nodeValueList)), decimalNum, true);
            chartTypeConstant = "3";
            uclCoeffKey = controlCoefficient.getControlLimitB4();
            lclCoeffKey = controlCoefficient.getControlLimitB3();
        }

        // This call fills dataList as a side effect, with one rounded R or S value per
        // part-operator cell. The center line below averages that list, so this call must come
        // first.
        Map<String, Map<String, List<String>>> operatorGroupMap = buildOperatorGroupMap(interactionChartData, decimalNum, dataCalculateFunc, dataList);
        List<MsaRrRBarChartDataResultVo> chartDataList = buildChartDataList(operatorGroupMap);

        rsVo.setChartDataList(chartDataList);
        rsVo.setType(chartTypeConstant);

        // Each cell value is already rounded to decimalNum, so the center line is an average of
        // rounded values and is left unrounded here.
        BigDecimal averageValue = CommonUtil.getAverage(dataList);
        rsVo.setCl(averageValue.toPlainString());
        setControlLimits(rsVo, averageValue, uclCoeffKey, lclCoeffKey, decimalNum);
        return rsVo;
    }

}
