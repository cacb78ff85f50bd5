/*
 * Imports run chart measurement rows from an Excel sheet and turns them into stored run chart
 * results for an MSA analysis. msaRunChartFileImport must run first: it checks and parses the
 * sheet, uploads the file and caches the parsed rows under "runChartImport" plus the returned file
 * id. msaRunChartAnalysis then takes that file id. It saves the analysis record with status "2"
 * and resets the single result row. It reads rows from the cache or from the stored data source.
 * Finally analysisMsaRunChart writes grouped, renumbered chart data and a mean, and sets status
 * "0". Any failure during loading or analysis sets status "1" and stores the stack trace as the
 * analysis result.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.service.impl;

import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.service.IMsaDataSourceService;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarunchart.dao.MsaRunChartMapper;
import com.garnedor.spc.core.analysismsa.msarunchart.dto.MsaRunChartDTO;
import com.garnedor.spc.core.analysismsa.msarunchart.model.MsaRunChart;
import com.garnedor.spc.core.analysismsa.msarunchart.service.MsaRunChartService;
import com.garnedor.spc.core.analysismsa.msarunchart.vo.RunChartGroup;
import com.garnedor.spc.core.analysismsa.msarunchart.vo.RunChartImportData;
import com.garnedor.spc.core.analysismsa.msarunchart.vo.RunChartItem;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 * <p>
 * 运行图分析记录表 服务实现类
 * </p>
 *
 */
@Service("analysisMsa.msarunchart.MsaRunChartServiceImpl")
@HussarTokenDs
public class MsaRunChartServiceImpl extends HussarServiceImpl<MsaRunChartMapper, MsaRunChart> implements MsaRunChartService {
    private static final Logger logger = LoggerFactory.getLogger(MsaRunChartServiceImpl.class);
    /**
     * Uploads the imported file and links its file id to the analysis id once the data source is
     * persisted.
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;
    /**
     * Owns the AnalysisMsa header record whose status and result text this class updates.
     */
    @Autowired
    private IAnalysisMsaService analysisMsaService;
    /**
     * Stores the imported rows as JSON so that re-analysis can run after the cache entry is gone.
     */
    @Autowired
    private IMsaDataSourceService msaDataSourceService;
    /**
     * Supplies the "decimal_num" setting that controls rounding of the computed mean.
     */
    @Autowired
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * 运行图分析
     *
     * @param msaRunChartDTO 运行图分析表
     * @return Long 主键ID
     */
    @Override
    public Long msaRunChartAnalysis(MsaRunChartDTO msaRunChartDTO) {
        // A file id is required even when re-analysing an existing record, because it is the
        // suffix of the cache key read in loadOrCreateAnalysisData.
        if (HussarUtils.isEmpty(msaRunChartDTO) || HussarUtils.isEmpty(msaRunChartDTO.getFileId())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        //数据准备
        Long analysisId = this.saveAnalysisMsa(msaRunChartDTO);
        // The header and an empty result row are saved before any data is read, so a later failure
        // still leaves a record for the catch block to mark as failed.
        this.saveMsaRunChart(analysisId);
        try {
            List<RunChartItem> chartItemList = this.loadOrCreateAnalysisData(msaRunChartDTO, analysisId);
            //冗余结果数据生成
            this.analysisMsaRunChart(analysisId, chartItemList, msaRunChartDTO.getHistoricalMean());
        } catch (Exception e) {
            // Marks the analysis failed ("1") and stores the full stack trace as its result; the
            // record itself is kept.
            analysisMsaService.lambdaUpdate()
                    .set(AnalysisMsa::getAnalysisStatus, "1")
                    .set(AnalysisMsa::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisMsa::getAnalysisMsaId, analysisId).update();
            // The new message starts with the analysis id followed by "##", so the id is returned
            // even though the call fails.
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
        //返回数据
        return analysisId;
    }

    @Override
    public void downLoadTemplate(HttpServletResponse response) {
        // Streams the run chart import template, using the second key for the message shown when
        // the template cannot be found.
        ExcelImportUtils.downloadExcelTemplate(response, LangeTransactionEnum.RUN_CHART_IMPORT_TEMPLATE, LangeTransactionEnum.RUN_CHART_IMPORT_TEMPLATE_NOT_FOUND);
    }

    @Override
    @HussarTransactional
    public Long msaRunChartFileImport(MultipartFile file) {
        // Parsing and validation happen before the upload, so a malformed sheet is rejected
        // without storing an attachment.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        RunChartImportData importData = MsaRunChartServiceImpl.parseRunChartExcel(file);
        Long fileId = this.uploadFile(file);
        // This key format must match the one built in loadOrCreateAnalysisData, or the analysis
        // will not find the parsed rows.
        String cacheKey = "runChartImport" + fileId;
        // The entry expires after 2*60*60 = 7200 units; if it expires before a new analysis runs,
        // loadOrCreateAnalysisData fails with DATA_SOURCE_EMPTY.
        DefaultCacheUtil.put(cacheKey, importData, 2*60*60L);
        return fileId;
    }

    /**
     * 保存分析属性
     *
     * @param msaRunChartDTO 运行图分析对象
     * @return 分析信息主键
     */
    private Long saveAnalysisMsa(MsaRunChartDTO msaRunChartDTO) {
        AnalysisMsa analysisMsa = new AnalysisMsa();
        // With an id the existing record is reloaded, so its creator fields are kept; otherwise
        // the creator fields are filled from the current user.
        if (HussarUtils.isNotEmpty(msaRunChartDTO.getAnalysisMsaId())) {
            analysisMsa = analysisMsaService.getById(msaRunChartDTO.getAnalysisMsaId());
        } else {
            analysisMsa.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysisMsa.setCreateTime(LocalDateTime.now());
            analysisMsa.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }
        analysisMsa.setAnalysisMsaName(msaRunChartDTO.getAnalysisMsaName());
        analysisMsa.setControlProjectId(msaRunChartDTO.getControlProjectId());
        analysisMsa.setAnalysisType(msaRunChartDTO.getAnalysisType());
        analysisMsa.setMeasuringToolName(msaRunChartDTO.getMeasuringToolName());
        analysisMsa.setMeasuringToolT(msaRunChartDTO.getMeasuringToolT());
        analysisMsa.setSourceType(msaRunChartDTO.getSourceType());
        analysisMsa.setFileId(msaRunChartDTO.getFileId());
        // Status "2" is what the record holds until analysisMsaRunChart sets "0" or the failure
        // handler sets "1".
        analysisMsa.setAnalysisStatus("2");
        analysisMsa.setDelFlag("0");
        analysisMsa.setLastTime(LocalDateTime.now());
        analysisMsa.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysisMsa.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        analysisMsaService.saveOrUpdate(analysisMsa);
        // On insert, saveOrUpdate fills in the generated id, which becomes the key for every later
        // write in this analysis.
        return analysisMsa.getAnalysisMsaId();
    }

    /**
     * 保存初始结果表
     *
     * @param analysisId 分析信息主键
     */
    private void saveMsaRunChart(Long analysisId) {
        // Deleting first keeps exactly one result row per analysis, which the update at the end of
        // analysisMsaRunChart targets.
        this.lambdaUpdate().eq(MsaRunChart::getAnalysisMsaId, analysisId).remove();
        MsaRunChart msaRunChart = new MsaRunChart();
        msaRunChart.setAnalysisMsaId(analysisId);
        this.save(msaRunChart);
    }

    /**
     * 数据准备：根据模式加载或创建分析数据
     * 非修改模式或切换到文件替换模式时，持久化数据源
     */
    private List<RunChartItem> loadOrCreateAnalysisData(MsaRunChartDTO msaRunChartDTO, Long analysisId) {
        // Data is persisted for a new analysis (no id) or when changeAnalysisDataSource is "1"; a
        // plain re-analysis of an existing record persists nothing.
        boolean needPersist = HussarUtils.isEmpty(msaRunChartDTO.getAnalysisMsaId())
                || "1".equals(msaRunChartDTO.getChangeAnalysisDataSource());
        //从缓存中获取分析的数据
        Long fileId = msaRunChartDTO.getFileId();
        String cacheKey = "runChartImport" + fileId;
        RunChartImportData importData = DefaultCacheUtil.get(cacheKey, RunChartImportData.class);
        List<RunChartItem> chartItemList;
        // Cached rows take priority in both modes; in the non-persist case they are analysed
        // without being stored, so the stored data source stays as it was.
        if (HussarUtils.isNotEmpty(importData) && HussarUtils.isNotEmpty(importData.getRows())) {
            chartItemList = importData.getRows();
            if (needPersist) {
                this.persistDataSource(analysisId, importData);
                if (HussarUtils.isNotEmpty(fileId)) {
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
        } else {
            // Persisting requires fresh imported rows, so a missing or expired cache entry is an
            // error here rather than a fallback to the database.
            if (needPersist) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            chartItemList = this.loadFromDatabase(analysisId);
        }
        return chartItemList;
    }

    /**
     * 持久化数据源
     */
    private void persistDataSource(Long analysisId, RunChartImportData importData) {
        List<String> headers = importData.getHeaders();
        List<RunChartItem> chartitemList = importData.getRows();
        List<MsaDataItem> dataItemList = new ArrayList<>();
        for (RunChartItem runChartItem : chartitemList) {
            // toPlainString stores numbers without exponent notation (a BigDecimal of 1E+1 is
            // written as "10"), so Calc.getBigDecimal in loadFromDatabase reads them back as the
            // same values.
            addToDataItemList(runChartItem.getV(), runChartItem.getO(), runChartItem.getM().toPlainString(), runChartItem.getT().toPlainString(), dataItemList);
        }
        MsaDataSource msaDataSource = new MsaDataSource();
        msaDataSource.setAnalysisMsaId(analysisId);
        // The four header cells from the sheet are stored with the rows, including a blank fourth
        // header when the trial column was unnamed.
        msaDataSource.setMsaDataHeader(CommonUtils.toJsonArray(headers));
        msaDataSource.setMsaDataItem(CommonUtils.toJsonArray(dataItemList));
        msaDataSource.setCreator(BaseSecurityUtil.getUser().getUserId());
        msaDataSource.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        msaDataSource.setCreateTime(LocalDateTime.now());
        msaDataSource.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        msaDataSource.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        msaDataSource.setLastTime(LocalDateTime.now());
        // Old rows are deleted before the save so each analysis has at most one data source; the
        // one() query in loadFromDatabase depends on that.
        msaDataSourceService.lambdaUpdate().eq(MsaDataSource::getAnalysisMsaId, analysisId).remove();
        msaDataSourceService.save(msaDataSource);
    }

    /**
     * 从数据库加载数据
     */
    private List<RunChartItem> loadFromDatabase(Long analysisId) {
        // Reverses persistDataSource: parses the stored JSON items and turns their measure and
        // trial strings back into BigDecimal values.
        MsaDataSource msaDataSource = msaDataSourceService.lambdaQuery()
                .eq(MsaDataSource::getAnalysisMsaId, analysisId).one();
        if (HussarUtils.isEmpty(msaDataSource) || HussarUtils.isEmpty(msaDataSource.getMsaDataItem())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        List<MsaDataItem> dataItemList = JsonUtil.parseArray(msaDataSource.getMsaDataItem(), MsaDataItem.class);
        List<RunChartItem> chartitemList = new ArrayList<>();
        for (MsaDataItem msaDataItem : dataItemList) {
            addToChartItemList(msaDataItem.getVar(), msaDataItem.getOp(), Calc.getBigDecimal(msaDataItem.getMeas()), Calc.getBigDecimal(msaDataItem.getTrial()), chartitemList);
        }
        return chartitemList;
    }

    private static void addToChartItemList(String var, String op, BigDecimal meas, BigDecimal trial, List<RunChartItem> list) {
        RunChartItem item = new RunChartItem(var, op, meas, trial);
        list.add(item);
    }

    private static void addToDataItemList(String var, String op, String meas, String trial, List<MsaDataItem> list) {
        // The fourth MsaDataItem argument is left null; run chart data fills only var, op, meas
        // and trial.
        MsaDataItem data = new MsaDataItem(var, op, meas, null, trial);
        list.add(data);
    }

    /**
     * 运行图分析
     *
     * @param analysisId 主键
     */
    @Override
    public void analysisMsaRunChart(Long analysisId, List<RunChartItem> chartItemList, BigDecimal historicalMean) {
        // An empty list returns without writing either table, so the analysis keeps the status set
        // by saveAnalysisMsa.
        if (HussarUtils.isEmpty(chartItemList)) {
            return;
        }
        //获取小数位数配置
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // A missing or non-numeric "decimal_num" setting throws here, which msaRunChartAnalysis
        // records as a failed analysis.
        int decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());
        String finalMean;
        // A caller-supplied historical mean is stored as given, with no rounding; only the
        // computed mean is rounded.
        if (HussarUtils.isNotEmpty(historicalMean)) {
            finalMean = historicalMean.toPlainString();
        } else {
            BigDecimal sum = chartItemList.stream().map(RunChartItem::getM).reduce(BigDecimal.ZERO, BigDecimal::add);
            // Example: measurements 1.2, 1.3 and 1.4 sum to 3.9, and 3.9 / 3 gives 1.3 at
            // DECIMAL128 precision before rounding to decimalNum places.
            BigDecimal mean = sum.divide(BigDecimal.valueOf(chartItemList.size()), MathContext.DECIMAL128);
            finalMean = Calc.tidyDecimal(mean, decimalNum,true).toPlainString();
        }
        // 重新映射t值:按t升序排列,按顺序重新编号
        List<BigDecimal> globalUniqueTrials = chartItemList.stream()
                .map(RunChartItem::getT)
                .distinct()
                .sorted(BigDecimal::compareTo)
                .collect(Collectors.toList());

        Map<BigDecimal, BigDecimal> trialToIndex = new HashMap<>();
        for (int i = 0; i < globalUniqueTrials.size(); i++) {
            trialToIndex.put(globalUniqueTrials.get(i), BigDecimal.valueOf(i + 1));
        }

        //按零件号分组并构建结果
        List<RunChartGroup> groupList = chartItemList.stream()
                .collect(Collectors.groupingBy(RunChartItem::getV))
                .entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey(Comparator.nullsLast(Comparator.naturalOrder())))
                .map(entry -> {
                    List<RunChartItem> sortedItems = entry.getValue()
                            .stream()
                            .sorted(CommonUtils.comparingByChineseNullsFirst(RunChartItem::getO)
                                    .thenComparing(RunChartItem::getT, Comparator.nullsLast(BigDecimal::compareTo)))
                            .collect(Collectors.toList());
                    // Remapping runs after sorting because the sort uses the original trial
                    // values; it changes the T values of the items passed in.
                    sortedItems.forEach(item -> item.setT(trialToIndex.get(item.getT())));
                    RunChartGroup group = new RunChartGroup();
                    group.setXValue(entry.getKey());
                    group.setData(sortedItems);
                    return group;
                })
                .collect(Collectors.toList());
        //拼接结果属性
        String runData = CommonUtils.toJsonArray(groupList);
        // On success the status becomes "0" and any earlier failure text is cleared.
        analysisMsaService.lambdaUpdate().set(AnalysisMsa::getAnalysisStatus, "0")
                .set(AnalysisMsa::getAnalysisResult, "")
                .eq(AnalysisMsa::getAnalysisMsaId, analysisId).update();
        // Writes to the single row created by saveMsaRunChart, storing the grouped JSON and the
        // mean as a string.
        this.lambdaUpdate().set(MsaRunChart::getRunData, runData)
                .set(MsaRunChart::getHistoricalMean, finalMean)
                .eq(MsaRunChart::getAnalysisMsaId, analysisId).update();
    }

    private static RunChartImportData parseRunChartExcel(MultipartFile file) {
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            // Only the first sheet is read. The column format check runs before any rows are
            // collected, so bad numeric cells stop the import early.
            Sheet sheet = workbook.getSheetAt(0);
            ExcelImportUtils.validateExcelColumnFormats(sheet, 2, NumberValidationMode.ANY_NUMBER, 2, 3);
            // The second sheet row (index 1) holds the headers, and data starts at index 2.
            Row headerRow = sheet.getRow(1);
            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            List<String> headers = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell).trim();
                // The first three headers (part, operator, measurement columns) are required; the
                // fourth, the trial column, may be blank.
                if (i < 3 && HussarUtils.isEmpty(header)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                }
                headers.add(header);
            }
            boolean userProvidedTrial = false;
            List<Row> validRows = new ArrayList<>();
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                String var = ExcelImportUtils.getCellStringValue(row.getCell(0));
                String op = ExcelImportUtils.getCellStringValue(row.getCell(1));
                String meas = ExcelImportUtils.getCellStringValue(row.getCell(2));
                String trial = ExcelImportUtils.getCellStringValue(row.getCell(3));
                // Rows missing part, operator or measurement are skipped rather than rejected. A
                // trial value in any single kept row switches the whole import to user-provided
                // trial mode.
                if (HussarUtils.isEmpty(var) || HussarUtils.isEmpty(op) || HussarUtils.isEmpty(meas)) {
                    continue;
                }
                row.setRowNum(i);
                validRows.add(row);
                if (HussarUtils.isNotEmpty(trial)) {
                    userProvidedTrial = true;
                }
            }
            // An error is raised only when every data row was skipped.
            if (HussarUtils.isEmpty(validRows)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_DATA_AFTER_REMOVING_MISSING_ROWS));
            }
            List<RunChartItem> chartitemList = new ArrayList<>();
            Map<String, Set<BigDecimal>> trialMap = new HashMap<>();
            Set<String> seenTrials = new HashSet<>();
            Set<String> allParts = new HashSet<>();
            Set<String> allOperators = new HashSet<>();
            Set<String> observedPairs = new HashSet<>();
            if (userProvidedTrial) {
                for (Row row : validRows) {
                    String trial = ExcelImportUtils.getCellStringValue(row.getCell(3));
                    // In user-provided mode, kept rows that have no trial value are dropped
                    // without an error.
                    if (HussarUtils.isEmpty(trial)) {
                        continue;
                    }
                    String var = ExcelImportUtils.getCellStringValue(row.getCell(0));
                    String op = ExcelImportUtils.getCellStringValue(row.getCell(1));
                    String meas = ExcelImportUtils.getCellStringValue(row.getCell(2));
                    BigDecimal measNum = Calc.getBigDecimal(meas);
                    // Trailing zeros are stripped, so "2" and "2.0" give the same trial key and
                    // the second one is reported as a duplicate.
                    BigDecimal trialNum = Calc.getBigDecimal(trial).stripTrailingZeros();
                    String groupKey = var + "_" + op;
                    String trialKey = groupKey + "_" + trialNum;
                    if (seenTrials.contains(trialKey)) {
                        // getRowNum() + 1 turns the zero-based row index into the row number shown
                        // in the spreadsheet.
                        throw new HussarException(LangeTransactionUtil.formatMessage(
                            LangeTransactionEnum.RUN_CHART_DUPLICATE_TRIAL_ID,
                            row.getRowNum() + 1, var, op, trial));
                    }
                    seenTrials.add(trialKey);
                    addToChartItemList(var, op, measNum, trialNum, chartitemList);
                    allParts.add(var);
                    allOperators.add(op);
                    observedPairs.add(var + "_" + op);
                    trialMap.computeIfAbsent(groupKey, key -> new HashSet<>()).add(trialNum);
                }
                validateTrialNumbers(trialMap);
            } else {
                // Without any trial column data, each part/operator pair is numbered in sheet
                // order. For example, rows A/X, A/Y, A/X give A/X trials 1 and 2 and A/Y trial 1.
                Map<String, Integer> groupTrialCounter = new HashMap<>();
                for (Row row : validRows) {
                    String var = ExcelImportUtils.getCellStringValue(row.getCell(0));
                    String op = ExcelImportUtils.getCellStringValue(row.getCell(1));
                    String meas = ExcelImportUtils.getCellStringValue(row.getCell(2));
                    BigDecimal measNum = Calc.getBigDecimal(meas);
                    String groupKey = var + "_" + op;
                    int nextTrial = groupTrialCounter.getOrDefault(groupKey, 0) + 1;
                    groupTrialCounter.put(groupKey, nextTrial);
                    BigDecimal trialNum = BigDecimal.valueOf(nextTrial);
                    addToChartItemList(var, op, measNum, trialNum, chartitemList);
                    allParts.add(var);
                    allOperators.add(op);
                    observedPairs.add(var + "_" + op);
                    trialMap.computeIfAbsent(groupKey, key -> new HashSet<>()).add(trialNum);
                }
            }
            // Both modes then require every part to have been measured by every operator.
            validateOperatorPartCoverage(allParts, allOperators, observedPairs);
            RunChartImportData result = new RunChartImportData();
            result.setHeaders(headers);
            result.setRows(chartitemList);
            return result;
        } catch (HussarException he) {
            // Validation errors pass through unchanged so their translated messages reach the
            // caller.
            throw he;
        } catch (Exception e) {
            // Other failures, such as unreadable files or workbook errors, are wrapped as
            // IMPORT_FAILED with the original message appended.
            throw new HussarException(
                LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    private static void validateTrialNumbers(Map<String, Set<BigDecimal>> trialMap) {
        if (HussarUtils.isEmpty(trialMap)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
        }
        // The part/operator group with the most distinct trials serves as the reference set; with
        // equal sizes, one of the tied groups is chosen.
        Set<BigDecimal> maxTrialSet = trialMap.values().stream()
            .max(Comparator.comparing(Set::size))
            .orElse(Collections.emptySet());
        if (HussarUtils.isEmpty(maxTrialSet)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
        }
        for (Set<BigDecimal> trials : trialMap.values()) {
            // Each group's trials must be a subset of the reference. For example, with a reference
            // {1, 2, 3}, {1, 3} passes and {1, 4} fails; two equal-sized groups with different
            // trials also fail.
            if (!maxTrialSet.containsAll(trials)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.RUN_CHART_TRIAL_ORDER_MUST_BE_CONSISTENT));
            }
        }
    }

    private static void validateOperatorPartCoverage(Set<String> allParts, Set<String> allOperators, Set<String> observedPairs) {
        if (HussarUtils.isEmpty(allParts) || HussarUtils.isEmpty(allOperators)) {
            return;
        }
        // Every part × operator combination must appear. For example, parts {A, B} and operators
        // {X, Y} with pairs A_X, A_Y and B_X fail because B_Y is missing.
        for (String part : allParts) {
            for (String op : allOperators) {
                if (!observedPairs.contains(part + "_" + op)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.RUN_CHART_OPERATOR_PART_INCOMPLETE));
                }
            }
        }
    }

    private Long uploadFile(MultipartFile file) {
        try {
            // The returned attachment id becomes the file id that callers pass back to
            // msaRunChartAnalysis.
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            if (response.isSuccess() && response.getData() != null) {
                return response.getData().getId();
            }
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }
}
