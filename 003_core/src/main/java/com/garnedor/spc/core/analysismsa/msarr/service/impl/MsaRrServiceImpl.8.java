package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrErrorClassProbablityParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrTwoWayAnovaDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcResultDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrPartOrOperatorResultVo;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrSingleResultVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrNestedAnovaUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrNestedVarianceCIUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrNestedVarianceComponentUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrAnovaMeasurement;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrNestedAnovaResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentResult;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * Gage R&R service. getById and updateById come from the MyBatis-Plus base and act on MsaRr
 * records.
 */
@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {

    @Resource
    private IAnalysisMsaService analysisMsaService;

    /**
     * 嵌套分析
     *
     * @param msaRrParamDto 参数实体
     */
    private void analysisMsaRrNestedAnalysis(MsaRrParamDto msaRrParamDto) {
        // Nothing is calculated or saved when rrId is empty.
        if (HussarUtils.isNotEmpty(msaRrParamDto.getRrId())) {
            MsaRr msaRr = getById(msaRrParamDto.getRrId());
            // This record is updated at the end; a missing one fails only after msaRr has been
            // saved.
            AnalysisMsa analysisMsa = analysisMsaService.getById(msaRrParamDto.getAnalysisMsaId());
            int decimalNum = msaRrParamDto.getDecimalNum();
            // 获取数据文件信息
            MsaDataSource msaDataSource = msaRrParamDto.getMsaDataSource();
            // 获取列头信息
            List<String> headers = JSONArray.parseArray(msaDataSource.getMsaDataHeader(), String.class);
            // 获取数据信息
            List<MsaDataItem> msaDataItemList = JSONArray.parseArray(msaDataSource.getMsaDataItem(), MsaDataItem.class);
            // 构建测量数据
            List<GageRrAnovaMeasurement> measurements = new ArrayList<>();
            for (MsaDataItem item : msaDataItemList) {
                // A blank operator becomes "A". Line 69 applies the same default, so the operator
                // count matches what the ANOVA receives.
                measurements.add(new GageRrAnovaMeasurement(item.getVar(), HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp(), Calc.getBigDecimal(item.getMeas())));
            }
            Map<String, List<MsaDataItem>> operatorGroups = msaDataItemList.stream()
                    .collect(Collectors.groupingBy(item -> HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp(), LinkedHashMap::new, Collectors.toList()));
            int operatorCount = operatorGroups.size();
            // Parts are counted within the first operator only, since parts are nested in
            // operators. LinkedHashMap makes that the first operator in data order. An empty item
            // list throws here.
            int partCount = (int) operatorGroups.values().iterator().next().stream().map(MsaDataItem::getVar).distinct().count();
            // Integer division assumes a balanced design, e.g. 30 rows / (3 operators × 5 parts) =
            // 2 trials. Unbalanced data is silently truncated.
            int trialCount = msaDataItemList.size() / (operatorCount * partCount);
            // 嵌套ANOVA
            GageRrNestedAnovaResult anovaResult = GageRrNestedAnovaUtil.calculateNestedAnova(measurements, partCount, operatorCount, trialCount);
            // 提取均方值
            BigDecimal msOperator = anovaResult.getMsOperator();
            BigDecimal msPartOperator = anovaResult.getMsPartOperator();
            BigDecimal msRepeatability = anovaResult.getMsRepeatability();
            // 方差分析
            List<MsaRrTwoWayAnovaDto> anovaDtos = new ArrayList<>();
            anovaDtos.add(new MsaRrTwoWayAnovaDto(
                    headers.get(1),
                    anovaResult.getDfOperator(),
                    Calc.tidyDecimal(anovaResult.getSsOperator(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(anovaResult.getfOperator(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(anovaResult.getpOperator(), decimalNum, true).toPlainString()
            ));
            String partOperatorLabel = headers.get(0) + "(" + headers.get(1) + ")";
            anovaDtos.add(new MsaRrTwoWayAnovaDto(
                    partOperatorLabel,
                    anovaResult.getDfPartOperator(),
                    Calc.tidyDecimal(anovaResult.getSsPartOperator(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msPartOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(anovaResult.getfPartOperator(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(anovaResult.getpPartOperator(), decimalNum, true).toPlainString()));
            anovaDtos.add(new MsaRrTwoWayAnovaDto(
                    "spc.repeatability",
                    anovaResult.getDfRepeatability(),
                    Calc.tidyDecimal(anovaResult.getSsRepeatability(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msRepeatability, decimalNum, true).toPlainString(),
                    null,
                    null
            ));
            anovaDtos.add(new MsaRrTwoWayAnovaDto(
                    "spc.total",
                    anovaResult.getDfTotal(),
                    Calc.tidyDecimal(anovaResult.getSsTotal(), decimalNum, true).toPlainString(),
                    null,
                    null,
                    null
            ));
            msaRr.setSingleWayAnova(JSONObject.toJSONString(anovaDtos));
            BigDecimal sv = Calc.getBigDecimal(msaRr.getSv());
            // A missing study variation gives a zero multiplier.
            BigDecimal multiplier = (sv == null) ? BigDecimal.ZERO : sv;
            // An empty historical SD becomes zero.
            BigDecimal historicalSd = HussarUtils.isEmpty(msaRr.getHistoricalSd()) ? BigDecimal.ZERO : Calc.getBigDecimal(msaRr.getHistoricalSd());
            // Only the exact string "1" enables the historical SD.
            boolean useHistoricalSd = "1".equals(msaRr.getIsUseHistoricalSd());
            GageRrVarianceComponentResult varianceResult = GageRrNestedVarianceComponentUtil.calculateNestedVarianceComponentResult(msOperator, msPartOperator, msRepeatability, partCount, trialCount, multiplier, historicalSd, useHistoricalSd);
            BigDecimal repeatabilityVar = varianceResult.getRepeatabilityVar();
            BigDecimal reproducibilityVar = varianceResult.getReproducibilityVar();
            BigDecimal operatorVar = varianceResult.getOperatorVar();
            BigDecimal partToPartVar = varianceResult.getPartToPartVar();
            BigDecimal totalGageRrVar = varianceResult.getTotalGageRrVar();
            BigDecimal totalVariance = varianceResult.getTotalVariance();
            // 计算置信区间
            boolean nestedCiEnabled = "1".equals(msaRr.getIsConfidenceInterval()) && !varianceResult.isHistoricalSdUsed();
            CIResult nestedRepeatVarCi = null;
            CIResult nestedReproVarCi = null;
            CIResult nestedGageVarCi = null;
            CIResult nestedPartVarCi = null;
            CIResult nestedTotalVarCi = null;
            CIResult nestedRepeatCrCi = null;
            CIResult nestedReproCrCi = null;
            CIResult nestedGageCrCi = null;
            CIResult nestedPartCrCi = null;
            if (nestedCiEnabled) {
                // Any type other than "0", including null, is treated as one-sided.
                boolean isOneSided = !"0".equals(msaRr.getConfidenceIntervalType());
                // The confidence level is a percentage, e.g. 95 gives alpha 0.05. Two-sided
                // intervals pass 0.025 per tail.
                double alpha = (100.0 - Calc.getBigDecimal(msaRr.getConfidenceLevel()).doubleValue()) / 100.0;
                double alphaParam = isOneSided ? alpha : (alpha / 2.0);
                double[] meanSquares = {msOperator.doubleValue(), msPartOperator.doubleValue(), msRepeatability.doubleValue()};
                int[] dfs = {anovaResult.getDfOperator(), anovaResult.getDfPartOperator(), anovaResult.getDfRepeatability()};
                double n = (double) trialCount;
                double bn = (double) partCount * (double) trialCount;
                double[] cRepeat = {0, 0, 1};
                // Part-to-part variance is (MS part(operator) - MS repeatability) / n, where n is
                // the number of trials.
                double[] cPart = {0, 1 / n, -1 / n};
                // Reproducibility variance is (MS operator - MS part(operator)) / (parts per
                // operator × trials).
                double[] cRepro = {1 / bn, -1 / bn, 0};
                // Gage variance is reproducibility plus repeatability, so this is cRepro with 1
                // added to the repeatability term.
                double[] cGage = {1 / bn, -1 / bn, 1};
                // Coefficients apply to (MS operator, MS part(operator), MS repeatability). Total
                // is the sum of the repro, part and repeat vectors, e.g. with 5 parts and 2 trials
                // (bn = 10) cTotal = {0.1, 0.4, 0.5}. These vectors must stay in step with the
                // variance-component formulas.
                double[] cTotal = {1 / bn, (1 / n) - (1 / bn), 1 - (1 / n)};
                double estRepeat = repeatabilityVar.doubleValue();
                double estRepro = reproducibilityVar.doubleValue();
                double estGage = totalGageRrVar.doubleValue();
                double estPart = partToPartVar.doubleValue();
                double estTotal = totalVariance.doubleValue();
                // Variance intervals are computed at 20 places and rounded to decimalNum only at
                // output. Contribution-rate intervals get decimalNum directly and are serialized
                // without further rounding.
                int varCiScale = 20;
                nestedRepeatVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cRepeat, meanSquares, dfs, alphaParam, varCiScale, estRepeat);
                nestedReproVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cRepro, meanSquares, dfs, alphaParam, varCiScale, estRepro);
                nestedGageVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cGage, meanSquares, dfs, alphaParam, varCiScale, estGage);
                nestedPartVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cPart, meanSquares, dfs, alphaParam, varCiScale, estPart);
                nestedTotalVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cTotal, meanSquares, dfs, alphaParam, varCiScale, estTotal);
                nestedRepeatCrCi = GageRrNestedVarianceCIUtil.calculateContributionRateCi(cRepeat, cTotal, meanSquares, dfs, alphaParam, decimalNum);
                nestedReproCrCi = GageRrNestedVarianceCIUtil.calculateContributionRateCi(cRepro, cTotal, meanSquares, dfs, alphaParam, decimalNum);
                nestedPartCrCi = GageRrNestedVarianceCIUtil.calculatePartContributionRateCi(cPart, cTotal, meanSquares, dfs, alphaParam, decimalNum);
                // Derived from the part CR interval, so it must run after nestedPartCrCi is
                // computed.
                nestedGageCrCi = GageRrNestedVarianceCIUtil.calculateGageContributionRateCiByComplement(nestedPartCrCi);
            }
            // 置信区间输出
            String nestedRepeatVarCiStr = (nestedRepeatVarCi == null) ? null : JSONObject.toJSONString(tidyCIResult(nestedRepeatVarCi, decimalNum));
            String nestedReproVarCiStr = (nestedReproVarCi == null) ? null : JSONObject.toJSONString(tidyCIResult(nestedReproVarCi, decimalNum));
            String nestedGageVarCiStr = (nestedGageVarCi == null) ? null : JSONObject.toJSONString(tidyCIResult(nestedGageVarCi, decimalNum));
            String nestedPartVarCiStr = (nestedPartVarCi == null) ? null : JSONObject.toJSONString(tidyCIResult(nestedPartVarCi, decimalNum));
            String nestedTotalVarCiStr = (nestedTotalVarCi == null) ? null : JSONObject.toJSONString(tidyCIResult(nestedTotalVarCi, decimalNum));
            String nestedRepeatCrCiStr = (nestedRepeatCrCi == null) ? null : JSONObject.toJSONString(nestedRepeatCrCi);
            String nestedReproCrCiStr = (nestedReproCrCi == null) ? null : JSONObject.toJSONString(nestedReproCrCi);
            String nestedGageCrCiStr = (nestedGageCrCi == null) ? null : JSONObject.toJSONString(nestedGageCrCi);
            String nestedPartCrCiStr = (nestedPartCrCi == null) ? null : JSONObject.toJSONString(nestedPartCrCi);
            // 方差分量
            List<MsaRrVcResultDto> vcResultDtos = new ArrayList<>();
            vcResultDtos.add(new MsaRrVcResultDto(
                    "spc.totalGageR&R",
                    Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(),
                    nestedGageVarCiStr,
                    Calc.tidyDecimal(varianceResult.getTotalGageRrVarCr(), 2, true).toPlainString(),
                    nestedGageCrCiStr));
            vcResultDtos.add(new MsaRrVcResultDto(
                    "spc.repeatability",
                    Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(),
                    nestedRepeatVarCiStr,
                    Calc.tidyDecimal(varianceResult.getRepeatabilityVarCr(), 2, true).toPlainString(),
                    nestedRepeatCrCiStr));
            vcResultDtos.add(new MsaRrVcResultDto(
                    "spc.reproducibility",
                    Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(),
                    nestedReproVarCiStr,
                    Calc.tidyDecimal(varianceResult.getReproducibilityVarCr(), 2, true).toPlainString(),
                    nestedReproCrCiStr));
            vcResultDtos.add(new MsaRrVcResultDto(
                    "spc.partToPart",
                    Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(),
                    nestedPartVarCiStr,
                    Calc.tidyDecimal(varianceResult.getPartToPartVarCr(), 2, true).toPlainString(),
                    nestedPartCrCiStr));
            vcResultDtos.add(new MsaRrVcResultDto(
                    "spc.totalVariation",
                    Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(),
                    nestedTotalVarCiStr,
                    Calc.tidyDecimal(varianceResult.getTotalVarCr(), 2, true).toPlainString(),
                    null));
            msaRr.setVarianceComponent(JSONObject.toJSONString(vcResultDtos));
            // 计算测量工具评估、可区分类别、故障类别打包
            List<BigDecimal> measList = msaDataItemList.stream()
                    .map(item -> Calc.getBigDecimal(item.getMeas()))
                    .collect(Collectors.toList());
            // Mean of all measurements across parts and operators, passed on to the
            // error-classification step.
            BigDecimal proessMain = CommonUtil.getAverage(measList);
            MsaRrMteParamDto msaRrMteParamDto = new MsaRrMteParamDto();
            msaRrMteParamDto.setRepeatabilityVar(repeatabilityVar);
            msaRrMteParamDto.setOperatorVar(operatorVar);
            // Zero is passed for the part-by-operator term in the nested case.
            msaRrMteParamDto.setPartOperatorVar(BigDecimal.ZERO);
            msaRrMteParamDto.setReproducibilityVar(reproducibilityVar);
            msaRrMteParamDto.setTotalGageRrVar(totalGageRrVar);
            msaRrMteParamDto.setTotalVariance(totalVariance);
            msaRrMteParamDto.setPartToPartVar(partToPartVar);
            msaRrMteParamDto.setTotalGageRrVarCr(varianceResult.getTotalGageRrVarCr());
            msaRrMteParamDto.setRepeatabilityVarCr(varianceResult.getRepeatabilityVarCr());
            msaRrMteParamDto.setReproducibilityVarCr(varianceResult.getReproducibilityVarCr());
            msaRrMteParamDto.setPartToPartVarCr(varianceResult.getPartToPartVarCr());
            msaRrMteParamDto.setRepeatVarianceCI(nestedRepeatVarCi);
            msaRrMteParamDto.setReproducibilityVarianceCI(nestedReproVarCi);
            msaRrMteParamDto.setTotalGageVarianceCI(nestedGageVarCi);
            msaRrMteParamDto.setPartVarianceCI(nestedPartVarCi);
            msaRrMteParamDto.setTotalVarianceCI(nestedTotalVarCi);
            msaRrMteParamDto.setRepeatVarianceCrCI(nestedRepeatCrCi);
            msaRrMteParamDto.setReproducibilityVarianceCrCI(nestedReproCrCi);
            msaRrMteParamDto.setTotalGageVarianceCrCI(nestedGageCrCi);
            msaRrMteParamDto.setPartVarianceCrCI(nestedPartCrCi);
            // Its result feeds analysisErrorClassificationProbability below, so this call must
            // come first.
            MsaRrErrorClassProbablityParamDto errorClassParamDto = analysisMeasuringToolEvaluation("3", msaRrMteParamDto, headers, decimalNum, nestedCiEnabled, msaRrParamDto, msaRr, measList);
            // 嵌套 NDC 置信区间
            if (nestedCiEnabled && nestedGageCrCi != null) {
                double gageCrLower = nestedGageCrCi.getLowerBound().doubleValue();
                double gageCrUpper = nestedGageCrCi.getUpperBound().doubleValue();
                // NDC = sqrt(200 / gage% - 2), which falls as the gage contribution rises. So the
                // upper CR bound gives the lower NDC bound, e.g. 10% gives sqrt(18) ≈ 4.24.
                // Math.max stops a negative root when CR exceeds 100.
                double ndcLowerDouble = (gageCrUpper > 0.0) ? Math.sqrt(Math.max(0.0, (200.0 / gageCrUpper) - 2.0)) : 0.0;
                // Both bounds are set to the same value only so tidyCIResult can round it.
                CIResult nestedNdcLower = tidyCIResult(new CIResult(BigDecimal.valueOf(ndcLowerDouble), BigDecimal.valueOf(ndcLowerDouble)), decimalNum);
                JSONObject nestedNdcJson = new JSONObject();
                nestedNdcJson.put("lowerBound", nestedNdcLower.getLowerBound());
                // A non-positive lower CR bound gives no finite upper NDC, so "*" is stored
                // instead.
                if (gageCrLower > 0.0) {
                    double ndcUpperDouble = Math.sqrt(Math.max(0.0, (200.0 / gageCrLower) - 2.0));
                    CIResult nestedNdcUpper = tidyCIResult(new CIResult(BigDecimal.valueOf(ndcUpperDouble), BigDecimal.valueOf(ndcUpperDouble)), decimalNum);
                    nestedNdcJson.put("upperBound", nestedNdcUpper.getUpperBound());
                } else {
                    nestedNdcJson.put("upperBound", "*");
                }
                // When intervals are enabled, this replaces any NDC interval already stored on
                // msaRr.
                msaRr.setNdcConfidenceInterval(nestedNdcJson.toJSONString());
            }
            analysisErrorClassificationProbability(errorClassParamDto, decimalNum, msaRr, proessMain, measList);
            analysisMsaChartNested(msaDataItemList, decimalNum, msaRr);
            // Results are saved before the analysis status changes, so the status is updated only
            // after updateById(msaRr) is reached.
            updateById(msaRr);
            analysisMsa.setAnalysisStatus("0");
            analysisMsaService.updateById(analysisMsa);
        }
    }

    /**
     * 嵌套分析图表初始化
     *
     * @param msaDataItem 数据信息
     * @param decimalNum  精度
     * @param msaRr       msaRr实体
     */
    private void analysisMsaChartNested(List<MsaDataItem> msaDataItem, int decimalNum, MsaRr msaRr) {
        String chartType = "2";
        String varChartType = "1";
        String opChartType = "1";
        Map<List<String>, List<MsaDataItem>> groupMap = groupByPartAndOperator(msaDataItem);
        // The first group's size stands for all groups, which assumes every part/operator cell has
        // the same number of trials.
        int baseCount = groupMap.values().iterator().next().size();
        if (baseCount >= 9) {
            chartType = "3";
        }
        Map<List<String>, List<BigDecimal>> nestedPartGroupMap = groupByPartAndOperatorForMeas(msaDataItem);
        int varBaseCount = nestedPartGroupMap.values().iterator().next().size();
        // This threshold is strictly above 9, while line 273 switches at 9 and line 283 at 10.
        if (varBaseCount > 9) {
            varChartType = "0";
        }
        Map<String, List<MsaDataItem>> opGroupMap = groupByOperator(msaDataItem);
        int opBaseCount = opGroupMap.values().iterator().next().size();
        if (opBaseCount >= 10) {
            opChartType = "0";
        }
        String partChart;
        // With at most 9 values per part/operator cell, each nested cell gets its own
        // individual-value series. Otherwise values are regrouped by part alone.
        if ("1".equals(varChartType)) {
            partChart = generateNestedPartSingleChart(nestedPartGroupMap, decimalNum);
        } else {
            partChart = generateChartData(groupByPartForMeas(msaDataItem), varChartType, decimalNum);
        }
        String operatorChart = generateChartData(groupByOperatorForMeas(msaDataItem), opChartType, decimalNum);
        buildMsaRrCharts(msaRr, msaDataItem, chartType, decimalNum, baseCount);
        msaRr.setMeaComponentChart(partChart);
        msaRr.setMeaOperatorChart(operatorChart);
    }

    /**
     * 嵌套分析-零件 单值图
     *
     * @param groupedData 按零件和操作员分组的测量值
     * @param decimalNum  精度
     * @return 字符串
     */
    private String generateNestedPartSingleChart(Map<List<String>, List<BigDecimal>> groupedData, int decimalNum) {
        MsaRrPartOrOperatorResultVo resultVo = new MsaRrPartOrOperatorResultVo();
        resultVo.setChartType("1");
        List<MsaRrSingleResultVo> singleResultVoList = new ArrayList<>();
        for (Map.Entry<List<String>, List<BigDecimal>> entry : groupedData.entrySet()) {
            List<BigDecimal> measList = entry.getValue();
            MsaRrSingleResultVo singleResultVo = new MsaRrSingleResultVo();
            // Each key must hold at least two entries. The first is the inner x label and the
            // second the outer grouping.
            singleResultVo.setxValue(entry.getKey().get(0));
            singleResultVo.setxOutsideValue(entry.getKey().get(1));
            // Individual values are emitted unrounded; only the average is rounded to decimalNum.
            singleResultVo.setyValue(measList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList()));
            singleResultVo.setAvgValue(Calc.tidyDecimal(CommonUtil.getAverage(measList), decimalNum, true).toPlainString());
            singleResultVoList.add(singleResultVo);
        }
        resultVo.setSingleResult(singleResultVoList);
        return JSONObject.toJSONString(resultVo);
    }

}
