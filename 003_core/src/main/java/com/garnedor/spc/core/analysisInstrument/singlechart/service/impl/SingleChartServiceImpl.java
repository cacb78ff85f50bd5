/*
 * Runs single-value chart analyses, with input from either an uploaded Excel file or selected
 * data-pool records. singleChartFileImport parses the first sheet and uploads the file. It then
 * caches the parsed headers and rows under "singleChartImport" plus the file id, and that file id
 * must be passed to a later singleChartAnalysis call. singleChartAnalysis validates the request
 * and saves the analysis instrument (status "2") and a fresh single-chart row. It then loads or
 * persists the data source as a JSON cell grid and hands the rows to analysisSingleChart. That
 * method groups the rows and writes the result with status "0", or the caller records status "1"
 * and the stack trace on failure.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.service.impl;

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
import com.garnedor.spc.core.analysisInstrument.singlechart.dao.SingleChartMapper;
import com.garnedor.spc.core.analysisInstrument.singlechart.dto.SingleChartDTO;
import com.garnedor.spc.core.analysisInstrument.singlechart.model.SingleChart;
import com.garnedor.spc.core.analysisInstrument.singlechart.service.SingleChartService;
import com.garnedor.spc.core.analysisInstrument.singlechart.util.SingleValueUtil;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleChartImportVO;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleGroupVO;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleImportData;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleItem;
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

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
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
 * 单值工具表实现类
 * </p>
 */
@Service("analysisInstrument.singlechart.SingleChartServiceImpl")
@HussarTokenDs
public class SingleChartServiceImpl extends HussarServiceImpl<SingleChartMapper, SingleChart> implements SingleChartService {

    private static final Logger logger = LoggerFactory.getLogger(SingleChartServiceImpl.class);

    /**
     * Used both to upload the imported workbook and to bind that attachment to the analysis id
     * once its data are persisted.
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    @Autowired
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * Stores the analysis input as a single ToolDataSource row per analysis id; the persist
     * methods delete before saving, and loadFromDatabase reads it with one().
     */
    @Autowired
    private IToolDataSourceService toolDataSourceService;

    @Autowired
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * Queried only when sourceType is "2", to fetch the selected pool records by id.
     */
    @Autowired
    private IDataPoolDataService dataPoolDataService;

    /**
     * 单值工具分析
     *
     * @param dto 前端参数
     * @return 分析工具id
     */
    @Override
    public Long singleChartAnalysis(SingleChartDTO dto) {
        // 参数校验
        if (HussarUtils.isEmpty(dto) || HussarUtils.isEmpty(dto.getConfidenceLevel())
                || HussarUtils.isEmpty(dto.getSourceType())) {
            // The confidence level must be present here because saveSingleChart calls
            // toPlainString on it and the grouping step consumes it.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        List<DataPoolDataEntity> dataPoolDataList = new ArrayList<>();
        // Pool records are fetched and their sample values checked as numbers before anything is
        // saved, so a bad value aborts without creating an instrument record.
        if ("2".equals(dto.getSourceType())) {
            List<Long> poolDataIdList = dto.getPoolDataIdList();
            if (HussarUtils.isEmpty(poolDataIdList)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
            } else {
                dataPoolDataList = dataPoolDataService.lambdaQuery().in(DataPoolDataEntity::getPoolDataId, poolDataIdList).list();
                CommonUtils.validateDataSourceColumnFormats(dataPoolDataList,
                        DataPoolDataEntity::getSampleValue, NumberValidationMode.ANY_NUMBER);
            }
        }
        // 1. 持久化分析工具、单值工具
        Long analysisId = saveAnalysisInstrument(dto);
        saveSingleChart(dto, analysisId);

        // Any exception while loading data or analysing marks the already-saved instrument as
        // failed, storing the full stack trace as its result.
        try {
            // 2. 获取数据源（导入时：取缓存/持久化；数据池时：持久化），勾选修改数据源时同理处理
            List<SingleItem> items=loadOrCreateAnalysisData(dto, dataPoolDataList, analysisId);
            // 3. 数据分析
            analysisSingleChart(dto,items,analysisId);
            return analysisId;
        } catch (Exception e) {
            // 分析失败
            analysisInstrumentService.lambdaUpdate()
                    .set(AnalysisInstrument::getAnalysisStatus, "1")
                    .set(AnalysisInstrument::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId)
                    .update();
            // The message is the analysis id, then "##", then the translated failure text, so the
            // id of the failed record travels with the error.
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }

    }

    /**
     * 下载单值工具Excel导入模板
     * @param response  HTTP 响应对象
     * @param controlProjectName  控制项目名称
     */
    @Override
    public void downLoadTemplate(HttpServletResponse response, String controlProjectName) {
        // Delegates entirely to the shared helper, passing the template key and the message key
        // used when the template cannot be found; controlProjectName is not used.
        ExcelImportUtils.downloadExcelTemplate(response,
                LangeTransactionEnum.SINGLE_CHART_IMPORT_TEMPLATE, LangeTransactionEnum.SINGLE_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 单值工具导入Excel文件
     * @param file MultipartFile 实例
     * @return 数据源文件id和数据项
     */
    @Override
    @HussarTransactional
    public SingleChartImportVO singleChartFileImport(MultipartFile file) {
        // A missing or empty upload is rejected before any parsing or uploading.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }

        // 1. 解析 Excel（第1个sheet，表头第2行，数据从第3行开始）
        SingleChartImportVO importVO = new SingleChartImportVO();
        // Parsing runs before the upload, so a malformed workbook is rejected without storing the
        // file; importVO receives the variable names during parsing.
        SingleImportData importData = parseSingleValueExcel(file, importVO);

        // 2. 上传文件并获取 fileId，写入缓存
        Long fileId = uploadFile(file);
        importVO.setFileId(fileId);

        // This key must match the one built in loadOrCreateAnalysisData, which reads the rows back
        // by the file id the client sends with the analysis request.
        String cacheKey = "singleChartImport" + fileId;
        // Only the parsed data are cached; once the entry expires, an analysis that needs to
        // persist this file's data fails with DATA_SOURCE_EMPTY.
        DefaultCacheUtil.put(cacheKey, importData, CommonConstant.CACHE_EXPIRE_TWO_HOURS);

        return importVO;
    }

    /**
     * 设置参考线并持久化
     * <p>
     * 保存用户在单值工具中配置的参考线值，
     * 以逗号拼接后存入单值工具的 referenceLines 字段。
     *
     * @param dto 包含 {@code singleId} 和 {@code referenceLines} 的请求参数
     * @return true 表示更新成功，false 表示失败（未找到对应记录）
     */
    @Override
    public Boolean setRefLines(SingleChartDTO dto) {
        // singleId and a non-empty list of reference lines are both required; the lines replace
        // the stored value rather than being appended.
        if (HussarUtils.isEmpty(dto) || HussarUtils.isEmpty(dto.getSingleId()) || HussarUtils.isEmpty(dto.getReferenceLines())){
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }

        String referenceLines = HussarUtils.join(dto.getReferenceLines(), ",");

        // Returns false when no single-chart row has this singleId, since no row is updated.
        return lambdaUpdate()
                .set(SingleChart::getReferenceLines, referenceLines)
                .eq(SingleChart::getSingleId, dto.getSingleId())
                .update();
    }

    /**
     * 保存分析工具
     * @param dto 前端参数
     * @return 分析工具id
     */
    private Long saveAnalysisInstrument(SingleChartDTO dto) {
        // 保存分析工具
        AnalysisInstrument analysis = new AnalysisInstrument();
        // When editing, the stored instrument is loaded so its creator fields and id are kept and
        // saveOrUpdate updates it instead of inserting.
        if (HussarUtils.isNotEmpty(dto.getAnalysisInstrumentId())) {
            analysis = analysisInstrumentService.getById(dto.getAnalysisInstrumentId());
        } else {
            // Creator fields are set only for new instruments; the id is left empty so
            // saveOrUpdate inserts a row.
            analysis.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysis.setCreateTime(LocalDateTime.now());
            analysis.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }

        analysis.setAnalysisInstrumentName(dto.getAnalysisInstrumentName());
        analysis.setControlProjectId(dto.getControlProjectId());
        analysis.setControlTypeId(dto.getControlTypeId());
        analysis.setAnalysisToolType(dto.getAnalysisToolType());
        analysis.setSourceType(dto.getSourceType());
        analysis.setFileId(dto.getFileId());
        // Status "2" is written before analysis; analysisSingleChart later sets "0" on success and
        // singleChartAnalysis sets "1" on failure.
        analysis.setAnalysisStatus("2");
        analysis.setDelFlag("0");
        analysis.setLastTime(LocalDateTime.now());
        analysis.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysis.setLastEditor(BaseSecurityUtil.getUser().getUserId());

        // The returned id is read from the entity after saving, so for a new instrument the save
        // must have filled in the generated key.
        analysisInstrumentService.saveOrUpdate(analysis);
        return analysis.getAnalysisInstrumentId();
    }

    /**
     * 保存单值工具
     * @param dto 前端参数
     * @param analysisId 分析工具id
     */
    private void saveSingleChart(SingleChartDTO dto, Long analysisId) {
        // Existing single-chart rows for this analysis are deleted first, so re-running leaves
        // exactly the newly saved row, which analysisSingleChart later updates by analysis id.
        lambdaUpdate().eq(SingleChart::getAnalysisInstrumentId, analysisId).remove();

        SingleChart result = new SingleChart();
        result.setAnalysisInstrumentId(analysisId);
        result.setContinuousVariable(dto.getContinuousVariable());
        // Categorical variable names are stored comma-joined, for example ["line","shift"] becomes
        // "line,shift".
        result.setCategoricalVariable(HussarUtils.join(dto.getCategoricalVariableList(), ","));
        // toPlainString keeps the confidence level out of exponent notation, so a value such as
        // 0.95 is stored as "0.95".
        result.setConfidenceLevel(dto.getConfidenceLevel().toPlainString());

        save(result);
    }

    /**
     * 加载或创建分析数据
     * <p>
     * 根据数据来源类型（文件导入/数据池）和 changeDataSource 标志，
     * 决定从缓存加载、从数据池持久化加载，还是从数据库中直接加载已有数据。
     *
     * @param dto                前端请求参数，包含 sourceType、changeDataSource 等
     * @param dataPoolDataList   来自数据池的原始数据实体列表
     * @param analysisId         分析工具 ID
     * @return 分析用明细数据项列表
     */
    private List<SingleItem> loadOrCreateAnalysisData(SingleChartDTO dto, List<DataPoolDataEntity> dataPoolDataList,
                                                      Long analysisId) {
        String sourceType = dto.getSourceType();
        Boolean changeDataSource = dto.getChangeDataSource();

        // 是否需要将数据持久化到数据库
        // - 新建（analysisInstrumentId 为空）：必须持久化
        // - 编辑页勾选修改数据源（changeDataSource=true）：必须持久化新数据
        // - 编辑页未勾选修改数据源：仅重新分析，直接从数据库读取
        boolean needPersist = HussarUtils.isEmpty(dto.getAnalysisInstrumentId())
                || Boolean.TRUE.equals(changeDataSource);

        // Source type "1" means file import; every other value takes the data-pool branch, where
        // an empty pool list (it is only filled for "2") fails when persisting is needed.
        if ("1".equals(sourceType)) {
            // 导入分析：从缓存取导入数据
            if (HussarUtils.isEmpty(dto.getFileId())) {
                // The file id is the only link to the cached import data, so it is mandatory in
                // the import branch even when editing.
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
            }

            String cache = "singleChartImport" + dto.getFileId();
            SingleImportData importData = DefaultCacheUtil.get(cache, SingleImportData.class);

            // A cache hit takes priority even on an edit without changeDataSource; the cached rows
            // are then analysed but not written to the database.
            if (HussarUtils.isNotEmpty(importData) && HussarUtils.isNotEmpty(importData.getRows())) {
                // 有数据 → 按需持久化，绑定附件，使用缓存数据返回
                if (needPersist) {
                    // Persisting and attachment binding happen only for a new analysis or a
                    // changed data source, so a plain re-analysis leaves stored data and
                    // attachments untouched.
                    persistImportDataToDB(analysisId, importData);
                    // 绑定附件
                    if (HussarUtils.isNotEmpty(dto.getFileId())) {
                        attachmentManagerApiService.updateBusinessIdByFileId(analysisId, dto.getFileId());
                    }
                }
                // The cached rows are analysed directly, not re-read from the freshly written data
                // source.
                return importData.getRows();
            } else {
                // 无数据
                if (needPersist) {
                    // 选择了导入但没有可用的导入数据 → 报错提示上传
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
                } else {
                    // 无变更且无缓存（已导入过并持久化） → 从数据库读取
                    return loadFromDatabase(analysisId);
                }
            }
        } else {
            // 数据池来源
            if (needPersist) {
                // 新建 或 勾选了修改数据源 → 使用传入的 dataPoolDataList 重新持久化
                if (HussarUtils.isEmpty(dataPoolDataList)) {
                    // A new analysis or changed data source from the pool needs the records
                    // fetched in singleChartAnalysis; none means nothing to persist.
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
                }
                return persistPoolDataToDB(analysisId, dto, dataPoolDataList);
            } else {
                // 编辑页未勾选修改数据源 → 仅重新分析，从数据库读取已有数据
                return loadFromDatabase(analysisId);
            }
        }
    }

    /**
     * 将 Excel 导入的单值数据持久化到工具数据源
     * <p>
     * 第1行为字段名，第2行起为数据行。
     *
     * @param analysisId  分析工具 ID
     * @param importData  从 Excel 解析出的导入数据（表头 + 数据行）
     */
    private void persistImportDataToDB(Long analysisId, SingleImportData importData){
        // Index 0 is the measurement column name and the rest are the categorical names taken from
        // columns C and D during parsing.
        List<String> headers = importData.getHeaders();   // [连续变量列名, 名义变量1列名, 名义变量2列名]
        List<SingleItem> rows = importData.getRows();
        // Parsing reads at most columns C and D and requires at least one, so groupCount is 1 or 2
        // here.
        int groupCount = headers.size() - 1;

        // 构建通用字段
        Long userId = BaseSecurityUtil.getUser().getUserId();
        String userName = BaseSecurityUtil.getUser().getUserName();
        LocalDateTime now = LocalDateTime.now();

        // 构建 toolDataItem（系统行 row=1 用于展示的字段名，业务数据从 row=2 开始）
        // 导入数据：与模板中的表头保持一致
        List<ToolDataItem> list = new ArrayList<>();
        // 系统行（row=1）：字段名
        for (int col = 0; col < headers.size(); col++) {
            // Header cells go in row 1 with type "1" and 1-based columns, so the measurement
            // header is column 1 and categorical headers follow.
            addToDataSourceList(headers.get(col), col + 1, 1, "1", list);
        }

        // Data cells start at row 2 and use type "0", which is the only type
        // parseToolDataSourceToSingleItem reads back.
        int rowIndex = 2;
        for (SingleItem item : rows) {
            // 第1列 = 连续变量（度量值）
            addToDataSourceList(item.getMeasurementValue().toPlainString(), 1, rowIndex, "0", list);
            // 第2列 = 名义变量1
            addToDataSourceList(item.getGroupingValues().get(0), 2, rowIndex, "0", list);
            // 第3列 = 名义变量2（如有）
            if (groupCount == 2) {
                // A third column is written only when the import had two categorical headers;
                // otherwise each row has two cells.
                addToDataSourceList(item.getGroupingValues().get(1), 3, rowIndex, "0", list);
            }
            rowIndex++;
        }

        // 构建数据源对象
        ToolDataSource dataSource = new ToolDataSource();
        dataSource.setAnalysisInstrumentId(analysisId);
        // The cell list is stored as a JSON array, the same format loadFromDatabase parses back
        // into ToolDataItem objects.
        dataSource.setToolDataItem(CommonUtils.toJsonArray(list));
        dataSource.setCreator(userId);
        dataSource.setCreatorName(userName);
        dataSource.setCreateTime(now);
        dataSource.setLastEditor(userId);
        dataSource.setLastEditorName(userName);
        dataSource.setLastTime(now);

        // 按 analysisInstrumentId 删除旧数据，避免重复持久化
        toolDataSourceService.lambdaUpdate()
                .eq(ToolDataSource::getAnalysisInstrumentId, analysisId)
                .remove();

        // Deleting before saving keeps a single data-source row per analysis, which
        // loadFromDatabase relies on when it queries with one().
        toolDataSourceService.save(dataSource);
    }

    /**
     * 从数据池选择的原始数据持久化到数据库
     *
     * @param analysisId        分析工具 ID
     * @param dto               单值图参数（包含 continuousVariable 和 categoricalVariableList）
     * @param dataPoolDataList  来自数据池的原始数据实体列表
     * @return 分析用明细数据项列表
     */
    private List<SingleItem> persistPoolDataToDB(Long analysisId, SingleChartDTO dto, List<DataPoolDataEntity> dataPoolDataList) {
        String measurementVariable = dto.getContinuousVariable();
        List<String> categoricalVariableList = dto.getCategoricalVariableList();

        // Both the measurement variable and at least one categorical variable are required to
        // build the pool data grid.
        if (HussarUtils.isEmpty(measurementVariable) || HussarUtils.isEmpty(categoricalVariableList)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }

        // 构建表头：第1列连续变量 + 各名义变量
        List<String> headers = new ArrayList<>();
        // Headers mirror the import layout: the measurement name first, then each categorical
        // field name, for example ["thickness","line","shift"].
        headers.add(measurementVariable);
        headers.addAll(categoricalVariableList);

        // 构建通用字段
        Long userId = BaseSecurityUtil.getUser().getUserId();
        String userName = BaseSecurityUtil.getUser().getUserName();
        LocalDateTime now = LocalDateTime.now();

        // 构建 toolDataItem（系统行 row=1 用于展示的字段名，业务数据从 row=2 开始）
        List<ToolDataItem> list = new ArrayList<>();
        // 系统行（row=1）：字段名
        for (int i = 0; i < headers.size(); i++) {
            addToDataSourceList(headers.get(i), i + 1, 1, "1", list);
        }

        // 构建参数列表和分析用数据项列表，row=2 起为业务数据
        int rowIndex = 2;
        int listSize = dataPoolDataList.size();
        List<SingleItem> itemList = new ArrayList<>(listSize);
        List<Long> poolIdList = new ArrayList<>();
        // Unlike import, this count is not capped at two; on reload,
        // parseToolDataSourceToSingleItem reads at most the first two categorical columns.
        int groupCount = categoricalVariableList.size();
        for (DataPoolDataEntity entity : dataPoolDataList) {
            // Records whose sample value converts to an empty result are skipped before rowIndex
            // advances, so stored rows stay numbered without gaps.
            BigDecimal measurementValue = Calc.getBigDecimal(entity.getSampleValue());
            if (HussarUtils.isEmpty(measurementValue)) {
                continue;
            }
            // 第1列 = 连续变量（度量值）
            addToDataSourceList(measurementValue.toPlainString(), 1, rowIndex, "0", list);
            // 动态提取分组字段值，空值记为空串
            List<String> groupingValues = new ArrayList<>(groupCount);
            for (int i = 0; i < groupCount; i++) {
                String fieldName = categoricalVariableList.get(i);
                // Reads the entity field named by the categorical variable.
                String value = CommonUtils.getFieldValue(entity, fieldName);
                // Blank or whitespace-only values become "" so every row still gets a cell in each
                // column; for example "  A " becomes "A" and "   " becomes "".
                value = StringUtils.trimToNull(value);
                if (HussarUtils.isEmpty(value)) {
                    value = "";
                }
                // Categorical values start at column 2, right after the measurement value in
                // column 1.
                addToDataSourceList(value, i + 2, rowIndex, "0", list);
                groupingValues.add(value);
            }

            SingleItem item = new SingleItem(measurementValue, groupingValues);
            itemList.add(item);
            // Pool ids are collected only for records kept in the analysis, so the stored id list
            // matches the persisted rows.
            poolIdList.add(entity.getPoolDataId());
            rowIndex++;
        }

        // 构建数据源对象
        ToolDataSource dataSource = new ToolDataSource();
        dataSource.setAnalysisInstrumentId(analysisId);
        // The kept pool record ids are stored as a JSON array alongside the cell grid.
        dataSource.setPoolId(CommonUtils.toJsonArray(poolIdList));
        dataSource.setToolDataItem(CommonUtils.toJsonArray(list));
        dataSource.setCreator(userId);
        dataSource.setCreatorName(userName);
        dataSource.setCreateTime(now);
        dataSource.setLastEditor(userId);
        dataSource.setLastEditorName(userName);
        dataSource.setLastTime(now);

        // 按 analysisInstrumentId 删除旧数据，避免重复持久化
        toolDataSourceService.lambdaUpdate()
                .eq(ToolDataSource::getAnalysisInstrumentId, analysisId)
                .remove();

        toolDataSourceService.save(dataSource);

        // The in-memory items are returned for analysis, not re-read from the saved data source.
        return itemList;
    }


    /**
     * 从数据库数据源加载分析数据
     * <p>
     * 当单值工具已存在数据但未变更数据源时，查询已持久化的工具数据源，
     * 解析 {@code toolDataItem} 中的 type=0 业务数据行，构造为 {@link SingleItem} 列表。
     *
     * @param analysisId 分析工具 ID
     * @return 分析用明细数据项列表
     * @throws HussarException 如果数据源不存在或空
     */
    private List<SingleItem> loadFromDatabase(Long analysisId){
        // 从数据源表中查询数据
        ToolDataSource dbData = toolDataSourceService.lambdaQuery()
                .eq(ToolDataSource::getAnalysisInstrumentId, analysisId)
                .one();

        // 判断数据是否存在
        if (HussarUtils.isEmpty(dbData) || HussarUtils.isEmpty(dbData.getToolDataItem())) {
            // Reached when re-analysing without new data and nothing was ever persisted for this
            // analysis, or the stored grid is empty.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }

        List<ToolDataItem> itemList = JsonUtil.parseArray(dbData.getToolDataItem(), ToolDataItem.class);
        // 转化为 SingleItem 列表
        return parseToolDataSourceToSingleItem(itemList);
    }

    /**
     * 将数据源表中 toolDataItem 的 type=0 数据转为 SingleItem 列表
     * <p>
     * 取第一行确定列数来判断变量个数，再按 row 分组解析。
     *
     * @param dbData 数据源表 toolDataItem 列表
     * @return 明细数据项列表
     */
    private static List<SingleItem> parseToolDataSourceToSingleItem(List<ToolDataItem> dbData) {
        // An empty stored grid yields no items; analysisSingleChart then returns without updating
        // anything.
        if (HussarUtils.isEmpty(dbData)) {
            return Collections.emptyList();
        }

        // 只取 type=0 的数据行，按 row 分组，行内按列号排序
        Map<Integer, List<ToolDataItem>> rowMap = dbData.stream()
                .filter(di -> "0".equals(di.getType()))
                .collect(Collectors.groupingBy(ToolDataItem::getSort,
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                list -> {
                                    // Sorting cells by column puts the measurement at index 0 and
                                    // categorical values after it, whatever order they were stored
                                    // in.
                                    list.sort(Comparator.comparing(ToolDataItem::getColumn));
                                    return list;
                                })));

        // A grid that holds only header cells (type "1") leaves the map empty and returns no
        // items.
        if (HussarUtils.isEmpty(rowMap)) {
            return Collections.emptyList();
        }

        // 取第一行确定列数以判断变量个数
        int groupCount = rowMap.values().iterator().next().size() - 1;

        // The grouped map has no guaranteed order, so rows are sorted numerically by row number,
        // for example rows 2, 3 and 10 come back in that order rather than as text order.
        return rowMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> {
                    List<ToolDataItem> cols = entry.getValue();
                    // Each row is assumed to have at least the measurement cell and one
                    // categorical cell.
                    BigDecimal measurementValue = Calc.getBigDecimal(cols.get(0).getValue());

                    List<String> groupingValues = new ArrayList<>(groupCount);
                    groupingValues.add(cols.get(1).getValue()); // column=2 → 名义变量1
                    // The categorical count comes from whichever row the map iterates first and is
                    // applied to every row, so all rows are expected to have the same number of
                    // cells.
                    if (groupCount == 2) {
                        groupingValues.add(cols.get(2).getValue()); // column=3 → 名义变量2
                    }

                    return new SingleItem(measurementValue, groupingValues);
                })
                .collect(Collectors.toList());
    }

    /**
     * 添加字段至数据项
     * @param dataValue 当前字段值
     * @param column 字段所在列
     * @param row 字段所在行
     * @param type 当前字段所在行类型(0:数据行，1：系统行)
     * @param list 数据项
     */
    private static void addToDataSourceList(String dataValue, int column, int row,
                                     String type, List<ToolDataItem> list) {
        // The ToolDataItem constructor takes row, type, value, column, which differs from this
        // method's parameter order.
        ToolDataItem dataItem = new ToolDataItem(row, type, dataValue, column);
        list.add(dataItem);
    }

    /**
     * Called by singleChartAnalysis after the data are loaded; it writes the grouping result and
     * moves the instrument from status "2" to "0".
     */
    @Override
    public void analysisSingleChart(SingleChartDTO dto, List<SingleItem> items, Long analysisId) {

        // With no items nothing is written, so the instrument keeps the status it had before this
        // call.
        if(HussarUtils.isEmpty(items))return;

        // 1. 获取自动分组所需的参数
        BigDecimal confidenceLevel = dto.getConfidenceLevel();
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // The decimal_num setting must be an integer string; a parse failure inside
        // singleChartAnalysis is caught there and marks the analysis as failed.
        int decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());

        // 2. 对数据进行自动分组
        List<SingleGroupVO> resultGroups = SingleValueUtil.buildSingleChartGroups(items,
                decimalNum, confidenceLevel);

        // The grouped result is stored as a JSON array on the single-chart row created by
        // saveSingleChart.
        String singleResult = CommonUtils.toJsonArray(resultGroups);

        // 更新分析工具
        analysisInstrumentService.lambdaUpdate()
                .set(AnalysisInstrument::getAnalysisStatus, "0")
                .set(AnalysisInstrument::getAnalysisResult, "")
                .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisId)
                .update();
        // 更新单值工具的分析结果
        lambdaUpdate()
                .set(SingleChart::getSingleResult, singleResult)
                .eq(SingleChart::getAnalysisInstrumentId, analysisId)
                .update();

    }

    // ═══════════════════════════════════════════════════════════════
    // Excel 解析
    // ═══════════════════════════════════════════════════════════════

    /**
     * 解析单值数据 Excel，提取表头和数据行
     * <p>
     * 表头：第2行第 B 列（连续数据名称）+ 第 C、D 列（名义数据名称，非空的列生效）。
     * 数据：第3行起，第 B 列为连续变量度量值，C、D 列为分类值，B 列为空的行跳过。
     * 第1列(A)、第1行为系统预留区域，不参与数据读取。
     *
     * @param file MultipartFile 实例
     * @param importVO 导入结果，写入连续变量和名义变量名称
     * @return 单值图导入数据
     */
    private static SingleImportData parseSingleValueExcel(MultipartFile file, SingleChartImportVO importVO) {
        // try-with-resources closes both the workbook and the upload stream, whether parsing
        // succeeds or throws.
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            // Only the first sheet is read; any other sheets are ignored.
            Sheet sheet = workbook.getSheetAt(0);

            // ---- 数值格式校验 ----
            ExcelImportUtils.validateExcelColumnFormats(sheet, 2, NumberValidationMode.ANY_NUMBER, 1);

            // ---- 解析表头：第2行（index=1），第 B 列为连续数据名称 ----
            Row headerRow = sheet.getRow(1);
            // The header row is index 1 (second sheet row); index 0 is left to the template and
            // not read.
            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            // 表头名称列表（[0]=连续变量, 其后为名义变量）
            List<String> headers = new ArrayList<>();
            // 实际有效的分组列下标（C=2, D=3 中表头非空的部分）
            List<Integer> validGroupingColIndices = new ArrayList<>();
            // 连续变量名称（第 B 列）
            String measureHeader = ExcelImportUtils.getCellStringValue(headerRow.getCell(1)).trim();
            // Column B (index 1) must name the measurement variable; a blank header aborts the
            // import.
            if (HussarUtils.isEmpty(measureHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            headers.add(measureHeader);
            // 将连续变量名称写入 VO，前端据此渲染标题
            importVO.setContinuousVariable(measureHeader);

            // 解析名义变量名称：第 C 列(2)、第 D 列(3)，表头为空的列跳过
            for (Integer columnIndex : Arrays.asList(2, 3)) {
                // Categorical columns are fixed at C (index 2) and D (index 3); each one counts
                // only if its header is non-blank.
                int colIndex = columnIndex;
                Cell cell = headerRow.getCell(colIndex);
                String header = ExcelImportUtils.getCellStringValue(cell).trim();
                if (HussarUtils.isNotEmpty(header)) {
                    headers.add(header);
                    validGroupingColIndices.add(colIndex);
                    // Categorical names are added to the VO's existing list, so the VO must arrive
                    // with that list already created.
                    importVO.getCategoricalVariableList().add(header);
                }
            }

            // At least one of the C and D headers must be filled, otherwise the data cannot be
            // grouped.
            if (HussarUtils.isEmpty(validGroupingColIndices)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.GROUPING_HEADER_MISSING));
            }

            // ---- 解析数据行：第3行（index=2）起，第 B 列为度量值 ----
            List<SingleItem> rows = new ArrayList<>();

            // getLastRowNum is zero-based and inclusive, so the loop reads every row from the
            // third sheet row to the last one present.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows that were never created in the sheet are skipped instead of failing.
                if (row == null) {
                    continue;
                }

                // B 列为空的行跳过
                Cell measureCell = row.getCell(1);
                String measureStr = ExcelImportUtils.getCellStringValue(measureCell).trim();
                // A row counts only if its column B has a value; blank categorical cells alone do
                // not drop a row.
                if (HussarUtils.isEmpty(measureStr)) {
                    continue;
                }

                BigDecimal measurementValue = Calc.getBigDecimal(measureStr);

                // 读取各分组列的值（第 C、D 列），空值记为空串
                List<String> groupingValues = new ArrayList<>();
                // Values are read only from columns whose header was filled, so each row's list
                // lines up with headers after the first; for example, with a blank C header and
                // "shift" in D, each row gets one value from D.
                for (Integer columnIndex : validGroupingColIndices) {
                    int colIndex = columnIndex;
                    Cell cell = row.getCell(colIndex);
                    String val = ExcelImportUtils.getCellStringValue(cell).trim();
                    if (HussarUtils.isEmpty(val)) {
                        val = "";
                    }
                    groupingValues.add(val);
                }

                rows.add(new SingleItem(measurementValue, groupingValues));
            }

            // A sheet with headers but no rows having a value in column B is rejected.
            if (HussarUtils.isEmpty(rows)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_SINGLE_NO_MEASUREMENT_DATA));
            }

            SingleImportData result = new SingleImportData();
            result.setHeaders(headers);
            result.setRows(rows);
            return result;

        } catch (HussarException he) {
            // Exceptions that already carry a translated message are rethrown as they are, so only
            // other failures get the IMPORT_FAILED prefix.
            throw he;
        } catch (Exception e) {
            // Other errors, such as an unreadable workbook, are wrapped with IMPORT_FAILED plus
            // the original message, keeping the cause attached.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 文件上传
    // ═══════════════════════════════════════════════════════════════

    /**
     * 上传文件到附件服务并返回 fileId
     *
     * @param file MultipartFile 实例
     * @return 文件 ID
     */
    private Long uploadFile(MultipartFile file) {
        try {
            ApiResponse<AttachmentManagerModelApiVo> response =
                    attachmentManagerApiService.uploadFileWithDrag(file, null);
            // An unsuccessful response or missing data counts as an import failure, so no file id
            // is returned or cached.
            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }
            return response.getData().getId();
        } catch (Exception e) {
            // This catch also catches the exception thrown just above for a failed response,
            // rethrowing it wrapped with the same IMPORT_FAILED message.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }

}
