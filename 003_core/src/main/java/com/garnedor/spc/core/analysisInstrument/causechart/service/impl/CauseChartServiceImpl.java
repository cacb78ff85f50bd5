/*
 * Imports a cause-and-effect spreadsheet, stores its cells, and turns them into a fishbone JSON
 * result linked to an analysis record. causeChartFileImport parses the first sheet into headers
 * and rows, uploads the file, and caches the parsed data under "causeChartImport" plus the file
 * id. causeChartAnalysis must run afterwards with that file id. It saves the AnalysisInstrument,
 * replaces its CauseChart row, and takes the data from the cache or, for an edit without a new
 * file, from the stored ToolDataSource. It then writes the fishbone JSON, or on failure stores
 * status "1" and the stack trace on the instrument.
 */
package com.garnedor.spc.core.analysisInstrument.causechart.service.impl;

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
import com.garnedor.spc.core.analysisInstrument.causechart.dao.CauseChartMapper;
import com.garnedor.spc.core.analysisInstrument.causechart.dto.CauseChartDTO;
import com.garnedor.spc.core.analysisInstrument.causechart.model.CauseChart;
import com.garnedor.spc.core.analysisInstrument.causechart.service.CauseChartService;
import com.garnedor.spc.core.analysisInstrument.causechart.vo.CauseImportData;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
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
 * 因果图服务实现类
 */
@Service("analysisInstrument.causechart.CauseChartServiceImpl")
@HussarTokenDs
public class CauseChartServiceImpl extends HussarServiceImpl<CauseChartMapper, CauseChart> implements CauseChartService {

    private static final Logger logger = LoggerFactory.getLogger(CauseChartServiceImpl.class);

    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    @Autowired
    private IToolDataSourceService toolDataSourceService;

    @Autowired
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * 因果图分析
     *
     * @param causeChartDTO 因果图分析DTO
     * @return 分析仪表ID
     */
    @Override
    public Long causeChartAnalysis(CauseChartDTO causeChartDTO) {
        // Both the DTO and a file id are required, even when editing an existing instrument.
        if (HussarUtils.isEmpty(causeChartDTO) || HussarUtils.isEmpty(causeChartDTO.getFileId())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        // 保存分析仪表
        Long analysisId = saveAnalysisInstrument(causeChartDTO);

        // 保存或更新因果图
        saveCauseChart(analysisId);

        // Only loading and analysis are inside the try; the instrument and chart rows written
        // above are not undone here, so the catch records the failure on the instrument row
        // instead.
        try {
            CauseImportData causeImportData;
            CauseImportData loadedData = loadOrCreateAnalysisData(causeChartDTO, analysisId);
            causeImportData = loadedData;

            // 因果图分析
            analysisCauseChart(causeImportData, analysisId);

            return analysisId;
        } catch (Exception e) {
            // 更新分析状态为失败
            analysisInstrumentService.lambdaUpdate()
                    .set(AnalysisInstrument::getAnalysisStatus, "1")
                    .set(AnalysisInstrument::getAnalysisResult,
                            CommonUtils.getStackTraceAsString(e)
                    )
                    .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId).update();

            // The analysis id is prefixed with "##" as separator so a caller can recover which
            // instrument failed from the message alone.
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 导出因果图模板
     *
     * @param httpServletResponse 文档流对象
     */
    @Override
    public void downLoadTemplate(HttpServletResponse httpServletResponse) {
        // The first enum selects the template to stream, and the second supplies the message used
        // when it cannot be found.
        ExcelImportUtils.downloadExcelTemplate(httpServletResponse,
                LangeTransactionEnum.CAUSE_IMPORT_TEMPLATE,
                LangeTransactionEnum.CAUSE_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 因果图文件导入
     *
     * @param file 上传文件
     * @return 文件ID
     */
    @Override
    @HussarTransactional
    public Long causeChartFileImport(MultipartFile file) {
        // An empty upload is rejected before any parsing or upload work.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }

        // 解析因果图数据
        CauseImportData causeImportData = parseCauseExcel(file);

        // 上传文件并获取 fileId
        Long fileId = uploadFile(file);

        // 将数据缓存，等待保存分析仪表后使用
        String cacheKey = "causeChartImport" + fileId;
        // causeChartAnalysis reads this same key. Once the entry expires, an analysis for a new
        // instrument or changed file fails with DATA_SOURCE_EMPTY and the file must be imported
        // again.
        DefaultCacheUtil.put(cacheKey, causeImportData, CommonConstant.CACHE_EXPIRE_TWO_HOURS);

        // The caller passes this id back as CauseChartDTO.fileId when requesting the analysis.
        return fileId;
    }

    /**
     * 保存分析仪表
     *
     * @param causeChartDTO 因果图分析DTO
     * @return 分析仪表ID
     */
    private Long saveAnalysisInstrument(CauseChartDTO causeChartDTO) {
        AnalysisInstrument analysisInstrument = new AnalysisInstrument();
        // In edit mode the loaded entity keeps its creator fields; only new instruments get
        // creator and create time set here.
        if (HussarUtils.isNotEmpty(causeChartDTO.getAnalysisInstrumentId())) {
            // 编辑模式
            analysisInstrument = analysisInstrumentService.getById(causeChartDTO.getAnalysisInstrumentId());
        } else {
            // 新增模式
            analysisInstrument.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysisInstrument.setCreateTime(LocalDateTime.now());
            analysisInstrument.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }

        analysisInstrument.setAnalysisInstrumentName(causeChartDTO.getAnalysisInstrumentName());
        analysisInstrument.setAnalysisToolType(causeChartDTO.getAnalysisToolType());
        analysisInstrument.setSourceType(causeChartDTO.getSourceType());
        analysisInstrument.setFileId(causeChartDTO.getFileId());
        // Status "2" is set before analysis runs; analysisCauseChart later sets "0" on success and
        // the catch in causeChartAnalysis sets "1" on failure.
        analysisInstrument.setAnalysisStatus("2");
        analysisInstrument.setDelFlag("0");
        analysisInstrument.setLastTime(LocalDateTime.now());
        analysisInstrument.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysisInstrument.setLastEditor(BaseSecurityUtil.getUser().getUserId());

        // saveOrUpdate fills in the generated id on insert, which is why the id is read from the
        // entity afterwards rather than from the DTO.
        analysisInstrumentService.saveOrUpdate(analysisInstrument);

        return analysisInstrument.getAnalysisInstrumentId();
    }

    /**
     * 保存或更新因果图
     *
     * @param analysisInstrumentId 分析仪表ID
     */
    private void saveCauseChart(Long analysisInstrumentId) {
        // 先删除旧的因果图数据
        lambdaUpdate().eq(CauseChart::getAnalysisInstrumentId, analysisInstrumentId).remove();

        // 创建新的因果图记录
        CauseChart causeChart = new CauseChart();
        // The new row carries only the instrument id; its causeResult is written later by
        // analysisCauseChart through the same instrument id.
        causeChart.setAnalysisInstrumentId(analysisInstrumentId);
        save(causeChart);
    }

    /**
     * 加载或创建分析数据
     *
     * @param causeChartDTO 因果图分析DTO
     * @param analysisId      分析仪表ID
     * @return 因果图导入数据
     */
    private CauseImportData loadOrCreateAnalysisData(CauseChartDTO causeChartDTO, Long analysisId) {
        // A null fileChange counts as false via Boolean.TRUE.equals, so only an explicit true
        // marks an edit as a file change.
        boolean isNewOrFileChanged = HussarUtils.isEmpty(causeChartDTO.getAnalysisInstrumentId())
                || Boolean.TRUE.equals(causeChartDTO.getFileChange());

        Long fileId = causeChartDTO.getFileId();
        CauseImportData causeImportData = null;

        // 从缓存获取导入的数据
        String cacheKey = "causeChartImport" + fileId;
        // Cached data is used whenever present, even for an unchanged edit; in that case it is
        // analysed but not persisted again.
        causeImportData = (CauseImportData) DefaultCacheUtil.get(cacheKey, CauseImportData.class);

        if (HussarUtils.isNotEmpty(causeImportData) && HussarUtils.isNotEmpty(causeImportData.getRows())) {
            if (isNewOrFileChanged) {
                // Only new instruments or changed files replace the stored data source and attach
                // the uploaded file to this analysis id as its business id.
                persistDataSource(analysisId, causeImportData);
                if (HussarUtils.isNotEmpty(fileId)) {
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
        } else {
            // There is no database fallback here, because a new instrument has no stored source
            // and a changed file would make the stored one stale.
            if (isNewOrFileChanged) {
                // 新增/修改文件，缓存数据已失效
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            // 编辑且未改文件，从数据库加载数据源
            ToolDataSource toolDataSource = toolDataSourceService.lambdaQuery()
                    .eq(ToolDataSource::getAnalysisInstrumentId, analysisId).one();
            // Any stored source without item JSON is treated the same as no stored source.
            if (HussarUtils.isEmpty(toolDataSource) || HussarUtils.isEmpty(toolDataSource.getToolDataItem())) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            // The stored JSON cell items are rebuilt into the same headers-and-rows shape the
            // parser produces, so analysis handles both paths the same way.
            List<ToolDataItem> toolDataItemList = JsonUtil.parseArray(toolDataSource.getToolDataItem(), ToolDataItem.class);
            causeImportData = parseToolDataSourceToCauseImportData(toolDataItemList);
        }

        return causeImportData;
    }

    /**
     * 持久化数据源
     *
     * @param analysisId      分析仪表ID
     * @param causeImportData 因果图导入数据
     */
    private void persistDataSource(Long analysisId, CauseImportData causeImportData) {
        // Flattens the table into cell items keyed by sort (row) and column. Example: headers
        // [Man, Machine] with rows [[a, b], [c, ""]] give (sort 1, type "1": Man col 1, Machine
        // col 2), (sort 2, type "0": a col 1, b col 2), (sort 3, type "0": c col 1, "" col 2).
        List<String> headers = causeImportData.getHeaders();
        List<List<String>> rows = causeImportData.getRows();
        Long userId = BaseSecurityUtil.getUser().getUserId();
        String userName = BaseSecurityUtil.getUser().getUserName();
        LocalDateTime now = LocalDateTime.now();

        List<ToolDataItem> toolDataItemList = new ArrayList<>();

        // 表头行（sort=1，类型 "1"）
        for (int i = 0; i < headers.size(); i++) {
            addToDataSourceList(headers.get(i), i + 1, 1, "1", toolDataItemList);
        }

        // 数据行（从 sort=2 开始，类型 "0"）
        int rowSort = 2;
        for (List<String> row : rows) {
            for (int col = 0; col < row.size(); col++) {
                addToDataSourceList(row.get(col), col + 1, rowSort, "0", toolDataItemList);
            }
            // rowSort advances once per data row, so the first data row is always sort 2, right
            // after the header sort of 1.
            rowSort++;
        }

        ToolDataSource toolDataSource = new ToolDataSource();
        toolDataSource.setAnalysisInstrumentId(analysisId);
        toolDataSource.setToolDataItem(CommonUtils.toJsonArray(toolDataItemList));
        toolDataSource.setCreator(userId);
        toolDataSource.setCreatorName(userName);
        toolDataSource.setCreateTime(now);
        toolDataSource.setLastEditor(userId);
        toolDataSource.setLastEditorName(userName);
        toolDataSource.setLastTime(now);

        // 删除旧数据源，保存新数据源
        toolDataSourceService.lambdaUpdate().eq(ToolDataSource::getAnalysisInstrumentId, analysisId).remove();
        // Deleting first keeps a single data source per instrument from this method, which the
        // edit path relies on when it loads with one().
        toolDataSourceService.save(toolDataSource);
    }

    /**
     * 将数据源list转化为导入因果图数据的类
     */
    private static CauseImportData parseToolDataSourceToCauseImportData(List<ToolDataItem> dbData) {
        CauseImportData causeImportData = new CauseImportData();
        // Null or empty input yields empty headers and rows rather than nulls.
        if (HussarUtils.isEmpty(dbData)) {
            causeImportData.setHeaders(new ArrayList<>());
            causeImportData.setRows(new ArrayList<>());
            return causeImportData;
        }
        // 1. 取出表头
        List<String> headers = dbData.stream()
                .filter(d -> "1".equals(d.getType()))
                .sorted(Comparator.comparing(ToolDataItem::getColumn))
                .map(ToolDataItem::getValue)
                .collect(Collectors.toList());
        // Header items are ordered by column, so the header order matches the spreadsheet's column
        // order.
        causeImportData.setHeaders(headers);
        // 2. 按照行分组并排序
        Map<Integer, List<ToolDataItem>> groupByRow =
                dbData.stream()
                        .filter(d -> "0".equals(d.getType()))
                        .collect(Collectors.groupingBy(
                                ToolDataItem::getSort,
                                Collectors.collectingAndThen(
                                        Collectors.toList(),
                                        list -> {
                                            // Each row's cells are sorted by column inside its
                                            // group, so values line up with the header positions.
                                            list.sort(Comparator.comparing(ToolDataItem::getColumn));
                                            return list;
                                        }
                                )
                        ));
        // groupingBy makes no ordering promise, so rows are re-sorted by their sort key; gaps
        // between sort values produce no empty rows.
        List<List<String>> rows = groupByRow.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getValue()
                        .stream()
                        .map(ToolDataItem::getValue)
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
        causeImportData.setRows(rows);
        return causeImportData;
    }

    /**
     * 因果图分析
     *
     * @param causeImportData 因果图导入数据
     * @param analysisId        分析仪表ID
     */
    private void analysisCauseChart(CauseImportData causeImportData, Long analysisId) {
        List<String> headers = causeImportData.getHeaders();
        List<List<String>> rows = causeImportData.getRows();

        // With no rows the method returns without touching the instrument status or the chart
        // result.
        if (HussarUtils.isEmpty(rows)) {
            return;
        }

        // 构建鱼骨图数据结构
        // 中间横线：取第一个非空 header 作为问题
        java.util.Map<String, Object> fishboneData = new java.util.HashMap<>();
        // The spine label is the first non-empty header, or "" when every header is empty.
        String spineText = "";
        for (String h : headers) {
            if (HussarUtils.isNotEmpty(h)) {
                spineText = h;
                break;
            }
        }
        // spine: 中间脊骨
        List<java.util.Map<String, Object>> spine = new ArrayList<>();
        java.util.Map<String, Object> spineItem = new java.util.HashMap<>();
        // The single spine entry always has pos 1.0 and right alignment; only its text varies.
        spineItem.put("pos", 1.0);
        spineItem.put("text", spineText);
        spineItem.put("align", "right");
        spine.add(spineItem);
        fishboneData.put("spine", spine);
        // 上下拆分 headers
        List<java.util.Map<String, Object>> top = new ArrayList<>();
        List<java.util.Map<String, Object>> bottom = new ArrayList<>();

        int colCount = headers.size();
        // Columns are split with the top half rounded down. Example: 5 headers give topCount 2
        // (columns 0 and 1 on top) and columns 2 to 4 on the bottom; a single header goes to the
        // bottom.
        int topCount = colCount / 2;
        int bottomCount = colCount - topCount;

        for (int i = 0; i < topCount; i++) {
            java.util.Map<String, Object> category = new java.util.HashMap<>();
            // A category's causes are the non-empty cells of column i, in row order.
            category.put("name", i < headers.size() ? headers.get(i) : "");
            List<String> causes = new ArrayList<>();
            for (List<String> row : rows) {
                // The size check guards rows shorter than the header list, such as rows rebuilt
                // from stored items.
                if (i < row.size() && HussarUtils.isNotEmpty(row.get(i))) {
                    causes.add(row.get(i));
                }
            }
            category.put("causes", causes);
            top.add(category);
        }

        // Same construction as the top loop, for the remaining columns.
        for (int i = topCount; i < colCount; i++) {
            java.util.Map<String, Object> category = new java.util.HashMap<>();
            category.put("name", i < headers.size() ? headers.get(i) : "");
            List<String> causes = new ArrayList<>();
            for (List<String> row : rows) {
                if (i < row.size() && HussarUtils.isNotEmpty(row.get(i))) {
                    causes.add(row.get(i));
                }
            }
            category.put("causes", causes);
            bottom.add(category);
        }

        fishboneData.put("top", top);
        fishboneData.put("bottom", bottom);

        // Produces {"spine":[...],"top":[{name,causes}],"bottom":[...]}. Status "0" and an empty
        // result on the instrument mark success, and the JSON is stored on the chart row created
        // by saveCauseChart.
        String causeResultJson = JSON.toJSONString(fishboneData);

        // 更新分析仪表状态
        analysisInstrumentService.lambdaUpdate()
                .set(AnalysisInstrument::getAnalysisStatus, "0")
                .set(AnalysisInstrument::getAnalysisResult, "")
                .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId).update();

        // 更新因果图结果
        lambdaUpdate()
                .set(CauseChart::getCauseResult, causeResultJson)
                .eq(CauseChart::getAnalysisInstrumentId, analysisId).update();
    }

    /**
     * 解析因果图 Excel 文件，返回因果图数据对象（表头 + 因果数据）
     * 不入库，仅返回数据对象，后续保存分析仪表后再持久化数据源
     */
    private static CauseImportData parseCauseExcel(MultipartFile file) {
        // try-with-resources closes both the workbook and the stream. WorkbookFactory detects the
        // workbook format from the stream content.
        try (InputStream inputStream = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(inputStream)) {
            Sheet sheet = workbook.getSheetAt(0);

            // By default row 0 is a title, row 1 holds the headers and data starts at row 2.
            int headerRowIndex = 1;
            int dataStartRowIndex = 2;

            Row firstRow = sheet.getRow(0);
            Row secondRow = sheet.getRow(1);
            if (firstRow != null && secondRow != null) {
                int firstRowCells = countNonEmptyCells(firstRow);
                int secondRowCells = countNonEmptyCells(secondRow);
                // Example: row 0 with one filled cell and row 1 with three means title plus
                // header, so the defaults stand. Any other combination makes row 0 the header row,
                // and if either row is missing the defaults are kept.
                if (firstRowCells <= 1 && secondRowCells >= 2) {
                    // 第一行是标题，第二行是表头
                } else {
                    headerRowIndex = 0;
                    dataStartRowIndex = 1;
                }
            }

            Row headerRow = sheet.getRow(headerRowIndex);

            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            // 统计表头行非空单元格数量
            int headerCellCount = 0;
            // getLastCellNum is one past the last cell index, and -1 for an empty row, in which
            // case the loop is skipped and the count stays 0.
            for (int i = 0; i < headerRow.getLastCellNum(); i++) {
                Cell headerCell = headerRow.getCell(i);
                String headerValue = ExcelImportUtils.getCellStringValue(headerCell);
                if (HussarUtils.isNotEmpty(headerValue) && !headerValue.trim().isEmpty()) {
                    headerCellCount++;
                }
            }

            if (headerCellCount < 1) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_CAUSE_COLUMN_COUNT_ERROR));
            }

            // 收集标题
            List<String> headers = new ArrayList<>();
            // Headers must be contiguous from the first column. Example: A = "Man", B blank, C =
            // "Machine" counts 2, and reading B then throws HEADER_MISSING.
            for (int i = 0; i < headerCellCount; i++) {
                Cell headerCell = headerRow.getCell(i);
                String headerValue = ExcelImportUtils.getCellStringValue(headerCell).trim();
                if (HussarUtils.isEmpty(headerValue)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                }
                headers.add(headerValue);
            }

            // 读取数据行
            List<List<String>> rows = new ArrayList<>();
            // getLastRowNum is inclusive, hence <=; rows POI has no object for are skipped.
            for (int rowIndex = dataStartRowIndex; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
                Row row = sheet.getRow(rowIndex);
                if (row == null) {
                    continue;
                }

                List<String> rowData = new ArrayList<>();
                boolean hasData = false;
                // Each row is read only to the header width; extra columns are ignored, and blanks
                // are kept as "" so each position stays aligned with its header.
                for (int colIndex = 0; colIndex < headers.size(); colIndex++) {
                    Cell cell = row.getCell(colIndex);
                    String cellValue = ExcelImportUtils.getCellStringValue(cell).trim();
                    rowData.add(cellValue);
                    if (HussarUtils.isNotEmpty(cellValue)) {
                        hasData = true;
                    }
                }

                // Rows with every cell blank are dropped, so they produce no data items later.
                if (hasData) {
                    rows.add(rowData);
                }
            }

            if (rows.isEmpty()) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_CAUSE_NO_VALID_DATA));
            }

            // 检查每列是否至少有一个原因
            for (int i = 0; i < headers.size(); i++) {
                boolean hasDataInColumn = false;
                for (List<String> row : rows) {
                    if (i < row.size() && HussarUtils.isNotEmpty(row.get(i))) {
                        hasDataInColumn = true;
                        break;
                    }
                }
                if (!hasDataInColumn) {
                    throw new HussarException(LangeTransactionUtil.formatMessage(
                            LangeTransactionEnum.IMPORT_CAUSE_EMPTY_COLUMN, headers.get(i)
                    ));
                }
            }

            // 构建因果图对象
            CauseImportData causeImportData = new CauseImportData();
            causeImportData.setHeaders(headers);
            causeImportData.setRows(rows);

            return causeImportData;
        } catch (HussarException he) {
            throw he;
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 统计一行中非空单元格的数量
     */
    private static int countNonEmptyCells(Row row) {
        int count = 0;
        // Counts cells whose value is not blank after trimming, with the same check used for the
        // header row.
        for (int i = 0; i < row.getLastCellNum(); i++) {
            Cell c = row.getCell(i);
            String v = ExcelImportUtils.getCellStringValue(c);
            if (HussarUtils.isNotEmpty(v) && !v.trim().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private static void addToDataSourceList(String dataValue, int column, int rowIndex,
                                            String fieldType, List<ToolDataItem> toolDataItemList) {
        // The constructor takes row index, type, value, column in that order, which differs from
        // this method's parameter order.
        ToolDataItem toolDataItem = new ToolDataItem(rowIndex, fieldType, dataValue, column);
        toolDataItemList.add(toolDataItem);
    }

    /**
     * 上传文件并获取 fileId
     */
    private Long uploadFile(MultipartFile file) {
        try {
            // No second argument is passed to the upload call.
            ApiResponse<AttachmentManagerModelApiVo> apiResponse = attachmentManagerApiService.uploadFileWithDrag(file, null);

            // An unsuccessful response or missing data counts as a failed import; the
            // HussarException thrown here is caught below and wrapped again with the same message.
            if (!apiResponse.isSuccess() || apiResponse.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }

            return apiResponse.getData().getId();
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }
}
