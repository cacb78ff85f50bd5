/*
 * Runs one-way analysis of variance (ANOVA) for an analysis instrument and serves its template
 * download, Excel import and stored results. analysisVariance is the entry point. It can first
 * turn data-pool rows into paired response/factor items. Then it saves the instrument row,
 * replaces the variance row, resolves the data items and computes mean rows, the ANOVA table, R²
 * values and chart JSON. VarianceParamDto carries the shared state between these steps
 * (decimalNum, instrument id, variance id, dataList, unused count), so the steps must run in that
 * order. varianceImportExcel validates a sheet, uploads the file and caches its items for two
 * hours under a key that saveDataSource later reads by fileId.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.exception.BaseException;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.dao.AnalysisVarianceMapper;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.dto.VarianceParamDto;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.AnalysisVariance;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.VarianceItem;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.IAnalysisVarianceService;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.IVarianceItemService;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.AnalysisVarianceResultVO;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.VarianceImportVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.IAnalysisInstrumentService;
import com.garnedor.spc.core.analysisInstrument.common.vo.AnalysisInstrumentResultVO;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;
import com.garnedor.spc.core.analysisInstrument.dataSource.vo.ToolDataSourceConvertVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.service.IInstrumentBoxplotService;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.util.InstrumentBoxplotUtil;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.BoxplotResultVo;
import com.garnedor.spc.core.analysisInstrument.singlechart.util.SingleValueUtil;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleGroupVO;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleItem;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;
import com.garnedor.spc.core.analysisInstrument.tInspection.service.MeanItemService;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.instrument.VarianceUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 方差分析表 服务实现类
 * </p>
 */
@Service
public class AnalysisVarianceServiceImpl extends ServiceImpl<AnalysisVarianceMapper, AnalysisVariance> implements IAnalysisVarianceService {

    @Resource
    private AnalysisVarianceMapper analysisVarianceMapper;
    /**
     * Uploads imported Excel files and binds an uploaded file to the instrument id as its business
     * id.
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Supplies the "decimal_num" setting that fixes how many decimals every stored statistic is
     * rounded to.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * Holds one JSON snapshot of the analysed data items per instrument, which later runs can
     * reuse when the data source is not changed.
     */
    @Resource
    private IToolDataSourceService toolDataSourceService;

    @Resource
    @Lazy
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * Stores one mean row per factor level, keyed by the variance id through analysisId.
     */
    @Resource
    private MeanItemService meanItemService;

    /**
     * Stores the ANOVA table rows (factor, error and total, or a single Welch row), keyed by the
     * variance id.
     */
    @Resource
    private IVarianceItemService varianceItemService;

    @Resource
    private IInstrumentBoxplotService instrumentBoxplotService;

    /**
     * Reads data-pool rows when the source type is "2".
     */
    @Resource
    private IDataPoolDataService dataPoolDataService;


    /**
     * <p>
     * 方差分析（ANOVA）
     * </p>
     *
     * @param varianceParamDto 单因子方差分析(ANOVA)实体类
     */
    @Override
    public ApiResponse<AnalysisInstrumentResultVO> analysisVariance(VarianceParamDto varianceParamDto) {
        // Receives the instrument id and the variance id as the steps below produce them, and is
        // the only payload returned.
        AnalysisInstrumentResultVO analysisTInspectionVO = new AnalysisInstrumentResultVO();
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // The setting is parsed as an int, so a non-numeric config value throws before any row is
        // written.
        varianceParamDto.setDecimalNum(Integer.parseInt(decimalNumConfig.getConfigValue()));
        // Source type "2" means data-pool rows selected by id. Other source types keep the dto's
        // own list or use the import cache in saveDataSource.
        if ("2".equals(varianceParamDto.getSourceType())) {
            List<Long> poolIdList = varianceParamDto.getPoolDataIdList();
            List<DataPoolDataEntity> analysisDataSourceList = null;
            // The pool is only queried when ids are given. Otherwise the list stays null and no
            // conversion happens.
            if (HussarUtils.isNotEmpty(poolIdList)) {
                analysisDataSourceList = dataPoolDataService.list(new LambdaQueryWrapper<DataPoolDataEntity>().in(DataPoolDataEntity::getPoolDataId, poolIdList));
            }
            if (analysisDataSourceList != null && !analysisDataSourceList.isEmpty()) {
                // Without a factor field name there is no way to split pool rows into levels, so
                // the dto's list is left untouched.
                if (HussarUtils.isNotEmpty(varianceParamDto.getFactor())) {
                    // 验证数据池表格的指定列格式
                    CommonUtils.validateDataSourceColumnFormats(
                            analysisDataSourceList,
                            DataPoolDataEntity::getSampleValue,
                            NumberValidationMode.ANY_NUMBER);
                    // 将分析配置数据转移到分析仪器数据源
                    List<ToolDataItem> dataSourceList = getDataSourceList(varianceParamDto, analysisDataSourceList);
                    // Replaces whatever list the caller sent, so saveDataSource sees the
                    // pool-derived pairs.
                    varianceParamDto.setAnalysisDataSourceList(dataSourceList);
                }
            }
        }
        // Must run first, because it fills analysisInstrumentId into the dto and saveVariance and
        // saveDataSource depend on it. Validation errors from getDataSourceList have already been
        // thrown before this point, so nothing is saved for bad pool data.
        AnalysisInstrument analysisInstrument = saveAnalysisInstrument(varianceParamDto, analysisTInspectionVO);
        // Runs outside the try block. A failure here propagates without the instrument being
        // marked as failed.
        saveVariance(varianceParamDto, analysisTInspectionVO);
        // Only failures in saving the data source or in computing are recorded on the instrument.
        try {
            saveDataSource(varianceParamDto);
            analysisVarianceInfo(varianceParamDto);
        } catch (Exception e) {
            // The stack trace of the wrapper thrown by analysisVarianceInfo becomes the stored
            // result text, and status "1" marks the failure.
            analysisInstrument.setAnalysisResult(CommonUtils.getStackTraceAsString(e));
            analysisInstrument.setAnalysisStatus("1");
            analysisInstrumentService.updateById(analysisInstrument);
            // The message carries the instrument id before "##" and the localised failure text
            // after it.
            throw new HussarException(analysisInstrument.getAnalysisInstrumentId() + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
        return ApiResponse.success(analysisTInspectionVO);
    }


    /**
     * <p>
     * 分析仪器新增或更新
     * </p>
     *
     * @param varianceParamDto              单因子方差分析(ANOVA)实体类
     * @param analysisTInspectionVO 分析仪器结果VO
     * @return 分析仪器
     */
    private AnalysisInstrument saveAnalysisInstrument(VarianceParamDto varianceParamDto, AnalysisInstrumentResultVO analysisTInspectionVO) {
        // A fresh entity is used only on the create path. When an id is given, it is replaced by
        // the stored row.
        AnalysisInstrument analysisInstrument = new AnalysisInstrument();
        if (HussarUtils.isNotEmpty(varianceParamDto.getAnalysisInstrumentId())) {
            analysisInstrument = analysisInstrumentService.getById(varianceParamDto.getAnalysisInstrumentId());
        } else {
            // Creator fields are set only on creation, so updates keep the original creator.
            analysisInstrument.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysisInstrument.setCreateTime(LocalDateTime.now());
            analysisInstrument.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }
        analysisInstrument.setControlProjectId(varianceParamDto.getControlProjectId());
        analysisInstrument.setControlTypeId(varianceParamDto.getControlTypeId());
        analysisInstrument.setAnalysisToolType(varianceParamDto.getAnalysisToolType());
        analysisInstrument.setAnalysisInstrumentName(varianceParamDto.getAnalysisInstrumentName());
        // Status "2" is set on every save before analysis. analysisVarianceInfo sets "0" on
        // success and analysisVariance sets "1" on failure.
        analysisInstrument.setAnalysisStatus("2");
        // Clears any earlier failure trace, so a rerun does not show a stale result.
        analysisInstrument.setAnalysisResult("");
        analysisInstrument.setSourceType(varianceParamDto.getSourceType());
        analysisInstrument.setLastTime(LocalDateTime.now());
        analysisInstrument.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysisInstrument.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        analysisInstrument.setFileId(varianceParamDto.getFileId());
        // Inserts when the entity has no id, otherwise updates. After an insert the generated id
        // is read back from the entity below.
        analysisInstrumentService.saveOrUpdate(analysisInstrument);
        varianceParamDto.setAnalysisInstrumentId(analysisInstrument.getAnalysisInstrumentId());
        analysisTInspectionVO.setAnalysisInstrumentId(analysisInstrument.getAnalysisInstrumentId());
        return analysisInstrument;
    }


    /**
     * <p>
     * 新增方差分析
     * </p>
     *
     * @param varianceParamDto      单因子方差分析(ANOVA)实体
     * @param analysisInstrumentResultVO  分析仪器结果VO
     */
    private void saveVariance(VarianceParamDto varianceParamDto, AnalysisInstrumentResultVO analysisInstrumentResultVO) {
        // Always a new entity, so each run inserts a new row with a new varianceId.
        AnalysisVariance variance = new AnalysisVariance();
        // Deletes any variance row of this instrument first. This keeps one row per instrument,
        // which analysisVarianceResult relies on when it calls getOne.
        lambdaUpdate().eq(AnalysisVariance::getAnalysisInstrumentId, varianceParamDto.getAnalysisInstrumentId()).remove();
        variance.setAnalysisInstrumentId(varianceParamDto.getAnalysisInstrumentId());
        variance.setFactor(varianceParamDto.getFactor());
        variance.setConfidenceLevel(varianceParamDto.getConfidenceLevel());
        variance.setHomoscedasticity(varianceParamDto.getHomoscedasticity());
        save(variance);
        // The new id reaches analysisVarianceInfo through the dto, and it reaches the caller
        // through the VO.
        varianceParamDto.setVarianceId(variance.getVarianceId());
        analysisInstrumentResultVO.setVarianceId(variance.getVarianceId());
    }

    /**
     * <p>
     * 保存分析数据源
     * </p>
     *
     * @param varianceParamDto      单因子方差分析(ANOVA)实体类
     */
    private void saveDataSource(VarianceParamDto varianceParamDto) {
        Long analysisInstrumentId = varianceParamDto.getAnalysisInstrumentId();
        List<Long> poolIds = new ArrayList<>();
        List<ToolDataItem> dataSourceList = new ArrayList<>();
        List<ToolDataItem> analysisDataSourceList = varianceParamDto.getAnalysisDataSourceList();
        // Mode "1" discards the stored snapshot and rebuilds the items from the request. Any other
        // value reuses the stored JSON if one exists.
        if ("1".equals(varianceParamDto.getChangeAnalysisDataSource())) {
            toolDataSourceService.remove(new LambdaUpdateWrapper<ToolDataSource>().eq(ToolDataSource::getAnalysisInstrumentId, analysisInstrumentId));
        } else {
            ToolDataSource toolDataSource = toolDataSourceService.getOne(new LambdaQueryWrapper<ToolDataSource>().eq(ToolDataSource::getAnalysisInstrumentId, analysisInstrumentId));
            if (toolDataSource != null) {
                // Stored items are loaded into the empty working list, which then blocks both
                // branches below from replacing it.
                dataSourceList.addAll(JSONArray.parseArray(toolDataSource.getToolDataItem(), ToolDataItem.class));
            }
        }
        // File-import path: source type "1" with a file id. It is only used when nothing was
        // reused.
        if (HussarUtils.isNotEmpty(varianceParamDto.getFileId()) && "1".equals(varianceParamDto.getSourceType())) {
            if (HussarUtils.isEmpty(dataSourceList)) {
                // Only tool type "4" reads the import cache. The key matches the one
                // varianceImportExcel writes with the attachment id that it returns as fileId.
                if ("4".equals(varianceParamDto.getAnalysisToolType())) {
                    String cache = "oneWayAnovaImport" + varianceParamDto.getFileId();
                    dataSourceList = (List<ToolDataItem>) DefaultCacheUtil.get(cache);
                }
            }
        } else {
            // Otherwise the request's list (or the pool-derived list) is used, but only when a
            // factor field name is set.
            if (HussarUtils.isEmpty(dataSourceList) && HussarUtils.isNotEmpty(analysisDataSourceList)) {
                if (HussarUtils.isNotEmpty(varianceParamDto.getFactor())) {
                    // Pool ids are taken from the response items only (type "0"). The pool-derived
                    // pairs carry the same id on both items, so each pool row is counted once.
                    poolIds = analysisDataSourceList.stream().filter(analysisDataSource -> "0".equals(analysisDataSource.getType())).map(ToolDataItem::getPoolId).collect(Collectors.toList());
                    dataSourceList.addAll(analysisDataSourceList);
                }
            }
        }
        // A new snapshot is written only in change mode and only when there is data. In reuse mode
        // the stored row is left as it was.
        if ("1".equals(varianceParamDto.getChangeAnalysisDataSource())) {
            if (HussarUtils.isNotEmpty(dataSourceList)) {
                ToolDataSource toolDataSource = new ToolDataSource();
                toolDataSource.setAnalysisInstrumentId(analysisInstrumentId);
                toolDataSource.setToolDataItem(CommonUtils.toJsonArray(dataSourceList));
                // The pool ids are stored as a JSON array string next to the item JSON.
                toolDataSource.setPoolId(JSONObject.toJSONString(poolIds));
                toolDataSource.setCreateTime(LocalDateTime.now());
                toolDataSource.setLastTime(LocalDateTime.now());
                toolDataSource.setCreator(BaseSecurityUtil.getUser().getUserId());
                toolDataSource.setLastEditor(BaseSecurityUtil.getUser().getUserId());
                toolDataSource.setCreatorName(BaseSecurityUtil.getUser().getUserName());
                toolDataSource.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
                toolDataSourceService.save(toolDataSource);
            }
        }
        // dataList is the only input that analysisVarianceInfo reads, so this assignment must
        // happen before it runs.
        varianceParamDto.setDataList(dataSourceList);
        if (HussarUtils.isNotEmpty(varianceParamDto.getFileId())) {
            // Links the uploaded attachment to this instrument by its id.
            attachmentManagerApiService.updateBusinessIdByFileId(analysisInstrumentId, varianceParamDto.getFileId());
        }
    }

    /**
     * <p>
     * 将分析配置数据转移到分析仪器数据源
     * </p>
     *
     * @param varianceParamDto  方差分析参数
     * @param analysisDataSourceList    分析配置数据源
     * @return 分析仪器数据源
     */
    private static List<ToolDataItem> getDataSourceList(VarianceParamDto varianceParamDto, List<DataPoolDataEntity> analysisDataSourceList) {
        List<ToolDataItem> dataSourceList = new ArrayList<>();
        // Counts pool rows whose factor field is empty. These rows are left out of the analysis.
        int unUsedNumber = 0;
        if (analysisDataSourceList != null && !analysisDataSourceList.isEmpty()) {
            if (HussarUtils.isNotEmpty(varianceParamDto.getFactor())) {
                for (int i = 0; i < analysisDataSourceList.size(); i++) {
                    DataPoolDataEntity analysisDataSource = analysisDataSourceList.get(i);
                    // The factor is read from the pool entity by the field name that the request
                    // supplies.
                    String factor = CommonUtils.getFieldValue(analysisDataSource, varianceParamDto.getFactor());
                    if (HussarUtils.isNotEmpty(factor)) {
                        // Both items of one pool row share sort i+1, which groupResponsesByFactor pairs
                        // on. Column 2 (type "1") holds the factor and column 1 (type "0") the
                        // sample value. Because i counts every row, skipped rows leave gaps in the
                        // sort sequence.
                        dataSourceList.add(new ToolDataItem(i + 1, "1", factor, 2, analysisDataSource.getPoolDataId()));
                        // The sample value is not trimmed or parsed here. groupResponsesByFactor
                        // later drops blank values and parses the rest.
                        dataSourceList.add(new ToolDataItem(i + 1, "0", analysisDataSource.getSampleValue(), 1, analysisDataSource.getPoolDataId()));
                    } else {
                        unUsedNumber++;
                    }
                }
                // Set only when positive, so the dto field stays unset when every row was usable.
                if (unUsedNumber > 0) {
                    varianceParamDto.setUnUsedNumber(unUsedNumber);
                }
            }
        }
        // Thrown when no pool row had a factor value.
        if (HussarUtils.isEmpty(dataSourceList)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_ANALYSIS_FAIL_TWO));
        }
        List<ToolDataItem> responseDataSourceList = dataSourceList.stream()
                .filter(item -> 1 == item.getColumn())
                .collect(Collectors.toList());
        List<ToolDataItem> factorDataSourceList = dataSourceList.stream()
                .filter(item -> 2 == item.getColumn())
                .collect(Collectors.toList());
        // Groups values by level with the same pairing rules that the analysis uses later, so the
        // checks below see the same groups.
        Map<String, List<BigDecimal>> factorToResponseListMap = groupResponsesByFactor(responseDataSourceList, factorDataSourceList);
        // Every level needs at least two values that are not all equal. For example, A=[5,5] is
        // rejected and A=[5,6] passes. BigDecimal.equals, which the HashSet uses, counts scale, so
        // 5.0 and 5.00 count as different values. Unlike the import path, the number of levels is
        // not checked here.
        for (Map.Entry<String, List<BigDecimal>> entry : factorToResponseListMap.entrySet()) {
            List<BigDecimal> responseList = entry.getValue();
            if (responseList.size() == 1) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_ANALYSIS_FAIL_TWO));
            } else if(responseList.size() > 1) {
                Set<BigDecimal> uniqueValues = new HashSet<>(responseList);
                if(uniqueValues.size() == 1) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_ANALYSIS_FAIL_TWO));
                }
            }
        }
        return dataSourceList;
    }

    /**
     * <p>
     * 方差分析数据
     * </p>
     *
     * @param varianceParamDto 单因子方差分析(ANOVA)实体
     */
    private void analysisVarianceInfo(VarianceParamDto varianceParamDto) {
        try {
            // With no variance id the method returns early, and the instrument status is not
            // changed.
            if (!HussarUtils.isNotEmpty(varianceParamDto.getVarianceId())) {
                return;
            }
            // Both rows are reloaded, so the updates below apply to the persisted state saved
            // earlier in this run.
            AnalysisVariance variance = getById(varianceParamDto.getVarianceId());
            AnalysisInstrument analysisInstrument = analysisInstrumentService.getById(varianceParamDto.getAnalysisInstrumentId());
            int decimalNum = varianceParamDto.getDecimalNum();
            // This count of column-1 items is later used as N in degrees of freedom and confidence
            // intervals. It also includes items that groupResponsesByFactor drops, such as blank
            // values or items without a factor of the same sort.
            List<ToolDataItem> responseDataSourceList = varianceParamDto.getDataList().stream()
                    .filter(item -> 1 == item.getColumn())
                    .collect(Collectors.toList());
            List<ToolDataItem> factorDataSourceList = varianceParamDto.getDataList().stream()
                    .filter(item -> 2 == item.getColumn())
                    .collect(Collectors.toList());
            Map<String, List<BigDecimal>> factorToResponseListMap = groupResponsesByFactor(responseDataSourceList, factorDataSourceList);
            // 合并标准差
            BigDecimal sValue = null;
            // Homoscedasticity "1" (equal variances assumed) computes a pooled standard deviation.
            // Otherwise sValue stays null and each level uses its own sd.
            if ("1".equals(varianceParamDto.getHomoscedasticity())) {
                sValue = VarianceUtil.calculatePooledStdDev(factorToResponseListMap);
                // 校验结果不为空再更新
                if (HussarUtils.isNotEmpty(sValue)) {
                    // The same rounded pooled value is stored in both fields.
                    variance.setSValue(Calc.tidyDecimal(sValue, decimalNum, true).toPlainString());
                    variance.setPstdev(Calc.tidyDecimal(sValue, decimalNum, true).toPlainString());
                }
            }
            // The number of distinct levels. For example, levels A, B and C give 3, so the factor
            // df is 2.
            int factorNumber = factorToResponseListMap.size();
            variance.setFactorNumber(factorNumber);
            // Factor levels are joined in the sorted order from groupResponsesByFactor, the same order
            // as the mean items.
            variance.setFactorValue(factorToResponseListMap.keySet().stream().collect(Collectors.joining(",")));
            // 1、均值项
            List<MeanItem> meanItemList = analysisMeanItem(factorToResponseListMap, responseDataSourceList.size(), factorNumber,
                    varianceParamDto, sValue, variance);
            // 2、方差项
            List<VarianceItem> varianceItemList = analysisVarianceItem(factorToResponseListMap, varianceParamDto, responseDataSourceList,
                    factorNumber, variance);
            // 3、单值图,区间图
            List<SingleItem> singleItems = new ArrayList<>();
            // Flattens the groups into one SingleItem per value, tagged with its level, in sorted
            // level order.
            for (Map.Entry<String, List<BigDecimal>> entry : factorToResponseListMap.entrySet()) {
                List<BigDecimal> responseValues = entry.getValue();
                String factor = entry.getKey();
                for (BigDecimal responseValue : responseValues) {
                    singleItems.add(new SingleItem(responseValue, Collections.singletonList(factor)));
                }
            }
            List<SingleGroupVO> resultGroups;
            // Equal variances build ANOVA interval groups. Otherwise the single-value chart
            // builder is used, and both get the same confidence level.
            if ("1".equals(varianceParamDto.getHomoscedasticity())) {
                resultGroups = SingleValueUtil.buildAnovaIntervalGroups(singleItems,decimalNum, Calc.getBigDecimal(varianceParamDto.getConfidenceLevel()));
            } else {
                resultGroups = SingleValueUtil.buildSingleChartGroups(singleItems, decimalNum, Calc.getBigDecimal(varianceParamDto.getConfidenceLevel()));
            }
            // The same group JSON is stored for both the interval graph and the single-value
            // graph.
            variance.setIntervalGraph(JSONObject.toJSONString(resultGroups));
            variance.setSingleValueGraph(JSONObject.toJSONString(resultGroups));
            // 4、箱线图
            List<BoxplotResultVo> boxplotResultVoList = new ArrayList<>();
            // A HashMap does not keep level order, which is why the boxplot results are sorted
            // afterwards.
            Map<String, List<ToolDataSourceConvertVo>> insideMap = new HashMap<>();
            for (Map.Entry<String, List<BigDecimal>> entry : factorToResponseListMap.entrySet()) {
                List<BigDecimal> responseValues = entry.getValue();
                List<ToolDataSourceConvertVo> insideList = new ArrayList<>();
                String factor = entry.getKey();
                for (BigDecimal responseValue : responseValues) {
                    ToolDataSourceConvertVo toolDataSourceConvertVo = new ToolDataSourceConvertVo();
                    toolDataSourceConvertVo.setDataValue(responseValue.toPlainString());
                    toolDataSourceConvertVo.setFirstContinuousVariable(factor);
                    insideList.add(toolDataSourceConvertVo);
                }
                insideMap.put(factor, insideList);
            }
            // No outer grouping is passed. Each level becomes an inside group, and the results are
            // appended to the list.
            InstrumentBoxplotUtil.buildBoxplotResultVo(insideMap, null, decimalNum, boxplotResultVoList);
            // 按照xOutsideValue和xInsideValue的自然顺序进行排序
            List<BoxplotResultVo> sortedBoxplotResultVoList = boxplotResultVoList.stream()
                    .sorted(Comparator.comparing(BoxplotResultVo::getxOutsideValue,
                            Comparator.nullsFirst(Comparator.naturalOrder()))
                            .thenComparing(BoxplotResultVo::getxInsideValue,
                                    Comparator.nullsFirst(Comparator.naturalOrder())))
                    .collect(Collectors.toList());
            variance.setBoxplotGraph(JSONObject.toJSONString(sortedBoxplotResultVoList));
            // Copied only when some rows were skipped.
            if (HussarUtils.isNotEmpty(varianceParamDto.getUnUsedNumber()) && varianceParamDto.getUnUsedNumber() > 0) {
                variance.setUnUsedNumber(varianceParamDto.getUnUsedNumber());
            }
            // Deletes the item rows of this variance id and then inserts the new ones, so a rerun
            // under the same id does not duplicate them.
            meanItemService.remove(new LambdaQueryWrapper<MeanItem>().eq(MeanItem::getAnalysisId, variance.getVarianceId()));
            varianceItemService.remove(new LambdaQueryWrapper<VarianceItem>().eq(VarianceItem::getAnalysisId, variance.getVarianceId()));
            meanItemService.saveBatch(meanItemList);
            varianceItemService.saveBatch(varianceItemList);
            // Updates the variance row that saveVariance inserted, now holding the statistics and
            // chart JSON.
            saveOrUpdate(variance);
            // Success status is written last, after all results are stored.
            analysisInstrument.setAnalysisStatus("0");
            analysisInstrumentService.updateById(analysisInstrument);
        } catch (Exception e) {
            // The wrapper keeps the message and the cause. analysisVariance stores this
            // wrapper's stack trace as the failure result.
            throw new RuntimeException(e.getMessage(), e);
        }
    }


    /**
     * <p>
     * 将响应数据和因子数据分别映射到数据点序号，然后基于序号整理成以因子值为键、对应响应数据列表为值的映射关系。
     * </p>
     *
     * @param responseDataSourceList    响应数据
     * @param factorDataSourceList  因子数据
     * @return 以因子值为键、对应响应数据列表为值的映射关系
     */
    private static Map<String, List<BigDecimal>> groupResponsesByFactor(List<ToolDataItem> responseDataSourceList, List<ToolDataItem> factorDataSourceList) {
        // 创建一个Map来关联数据点序号和响应数据
        Map<Integer, BigDecimal> dataSortToResponseMap = new HashMap<>();
        // A response needs type "0", a sort and a non-blank value. If two responses share a sort,
        // the later one overwrites the earlier.
        for (ToolDataItem toolData : responseDataSourceList) {
            if ("0".equals(toolData.getType()) && toolData.getSort() != null && toolData.getValue() != null
                    && !toolData.getValue().trim().isEmpty()) {
                // The trimmed text is parsed through Calc.getBigDecimal.
                BigDecimal responseValue = Calc.getBigDecimal(toolData.getValue().trim());
                dataSortToResponseMap.put(toolData.getSort(), responseValue);
            }
        }
        // 创建一个Map来关联数据点序号和因子值
        Map<Integer, String> dataSortToFactorMap = new HashMap<>();
        // A factor needs type "1", a sort and a non-blank value after trimming, so " A" and "A"
        // are the same level.
        for (ToolDataItem toolData : factorDataSourceList) {
            if ("1".equals(toolData.getType()) && toolData.getSort() != null && toolData.getValue() != null
                    && !toolData.getValue().trim().isEmpty()) {
                String factorValue = toolData.getValue().trim();
                dataSortToFactorMap.put(toolData.getSort(), factorValue);
            }
        }
        // 创建最终的Map来存储因子值与响应数据列表的关系
        Map<String, List<BigDecimal>> factorToResponseListMap = new LinkedHashMap<>();
        // Pairs a factor with a response by equal sort. Sorts present on only one side are
        // silently dropped.
        for (Map.Entry<Integer, String> factorEntry : dataSortToFactorMap.entrySet()) {
            Integer dataSort = factorEntry.getKey();
            String factor = factorEntry.getValue();
            if (dataSortToResponseMap.containsKey(dataSort)) {
                BigDecimal responseValue = dataSortToResponseMap.get(dataSort);
                factorToResponseListMap.computeIfAbsent(factor, k -> new ArrayList<>()).add(responseValue);
            }
        }
        // Levels are sorted as strings, not numbers. For example, "B", "2", "10" and "A" become
        // "10", "2", "A", "B".
        Map<String, List<BigDecimal>> sortedFactorToResponseListMap = new LinkedHashMap<>();
        factorToResponseListMap.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .forEachOrdered(entry -> sortedFactorToResponseListMap.put(entry.getKey(), entry.getValue()));
        return sortedFactorToResponseListMap;
    }

    /**
     * <p>
     * 计算均值项
     * </p>
     *
     * @param factorToResponseListMap   因子与响应数据的键值对
     * @param size  响应数据总数
     * @param factorNumber  因子个数
     * @param varianceParamDto  方差分析实体类
     * @param sValue    合并标准差
     * @param variance  方差分析实体类
     * @return  均值项结果
     */
    private List<MeanItem> analysisMeanItem(Map<String, List<BigDecimal>> factorToResponseListMap, int size, int factorNumber,
                                            VarianceParamDto varianceParamDto, BigDecimal sValue, AnalysisVariance variance) {
        int decimalNum = varianceParamDto.getDecimalNum();
        List<MeanItem> meanItemList = new ArrayList<>();
        for (Map.Entry<String, List<BigDecimal>> entry : factorToResponseListMap.entrySet()) {
            MeanItem meanItem = new MeanItem();
            List<BigDecimal> responseValues = entry.getValue();
            // Each level's mean is taken over the paired values only.
            BigDecimal avg = CommonUtil.getAverage(responseValues);
            int n = responseValues.size();
            meanItem.setAvgValue(Calc.tidyDecimal(avg, decimalNum, true).toPlainString());
            meanItem.setnValue(n + "");
            meanItem.setSampleName(entry.getKey());
            // The standard deviation is converted through Calc.getBigDecimal before rounding.
            BigDecimal sd = Calc.getBigDecimal(CommonUtil.getStdev(responseValues));
            meanItem.setSdValue(Calc.tidyDecimal(sd, decimalNum, true).toPlainString());
            BigDecimal[] muConfidenceList;
            // With a pooled sd, the interval uses the total count and the level count. For
            // example, a 4-value level among 3 levels with 12 values calls (avg, 4, 12, 3, s).
            // Without it, the call is (avg, 4, 4, 1, sd).
            if ("1".equals(varianceParamDto.getHomoscedasticity()) && HussarUtils.isNotEmpty(sValue)) {
                // 调用 VarianceUtil 中的静态方法计算置信区间数据
                muConfidenceList = VarianceUtil.calculateConfidenceInterval(avg, n, size, factorNumber, sValue,
                        Calc.getBigDecimal(varianceParamDto.getConfidenceLevel()), decimalNum);
            } else {
                muConfidenceList = VarianceUtil.calculateConfidenceInterval(avg, n, n, 1, sd,
                        Calc.getBigDecimal(varianceParamDto.getConfidenceLevel()), decimalNum);
            }
            // The interval array is stored as a JSON string.
            meanItem.setMuConfidenceLevel(JSONObject.toJSONString(muConfidenceList));
            meanItem.setAnalysisId(variance.getVarianceId());
            meanItemList.add(meanItem);
        }
        return meanItemList;
    }

    /**
     * <p>
     * 计算方差项
     * </p>
     *
     * @param factorToResponseListMap   因子与响应数据的键值对
     * @param varianceParamDto    方差分析实体类
     * @param responseDataSourceList  响应数据
     * @param factorNumber  因子个数
     * @param variance  方差分析实体类
     * @return  方差项结果
     */
    private List<VarianceItem> analysisVarianceItem(Map<String, List<BigDecimal>> factorToResponseListMap,
                                                    VarianceParamDto varianceParamDto, List<ToolDataItem> responseDataSourceList,
                                                    int factorNumber, AnalysisVariance variance) {
        List<VarianceItem> varianceItemList = new ArrayList<>();
        int decimalNum = varianceParamDto.getDecimalNum();

        // The grand mean and the per-level means are computed once and shared by the
        // sum-of-squares calls below.
        BigDecimal totalMean = VarianceUtil.calculateTotalMean(factorToResponseListMap);
        Map<String, BigDecimal> groupMeanMap = VarianceUtil.calculateGroupMeans(factorToResponseListMap);

        // 方差项因子数据
        VarianceItem varianceFactorItem = new VarianceItem();
        // The factor row is labelled with the factor field name from the request.
        varianceFactorItem.setSource(varianceParamDto.getFactor());
        // Factor df is k−1. For example, 3 levels give "2".
        varianceFactorItem.setNumeratorDfValue(String.valueOf(factorNumber - 1));
        BigDecimal factorSs = VarianceUtil.calculateFactorSumOfSquares(factorToResponseListMap, groupMeanMap, totalMean);
        varianceFactorItem.setAdjSs(Calc.tidyDecimal(factorSs, decimalNum, true).toPlainString());
        // The df is parsed back from the string just stored, so it equals factorNumber − 1.
        BigDecimal factorMs = VarianceUtil.calculateMeanSquare(factorSs, Integer.parseInt(varianceFactorItem.getNumeratorDfValue()));
        varianceFactorItem.setAdjMs(Calc.tidyDecimal(factorMs, decimalNum, true).toPlainString());

        // 方差项误差数据
        VarianceItem varianceErrorItem = new VarianceItem();
        // Error row label, stored as shown.
        varianceErrorItem.setSource("误差");
        // Error df is N−k. For example, 12 responses in 3 levels give 9.
        varianceErrorItem.setNumeratorDfValue(String.valueOf(responseDataSourceList.size() - factorNumber));
        BigDecimal errorSs = null,errorMs = null;;
        // When N equals k (one value per level), the error SS and MS, the factor F and p, and both
        // R² values that need errorMs stay unset.
        if (responseDataSourceList.size() - factorNumber != 0) { // 避免除以零错误
            errorSs = VarianceUtil.calculateErrorSumOfSquares(factorToResponseListMap, groupMeanMap);
            varianceErrorItem.setAdjSs(Calc.tidyDecimal(errorSs, decimalNum, true).toPlainString());
            VarianceUtil.VarianceRowCalcResult errorRowResult = VarianceUtil.calculateErrorRowResult(
                    errorSs, Integer.parseInt(varianceErrorItem.getNumeratorDfValue()));
            errorMs = errorRowResult.getAdjMs();
            varianceErrorItem.setAdjMs(Calc.tidyDecimal(errorMs, decimalNum, true).toPlainString());

            // The factor F and p use the factor SS with df k−1 against the error MS with df N−k.
            VarianceUtil.VarianceRowCalcResult factorRowResult = VarianceUtil.calculateFactorRowResult(factorSs,
                    factorNumber - 1, errorMs, responseDataSourceList.size() - factorNumber);
            varianceFactorItem.setfValue(Calc.tidyDecimal(factorRowResult.getfValue(), decimalNum, true).toPlainString());
            varianceFactorItem.setpValue(Calc.tidyDecimal(factorRowResult.getpValue(), decimalNum, true).toPlainString());
        }

        // 方差项合计数据
        VarianceItem varianceTotalItem = new VarianceItem();
        varianceTotalItem.setSource("合计");
        // Total df is N−1. For example, 12 responses give 11.
        varianceTotalItem.setNumeratorDfValue(String.valueOf(responseDataSourceList.size() - 1));
        BigDecimal totalSs = VarianceUtil.calculateTotalSumOfSquares(factorToResponseListMap, totalMean);
        varianceTotalItem.setAdjSs(Calc.tidyDecimal(totalSs, decimalNum, true).toPlainString());

        varianceFactorItem.setAnalysisId(variance.getVarianceId());
        varianceErrorItem.setAnalysisId(variance.getVarianceId());
        varianceTotalItem.setAnalysisId(variance.getVarianceId());
        // Equal variances store the classic three-row table: factor, error, total.
        if ("1".equals(varianceParamDto.getHomoscedasticity())) { // 勾选方差齐性
            varianceItemList.add(varianceFactorItem);
            varianceItemList.add(varianceErrorItem);
            varianceItemList.add(varianceTotalItem);
        } else { // 不勾选方差齐性
            // Otherwise only a single Welch row is stored. The error and total rows are computed
            // but not saved.
            VarianceItem varianceWelchItem = new VarianceItem();
            varianceWelchItem.setSource(varianceParamDto.getFactor());
            varianceWelchItem.setNumeratorDfValue(String.valueOf(factorNumber - 1));
            // Welch values are filled only when the error SS was computed, that is when N differs
            // from k.
            if (errorSs != null) {
                VarianceUtil.WelchCalcResult welchCalcResult = VarianceUtil.calculateWelchResult(
                        factorToResponseListMap, factorSs, factorNumber - 1);
                // The Welch denominator df is fractional, so it is rounded like the other
                // statistics.
                varianceWelchItem.setDenominatorDfValue(Calc.tidyDecimal(welchCalcResult.getDenominatorDfValue(), decimalNum, true).toPlainString());
                varianceWelchItem.setAdjMs(Calc.tidyDecimal(welchCalcResult.getAdjMs(), decimalNum, true).toPlainString());
                varianceWelchItem.setfValue(Calc.tidyDecimal(welchCalcResult.getfValue(), decimalNum, true).toPlainString());
                varianceWelchItem.setpValue(Calc.tidyDecimal(welchCalcResult.getpValue(), decimalNum, true).toPlainString());
            }
            varianceWelchItem.setAnalysisId(variance.getVarianceId());
            varianceItemList.add(varianceWelchItem);
        }
        // R² is always computed, and it is rounded to 2 decimals regardless of decimalNum.
        variance.setrSq(Calc.tidyDecimal(VarianceUtil.calculateRSquared(factorSs, totalSs), 2, true).toPlainString());
        if (errorMs != null) {
            // Adjusted R² uses the error MS with the error and total dfs, for example 9 and 11.
            BigDecimal adjustedRSquared = VarianceUtil.calculateAdjustedRSquared(
                    errorMs, totalSs,
                    Integer.parseInt(varianceErrorItem.getNumeratorDfValue()),
                    Integer.parseInt(varianceTotalItem.getNumeratorDfValue()));
            variance.setrSqAdjust(Calc.tidyDecimal(adjustedRSquared, 2, true).toPlainString());

            // Predicted R² is built from per-observation residuals and leverages taken from the
            // level means.
            VarianceUtil.PredictedRSquaredData predictedRSquaredData = VarianceUtil.preparePredictedRSquaredData(
                    factorToResponseListMap, groupMeanMap);
            BigDecimal rSqPrediction = VarianceUtil.calculatePredictedRSquared(
                    predictedRSquaredData.getResiduals(),
                    predictedRSquaredData.getLeverages(),
                    predictedRSquaredData.getObservations());
            variance.setrSqPrediction(Calc.tidyDecimal(rSqPrediction, 2, true).toPlainString());
        }
        return varianceItemList;
    }

    /**
     * <p>
     * 下载单因子方差分析(ANOVA)模板
     * </p>
     *
     * @param response 响应对象，用于设置HTTP响应的相关信息
     */
    @Override
    public void downLoadVarianceTemplate(HttpServletResponse response) {
        // The template name is localised text, and the file is looked up on the classpath as
        // template/<name>.xlsx.
        String fileName = LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_IMPORT_TEMPLATE);
        ClassPathResource resource = new ClassPathResource("template/" + fileName + ".xlsx");
        try (InputStream in = resource.getInputStream();
             OutputStream out = response.getOutputStream()) {
            if (!resource.exists()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_IMPORT_TEMPLATE_MESSAGE));
            } else {
                // Sets the Excel content type, the charset, the download header and the exact
                // length before any body bytes are written.
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                response.setCharacterEncoding("utf-8");
                // filename* uses RFC 5987 UTF-8 encoding. URLEncoder turns spaces into "+", so
                // they are replaced with "%20".
                response.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20") + ".xlsx");
                response.setContentLengthLong(resource.contentLength());
                // Streams the template in 1 KB chunks.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
        } catch (FileNotFoundException e) {
            // A missing classpath resource makes getInputStream throw FileNotFoundException, which
            // is reported with the template message.
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_IMPORT_TEMPLATE_MESSAGE) + "：" + e.getMessage());
        } catch (Exception e) {
            // Any other I/O or response failure is reported as a download failure.
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_FAIL) + "：" + e.getMessage());
        }
    }

    /**
     * <p>
     * 方差分析，文件导入
     * </p>
     *
     * @param file Excel文件
     * @return 导入结果
     */
    @Override
    @HussarTransactional
    public ApiResponse<VarianceImportVo> varianceImportExcel(MultipartFile file) {
        List<ToolDataItem> responseDataSourceList = new ArrayList<>();
        List<ToolDataItem> factorDataSourceList = new ArrayList<>();
        List<ToolDataItem> toolDataSourceList = new ArrayList<>();
        VarianceImportVo varianceImportVo = new VarianceImportVo();
        // Counts data rows that lack either a response or a factor.
        int unUsedNumber = 0;
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            // Only the first sheet is read. The two data columns are validated as numbers starting
            // from row index 1 before parsing.
            Sheet sheet = workbook.getSheetAt(0);
            // 验证两列数据的格式
            // 使用通用验证方法验证Excel列格式
            ExcelImportUtils.validateExcelColumnFormats(
                    sheet,
                    2,
                    NumberValidationMode.ANY_NUMBER,
                    1);
            // Row index 1 holds the headers. Column 0 is not read, column 1 holds the response and
            // column 2 holds the factor.
            Row headerRow = sheet.getRow(1);
            List<String> headers = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell).trim();
                // A blank header aborts the import, because the headers name the columns in later
                // messages.
                if (HussarUtils.isEmpty(header)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.FIELD_NAME_EMPTY));
                }
                headers.add(header);
            }
            // Both counters advance together, so each response and its factor share one sort with
            // no gaps.
            int dataSourceNum1 = 0,dataSourceNum2 = 0;
            // getLastRowNum is zero-based and inclusive, so the loop reaches the last row.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Physically missing rows are skipped without being counted as unused.
                if (row != null ) {
                    int excelRowNum = i + 1;
                    Cell responseCell = row.getCell(1);
                    Cell factorCell = row.getCell(2);
                    String responseStr = ExcelImportUtils.getCellStringValue(responseCell).trim();
                    BigDecimal response = null;
                    if (HussarUtils.isNotEmpty(responseStr)) {
                        // Non-numeric text throws NumberFormatException, which the generic catch
                        // reports as an import failure.
                        response = new BigDecimal(responseStr.trim());
                    }
                    String factor = ExcelImportUtils.getCellStringValue(factorCell).trim();
                    // Both cells must be non-empty, otherwise the row is counted as unused.
                    if (!HussarUtils.isEmpty(response) && !HussarUtils.isEmpty(factor)) {
                        dataSourceNum1++;
                        // toPlainString avoids exponent notation. For example, 1E+3 is stored as
                        // "1000".
                        responseDataSourceList.add(new ToolDataItem(dataSourceNum1, "0", response.toPlainString(), 1));
                        dataSourceNum2++;
                        factorDataSourceList.add(new ToolDataItem(dataSourceNum2, "1", factor, 2));
                    } else {
                        unUsedNumber++;
                    }
                }
            }
            // The factor column's header is returned as the categorical variable name.
            varianceImportVo.setCategoricalVariable(headers.get(1));
            // At least two usable rows are needed, and %s in the message becomes the response
            // header.
            if (responseDataSourceList.isEmpty()||responseDataSourceList.size() < 2) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.NOT_ENOUGH_DATA);
                message = message.replace("%s", headers.get(0));
                throw new HussarException(message);
            }
            if (factorDataSourceList.isEmpty()||factorDataSourceList.size() < 2) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.NOT_ENOUGH_DATA);
                message = message.replace("%s", headers.get(1));
                throw new HussarException(message);
            }
            Map<String, List<BigDecimal>> factorToResponseListMap = groupResponsesByFactor(responseDataSourceList, factorDataSourceList);
            // At least two distinct factor levels are required after pairing.
            if (HussarUtils.isEmpty(factorToResponseListMap) || factorToResponseListMap.size() < 2) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.NEED_MORE_DATA);
                message = message.replace("%s", headers.get(1));
                throw new HussarException(message);
            }
            // Each level must have two or more values that are not all equal, the same rule as the
            // pool path.
            for (Map.Entry<String, List<BigDecimal>> entry : factorToResponseListMap.entrySet()) {
                List<BigDecimal> responseList = entry.getValue();
                if (responseList.size() == 1) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_ANALYSIS_FAIL_TWO));
                } else if(responseList.size() > 1) {
                    Set<BigDecimal> uniqueValues = new HashSet<>(responseList);
                    if(uniqueValues.size() == 1) {
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_WAY_ANOVA_ANALYSIS_FAIL_TWO));
                    }
                }
            }
        } catch (HussarException he) {
            // Validation errors pass through unchanged, so their localised message reaches the
            // caller without the import-failure prefix.
            throw he;
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        try {
            // The file is uploaded only after validation has passed, so rejected sheets are never
            // stored.
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            // 从响应中获取附件
            attachment = response.getData();
        } catch (Exception e) {
            throw new HussarException(e);
        }
        // The attachment id is both the cache suffix and the returned fileId. saveDataSource
        // rebuilds this same key from fileId.
        String cacheKey = "oneWayAnovaImport" + attachment.getId();
        // Response items go first and factor items after them. Their column numbers 1 and 2 tell
        // them apart later.
        toolDataSourceList.addAll(responseDataSourceList);
        toolDataSourceList.addAll(factorDataSourceList);
        // The cached items expire after two hours, so the analysis has to be started within that
        // time.
        DefaultCacheUtil.put(cacheKey, toolDataSourceList, CommonConstant.CACHE_EXPIRE_TWO_HOURS);
        varianceImportVo.setFileId(attachment.getId());
        if (unUsedNumber > 0) {
            varianceImportVo.setUnUsedNumber(unUsedNumber);
        }
        return ApiResponse.success(varianceImportVo);
    }

    /**
     * 查询方差分析结果
     *
     * @param analysisInstrumentId 分析仪器ID
     * @return 方差分析结果
     */
    @Override
    public AnalysisVarianceResultVO analysisVarianceResult(Long analysisInstrumentId) {
        AnalysisVarianceResultVO analysisVarianceResultVO = new AnalysisVarianceResultVO();
        // getOne assumes one variance row per instrument, which saveVariance keeps by deleting
        // before each insert.
        AnalysisVariance analysisVariance = getOne(new LambdaQueryWrapper<AnalysisVariance>().eq(AnalysisVariance::getAnalysisInstrumentId, analysisInstrumentId));
        analysisVarianceResultVO.setAnalysisVariance(analysisVariance);
        // When no analysis exists, the VO holds a null variance and no item lists.
        if (HussarUtils.isNotEmpty(analysisVariance)) {
            // Both item lists are looked up by the variance id, which they store as analysisId.
            List<MeanItem> meanItemList = meanItemService.list(new LambdaQueryWrapper<MeanItem>().eq(MeanItem::getAnalysisId, analysisVariance.getVarianceId()));
            analysisVarianceResultVO.setMeanItemList(meanItemList);
            List<VarianceItem> varianceItemList = varianceItemService.list(new LambdaQueryWrapper<VarianceItem>().eq(VarianceItem::getAnalysisId, analysisVariance.getVarianceId()));
            analysisVarianceResultVO.setVarianceItemList(varianceItemList);
        }
        return analysisVarianceResultVO;
    }

}
