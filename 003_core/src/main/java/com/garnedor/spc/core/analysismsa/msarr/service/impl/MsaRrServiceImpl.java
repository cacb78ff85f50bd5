package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisInstrument.dataSource.vo.ToolDataSourceConvertVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.util.InstrumentBoxplotUtil;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.BoxplotResultVo;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.service.IMsaDataSourceService;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrErrorClassProbablityParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteResultDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrTwoWayAnovaDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcResultDto;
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
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.instrument.VarianceUtil;
import com.garnedor.spc.formula.api.util.msa.GageRRVarianceCIUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrAnovaUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrCrossingUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrNestedAnovaUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrNestedVarianceCIUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrNestedVarianceComponentUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrVarianceComponentUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIParam;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrAnovaMeasurement;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrNestedAnovaResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentParam;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentResult;
import com.garnedor.spc.formula.api.util.quantity.XRControlChartUtil;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * MSA R&R 分析服务实现
 */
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

    /**
     * Used for two things: uploading an imported workbook, and linking an uploaded file to an
     * analysis through updateBusinessIdByFileId once the analysis id is known.
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Source of the "decimal_num" setting, which fixes how many decimal places every stored result
     * uses.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * Reads and writes the AnalysisMsa header, whose analysisStatus records the outcome: "2" while
     * the analysis is pending, "0" on success, "1" on failure.
     */
    @Resource
    private IAnalysisMsaService analysisMsaService;

    /**
     * Persists the parsed import (header JSON plus item JSON) against an analysis id, so the
     * analysis can be re-run later without the cache.
     */
    @Resource
    private IMsaDataSourceService msaDataSourceService;

    /**
     * Supplies the control-chart constants (A2, A3, D3, D4, B3, B4). buildMsaRrCharts looks them
     * up by subgroup size.
     */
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
        // The decimal count is parsed before anything is saved. A config value that
        // Integer.parseInt rejects therefore fails the request with no rows written.
        msaRrParamDto.setDecimalNum(Integer.parseInt(decimalNumConfig.getConfigValue()));
        // 保存分析信息
        AnalysisMsa analysisMsa = saveMsaInfo(msaRrParamDto);
        // 保存R&R信息
        saveMsaRrInfo(msaRrParamDto);
        // Only the data-source and analysis steps are guarded. By this point the header row
        // (status "2") and a fresh MsaRr row already exist, so a failure below leaves them in
        // place and the catch records the failure on the header.
        try {
            // 保存数据源
            saveDataSource(msaRrParamDto);
            // 交叉型的R&R分析
            analysisMsaRrCrossing(msaRrParamDto);
            return ApiResponse.success(analysisMsa.getAnalysisMsaId());
        } catch (Exception e) {
            // The full stack trace of the caught exception is kept in analysisResult, and status
            // "1" marks the run as failed so the header no longer reads as pending.
            analysisMsa.setAnalysisResult(CommonUtils.getStackTraceAsString(e));
            analysisMsa.setAnalysisStatus("1");
            analysisMsaService.updateById(analysisMsa);
            // The thrown message puts the analysis id before a "##" separator, followed by the
            // translated failure text; for analysis 42 it reads "42##" plus that text. Only the
            // string is passed on, not the caught exception.
            throw new HussarException(analysisMsa.getAnalysisMsaId() + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 保存分析信息
     *
     * @param msaRrParamDto 参数
     */
    private AnalysisMsa saveMsaInfo(MsaRrParamDto msaRrParamDto) {
        // A blank entity is used for a new analysis. When the request carries an analysisMsaId,
        // the stored row replaces it, so the original creator and creation time survive a re-run.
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
        // Every save resets sourceType to "1" and status to "2". The status stays "2" until the
        // analysis sets "0" or the failure path sets "1".
        analysisMsa.setAnalysisStatus("2");
        // Clears any stack trace left by an earlier failed run, so a re-run does not show stale
        // error text.
        analysisMsa.setAnalysisResult("");
        // 上次修改时间
        analysisMsa.setLastTime(LocalDateTime.now());
        // 上次修改人名称
        analysisMsa.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        // 上次修改人id
        analysisMsa.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        analysisMsa.setFileId(msaRrParamDto.getFileId());
        // saveOrUpdate inserts when the entity has no id and updates otherwise. The generated id
        // is copied back into the DTO on the next line because saveMsaRrInfo and saveDataSource
        // key their rows on it.
        analysisMsaService.saveOrUpdate(analysisMsa);
        msaRrParamDto.setAnalysisMsaId(analysisMsa.getAnalysisMsaId());
        return analysisMsa;
    }

    /**
     * 保存R&R信息
     *
     * @param msaRrParamDto 参数
     */
    private MsaRr saveMsaRrInfo(MsaRrParamDto msaRrParamDto) {
        // The entity is built fresh each time, so no result column from an earlier run is carried
        // over.
        MsaRr msaRr = new MsaRr();
        // Deletes every earlier R&R row of this analysis before the single insert below. After
        // each run the analysis therefore owns just the row created here.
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
        // tType "0" stores the spec limits and tType "1" stores a direct tolerance T; any other
        // value stores neither. Only the fields of the chosen type are copied onto the new row.
        String tType = msaRrParamDto.gettType();
        msaRr.setTType(tType);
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
        // Confidence level and interval type are stored only when intervals were requested ("1").
        // Otherwise they stay null, and later code reads them only behind the same flag.
        if ("1".equals(isConfidenceInterval)) {
            // cl
            msaRr.setConfidenceLevel(msaRrParamDto.getConfidenceLevel());
            // 置信区间方法
            msaRr.setConfidenceIntervalType(msaRrParamDto.getConfidenceIntervalType());
        }
        this.save(msaRr);
        // The analysis step reads rrId from the DTO and does nothing without it, so this write
        // must happen before analysisMsaRrCrossing or analysisMsaRrNestedAnalysis runs.
        msaRrParamDto.setRrId(msaRr.getRrId());
        return msaRr;
    }

    /**
     * 保存数据源
     *
     * @param msaRrParamDto 参数
     */
    private void saveDataSource(MsaRrParamDto msaRrParamDto) {
        // Any HussarException raised here is rethrown as a new HussarException carrying only its
        // message. Other exception types pass through unchanged to the caller's catch.
        try {
            MsaDataSource msaDataSource = null;
            // When changeAnalysisDataSource is "1" the stored data is deleted and must be replaced
            // from the import cache. Otherwise the stored data source of this analysis is reused.
            if ("1".equals(msaRrParamDto.getChangeAnalysisDataSource())) {
                msaDataSourceService.remove(new LambdaUpdateWrapper<MsaDataSource>().eq(MsaDataSource::getAnalysisMsaId, msaRrParamDto.getAnalysisMsaId()));
            } else {
                msaDataSource = msaDataSourceService.getOne(new LambdaQueryWrapper<MsaDataSource>().eq(MsaDataSource::getAnalysisMsaId, msaRrParamDto.getAnalysisMsaId()));
            }
            // The cache is consulted only when no data source was found and a fileId was sent. The
            // crossed-import key is checked first, then the nested one; for fileId 7 the keys are
            // "oneMsaRrCrossingImport7" and then "oneMsaRrNestedImport7".
            if (HussarUtils.isNotEmpty(msaRrParamDto.getFileId()) && msaDataSource == null) {
                String cache = "oneMsaRrCrossingImport" + msaRrParamDto.getFileId();
                msaDataSource = (MsaDataSource) DefaultCacheUtil.get(cache);
                if (msaDataSource == null) {
                    String nestedCache = "oneMsaRrNestedImport" + msaRrParamDto.getFileId();
                    msaDataSource = (MsaDataSource) DefaultCacheUtil.get(nestedCache);
                }
            }
            // Replacing the data source requires a cache hit. If the import entry has expired
            // (import stores it with CACHE_EXPIRE_TWO_HOURS) or never existed, the request fails
            // with DATA_SOURCE_EMPTY.
            if ("1".equals(msaRrParamDto.getChangeAnalysisDataSource()) && HussarUtils.isEmpty(msaDataSource)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            // A new row is inserted only on replacement, stamped with this analysis id and the
            // current user as creator and editor. In the reuse case a cache hit is used in memory
            // without being saved.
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
            // The analysis methods read the data source from the DTO rather than reloading it, so
            // this assignment must precede them.
            msaRrParamDto.setMsaDataSource(msaDataSource);
            if (HussarUtils.isNotEmpty(msaRrParamDto.getFileId())) {
                // Links the uploaded attachment to this analysis, so an upload made before the
                // analysis existed becomes owned by it.
                attachmentManagerApiService.updateBusinessIdByFileId(msaRrParamDto.getAnalysisMsaId(), msaRrParamDto.getFileId());
            }
        } catch (HussarException e) {
            // Only the message is kept; the original HussarException's stack trace is not passed
            // on.
            throw new HussarException(e.getMessage());
        }
    }

    /**
     * R&R分析(交叉型R&R)
     *
     * @param msaRrParamDto 参数
     */
    private void analysisMsaRrCrossing(MsaRrParamDto msaRrParamDto) {
        // Every failure inside is rewrapped as a HussarException carrying the original message.
        // analysisMsaRr then saves that wrapper's stack trace on the header.
        try {
            // Without an R&R id nothing is analysed, and the header keeps status "2".
            if (!HussarUtils.isNotEmpty(msaRrParamDto.getRrId())) {
                return;
            }
            // Reloads the row that saveMsaRrInfo just inserted. All result columns are set on this
            // instance and written once by updateById at the end.
            MsaRr msaRr = this.getById(msaRrParamDto.getRrId());
            AnalysisMsa analysisMsa = analysisMsaService.getById(msaRrParamDto.getAnalysisMsaId());
            int decimalNum = msaRrParamDto.getDecimalNum();
            MsaDataSource msaDataSource = msaRrParamDto.getMsaDataSource();
            // 格式化表头
            List<String> headers = JSONArray.parseArray(msaDataSource.getMsaDataHeader(), String.class);
            List<MsaDataItem> msaDataItem = JSONArray.parseArray(msaDataSource.getMsaDataItem(), MsaDataItem.class);
            // measList keeps every measured value in import order. It feeds the process mean and
            // the one-sided tolerance calculation.
            List<BigDecimal> measList = msaDataItem.stream().map(item -> Calc.getBigDecimal(item.getMeas())).collect(Collectors.toList());
            // 均值
            BigDecimal processMean = CommonUtil.getAverage(measList);
            // 测量工具评估
            MsaRrMteParamDto msaRrMteParamDto = null;
            // 是否显示合计置信区间
            boolean isConfidenceInterval = "1".equals(msaRr.getIsConfidenceInterval()) && "0".equals(msaRr.getAnalysisMethod());
            // 是否存在无操作方差分析
            String anovaModelType = "1";
            // Operators count as present only when at least one op is non-blank and the ops form
            // more than one group (see checkIsWithOperator).
            boolean isWithOperator = checkIsWithOperator(msaDataItem);
            // analysisMethod "0" selects ANOVA; any other value selects the Xbar-R (average and
            // range) method.
            if ("0".equals(msaRr.getAnalysisMethod())) {
                // 不含操作员时标记为2
                if (!isWithOperator) {
                    anovaModelType = "2";
                }
                // 双因子方差分析
                MsaRrVcParamDto msaRrVcParamDto = twoWayAnovaAnalysis(anovaModelType, msaDataItem, headers, decimalNum, msaRr);
                // The interaction p-value is null in the parts-only model. It is compared below
                // only when operators exist, so the null is never dereferenced.
                BigDecimal pPartOperator = msaRrVcParamDto.getpPartOperator();
                // If the interaction is not significant (p ≥ alpha; e.g. p = 0.40 with alpha
                // 0.25), the model switches to "0". Repeatability MS and the degrees of freedom
                // are taken from the reduced ANOVA, while the part and operator mean squares from
                // the full table are kept.
                if (isWithOperator && pPartOperator.compareTo(Calc.getBigDecimal(msaRrParamDto.getAlpha())) >= 0) {
                    anovaModelType = "0";
                    // 不含操作方差分析
                    MsaRrVcParamDto msaRrExcludeVarianceComponentDto = ExcludeTwoWayAnovaAnalysis(msaDataItem, headers, decimalNum, msaRr);
                    // The reduced model folds the interaction sum of squares into repeatability,
                    // so its MS replaces the full model's value for the variance components below.
                    msaRrVcParamDto.setMsRepeatability(msaRrExcludeVarianceComponentDto.getMsRepeatability());
                    msaRrVcParamDto.setOperatorDf(msaRrExcludeVarianceComponentDto.getOperatorDf());
                    msaRrVcParamDto.setPartDf(msaRrExcludeVarianceComponentDto.getPartDf());
                    msaRrVcParamDto.setRepeatabilityDf(msaRrExcludeVarianceComponentDto.getRepeatabilityDf());
                }
                // 方差分析的计算
                msaRrMteParamDto = analysisVarianceComponent(anovaModelType, msaRrVcParamDto, headers, decimalNum, msaRr, isConfidenceInterval);
            } else {
                // Xbar-R方法
                if (!isWithOperator) {
                    // Xbar-R needs operators to estimate reproducibility, so data without at least
                    // two operator groups is rejected here with the import error message.
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_IMPORT_ERROR_MSG));
                }
                // The Xbar-R path writes its own variance-component table and returns variances
                // already in the shape the tool evaluation expects.
                msaRrMteParamDto = analysisVarianceComponentForXbarR(msaDataItem, headers, decimalNum, msaRr);
            }
            // 测量工具的评估
            MsaRrErrorClassProbablityParamDto msaRrErrorClassProbablityParamDto = analysisMeasuringToolEvaluation(anovaModelType, msaRrMteParamDto, headers, decimalNum, isConfidenceInterval, msaRrParamDto, msaRr, measList);
            // 错误分类概率 (仅方差分析法)
            if ("0".equals(msaRr.getAnalysisMethod())) {
                // Misclassification probabilities are computed only for the ANOVA method in the
                // crossed path; the nested path always computes them.
                analysisErrorClassificationProbability(msaRrErrorClassProbablityParamDto, decimalNum, msaRr, processMean, measList);
            }
            // 数据分析图形
            analysisMsaChart(anovaModelType, msaDataItem, decimalNum, msaRr);
            // One update persists every JSON column set during the steps above. The status is set
            // to "0" only after that write succeeds.
            this.updateById(msaRr);
            analysisMsa.setAnalysisStatus("0");
            analysisMsaService.updateById(analysisMsa);
        } catch (Exception e) {
            // The message is copied into a new HussarException, so the caller's stored stack trace
            // points here rather than at the original failure.
            throw new HussarException(e.getMessage());
        }
    }


    /**
     * 分析错误分类概率
     *
     * @param msaRrErrorClassProbablityParamDto 参数
     * @param decimalNum                        小数位数
     * @param msaRr                             msaRr
     * @param processMean                        均值
     * @param measList                          实际测量值list
     */
    private void analysisErrorClassificationProbability(MsaRrErrorClassProbablityParamDto msaRrErrorClassProbablityParamDto, int decimalNum, MsaRr msaRr, BigDecimal processMean, List<BigDecimal> measList) {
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
        double lsl = Double.NEGATIVE_INFINITY;
        String misProbability = "";
        boolean hasUsl = false;
        boolean hasLsl = false;
        // Both limits make the two-sided case. With one limit, the other stays infinite, so the
        // probability formulas see a one-sided spec. Inverted limits or no limit return early and
        // leave every probability field unset.
        if (HussarUtils.isNotEmpty(msaRr.getUsl()) && HussarUtils.isNotEmpty(msaRr.getLsl())) {
            usl = Calc.getBigDecimal(msaRr.getUsl()).doubleValue();
            lsl = Calc.getBigDecimal(msaRr.getLsl()).doubleValue();
            hasUsl = hasLsl = true;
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
            return;
        }
        double partToPartSdDouble = 0;
        double totalRrSdDouble = 0;
        // When a historical SD is filled in it becomes the process SD, regardless of the
        // isUseHistoricalSd flag. The part SD is then sqrt(hist² − gage²); with hist 0.5 and gage
        // 0.3 that is sqrt(0.25 − 0.09) = 0.4, with total 0.5.
        if (HussarUtils.isNotEmpty(msaRr.getHistoricalSd())) {
            // 历史标准偏差
            BigDecimal historicalSd = Calc.getBigDecimal(msaRr.getHistoricalSd());
            // 历史标准偏差不大于量具R&R标准偏差时无法计算
            if (historicalSd.compareTo(totalGageRrSd) <= 0) {
                // A historical SD no larger than the gage SD would make the square root negative
                // or zero. The case is marked "2" and a probability value is derived instead of
                // the joint and conditional probabilities.
                msaRr.setMisProbability("2");
                this.calculateProbabilityValue(msaRr, totalGageRrSd, decimalNum);
                return;
            }
            // 使用历史标准偏差作为过程标准偏差进行分析
            partToPartSdDouble = Math.sqrt(historicalSd.multiply(historicalSd).subtract(totalGageRrSd.multiply(totalGageRrSd)).doubleValue());
            totalRrSdDouble = historicalSd.doubleValue();
        } else {
            // Without a historical SD, the ANOVA SDs must be present and positive. Otherwise the
            // case is marked "2" in the same way as above.
            if (partToPartSd == null || totalRrSd == null || partToPartSd.compareTo(BigDecimal.ZERO) <= 0 || totalRrSd.compareTo(BigDecimal.ZERO) <= 0) {
                msaRr.setMisProbability("2");
                this.calculateProbabilityValue(msaRr, totalGageRrSd, decimalNum);
                return;
            }
            partToPartSdDouble = partToPartSd.doubleValue();
            totalRrSdDouble = totalRrSd.doubleValue();
        }
        // Catches a square root that came out zero in the historical branch (hist equal to gage
        // would already have returned above), so the probability formulas never receive a zero SD.
        if (partToPartSdDouble <= 0 || totalRrSdDouble <= 0) {
            msaRr.setMisProbability("2");
            this.calculateProbabilityValue(msaRr, totalGageRrSd, decimalNum);
            return;
        }
        // 联合概率
        errorProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateBadAcceptedJointProb(lsl, usl, processMean.doubleValue(), partToPartSdDouble, totalRrSdDouble)), decimalNum, true));
        errorProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateGoodRejectedJointProb(lsl, usl, processMean.doubleValue(), partToPartSdDouble, totalRrSdDouble)), decimalNum, true));
        // 条件概率
        falseProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateFalseAcceptProb(lsl, usl, processMean.doubleValue(), partToPartSdDouble, totalRrSdDouble)), decimalNum, true));
        falseProbabilityList.add(Calc.tidyDecimal(Calc.getBigDecimal(GageRrCrossingUtil.calculateFalseRejectProb(lsl, usl, processMean.doubleValue(), partToPartSdDouble, totalRrSdDouble)), decimalNum, true));
        // Both lists always hold two entries at this point, so these branches always write the two
        // probability columns.
        if (HussarUtils.isNotEmpty(errorProbabilityList)) {
            List<String> errorProbabilityListStr = errorProbabilityList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
            msaRr.setJointProbability(String.join(",", errorProbabilityListStr));
        }
        if (HussarUtils.isNotEmpty(falseProbabilityList)) {
            List<String> falseProbabilityListStr = falseProbabilityList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
            msaRr.setConditionalProbability(String.join(",", falseProbabilityListStr));
        }
        // 按规格限计算过程概率, 为1或0时标记
        double prob = GageRrCrossingUtil.calculateProb(lsl, usl, processMean.doubleValue(), partToPartSdDouble);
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
        // Called only right after misProbability is set to "2". Without a historical SD it stores
        // "0"; otherwise it stores the determinant string computed from the historical and gage
        // SDs at decimalNum places.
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

    /**
     * 功能描述：处理MSA-R&R分析图表展示数据
     *
     * @param anovaModelType 指定分析方法
     * @param msaDataItem               所有的数据
     */
    private void analysisMsaChart(String anovaModelType, List<MsaDataItem> msaDataItem
            , int decimalNum, MsaRr msaRr) {
        // 默认折线图
        String chartType = "2";
        // 处理部件变差数据
        String varChartType = "1";
        // 处理操作者变差数据
        String opChartType = "1";
        // Cells are keyed by part and operator, with blank operators mapped to "A". The sizes of
        // the first cell decide the chart styles, which assumes balanced data.
        Map<List<String>, List<MsaDataItem>> groupMap =
                groupByPartAndOperator(msaDataItem);
        // baseCount is the number of trials per cell and the subgroup size of the R/S and Xbar
        // charts. At 9 or more, chartType "3" replaces the range chart with a standard-deviation
        // chart; 3 trials keep the range chart.
        int baseCount = groupMap.values().iterator().next().size();
        // 如果完整的显示每个操作者数据，折线图模式显示总共显示点数应超过9个
        if (baseCount >= 9) {
            // 设置为条形图表显示
            chartType = "3";
        }

        // 处理部件变差数据
        Map<String, List<MsaDataItem>> varGroupMap = groupByPart(msaDataItem);
        // varBaseCount is the number of measurements per part (operators × trials). Up to 9 gives
        // a single-value chart ("1"), and above 9 a boxplot ("0"); 3 × 3 = 9 stays single-value,
        // while 3 × 4 = 12 becomes a boxplot.
        int varBaseCount = varGroupMap.values().iterator().next().size();
        // 如果完整的显示每个部件数据，应以一条折线形式显示，等同于一个点
        if (varBaseCount > 9) {
            // 设置为条形图表显示
            varChartType = "0";
        }

        // The operator chart exists only when operators do. 10 or more values per operator switch
        // it to a boxplot; for example 10 parts × 2 trials = 20.
        if (!"2".equals(anovaModelType)) {
            // 处理操作者变差数据
            Map<String, List<MsaDataItem>> opGroupMap = groupByOperator(msaDataItem);
            int opBaseCount = opGroupMap.values().iterator().next().size();
            // 如果完整的显示每个操作者数据，应以一条折线图形式显示
            if (opBaseCount >= 10) {
                // 设置为条形图表显示
                opChartType = "0";
            }
        }
        // Parts are ordered numerically when both names are all digits, so parts 1, 2 and 10 plot
        // in that order rather than 1, 10, 2.
        Map<String, List<BigDecimal>> partMap = groupByPartForMeas(msaDataItem);
        // 部件变差图数据
        String partChart = this.generateChartData(partMap, varChartType, decimalNum);
        String operatorChart;
        String interactiveChart;
        if (!"2".equals(anovaModelType)) {
            Map<String, List<BigDecimal>> operatorMap = groupByOperatorForMeas(msaDataItem);

            // 操作者变差图数据
            operatorChart = this.generateChartData(operatorMap, opChartType, decimalNum);
            // 生成交互数据
            interactiveChart = this.generateInteractiveChart(msaDataItem, decimalNum);
            // In the parts-only model these two columns are not written, so a re-run without
            // operators leaves them at the fresh row's initial value.
            msaRr.setMeaOperatorChart(operatorChart);
            msaRr.setInteractionChart(interactiveChart);
        }
        // The R/S and Xbar charts are built for every model, using the trial count as subgroup
        // size.
        this.buildMsaRrCharts(msaRr, msaDataItem, chartType, decimalNum, baseCount);
        msaRr.setMeaComponentChart(partChart);
    }

    /**
     * 测量工具评估分析，处理测量工具评估
     *
     * @param anovaModelType 指定分析方法
     */
    private MsaRrErrorClassProbablityParamDto analysisMeasuringToolEvaluation(String anovaModelType, MsaRrMteParamDto msaRrMteParamDto, List<String> headers, int decimalNum, boolean confidenceIntervalIsChecked,
                                                                              MsaRrParamDto msaRrParamDto, MsaRr msaRr , List<BigDecimal> measList ) {
        // Result carrier for the misclassification step; it collects the SDs computed below.
        MsaRrErrorClassProbablityParamDto param = new MsaRrErrorClassProbablityParamDto();
        List<MsaRrMteResultDto> msaRrMteResultDtos = new ArrayList<>();
        List<MsarRsVchartResultDto> msaRrSvChartResultDtos = new ArrayList<>();

        // Null variances become zero. This covers the part*operator variance outside model "1" and
        // the operator variance on the Xbar-R path, which never sets it.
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
        boolean noOperatorFlag = "2".equals(anovaModelType);

        // 分析过程中包含操作者及操作者与部件交互项
        boolean withOperatorPartInteractionFlag = "1".equals(anovaModelType);

        // Model "0" keeps the operator term but drops the interaction. It is not used directly
        // below, where the combinations of the other flags decide which rows appear.
        boolean withNoOperatorPartInteractionFlag = "0".equals(anovaModelType);

        // "3" is passed only by the nested analysis, which has a reproducibility row but no
        // separate operator or interaction rows.
        boolean operatorHasInterrelatedFlag = "3".equals(anovaModelType);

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
        BigDecimal reproducibilitySd = calcReproducibilityFlag ? this.calculateStandardDeviation(reproducibilityVar) : BigDecimal.ZERO;
        BigDecimal operatorSd = operatorFlag ? this.calculateStandardDeviation(OperatorVar) : BigDecimal.ZERO;
        BigDecimal partOperatorSd = partOperatorFlag ? this.calculateStandardDeviation(partOperatorVar) : BigDecimal.ZERO;
        BigDecimal totalSd = this.calculateStandardDeviation(totalVariance);

        // SV multiplies each SD by the study-variation multiplier sv from the request; with SD
        // 0.02 and sv 6, SV = 0.12.
        BigDecimal sv = Calc.getBigDecimal(msaRrParamDto.getSv());
        BigDecimal totalGageRrSv = totalGageRrSd.multiply(sv);
        BigDecimal repeatabilitySv = repeatabilitySd.multiply(sv);
        BigDecimal partToPartSv = partToPartSd.multiply(sv);
        BigDecimal totalSv = totalSd.multiply(sv);
        BigDecimal reproducibilitySv = calcReproducibilityFlag ? reproducibilitySd.multiply(sv) : BigDecimal.ZERO;
        BigDecimal operatorSv = operatorFlag ? operatorSd.multiply(sv) : BigDecimal.ZERO;
        BigDecimal partOperatorSv = partOperatorFlag ? partOperatorSd.multiply(sv) : BigDecimal.ZERO;

        // Each %SV is taken relative to the total SV, and the total row is fixed at 100 rather
        // than computed.
        BigDecimal totalGageRrSvPercent = this.calculateSvPercent(totalGageRrSv, totalSv);
        BigDecimal repeatabilitySvPercent = this.calculateSvPercent(repeatabilitySv, totalSv);
        BigDecimal partToPartSvPercent = this.calculateSvPercent(partToPartSv, totalSv);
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


        // Percent-of-tolerance figures are computed only when limits or T exist. Components whose
        // flag is off keep a null percentage, which later suppresses their tolerance fields.
        if (HussarUtils.isNotEmpty(msaRr.getLsl()) || HussarUtils.isNotEmpty(msaRr.getUsl()) || HussarUtils.isNotEmpty(msaRr.getT())) {
            // tType "0" derives the tolerance from spec limits. With both limits it is the spread,
            // e.g. USL 10.5 and LSL 9.5 give T = 1.0, which is written back to msaRr.t.
            if ("0".equals(msaRr.getTType())) {
                if (HussarUtils.isNotEmpty(msaRr.getUsl()) && HussarUtils.isNotEmpty(msaRr.getLsl())) {
                    BigDecimal usl = Calc.getBigDecimal(msaRr.getUsl());
                    BigDecimal lsl = Calc.getBigDecimal(msaRr.getLsl());
                    // Limits that are equal or inverted produce no tolerance, and every tolerance
                    // percentage stays null.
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
                        msaRr.setT(t.toPlainString());
                    }
                } else if (HussarUtils.isNotEmpty(msaRr.getUsl())) {
                    BigDecimal meanMeas = CommonUtil.getAverage(measList);
                    BigDecimal usl = Calc.getBigDecimal(msaRr.getUsl());
                    if (usl.compareTo(meanMeas) > 0) {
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
                        msaRr.setMeanMeas(Calc.tidyDecimal(meanMeas, decimalNum, false).toPlainString());
                    }
                } else if (HussarUtils.isNotEmpty(msaRr.getLsl())) {
                    BigDecimal meanMeas = CommonUtil.getAverage(measList);
                    BigDecimal lsl = Calc.getBigDecimal(msaRr.getLsl());
                    if (lsl.compareTo(meanMeas) < 0) {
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

        // Process percentages need a positive historical SD that passes the rule above. For
        // example, with the flag "1", a historical SD of 0.25 and a gage SD of 0.3, they are
        // shown; a historical SD of 0.5 suppresses them.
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


        // String.valueOf turns a null ndc into the text "null"; the judgment JSON reports such a
        // value as 0.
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

        // When intervals are off, every CI stays null, so assembleMsaRrMteResultDto writes no
        // interval strings and the NDC interval is left untouched.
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

            // The NDC interval is derived from the gage contribution-rate interval. A missing
            // upper bound is stored as "*" so the JSON always has both keys.
            if (HussarUtils.isNotEmpty(totalGageVarianceCrCI)) {
                CIResult ndcCi = GageRRVarianceCIUtil.convertTotalGageContributionRateCiToNdcCi(totalGageVarianceCrCI);
                JSONObject ndcJson = new JSONObject();
                ndcJson.put("lowerBound", Calc.tidyDecimal(ndcCi.getLowerBound(), decimalNum, true));
                ndcJson.put("upperBound", ndcCi.getUpperBound() == null ? "*" : Calc.tidyDecimal(ndcCi.getUpperBound(), decimalNum, true));
                msaRr.setNdcConfidenceInterval(ndcJson.toJSONString());
            }
        }

        // Rows are added in display order: total gage, repeatability, then optionally
        // reproducibility, operator and interaction, then part and total. The source label is a
        // message key or a header name.
        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.totalGageR&R", totalGageRrSd, totalGageRrSv, totalGageRrSvPercent, totalGageRrSvt, totalGageRrSvp, decimalNum, totalGageVarianceCI, totalGageVarianceCrCI, historicalSd, t, sv));
        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.repeatability", repeatabilitySd, repeatabilitySv, repeatabilitySvPercent, repeatabilitySvt, repeatabilitySvp, decimalNum, repeatVarianceCI, repeatVarianceCrCI, historicalSd, t, sv));

        if (calcReproducibilityFlag) {
            msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.reproducibility", reproducibilitySd, reproducibilitySv, reproducibilitySvPercent, reproducibilitySvt, reproducibilitySvp, decimalNum, reproducibilityVarianceCI, reproducibilityVarianceCrCI, historicalSd, t, sv));

            if (operatorFlag) {
                // The operator row is labelled with the operator column header from the import.
                msaRrMteResultDtos.add(assembleMsaRrMteResultDto(headers.get(1), operatorSd, operatorSv, operatorSvPercent, operatorSvt, operatorSvp, decimalNum, operatorVarianceCI, operatorVarianceCrCI, historicalSd, t, sv));

                if (partOperatorFlag) {
                    // The interaction row puts the operator header first ("Operator*Part"), the
                    // reverse of the ANOVA table's "Part*Operator" label.
                    msaRrMteResultDtos.add(assembleMsaRrMteResultDto(headers.get(1) + "*" + headers.get(0), partOperatorSd, partOperatorSv, partOperatorSvPercent, partOperatorSvt, partOperatorSvp, decimalNum, partOperatorVarianceCI, partOperatorVarianceCrCI,historicalSd, t, sv));
                }
            }
        }

        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.partToPart", partToPartSd, partToPartSv, partToPartSvPercent, partToPartSvt, partToPartSvp, decimalNum, partVarianceCI, partVarianceCrCI, historicalSd, t, sv));
        // The total row has no contribution-rate interval, so its %SV interval is always absent.
        msaRrMteResultDtos.add(assembleMsaRrMteResultDto("spc.total", totalSd, totalSv, totalSvPercent, totalSvt, totalSvp, decimalNum, totalVarianceCI, null, historicalSd, t, sv));

        // The SV chart has no total or operator rows; it pairs each contribution rate with its %SV
        // and the optional tolerance and process percentages.
        msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(totalGageRrVarCr, totalGageRrSvPercent, totalGageRrSvt, totalGageRrSvp));
        msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(repeatabilityVarCr, repeatabilitySvPercent, repeatabilitySvt, repeatabilitySvp));

        if (calcReproducibilityFlag) {
            msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(reproducibilityVarCr, reproducibilitySvPercent, reproducibilitySvt, reproducibilitySvp));
        }

        msaRrSvChartResultDtos.add(getMsaRrSvChartResultDtos(partToPartVarCr, partToPartSvPercent, partToPartSvt, partToPartSvp));


        // Both lists are stored as JSON arrays in the order built above, which the display relies
        // on for row order.
        msaRr.setMeaToolEvaluation(JSONObject.toJSONString(msaRrMteResultDtos));
        msaRr.setSvChart(JSONObject.toJSONString(msaRrSvChartResultDtos));

        // The misclassification step needs the part, gage and total SDs. The interaction SD is
        // zero whenever no interaction row was produced.
        param.setPartToPartSd(partToPartSd);
        param.setTotalGageRrSd(totalGageRrSd);
        param.setTotalSd(totalSd);
        param.setRepeatabilitySd(repeatabilitySd);
        param.setReproducibilitySd(reproducibilitySd);
        // 在无交互状态下partOperatorSd == 0
        param.setInteractionSd(partOperatorSd);
        return param;
    }


    /**
     * 分析方差成分
     *
     * @param msaRrVcParamDto 计算方差成分参数
     * @param headers         表头
     * @param decimalNum      小数位数
     * @param msaRr           量具R&R分析记录
     */
    private MsaRrMteParamDto analysisVarianceComponent(String anovaModelType
            , MsaRrVcParamDto msaRrVcParamDto, List<String> headers, int decimalNum, MsaRr msaRr
            , boolean isConfidenceInterval) {
        // Mode flag anovaModelType: "1" keeps the part*operator interaction, "0" drops
        // the interaction but keeps the operator term, and "2" drops the operator term. Counts and
        // degrees of freedom must be present because Optional.of rejects null. Missing mean
        // squares fall back to zero.
        MsaRrMteParamDto msaRrMteParamDto = new MsaRrMteParamDto();
        List<MsaRrVcResultDto> msaRrVcResultDto = new ArrayList<>();
        //零件数
        int partCount = Optional.of(msaRrVcParamDto.getPartCount()).orElse(0);
        //人员数
        int operatorCount = Optional.of(msaRrVcParamDto.getOperatorCount()).orElse(0);
        //重复次数
        int replicateCount = Optional.of(msaRrVcParamDto.getRowCount()).orElse(0);
        //零件自由度
        int partDf = Optional.of(msaRrVcParamDto.getPartDf()).orElse(0);
        //操作员自由度
        int operatorDf = Optional.of(msaRrVcParamDto.getOperatorDf()).orElse(0);
        //零件 *操作员自由度
        int interactionDf = Optional.of(msaRrVcParamDto.getInteractionDf()).orElse(0);
        //设备自由度
        int repeatabilityDf = Optional.of(msaRrVcParamDto.getRepeatabilityDf()).orElse(0);
        //零件均方
        BigDecimal msPart = Optional.ofNullable(msaRrVcParamDto.getMsPart()).orElse(BigDecimal.ZERO);
        //操作员均方
        BigDecimal msOperator = Optional.ofNullable(msaRrVcParamDto.getMsOperator()).orElse(BigDecimal.ZERO);
        //零件 * 操作员均方
        BigDecimal msPartOperator = Optional.ofNullable(msaRrVcParamDto.getMsPartOperator()).orElse(BigDecimal.ZERO);
        //设备均方
        BigDecimal msRepeatability = Optional.ofNullable(msaRrVcParamDto.getMsRepeatability()).orElse(BigDecimal.ZERO);
        //是否计算再现性
        boolean needCalcReproducibility = !"2".equals(anovaModelType);
        //是否计算操作员
        boolean needCalcOperator = !"2".equals(anovaModelType);
        //是否计算零件 * 操作员
        boolean needCalcInteraction = "1".equals(anovaModelType);
        //重复性
        BigDecimal repeatabilityVar = BigDecimal.ZERO;
        //操作员
        BigDecimal operatorVar = BigDecimal.ZERO;
        //零件 * 操作员
        BigDecimal partOperatorVar = BigDecimal.ZERO;
        //零件间
        BigDecimal partToPartVar = BigDecimal.ZERO;
        //再现性
        BigDecimal reproducibilityVar = BigDecimal.ZERO;
        //总量具R&R
        BigDecimal totalGageRrVar = BigDecimal.ZERO;
        //总变异
        BigDecimal totalVariance = BigDecimal.ZERO;
        //历史标准差的平方
        BigDecimal historicalSdSquare = BigDecimal.ZERO;
        //是否采用历史标准差 true:采用历史标准差 false:否
        boolean isUseHistoryStandardDeviation = false;

        switch (anovaModelType) {
            case "1":
                operatorVar = GageRrCrossingUtil.calculateVarianceComponent(msOperator, msPartOperator, partCount * replicateCount);
                partOperatorVar = GageRrCrossingUtil.calculateVarianceComponent(msPartOperator, msRepeatability, replicateCount);
                reproducibilityVar = operatorVar.add(partOperatorVar);
                totalGageRrVar = repeatabilityVar.add(reproducibilityVar);
                break;
            case "0":
                operatorVar = GageRrCrossingUtil.calculateVarianceComponent(msOperator, msRepeatability, partCount * replicateCount);
                reproducibilityVar = operatorVar;
                totalGageRrVar = repeatabilityVar.add(reproducibilityVar);
                break;
            default:
                totalGageRrVar = repeatabilityVar;
                break;
        }

        historicalSdSquare = calculateHistoricalSdSquare(msaRr);
        isUseHistoryStandardDeviation = isUseHistoricalSd(historicalSdSquare,totalGageRrVar);
        if (isUseHistoryStandardDeviation) {
            totalVariance = historicalSdSquare;
            partToPartVar = totalVariance.subtract(totalGageRrVar);
        } else {
            BigDecimal denominator = new BigDecimal(operatorCount * replicateCount);
            BigDecimal subtractValue;
            if ("1".equals(anovaModelType)) {
                subtractValue = msPartOperator;
            } else {
                subtractValue = msRepeatability;
            }
            partToPartVar = GageRrCrossingUtil.calculateVarianceComponent(msPart, subtractValue, denominator.intValue());
            totalVariance = totalGageRrVar.add(partToPartVar);
        }
        //零件间CR
        BigDecimal partVarCr = GageRrCrossingUtil.calculateCr(partToPartVar, totalVariance);
        //总量具RR CR
        BigDecimal totalGageRrVarCr = GageRrCrossingUtil.calculateCr(totalGageRrVar, totalVariance);
        //设备CR
        BigDecimal repeatabilityVarCr = GageRrCrossingUtil.calculateCr(repeatabilityVar, totalVariance);
        //总变异CR
        BigDecimal totalVarCr = new BigDecimal("100");
        //零件操作员CR
        BigDecimal partOperatorVarCr = BigDecimal.ZERO;
        //操作员CR
        BigDecimal operatorVarCr = BigDecimal.ZERO;
        //再现性CR
        BigDecimal reproducibilityVarCr = BigDecimal.ZERO;
        if (!"2".equals(anovaModelType)) {
            operatorVarCr = GageRrCrossingUtil.calculateCr(operatorVar, totalVariance);
            reproducibilityVarCr = GageRrCrossingUtil.calculateCr(reproducibilityVar, totalVariance);
            if ("1".equals(anovaModelType)) {
                partOperatorVarCr = reproducibilityVarCr.subtract(operatorVarCr);
            }
        }

        //组装参数并调工具类
        GageRrVarianceComponentResult varianceResult = GageRrVarianceComponentUtil.calculateVarianceComponentResult(buildVarianceComponentParam(msaRr, msRepeatability, msPart, msOperator, msPartOperator, needCalcReproducibility, needCalcOperator, needCalcInteraction, partCount, operatorCount, replicateCount
                , BigDecimal.ZERO));
        // The squared historical SD is zero unless isUseHistoricalSd is "1" and a value is
        // present; it is used only for the interval suppression check below.
        historicalSdSquare = calculateHistoricalSdSquare(msaRr);
        //赋值
        repeatabilityVar = varianceResult.getRepeatabilityVar();
        // From here on every variance and contribution rate comes from
        // GageRrVarianceComponentUtil, including its decision whether the historical SD replaced
        // the total variance.
        operatorVar = varianceResult.getOperatorVar();
        partOperatorVar = varianceResult.getPartOperatorVar();
        partToPartVar = varianceResult.getPartToPartVar();
        reproducibilityVar = varianceResult.getReproducibilityVar();
        totalGageRrVar = varianceResult.getTotalGageRrVar();
        totalVariance = varianceResult.getTotalVariance();
        isUseHistoryStandardDeviation = varianceResult.isHistoricalSdUsed();
        partVarCr = varianceResult.getPartToPartVarCr();
        totalGageRrVarCr = varianceResult.getTotalGageRrVarCr();
        repeatabilityVarCr = varianceResult.getRepeatabilityVarCr();
        totalVarCr = varianceResult.getTotalVarCr();
        partOperatorVarCr = varianceResult.getPartOperatorVarCr();
        operatorVarCr = varianceResult.getOperatorVarCr();
        reproducibilityVarCr = varianceResult.getReproducibilityVarCr();
        //当启用历史标准差时且历史标准差>=总量具RR时不计算置信区间
        if ("1".equals(msaRr.getIsUseHistoricalSd()) && HussarUtils.isNotEmpty(msaRr.getHistoricalSd()) && historicalSdSquare.compareTo(totalGageRrVar) >= 0) {
            isConfidenceInterval = false;
        }
        //置信区间
        String repeatVarianceCIStr = null;
        String reproducibilityVarianceCIStr = null;
        String operatorVarianceCIStr = null;
        String partToPartVarianceCIStr = null;
        String partOperatorVarianceCIStr = null;
        String totalGageVarianceCIStr = null;
        String totalVarianceCIStr = null;
        String repeatVarianceCrCIStr = null;
        String reproducibilityVarianceCrCIStr = null;
        String operatorVarianceCrCIStr = null;
        String partOperatorVarianceCrCIStr = null;
        String totalGageVarianceCrCIStr = null;
        String partVarianceCrCIStr = null;
        //是否计算置信区间
        if (isConfidenceInterval) {
            // Any interval type other than "0" is treated as one-sided. alpha = (100 − level)/100,
            // and two-sided intervals split it, so a level of 95 gives 0.05 one-sided and 0.025
            // per tail.
            boolean isOneSided = !"0".equals(msaRr.getConfidenceIntervalType());
            double alpha = (100 - Calc.getBigDecimal(msaRr.getConfidenceLevel()).doubleValue()) / 100;
            double alphaParam = isOneSided ? alpha : (alpha / 2);

            // Every interval formula receives the same parameter bundle: counts, mean squares,
            // degrees of freedom and the point estimates from the utility result.
            CIParam reproducibilityParam = new CIParam(decimalNum, alphaParam, partCount, operatorCount, replicateCount, msPart.doubleValue(), msOperator.doubleValue(), msPartOperator.doubleValue()
                    , msRepeatability.doubleValue()
                    , partDf
                    , operatorDf
                    , interactionDf
                    , repeatabilityDf
                    , partToPartVar.doubleValue()
                    , operatorVar.doubleValue()
                    , partOperatorVar.doubleValue()
                    , repeatabilityVar.doubleValue()
                    , reproducibilityVar.doubleValue()
                    , totalGageRrVar.doubleValue()
                    , totalVariance.doubleValue());
            CIResult reproducibilityVarianceCI = null;
            // The repeatability interval is computed for every model because repeatability is
            // present in all of them.
            CIResult repeatVarianceCI = GageRRVarianceCIUtil.reproducibilityWithOperator(reproducibilityParam);
            CIResult operatorVarianceCI = null;
            CIResult partOperatorVarianceCI = null;
            CIResult totalGageVarianceCI = null;
            CIResult partVarianceCI = null;
            CIResult totalVarianceCI = null;
            CIResult repeatVarianceCrCI = null;
            CIResult reproducibilityVarianceCrCI = null;
            CIResult operatorVarianceCrCI = null;
            CIResult partOperatorVarianceCrCI = null;
            CIResult totalGageVarianceCrCI = null;
            CIResult partVarianceCrCI = null;
            // Model "1" computes separate intervals for operator, interaction and reproducibility,
            // plus contribution-rate intervals for each.
            if ("1".equals(anovaModelType)) {
                reproducibilityVarianceCI = GageRRVarianceCIUtil.calculateWithInteraction(reproducibilityParam);
                operatorVarianceCI = GageRRVarianceCIUtil.calculateOperatorInteraction(reproducibilityParam);
                partOperatorVarianceCI = GageRRVarianceCIUtil.calculateInteractionCI(reproducibilityParam);
                totalGageVarianceCI = GageRRVarianceCIUtil.calculateTotalGageWithOperatorAndInteraction(reproducibilityParam);
                partVarianceCI = GageRRVarianceCIUtil.calculatePartVarianceWithOperator(reproducibilityParam);
                totalVarianceCI = GageRRVarianceCIUtil.calculateTotalVarianceWithOperator(reproducibilityParam);
                repeatVarianceCrCI = GageRRVarianceCIUtil.calculateRepeatabilityToTotalRatioWithOperator(reproducibilityParam);
                reproducibilityVarianceCrCI = GageRRVarianceCIUtil.calculateReproducibilityRatioWithInteraction(reproducibilityParam);
                operatorVarianceCrCI = GageRRVarianceCIUtil.calculateOperatorToTotalRatio(reproducibilityParam);
                partOperatorVarianceCrCI = GageRRVarianceCIUtil.calculateInteractionToTotalRatio(reproducibilityParam);
                partVarianceCrCI = GageRRVarianceCIUtil.calculatePartToTotalRatioWithOperatorAndInteraction(reproducibilityParam);
            } else if ("0".equals(anovaModelType)) {
                reproducibilityVarianceCI = GageRRVarianceCIUtil.calculateWithoutInteraction(reproducibilityParam);
                operatorVarianceCI = reproducibilityVarianceCI;
                totalGageVarianceCI = GageRRVarianceCIUtil.calculateTotalGageWithoutInteraction(reproducibilityParam);
                partVarianceCI = GageRRVarianceCIUtil.calculatePartVarianceWithoutInteraction(reproducibilityParam);
                totalVarianceCI = GageRRVarianceCIUtil.calculateTotalVarianceWithoutInteraction(reproducibilityParam);
                repeatVarianceCrCI = GageRRVarianceCIUtil.calculateRepeatabilityToTotalRatioWithoutInteraction(reproducibilityParam);
                reproducibilityVarianceCrCI = GageRRVarianceCIUtil.calculateReproducibilityRatioWithoutInteraction(reproducibilityParam);
                operatorVarianceCrCI = reproducibilityVarianceCrCI;
                partVarianceCrCI = GageRRVarianceCIUtil.calculatePartToTotalRatioWithoutInteraction(reproducibilityParam);
            } else if ("2".equals(anovaModelType)) {
                totalGageVarianceCI = repeatVarianceCI;
                partVarianceCI = GageRRVarianceCIUtil.calculatePartVarianceWithoutOperator(reproducibilityParam);
                totalVarianceCI = GageRRVarianceCIUtil.calculateTotalVarianceWithoutOperator(reproducibilityParam);
                repeatVarianceCrCI = GageRRVarianceCIUtil.calculateRepeatabilityToTotalRatioWithoutOperator(reproducibilityParam);
                partVarianceCrCI = calculateTotalGageVarianceCrCI(repeatVarianceCrCI);
            }
            // The gage contribution interval is the complement of the part interval, with bounds
            // swapped; a part interval of [70, 90] gives [10, 30].
            totalGageVarianceCrCI = calculateTotalGageVarianceCrCI(partVarianceCrCI);
            // Each interval is serialised only when it exists, so rows without an interval store
            // null instead of an empty JSON object.
            if (HussarUtils.isNotEmpty(repeatVarianceCI)) {
                repeatVarianceCIStr = JSONObject.toJSONString(repeatVarianceCI);
            }
            if (HussarUtils.isNotEmpty(reproducibilityVarianceCI)) {
                reproducibilityVarianceCIStr = JSONObject.toJSONString(reproducibilityVarianceCI);
            }
            if (HussarUtils.isNotEmpty(operatorVarianceCI)) {
                operatorVarianceCIStr = JSONObject.toJSONString(operatorVarianceCI);
            }
            if (HussarUtils.isNotEmpty(partOperatorVarianceCI)) {
                partOperatorVarianceCIStr = JSONObject.toJSONString(partOperatorVarianceCI);
            }
            if (HussarUtils.isNotEmpty(totalGageVarianceCI)) {
                totalGageVarianceCIStr = JSONObject.toJSONString(totalGageVarianceCI);
            }
            if (HussarUtils.isNotEmpty(totalVarianceCI)) {
                totalVarianceCIStr = JSONObject.toJSONString(totalVarianceCI);
            }
            if (HussarUtils.isNotEmpty(partVarianceCI)) {
                partToPartVarianceCIStr = JSONObject.toJSONString(partVarianceCI);
            }
            if (HussarUtils.isNotEmpty(repeatVarianceCrCI)) {
                repeatVarianceCrCIStr = JSONObject.toJSONString(repeatVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(reproducibilityVarianceCrCI)) {
                reproducibilityVarianceCrCIStr = JSONObject.toJSONString(reproducibilityVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(operatorVarianceCrCI)) {
                operatorVarianceCrCIStr = JSONObject.toJSONString(operatorVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(partOperatorVarianceCrCI)) {
                partOperatorVarianceCrCIStr = JSONObject.toJSONString(partOperatorVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(totalGageVarianceCrCI)) {
                totalGageVarianceCrCIStr = JSONObject.toJSONString(totalGageVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(partVarianceCrCI)) {
                partVarianceCrCIStr = JSONObject.toJSONString(partVarianceCrCI);
            }
            // The raw interval objects go back in the DTO, so the tool evaluation can convert them
            // to SD, SV and percentage intervals.
            msaRrMteParamDto.setRepeatVarianceCI(repeatVarianceCI);
            msaRrMteParamDto.setReproducibilityVarianceCI(reproducibilityVarianceCI);
            msaRrMteParamDto.setOperatorVarianceCI(operatorVarianceCI);
            msaRrMteParamDto.setPartOperatorVarianceCI(partOperatorVarianceCI);
            msaRrMteParamDto.setPartVarianceCI(partVarianceCI);
            msaRrMteParamDto.setTotalGageVarianceCI(totalGageVarianceCI);
            msaRrMteParamDto.setTotalVarianceCI(totalVarianceCI);
            msaRrMteParamDto.setRepeatVarianceCrCI(repeatVarianceCrCI);
            msaRrMteParamDto.setReproducibilityVarianceCrCI(reproducibilityVarianceCrCI);
            msaRrMteParamDto.setOperatorVarianceCrCI(operatorVarianceCrCI);
            msaRrMteParamDto.setPartOperatorVarianceCrCI(partOperatorVarianceCrCI);
            msaRrMteParamDto.setPartVarianceCrCI(partVarianceCrCI);
            msaRrMteParamDto.setTotalGageVarianceCrCI(totalGageVarianceCrCI);

        }

        //转换为展示结果
        BigDecimal totalGageRrVarCrBig = Calc.tidyDecimal(totalGageRrVarCr, 2, true);
        BigDecimal repeatabilityVarCrBig = Calc.tidyDecimal(repeatabilityVarCr, 2, true);
        BigDecimal reproducibilityVarCrBig = Calc.tidyDecimal(reproducibilityVarCr, 2, true);
        BigDecimal partVarCrBig = Calc.tidyDecimal(partVarCr, 2, true);
        //需要展示 总R&R,重复性(设备),再现性(人员),操作员,零件*操作员,零件(零件间),总变异
        //组装数据
        //添加总量具RR数据
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalGageR&R",
                Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(),
                totalGageVarianceCIStr,
                totalGageRrVarCrBig.toPlainString(),
                totalGageVarianceCrCIStr));

        //添加重复性(设备)数据
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.repeatability",
                Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(),
                repeatVarianceCIStr,
                repeatabilityVarCrBig.toPlainString(),
                repeatVarianceCrCIStr));
        //不剔除操作员时才显示再现性(人员)数据和操作员数据
        if (!"2".equals(anovaModelType)) {
            //添加再现性(人员)数据
            msaRrVcResultDto.add(new MsaRrVcResultDto("spc.reproducibility",
                    Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(),
                    reproducibilityVarianceCIStr,
                    Calc.tidyDecimal(reproducibilityVarCrBig, 2, true).toPlainString(),
                    reproducibilityVarianceCrCIStr));
            //添加操作员数据
            msaRrVcResultDto.add(new MsaRrVcResultDto(headers.get(1),
                    Calc.tidyDecimal(operatorVar, decimalNum, true).toPlainString(),
                    operatorVarianceCIStr,
                    Calc.tidyDecimal(operatorVarCr, 2, true).toPlainString(),
                    operatorVarianceCrCIStr));
            //包含交互作用时才显示零件*操作员数据
            if ("1".equals(anovaModelType)) {
                //添加零件*操作员数据
                msaRrVcResultDto.add(new MsaRrVcResultDto(headers.get(1) + "*" + headers.get(0),
                        Calc.tidyDecimal(partOperatorVar, decimalNum, true).toPlainString(),
                        partOperatorVarianceCIStr,
                        Calc.tidyDecimal(partOperatorVarCr, 2, true).toPlainString(),
                        partOperatorVarianceCrCIStr));
            }
        }

        //添加零件数据
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.partToPart",
                Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(),
                partToPartVarianceCIStr,
                partVarCrBig.toPlainString(),
                partVarianceCrCIStr));
        //添加总变异
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalVariation",
                Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(), totalVarianceCIStr,
                Calc.tidyDecimal(totalVarCr, 2, true).toPlainString(), null));
        //组装存储数据到表
        msaRr.setVarianceComponent(JSONObject.toJSONString(msaRrVcResultDto));
        //组装为返回数据
        msaRrMteParamDto.setOperatorVar(operatorVar);
        //包含交互作用时才返回零件*操作员数据
        if ("1".equals(anovaModelType)) {
            // Only model "1" returns an interaction variance. Other models leave it null, which
            // the tool evaluation reads as zero.
            msaRrMteParamDto.setPartOperatorVar(partOperatorVar);
        }
        // Together these fields are everything analysisMeasuringToolEvaluation reads from the DTO
        // apart from the intervals.
        msaRrMteParamDto.setPartToPartVar(partToPartVar);
        msaRrMteParamDto.setRepeatabilityVar(repeatabilityVar);
        msaRrMteParamDto.setTotalGageRrVar(totalGageRrVar);
        msaRrMteParamDto.setTotalVariance(totalVariance);
        msaRrMteParamDto.setReproducibilityVar(reproducibilityVar);
        msaRrMteParamDto.setTotalGageRrVarCr(totalGageRrVarCr);
        msaRrMteParamDto.setReproducibilityVarCr(reproducibilityVarCr);
        msaRrMteParamDto.setRepeatabilityVarCr(repeatabilityVarCr);
        msaRrMteParamDto.setPartToPartVarCr(partVarCr);
        return msaRrMteParamDto;
    }

    /**
     * Average-and-range method. Repeatability comes from the ranges of every part-operator cell,
     * reproducibility from operator averages and part variation from part averages; each is
     * squared into a variance, and no intervals are produced.
     */
    private MsaRrMteParamDto analysisVarianceComponentForXbarR(List<MsaDataItem> msaDataItem, List<String> headers, int decimalNum, MsaRr msaRr) {
        // This stays false unless the historical SD is enabled and its square covers the gage
        // variance.
        boolean isUseHistoryStandardDeviation = false;
        BigDecimal historicalSdSquare = null;
        MsaRrMteParamDto msaRrMteParamDto = new MsaRrMteParamDto();
        // 按 parts 和 operators 分组数据，Key 为 [part, operator]
        Map<List<String>, List<MsaDataItem>> groupMap = groupByPartAndOperator(msaDataItem);
        Map<String, List<MsaDataItem>> partGroupMap = groupByPart(msaDataItem);
        Map<String, List<MsaDataItem>> operatorGroupMap = groupByOperator(msaDataItem);
        // 按 parts 和 operators 分组数据，Key 为 [part, operator]，存放着测量值
        Map<List<String>, List<BigDecimal>> operatorVarRList = groupByPartAndOperatorForMeas(msaDataItem);
        // 零件数
        int partCount = partGroupMap.size();
        // 操作手数
        int operatorCount = operatorGroupMap.size();
        // 试验次数（取第一个零件-操作手组合的测量数量）
        int trialCount = groupMap.values().iterator().next().size();
        // 收集所有零件-操作手组合的极差
        List<BigDecimal> allRij = new java.util.ArrayList<>();
        // Empty cells are skipped, so allRij can be shorter than the g passed with it when cells
        // are missing.
        for (Map.Entry<List<String>, List<BigDecimal>> entry : operatorVarRList.entrySet()) {
            List<BigDecimal> nodeValueList = entry.getValue();
            if (nodeValueList != null && !nodeValueList.isEmpty()) {
                // 取极差
                BigDecimal calculateData = CommonUtil.getRange(nodeValueList);
                allRij.add(calculateData);
            }
        }
        // G = 零件数 * 操作手数
        int gRepeat = partCount * operatorCount;
        // 调用复用函数计算重复性
        BigDecimal repeatabilityStd = GageRrCrossingUtil.calculateRepeatability(allRij, gRepeat, trialCount);

        // 第一步：计算每个操作者的平均值（AvgAi）
        // 存储每个操作者的平均值
        List<BigDecimal> operatorAverages = calculateOperatorAverages(operatorGroupMap, partCount, trialCount);
        BigDecimal reproducibilityStd = GageRrCrossingUtil.calculateReproducibility(operatorAverages, repeatabilityStd, operatorCount, partCount, trialCount);
        // 第二步：计算每个零件的平均值（AvgPj）
        // 存储每个零件的平均值
        List<BigDecimal> partAverages = calculatePartAverages(partGroupMap, operatorCount, trialCount);
        // The gage SD combines repeatability and reproducibility. Squaring it gives the gage
        // variance used for the historical check and the contribution rates.
        BigDecimal gageRRStd = GageRrCrossingUtil.calculateGageRR(repeatabilityStd, reproducibilityStd);
        // 计算各方差分量（方差 = 标准差²）
        //重复性方差
        BigDecimal repeatabilityVar = repeatabilityStd.pow(2, MathContext.DECIMAL128);
        //再现性方差
        BigDecimal reproducibilityVar = reproducibilityStd.pow(2, MathContext.DECIMAL128);
        // 总GageR&RVar
        BigDecimal totalGageRrVar = gageRRStd.pow(2, MathContext.DECIMAL128);
        // 判断是否使用历史标准差
        if (HussarUtils.isNotEmpty(msaRr.getHistoricalSd()) && "1".equals(msaRr.getIsUseHistoricalSd())) {
            historicalSdSquare = Calc.getBigDecimal(msaRr.getHistoricalSd()).multiply(Calc.getBigDecimal(msaRr.getHistoricalSd()));
            if (historicalSdSquare.compareTo(totalGageRrVar) >= 0) {
                isUseHistoryStandardDeviation = true;
            }
        }

        // 计算零件方差（用于总变异计算）
        BigDecimal totalVariance;
        BigDecimal partToPartVar;
        if (isUseHistoryStandardDeviation) {
            totalVariance = historicalSdSquare;
            partToPartVar = totalVariance.subtract(totalGageRrVar);
        } else {
            // Otherwise part variation is estimated from the part averages, and the total SD
            // combines it with the gage SD.
            BigDecimal partVariationStd = GageRrCrossingUtil.calculatePartVariation(partAverages, partCount);
            BigDecimal totalVariationStd = GageRrCrossingUtil.calculateTotalVariation(gageRRStd, partVariationStd);
            partToPartVar = partVariationStd.pow(2, MathContext.DECIMAL128);
            totalVariance = totalVariationStd.pow(2, MathContext.DECIMAL128);
        }
        // Contribution rate is each variance as a percentage of the total variance; the total
        // itself is fixed at 100.
        BigDecimal partVarCr = GageRrCrossingUtil.calculateCr(partToPartVar, totalVariance);
        BigDecimal reproducibilityVarCr = GageRrCrossingUtil.calculateCr(reproducibilityVar, totalVariance);
        BigDecimal totalGageRrVarCr = GageRrCrossingUtil.calculateCr(totalGageRrVar, totalVariance);
        BigDecimal repeatabilityVarCr = GageRrCrossingUtil.calculateCr(repeatabilityVar, totalVariance);
        BigDecimal totalVarCr = new BigDecimal("100");
        // 装载数据解析到VO
        // 计算各项百分比（方差贡献率 = (分量方差/总变异方差)*100%）
        // 四舍五入保留两位小数

        BigDecimal totalGageRrVarCrBig = Calc.tidyDecimal(totalGageRrVarCr, 2, true);
        BigDecimal repeatabilityVarCrBig = Calc.tidyDecimal(repeatabilityVarCr, 2, true);
        BigDecimal reproducibilityVarCrBig = Calc.tidyDecimal(reproducibilityVarCr, 2, true);
        BigDecimal partVarCrBig = Calc.tidyDecimal(partVarCr, 2, true);
        // The table always has five rows (gage, repeatability, reproducibility, part, total), with
        // no operator or interaction rows and no intervals.
        List<MsaRrVcResultDto> msaRrVcResultDto = new ArrayList<>();
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalGageR&R", Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(), null,  totalGageRrVarCrBig.toPlainString(),null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.repeatability", Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(), null, repeatabilityVarCrBig.toPlainString(), null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.reproducibility", Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(), null, Calc.tidyDecimal(reproducibilityVarCrBig, 2, true).toPlainString(), null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.partToPart", Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(), null, partVarCrBig.toPlainString(), null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalVariation", Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(), null, Calc.tidyDecimal(totalVarCr, 2, true).toPlainString(), null));
        msaRr.setVarianceComponent(JSONObject.toJSONString(msaRrVcResultDto));
        msaRrMteParamDto.setRepeatabilityVar(repeatabilityVar);
        msaRrMteParamDto.setReproducibilityVar(reproducibilityVar);
        msaRrMteParamDto.setTotalGageRrVar(totalGageRrVar);
        msaRrMteParamDto.setPartToPartVar(partToPartVar);
        msaRrMteParamDto.setTotalVariance(totalVariance);
        msaRrMteParamDto.setTotalGageRrVarCr(totalGageRrVarCrBig);
        msaRrMteParamDto.setReproducibilityVarCr(reproducibilityVarCrBig);
        msaRrMteParamDto.setRepeatabilityVarCr(repeatabilityVarCrBig);
        msaRrMteParamDto.setPartToPartVarCr(partVarCrBig);
        return msaRrMteParamDto;
    }


    /**
     * 排除交互作用的双因素方差分析并填充方差表
     *
     * @param msaDataItem 原始测量数据（零件、操作员、重复测量次数、测量值）
     * @param headers  迭代中的headers
     * @return 方差分量计算所需参数
     */
    private MsaRrVcParamDto ExcludeTwoWayAnovaAnalysis(List<MsaDataItem> msaDataItem, List<String> headers, int decimalNum, MsaRr msaRr) {
        // Fits the crossed model without the interaction: repeatability absorbs the interaction
        // sum of squares. The result is stored as a separate table in excludeTwoWayAnova.
        List<MsaRrTwoWayAnovaDto> msaRrExcludeTwoWayAnovaDtos = new ArrayList<>();
        // 按部件和操作员分组数据
        Map<String, List<MsaDataItem>> partGroups = groupByPart(msaDataItem);
        Map<String, List<MsaDataItem>> operatorGroups = groupByOperator(msaDataItem);
        Map<List<String>, List<MsaDataItem>> partOperatorGroups = groupByPartAndOperator(msaDataItem);
        // 计算总体平均值
        BigDecimal grandMean = calculateGrandMean(msaDataItem);

        // 计算各因子的平均值
        Map<String, BigDecimal> partMeanMap = calculatePartMeanMap(partGroups);
        Map<String, BigDecimal> operatorMeanMap = calculateOperatorMeanMap(operatorGroups);
        // 零件数、操作员数量、试验次数
        int partCount = partGroups.size();
        int operatorCount = operatorGroups.size();
        // The trial count is taken from the first part-operator cell, so balanced data is assumed.
        int trialCount = partOperatorGroups.values().iterator().next().size();

        // 计算自由度
        int dfPart = partCount - 1;
        int dfOperator = operatorCount - 1;
        int dfTotal = partCount * operatorCount * trialCount - 1;
        // Degrees of freedom are residual after part and operator. With 10 parts, 3 operators and
        // 2 trials: part 9, operator 2, total 59, repeatability 59 − 9 − 2 = 48.
        int dfRepeatability = dfTotal - dfPart - dfOperator;

        // 计算平方和
        BigDecimal ssPart = calculateSsPart(partMeanMap, grandMean, operatorCount, trialCount, decimalNum);
        BigDecimal ssOperator = calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount, decimalNum);
        BigDecimal ssTotal = calculateSsTotal(msaDataItem, grandMean, decimalNum);
        // Repeatability is found by subtraction, so it includes the interaction sum of squares
        // that the full model reports separately.
        BigDecimal ssRepeatability = ssTotal.subtract(ssPart).subtract(ssOperator);

        // 计算均方和F值
        BigDecimal msPart = ssPart.divide(BigDecimal.valueOf(dfPart), MathContext.DECIMAL128);
        BigDecimal msOperator = ssOperator.divide(BigDecimal.valueOf(dfOperator), MathContext.DECIMAL128);
        BigDecimal msRepeatability = ssRepeatability.divide(BigDecimal.valueOf(dfRepeatability), MathContext.DECIMAL128);
        // Both terms are tested against repeatability. Each F is rounded to decimalNum places
        // before its p-value is computed, so the p-value follows the displayed F.
        BigDecimal fPart = Calc.tidyDecimal(msPart.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);
        BigDecimal fOperator = Calc.tidyDecimal(msOperator.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);

        // 计算p值
        BigDecimal pPart = Calc.tidyDecimal(VarianceUtil.fdist(fPart, dfPart, dfRepeatability), decimalNum, true);
        BigDecimal pOperator = Calc.tidyDecimal(VarianceUtil.fdist(fOperator, dfOperator, dfRepeatability), decimalNum, true);

        // 装载数据解析到VO
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(0), dfPart, Calc.tidyDecimal(ssPart, decimalNum, true).toPlainString(), Calc.tidyDecimal(msPart, decimalNum, true).toPlainString(), fPart.toPlainString(), pPart.toPlainString()));
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(1), dfOperator, Calc.tidyDecimal(ssOperator, decimalNum, true).toPlainString(), Calc.tidyDecimal(msOperator, decimalNum, true).toPlainString(), fOperator.toPlainString(), pOperator.toPlainString()));
        // The repeatability and total rows carry no F or p; the total row also has no mean square.
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.repeatability", dfRepeatability, Calc.tidyDecimal(ssRepeatability, decimalNum, true).toPlainString(), Calc.tidyDecimal(msRepeatability, decimalNum, true).toPlainString(), null, null));
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.total",dfTotal, Calc.tidyDecimal(ssTotal, decimalNum, true).toPlainString(), null, null, null));
        // 保存结果到 msaRr
        msaRr.setExcludeTwoWayAnova(JSONObject.toJSONString(msaRrExcludeTwoWayAnovaDtos));
        //收集所需参数
        MsaRrVcParamDto msaRrVcParamDto = new MsaRrVcParamDto();
        msaRrVcParamDto.setMsPart(msPart);
        msaRrVcParamDto.setMsOperator(msOperator);
        msaRrVcParamDto.setMsRepeatability(msRepeatability);
        msaRrVcParamDto.setPartCount(partCount);
        msaRrVcParamDto.setOperatorCount(operatorCount);
        msaRrVcParamDto.setRowCount(trialCount);
        msaRrVcParamDto.setOperatorDf(dfOperator);
        msaRrVcParamDto.setPartDf(dfPart);
        msaRrVcParamDto.setRepeatabilityDf(dfRepeatability);
        // Interaction df is set to zero for this model, but the caller copies only repeatability
        // MS and the part, operator and repeatability df from this result.
        msaRrVcParamDto.setInteractionDf(0);
        return msaRrVcParamDto;
    }

    /**
     * 双因子方差分析
     */
    private MsaRrVcParamDto twoWayAnovaAnalysis(String anovaModelType, List<MsaDataItem> msaDataItem, List<String> headers, int decimalNum, MsaRr msaRr) {
        // 初始化分析结果对象
        List<MsaRrTwoWayAnovaDto> msaRrTwoWayAnovaDtos = new ArrayList<>();
        // Stays empty in the parts-only model, where no operator means are needed.
        Map<String, BigDecimal> operatorMeanMap = new HashMap<>();

        // 1. 按零件和检验员分组获取数据
        Map<List<String>, List<MsaDataItem>> partOperatorGroups = groupByPartAndOperator(msaDataItem);
        // Cell means are keyed by [part, operator], with blank operators mapped to "A"; they feed
        // the repeatability sum of squares.
        Map<List<String>, BigDecimal> partOperatorMeanMap = calculatePartOperatorMeanMap(partOperatorGroups);

        // 2. 获取基本统计量
        int trialCount = partOperatorGroups.values().iterator().next().size(); // 每个交互格子的观察值个数
        // 自由度计算
        int operatorCount;
        int partCount;
        // Starts at 1 so the parts-only model still has a value to store; the two-factor branch
        // overwrites it with operators − 1.
        int dfOperator = 1;
        BigDecimal grandMean;
        Map<String, BigDecimal> partMeanMap;

        // The parts-only model fixes operatorCount at 1, which turns the df formulas below into a
        // one-way layout.
        if (!"2".equals(anovaModelType)) {
            Map<String, List<MsaDataItem>> partGroups = groupByPart(msaDataItem);
            Map<String, List<MsaDataItem>> operatorGroups = groupByOperator(msaDataItem);

            grandMean = calculateGrandMean(msaDataItem);

            partMeanMap = calculatePartMeanMap(partGroups);
            operatorMeanMap = calculateOperatorMeanMap(operatorGroups);

            partCount = partGroups.size();
            operatorCount = operatorGroups.size();

            // 只有双因子分析才需要操作员自由度
            dfOperator = operatorCount - 1;
        } else {
            Map<String, List<MsaDataItem>> partGroups = groupByPart(msaDataItem);

            grandMean = calculateGrandMean(msaDataItem);

            partMeanMap = calculatePartMeanMap(partGroups);

            partCount = partGroups.size();
            operatorCount = 1;
        }


        // Crossed example with 10 parts, 3 operators and 2 trials: part 9, operator 2, interaction
        // 18, repeatability 30, total 59. One-way with 10 parts and 3 trials: part 9, interaction
        // 0, repeatability 20, total 29.
        int dfPart = partCount - 1;
        int dfPartOperator = (partCount - 1) * (operatorCount - 1);
        int dfRepeatability = (partCount * operatorCount) * (trialCount - 1);
        int dfTotal = partCount * operatorCount * trialCount - 1;

        // 3. 计算各项平方和
        BigDecimal ssPart = calculateSsPart(partMeanMap, grandMean, operatorCount, trialCount, decimalNum);

        BigDecimal ssTotal = calculateSsTotal(msaDataItem, grandMean, decimalNum);

        // Repeatability is the spread of each measurement around its own cell mean, so it is
        // computed directly rather than by subtraction.
        BigDecimal ssRepeatability = calculateSsRepeatability(msaDataItem, partOperatorMeanMap, decimalNum);


        BigDecimal ssOperator = null;
        BigDecimal ssPartOperator = null;
        if (!"2".equals(anovaModelType)) {
            ssOperator = calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount, decimalNum);
            // The interaction sum of squares is whatever remains after part, operator and
            // repeatability are taken from the total.
            ssPartOperator = ssTotal.subtract(ssPart).subtract(ssOperator).subtract(ssRepeatability);
        }


        BigDecimal msPart = ssPart.divide(BigDecimal.valueOf(dfPart), MathContext.DECIMAL128);

        BigDecimal msOperator = null;
        BigDecimal msPartOperator = null;
        if (!"2".equals(anovaModelType)) {
            msOperator = ssOperator.divide(BigDecimal.valueOf(dfOperator), MathContext.DECIMAL128);
            msPartOperator = ssPartOperator.divide(BigDecimal.valueOf(dfPartOperator), MathContext.DECIMAL128);
        }

        BigDecimal msRepeatability = ssRepeatability.divide(BigDecimal.valueOf(dfRepeatability), MathContext.DECIMAL128);

        // 6. 计算F值
        BigDecimal fPart = null;
        BigDecimal fOperator = null;
        BigDecimal fPartOperator = null;

        if (!"2".equals(anovaModelType)) {
            // In the crossed model, part and operator are tested against the interaction MS, and
            // the interaction against repeatability. F values are rounded before their p-values
            // are computed.
            fPart = Calc.tidyDecimal(msPart.divide(msPartOperator, MathContext.DECIMAL128), decimalNum, true);
            fOperator = Calc.tidyDecimal(msOperator.divide(msPartOperator, MathContext.DECIMAL128), decimalNum, true);
            fPartOperator = Calc.tidyDecimal(msPartOperator.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);
        } else {
            // The one-way model tests parts directly against repeatability.
            fPart = Calc.tidyDecimal(msPart.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);
        }

        // 7. 计算P值
        BigDecimal pPart = null;
        BigDecimal pOperator = null;
        BigDecimal pPartOperator = null;

        if (!"2".equals(anovaModelType)) {
            // Each p-value uses the same denominator df as its F ratio: the interaction df for
            // part and operator, and the repeatability df for the interaction.
            pOperator = Calc.tidyDecimal(VarianceUtil.fdist(fOperator, dfOperator, dfPartOperator), decimalNum, true);
            pPartOperator = Calc.tidyDecimal(VarianceUtil.fdist(fPartOperator, dfPartOperator, dfRepeatability), decimalNum, true);
            pPart = Calc.tidyDecimal(VarianceUtil.fdist(fPart, dfPart, dfPartOperator), decimalNum, true);
        } else {
            pPart = Calc.tidyDecimal(VarianceUtil.fdist(fPart, dfPart, dfRepeatability), decimalNum, true);
        }

        // 8. 构建双因子方差分析表
        msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(0),
                dfPart,
                Calc.tidyDecimal(ssPart, decimalNum, true).toPlainString(),
                Calc.tidyDecimal(msPart, decimalNum, true).toPlainString(),
                fPart.toPlainString(),
                pPart.toPlainString()));
        if (!"2".equals(anovaModelType)) {
            msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(1),
                    dfOperator,
                    Calc.tidyDecimal(ssOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msOperator, decimalNum, true).toPlainString(),
                    fOperator.toPlainString(),
                    pOperator.toPlainString()));
            // The interaction row is labelled "Part*Operator" from the two headers.
            msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(0) + "*" + headers.get(1),
                    dfPartOperator,
                    Calc.tidyDecimal(ssPartOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msPartOperator, decimalNum, true).toPlainString(),
                    fPartOperator.toPlainString(),
                    pPartOperator.toPlainString()));
        }


        msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.repeatability",
                dfRepeatability,
                Calc.tidyDecimal(ssRepeatability, decimalNum, true).toPlainString(),
                Calc.tidyDecimal(msRepeatability, decimalNum, true).toPlainString(),
                null, null));

        msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.total",
                dfTotal,
                Calc.tidyDecimal(ssTotal, decimalNum, true).toPlainString(),
                null, null, null));
        // The crossed table goes to twoWayAnova and the one-way table to singleWayAnova, so only
        // the column matching the model is written.
        if (!"2".equals(anovaModelType)) {
            msaRr.setTwoWayAnova(JSONObject.toJSONString(msaRrTwoWayAnovaDtos));
        } else {
            msaRr.setSingleWayAnova(JSONObject.toJSONString(msaRrTwoWayAnovaDtos));
        }

        // 创建返回对象
        MsaRrVcParamDto msaRrVcParamDto = new MsaRrVcParamDto();
        msaRrVcParamDto.setMsPart(msPart);                           // 零件均方
        msaRrVcParamDto.setMsOperator(msOperator);                       // 检验员均方
        msaRrVcParamDto.setMsPartOperator(msPartOperator);                   // 零件×检验员交互均方
        msaRrVcParamDto.setMsRepeatability(msRepeatability);               // 重复性均方
        msaRrVcParamDto.setPartCount(partCount);                       // 零件数
        msaRrVcParamDto.setOperatorCount(operatorCount);                   // 检验员数
        msaRrVcParamDto.setRowCount(trialCount);                       // 观察值个数
        // The interaction p-value drives the pooling decision in the caller; it stays null in the
        // parts-only model.
        msaRrVcParamDto.setpPartOperator(pPartOperator);
        msaRrVcParamDto.setPartDf(dfPart);
        msaRrVcParamDto.setOperatorDf(dfOperator);
        msaRrVcParamDto.setInteractionDf(dfPartOperator);
        msaRrVcParamDto.setRepeatabilityDf(dfRepeatability);

        return msaRrVcParamDto;
    }

    /**
     * Streams the crossed-import Excel template together with its instruction message.
     */
    @Override
    public void downLoadMsaRrTemplate(HttpServletResponse response) {
        ExcelImportUtils.downloadExcelTemplate(response,
                LangeTransactionEnum.MSA_RR_IMPORT_TEMPLATE,
                LangeTransactionEnum.MSA_RR_IMPORT_TEMPLATE_MESSAGE);
    }

    /**
     * Parses the workbook, caches the data and uploads the file. Nothing is written to the
     * data-source table here; saveDataSource persists it later from the cache.
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> msaRrImportExcel(MultipartFile file) {
        // An absent or empty upload is rejected before any parsing.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        MsaDataSource msaDataSource = new MsaDataSource();
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {

            // Only the first sheet is read. Row index 1 holds the headers and data starts at row
            // index 2.
            Sheet sheet = workbook.getSheetAt(0);

            // 校验Excel列格式
            ExcelImportUtils.validateExcelColumnFormats(
                    sheet, 2,
                    NumberValidationMode.ANY_NUMBER, 2
            );

            // 检查表头
            String partNameHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(0)).trim();
            if (HussarUtils.isEmpty(partNameHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            String operatorHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(1)).trim();
            if (HussarUtils.isEmpty(partNameHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            String measuredValueHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(2)).trim();
            // Header order is fixed as part, operator, value, which the analysis relies on when it
            // labels rows with headers.get(0) and headers.get(1).
            List<String> headerList = new ArrayList<>();
            headerList.add(partNameHeader);
            headerList.add(operatorHeader);
            headerList.add(measuredValueHeader);

            // 遍历数据行（从 idx=2 开始，idx=1 是表头行）
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Missing rows and rows with a blank part name are skipped silently rather than
                // rejected.
                if (row == null) {
                    // 空行，跳过
                    continue;
                }


                // 第一列：零件（必填）
                Cell partNameCell = row.getCell(0);


                String partNameStr = ExcelImportUtils.getCellStringValue(partNameCell).trim();
                if (HussarUtils.isEmpty(partNameStr)) {
                    // 零件名称为空，跳过该行
                    continue;
                }


                // 第二列：操作员（可选）
                Cell operatorCell = row.getCell(1);
                String operatorStr = ExcelImportUtils.getCellStringValue(operatorCell).trim();
                // A blank operator is kept as an empty string, which the grouping helpers treat
                // either as its own operator or as "A".
                if (HussarUtils.isEmpty(operatorStr)) {
                    operatorStr = "";
                }

                // 第三列：测量值
                Cell valueCell = row.getCell(2);
                // A blank value drops the row. Text that BigDecimal cannot parse throws, and the
                // generic catch turns it into IMPORT_FAILED with the parser's message.
                String valueStr = ExcelImportUtils.getCellStringValue(valueCell).trim();
                BigDecimal valueData = null;
                if (HussarUtils.isNotEmpty(valueStr)) {
                    valueData = new BigDecimal(valueStr.trim());
                }

                if (valueData != null) {
                    // Values are stored as plain strings, so a cell such as 1E+2 becomes "100".
                    MsaDataItem dataSource = new MsaDataItem(partNameStr, operatorStr, valueData.toPlainString(), null, null);
                    dataSourceList.add(dataSource);
                }
            }

            // A sheet with no usable rows fails here, before any upload happens.
            if (dataSourceList.isEmpty()) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
            }

            // 当有第二列（交叉数据）时校验
            boolean isWithOperator = checkIsWithOperator(dataSourceList);
            if (isWithOperator) {
                checkDataRepeat(dataSourceList);
            }

            // 存储表头和数据
            msaDataSource.setMsaDataHeader(JSONObject.toJSONString(headerList));
            msaDataSource.setMsaDataItem(JSONObject.toJSONString(dataSourceList));
        } catch (HussarException he) {
            // HussarException全局异常处理器会处理
            throw he;
        } catch (Exception e) {
            // Any other failure, including a malformed workbook, is rethrown as IMPORT_FAILED with
            // the cause attached. HussarExceptions pass through unchanged.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }

        // The file is uploaded only after parsing succeeds, so rejected files are never stored.
        AttachmentManagerModelApiVo attachment = uploadFile(file);

        // The crossed prefix here is the first key saveDataSource tries for this file id.
        String cacheKey = "oneMsaRrCrossingImport" + attachment.getId();
        DefaultCacheUtil.put(cacheKey, msaDataSource, CommonConstant.CACHE_EXPIRE_TWO_HOURS);

        // The returned attachment id is what the client sends back as fileId to run the analysis.
        return ApiResponse.success(attachment.getId());
    }

    /**
     * 交叉数据校验：
     * 1. 交叉数据每对组合数量应相等；
     * 2. 交叉数量最少为2。
     */
    private static void checkDataRepeat(List<MsaDataItem> dataSourceList) {
        // 3. 使用groupingBy先按var和op分组，方便后续统计每对组合
        Map<List<String>, List<MsaDataItem>> groupMap = dataSourceList.stream()
                .collect(Collectors.groupingBy(item -> Arrays.asList(item.getVar(), item.getOp())));

        // 4. 获取基准数量（以第一个组合的数量为基准）
        int baseCount = groupMap.values().iterator().next().size();

        // 校验数量最少为2
        if (baseCount < 2) {
            // The first cell in HashMap iteration order is the reference. Fewer than two
            // measurements there fails the import, because ranges and repeatability need at least
            // two trials.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_IMPORT_ERROR_MSG));
        }

        // 5. 校验所有组合数量是否一致
        List<String> invalidGroups = new ArrayList<>();
        // Every cell must match the reference count; for example, cells with 3, 3 and 2 trials
        // fail.
        for (Map.Entry<List<String>, List<MsaDataItem>> entry : groupMap.entrySet()) {
            List<String> key = entry.getKey();
            int currentCount = entry.getValue().size();
            String var = key.get(0);
            String op = key.get(1);

            // 检查数量是否一致
            if (currentCount != baseCount) {
                invalidGroups.add(String.format("var=%s, op=%s (数量：%d)", var, op, currentCount));
            }
        }

        // Any mismatch fails with the same generic message used for too few repeats.
        if (!invalidGroups.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_IMPORT_ERROR_MSG));
        }
    }

    /**
     * 上传文件
     *
     * @param file 文件
     * @return 上传完成之后的文件 对象
     */
    private AttachmentManagerModelApiVo uploadFile(MultipartFile file) {
        // Every failure, including an unsuccessful response, ends as a HussarException with
        // IMPORT_FAILED and the cause attached.
        try {
            // 使用OSS服务上传文件
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);

            // An unsuccessful response or a missing payload is treated like an exception, because
            // the attachment id is required for the cache key.
            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }

            return response.getData();
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }

    /**
     * 按零件分组
     */
    private static Map<String, List<MsaDataItem>> groupByPart(List<MsaDataItem> dataItems) {
        // Groups are held in a HashMap, so their order is unspecified. Callers that read "the
        // first group" rely on all groups having the same size.
        return dataItems.stream()
                .collect(Collectors.groupingBy(MsaDataItem::getVar));
    }

    /**
     * 按零件分组收集各零件的测量值（零件按Minitab规则排序）
     */
    private static Map<String, List<BigDecimal>> groupByPartForMeas(List<MsaDataItem> dataItems) {
        // Items are sorted before grouping, and LinkedHashMap keeps that order. Parts "10", "2",
        // "1" come out as 1, 2, 10; for a mixed pair such as "2" and "A" plain string order
        // applies.
        return dataItems.stream()
                .sorted(Comparator.comparing(MsaDataItem::getVar, java.util.Comparator.nullsFirst(MINITAB_PART_COMPARATOR)))
                .collect(Collectors.groupingBy(MsaDataItem::getVar, LinkedHashMap::new,
                        Collectors.mapping(item -> Calc.getBigDecimal(item.getMeas()),
                                Collectors.toList())));
    }

    /**
     * 按操作员分组收集各操作员的测量值
     */
    private static Map<String, List<BigDecimal>> groupByOperatorForMeas(List<MsaDataItem> dataItems) {
        // Operators are ordered by the Chinese-aware comparator with nulls first, and the
        // LinkedHashMap preserves that order for the chart.
        return dataItems.stream()
                // 按op排序，null排在最前
                .sorted(CommonUtils.comparingByChineseNullsFirst(MsaDataItem::getOp))
                .collect(Collectors.groupingBy(MsaDataItem::getOp, LinkedHashMap::new,
                        Collectors.mapping(item -> Calc.getBigDecimal(item.getMeas()),
                                Collectors.toList())));
    }

    /**
     * 按操作员分组
     */
    private static Map<String, List<MsaDataItem>> groupByOperator(List<MsaDataItem> dataItems) {
        // Unlike groupByPartAndOperator, a blank operator here forms its own "" group, which is
        // why checkIsWithOperator tests for all-blank first.
        return dataItems.stream()
                .collect(Collectors.groupingBy(MsaDataItem::getOp));
    }

    /**
     * 按零件和操作员组合分组，操作员为空时记为"A"
     */
    private static Map<List<String>, List<MsaDataItem>> groupByPartAndOperator(List<MsaDataItem> dataItems) {
        // A blank operator becomes "A", so blank-operator rows and rows with operator "A" on the
        // same part fall into one cell.
        return dataItems.stream()
                .collect(Collectors.groupingBy(item -> Arrays.asList(
                        item.getVar(),
                        HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp()
                )));
    }

    /**
     * 判断字符串是否是数字
     */
    private static boolean isNumeric(String s) {
        // Only strings made entirely of digits count. "-1", "1.5" and "" are not numeric and fall
        // back to string order.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 零件排序器：都是数字时按数值大小比较，否则按字符串比较
     */
    private static final Comparator<String> MINITAB_PART_COMPARATOR = (s1, s2) -> {
        // null处理
        if (s1 == null && s2 == null) return 0;
        // Nulls sort first, matching the nullsFirst wrapper used at the call sites.
        if (s1 == null) return -1;
        if (s2 == null) return 1;

        // Numeric comparison applies only when both names are all digits: "9" comes before "10"
        // numerically, but "9" against "10a" uses string order, which puts "10a" first.
        if (isNumeric(s1) && isNumeric(s2)) {
            // 都是数字：按数字大小比较
            return Long.compare(Long.parseLong(s1), Long.parseLong(s2));
        }

        // 否则：按字符串比较
        return s1.compareTo(s2);
    };

    /**
     * 按零件和操作员组合分组并收集各组测量值
     * 先按操作员排序，再按零件排序
     */
    private static Map<List<String>, List<BigDecimal>> groupByPartAndOperatorForMeas(List<MsaDataItem> dataItems) {
        // Keys keep the raw operator, blank included, unlike groupByPartAndOperator. Sorting by
        // operator first yields cells in the order [1,A], [2,A], [1,B], [2,B] for parts 1, 2 and
        // operators B, A.
        return dataItems.stream()
                // 先按op排序，再按var排序
                .sorted(CommonUtils.comparingByChineseNullsFirst(MsaDataItem::getOp)
                        .thenComparing(MsaDataItem::getVar, java.util.Comparator.nullsFirst(MINITAB_PART_COMPARATOR)))
                .collect(Collectors.groupingBy(
                        item -> Arrays.asList(item.getVar(), item.getOp()),
                        LinkedHashMap::new,
                        Collectors.mapping(item -> Calc.getBigDecimal(item.getMeas()),
                                Collectors.toList())
                ));
    }

    /**
     * 将 MsaDataItem 列表转换为 GageRrAnovaMeasurement 列表
     */
    private static List<GageRrAnovaMeasurement> convertToGageRrAnovaMeasurements(List<MsaDataItem> dataItems) {
        // Keeps the raw operator value, blank included, with the measurement parsed through
        // Calc.getBigDecimal.
        return dataItems.stream()
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
     * 将分组后的数据转换为 GageRrAnovaMeasurement 列表（按零件分组）
     */
    private static List<GageRrAnovaMeasurement> convertPartGroupsToMeasurements(Map<String, List<MsaDataItem>> partGroups) {
        // Flattening the groups back into one list makes the measurement order follow the map's
        // group order.
        return partGroups.values().stream()
                .flatMap(Collection::stream)
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
     * 将分组后的数据转换为 GageRrAnovaMeasurement 列表（按操作员分组）
     */
    private static List<GageRrAnovaMeasurement> convertOperatorGroupsToMeasurements(Map<String, List<MsaDataItem>> operatorGroups) {
        return operatorGroups.values().stream()
                .flatMap(Collection::stream)
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
     * 将分组后的数据转换为 GageRrAnovaMeasurement 列表（按零件和操作员分组）
     */
    private static List<GageRrAnovaMeasurement> convertPartOperatorGroupsToMeasurements(Map<List<String>, List<MsaDataItem>> partOperatorGroups) {
        return partOperatorGroups.values().stream()
                .flatMap(Collection::stream)
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
    * 展平零件-操作员均值映射。
    *
    * @param source
    * 原始零件-操作员均值映射
    * @return 展平后的零件-操作员均值映射
    */
    private static Map<List<String>, BigDecimal> flattenPartOperatorMeanMap(
    Map<String, Map<String, BigDecimal>> source) {
        // Turns the nested part → operator → mean map into a flat map keyed by [part, operator],
        // matching the cell keys used elsewhere.
        Map<List<String>, BigDecimal> result = new HashMap<>();
        for (Map.Entry<String, Map<String, BigDecimal>> partEntry : source.entrySet()) {
            for (Map.Entry<String, BigDecimal> operatorEntry : partEntry.getValue().entrySet()) {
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
        // The inverse of flattenPartOperatorMeanMap. A repeated [part, operator] key keeps the
        // value put last.
        Map<String, Map<String, BigDecimal>> result = new HashMap<>();
        for (Map.Entry<List<String>, BigDecimal> entry : source.entrySet()) {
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
        // The grand mean is taken over every measurement, so with unbalanced cells it weights
        // larger cells more.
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
        // The utility returns nested means, which are flattened here and nested again in
        // calculateSsRepeatability, so both directions must keep the same part and operator keys.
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
        // Delegates to GageRrAnovaUtil with the part means, the grand mean and the per-part count
        // given by operators and trials.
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
        // Passes raw measurements together with the cell means. The cell-mean keys use "A" for
        // blank operators, while the measurements keep the raw operator value.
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
        // Interval strings stay null unless the matching interval object exists, and the result
        // JSON keeps those fields null.
        String sdCIStr = null;
        String svCIStr = null;
        String svPCIStr = null;
        if (HussarUtils.isNotEmpty(ci)) {
            // 输入为方差 CI [lowerBound, upperBound]
            CIResult sdCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToStandardDeviationCi(ci), decimalNum);
            CIResult svCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToStudyVariationCi(ci, svCoeffKey), decimalNum);
            sdCIStr = JSONObject.toJSONString(sdCI);
            svCIStr = JSONObject.toJSONString(svCI);
        }
        // %SV intervals come from contribution-rate intervals, not from variance intervals.
        if (HussarUtils.isNotEmpty(crCi)) {
            // 输入为贡献率 CI [lowerPct, upperPct]
            svPCIStr = JSONObject.toJSONString(
            tidyCIResult(GageRRVarianceCIUtil.convertContributionRateCiToStudyVariationPercentCi(crCi), decimalNum)
            );
        }

        MsaRrMteResultDto msaRrMteResultDto = new MsaRrMteResultDto();
        msaRrMteResultDto.setSource(gageRrKey);
        // SD and SV use decimalNum places, while every percentage below uses two places.
        msaRrMteResultDto.setSd(Calc.tidyDecimal(sd, decimalNum, true).toPlainString());
        msaRrMteResultDto.setSdConfidenceInterval(sdCIStr);
        msaRrMteResultDto.setSv(Calc.tidyDecimal(sv, decimalNum, true).toPlainString());
        msaRrMteResultDto.setSvConfidenceInterval(svCIStr);
        msaRrMteResultDto.setSvPercent(Calc.tidyDecimal(svPercent, 2, true).toPlainString());
        msaRrMteResultDto.setSvPercentConfidenceInterval(svPCIStr);

        // svT 基于公差
        if (HussarUtils.isNotEmpty(svt)) {
            msaRrMteResultDto.setSvt(Calc.tidyDecimal(svt, 2, true).toPlainString());
            if (HussarUtils.isNotEmpty(ci) && HussarUtils.isNotEmpty(tolerance)) {
                CIResult svtCI = tidyCIResult(GageRRVarianceCIUtil.convertVarianceCiToTolerancePercentCi(ci, svCoeffKey, tolerance), decimalNum);
                msaRrMteResultDto.setSvtConfidenceInterval(JSONObject.toJSONString(svtCI));
            }
        }
        // svP 基于过程/研究总标准差
        if (HussarUtils.isNotEmpty(svp)) {
            msaRrMteResultDto.setSvp(Calc.tidyDecimal(svp, 2, true).toPlainString());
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
        // Each judged item becomes a JSON object with item, basis and result keys. A final
        // "overall" entry combines them.
        List<JSONObject> judgmentList = new ArrayList<>();
        List<Integer> allLevels = new ArrayList<>();

        // 百分比判定：<10 → 级别4，≥10且≤30 → 级别3，>30 → 级别2
        BigDecimal svPercent = Calc.tidyDecimal(totalGageRrSvPercent, 2, true);
        // The level is judged on the value rounded to two places, the same figure stored as the
        // basis.
        int svLevel = judgePercentLevel(svPercent);
        allLevels.add(svLevel);
        JSONObject svItem = new JSONObject();
        svItem.put("item", "%SV");
        svItem.put("basis", svPercent);
        svItem.put("result", svLevel);
        judgmentList.add(svItem);

        // The tolerance item appears only when a tolerance percentage exists, so judgments without
        // limits or T have three entries instead of four.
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
        // The overall entry has no basis value of its own.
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
        // Boundaries are inclusive on the middle band: 9.99 gives 4, exactly 10 and exactly 30
        // give 3, and 30.01 gives 2.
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
        // Despite its name, the sv argument receives the %SV value. All four figures are rounded
        // to two places, and null tolerance or process values leave those fields unset.
        MsarRsVchartResultDto msaRrRsVchartResultDto = new MsarRsVchartResultDto();
        msaRrRsVchartResultDto.setContribute(Calc.tidyDecimal(varCr, 2, true).toPlainString());
        msaRrRsVchartResultDto.setSv(Calc.tidyDecimal(sv, 2, true).toPlainString());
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
        // Produces one entry per group in map order, with the group name as x, the raw values as y
        // and the group mean rounded to decimalNum places.
        List<MsaRrSingleResultVo> singleResultVOList = new ArrayList<>();
        for (Map.Entry<K, List<BigDecimal>> entry : groupedData.entrySet()) {
            List<BigDecimal> measList = entry.getValue();
            K groupName = entry.getKey();
            MsaRrSingleResultVo singleResultVO = new MsaRrSingleResultVo();

            singleResultVO.setxValue(String.valueOf(groupName));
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
        // Builds an intermediate list per group and lets InstrumentBoxplotUtil compute the boxplot
        // statistics into boxplotResultVoList.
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
            // Keys are cast to String; every caller passes maps keyed by part or operator name.
            // Because insideMap is a HashMap, the input order is lost and restored by the sort
            // below.
            insideMap.put((String) groupName, insideList);
        }
        InstrumentBoxplotUtil.buildBoxplotResultVo(insideMap, null, decimalNum, boxplotResultVoList);

        // Boxplots are re-sorted by the Chinese-aware comparator on the group name, so their order
        // can differ from the numeric part order used by single-value charts.
        return boxplotResultVoList.stream()
        .sorted(CommonUtils.comparingByChineseNullsFirst(BoxplotResultVo::getxInsideValue))
        .collect(Collectors.toList());
    }

    /**
    * 组装箱形图 & 散点图的数据(返回json)。
    */
    private <K> String generateChartData(Map<K, List<BigDecimal>> groupedData, String chartType, int decimalNum) {
        // chartType "1" gives a single-value chart; any other value, including "0", gives a
        // boxplot.
        MsaRrPartOrOperatorResultVo msaRrPartOrOperatorResultVo = new MsaRrPartOrOperatorResultVo();
        msaRrPartOrOperatorResultVo.setChartType(chartType);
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
        // One point per part-operator cell, carrying the operator name, the part as x and the cell
        // mean as y. Cell order is by operator first, then by part.
        Map<List<String>, List<BigDecimal>> interactionChartData = groupByPartAndOperatorForMeas(msaDataItem);
        List<MsaRrInteractiveResultVo> interactiveResultVoList = new ArrayList<>();

        for (Map.Entry<List<String>, List<BigDecimal>> entry : interactionChartData.entrySet()) {
            MsaRrInteractiveResultVo msaRrInteractiveResultVo = new MsaRrInteractiveResultVo();
            BigDecimal avgMeas = Calc.tidyDecimal(CommonUtil.getAverage(entry.getValue()), decimalNum, true);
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
        // Coefficients are looked up by subgroup size as text; for example, 3 trials look up "3".
        ControlCoefficient controlCoefficient = this.controlCoefficientService.getCoefficientMap(String.valueOf(baseCount));

        // The R/S chart must come first, because the Xbar limits use its centre line.
        MsaRrRBarChartResultVo rsChartVo = buildRSChartVo(chartType, msaDataItem, decimalNum, controlCoefficient);

        MsaRrRBarChartResultVo xBarChartVo = buildXBarChartVo(msaDataItem, decimalNum, controlCoefficient, rsChartVo);

        // The R/S centre line is rounded only after the Xbar chart has read the unrounded value,
        // so the Xbar limits do not inherit this rounding.
        rsChartVo.setCl(Calc.tidyDecimal(Calc.getBigDecimal(rsChartVo.getCl()), decimalNum, true).toPlainString());

        msaRr.setRChart(JSONObject.toJSONString(rsChartVo));
        msaRr.setXbarChart(JSONObject.toJSONString(xBarChartVo));
    }


    /**
    * 构建极差图或标准差图数据
    */
    private MsaRrRBarChartResultVo buildRSChartVo(String chartType, List<MsaDataItem> msaDataItem, int decimalNum,
    ControlCoefficient controlCoefficient) {
        // Each cell contributes one range or SD, and their average becomes the centre line.
        MsaRrRBarChartResultVo rsVo = new MsaRrRBarChartResultVo();
        List<BigDecimal> dataList = new ArrayList<>();
        Map<List<String>, List<BigDecimal>> interactionChartData = groupByPartAndOperatorForMeas(msaDataItem);
        Function<List<BigDecimal>, BigDecimal> dataCalculateFunc;
        String chartTypeConstant;
        String uclCoeffKey;
        String lclCoeffKey;

        // chartType "2" uses the range with D4/D3. Any other type uses the sample SD with B4/B3.
        if ("2".equals(chartType)) {
            // Each cell statistic is rounded to decimalNum places before averaging, so the centre
            // line is the mean of the displayed values.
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

        Map<String, Map<String, List<String>>> operatorGroupMap = buildOperatorGroupMap(interactionChartData, decimalNum, dataCalculateFunc, dataList);
        List<MsaRrRBarChartDataResultVo> chartDataList = buildChartDataList(operatorGroupMap);

        rsVo.setChartDataList(chartDataList);
        rsVo.setType(chartTypeConstant);

        // The centre line is stored unrounded here, so buildXBarChartVo reads full precision.
        BigDecimal averageValue = CommonUtil.getAverage(dataList);
        rsVo.setCl(averageValue.toPlainString());
        setControlLimits(rsVo, averageValue, uclCoeffKey, lclCoeffKey, decimalNum);
        return rsVo;
    }

    /**
     * 构建X-bar Chart视图对象
     * <p>
     * 该方法用于构建X-bar Chart的数据视图对象，包括绘图数据列表、中心线和控制限
     * </p>
     *
     * @param msaDataItem 测量数据项列表
     * @param decimalNum 小数位数
     * @param controlCoefficient 控制系数
     * @param rsChartVo R&S图表视图对象
     * @return X-bar Chart视图对象
     */
    private MsaRrRBarChartResultVo buildXBarChartVo(List<MsaDataItem> msaDataItem,
                                                    int decimalNum,
                                                    ControlCoefficient controlCoefficient,
                                                    MsaRrRBarChartResultVo rsChartVo) {
        // Plots each cell mean grouped by operator. The centre line is the average of the rounded
        // cell means.
        MsaRrRBarChartResultVo xBarVo = new MsaRrRBarChartResultVo();
        List<BigDecimal> xBarDataList = new ArrayList<>();

        // 按零件和操作员分组 -> 测量值列表
        Map<List<String>, List<BigDecimal>> interactionChartData = groupByPartAndOperatorForMeas(msaDataItem);

        // 计算每组的平均值函数
        Function<List<BigDecimal>, BigDecimal> xBarCalculateFunc = nodeValueList ->
                Calc.tidyDecimal(Calc.getBigDecimal(CommonUtil.getAverage(nodeValueList)), decimalNum, true);

        // 构建操作员分组数据
        Map<String, Map<String, List<String>>> operatorGroupMap =
                buildOperatorGroupMap(interactionChartData, decimalNum, xBarCalculateFunc, xBarDataList);

        // 构建图表数据列表
        List<MsaRrRBarChartDataResultVo> chartDataList = buildChartDataList(operatorGroupMap);
        xBarVo.setChartDataList(chartDataList);

        // 设置中心线
        BigDecimal xBarAverage = CommonUtil.getAverage(xBarDataList);
        // The centre line is rounded for display, but the limits below are computed from the
        // unrounded average.
        xBarVo.setCl(Calc.tidyDecimal(xBarAverage, decimalNum, true).toPlainString());

        // 计算控制限
        BigDecimal rBar = new BigDecimal(rsChartVo.getCl());
        BigDecimal ucl;
        BigDecimal lcl;
        // A range chart pairs A2 with R-bar, and an SD chart pairs A3 with S-bar, each taken from
        // the same coefficient row.
        if ("2".equals(rsChartVo.getType())) {
            BigDecimal A2 = new BigDecimal(controlCoefficient.getControlLimitA2());
            ucl = XRControlChartUtil.calculateXBarChartUCL(xBarAverage, A2, rBar);
            lcl = XRControlChartUtil.calculateXBarChartLCL(xBarAverage, A2, rBar);
        } else {
            BigDecimal A3 = new BigDecimal(controlCoefficient.getControlLimitA3());
            ucl = XRControlChartUtil.calculateXBarChartUCL(xBarAverage, A3, rBar);
            lcl = XRControlChartUtil.calculateXBarChartLCL(xBarAverage, A3, rBar);
        }
        // UCL is rounded toward floor and LCL toward ceiling. For example, 1.23456 becomes 1.234
        // and 0.98712 becomes 0.988 at three places, so the displayed band never exceeds the
        // computed one.
        xBarVo.setUcl(Calc.tidyDecimal(ucl, decimalNum, true, RoundingMode.FLOOR).toPlainString());
        xBarVo.setLcl(Calc.tidyDecimal(lcl, decimalNum, true, RoundingMode.CEILING).toPlainString());
        return xBarVo;
    }

    /**
     * 构建操作员分组数据
     *
     * @param interactionChartData      交互数据
     * @param decimalNum                小数位数
     * @param calculateFunc             计算函数
     * @param dataList                  数据列表
     * @return 操作员分组数据
     */
    private Map<String, Map<String, List<String>>> buildOperatorGroupMap(
            Map<List<String>, List<BigDecimal>> interactionChartData,
            int decimalNum,
            Function<List<BigDecimal>, BigDecimal> calculateFunc,
            List<BigDecimal> dataList) {
        // 按操作员分组
        Map<String, Map<String, List<String>>> operatorGroupMap = new LinkedHashMap<>();
        // Empty cells are skipped. Every other cell appends its value to dataList, which the
        // caller averages into the centre line, so this method has that side effect.
        for (Map.Entry<List<String>, List<BigDecimal>> entry : interactionChartData.entrySet()) {
            List<BigDecimal> nodeValueList = entry.getValue();
            if (nodeValueList == null || nodeValueList.isEmpty()) {
                continue;
            }
            // 提取零件名称和操作员名称
            String partName = entry.getKey().get(0);
            String operatorName = entry.getKey().get(1);

            // 计算每组的值
            BigDecimal calculateData = calculateFunc.apply(nodeValueList);
            dataList.add(calculateData);
            String dataStr = calculateData.toPlainString();

            // 初始化操作员数据映射
            operatorGroupMap.computeIfAbsent(operatorName, k -> {
                Map<String, List<String>> dataMap1 = new HashMap<>();
                dataMap1.put("xList", new ArrayList<>());
                dataMap1.put("yList", new ArrayList<>());
                return dataMap1;
            });

            // 添加数据到对应操作员的组中
            Map<String, List<String>> dataMap = operatorGroupMap.get(operatorName);
            // xList and yList grow in step, so position i in both lists describes the same part.
            dataMap.get("xList").add(partName);
            dataMap.get("yList").add(dataStr);
        }
        return operatorGroupMap;
    }

    /**
     * 构建图表数据列表
     *
     * @param operatorGroupMap 操作员分组数据
     * @return 图表数据列表
     */
    private List<MsaRrRBarChartDataResultVo> buildChartDataList(
            Map<String, Map<String, List<String>>> operatorGroupMap) {
        // One series per operator, in the map's insertion order.
        List<MsaRrRBarChartDataResultVo> chartDataList = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String>>> groupEntry : operatorGroupMap.entrySet()) {
            MsaRrRBarChartDataResultVo chartItem = new MsaRrRBarChartDataResultVo();
            chartItem.setOperatorName(groupEntry.getKey());
            chartItem.setxList(groupEntry.getValue().get("xList"));
            chartItem.setyList(groupEntry.getValue().get("yList"));
            chartDataList.add(chartItem);
        }
        return chartDataList;
    }

    /**
     * 设置控制限
     *
     * @param vo 图表视图对象
     * @param averageValue 平均值
     * @param uclCoeffKey UCL系数
     * @param lclCoeffKey LCL系数
     * @param decimalNum 小数位数
     */
    private void setControlLimits(MsaRrRBarChartResultVo vo, BigDecimal averageValue,
                                  String uclCoeffKey, String lclCoeffKey, int decimalNum) {
        // A "-" coefficient means none is defined and is read as 0. A missing D3 therefore gives
        // an LCL of 0.
        String uclCoeffStr = Objects.equals(uclCoeffKey, "-") ? "0" : uclCoeffKey;
        BigDecimal uclCoeff = new BigDecimal(uclCoeffStr);
        BigDecimal ucl = uclCoeff.multiply(averageValue);
        // The UCL rounds down and the LCL rounds up. For example, R-bar 0.05 with a D4 of 2.574
        // gives 0.1287, shown as 0.128 at three places.
        vo.setUcl(Calc.tidyDecimal(ucl, decimalNum, true, RoundingMode.FLOOR).toPlainString());

        String lclCoeffStr = Objects.equals(lclCoeffKey, "-") ? "0" : lclCoeffKey;
        BigDecimal lclCoeff = new BigDecimal(lclCoeffStr);
        BigDecimal lcl = lclCoeff.multiply(averageValue);
        vo.setLcl(Calc.tidyDecimal(lcl, decimalNum, true, RoundingMode.CEILING).toPlainString());
    }

    /**
     * 计算操作员平均值
     */
    private List<BigDecimal> calculateOperatorAverages(Map<String, List<MsaDataItem>> operatorGroupMap,
                                                       int partCount, int trialCount) {
        // Divides each operator's sum by parts × trials rather than by its own count; for example
        // 10 parts × 3 trials gives a divisor of 30. The two are equal only for balanced data.
        List<BigDecimal> operatorAverages = new ArrayList<>();

        for (Map.Entry<String, List<MsaDataItem>> entry : operatorGroupMap.entrySet()) {
            List<MsaDataItem> operatorData = entry.getValue();
            BigDecimal sum = operatorData.stream()
                    .map(item -> Calc.getBigDecimal(item.getMeas()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal avg = sum.divide(BigDecimal.valueOf(partCount * trialCount), MathContext.DECIMAL128);
            operatorAverages.add(avg);
        }
        return operatorAverages;
    }

    /**
     * 计算零件平均值
     */
    private List<BigDecimal> calculatePartAverages(Map<String, List<MsaDataItem>> partGroupMap,
                                                   int operatorCount, int trialCount) {
        // Divides each part's sum by operators × trials, e.g. 3 × 3 = 9. Output order follows the
        // HashMap of parts.
        List<BigDecimal> partAverages = new ArrayList<>();

        for (Map.Entry<String, List<MsaDataItem>> entry : partGroupMap.entrySet()) {
            List<MsaDataItem> partData = entry.getValue();
            BigDecimal sum = partData.stream()
                    .map(item -> Calc.getBigDecimal(item.getMeas()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal avg = sum.divide(BigDecimal.valueOf(operatorCount * trialCount), MathContext.DECIMAL128);
            partAverages.add(avg);
        }
        return partAverages;
    }

    /**
     * 检查是否包含操作员
     * 
     * @param msaDataItem 测量数据项列表
     * @return 是否包含操作员
     */
    private boolean checkIsWithOperator(List<MsaDataItem> msaDataItem) {
        // 检查操作员字段是否存在且有值
        boolean allOpEmpty = msaDataItem.stream().allMatch(item -> 
            item.getOp() == null || item.getOp().trim().isEmpty());
        
        // The blank check trims whitespace, so ops that are all spaces or all empty mean no
        // operator.
        if (allOpEmpty) {
            return false; // 所有操作员字段都为空，不包含操作员
        }
        
        // 按照操作员分组
        Map<String, List<MsaDataItem>> opGroupMap = groupByOperator(msaDataItem);

        // 如果操作员多于1，说明有多个不同的操作员
        return opGroupMap.size() > 1;
    }

    /**
     * 计算历史标准差平方
     *
     * @param msaRr MSA/Gage R&R 实体
     * @return 历史标准差的平方值
     */
    private BigDecimal calculateHistoricalSdSquare(MsaRr msaRr) {
    	// Returns zero unless the historical SD is both filled in and enabled with "1"; for
    	// example, 0.5 enabled gives 0.25.
    	if(HussarUtils.isEmpty(msaRr) || HussarUtils.isEmpty(msaRr.getHistoricalSd()) ||
    			!"1".equals(msaRr.getIsUseHistoricalSd())) {
    		return BigDecimal.ZERO;
    	}
    	BigDecimal historicalSd = Calc.getBigDecimal(msaRr.getHistoricalSd());
        return historicalSd.multiply(historicalSd);
    }

    /**
     * 判断是否使用历史标准差
     * 委托给公共工具类
     *
     * @param historicalSdSquare 历史标准差的平方值
     * @param totalGageRrVar 总Gage R&R方差
     * @return 是否使用历史标准差
     */
    private boolean isUseHistoricalSd(BigDecimal historicalSdSquare, BigDecimal totalGageRrVar) {
        // Delegates the comparison of the historical variance and the gage variance to
        // GageRrVarianceComponentUtil.
        return GageRrVarianceComponentUtil.shouldUseHistoricalSd(historicalSdSquare, totalGageRrVar);
    }

    /**
     * 构建方差结果列表
     *
     * @param resultList 结果列表
     * @param decimalNum 小数位数
     * @param totalGageRrVar 总Gage R&R方差
     * @param totalGageRrVarCr 总Gage R&R方差贡献率
     * @param repeatabilityVar 重复性方差
     * @param repeatabilityVarCr 重复性方差贡献率
     * @param reproducibilityVar 再现性方差
     * @param reproducibilityVarCr 再现性方差贡献率
     * @param operatorVar 操作员方差
     * @param operatorVarCr 操作员方差贡献率
     * @param partOperatorVar 零件*操作员方差
     * @param partOperatorVarCr 零件*操作员方差贡献率
     * @param partToPartVar 部件间方差
     * @param partVarCr 部件间方差贡献率
     * @param totalVariance 总方差
     * @param totalVarCr 总方差贡献率
     * @param headers 表头列表
     * @param anovaModelType 是否存在交互
     */
    private void buildVarianceResultList(List<MsaRrVcResultDto> resultList, int decimalNum,
                                         BigDecimal totalGageRrVar, BigDecimal totalGageRrVarCr,
                                         BigDecimal repeatabilityVar, BigDecimal repeatabilityVarCr,
                                         BigDecimal reproducibilityVar, BigDecimal reproducibilityVarCr,
                                         BigDecimal operatorVar, BigDecimal operatorVarCr,
                                         BigDecimal partOperatorVar, BigDecimal partOperatorVarCr,
                                         BigDecimal partToPartVar, BigDecimal partVarCr,
                                         BigDecimal totalVariance, BigDecimal totalVarCr,
                                         List<String> headers,
                                         String anovaModelType) {
        // 总 Gage R&R 方差
        resultList.add(new MsaRrVcResultDto("spc.totalGageR&R",
                Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(), null,
                totalGageRrVarCr.toPlainString(), null));

        // 重复性方差
        resultList.add(new MsaRrVcResultDto("spc.repeatability",
                Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(), null,
                repeatabilityVarCr.toPlainString(), null));

        // 再现性方差
        resultList.add(new MsaRrVcResultDto("spc.reproducibility",
                Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(), null,
                Calc.tidyDecimal(reproducibilityVarCr, 2, true).toPlainString(), null));

        if (!"2".equals(anovaModelType)) {
            resultList.add(new MsaRrVcResultDto(headers.get(1),
                    Calc.tidyDecimal(operatorVar, decimalNum, true).toPlainString(), null,
                    Calc.tidyDecimal(operatorVarCr, 2, true).toPlainString(), null));

            if ("1".equals(anovaModelType)) {
                resultList.add(new MsaRrVcResultDto(headers.get(1) + "*" + headers.get(0),
                        Calc.tidyDecimal(partOperatorVar, decimalNum, true).toPlainString(), null,
                        Calc.tidyDecimal(partOperatorVarCr, 2, true).toPlainString(), null));
            }
        }


        // 部件间方差
        resultList.add(new MsaRrVcResultDto("spc.partToPart",
                Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(), null,
                partVarCr.toPlainString(), null));

        // 总方差
        resultList.add(new MsaRrVcResultDto("spc.totalVariation",
                Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(), null,
                Calc.tidyDecimal(totalVarCr, 2, true).toPlainString(), null));
    }

    /**
     * 计算标准差
     * 委托给公共工具类
     *
     * @param variance 方差值
     * @return 标准差
     */
    private BigDecimal calculateStandardDeviation(BigDecimal variance) {
        // Delegates to GageRrVarianceComponentUtil; every SD in the tool evaluation goes through
        // here.
        return GageRrVarianceComponentUtil.calculateStandardDeviation(variance);
    }

    /**
     * 计算研究变异
     * 委托给公共工具类
     *
     * @param sd 标准差
     * @param sv 研究变异系数
     * @return 研究变异
     */
    private BigDecimal calculateStudyVariation(BigDecimal sd, BigDecimal sv) {
        return GageRrVarianceComponentUtil.calculateStudyVariation(sd, sv);
    }

    /**
     * 计算SV百分比
     * 委托给公共工具类
     *
     * @param sv 零件项sv
     * @param totalSv 总sv
     * @return SV百分比
     */
    private BigDecimal calculateSvPercent(BigDecimal sv, BigDecimal totalSv) {
        // Delegates to GageRrVarianceComponentUtil; each component's %SV is measured against the
        // total SV.
        return GageRrVarianceComponentUtil.calculateStudyVariationPercent(sv, totalSv);
    }

    /**
     * 计算零件间标准差
     * 委托给公共工具类
     *
     * @param msaRr MSA/Gage R&R 实体
     * @param historicalSd 历史标准差
     * @param totalGageRrSd 总Gage R&R标准差
     * @param partToPartVar 零件间方差
     * @param decimalNum 小数位数
     * @return 零件间标准差
     */
    private BigDecimal calculatePartToPartSd(MsaRr msaRr, BigDecimal historicalSd,
                                              BigDecimal totalGageRrSd, BigDecimal partToPartVar, int decimalNum) {
        // Only "1" enables the historical SD; a null or other flag leaves it off.
        boolean useHistoricalSd = "1".equals(msaRr.getIsUseHistoricalSd());
        
        // 使用历史标准差时：总方差 = 历史标准差平方
        if (useHistoricalSd && historicalSd.compareTo(BigDecimal.ZERO) > 0 &&
                historicalSd.compareTo(totalGageRrSd) >= 0) {
            // As a side effect, the historical variance is written to msaRr.totalVariance when the
            // historical SD is enabled, positive and at least the gage SD; for example, 0.5 is
            // stored as 0.25 rounded to decimalNum places.
            BigDecimal historicalSdSquare = historicalSd.multiply(historicalSd);
            msaRr.setTotalVariance(Calc.tidyDecimal(historicalSdSquare, decimalNum, true).toPlainString());
        }
        
        // The part SD itself is computed by the utility from these inputs, so the flag decision
        // above and the utility's own rule must agree.
        return GageRrVarianceComponentUtil.calculatePartToPartSd(partToPartVar, historicalSd, totalGageRrSd, useHistoricalSd);
    }

    /**
     * 获取BigDecimal值，如果为null则返回默认值
     *
     * @param value 输入值
     * @return BigDecimal值
     */
    private BigDecimal getBigDecimalWithDefault(BigDecimal value) {
        // Maps null to zero so the arithmetic in the tool evaluation never meets null.
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * 调整CI结果的小数位数
     *
     * @param ciResult CI计算结果
     * @param decimalNum 小数位数
     * @return 调整后的CI结果
     */
    private CIResult tidyCIResult(CIResult ciResult, int decimalNum) {
        // A null interval passes through as null. Otherwise a new CIResult is built with both
        // bounds rounded, leaving the input untouched.
        if (ciResult == null) {
            return null;
        }
        return new CIResult(
                Calc.tidyDecimal(ciResult.getLowerBound(), decimalNum, true),
                Calc.tidyDecimal(ciResult.getUpperBound(), decimalNum, true)
        );
    }

    /**
     * 构建方差成分计算参数
     *
     * @param msaRr MSA/Gage R&R 实体
     * @param msRepeatability 重复性均方
     * @param msPart 零件均方
     * @param msOperator 操作员均方
     * @param msPartOperator 操作员*零件均方
     * @param needCalcReproducibility 是否需要计算再现性
     * @param needCalcOperator 是否需要计算操作员
     * @param needCalcInteraction 是否需要计算交互
     * @param partCount 零件数
     * @param operatorCount 操作员数
     * @param trialCount 重复次数
     * @param studyVariationMultiplier 研究变异系数
     * @return 方差成分计算参数
     */
    private GageRrVarianceComponentParam buildVarianceComponentParam(
            MsaRr msaRr, BigDecimal msRepeatability, BigDecimal msPart, BigDecimal msOperator,
            BigDecimal msPartOperator, boolean needCalcReproducibility, boolean needCalcOperator,
            boolean needCalcInteraction, int partCount, int operatorCount, int trialCount,
            BigDecimal studyVariationMultiplier) {
        // Maps entity fields onto the utility's parameter object: an absent historical SD becomes
        // zero, only "1" enables it, and a null multiplier becomes zero.
        GageRrVarianceComponentParam param = new GageRrVarianceComponentParam();
        param.setMsRepeatability(msRepeatability);
        param.setMsPart(msPart);
        param.setMsOperator(msOperator);
        param.setMsPartOperator(msPartOperator);
        param.setHistoricalSd(HussarUtils.isEmpty(msaRr.getHistoricalSd()) ? BigDecimal.ZERO : 
            Calc.getBigDecimal(msaRr.getHistoricalSd()));
        param.setUseHistoricalSd("1".equals(msaRr.getIsUseHistoricalSd()));
        param.setNeedCalcReproducibility(needCalcReproducibility);
        param.setNeedCalcOperator(needCalcOperator);
        param.setNeedCalcInteraction(needCalcInteraction);
        param.setPartCount(partCount);
        param.setOperatorCount(operatorCount);
        param.setTrialCount(trialCount);
        param.setStudyVariationMultiplier(
                studyVariationMultiplier == null ? BigDecimal.ZERO : studyVariationMultiplier);
        return param;
    }

    /**
     * 计算总的方差贡献率（基于部件方差贡献率的区间）
     *
     * @param partVarianceCrCI 部件方差贡献率置信区间
     * @return 总方差贡献率区间
     */
    private CIResult calculateTotalGageVarianceCrCI(CIResult partVarianceCrCI) {
        // 总贡献率 = 100% - 部件贡献率
        // 注意：上下限需要互换
        return new CIResult(
                BigDecimal.valueOf(100).subtract(partVarianceCrCI.getUpperBound()),
                BigDecimal.valueOf(100).subtract(partVarianceCrCI.getLowerBound())
        );
    }

    /**
     * Same flow as analysisMsaRr: read the decimals, save the header and the R&R row, attach the
     * data source, then run the nested analysis, with identical failure handling.
     */
    @Override
    public ApiResponse<Long> analysisMsaRrNested(MsaRrParamDto msaRrParamDto) {
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        msaRrParamDto.setDecimalNum(Integer.parseInt(decimalNumConfig.getConfigValue()));
        AnalysisMsa analysisMsa = saveMsaInfo(msaRrParamDto);
        saveMsaRrInfo(msaRrParamDto);
        // As in the crossed path, only the data-source and analysis steps are guarded, and a
        // failure marks the header "1" with the id##message text.
        try {
            // 保存数据源
            saveDataSource(msaRrParamDto);
            // 数据分析
            analysisMsaRrNestedAnalysis(msaRrParamDto);
            return ApiResponse.success(analysisMsa.getAnalysisMsaId());
        } catch (Exception e) {
            analysisMsa.setAnalysisResult(CommonUtils.getStackTraceAsString(e));
            analysisMsa.setAnalysisStatus("1");
            analysisMsaService.updateById(analysisMsa);
            throw new HussarException(analysisMsa.getAnalysisMsaId() + "##" +
                    LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 嵌套分析
     *
     * @param msaRrParamDto 参数实体
     */
    private void analysisMsaRrNestedAnalysis(MsaRrParamDto msaRrParamDto) {
        // Without an R&R id nothing runs, and the header keeps status "2".
        if (HussarUtils.isNotEmpty(msaRrParamDto.getRrId())) {
            MsaRr msaRr = getById(msaRrParamDto.getRrId());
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
                // Blank operators become "A" here and in the grouping below, so all-blank data
                // forms one operator.
                measurements.add(new GageRrAnovaMeasurement(item.getVar(), HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp(), Calc.getBigDecimal(item.getMeas())));
            }
            // Operators keep their first-appearance order. Each operator is assumed to measure its
            // own set of parts.
            Map<String, List<MsaDataItem>> operatorGroups = msaDataItemList.stream()
                    .collect(Collectors.groupingBy(item -> HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp(), LinkedHashMap::new, Collectors.toList()));
            int operatorCount = operatorGroups.size();
            // The part count is the number of distinct parts under the first operator, so the
            // design is assumed balanced across operators.
            int partCount = (int) operatorGroups.values().iterator().next().stream().map(MsaDataItem::getVar).distinct().count();
            // Trials are derived by integer division; 3 operators × 5 parts with 30 values gives
            // 2, and 31 values also give 2.
            int trialCount = msaDataItemList.size() / (operatorCount * partCount);
            // 嵌套ANOVA
            GageRrNestedAnovaResult anovaResult = GageRrNestedAnovaUtil.calculateNestedAnova(measurements, partCount, operatorCount, trialCount);
            // 提取均方值
            BigDecimal msOperator = anovaResult.getMsOperator();
            BigDecimal msPartOperator = anovaResult.getMsPartOperator();
            BigDecimal msRepeatability = anovaResult.getMsRepeatability();
            // 方差分析
            List<MsaRrTwoWayAnovaDto> anovaDtos = new ArrayList<>();
            // The nested table has four rows: operator, part within operator, repeatability and
            // total. Mean squares, F and p are rounded to decimalNum places.
            anovaDtos.add(new MsaRrTwoWayAnovaDto(
                    headers.get(1),
                    anovaResult.getDfOperator(),
                    Calc.tidyDecimal(anovaResult.getSsOperator(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(anovaResult.getfOperator(), decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(anovaResult.getpOperator(), decimalNum, true).toPlainString()
            ));
            // The nested term is labelled "Part(Operator)" from the two headers.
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
            // The nested table is stored in singleWayAnova; twoWayAnova is not written in this
            // path.
            msaRr.setSingleWayAnova(JSONObject.toJSONString(anovaDtos));
            BigDecimal sv = Calc.getBigDecimal(msaRr.getSv());
            BigDecimal multiplier = (sv == null) ? BigDecimal.ZERO : sv;
            BigDecimal historicalSd = HussarUtils.isEmpty(msaRr.getHistoricalSd()) ? BigDecimal.ZERO : Calc.getBigDecimal(msaRr.getHistoricalSd());
            boolean useHistoricalSd = "1".equals(msaRr.getIsUseHistoricalSd());
            // All variances and contribution rates come from the nested utility, which also
            // decides whether the historical SD replaced the total.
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
                // Same alpha rule as the crossed path: a level of 95 gives 0.05 one-sided or 0.025
                // per tail.
                boolean isOneSided = !"0".equals(msaRr.getConfidenceIntervalType());
                double alpha = (100.0 - Calc.getBigDecimal(msaRr.getConfidenceLevel()).doubleValue()) / 100.0;
                double alphaParam = isOneSided ? alpha : (alpha / 2.0);
                // Each component is a linear combination of the mean squares [operator,
                // part(operator), repeatability], and each coefficient array gives the weights.
                // With 5 parts and 2 trials, part uses {0, 0.5, −0.5} and reproducibility uses
                // {0.1, −0.1, 0}.
                double[] meanSquares = {msOperator.doubleValue(), msPartOperator.doubleValue(), msRepeatability.doubleValue()};
                int[] dfs = {anovaResult.getDfOperator(), anovaResult.getDfPartOperator(), anovaResult.getDfRepeatability()};
                double n = (double) trialCount;
                double bn = (double) partCount * (double) trialCount;
                double[] cRepeat = {0, 0, 1};
                double[] cPart = {0, 1 / n, -1 / n};
                double[] cRepro = {1 / bn, -1 / bn, 0};
                double[] cGage = {1 / bn, -1 / bn, 1};
                // The total weights are the sum of the reproducibility, part and repeatability
                // weights, since the total variance is their sum.
                double[] cTotal = {1 / bn, (1 / n) - (1 / bn), 1 - (1 / n)};
                double estRepeat = repeatabilityVar.doubleValue();
                double estRepro = reproducibilityVar.doubleValue();
                double estGage = totalGageRrVar.doubleValue();
                double estPart = partToPartVar.doubleValue();
                double estTotal = totalVariance.doubleValue();
                // Variance intervals are computed at a working scale of 20 digits and rounded to
                // decimalNum places only when they are serialised.
                int varCiScale = 20;
                nestedRepeatVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cRepeat, meanSquares, dfs, alphaParam, varCiScale, estRepeat);
                nestedReproVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cRepro, meanSquares, dfs, alphaParam, varCiScale, estRepro);
                nestedGageVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cGage, meanSquares, dfs, alphaParam, varCiScale, estGage);
                nestedPartVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cPart, meanSquares, dfs, alphaParam, varCiScale, estPart);
                nestedTotalVarCi = GageRrNestedVarianceCIUtil.calculateLinearVarianceCi(cTotal, meanSquares, dfs, alphaParam, varCiScale, estTotal);
                nestedRepeatCrCi = GageRrNestedVarianceCIUtil.calculateContributionRateCi(cRepeat, cTotal, meanSquares, dfs, alphaParam, decimalNum);
                nestedReproCrCi = GageRrNestedVarianceCIUtil.calculateContributionRateCi(cRepro, cTotal, meanSquares, dfs, alphaParam, decimalNum);
                nestedPartCrCi = GageRrNestedVarianceCIUtil.calculatePartContributionRateCi(cPart, cTotal, meanSquares, dfs, alphaParam, decimalNum);
                // The gage contribution interval is derived as the complement of the part
                // contribution interval rather than computed separately.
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
            // The nested table has five rows with no operator or interaction rows, because
            // reproducibility is the whole operator effect.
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
            BigDecimal processMean = CommonUtil.getAverage(measList);
            // Nested results are packed into the crossed DTO shape so the same tool evaluation can
            // run. The interaction variance is fixed at zero.
            MsaRrMteParamDto msaRrMteParamDto = new MsaRrMteParamDto();
            msaRrMteParamDto.setRepeatabilityVar(repeatabilityVar);
            msaRrMteParamDto.setOperatorVar(operatorVar);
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
            // Model flag "3" makes the tool evaluation omit the operator and interaction rows.
            MsaRrErrorClassProbablityParamDto errorClassParamDto = analysisMeasuringToolEvaluation("3", msaRrMteParamDto, headers, decimalNum, nestedCiEnabled, msaRrParamDto, msaRr, measList);
            // 嵌套 NDC 置信区间
            if (nestedCiEnabled && nestedGageCrCi != null) {
                double gageCrLower = nestedGageCrCi.getLowerBound().doubleValue();
                double gageCrUpper = nestedGageCrCi.getUpperBound().doubleValue();
                double ndcLowerDouble = (gageCrUpper > 0.0) ? Math.sqrt(Math.max(0.0, (200.0 / gageCrUpper) - 2.0)) : 0.0;
                CIResult nestedNdcLower = tidyCIResult(new CIResult(BigDecimal.valueOf(ndcLowerDouble), BigDecimal.valueOf(ndcLowerDouble)), decimalNum);
                JSONObject nestedNdcJson = new JSONObject();
                nestedNdcJson.put("lowerBound", nestedNdcLower.getLowerBound());
                // A lower gage bound of zero would divide by zero, so the upper NDC bound is
                // stored as "*".
                if (gageCrLower > 0.0) {
                    double ndcUpperDouble = Math.sqrt(Math.max(0.0, (200.0 / gageCrLower) - 2.0));
                    CIResult nestedNdcUpper = tidyCIResult(new CIResult(BigDecimal.valueOf(ndcUpperDouble), BigDecimal.valueOf(ndcUpperDouble)), decimalNum);
                    nestedNdcJson.put("upperBound", nestedNdcUpper.getUpperBound());
                } else {
                    nestedNdcJson.put("upperBound", "*");
                }
                msaRr.setNdcConfidenceInterval(nestedNdcJson.toJSONString());
            }
            // Unlike the crossed path, misclassification is computed regardless of analysisMethod.
            analysisErrorClassificationProbability(errorClassParamDto, decimalNum, msaRr, processMean, measList);
            analysisMsaChartNested(msaDataItemList, decimalNum, msaRr);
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
        // Same style rules as the crossed charts. No interaction chart is built, and the operator
        // chart is always built.
        String chartType = "2";
        String varChartType = "1";
        String opChartType = "1";
        Map<List<String>, List<MsaDataItem>> groupMap = groupByPartAndOperator(msaDataItem);
        // Three or more... at least 9 trials per cell switch the R chart to an S chart ("3"), as
        // in the crossed path.
        int baseCount = groupMap.values().iterator().next().size();
        if (baseCount >= 9) {
            chartType = "3";
        }
        Map<List<String>, List<BigDecimal>> nestedPartGroupMap = groupByPartAndOperatorForMeas(msaDataItem);
        // Here varBaseCount is the size of the first [part, operator] cell, i.e. the trial count,
        // not the total measurements per part as in the crossed path.
        int varBaseCount = nestedPartGroupMap.values().iterator().next().size();
        if (varBaseCount > 9) {
            varChartType = "0";
        }
        Map<String, List<MsaDataItem>> opGroupMap = groupByOperator(msaDataItem);
        int opBaseCount = opGroupMap.values().iterator().next().size();
        // 10 or more measurements per operator switch the operator chart to a boxplot.
        if (opBaseCount >= 10) {
            opChartType = "0";
        }
        String partChart;
        // The single-value part chart has one entry per part-operator cell, with the operator as
        // the outer axis. Otherwise parts are pooled into one boxplot each.
        if ("1".equals(varChartType)) {
            partChart = generateNestedPartSingleChart(nestedPartGroupMap, decimalNum);
        } else {
            partChart = generateChartData(groupByPartForMeas(msaDataItem), varChartType, decimalNum);
        }
        String operatorChart = generateChartData(groupByOperatorForMeas(msaDataItem), opChartType, decimalNum);
        // The control charts use the same subgroup size as in the crossed path.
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
        // One entry per cell in operator-then-part order: the part as x, the operator as the outer
        // x, the raw values, and the mean rounded to decimalNum places.
        MsaRrPartOrOperatorResultVo resultVo = new MsaRrPartOrOperatorResultVo();
        resultVo.setChartType("1");
        List<MsaRrSingleResultVo> singleResultVoList = new ArrayList<>();
        for (Map.Entry<List<String>, List<BigDecimal>> entry : groupedData.entrySet()) {
            List<BigDecimal> measList = entry.getValue();
            MsaRrSingleResultVo singleResultVo = new MsaRrSingleResultVo();
            singleResultVo.setxValue(entry.getKey().get(0));
            singleResultVo.setxOutsideValue(entry.getKey().get(1));
            singleResultVo.setyValue(measList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList()));
            singleResultVo.setAvgValue(Calc.tidyDecimal(CommonUtil.getAverage(measList), decimalNum, true).toPlainString());
            singleResultVoList.add(singleResultVo);
        }
        resultVo.setSingleResult(singleResultVoList);
        return JSONObject.toJSONString(resultVo);
    }

    @Override
    public void downLoadMsaRrNestedTemplate(HttpServletResponse response) {
        // Streams the nested-import template and its instruction message.
        ExcelImportUtils.downloadExcelTemplate(response, LangeTransactionEnum.MSA_RR_NESTED_IMPORT_TEMPLATE, LangeTransactionEnum.MSA_RR_NESTED_IMPORT_TEMPLATE_MESSAGE);
    }

    @Override
    @HussarTransactional
    public ApiResponse<Long> msaRrNestedImportExcel(MultipartFile file) {
        // Same parsing as the crossed import, but the operator header is required, blank values
        // are skipped up front, and a repeat count replaces the balance check.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        MsaDataSource msaDataSource = new MsaDataSource();
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            Sheet sheet = workbook.getSheetAt(0);
            // 表头共3列：零件名称、操作者、测量值
            ExcelImportUtils.validateExcelColumnFormats(sheet, 2, NumberValidationMode.ANY_NUMBER, 2);
            //零件名称
            String partNameHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(0)).trim();
            if (HussarUtils.isEmpty(partNameHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            //操作员
            String operatorHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(1)).trim();
            // Nested data is defined by operators, so a blank operator header rejects the file.
            if (HussarUtils.isEmpty(operatorHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            //测量值列名
            String measuredValueHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(2)).trim();
            List<String> headerList = new ArrayList<>();
            headerList.add(partNameHeader);
            headerList.add(operatorHeader);
            headerList.add(measuredValueHeader);

            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    Cell partNameCell = row.getCell(0);
                    String partNameStr = ExcelImportUtils.getCellStringValue(partNameCell).trim();
                    // 第一列零件名称为空则跳过
                    if (HussarUtils.isEmpty(partNameStr)) {
                        continue;
                    }
                    Cell operatorCell = row.getCell(1);
                    String operatorStr = ExcelImportUtils.getCellStringValue(operatorCell).trim();
                    if (HussarUtils.isEmpty(operatorStr)) {
                        operatorStr = "";
                    }
                    Cell valueCell = row.getCell(2);
                    String valueStr = ExcelImportUtils.getCellStringValue(valueCell).trim();
                    // Rows with a blank value are skipped before parsing. A non-numeric value
                    // still fails the whole import through the generic catch.
                    if (HussarUtils.isEmpty(valueStr)) {
                        continue;
                    }
                    BigDecimal valueData = new BigDecimal(valueStr.trim());
                    MsaDataItem dataSource = new MsaDataItem(partNameStr, operatorStr, valueData.toPlainString(), null, null);
                    dataSourceList.add(dataSource);
                }
            }
            if (dataSourceList.isEmpty()) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
            }
            //校验零部件和操作员下是否有重复的数据（即多次测量）
            //重复次数 = 数据总数 / (操作员个数 * 零件个数)
            Map<String, List<MsaDataItem>> importOperatorGroups = dataSourceList.stream().collect(Collectors.groupingBy(item -> HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp(), LinkedHashMap::new, Collectors.toList()));
            int importOperatorCount = importOperatorGroups.size();
            int importPartCount = (int) importOperatorGroups.values().iterator().next().stream().map(MsaDataItem::getVar).distinct().count();
            // Integer division: 2 operators × 5 parts with 10 values gives 1 trial and is
            // rejected; 20 values give 2 and pass.
            int importTrialCount = dataSourceList.size() / (importOperatorCount * importPartCount);
            if (importTrialCount < 2) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_NESTED_NO_REPEAT));
            }
            msaDataSource.setMsaDataHeader(JSONObject.toJSONString(headerList));
            msaDataSource.setMsaDataItem(JSONObject.toJSONString(dataSourceList));
        } catch (HussarException he) {
            throw he;
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
        AttachmentManagerModelApiVo attachment = uploadFile(file);
        // The nested prefix is the second key saveDataSource tries, after the crossed one.
        String cacheKey = "oneMsaRrNestedImport" + attachment.getId();
        DefaultCacheUtil.put(cacheKey, msaDataSource, CommonConstant.CACHE_EXPIRE_TWO_HOURS);
        return ApiResponse.success(attachment.getId());
    }
}
