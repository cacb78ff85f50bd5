package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.service.IMsaDataSourceService;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrErrorClassProbablityParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcParamDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrCrossingUtil;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {

    /**
     * 特殊名称
     */
    private final String GAGE_RR_KEY = "spc.totalGageR&R";
    private final String REPEAT_KEY = "spc.repeatability";
    private final String REPRODUCIBILITY_KEY = "spc.reproducibility";
    private final String PART_KEY = "spc.partToPart";
    private final String TOTAL_VARIATION_KEY = "spc.totalVariation";
    private final String TOTAL_KEY = "spc.total";
    private final String HUNDRED = "100";
    private static final String X_LIST = "xList";
    private static final String Y_LIST = "yList";

    @Autowired
    private MsaRrMapper msaRrMapper;

    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    @Resource
    private IAnalysisMsaService analysisMsaService;

    @Resource
    private IMsaDataSourceService msaDataSourceService;

    @Resource
    private ControlCoefficientService controlCoefficientService;


    /**
     * 进行MSA R&R分析
     *
     * @param msaRrParamDto 参数
     */
    @Override
    public ApiResponse<Long> analysisMsaRr(MsaRrParamDto msaRrParamDto) {
        // 获取小数位数
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // The decimal_num config must parse as an integer. Otherwise this throws before any
        // analysis record is written.
        msaRrParamDto.setDecimalNum(Integer.parseInt(decimalNumConfig.getConfigValue()));
        // 保存分析信息
        AnalysisMsa analysisMsa = saveMsaInfo(msaRrParamDto);
        // 保存R&R信息
        saveMsaRrInfo(msaRrParamDto);
        // Only the data source save and the analysis run are inside this block. A failure while
        // saving the analysis or R&R rows above propagates without marking the analysis as failed.
        try {
            // 保存数据源
            saveDataSource(msaRrParamDto);
            // 交叉型的R&R分析
            analysisMsaRrCrossing(msaRrParamDto);
            return ApiResponse.success(analysisMsa.getAnalysisMsaId());
        } catch (Exception e) {
            // On failure the stack trace replaces the cleared result text and the status becomes
            // "1", so the record shows the failure even though the exception is rethrown.
            analysisMsa.setAnalysisResult(CommonUtils.getStackTraceAsString(e));
            analysisMsa.setAnalysisStatus("1");
            analysisMsaService.updateById(analysisMsa);
            // The message starts with the analysis id and "##", so the caller can tell which
            // analysis failed.
            throw new HussarException(analysisMsa.getAnalysisMsaId() + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 保存分析信息
     *
     * @param msaRrParamDto 参数
     */
    private AnalysisMsa saveMsaInfo(MsaRrParamDto msaRrParamDto) {
        // A given id reloads the stored record, so its creator fields are kept. Only a new record
        // gets creator fields here.
        AnalysisMsa analysisMsa = new AnalysisMsa();
        // 原始分析
        if (HussarUtils.isNotEmpty(msaRrParamDto.getAnalysisMsaId())) {
            analysisMsa = analysisMsaService.getById(msaRrParamDto.getAnalysisMsaId());
        } else {
            analysisMsa.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysisMsa.setCreateTime(LocalDateTime.now());
            analysisMsa.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }
        analysisMsa.setControlProjectId(msaRrParamDto.getControlProjectId());
        analysisMsa.setAnalysisType(msaRrParamDto.getAnalysisType());
        analysisMsa.setAnalysisMsaName(msaRrParamDto.getAnalysisMsaName());
        analysisMsa.setMeasuringToolName(msaRrParamDto.getMeasuringToolName());
        analysisMsa.setMeasuringToolT(msaRrParamDto.getMeasuringToolT());
        analysisMsa.setSourceType("1");
        // Status "2" is set before the run. It becomes "0" only after a successful analysis and
        // "1" on failure.
        analysisMsa.setAnalysisStatus("2");
        analysisMsa.setAnalysisResult("");
        // 上次修改时间
        analysisMsa.setLastTime(LocalDateTime.now());
        // 上次修改人名称
        analysisMsa.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        // 上次修改人id
        analysisMsa.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        analysisMsa.setFileId(msaRrParamDto.getFileId());
        analysisMsaService.saveOrUpdate(analysisMsa);
        // The generated id is written back so the later steps and the returned response refer to
        // the same analysis.
        msaRrParamDto.setAnalysisMsaId(analysisMsa.getAnalysisMsaId());
        return analysisMsa;
    }

    /**
     * 保存R&R信息
     *
     * @param msaRrParamDto 参数
     */
    private MsaRr saveMsaRrInfo(MsaRrParamDto msaRrParamDto) {
        MsaRr msaRr = new MsaRr();
        // Any R&R rows left from an earlier run of the same analysis are deleted first, so a rerun
        // leaves one R&R row per analysis.
        lambdaUpdate().
                eq(MsaRr::getAnalysisMsaId, msaRrParamDto.getAnalysisMsaId()).
                remove();
        msaRr.setAnalysisMsaId(msaRrParamDto.getAnalysisMsaId());
        // 显著性水平
        msaRr.setAlpha(msaRrParamDto.getAlpha());
        // 分析方法
        msaRr.setAnalysisMethod(msaRrParamDto.getAnalysisMethod());
        // 模板类型
        msaRr.setTemplateType(msaRrParamDto.getTemplateType());
        // 历史标准偏差
        msaRr.setHistoricalSd(msaRrParamDto.getHistoricalSd());
        // 是否利用历史标准偏差
        msaRr.setIsUseHistoricalSd(msaRrParamDto.getIsUseHistoricalSd());
        // 研究变异(SV)
        msaRr.setSv(msaRrParamDto.getSv());
        String tType = msaRrParamDto.gettType();
        msaRr.setTType(tType);
        // Spec limits are stored only for tType "0". For any other tType, usl and lsl stay empty,
        // and error classification probability then returns without setting anything.
        if ("0".equals(tType)) {
            // 下规格限
            msaRr.setLsl(msaRrParamDto.getLsl());
            // 上规格限
            msaRr.setUsl(msaRrParamDto.getUsl());
        } else if ("1".equals(tType)) {
            // t
            msaRr.setT(msaRrParamDto.getT());
        }
        // 是否显示合计置信区间
        String isConfidenceInterval = msaRrParamDto.getIsConfidenceInterval();
        msaRr.setIsConfidenceInterval(isConfidenceInterval);
        // Confidence level and method are stored only when the flag is "1".
        if ("1".equals(isConfidenceInterval)) {
            // cl
            msaRr.setConfidenceLevel(msaRrParamDto.getConfidenceLevel());
            // 置信区间方法
            msaRr.setConfidenceIntervalType(msaRrParamDto.getConfidenceIntervalType());
        }
        this.save(msaRr);
        // The rrId is passed on to the analysis step, which skips all work when it is empty.
        msaRrParamDto.setRrId(msaRr.getRrId());
        return msaRr;
    }

    /**
     * 保存数据源
     *
     * @param msaRrParamDto 参数
     */
    private void saveDataSource(MsaRrParamDto msaRrParamDto) {
        try {
            MsaDataSource msaDataSource = null;
            // With the change flag "1", the stored data source is deleted and a new one must come
            // from the import cache. Otherwise the stored one is reused.
            if ("1".equals(msaRrParamDto.getChangeAnalysisDataSource())) {
                msaDataSourceService.remove(new LambdaUpdateWrapper<MsaDataSource>().eq(MsaDataSource::getAnalysisMsaId, msaRrParamDto.getAnalysisMsaId()));
            } else {
                msaDataSource = msaDataSourceService.getOne(new LambdaQueryWrapper<MsaDataSource>().eq(MsaDataSource::getAnalysisMsaId, msaRrParamDto.getAnalysisMsaId()));
            }
            // The cache is read only when no stored source was found. The crossing import key is
            // tried first, then the nested import key.
            if (HussarUtils.isNotEmpty(msaRrParamDto.getFileId()) && msaDataSource == null) {
                String cache = "oneMsaRrCrossingImport" + msaRrParamDto.getFileId();
                msaDataSource = (MsaDataSource) DefaultCacheUtil.get(cache);
                if (msaDataSource == null) {
                    String nestedCache = "oneMsaRrNestedImport" + msaRrParamDto.getFileId();
                    msaDataSource = (MsaDataSource) DefaultCacheUtil.get(nestedCache);
                }
            }
            // Replacing the data source requires a cached import. Finding none is reported as an
            // empty data source.
            if ("1".equals(msaRrParamDto.getChangeAnalysisDataSource()) && HussarUtils.isEmpty(msaDataSource)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            // Only with the change flag is the cached source saved. Without it, a cached source is
            // only attached to the parameters for this run.
            if ("1".equals(msaRrParamDto.getChangeAnalysisDataSource()) && HussarUtils.isNotEmpty(msaDataSource)) {
                msaDataSource.setAnalysisMsaId(msaRrParamDto.getAnalysisMsaId());
                msaDataSource.setCreateTime(LocalDateTime.now());
                msaDataSource.setLastTime(LocalDateTime.now());
                msaDataSource.setCreator(BaseSecurityUtil.getUser().getUserId());
                msaDataSource.setLastEditor(BaseSecurityUtil.getUser().getUserId());
                msaDataSource.setCreatorName(BaseSecurityUtil.getUser().getUserName());
                msaDataSource.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
                msaDataSourceService.save(msaDataSource);
            }
            msaRrParamDto.setMsaDataSource(msaDataSource);
            if (HussarUtils.isNotEmpty(msaRrParamDto.getFileId())) {
                // Links the uploaded file to the analysis id.
                attachmentManagerApiService.updateBusinessIdByFileId(msaRrParamDto.getAnalysisMsaId(), msaRrParamDto.getFileId());
            }
        } catch (HussarException e) {
            throw new HussarException(e.getMessage());
        }
    }

    /**
     * R&R分析(交叉型R&R)
     *
     * @param msaRrParamDto 参数
     */
    private void analysisMsaRrCrossing(MsaRrParamDto msaRrParamDto) {
        try {
            // Without an rrId nothing is analysed, and the status stays "2".
            if (!HussarUtils.isNotEmpty(msaRrParamDto.getRrId())) {
                return;
            }
            MsaRr msaRr = this.getById(msaRrParamDto.getRrId());
            AnalysisMsa analysisMsa = analysisMsaService.getById(msaRrParamDto.getAnalysisMsaId());
            int decimalNum = msaRrParamDto.getDecimalNum();
            MsaDataSource msaDataSource = msaRrParamDto.getMsaDataSource();
            // 格式化表头
            List<String> headers = JSONArray.parseArray(msaDataSource.getMsaDataHeader(), String.class);
            List<MsaDataItem> msaDataItem = JSONArray.parseArray(msaDataSource.getMsaDataItem(), MsaDataItem.class);
            List<BigDecimal> measList = msaDataItem.stream().map(item -> Calc.getBigDecimal(item.getMeas())).collect(Collectors.toList());
            // 均值
            BigDecimal proessMain = CommonUtil.getAverage(measList);
            // 测量工具评估
            MsaRrMteParamDto msaRrMteParamDto = null;
            // 是否显示合计置信区间
            boolean isConfidenceInterval = "1".equals(msaRr.getIsConfidenceInterval()) && "0".equals(msaRr.getAnalysisMethod());
            // 是否存在无操作方差分析
            String isExistExcludeTwoWayAnova = "1";
            boolean isWithOperator = checkIsWithOperator(msaDataItem);
            if ("0".equals(msaRr.getAnalysisMethod())) {
                // 不含操作员时标记为2
                if (!isWithOperator) {
                    isExistExcludeTwoWayAnova = "2";
                }
                // 双因子方差分析
                MsaRrVcParamDto msaRrVcParamDto = twoWayAnovaAnalysis(isExistExcludeTwoWayAnova, msaDataItem, headers, decimalNum, msaRr);
                BigDecimal pPartOperator = msaRrVcParamDto.getpPartOperator();
                // A non-significant part×operator interaction switches to the model without
                // interaction. For example, with alpha 0.25 and p 0.40, the reduced model is used.
                // Its repeatability MS and degrees of freedom replace those of the full model.
                if (isWithOperator && pPartOperator.compareTo(Calc.getBigDecimal(msaRrParamDto.getAlpha())) >= 0) {
                    isExistExcludeTwoWayAnova = "0";
                    // 不含操作方差分析
                    MsaRrVcParamDto msaRrExcludeVarianceComponentDto = ExcludeTwoWayAnovaAnalysis(msaDataItem, headers, decimalNum, msaRr);
                    msaRrVcParamDto.setMsRepeatability(msaRrExcludeVarianceComponentDto.getMsRepeatability());
                    msaRrVcParamDto.setOperatorDf(msaRrExcludeVarianceComponentDto.getOperatorDf());
                    msaRrVcParamDto.setPartDf(msaRrExcludeVarianceComponentDto.getPartDf());
                    msaRrVcParamDto.setRepeatabilityDf(msaRrExcludeVarianceComponentDto.getRepeatabilityDf());
                }
                // 方差分析的计算
                msaRrMteParamDto = analysisVarianceComponent(isExistExcludeTwoWayAnova, msaRrVcParamDto, headers, decimalNum, msaRr, isConfidenceInterval);
            } else {
                // Xbar-R方法
                if (!isWithOperator) {
                    // Xbar-R needs operator data. Data without operators is rejected as an import
                    // error.
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_IMPORT_ERROR_MSG));
                }
                msaRrMteParamDto = analysisVarianceComponentForXbarR(msaDataItem, headers, decimalNum, msaRr);
            }
            // 测量工具的评估
            MsaRrErrorClassProbablityParamDto msaRrErrorClassProbablityParamDto = analysisMeasuringToolEvaluation(isExistExcludeTwoWayAnova, msaRrMteParamDto, headers, decimalNum, isConfidenceInterval, msaRrParamDto, msaRr, measList);
            // 错误分类概率 (仅方差分析法)
            if ("0".equals(msaRr.getAnalysisMethod())) {
                // Only the ANOVA path produces the standard deviations this step needs.
                analysisErrorClassificationProbability(msaRrErrorClassProbablityParamDto, decimalNum, msaRr, proessMain, measList);
            }
            // 数据分析图形
            analysisMsaChart(isExistExcludeTwoWayAnova, msaDataItem, decimalNum, msaRr);
            // All results are collected on msaRr and written in one update. Success status "0" is
            // set only after that.
            this.updateById(msaRr);
            analysisMsa.setAnalysisStatus("0");
            analysisMsaService.updateById(analysisMsa);
        } catch (Exception e) {
            throw new HussarException(e.getMessage());
        }
    }


    /**
     * 分析错误分类概率
     *
     * @param msaRrErrorClassProbablityParamDto 参数
     * @param decimalNum                        小数位数
     * @param msaRr                             msaRr
     * @param proessMain                        均值
     * @param measList                          实际测量值list
     */
    private void analysisErrorClassificationProbability(MsaRrErrorClassProbablityParamDto msaRrErrorClassProbablityParamDto, int decimalNum, MsaRr msaRr, BigDecimal proessMain, List<BigDecimal> measList) {
        // 零件间标准偏差
        BigDecimal partToPartSd = msaRrErrorClassProbablityParamDto.getPartToPartSd();
        // 总标准偏差
        BigDecimal totalRrSd = msaRrErrorClassProbablityParamDto.getTotalSd();
        // GAGE R&R
        BigDecimal totalGageRrSd = msaRrErrorClassProbablityParamDto.getTotalGageRrSd();
        // 联合概率
        List<BigDecimal> errorProbabilityList = new ArrayList<>();
        // 条件概率
        List<BigDecimal> falseProbabilityList = new ArrayList<>();
        // msaRr 置为初始值-双边
        double usl = Double.POSITIVE_INFINITY;
        // Infinite limits stand for a missing side, so one-sided specs use the same probability
        // calls.
        double lsl = Double.NEGATIVE_INFINITY;
        String misProbability = "";
        boolean hasUsl = false;
        boolean hasLsl = false;
        if (HussarUtils.isNotEmpty(msaRr.getUsl()) && HussarUtils.isNotEmpty(msaRr.getLsl())) {
            usl = Calc.getBigDecimal(msaRr.getUsl()).doubleValue();
            lsl = Calc.getBigDecimal(msaRr.getLsl()).doubleValue();
            hasUsl = hasLsl = true;
            // Crossed limits leave every probability field unset.
            if (lsl > usl) {
                return;
            }
        } else if (HussarUtils.isNotEmpty(msaRr.getUsl())) {
            usl = Calc.getBigDecimal(msaRr.getUsl()).doubleValue();
            hasUsl = true;
        } else if (HussarUtils.isNotEmpty(msaRr.getLsl())) {
            lsl = Calc.getBigDecimal(msaRr.getLsl()).doubleValue();
            hasLsl = true;
        } else {
            // With no spec limit at all, no probability is computed.
            return;
        }
        double partToPartSdDouble = 0;
        double totalRrSddDouble = 0;
        if (HussarUtils.isNotEmpty(msaRr.getHistoricalSd())) {
            // 历史标准偏差
            BigDecimal historicalSd = Calc.getBigDecimal(msaRr.getHistoricalSd());
            // 历史标准偏差不大于量具R&R标准偏差时无法计算
            if (historicalSd.compareTo(totalGageRrSd) <= 0) {
                msaRr.setMisProbability("2");
                this.calculateProbabilityValue(msaRr, totalGageRrSd, decimalNum);
                return;
            }
            // 使用历史标准偏差作为过程标准偏差进行分析
            partToPartSdDouble = Math.sqrt(historicalSd.multiply(historicalSd).subtract(totalGageRrSd.multiply(totalGageRrSd)).doubleValue());
            totalRrSddDouble = historicalSd.doubleValue();
        } else {
            // Without a historical SD, both part-to-part and total SD from the analysis must be
            // present and positive.
            if (partToPartSd == null || totalRrSd == null || partToPartSd.compareTo(BigDecimal.ZERO) <= 0 || totalRrSd.compareTo(BigDecimal.ZERO) <= 0) {
                msaRr.setMisProbability("2");
                this.calculateProbabilityValue(msaRr, totalGageRrSd, decimalNum);
                return;
            }
            partToPartSdDouble = partToPartSd.doubleValue();
            totalRrSddDouble = totalRrSd.doubleValue();
        }
        // Covers a non-positive result from either branch before the probability calls.
        if (partToPartSdDouble <= 0 || totalRrSddDouble <= 0) {
            msaRr.setMisProbability("2");
            this.calculateProbabilityValue(msaRr, totalGageRrSd, decimalNum);
            return;
        }
        // 联合概率
        errorProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateBadAcceptedJointProb(lsl, usl, proessMain.doubleValue(), partToPartSdDouble, totalRrSddDouble)), decimalNum, true));
        errorProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateGoodRejectedJointProb(lsl, usl, proessMain.doubleValue(), partToPartSdDouble, totalRrSddDouble)), decimalNum, true));
        // 条件概率
        falseProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateFalseAcceptProb(lsl, usl, proessMain.doubleValue(), partToPartSdDouble, totalRrSddDouble)), decimalNum, true));
        falseProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateFalseRejectProb(lsl, usl, proessMain.doubleValue(), partToPartSdDouble, totalRrSddDouble)), decimalNum, true));
        // Both lists always hold two entries here, so the joined strings are always written.
        if (HussarUtils.isNotEmpty(errorProbabilityList)) {
            List<String> errorProbabilityListStr = errorProbabilityList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
            msaRr.setJointProbability(String.join(",", errorProbabilityListStr));
        }
        if (HussarUtils.isNotEmpty(falseProbabilityList)) {
            List<String> falseProbabilityListStr = falseProbabilityList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
            msaRr.setConditionalProbability(String.join(",", falseProbabilityListStr));
        }
        // 按规格限计算过程概率, 为1或0时标记
        double prob = GageRrCrossingUtil.calculateProb(lsl, usl, proessMain.doubleValue(), partToPartSdDouble);
        if (prob == 1.0D) {
            msaRr.setMisProbability("1");
        } else if (prob == 0.0D) {
            msaRr.setMisProbability("0");
        }
    }

    /**
     * 计算概率值 (利用历史标准偏差)
     *
     * @param msaRr          msaRr
     * @param totalGageRrSd  量具R&R标准偏差
     * @param decimalNum     小数位数
     */
    private void calculateProbabilityValue(MsaRr msaRr, BigDecimal totalGageRrSd, int decimalNum) {
        // With no historical SD the value is "0". Otherwise the determinant is computed from the
        // historical and gage R&R SDs, rounded to decimalNum.
        if (HussarUtils.isEmpty(msaRr.getHistoricalSd())) {
            // 为空 = 0
            msaRr.setProbabilityValue("0");
        } else {
            // 历史标准偏差
            BigDecimal historicalSd = Calc.getBigDecimal(msaRr.getHistoricalSd());
            String determinant = GageRrCrossingUtil.computeCovarianceDeterminant(historicalSd.doubleValue(), totalGageRrSd.doubleValue(), decimalNum);
            msaRr.setProbabilityValue(determinant);
        }
    }
}
