package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrErrorClassProbablityParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteResultDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsarRsVchartResultDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.GageRRVarianceCIUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrCrossingUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {

    /**
     * 功能描述：处理MSA-R&R分析图表展示数据
     *
     * @param isExistExcludeTwoWayAnova 指定分析方法
     * @param msaDataItem               所有的数据
     */
    private void analysisMsaChart(String isExistExcludeTwoWayAnova, List<MsaDataItem> msaDataItem
            , int decimalNum, MsaRr msaRr) {
        // 默认折线图
        String chartType = "2";
        // 处理部件变差数据
        String varChartType = "1";
        // 处理操作者变差数据
        String opChartType = "1";
        Map<List<String>, List<MsaDataItem>> groupMap =
                groupByPartAndOperator(msaDataItem);
        // Only the first group's size is read, so every part/operator group is assumed to hold the
        // same number of readings; an empty grouping makes next() throw NoSuchElementException.
        int baseCount = groupMap.values().iterator().next().size();
        // 如果完整的显示每个操作者数据，折线图模式显示总共显示点数应超过9个
        if (baseCount >= 9) {
            // 设置为条形图表显示
            chartType = "3";
        }

        // 处理部件变差数据
        Map<String, List<MsaDataItem>> varGroupMap = groupByPart(msaDataItem);
        int varBaseCount = varGroupMap.values().iterator().next().size();
        // 如果完整的显示每个部件数据，应以一条折线形式显示，等同于一个点
        if (varBaseCount > 9) {
            // 设置为条形图表显示
            varChartType = "0";
        }

        // "2" means no operator, so operator variation has no chart grouping to size.
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            // 处理操作者变差数据
            Map<String, List<MsaDataItem>> opGroupMap = groupByOperator(msaDataItem);
            int opBaseCount = opGroupMap.values().iterator().next().size();
            // 如果完整的显示每个操作者数据，应以一条折线图形式显示
            if (opBaseCount >= 10) {
                // 设置为条形图表显示
                opChartType = "0";
            }
        }
        Map<String, List<BigDecimal>> partMap = groupByPartForMeas(msaDataItem);
        // 部件变差图数据
        String partChart = this.generateChartData(partMap, varChartType, decimalNum);
        String operatorChart;
        String interactiveChart;
        // With no operator, the operator and interaction chart fields on msaRr are not touched, so
        // any earlier value stays.
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            Map<String, List<BigDecimal>> operatorMap = groupByOperatorForMeas(msaDataItem);

            // 操作者变差图数据
            operatorChart = this.generateChartData(operatorMap, opChartType, decimalNum);
            // 生成交互数据
            interactiveChart = this.generateInteractiveChart(msaDataItem, decimalNum);
            msaRr.setMeaOperatorChart(operatorChart);
            msaRr.setInteractionChart(interactiveChart);
        }
        // baseCount is the first group's size from above and is passed on to size the R&R charts.
        this.buildMsaRrCharts(msaRr, msaDataItem, chartType, decimalNum, baseCount);
        msaRr.setMeaComponentChart(partChart);
    }

    /**
     * 测量工具评估分析，处理测量工具评估
     *
     * @param isExistExcludeTwoWayAnova 指定分析方法
     */
    private MsaRrErrorClassProbablityParamDto analysisMeasuringToolEvaluation(String isExistExcludeTwoWayAnova, MsaRrMteParamDto msaRrMteParamDto, List<String> headers, int decimalNum, boolean confidenceIntervalIsChecked,
                                                                              MsaRrParamDto msaRrParamDto, MsaRr msaRr , List<BigDecimal> measList ) {
        MsaRrErrorClassProbablityParamDto param = new MsaRrErrorClassProbablityParamDto();
        List<MsaRrMteResultDto> msaRrMteResultDtos = new ArrayList<>();
        List<MsarRsVchartResultDto> msaRrSvChartResultDtos = new ArrayList<>();

        BigDecimal OperatorVar = this.getBigDecimalWithDefault(msaRrMteParamDto.getOperatorVar());
        BigDecimal partOperatorVar = this.getBigDecimalWithDefault(msaRrMteParamDto.getPartOperatorVar());
        BigDecimal partToPartVar = this.getBigDecimalWithDefault(msaRrMteParamDto.getPartToPartVar());
        BigDecimal reproducibilityVar = this.getBigDecimalWithDefault(msaRrMteParamDto.getReproducibilityVar());
        BigDecimal repeatabilityVar = this.getBigDecimalWithDefault(msaRrMteParamDto.getRepeatabilityVar());
        BigDecimal totalGageRrVar = this.getBigDecimalWithDefault(msaRrMteParamDto.getTotalGageRrVar());
        BigDecimal totalVariance = this.getBigDecimalWithDefault(msaRrMteParamDto.getTotalVariance());

        BigDecimal totalGageRrVarCr = this.getBigDecimalWithDefault(msaRrMteParamDto.getTotalGageRrVarCr());
        BigDecimal repeatabilityVarCr = this.getBigDecimalWithDefault(msaRrMteParamDto.getRepeatabilityVarCr());
        BigDecimal reproducibilityVarCr = this.getBigDecimalWithDefault(msaRrMteParamDto.getReproducibilityVarCr());
        BigDecimal partToPartVarCr = this.getBigDecimalWithDefault(msaRrMteParamDto.getPartToPartVarCr());

        // 处理方便后面正常逻辑书写
        BigDecimal historicalSd = HussarUtils.isEmpty(msaRr.getHistoricalSd()) ? BigDecimal.ZERO
                : Calc.getBigDecimal(msaRr.getHistoricalSd());

        // 是否是方差分析，否则极差分析
        boolean varianceAnalysisFlag = "0".equals(msaRr.getAnalysisMethod());

        // 整个分析过程中无操作者S10时
        boolean noOperatorFlag = "2".equals(isExistExcludeTwoWayAnova);

        // 分析过程中包含操作者及操作者与部件交互项
        boolean withOperatorPartInteractionFlag = "1".equals(isExistExcludeTwoWayAnova);

        boolean withNoOperatorPartInteractionFlag = "0".equals(isExistExcludeTwoWayAnova);

        boolean operatorHasInterrelatedFlag = "3".equals(isExistExcludeTwoWayAnova);

        // 是否计算处理再现性
        boolean calcReproducibilityFlag = !varianceAnalysisFlag || !noOperatorFlag;

        // 是否计算操作者标准差（标准差、SV、%SV等）
        boolean operatorFlag = varianceAnalysisFlag && !noOperatorFlag && !operatorHasInterrelatedFlag;

        // 部件与操作者交互
        boolean partOperatorFlag = varianceAnalysisFlag && withOperatorPartInteractionFlag;

        // 标准差、SV、%SV、VT、VACR
        BigDecimal totalGageRrSd = this.calculateStandardDeviation(totalGageRrVar);

        // 计算部件变差对应的标准差
        BigDecimal partToPartSd = this.calculatePartToPartSd(msaRr, historicalSd, totalGageRrSd, partToPartVar, decimalNum);

        BigDecimal repeatabilitySd = this.calculateStandardDeviation(repeatabilityVar);
        // Components that are not analysed are zero, not null. Their SV and %SV then also come out
        // as zero.
        BigDecimal reproducibilitySd = calcReproducibilityFlag ? this.calculateStandardDeviation(reproducibilityVar) : BigDecimal.ZERO;
        BigDecimal operatorSd = operatorFlag ? this.calculateStandardDeviation(OperatorVar) : BigDecimal.ZERO;
        BigDecimal partOperatorSd = partOperatorFlag ? this.calculateStandardDeviation(partOperatorVar) : BigDecimal.ZERO;
        BigDecimal totalSd = this.calculateStandardDeviation(totalVariance);

        // Every SV is SD times this multiplier. Example: SD 0.02 with sv 6 gives 0.12.
        BigDecimal sv = Calc.getBigDecimal(msaRrParamDto.getSv());
        BigDecimal totalGageRrSv = totalGageRrSd.multiply(sv);
        BigDecimal repeatabilitySv = repeatabilitySd.multiply(sv);
        BigDecimal partToPartSv = partToPartSd.multiply(sv);
        BigDecimal totalSv = totalSd.multiply(sv);
        BigDecimal reproducibilitySv = calcReproducibilityFlag ? reproducibilitySd.multiply(sv) : BigDecimal.ZERO;
        BigDecimal operatorSv = operatorFlag ? operatorSd.multiply(sv) : BigDecimal.ZERO;
        BigDecimal partOperatorSv = partOperatorFlag ? partOperatorSd.multiply(sv) : BigDecimal.ZERO;

        BigDecimal totalGageRrSvPercent = this.calculateSvPercent(totalGageRrSv, totalSv);
        BigDecimal repeatabilitySvPercent = this.calculateSvPercent(repeatabilitySv, totalSv);
        BigDecimal partToPartSvPercent = this.calculateSvPercent(partToPartSv, totalSv);
        // The total is fixed at 100% by definition instead of being divided by itself.
        BigDecimal totalSvPercent = Calc.getBigDecimal("100");
        BigDecimal reproducibilitySvPercent = calcReproducibilityFlag ? this.calculateSvPercent(reproducibilitySv, totalSv) : BigDecimal.ZERO;
        BigDecimal operatorSvPercent = operatorFlag ? this.calculateSvPercent(operatorSv, totalSv) : BigDecimal.ZERO;
        BigDecimal partOperatorSvPercent = partOperatorFlag ? this.calculateSvPercent(partOperatorSv, totalSv) : BigDecimal.ZERO;

        // 公差切穿
        BigDecimal totalGageRrSvt = null;
        BigDecimal repeatabilitySvt = null;
        BigDecimal partToPartSvt = null;
        BigDecimal reproducibilitySvt = null;
        BigDecimal operatorSvt = null;
        BigDecimal partOperatorSvt = null;
        BigDecimal totalSvt = null;
        BigDecimal t = null;


        // Any of LSL, USL or T opens this block, but TType picks the source of the tolerance. Any
        // other TType leaves t and every tolerance-crossing value null.
        if (HussarUtils.isNotEmpty(msaRr.getLsl()) || HussarUtils.isNotEmpty(msaRr.getUsl()) || HussarUtils.isNotEmpty(msaRr.getT())) {
            if ("0".equals(msaRr.getTType())) {
                if (HussarUtils.isNotEmpty(msaRr.getUsl()) && HussarUtils.isNotEmpty(msaRr.getLsl())) {
                    BigDecimal usl = Calc.getBigDecimal(msaRr.getUsl());
                    BigDecimal lsl = Calc.getBigDecimal(msaRr.getLsl());
                    // The tolerance is used only when USL is above LSL; otherwise all tolerance
                    // values stay null and T is not written back. Example: USL 10.5, LSL 9.5 gives
                    // t = 1.0.
                    if (usl.compareTo(lsl) > 0) {
                        t = usl.subtract(lsl);
                        totalGageRrSvt = GageRrCrossingUtil.extractedSvTolerance(t, totalGageRrSv);
                        repeatabilitySvt = GageRrCrossingUtil.extractedSvTolerance(t, repeatabilitySv);
                        partToPartSvt = GageRrCrossingUtil.extractedSvTolerance(t, partToPartSv);
                        totalSvt = GageRrCrossingUtil.extractedSvTolerance(t, totalSv);
                        if (calcReproducibilityFlag) {
                            reproducibilitySvt = GageRrCrossingUtil.extractedSvTolerance(t, reproducibilitySv);
                            if (operatorFlag) {
                                operatorSvt = GageRrCrossingUtil.extractedSvTolerance(t, operatorSv);
                                if (partOperatorFlag) {
                                    partOperatorSvt = GageRrCrossingUtil.extractedSvTolerance(t, partOperatorSv);
                                }
                            }
                        }
                        // T is written back only for two-sided limits. The one-sided branches keep
                        // their derived t local.
                        msaRr.setT(t.toPlainString());
                    }
                } else if (HussarUtils.isNotEmpty(msaRr.getUsl())) {
                    BigDecimal meanMeas = CommonUtil.getAverage(measList);
                    BigDecimal usl = Calc.getBigDecimal(msaRr.getUsl());
                    if (usl.compareTo(meanMeas) > 0) {
                        // A one-sided tolerance is twice the distance from the mean to the limit.
                        // Example: mean 10.0, USL 10.4 gives t = 0.8. It uses the single-sided
                        // crossing formula.
                        t = meanMeas.subtract(usl).abs().multiply(new BigDecimal("2"));
                        totalGageRrSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, totalGageRrSv);
                        repeatabilitySvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, repeatabilitySv);
                        partToPartSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, partToPartSv);
                        totalSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, totalSv);
                        if (calcReproducibilityFlag) {
                            reproducibilitySvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, reproducibilitySv);
                            if (operatorFlag) {
                                operatorSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, operatorSv);
                                if (partOperatorFlag) {
                                    partOperatorSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, partOperatorSv);
                                }
                            }
                        }
                    } else {
                        // The USL is not above the mean, so no tolerance is derived. The rounded
                        // mean is stored instead.
                        msaRr.setMeanMeas(Calc.tidyDecimal(meanMeas, decimalNum, false).toPlainString());
                    }
                } else if (HussarUtils.isNotEmpty(msaRr.getLsl())) {
                    BigDecimal meanMeas = CommonUtil.getAverage(measList);
                    BigDecimal lsl = Calc.getBigDecimal(msaRr.getLsl());
                    if (lsl.compareTo(meanMeas) < 0) {
                        // Mirror of the USL case. Example: mean 10.0, LSL 9.7 gives t = 0.6.
                        t = meanMeas.subtract(lsl).abs().multiply(new BigDecimal("2"));
                        totalGageRrSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, totalGageRrSv);
                        repeatabilitySvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, repeatabilitySv);
                        partToPartSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, partToPartSv);
                        totalSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, totalSv);
                        if (calcReproducibilityFlag) {
                            reproducibilitySvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, reproducibilitySv);
                            if (operatorFlag) {
                                operatorSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, operatorSv);
                                if (partOperatorFlag) {
                                    partOperatorSvt = GageRrCrossingUtil.extractedSvToleranceSingle(t, partOperatorSv);
                                }
                            }
                        }
                    } else {
                        msaRr.setMeanMeas(Calc.tidyDecimal(meanMeas, decimalNum, false).toPlainString());
                    }
                }
            } else if ("1".equals(msaRr.getTType())) {
                // TType "1" takes the tolerance width as entered, without checking it against the
                // limits.
                t = Calc.getBigDecimal(msaRr.getT());
                totalGageRrSvt = GageRrCrossingUtil.extractedSvTolerance(t, totalGageRrSv);
                repeatabilitySvt = GageRrCrossingUtil.extractedSvTolerance(t, repeatabilitySv);
                partToPartSvt = GageRrCrossingUtil.extractedSvTolerance(t, partToPartSv);
                totalSvt = GageRrCrossingUtil.extractedSvTolerance(t, totalSv);
                if (calcReproducibilityFlag) {
                    reproducibilitySvt = GageRrCrossingUtil.extractedSvTolerance(t, reproducibilitySv);
                    if (operatorFlag) {
                        operatorSvt = GageRrCrossingUtil.extractedSvTolerance(t, operatorSv);
                        if (partOperatorFlag) {
                            partOperatorSvt = GageRrCrossingUtil.extractedSvTolerance(t, partOperatorSv);
                        }
                    }
                }
            }
        }


        // 过程切穿
        BigDecimal totalGageRrSvp = null;
        BigDecimal repeatabilitySvp = null;
        BigDecimal partToPartSvp = null;
        BigDecimal reproducibilitySvp = null;
        BigDecimal operatorSvp = null;
        BigDecimal partOperatorSvp = null;
        BigDecimal totalSvp = null;

        // 判断是否满足进行过程切穿的条件  针对过程切穿，如果使用历史标准差（1-是），则历史标准差应小于自身总量具标准差
        boolean isShowProCross = HussarUtils.isNotEmpty(msaRr.getHistoricalSd()) && HussarUtils.isNotEmpty(msaRr.getIsUseHistoricalSd())
                && ("0".equals(msaRr.getIsUseHistoricalSd())
                || ("1".equals(msaRr.getIsUseHistoricalSd()) && historicalSd.compareTo(totalGageRrSd) < 0));

        // An empty historical SD became zero above, so the extra positive check also keeps the
        // zero default out of the divisor. Otherwise every process-crossing value stays null.
        if (isShowProCross && historicalSd.compareTo(BigDecimal.ZERO) > 0) {
            totalGageRrSvp = GageRrCrossingUtil.extractedSvProess(historicalSd, totalGageRrSv);
            repeatabilitySvp = GageRrCrossingUtil.extractedSvProess(historicalSd, repeatabilitySv);
            partToPartSvp = GageRrCrossingUtil.extractedSvProess(historicalSd, partToPartSv);
            totalSvp = GageRrCrossingUtil.extractedSvProess(historicalSd, totalSv);
            if (calcReproducibilityFlag) {
                reproducibilitySvp = GageRrCrossingUtil.extractedSvProess(historicalSd, reproducibilitySv);
                if (operatorFlag) {
                    operatorSvp = GageRrCrossingUtil.extractedSvProess(historicalSd, operatorSv);
                    if (partOperatorFlag) {
                        partOperatorSvp = GageRrCrossingUtil.extractedSvProess(historicalSd, partOperatorSv);
                    }
                }
            }
        }

        // 可区分的分类数（NDC），根据部件变差与总量具R&R变差计算
        Integer ndc = GageRrCrossingUtil.calculateNdc(partToPartSv, totalGageRrSv);


        msaRr.setNdc(String.valueOf(ndc));
        // 结果判断
        msaRr.setJudgmentConclusion(this.buildJudgmentConclusion(totalGageRrSvPercent, totalGageRrSvt, ndc));



        // 定义变量
        CIResult repeatVarianceCI = null;
        CIResult reproducibilityVarianceCI = null;
        CIResult operatorVarianceCI = null;
        CIResult partOperatorVarianceCI = null;
        CIResult totalVarianceCI = null;
        CIResult partVarianceCI = null;
        CIResult totalGageVarianceCI = null;

        CIResult repeatVarianceCrCI = null;
        CIResult reproducibilityVarianceCrCI = null;
        CIResult operatorVarianceCrCI = null;
        CIResult partOperatorVarianceCrCI = null;
        CIResult partVarianceCrCI = null;
        CIResult totalGageVarianceCrCI = null;

        // When confidence intervals are not requested, every interval stays null and is passed on
        // as null.
        if (confidenceIntervalIsChecked) {
            repeatVarianceCI = msaRrMteParamDto.getRepeatVarianceCI();
            reproducibilityVarianceCI = msaRrMteParamDto.getReproducibilityVarianceCI();
            operatorVarianceCI = msaRrMteParamDto.getOperatorVarianceCI();
            partOperatorVarianceCI = msaRrMteParamDto.getPartOperatorVarianceCI();
            totalVarianceCI = msaRrMteParamDto.getTotalVarianceCI();
            partVarianceCI = msaRrMteParamDto.getPartVarianceCI();
            totalGageVarianceCI = msaRrMteParamDto.getTotalGageVarianceCI();

            repeatVarianceCrCI = msaRrMteParamDto.getRepeatVarianceCrCI();
            reproducibilityVarianceCrCI = msaRrMteParamDto.getReproducibilityVarianceCrCI();
            operatorVarianceCrCI = msaRrMteParamDto.getOperatorVarianceCrCI();
            partOperatorVarianceCrCI = msaRrMteParamDto.getPartOperatorVarianceCrCI();
            partVarianceCrCI = msaRrMteParamDto.getPartVarianceCrCI();
            totalGageVarianceCrCI = msaRrMteParamDto.getTotalGageVarianceCrCI();

            // The NDC interval is derived from the total gage contribution-rate interval. Without
            // that interval the stored NDC interval is left as it was.
            if (HussarUtils.isNotEmpty(totalGageVarianceCrCI)) {
                CIResult convertToYourCI = GageRRVarianceCIUtil.convertTotalGageContributionRateCiToNdcCi(totalGageVarianceCrCI);
                CIResult tidyCIResult = tidyCIResult(convertToYourCI, decimalNum);
                msaRr.setNdcConfidenceInterval(JSONObject.toJSONString(tidyCIResult));
            }
        }

        // Row order is total gage R&R, repeatability, reproducibility, operator, interaction,
        // part-to-part, total. Consumers that read rows by position depend on it.
        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.totalGageR&R", totalGageRrSd, totalGageRrSv, totalGageRrSvPercent, totalGageRrSvt, totalGageRrSvp, decimalNum, totalGageVarianceCI, totalGageVarianceCrCI, historicalSd, t, sv));
        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.repeatability", repeatabilitySd, repeatabilitySv, repeatabilitySvPercent, repeatabilitySvt, repeatabilitySvp, decimalNum, repeatVarianceCI, repeatVarianceCrCI, historicalSd, t, sv));

        if (calcReproducibilityFlag) {
            msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.reproducibility", reproducibilitySd, reproducibilitySv, reproducibilitySvPercent, reproducibilitySvt, reproducibilitySvp, decimalNum, reproducibilityVarianceCI, reproducibilityVarianceCrCI, historicalSd, t, sv));

            if (operatorFlag) {
                // The operator row is labelled with headers.get(1), so headers needs at least two
                // entries whenever operatorFlag is true.
                msaRrMteResultDtos.add(assembleMsaRrMteResultDto(headers.get(1), operatorSd, operatorSv, operatorSvPercent, operatorSvt, operatorSvp, decimalNum, operatorVarianceCI, operatorVarianceCrCI, historicalSd, t, sv));

                if (partOperatorFlag) {
                    // The interaction label is "operator*part", for example "Operator*Part" when
                    // headers are ["Part", "Operator"].
                    msaRrMteResultDtos.add(assembleMsaRrMteResultDto(headers.get(1) + "*" + headers.get(0), partOperatorSd, partOperatorSv, partOperatorSvPercent, partOperatorSvt, partOperatorSvp, decimalNum, partOperatorVarianceCI, partOperatorVarianceCrCI,historicalSd, t, sv));
                }
            }
        }

        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.partToPart", partToPartSd, partToPartSv, partToPartSvPercent, partToPartSvt, partToPartSvp, decimalNum, partVarianceCI, partVarianceCrCI, historicalSd, t, sv));
        // The total row has no contribution-rate interval, so null is passed on purpose.
        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.total", totalSd, totalSv, totalSvPercent, totalSvt, totalSvp, decimalNum, totalVarianceCI, null, historicalSd, t, sv));

        // The SV chart has bars only for total gage R&R, repeatability, reproducibility and
        // part-to-part. Operator, interaction and total are never charted.
        msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(totalGageRrVarCr, totalGageRrSvPercent, totalGageRrSvt, totalGageRrSvp));
        msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(repeatabilityVarCr, repeatabilitySvPercent, repeatabilitySvt, repeatabilitySvp));

        if (calcReproducibilityFlag) {
            msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(reproducibilityVarCr, reproducibilitySvPercent, reproducibilitySvt, reproducibilitySvp));
        }

        msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(partToPartVarCr, partToPartSvPercent, partToPartSvt, partToPartSvp));


        msaRr.setMeaToolEvaluation(JSONObject.toJSONString(msaRrMteResultDtos));
        msaRr.setSvChart(JSONObject.toJSONString(msaRrSvChartResultDtos));

        // The returned SDs are unrounded. reproducibilitySd is zero whenever reproducibility was
        // skipped.
        param.setPartToPartSd(partToPartSd);
        param.setTotalGageRrSd(totalGageRrSd);
        param.setTotalSd(totalSd);
        param.setRepeatabilitySd(repeatabilitySd);
        param.setReproducibilitySd(reproducibilitySd);
        // 在无交互状态下partOperatorSd == 0
        param.setInteractionSd(partOperatorSd);
        return param;
    }

}
