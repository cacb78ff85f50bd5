/*
 * Runs histogram analysis for an analysis-tool record from imported Excel data.
 * histogramChartFileImport parses a one-column sheet into a header and decimal values, uploads the
 * file, and caches the parsed data under a key built from the returned file id.
 * histogramChartAnalysis must then be called with that file id. It saves or updates the
 * AnalysisInstrument and resets its HistogramChart row. It takes the data from the cache, storing
 * it as ToolDataSource items when needed, or else from previously stored items, and then writes
 * the computed histogram JSON. The record's status is set to "2" before analysis, "0" after
 * success and "1" with a stack trace on failure.
 */
package com.garnedor.spc.core.analysisInstrument.histogram.service.impl;

import static com.garnedor.spc.core.common.util.LangeTransactionUtil.formatMessage;
import static com.garnedor.spc.core.common.util.LangeTransactionUtil.transactionString;

import com.alibaba.fastjson.JSON;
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
import com.garnedor.spc.core.analysisInstrument.histogram.dao.HistogramChartMapper;
import com.garnedor.spc.core.analysisInstrument.histogram.dto.HistogramChartDTO;
import com.garnedor.spc.core.analysisInstrument.histogram.model.HistogramChart;
import com.garnedor.spc.core.analysisInstrument.histogram.service.HistogramChartService;
import com.garnedor.spc.core.analysisInstrument.histogram.vo.HistogramImportData;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.quantity.HistogramPlotUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * 直方图服务类
 * </p>
 *
 */
@Service("analysisInstrument.histogram.HistogramChartServiceImpl")
@HussarTokenDs
public class HistogramChartServiceImpl extends HussarServiceImpl<HistogramChartMapper, HistogramChart> implements HistogramChartService {

    /**
     * 日志记录器
     */
    private static final Logger logger = LoggerFactory.getLogger(HistogramChartServiceImpl.class);

    /**
     * 附件管理模型接口服务
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * 分析工具数据源服务接口
     */
    @Autowired
    private IToolDataSourceService toolDataSourceService;

    /**
     * 分析工具服务接口
     */
    @Autowired
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * 直方图分析结果
     *
     * @param histogramChartDTO dto
     * @return analysisWorkId
     */
    @Override
    public Long histogramChartAnalysis(HistogramChartDTO histogramChartDTO) {
        // The file id is required because it forms the cache key under which the import step left
        // the parsed data.
        if (HussarUtils.isEmpty(histogramChartDTO) || HussarUtils.isEmpty(histogramChartDTO.getFileId())) {
            throw new HussarException(transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        // Saved before the try so the record id exists for the failure update in the catch block.
        Long analysisId = saveAnalysisInstrument(histogramChartDTO);
        // Replaces any earlier histogram row with an empty one; the analysis step later fills its
        // result by analysis id.
        saveHistogramChart(analysisId);
        // Loading the data, from the cache or from stored items, and computing the histogram both
        // run inside the try, so their exceptions reach the status update below.
        try {
            HistogramImportData histogramImportData = loadOrCreateAnalysisData(histogramChartDTO, analysisId);
            analysisHistogramChart(histogramImportData, analysisId);
            return analysisId;
        } catch (Exception e) {
            // Any failure in loading or analysing sets the record's status to "1" and stores the
            // full stack trace as its result.
            analysisInstrumentService.lambdaUpdate()
                    .set(AnalysisInstrument::getAnalysisStatus, "1")
                    .set(AnalysisInstrument::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId)
                    .update();
            // The message starts with the analysis id, followed by "##" and the localized failure
            // text, so the caller still learns which record was created.
            throw new HussarException(analysisId + "##" + transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 文件导入模板下载
     *
     * @param response 响应
     */
    @Override
    public void downLoadTemplate(HttpServletResponse response) {
        // Delegates entirely to ExcelImportUtils, passing the template key and the message key
        // used when the template is missing.
        ExcelImportUtils.downloadExcelTemplate(response,
                LangeTransactionEnum.HISTOGRAM_IMPORT_TEMPLATE,
                LangeTransactionEnum.HISTOGRAM_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 文件导入
     *
     * @param file 文件
     * @return 文件id
     */
    @Override
    @HussarTransactional
    public Long histogramChartFileImport(MultipartFile file) {
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // Parsing runs before the upload, so a malformed sheet is rejected before any file is
        // stored.
        HistogramImportData histogramImportData = parseHistogramExcel(file);
        Long fileId = uploadFile(file);
        // Must match the key built in loadOrCreateAnalysisData; for file id 42 the key is
        // "histogramChartImport42".
        String key = "histogramChartImport" + fileId;
        // Caches the parsed data with an expiry argument of 2*60*60 = 7200; an analysis request
        // made after the entry expires finds no cached data.
        DefaultCacheUtil.put(key, histogramImportData, 2 * 60 * 60L);
        return fileId;
    }

    /**
     * 保存分析工具基本信息
     *
     * @param histogramChartDTO dto
     * @return analysisWorkId
     */
    private Long saveAnalysisInstrument(HistogramChartDTO histogramChartDTO) {
        AnalysisInstrument analysis = new AnalysisInstrument();
        // With an id, the existing record is loaded and its creator fields are kept; without one,
        // a new record takes its creator and creation time from the current user.
        if (HussarUtils.isNotEmpty(histogramChartDTO.getAnalysisInstrumentId())) {
            analysis = analysisInstrumentService.getById(histogramChartDTO.getAnalysisInstrumentId());
        } else {
            analysis.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysis.setCreateTime(LocalDateTime.now());
            analysis.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }
        analysis.setAnalysisInstrumentName(histogramChartDTO.getAnalysisInstrumentName());
        analysis.setAnalysisToolType(histogramChartDTO.getAnalysisToolType());
        analysis.setSourceType(histogramChartDTO.getSourceType());
        analysis.setFileId(histogramChartDTO.getFileId());
        // Status "2" is written on every run before analysis starts; only analysisHistogramChart
        // or the failure handler change it afterwards.
        analysis.setAnalysisStatus("2");
        analysis.setDelFlag("0");
        analysis.setLastTime(LocalDateTime.now());
        analysis.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysis.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        // For a new record this relies on saveOrUpdate writing the generated id back into the
        // entity, which the next line returns.
        analysisInstrumentService.saveOrUpdate(analysis);
        return analysis.getAnalysisInstrumentId();
    }

    /**
     * 保存直方图分析信息
     *
     * @param analysisId 分析id
     */
    private void saveHistogramChart(Long analysisId) {
        // Deleting first keeps a rerun of the same analysis from adding a second histogram row.
        lambdaUpdate().eq(HistogramChart::getAnalysisInstrumentId, analysisId).remove();
        HistogramChart histogramChart = new HistogramChart();
        histogramChart.setAnalysisInstrumentId(analysisId);
        save(histogramChart);
    }

    /**
     * 加载或创建分析数据
     *
     * @param histogramChartDTO dto
     * @param analysisId        analysisId
     * @return HistogramImportData
     */
    private HistogramImportData loadOrCreateAnalysisData(HistogramChartDTO histogramChartDTO, Long analysisId) {
        // Data must be stored again when the analysis is new or the DTO flags a changed file; a
        // null fileChange counts as unchanged.
        boolean needPersist = HussarUtils.isEmpty(histogramChartDTO.getAnalysisInstrumentId())
                || Boolean.TRUE.equals(histogramChartDTO.getFileChange());
        Long fileId = histogramChartDTO.getFileId();
        String key = "histogramChartImport" + fileId;
        HistogramImportData histogramImportData = DefaultCacheUtil.get(key, HistogramImportData.class);
        // A cache hit with values is used directly; the import step caches only after a successful
        // parse, but the entry may have expired.
        if (HussarUtils.isNotEmpty(histogramImportData) && HussarUtils.isNotEmpty(histogramImportData.getValues())) {
            if (needPersist) {
                persistDataSource(analysisId, histogramImportData);
                if (HussarUtils.isNotEmpty(fileId)) {
                    // Attaches the uploaded file to this analysis record as its business id.
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
            return histogramImportData;
        }
        // A new or changed-file analysis has nothing stored that matches the file, so a cache miss
        // here is an error.
        if (needPersist) {
            throw new HussarException(transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // Otherwise the analysis is rerun from the data source items saved by an earlier
        // persistDataSource call for this analysis id.
        ToolDataSource toolDataSource = toolDataSourceService.lambdaQuery()
                .eq(ToolDataSource::getAnalysisInstrumentId, analysisId)
                .one();
        if (HussarUtils.isEmpty(toolDataSource) || HussarUtils.isEmpty(toolDataSource.getToolDataItem())) {
            throw new HussarException(transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        List<ToolDataItem> dbData = JsonUtil.parseArray(toolDataSource.getToolDataItem(), ToolDataItem.class);
        return parseToolDataSourceToHistogramImportData(dbData);
    }

    /**
     * 持久化数据源
     *
     * @param analysisId        分析结果id
     * @param histogramImportData 直方图数据
     */
    private void persistDataSource(Long analysisId, HistogramImportData histogramImportData) {
        List<String> headers = histogramImportData.getHeaders();
        List<BigDecimal> values = histogramImportData.getValues();
        Long userId = BaseSecurityUtil.getUser().getUserId();
        String userName = BaseSecurityUtil.getUser().getUserName();
        LocalDateTime now = LocalDateTime.now();
        List<ToolDataItem> list = new ArrayList<>();

        // 写入标题（第1行）
        for (int i = 0; i < headers.size(); i++) {
            // Header items get row 1, type "1" and columns 1..n in list order.
            addToDataSourceList(headers.get(i), i + 1, 1, "1", list);
        }

        // 写入数据值（从第2行开始）
        int rowIndex = 2;
        // Each value becomes a type "0" item in column 1 on its own row, starting at row 2. For
        // headers ["Diameter"] and values [1.2, 1.5] the items are (row 1, col 1, "1",
        // "Diameter"), (row 2, col 1, "0", "1.2") and (row 3, col 1, "0", "1.5").
        for (java.math.BigDecimal value : values) {
            // toPlainString writes the value without exponent notation.
            addToDataSourceList(value.toPlainString(), 1, rowIndex, "0", list);
            rowIndex++;
        }

        ToolDataSource toolDataSource = new ToolDataSource();
        toolDataSource.setAnalysisInstrumentId(analysisId);
        toolDataSource.setToolDataItem(CommonUtils.toJsonArray(list));
        toolDataSource.setCreator(userId);
        toolDataSource.setCreatorName(userName);
        toolDataSource.setCreateTime(now);
        toolDataSource.setLastEditor(userId);
        toolDataSource.setLastEditorName(userName);
        toolDataSource.setLastTime(now);
        // Old items for the analysis are removed just before the save, so the later lookup by
        // analysis id finds a single record.
        toolDataSourceService.lambdaUpdate().eq(ToolDataSource::getAnalysisInstrumentId, analysisId).remove();
        toolDataSourceService.save(toolDataSource);
    }

    /**
     * 将分析工具数据源记录转换为Excel数据格式
     *
     * @param dbData 动态数据项列表
     * @return HistogramImportData
     */
    private static HistogramImportData parseToolDataSourceToHistogramImportData(List<ToolDataItem> dbData) {
        // Reverses persistDataSource: headers are type "1" items ordered by column, and values are
        // type "0" items ordered by their sort field and converted back with Calc.getBigDecimal.
        HistogramImportData result = new HistogramImportData();
        // Empty input yields empty, non-null lists rather than null fields.
        if (HussarUtils.isEmpty(dbData)) {
            result.setHeaders(new ArrayList<>());
            result.setValues(new ArrayList<>());
            return result;
        }

        // 提取列数（标题）：type='1' 的项
        List<String> headers = dbData.stream()
                .filter(ds -> "1".equals(ds.getType()))
                .sorted(Comparator.comparing(ToolDataItem::getColumn))
                .map(ToolDataItem::getValue)
                .collect(Collectors.toList());
        result.setHeaders(headers);

        // 提取行数据（数据值）：type='0' 的项
        List<java.math.BigDecimal> values = dbData.stream()
                .filter(ds -> "0".equals(ds.getType()))
                .sorted(Comparator.comparing(ToolDataItem::getSort))
                .map(item -> Calc.getBigDecimal(item.getValue()))
                .collect(Collectors.toList());
        result.setValues(values);

        return result;
    }

    /**
     * 分析直方图图表
     *
     * @param histogramImportData 导入数据
     * @param analysisId          分析id
     */
    private void analysisHistogramChart(HistogramImportData histogramImportData, Long analysisId) {
        List<BigDecimal> values = histogramImportData.getValues();
        List<String> headers = histogramImportData.getHeaders();

        // With no values the method returns without touching the status or the histogram row,
        // leaving both as they were saved before analysis.
        if (HussarUtils.isEmpty(values)) {
            return;
        }

        // 获取横坐标名称：从头数第一个数据的字段名称
        String xAxisName = headers.size() > 0 ? headers.get(0) : "检测值";

        // 计算直方图数据
        Map<String, Object> histogramResult = HistogramPlotUtil.calculateHistogram(values);

        // 构建最终结果（包含原始数据）
        Map<String, Object> result = new HashMap<>();
        result.put("lastData", values);  // 原始数据
        result.put("xAxisName", xAxisName);  // 横坐标名称
        // Only these five statistics are copied from the output of calculateHistogram; any other
        // keys it returns are dropped.
        result.put("mean", histogramResult.get("mean"));
        result.put("stdDev", histogramResult.get("stdDev"));
        result.put("n", histogramResult.get("n"));
        result.put("bins", histogramResult.get("bins"));
        result.put("normalCurve", histogramResult.get("normalCurve"));

        // After the result is serialized, the record status becomes "0" with an empty result text,
        // and the histogram row matched by analysis id receives the JSON.
        String histogramResultJson = JSON.toJSONString(result);

        // 更新分析工具状态
        analysisInstrumentService.lambdaUpdate()
                .set(AnalysisInstrument::getAnalysisStatus, "0")
                .set(AnalysisInstrument::getAnalysisResult, "")
                .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId)
                .update();

        // 更新直方图结果
        lambdaUpdate()
                .set(HistogramChart::getHistograResult, histogramResultJson)
                .eq(HistogramChart::getAnalysisInstrumentId, analysisId)
                .update();
    }

    /**
     * 解析直方图Excel文件
     *
     * @param file Excel文件
     * @return HistogramImportData
     */
    private static HistogramImportData parseHistogramExcel(MultipartFile file) {
        // try-with-resources closes both the stream and the workbook on every exit, including the
        // validation exceptions thrown below.
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {

            // Only the first sheet is read.
            Sheet sheet = workbook.getSheetAt(0);

            // 读取标题行：尝试第0行和第1行
            // 判断第2行（索引1）是否是数字来决定使用哪一行作为标题
            int headerRowIndex = 1; // 默认使用第1行作为标题
            int dataStartIndex = 2; // 默认从第2行开始读取数据

            // Header row detection: if column 0 of row index 1 parses as a number (say "12.5"),
            // row 0 is the header and data starts at index 1. Otherwise, such as when a title line
            // sits above the header, the header is at index 1 and data starts at index 2.
            Row secondRow = sheet.getRow(1);
            if (secondRow != null) {
                Cell cell0 = secondRow.getCell(0);
                String val0 = ExcelImportUtils.getCellStringValue(cell0).trim();
                // 如果第2行（索引1）是数字，说明第1行（索引0）才是标题
                if (isNumericValue(val0)) {
                    headerRowIndex = 0;
                    dataStartIndex = 1;
                }
            }

            Row headerRow = sheet.getRow(headerRowIndex);
            if (headerRow == null) {
                throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            // 校验列数必须为1（只计算非空单元格）
            int nonEmptyHeaderCount = 0;
            // Counts the non-blank cells in the header row; any count other than exactly one is
            // rejected as a wrong column count.
            for (int i = 0; i <= headerRow.getLastCellNum(); i++) {
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell);
                if (HussarUtils.isNotEmpty(header) && !header.trim().isEmpty()) {
                    nonEmptyHeaderCount++;
                }
            }

            if (nonEmptyHeaderCount != 1) {
                throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_HISTOGRAM_COLUMN_COUNT_ERROR));
            }

            // 读取标题（只允许1个）：从第0列读取
            List<String> headers = new ArrayList<>();
            // The single header must sit in column 0; a header placed in another column passes the
            // count check but fails here.
            Cell headerCell = headerRow.getCell(0);
            String header = ExcelImportUtils.getCellStringValue(headerCell).trim();
            if (HussarUtils.isEmpty(header)) {
                throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            headers.add(header);

            // 读取数据值（从数据开始行到最后一行）：只读取第0列
            List<java.math.BigDecimal> values = new ArrayList<>();
            // Blank rows and blank cells are skipped; the bound is inclusive because getLastRowNum
            // is the index of the last row.
            for (int i = dataStartIndex; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    Cell cell = row.getCell(0);
                    String valueStr = ExcelImportUtils.getCellStringValue(cell).trim();
                    if (!HussarUtils.isEmpty(valueStr)) {
                        java.math.BigDecimal value;
                        try {
                            // A parse exception and an empty parse result are both reported with
                            // the 1-based sheet row, so index 4 is reported as row 5.
                            value = Calc.getBigDecimal(valueStr);
                        } catch (Exception e) {
                            int excelRowNum = i + 1;
                            throw new HussarException(formatMessage(
                                    LangeTransactionEnum.IMPORT_HISTOGRAM_INVALID_NUMBER, excelRowNum));
                        }
                        if (HussarUtils.isEmpty(value)) {
                            int excelRowNum = i + 1;
                            throw new HussarException(formatMessage(
                                    LangeTransactionEnum.IMPORT_HISTOGRAM_INVALID_NUMBER, excelRowNum));
                        }
                        values.add(value);
                    }
                }
            }

            HistogramImportData importData = new HistogramImportData();
            importData.setHeaders(headers);
            importData.setValues(values);
            return importData;

        } catch (HussarException he) {
            // Validation errors pass through unchanged so their specific messages are not wrapped
            // in the generic import-failed text.
            throw he;
        } catch (Exception e) {
            // Any other failure, such as an unreadable file, is wrapped with the import-failed
            // text plus the original message and cause.
            throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 判断字符串是否为数字
     *
     * @param str 字符串
     * @return 是否为数字
     */
    private static boolean isNumericValue(String str) {
        // Blank or whitespace-only text is not numeric; otherwise a value counts as numeric
        // exactly when Calc.getBigDecimal returns without throwing.
        if (HussarUtils.isEmpty(str) || str.trim().isEmpty()) {
            return false;
        }
        try {
            Calc.getBigDecimal(str.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 构建数据源记录
     *
     * @param dataValue 数据值
     * @param column    列号
     * @param rowIndex  行号
     * @param fieldType 字段类型 0-数据 1-标题
     * @param list      数据源记录列表
     */
    private static void addToDataSourceList(String dataValue, int column, int rowIndex, String fieldType,
                                            List<ToolDataItem> list) {
        // Argument order is row, type, value, column, as the constructor call here passes them.
        ToolDataItem dataItem = new ToolDataItem(rowIndex, fieldType, dataValue, column);
        list.add(dataItem);
    }

    /**
     * 文件上传
     *
     * @param file 原始文件
     * @return 上传文件id
     */
    private Long uploadFile(MultipartFile file) {
        try {
            // Uploads the raw file with a null second argument and returns the new attachment id
            // on success.
            ApiResponse<AttachmentManagerModelApiVo> uploadResult = attachmentManagerApiService.uploadFileWithDrag(file, null);
            if (uploadResult.isSuccess() && uploadResult.getData() != null) {
                return uploadResult.getData().getId();
            }
            throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_FAILED));
        } catch (Exception e) {
            // This catch also receives the HussarException thrown just above, so every failure,
            // including an unsuccessful response, ends as an import-failed exception carrying a
            // cause.
            throw new HussarException(transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }

}
