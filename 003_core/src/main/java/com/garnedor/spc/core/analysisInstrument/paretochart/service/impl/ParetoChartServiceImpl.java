/*
 * Builds Pareto defect analyses from an uploaded Excel sheet of defect names with counts and, for
 * the weighted type "1", weights. paretoChartFileImport parses and validates the sheet, uploads it
 * and caches the parsed rows for two hours under a key built from the returned file id.
 * paretoChartAnalysis then saves the analysis record and a fresh chart row. It takes rows from
 * that cache, or from the stored data source when an existing analysis keeps its file, and writes
 * the ranked percentages as JSON. A new analysis or a changed file therefore needs a fresh import
 * first, because only the cache can supply its rows.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.service.impl;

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
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.IAnalysisInstrumentService;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;
import com.garnedor.spc.core.analysisInstrument.paretochart.dao.ParetoChartMapper;
import com.garnedor.spc.core.analysisInstrument.paretochart.dto.ParetoChartDTO;
import com.garnedor.spc.core.analysisInstrument.paretochart.model.ParetoChart;
import com.garnedor.spc.core.analysisInstrument.paretochart.service.ParetoChartService;
import com.garnedor.spc.core.analysisInstrument.paretochart.vo.ParetoImportData;
import com.garnedor.spc.core.analysisInstrument.paretochart.vo.ParetoItem;
import com.garnedor.spc.core.analysisInstrument.paretochart.vo.ParetoResultVO;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
 * <p>
 * 帕累托分析表 服务实现类
 * </p>
 */
@Service("analysisInstrument.paretochart.ParetoChartServiceImpl")
@HussarTokenDs
public class ParetoChartServiceImpl extends HussarServiceImpl<ParetoChartMapper, ParetoChart> implements ParetoChartService {

    private static final Logger logger = LoggerFactory.getLogger(ParetoChartServiceImpl.class);

    /**
     * Uploads the imported workbook and later binds the uploaded file id to the analysis id once
     * the data is persisted.
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Holds one stored raw-data record per analysis, used to rerun an analysis after the import
     * cache has expired.
     */
    @Autowired
    private IToolDataSourceService toolDataSourceService;

    /**
     * Owns the analysis record whose status is set to "2" before analysis, "0" on success and "1"
     * with a stack trace on failure.
     */
    @Autowired
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * Validates the request, saves the analysis and chart records, loads the rows and runs the
     * analysis, returning the analysis id.
     */
    @Override
    public Long paretoChartAnalysis(ParetoChartDTO dto) {

        // Step 1: 参数校验
        if (HussarUtils.isEmpty(dto) || HussarUtils.isEmpty(dto.getParetoType()) || HussarUtils.isEmpty(dto.getFileId())) {
            // A null dto, type or file id stops the call before any record is written.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        // Step 2: 预处理 - 设置参数、申请ID、确定权重类型
        String paretoType = dto.getParetoType();
        // 申请ID（编辑可能有 / 新建没有）
        Long analysisId = saveAnalysisInstrument(dto);
        // Runs before the try block so the chart row already exists when analysisParetoChart
        // updates its result by analysis id.
        saveParetoChart(paretoType, analysisId);
        // Failures after the records are saved are written back to the analysis record, so the
        // caller sees a failed analysis rather than one left at status "2".
        try {
            // 是否权重帕累托图
            boolean isWeighted = "1".equals(paretoType);
            // 加载分析原始数据
            List<ParetoItem> items = loadOrCreateAnalysisData(dto, isWeighted, analysisId);
            // 执行分析 保存分析结果
            analysisParetoChart(isWeighted, items, analysisId);
            // The same id is returned for both new and edited analyses.
            return analysisId;
        } catch (Exception e) {
            // 分析失败，记录错误信息
            analysisInstrumentService.lambdaUpdate().set(AnalysisInstrument::getAnalysisStatus, "1").set(AnalysisInstrument::getAnalysisResult, CommonUtils.getStackTraceAsString(e)).eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId).update();
            // The analysis id is put before "##" in the message so a caller can still reach the
            // failed record.
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * Serves the blank import template that matches the chosen chart type.
     */
    @Override
    public void downLoadTemplate(String paretoType, HttpServletResponse response) {
        LangeTransactionEnum fileNameEnum;
        LangeTransactionEnum fileNotFoundEnum;
        // Only "0" selects the plain template; any other value, including null, selects the
        // weighted one, whereas analysis treats only "1" as weighted.
        if ("0".equals(paretoType)) {
            fileNameEnum = LangeTransactionEnum.PARETO_IMPORT_TEMPLATE;
            fileNotFoundEnum = LangeTransactionEnum.PARETO_IMPORT_TEMPLATE_NOT_FOUND;
        } else {
            fileNameEnum = LangeTransactionEnum.WEIGHT_PARETO_IMPORT_TEMPLATE;
            fileNotFoundEnum = LangeTransactionEnum.WEIGHT_PARETO_IMPORT_TEMPLATE_NOT_FOUND;
        }
        ExcelImportUtils.downloadExcelTemplate(response, fileNameEnum, fileNotFoundEnum);
    }

    /**
     * Parses before uploading, so a sheet that fails validation is never stored.
     */
    @Override
    @HussarTransactional
    public Long paretoChartFileImport(MultipartFile file, String paretoType) {
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 是否权重帕累托图
        boolean isWeighted = "1".equals(paretoType);
        // 1. 先解析校验
        ParetoImportData importData = parseParetoExcel(file, isWeighted);
        // 2. 校验成功后才保存文件到OSS
        Long fileId = uploadFile(file);
        // 缓存表头/数据，导入2小时内可供查询，2小时后数据不可查询
        String cacheKey = "paretoChartImport" + fileId;
        // The key prefix must match the one read in loadOrCreateAnalysisData, or analysis cannot
        // find the imported rows.
        DefaultCacheUtil.put(cacheKey, importData, CommonConstant.CACHE_EXPIRE_TWO_HOURS);
        return fileId;
    }

    /**
     * Edits reload the existing record so its creator fields survive; new records get creator
     * fields from the current user.
     */
    private Long saveAnalysisInstrument(ParetoChartDTO dto) {
        AnalysisInstrument analysis = new AnalysisInstrument();
        if (HussarUtils.isNotEmpty(dto.getAnalysisInstrumentId())) {
            analysis = analysisInstrumentService.getById(dto.getAnalysisInstrumentId());
        } else {
            analysis.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysis.setCreateTime(LocalDateTime.now());
            analysis.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }
        analysis.setAnalysisInstrumentName(dto.getAnalysisInstrumentName());
        analysis.setAnalysisToolType(dto.getAnalysisToolType());
        analysis.setSourceType(dto.getSourceType());
        analysis.setFileId(dto.getFileId());
        // Status "2" marks the analysis as running until analysisParetoChart sets "0" or the
        // failure handler sets "1".
        analysis.setAnalysisStatus("2");
        analysis.setDelFlag("0");
        analysis.setLastTime(LocalDateTime.now());
        analysis.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysis.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        // For a new record, saveOrUpdate fills in the generated id that is returned next.
        analysisInstrumentService.saveOrUpdate(analysis);
        return analysis.getAnalysisInstrumentId();
    }

    /**
     * Keeps exactly one chart row per analysis by deleting earlier rows before inserting one that
     * carries only the type; its result is filled in after analysis.
     */
    private void saveParetoChart(String paretoType, Long analysisId) {
        // 先删除原有帕累托图表
        this.lambdaUpdate().eq(ParetoChart::getAnalysisInstrumentId, analysisId).remove();
        ParetoChart chart = new ParetoChart();
        chart.setAnalysisInstrumentId(analysisId);
        chart.setParetoType(paretoType);
        this.save(chart);
    }

    /**
     * 解析必要的参数及实例
     * @param dto dto
     * @param isWeighted 是否权重帕累托图
     * @param analysisId 实例id
     * @return 分析用数据
     */
    private List<ParetoItem> loadOrCreateAnalysisData(ParetoChartDTO dto, boolean isWeighted, Long analysisId) {
        // 是否需要持久化保存原始数据
        boolean needPersist = HussarUtils.isEmpty(dto.getAnalysisInstrumentId()) || Boolean.TRUE.equals(dto.getFileChange());
        // 获取缓存数据
        Long fileId = dto.getFileId();
        // needPersist is true for a new analysis or a changed file, the cases where the stored
        // data source is missing or stale and must be rebuilt from the cache.
        String cacheKey = "paretoChartImport" + fileId;
        ParetoImportData importData = DefaultCacheUtil.get(cacheKey, ParetoImportData.class);
        // 缓存数据存在，则使用缓存数据
        if (HussarUtils.isNotEmpty(importData) && HussarUtils.isNotEmpty(importData.getRows())) {
            // A cache hit for an unchanged file on an existing analysis is used as is, without
            // rewriting the stored data.
            if (needPersist) {
                // 持久化保存原始数据
                persistDataSource(isWeighted, analysisId, importData);
                // 更新fileId绑定
                if (HussarUtils.isNotEmpty(fileId)) {
                    // Binding the file to the analysis only happens when the rows are persisted,
                    // so an unchanged file keeps its existing binding.
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
            // Rows are returned as imported, with duplicates still present; analysisParetoChart
            // merges them.
            return importData.getRows();
        }
        // 缓存数据不存在，则从数据库读取，但是文件有变化，是禁止的
        if (needPersist) {
            // When the cache has expired for a new or changed import, the stored data would belong
            // to the old file or not exist, so the user must import again.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // Uses one() because persistDataSource keeps a single data source per analysis.
        ToolDataSource dbData = toolDataSourceService.lambdaQuery().eq(ToolDataSource::getAnalysisInstrumentId, analysisId).one();
        // A missing record or an empty JSON string is reported as missing data rather than
        // analysed as empty.
        if (HussarUtils.isEmpty(dbData) || HussarUtils.isEmpty(dbData.getToolDataItem())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // 转换数据为ParetoItem
        List<ToolDataItem> itemList = JsonUtil.parseArray(dbData.getToolDataItem(), ToolDataItem.class);
        // Rebuilds the rows from the stored cell list; this path has no cache and no upload to
        // work from.
        return parseToolDataSourceToParetoItem(itemList, isWeighted);
    }

    /**
     * 储存原始数据
     */
    private void persistDataSource(boolean isWeighted, Long analysisId, ParetoImportData importData) {
        // Flattens the import into cells: headers become row 1 with type "1" and columns 1 to n,
        // and data rows start at row 2 with type "0", defect in column 1, count in 2 and weight in
        // 3. For example, headers [Defect, Count] and row (Scratch, 5) give (1,"1",Defect,1),
        // (1,"1",Count,2), (2,"0",Scratch,1), (2,"0",5,2).
        List<String> headers = importData.getHeaders();
        List<ParetoItem> rows = importData.getRows();
        // 保存入库
        Long userId = BaseSecurityUtil.getUser().getUserId();
        String userName = BaseSecurityUtil.getUser().getUserName();
        LocalDateTime now = LocalDateTime.now();
        List<ToolDataItem> list = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            addToDataSourceList(headers.get(i), i + 1, 1, "1", list);
        }
        int rowIndex = 2;
        for (ParetoItem item : rows) {
            addToDataSourceList(item.getDefect(), 1, rowIndex, "0", list);
            // toPlainString avoids exponent notation such as 1E+3, keeping the stored text
            // readable.
            addToDataSourceList(item.getCount().toPlainString(), 2, rowIndex, "0", list);
            if (isWeighted) {
                addToDataSourceList(item.getWeight().toPlainString(), 3, rowIndex, "0", list);
            }
            rowIndex++;
        }
        ToolDataSource dataSource = new ToolDataSource();
        dataSource.setAnalysisInstrumentId(analysisId);
        dataSource.setToolDataItem(CommonUtils.toJsonArray(list));
        dataSource.setCreator(userId);
        dataSource.setCreatorName(userName);
        dataSource.setCreateTime(now);
        dataSource.setLastEditor(userId);
        dataSource.setLastEditorName(userName);
        dataSource.setLastTime(now);

        // Deleting first keeps only one data source per analysis, as the one() lookup requires.
        toolDataSourceService.lambdaUpdate().eq(ToolDataSource::getAnalysisInstrumentId, analysisId).remove();
        toolDataSourceService.save(dataSource);
    }

    /**
     * @param dbData     原始数据
     * @param isWeighted 是否加权计算
     */
    private static List<ParetoItem> parseToolDataSourceToParetoItem(List<ToolDataItem> dbData, boolean isWeighted) {
        // Reverses the layout written by persistDataSource: only type "0" cells are kept and
        // grouped by row, with each row sorted by column.
        if (HussarUtils.isEmpty(dbData)) {
            return Collections.emptyList();
        }
        // 2. 按行（sort）分组，并对每组数据按列（column）排序
        Map<Integer, List<ToolDataItem>> rowMap = dbData.stream() // 只取数据行
                .filter(ds -> "0".equals(ds.getType())).collect(Collectors.groupingBy(ToolDataItem::getSort, Collectors.collectingAndThen(Collectors.toList(), list -> {
                    // 在收集时，直接按列号排序，确保顺序正确
                    list.sort(Comparator.comparing(ToolDataItem::getColumn));
                    // Sorting by column makes list positions 0, 1 and 2 line up with defect, count
                    // and weight in the mapping below.
                    return list;
                })));
        // 3. 转换每一行组数据为ParetoItem对象
        if (rowMap.isEmpty()) {
            return Collections.emptyList();
        }
        // 4. 按行号（sort）排序并转换为ParetoItem列表
        return rowMap.entrySet().stream().sorted(Map.Entry.comparingByKey()) // 按sort行号升序排序
                .map(entry -> {
                    // Assumes every data row has at least two cells, or three when weighted, as
                    // persistDataSource writes them.
                    List<ToolDataItem> cols = entry.getValue();
                    String defect = cols.get(0).getValue(); // 第一列为缺陷名
                    BigDecimal count = Calc.getBigDecimal(cols.get(1).getValue());
                    // Weight is read only in weighted mode; otherwise it is null, which
                    // getWeightedValue never reads for unweighted charts.
                    BigDecimal weight = isWeighted ? Calc.getBigDecimal(cols.get(2).getValue()) : null;
                    return new ParetoItem(defect, count, weight);
                }).collect(Collectors.toList());
    }

    /**
     * 添加保存数据
     */
    private static void addToDataSourceList(String dataValue, int column, int rowIndex, String fieldType, List<ToolDataItem> list) {
        // The constructor takes the row first and the column last; swapping them would scramble
        // the stored grid.
        ToolDataItem dataItem = new ToolDataItem(rowIndex, fieldType, dataValue, column);
        list.add(dataItem);
    }

    /**
     * Merges duplicate defects, ranks them by value and stores frequency, percentage and
     * cumulative percentage; an empty list returns without touching either record.
     */
    @Override
    public void analysisParetoChart(boolean isWeighted, List<ParetoItem> items, Long analysisId) {
        if (HussarUtils.isEmpty(items)) {
            return;
        }
        // 去重
        Map<String, ParetoItem> grouped = items.stream().collect(Collectors.toMap(ParetoItem::getDefect, item -> {
                    // Each entry keeps only its value, count or count times weight, in the count
                    // slot. For example, A (3, weight 2) and A (1, weight 1) merge to A with 7.
                    BigDecimal weighted = getWeightedValue(item, isWeighted);
                    return new ParetoItem(item.getDefect(), weighted, null);
                },
                // 同一个defect的多条记录，累加加权值
                (first, second) -> {
                    // Both sides already hold weighted values, so merging is a plain sum and never
                    // reapplies a weight.
                    BigDecimal mergedWeighted = first.getCount().add(second.getCount());
                    return new ParetoItem(first.getDefect(), mergedWeighted, null);
                }));
        // 将Map转换为List
        items = new ArrayList<>(grouped.values());
        // 计算加权总和
        BigDecimal totalWeightedSum = items.stream().map(ParetoItem::getCount).reduce(BigDecimal.ZERO, BigDecimal::add);
        // 按加权值降序排序
        items.sort(Comparator.comparing(ParetoItem::getCount)
                // 降序
                .reversed()
                // 字符串自然排序（升序）
                .thenComparing(ParetoItem::getDefect, Comparator.naturalOrder()));
        // 计算百分比
        List<BigDecimal> percentages = items.stream().map(item -> totalWeightedSum.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : item.getCount().divide(totalWeightedSum, 10, RoundingMode.HALF_UP)).collect(Collectors.toList());
        // 计算累积百分比
        List<BigDecimal> accumulates = new ArrayList<>();
        // Percentages are shares of the total at 10 decimal places with HALF_UP; a zero total
        // gives every item zero instead of dividing by zero.
        BigDecimal cumulative = BigDecimal.ZERO;
        // 逐个累加，最后一个强制为1
        for (int i = 0; i < percentages.size(); i++) {
            cumulative = cumulative.add(percentages.get(i));
            // The last entry is set to exactly 1 so rounding cannot leave the curve short of 100.
            // Three equal items give 0.3333333333 each, which would sum to 0.9999999999 rather
            // than 1.
            if (i == percentages.size() - 1) {
                accumulates.add(BigDecimal.ONE);
            } else {
                accumulates.add(cumulative);
            }
        }
        List<ParetoResultVO> chartList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ParetoItem item = items.get(i);
            // Shares become percentages here and are then passed to Calc.tidyDecimal with 2 and
            // true before being turned into text.
            BigDecimal percentage = percentages.get(i).multiply(BigDecimal.valueOf(100));
            BigDecimal accumulate = accumulates.get(i).multiply(BigDecimal.valueOf(100));
            ParetoResultVO resultVO = new ParetoResultVO();
            resultVO.setDefectItem(item.getDefect());
            // In weighted mode the reported frequency is the weighted sum, not the raw count.
            resultVO.setFrequency(item.getCount().toPlainString());
            resultVO.setPercentage(Calc.tidyDecimal(percentage, 2, true).toPlainString());
            resultVO.setAccumulate(Calc.tidyDecimal(accumulate, 2, true).toPlainString());
            chartList.add(resultVO);
        }
        String paretoResult = CommonUtils.toJsonArray(chartList);
        // Success clears any stack trace left by an earlier failed run of the same analysis.
        analysisInstrumentService.lambdaUpdate().set(AnalysisInstrument::getAnalysisStatus, "0").set(AnalysisInstrument::getAnalysisResult, "").eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId).update();
        // Updates the chart row created by saveParetoChart; no row is inserted here.
        this.lambdaUpdate().set(ParetoChart::getParetoResult, paretoResult).eq(ParetoChart::getAnalysisInstrumentId, analysisId).update();
    }

    /**
     * 解析帕累托导入 Excel 文件
     *
     * @param file 上传的 Excel 文件
     * @param isWeighted 是否权重帕累托图
     * @return 解析后的表头与数据
     */
    private static ParetoImportData parseParetoExcel(MultipartFile file, boolean isWeighted) {
        // Reads only the first sheet, with row 0 as headers and data from row 1 onward; columns
        // beyond the expected two or three are ignored.
        try {
            try (InputStream is = file.getInputStream();
                 Workbook workbook = WorkbookFactory.create(is)) {
                Sheet sheet = workbook.getSheetAt(0);
                // 校验数据列格式（第2列：频数 必须为数字，第3列：权重 必须为数字）
                int[] columnsToValidate = isWeighted ? new int[]{1, 2} : new int[]{1};
                // Column indexes start at 0, so 1 is the count and 2 the weight; numbers are
                // checked from row 1 in NON_NEGATIVE mode before any row is parsed.
                ExcelImportUtils.validateExcelColumnFormats(sheet, 1, NumberValidationMode.NON_NEGATIVE, columnsToValidate);
                int expectedColCount = isWeighted ? 3 : 2;
                Row headerRow = sheet.getRow(0);
                if (headerRow == null) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                }
                List<String> headers = new ArrayList<>();
                // 校验列头
                for (int i = 0; i < expectedColCount; i++) {
                    Cell cell = headerRow.getCell(i);
                    // Each expected header cell must be present and non-blank after trimming; the
                    // header texts are kept for persistDataSource.
                    String header = ExcelImportUtils.getCellStringValue(cell).trim();
                    // 列头不能为空
                    if (HussarUtils.isEmpty(header)) {
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                    }
                    headers.add(header);
                }
                ParetoImportData importData = new ParetoImportData();
                importData.setHeaders(headers);
                List<ParetoItem> items = new ArrayList<>();
                // 遍历数据行（从第2行开始，即索引1）
                for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    // Missing rows are skipped, so gaps in the sheet do not end parsing.
                    if (row == null) {
                        continue;
                    }
                    // 解析各列
                    Cell defectCell = row.getCell(0);
                    Cell countCell = row.getCell(1);
                    Cell weightCell = isWeighted ? row.getCell(2) : null;
                    String defect = ExcelImportUtils.getCellStringValue(defectCell).trim();
                    // Rows with a blank defect, count or, when weighted, weight are dropped rather
                    // than rejected.
                    if (HussarUtils.isEmpty(defect)) {
                        //  缺陷名称为空，跳过此行（防止某些操作将数据清空，导致校验与解析的数据行不符）
                        continue;
                    }
                    String countStr = ExcelImportUtils.getCellStringValue(countCell).trim();
                    if (HussarUtils.isEmpty(countStr)) {
                        //  频数为空，跳过此行（防止某些操作将数据清空，导致校验与解析的数据行不符）
                        continue;
                    }
                    BigDecimal count = Calc.getBigDecimal(countStr);
                    BigDecimal weight = null;
                    if (isWeighted) {
                        String weightStr = ExcelImportUtils.getCellStringValue(weightCell).trim();
                        if (HussarUtils.isEmpty(weightStr)) {
                            //  权重为空，跳过此行（防止某些操作将数据清空，导致校验与解析的数据行不符）
                            continue;
                        }
                        weight = Calc.getBigDecimal(weightStr);
                    }
                    items.add(new ParetoItem(defect, count, weight));
                }
                // A sheet whose data rows are all blank or skipped is rejected, so a cache entry
                // always holds at least one row.
                if (HussarUtils.isEmpty(items)) {
                    // 无有效数据
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_PARETO_NO_VALID_DATA));
                }
                importData.setRows(items);
                return importData;
            }
        } catch (HussarException he) {
            // 直接透传已映射的提示，避免二次包装
            throw he;
        } catch (Exception e) {
            // Any other error, such as an unreadable workbook, is wrapped with the import failure
            // text plus its own message.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 上传并保存文件到OSS
     * @param file 上传的Excel文件
     * @return 文件ID
     */
    private Long uploadFile(MultipartFile file) {
        // Returns the uploaded file id, which becomes the cache key suffix and later the analysis
        // file id.
        try {
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            // A failed response or missing data throws inside the try, so the catch below wraps it
            // again with the same text.
            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }
            return response.getData().getId();
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }

    /**
     * A missing weight counts as 1, so a weighted item without a weight contributes its plain
     * count.
     */
    private static BigDecimal getWeightedValue(ParetoItem item, boolean isWeighted) {
        if (!isWeighted) {
            return item.getCount();
        }
        BigDecimal weight = Optional.ofNullable(item.getWeight()).orElse(BigDecimal.ONE);
        return item.getCount().multiply(weight);
    }
}
