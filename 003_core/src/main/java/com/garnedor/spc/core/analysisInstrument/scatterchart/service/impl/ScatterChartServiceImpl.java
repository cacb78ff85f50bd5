/*
 * Imports a two-column Excel sheet of X/Y measurements, caches the parsed points under a key built
 * from the uploaded file's id, and later runs a polynomial regression over them to store a
 * scatter-chart result. The import path is scatterChartFileImport, then parseScatterExcel, then
 * uploadFile, then the cache. The analysis path saves the analysis record, resets the chart row,
 * loads points from that cache or from the persisted ToolDataSource items, and writes the
 * regression JSON. The cache key "scatterChartImport" plus file id links the two paths, so a first
 * analysis must follow an import within the cache lifetime. The record's status is set to "2" on
 * save, "0" after a stored result and "1" with a stack trace when analysis throws.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart.service.impl;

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
import com.garnedor.spc.core.analysisInstrument.scatterchart.dao.ScatterChartMapper;
import com.garnedor.spc.core.analysisInstrument.scatterchart.dto.ScatterChartDTO;
import com.garnedor.spc.core.analysisInstrument.scatterchart.model.ScatterChart;
import com.garnedor.spc.core.analysisInstrument.scatterchart.service.ScatterChartService;
import com.garnedor.spc.core.analysisInstrument.scatterchart.vo.ScatterImportData;
import com.garnedor.spc.core.analysisInstrument.scatterchart.vo.ScatterItem;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.quantity.ScatterPlotUtil;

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
 * 散点图统
 */
@Service("analysisInstrument.scatterchart.ScatterChartServiceImpl")
@HussarTokenDs
public class ScatterChartServiceImpl extends HussarServiceImpl<ScatterChartMapper, ScatterChart> implements ScatterChartService {

    private static final Logger logger = LoggerFactory.getLogger(ScatterChartServiceImpl.class);

    /**
     * Uploads the imported file and later links its file id to the analysis id.
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Holds the stored header and data cells per analysis, read when re-analysing without a new
     * file.
     */
    @Autowired
    private IToolDataSourceService toolDataSourceService;

    /**
     * Owns the analysis record whose status and result text this class sets.
     */
    @Autowired
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * 散点图分析处理
     *
     * @param dto 散点图分析DTO
     * @return 分析工具ID
     */
    @Override
    public Long scatterChartAnalysis(ScatterChartDTO dto) {
        // A file id is required even when re-analysing from stored data, because it is also copied
        // onto the analysis record.
        if (HussarUtils.isEmpty(dto) || HussarUtils.isEmpty(dto.getFileId())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }

        //保存分析工具主信息
        Long analysisId = saveAnalysisInstrument(dto);
        //初始化/更新散点图信息
        saveScatterChart(analysisId);
        // The record and chart row are saved before the try, so the catch can mark that record as
        // failed; errors from those two saves are not caught here.
        try {
            //加载或创建分析数据
            ScatterImportData importData = loadOrCreateAnalysisData(dto, analysisId);
            //生成散点图分析结果
            analysisScatterChart(importData, analysisId, dto.getRegressionType());
            return analysisId;
        } catch (Exception e) {
            //记录分析失败
            analysisInstrumentService.lambdaUpdate()
                    .set(AnalysisInstrument::getAnalysisStatus, "1")
                    .set(AnalysisInstrument::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId)
                    .update();
            // The analysis id is placed before "##" in the localized failure message, while the
            // full stack trace has already been written to the record.
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 下载散点图模板
     */
    @Override
    public void downLoadTemplate(HttpServletResponse response) {
        ExcelImportUtils.downloadExcelTemplate(response, LangeTransactionEnum.SCATTER_IMPORT_TEMPLATE, LangeTransactionEnum.SCATTER_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 文件数据导入
     *
     * @param file 文件
     * @return 文件id
     */
    @Override
    @HussarTransactional
    public Long scatterChartFileImport(MultipartFile file) {
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }

        // Parsing runs before the upload, so an invalid sheet is rejected without storing any
        // file.
        ScatterImportData importData = parseScatterExcel(file);
        Long fileId = uploadFile(file);
        // Same key format is read back in loadOrCreateAnalysisData; file id 42 gives
        // "scatterChartImport42".
        String cacheKey = "scatterChartImport" + fileId;
        DefaultCacheUtil.put(cacheKey, importData, CommonConstant.CACHE_EXPIRE_TWO_HOURS);
        return fileId;
    }

    /**
     * 保存分析工具主信息
     */
    private Long saveAnalysisInstrument(ScatterChartDTO dto) {
        AnalysisInstrument analysis = new AnalysisInstrument();
        // With an id, the existing record is loaded and its creator fields are kept; otherwise
        // only a new record gets creator and create-time values.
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
        // Status "2" stays until analysisScatterChart sets "0" or the failure handler sets "1".
        analysis.setAnalysisStatus("2");
        analysis.setDelFlag("0");
        analysis.setLastTime(LocalDateTime.now());
        analysis.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysis.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        // The id returned next is read from the entity after saving, so for a new record it
        // depends on the save filling in the generated key.
        analysisInstrumentService.saveOrUpdate(analysis);
        return analysis.getAnalysisInstrumentId();
    }

    /**
     * 保存散点图信息
     */
    private void saveScatterChart(Long analysisId) {
        // Any earlier chart rows for this analysis are deleted before one empty row is inserted,
        // which the final result update then fills.
        lambdaUpdate().eq(ScatterChart::getAnalysisInstrumentId, analysisId).remove();
        ScatterChart chart = new ScatterChart();
        chart.setAnalysisInstrumentId(analysisId);
        save(chart);
    }

    /**
     * 加载或创建分析数据
     * 有文件缓存则优先使用缓存文件,没有则使用数据源表内的数据进行分析
     */
    private ScatterImportData loadOrCreateAnalysisData(ScatterChartDTO dto, Long analysisId) {
        // 新建（无analysisInstrumentId）或文件已变更时，需要持久化数据源
        boolean needPersist = HussarUtils.isEmpty(dto.getAnalysisInstrumentId()) || Boolean.TRUE.equals(dto.getFileChange());
        // needPersist is true for a new analysis or when the caller flags a changed file.
        Long fileId = dto.getFileId();
        String cacheKey = "scatterChartImport" + fileId;
        ScatterImportData importData = DefaultCacheUtil.get(cacheKey, ScatterImportData.class);

        // A cache hit needs a non-empty row list; an entry with no rows is treated like a miss.
        if (HussarUtils.isNotEmpty(importData) && HussarUtils.isNotEmpty(importData.getRows())) {
            // 从缓存获取数据，根据条件决定是否持久化
            if (needPersist) {
                // Only new analyses or changed files write the cached points to the data source
                // table and bind the attachment to this analysis.
                persistDataSource(analysisId, importData);
                if (HussarUtils.isNotEmpty(fileId)) {
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
            // On a re-analysis with an unchanged file, cached rows are used as they are and
            // nothing is stored again.
            return importData;
        }

        // 缓存为空，根据条件决定是否抛出异常
        if (needPersist) {
            // A new analysis or changed file has no stored data to fall back on, so a missing or
            // expired cache entry ends the analysis with an error.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }

        // analysisInstrumentId不为空且fileChange=false，从数据库查询
        ToolDataSource dbData = toolDataSourceService.lambdaQuery().eq(ToolDataSource::getAnalysisInstrumentId, analysisId).one();
        // Reached only for an existing analysis with an unchanged file; the stored JSON must be
        // present.
        if (HussarUtils.isEmpty(dbData) || HussarUtils.isEmpty(dbData.getToolDataItem())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }

        // The items are the header and data cells written by persistDataSource, turned back into
        // points below.
        List<ToolDataItem> itemList = JsonUtil.parseArray(dbData.getToolDataItem(), ToolDataItem.class);
        return parseToolDataSourceToScatterImportData(itemList);
    }

    /**
     * 持久化 ToolDataSource
     */
    private void persistDataSource(Long analysisId, ScatterImportData importData) {
        // Builds a grid of cells: sort is the row, column is 1 for X and 2 for Y, type "1" marks a
        // header and "0" data. Headers ["Temp","Yield"] with one point (1.5, 3) give
        // (1,1,"Temp","1"), (1,2,"Yield","1"), (2,1,"1.5","0"), (2,2,"3","0").
        List<String> headers = importData.getHeaders();
        List<ScatterItem> rows = importData.getRows();
        Long userId = BaseSecurityUtil.getUser().getUserId();
        String userName = BaseSecurityUtil.getUser().getUserName();
        LocalDateTime now = LocalDateTime.now();

        // 第1行：标题行
        List<ToolDataItem> list = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            addToDataSourceList(headers.get(i), i + 1, 1, "1", list);
        }
        // 第2行开始：数据行
        int rowIndex = 2;
        for (ScatterItem item : rows) {
            // toPlainString keeps values free of exponent notation in the stored text, which
            // Calc.getBigDecimal parses back on a later re-analysis.
            addToDataSourceList(item.getX().toPlainString(), 1, rowIndex, "0", list);
            addToDataSourceList(item.getY().toPlainString(), 2, rowIndex, "0", list);
            rowIndex++;
        }

        // 创建并保存 ToolDataSource
        ToolDataSource dataSource = new ToolDataSource();
        dataSource.setAnalysisInstrumentId(analysisId);
        dataSource.setToolDataItem(CommonUtils.toJsonArray(list));
        dataSource.setCreator(userId);
        dataSource.setCreatorName(userName);
        dataSource.setCreateTime(now);
        dataSource.setLastEditor(userId);
        dataSource.setLastEditorName(userName);
        dataSource.setLastTime(now);

        //保存到数据源表
        toolDataSourceService.lambdaUpdate().eq(ToolDataSource::getAnalysisInstrumentId, analysisId).remove();
        toolDataSourceService.save(dataSource);
    }

    /**
     * 将数据源数据项列表转换为ScatterImportData对象
     * 根据 dataItem 的 type 和 column 字段提取 headers 和 rows
     *
     * @param dbData 从数据库数据源解析出的数据项列表
     * @return ScatterImportData 对象，包含 headers 和 rows
     */
    private static ScatterImportData parseToolDataSourceToScatterImportData(List<ToolDataItem> dbData) {
        // Reverses the grid layout written by persistDataSource into headers and X/Y points.
        ScatterImportData result = new ScatterImportData();
        // An empty item list yields empty headers and rows; analysisScatterChart then returns
        // early, leaving the status as it was set on save.
        if (HussarUtils.isEmpty(dbData)) {
            result.setHeaders(new ArrayList<>());
            result.setRows(new ArrayList<>());
            return result;
        }

        // 提取 headers：type = 1 的数据，按 column 顺序排序
        List<String> headers = dbData.stream().filter(ds -> "1".equals(ds.getType())).sorted(Comparator.comparing(ToolDataItem::getColumn)).map(ToolDataItem::getValue).collect(Collectors.toList());
        result.setHeaders(headers);

        // 提取 rows：type = 0 的数据
        // 按 sort 分组（每行数据有相同的 sort 值），再按 column 排序（column=1 是 X，column=2 是 Y）
        Map<Integer, List<ToolDataItem>> rowMap = dbData.stream().filter(ds -> "0".equals(ds.getType())).collect(Collectors.groupingBy(ToolDataItem::getSort, Collectors.collectingAndThen(Collectors.toList(), list -> {
            list.sort(Comparator.comparing(ToolDataItem::getColumn));
            return list;
        })));

        // 将分组后的数据转换为 ScatterItem 列表，按 sort 顺序排序
        List<ScatterItem> rows = rowMap.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(entry -> {
            List<ToolDataItem> cols = entry.getValue();
            // column=1 是 X 值，column=2 是 Y 值
            BigDecimal x = Calc.getBigDecimal(cols.get(0).getValue());
            BigDecimal y = Calc.getBigDecimal(cols.get(1).getValue());
            return new ScatterItem(x, y);
        }).collect(Collectors.toList());

        result.setRows(rows);
        return result;
    }

    /**
     * 生成散点图分析结果
     */
    private void analysisScatterChart(ScatterImportData importData, Long analysisId, String regressionType) {
        List<ScatterItem> rows = importData.getRows();
        List<String> headers = importData.getHeaders();

        // With no points, neither the status nor the chart row is updated here.
        if (HussarUtils.isEmpty(rows)) {
            return;
        }

        // 提取X和Y数据
        List<BigDecimal> xList = rows.stream().map(ScatterItem::getX).collect(Collectors.toList());
        List<BigDecimal> yList = rows.stream().map(ScatterItem::getY).collect(Collectors.toList());

        // 获取X轴和Y轴名称
        String xAxisName = headers.size() > 0 ? headers.get(0) : "X变量";
        String yAxisName = headers.size() > 1 ? headers.get(1) : "Y变量";

        // 计算回归分析结果
        Map<String, Object> regressionResult = ScatterPlotUtil.calculatePolynomialRegression(xList, yList, regressionType);
        // 构建结果Map
        Map<String, Object> scatterResult = new HashMap<>();

        // lastData: 原始数据点
        Map<String, Object> lastData = new HashMap<>();
        lastData.put("x", xList);
        lastData.put("y", yList);
        scatterResult.put("lastData", lastData);

        // 轴名称
        scatterResult.put("xAxisName", xAxisName);
        scatterResult.put("yAxisName", yAxisName);

        // 回归类型
        scatterResult.put("regressionType", regressionType);

        // 回归分析结果（从工具类返回）
        scatterResult.put("coefficients", regressionResult.get("coefficients"));
        scatterResult.put("rSq", regressionResult.get("rSq"));

        // 回归线数据点
        scatterResult.put("regressionPoints", regressionResult.get("regressionPoints"));

        // The stored JSON holds lastData with x and y lists, both axis names, the regression type,
        // coefficients, rSq and regressionPoints; success is written to the record before the
        // chart row gets this JSON.
        String scatterResultJson = JSON.toJSONString(scatterResult);

        //更新分析工具状态为成功
        analysisInstrumentService.lambdaUpdate()
                .set(AnalysisInstrument::getAnalysisStatus, "0")
                .set(AnalysisInstrument::getAnalysisResult, "")
                .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId)
                .update();
        //更新散点图分析结果
        lambdaUpdate().set(ScatterChart::getScatterResult, scatterResultJson).eq(ScatterChart::getAnalysisInstrumentId, analysisId).update();
    }

    /**
     * 解析Excel文件(散点图2列)
     */
    private static ScatterImportData parseScatterExcel(MultipartFile file) {
        // Only the first sheet is read; try-with-resources closes the stream and the workbook on
        // every exit.
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            Sheet sheet = workbook.getSheetAt(0);

            // 默认第2行是表头，第3行开始是数据
            int headerRowIndex = 1;
            int dataStartIndex = 2;

            // 第2行直接是数值数据时，表头在第1行，数据从第2行开始
            Row secondRow = sheet.getRow(1);
            // Picks the layout from the second row. If its first two cells hold "1.2" and "3.4",
            // the header is row 0 and data starts at row 1; if they hold text, the header is row
            // 1, row 0 is skipped, and data starts at row 2.
            if (secondRow != null) {
                Cell cell0 = secondRow.getCell(0);
                Cell cell1 = secondRow.getCell(1);
                String val0 = ExcelImportUtils.getCellStringValue(cell0).trim();
                String val1 = ExcelImportUtils.getCellStringValue(cell1).trim();
                if (isNumericValue(val0) && isNumericValue(val1)) {
                    headerRowIndex = 0;
                    dataStartIndex = 1;
                }
            }

            // 读取表头行并校验列数
            Row headerRow = sheet.getRow(headerRowIndex);
            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            int nonEmptyHeaderCount = 0;
            // Counts every non-blank cell in the header row; exactly two are required, so a third
            // label in column C fails.
            for (int i = 0; i <= headerRow.getLastCellNum(); i++) {
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell);
                if (HussarUtils.isNotEmpty(header) && !header.trim().isEmpty()) {
                    nonEmptyHeaderCount++;
                }
            }

            if (nonEmptyHeaderCount != 2) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_SCATTER_COLUMN_COUNT_ERROR));
            }

            // 读取表头
            List<String> headers = new ArrayList<>();
            // The two labels must sit in columns A and B: labels in B and C pass the count above
            // but fail here because A is blank.
            for (int i = 0; i < 2; i++) {
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell).trim();
                if (HussarUtils.isEmpty(header)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                }
                headers.add(header);
            }

            // 解析数据
            List<ScatterItem> items = new ArrayList<>();
            // getLastRowNum is zero-based and inclusive, so the loop reaches the last used row.
            for (int i = dataStartIndex; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows that do not exist in the sheet are skipped without error.
                if (row == null) {
                    continue;
                }

                Cell xCell = row.getCell(0);
                Cell yCell = row.getCell(1);
                String xStr = ExcelImportUtils.getCellStringValue(xCell).trim();
                String yStr = ExcelImportUtils.getCellStringValue(yCell).trim();

                // 检查是否整行为空
                boolean xEmpty = HussarUtils.isEmpty(xStr);
                boolean yEmpty = HussarUtils.isEmpty(yStr);

                // Fully blank rows are skipped anywhere, including gaps between data rows.
                if (xEmpty && yEmpty) {
                    continue;
                }

                // 局部有值（一列为空另一列非空）
                if (xEmpty || yEmpty) {
                    // The reported number is one-based to match the sheet: loop index 9 is shown
                    // as row 10.
                    int excelRowNum = i + 1;
                    throw new HussarException(LangeTransactionUtil.formatMessage(LangeTransactionEnum.IMPORT_SCATTER_INCOMPLETE_ROW, excelRowNum));
                }

                // 校验数字
                BigDecimal x;
                BigDecimal y;
                // A value that fails to parse is reported as an invalid number for that row rather
                // than a generic import failure.
                try {
                    x = Calc.getBigDecimal(xStr);
                    y = Calc.getBigDecimal(yStr);
                } catch (Exception e) {
                    int excelRowNum = i + 1;
                    throw new HussarException(LangeTransactionUtil.formatMessage(LangeTransactionEnum.IMPORT_SCATTER_INVALID_NUMBER, excelRowNum));
                }
                // A null or empty parse result is rejected the same way as a parse failure.
                if (HussarUtils.isEmpty(x) || HussarUtils.isEmpty(y)) {
                    int excelRowNum = i + 1;
                    throw new HussarException(LangeTransactionUtil.formatMessage(LangeTransactionEnum.IMPORT_SCATTER_INVALID_NUMBER, excelRowNum));
                }

                items.add(new ScatterItem(x, y));
            }

            // At least 30 complete points are required; skipped blank rows do not count toward
            // this.
            if (items.size() < 30) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_SCATTER_INSUFFICIENT_DATA));
            }

            ScatterImportData importData = new ScatterImportData();
            importData.setHeaders(headers);
            importData.setRows(items);
            return importData;

        } catch (HussarException he) {
            throw he;
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 判断字符串是否为数字
     */
    private static boolean isNumericValue(String str) {
        // Used only to detect the sheet layout, so it returns false instead of throwing on blank
        // or non-numeric text.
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
     * 添加到数据源列表
     *
     * @param dataValue 数据值
     * @param column    列
     * @param rowIndex  行索引
     * @param fieldType 字段类型 1-标题 0-数据
     * @param list      数据源列表
     */
    private static void addToDataSourceList(String dataValue, int column, int rowIndex, String fieldType, List<ToolDataItem> list) {
        // Constructor order is row, type, value, column, which differs from this method's
        // parameter order.
        ToolDataItem dataItem = new ToolDataItem(rowIndex, fieldType, dataValue, column);
        list.add(dataItem);
    }

    /**
     * 上传文件到OSS
     */
    private Long uploadFile(MultipartFile file) {
        try {
            // Success requires both a success flag and non-null data; any other outcome, including
            // the exception thrown just below, is rethrown as IMPORT_FAILED.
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
