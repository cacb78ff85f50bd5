/*
 * Serves data-pool records for paged and unpaged listing, a batched Excel export, bulk inserts,
 * dynamic-filter listing and the lookup of enum candidates for process-variable columns. Each
 * record query runs the same preparation in the same order: transfer turns time flags and the
 * field1 to field10 conditions into the dto's field list, prepareControlProjectFilter turns a
 * keyword or type path into lists of control project IDs, and escapeFields runs before the mapper
 * is called. After the query, fillControlProjectInfo adds project names and type paths from a
 * ControlProjectInfoCache, and transferDict replaces resource type codes with dictionary labels.
 * Export builds its column set, dictionary map and project cache once, then reuses them for every
 * batch it writes.
 */
package com.garnedor.spc.core.dataPool.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FieldValue;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.dto.TimeBody;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.util.TimeFlagTransferUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.dataPool.dao.DataPoolDataMapper;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataDto;
import com.garnedor.spc.core.dataPool.dto.DataPoolFieldEnumOptionQueryDto;
import com.garnedor.spc.core.dataPool.dto.FieldBody;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import com.garnedor.spc.core.dataPool.vo.FieldEnumOptionPageVo;
import com.garnedor.spc.core.dataPool.vo.FieldEnumOptionVo;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据池数据 服务实现类
 * </p>
 */
@Service
public class DataPoolDataServiceImpl extends HussarServiceImpl<DataPoolDataMapper, DataPoolDataEntity> implements IDataPoolDataService {
    /**
     * Page size used for enum options when the request gives no size or a size below 1.
     */
    private static final int DEFAULT_ENUM_OPTION_SIZE = 50;

    /**
     * Upper bound on an enum option page; a request for 500 is cut to 200.
     */
    private static final int MAX_ENUM_OPTION_SIZE = 200;

    /**
     * Rows fetched per export round trip; a batch shorter than this ends the export loop.
     */
    private static final int EXPORT_BATCH_SIZE = 5000;

    /**
     * Width applied to every column of the exported sheet through SimpleColumnWidthStyleStrategy.
     */
    private static final int EXPORT_COLUMN_WIDTH = 25;

    /**
     * Base file name used when the caller gives none; setExportResponseHeader appends ".xlsx" to
     * it.
     */
    private static final String DEFAULT_EXPORT_FILE_NAME = "数据";

    /**
     * Maps the lower-case keys field1 to field10 to their FIELD_n column names;
     * getEnumOptionColumnName uses it as the allow-list for the column an enum query may read.
     */
    private static final Map<String, String> FIELD_COLUMN_MAP;

    static {
        Map<String, String> fieldColumnMap = new HashMap<>();
        fieldColumnMap.put("field1", "FIELD_1");
        fieldColumnMap.put("field2", "FIELD_2");
        fieldColumnMap.put("field3", "FIELD_3");
        fieldColumnMap.put("field4", "FIELD_4");
        fieldColumnMap.put("field5", "FIELD_5");
        fieldColumnMap.put("field6", "FIELD_6");
        fieldColumnMap.put("field7", "FIELD_7");
        fieldColumnMap.put("field8", "FIELD_8");
        fieldColumnMap.put("field9", "FIELD_9");
        fieldColumnMap.put("field10", "FIELD_10");
        // Wrapped as unmodifiable because the static map is shared by every request thread and
        // must not change after class load.
        FIELD_COLUMN_MAP = Collections.unmodifiableMap(fieldColumnMap);
    }

    @Autowired
    private DataPoolDataMapper dataPoolDataMapper;

    @Resource
    private IDictAPIService dictApiService;

    @Autowired
    private IProcessVariableService processVariableService;

    @Autowired
    private ControlProjectService controlProjectService;

    @Autowired
    private ControlProjectTypeService controlProjectTypeService;

    /**
     * When its enable flag is on, it translates export titles and process variable names; when it
     * is off, the configured or default texts are used as they are.
     */
    @Autowired
    private ILangApiService langApiService;

    /**
     * Supplies the configurable titles, and their translation keys, for the control project export
     * columns.
     */
    @Autowired
    private ISpcBaseConfigService spcBaseConfigService;


    /**
     * 分页查询数据池数据，并补充控制项目名称和项目分类信息。
     */
    @Override
    public Page<DataPoolDataVo> queryPage(DataPoolDataDto dto) {
        // The request's page object carries current and size into the mapper, which returns it
        // with records filled.
        Page<DataPoolDataVo> page = dto.getPage();
        // Time flags and the field conditions must be resolved before escapeFields and the mapper
        // read the dto, and the project ID lists must be set before the query runs.
        dto = transfer(dto);
        prepareControlProjectFilter(dto);
        dto.escapeFields();
        Page<DataPoolDataVo> result = dataPoolDataMapper.getList(page, dto);
        // Enrichment comes after the query, so project names and type paths are looked up only for
        // the rows on this page.
        fillControlProjectInfo(result.getRecords());
        // Runs after enrichment; it changes only resourceType, from a code to its label.
        transferDict(result.getRecords());
        return result;
    }

    /**
     * 将字典值替换为字典标签。
     */
    private void transferDict(List<DataPoolDataVo> dataPoolDataVoList) {
        transferDict(dataPoolDataVoList, getResourceTypeMap());
    }

    /**
     * 将字典值替换为字典标签。
     */
    private void transferDict(List<DataPoolDataVo> dataPoolDataVoList, Map<String, Object> resourceTypeMap) {
        dataPoolDataVoList.forEach(dataPoolDataVo -> {
            // A code that is missing from the dictionary, or empty, is left as the raw value.
            if (HussarUtils.isNotEmpty(dataPoolDataVo.getResourceType()) && resourceTypeMap.containsKey(dataPoolDataVo.getResourceType())) {
                dataPoolDataVo.setResourceType(resourceTypeMap.get(dataPoolDataVo.getResourceType()).toString());
            }
        });
    }

    /**
     * 获取来源类型字典映射。
     */
    private Map<String, Object> getResourceTypeMap() {
        // Called once per listing or export, so one dictionary read serves every row.
        List<DictApiVo> resourceTypeList = dictApiService.getDictList("resource_type");
        // Collectors.toMap has no merge function here, so a dictionary value that appears twice
        // raises IllegalStateException.
        return resourceTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
    }

    /**
     * 导出数据为 Excel 文件。
     */
    @Override
    public void export(DataPoolDataDto dto, HttpServletResponse response) {
        // Uses the same preparation as queryPage, so the export holds the rows the listing would
        // show for the same filters.
        dto = transfer(dto);
        prepareControlProjectFilter(dto);
        dto.escapeFields();
        // Columns are fixed once; the header row and every data row below use this order.
        List<ExportColumn> exportColumnList = buildExportColumnList(dto.getExportFieldList());
        // Each title is wrapped in a one-element list, which gives EasyExcel a single header row.
        List<List<String>> headList = exportColumnList.stream()
                .map(column -> Collections.singletonList(column.getTitle()))
                .collect(Collectors.toList());
        // The dictionary map and the full project cache are built before the loop so each batch
        // reuses them instead of querying again.
        Map<String, Object> resourceTypeMap = getResourceTypeMap();
        ControlProjectInfoCache controlProjectInfoCache = buildControlProjectInfoCache();
        ExcelWriter excelWriter = null;
        try {
            // Headers are set before getOutputStream because the reset inside clears earlier
            // headers and buffered output.
            setExportResponseHeader(response, dto.getExportFileName());
            excelWriter = EasyExcel.write(response.getOutputStream())
                    .head(headList)
                    .registerWriteHandler(new SimpleColumnWidthStyleStrategy(EXPORT_COLUMN_WIDTH))
                    .build();
            WriteSheet writeSheet = EasyExcel.writerSheet().build();
            // Null for the first batch; after that it holds the largest dataSort of the previous
            // batch and is passed to the mapper as the cursor.
            Integer lastDataSort = null;
            while (true) {
                List<DataPoolDataVo> records = dataPoolDataMapper.getExportBatch(dto, lastDataSort,
                        EXPORT_BATCH_SIZE);
                if (HussarUtils.isEmpty(records)) {
                    break;
                }
                fillControlProjectInfo(records, controlProjectInfoCache);
                transferDict(records, resourceTypeMap);
                excelWriter.write(convertExportRows(records, exportColumnList), writeSheet);
                // For 12,000 matching rows the batches are 5000, 5000 and 2000, and the short
                // third batch ends the loop without an extra query; for exactly 10,000 the third
                // call returns nothing and the empty check ends it.
                if (records.size() < EXPORT_BATCH_SIZE) {
                    break;
                }
                // Null sort values are skipped; if a batch has none, the cursor keeps its previous
                // value.
                lastDataSort = records.stream()
                        .map(DataPoolDataVo::getDataSort)
                        .filter(dataSort -> dataSort != null)
                        .max(Integer::compareTo)
                        .orElse(lastDataSort);
            }
        } catch (IOException e) {
            // An IOException from the response is rethrown as the localized export-failure
            // message.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_ROW_DATA_EXPORT_FAIL));
        } finally {
            if (excelWriter != null) {
                // Runs in finally so the workbook is finished even when an exception leaves the
                // loop early.
                excelWriter.finish();
            }
        }
    }

    /**
     * 构建导出列配置，未传入字段列表时导出全部字段。
     */
    private List<ExportColumn> buildExportColumnList(List<String> exportFieldList) {
        // Rebuilt on every export, so titles reflect the current configuration, language settings
        // and process variable names.
        Map<String, ExportColumn> columnMap = createExportColumnMap();
        // With no selection, every column is exported in the map's insertion order.
        if (HussarUtils.isEmpty(exportFieldList)) {
            return new ArrayList<>(columnMap.values());
        }
        // Keeps the caller's order, drops repeats and ignores unknown names;
        // ["field2","field2","x","detectTime"] yields field2 and then detectTime.
        List<ExportColumn> selectedColumnList = exportFieldList.stream()
                .distinct()
                .filter(columnMap::containsKey)
                .map(columnMap::get)
                .collect(Collectors.toCollection(ArrayList::new));
        // If no requested name matches a column, all columns are exported, so the sheet never has
        // zero columns.
        if (HussarUtils.isEmpty(selectedColumnList)) {
            return new ArrayList<>(columnMap.values());
        }
        return selectedColumnList;
    }

    /**
     * 创建导出字段配置，按固定顺序维护字段、标题和值提取函数。
     */
    private Map<String, ExportColumn> createExportColumnMap() {
        // Variable names are loaded once and shared by the ten field column titles.
        Map<String, String> processVariableLabelMap = getProcessVariableLabelMap();
        // LinkedHashMap keeps insertion order, which is the default column order of the export.
        Map<String, ExportColumn> columnMap = new LinkedHashMap<>();
        // The ID goes through toText so a null ID becomes an empty string; the other getters
        // return raw values, and convertExportRows blanks their nulls.
        addExportColumn(columnMap, "controlProjectId",
                getBaseConfigLabel("control_project_id", "control_project_id_key", "控制项目id"),
                data -> toText(data.getControlProjectId()));
        addExportColumn(columnMap, "controlProjectName",
                getBaseConfigLabel("control_project_name", "control_project_name_key", "控制项目"),
                DataPoolDataVo::getControlProjectName);
        addExportColumn(columnMap, "typeNamePath",
                getBaseConfigLabel("project_type_name", "project_type_name_key", "项目分类"),
                DataPoolDataVo::getTypeNamePath);
        addExportColumn(columnMap, "detectTime",
                LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_DETECT_TIME),
                DataPoolDataVo::getDetectTime);
        addExportColumn(columnMap, "detectorName",
                LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_DETECTOR_NAME),
                DataPoolDataVo::getDetectorName);
        addExportColumn(columnMap, "sampleValue",
                LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_SAMPLE_VALUE),
                DataPoolDataVo::getSampleValue);
        addExportColumn(columnMap, "field1",
                getProcessVariableLabel(processVariableLabelMap, "field1", "变量值1"),
                DataPoolDataVo::getField1);
        addExportColumn(columnMap, "field2",
                getProcessVariableLabel(processVariableLabelMap, "field2", "变量值2"),
                DataPoolDataVo::getField2);
        addExportColumn(columnMap, "field3",
                getProcessVariableLabel(processVariableLabelMap, "field3", "变量值3"),
                DataPoolDataVo::getField3);
        addExportColumn(columnMap, "field4",
                getProcessVariableLabel(processVariableLabelMap, "field4", "变量值4"),
                DataPoolDataVo::getField4);
        addExportColumn(columnMap, "field5",
                getProcessVariableLabel(processVariableLabelMap, "field5", "变量值5"),
                DataPoolDataVo::getField5);
        addExportColumn(columnMap, "field6",
                getProcessVariableLabel(processVariableLabelMap, "field6", "变量值6"),
                DataPoolDataVo::getField6);
        addExportColumn(columnMap, "field7",
                getProcessVariableLabel(processVariableLabelMap, "field7", "变量值7"),
                DataPoolDataVo::getField7);
        addExportColumn(columnMap, "field8",
                getProcessVariableLabel(processVariableLabelMap, "field8", "变量值8"),
                DataPoolDataVo::getField8);
        addExportColumn(columnMap, "field9",
                getProcessVariableLabel(processVariableLabelMap, "field9", "变量值9"),
                DataPoolDataVo::getField9);
        addExportColumn(columnMap, "field10",
                getProcessVariableLabel(processVariableLabelMap, "field10", "变量值10"),
                DataPoolDataVo::getField10);
        // By the time rows are written, resourceType already holds the dictionary label set by
        // transferDict.
        addExportColumn(columnMap, "resourceType",
                LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_DATA_SOURCE),
                DataPoolDataVo::getResourceType);
        return columnMap;
    }

    /**
     * 添加导出字段配置。
     */
    private void addExportColumn(Map<String, ExportColumn> columnMap,
                                 String fieldName,
                                 String title,
                                 Function<DataPoolDataVo, Object> valueGetter) {
        // Putting the same fieldName a second time replaces the column but keeps its original
        // position in the LinkedHashMap.
        columnMap.put(fieldName, new ExportColumn(fieldName, title, valueGetter));
    }

    /**
     * 获取过程变量字段名和变量名称的映射。
     */
    private Map<String, String> getProcessVariableLabelMap() {
        // Reads every process variable, not only those used by the exported columns.
        List<ProcessVariableEntity> processVariableList = processVariableService.list();
        if (HussarUtils.isEmpty(processVariableList)) {
            return Collections.emptyMap();
        }
        // translateBatch writes the translated names back into the entities through
        // setVariableName before the map is built from them.
        if (langApiService.getIsEnable()) {
            langApiService.translateBatch(
                    processVariableList,
                    ProcessVariableEntity::getVariableNameKey,
                    ProcessVariableEntity::setVariableName);
        }
        // Entries without a variableFileName are dropped, and a repeated file name keeps its first
        // entry; lookups use the keys field1 to field10.
        return processVariableList.stream()
                .filter(processVariable -> HussarUtils.isNotEmpty(processVariable.getVariableFileName()))
                .collect(Collectors.toMap(ProcessVariableEntity::getVariableFileName,
                        ProcessVariableEntity::getVariableName,
                        (oldValue, newValue) -> oldValue));
    }

    /**
     * 获取翻译后的多语言文本。
     */
    private String translate(String key, String defaultValue) {
        if (langApiService.getIsEnable()) {
            return langApiService.getTranslateName(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 获取配置表中的固定文本，并按多语言配置进行翻译。
     */
    private String getBaseConfigLabel(String labelConfigKey, String langKeyConfigKey, String defaultLabel) {
        // A missing config row or an empty value falls back to the default, so
        // "control_project_name" with no value gives "控制项目".
        SpcBaseConfigVo labelConfig = spcBaseConfigService.getSpcBaseConfigByKey(labelConfigKey);
        String label = labelConfig != null && HussarUtils.isNotEmpty(labelConfig.getConfigValue())
                ? labelConfig.getConfigValue()
                : defaultLabel;
        // With multi-language off, the translation-key config is never read.
        if (!langApiService.getIsEnable()) {
            return label;
        }
        SpcBaseConfigVo langKeyConfig = spcBaseConfigService.getSpcBaseConfigByKey(langKeyConfigKey);
        String langKey = langKeyConfig != null ? langKeyConfig.getConfigValue() : null;
        // The configured label is passed as the fallback for translation; with no translation key,
        // the untranslated label is returned.
        return HussarUtils.isNotEmpty(langKey) ? langApiService.getTranslateName(langKey, label) : label;
    }

    /**
     * 将对象值转换为导出文本。
     */
    private String toText(Object value) {
        // Null becomes an empty cell text; any other value uses its String.valueOf form.
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 获取过程变量名称，变量名称为空时使用默认名称。
     */
    private String getProcessVariableLabel(Map<String, String> processVariableLabelMap,
                                           String fieldName,
                                           String defaultLabel) {
        // A variable with no entry or an empty name uses the default, such as "变量值1" for field1.
        String label = processVariableLabelMap.get(fieldName);
        return HussarUtils.isNotEmpty(label) ? label : defaultLabel;
    }

    /**
     * 将当前批次数据转换为按导出字段顺序排列的 Excel 行。
     */
    private List<List<Object>> convertExportRows(List<DataPoolDataVo> records,
                                                 List<ExportColumn> exportColumnList) {
        // Each row lists its values in the same order as exportColumnList, which lines them up
        // with the header titles built from that list.
        return records.stream()
                .map(record -> exportColumnList.stream()
                        .map(column -> {
                            Object value = column.getValueGetter().apply(record);
                            // Null values become empty strings so the cells are written empty.
                            return value == null ? "" : value;
                        })
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /**
     * 设置导出 Excel 的响应头。
     */
    private void setExportResponseHeader(HttpServletResponse response, String exportFileName) throws IOException {
        // Clears headers and buffered content set earlier, so this must run before the output
        // stream is obtained.
        response.reset();
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        String fileName = normalizeExportFileName(exportFileName);
        // URLEncoder encodes spaces as "+", which a filename* value would read as a literal plus;
        // replacing it gives "daily%20report.xlsx" for "daily report".
        String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name())
                .replaceAll("\\+", "%20");
        response.setHeader("Content-disposition",
                "attachment; filename*=utf-8''" + encodedFileName + ".xlsx");
    }

    /**
     * 规范化导出文件名，为空时使用默认名称，并去掉 .xlsx 扩展名。
     */
    private String normalizeExportFileName(String exportFileName) {
        // Null or empty names fall back to the default name.
        if (HussarUtils.isEmpty(exportFileName)) {
            return DEFAULT_EXPORT_FILE_NAME;
        }
        String fileName = exportFileName.trim();
        // The check ignores case: " Report.XLSX " is trimmed to "Report.XLSX" and becomes
        // "Report", so the appended ".xlsx" is not doubled.
        if (fileName.toLowerCase().endsWith(".xlsx")) {
            return fileName.substring(0, fileName.length() - ".xlsx".length());
        }
        return fileName;
    }

    @Override
    public List<DataPoolDataVo> listDynamicData(FilterFieldListVo filterFieldListVo, int lastSort, int size, String controlProjectId) {
        // Like patterns must be on the filter items before the mapper builds its query; the other
        // arguments are passed through unchanged.
        prepareLikeValue(filterFieldListVo);
        return dataPoolDataMapper.listDynamicData(filterFieldListVo, lastSort, size, controlProjectId);
    }

    private void prepareLikeValue(FilterFieldListVo filterFieldListVo) {
        // A null holder or an empty filter list leaves nothing to prepare.
        if (HussarUtils.isEmpty(filterFieldListVo) || HussarUtils.isEmpty(filterFieldListVo.getFilterFieldInfoVoList())) {
            return;
        }
        for (FilterFieldInfoVo item : filterFieldListVo.getFilterFieldInfoVoList()) {
            // Only items whose compare code is "3" get a like value; the others and null items are
            // skipped.
            if (item == null || !"3".equals(item.getFilterFieldCompare())) {
                continue;
            }
            FieldValue fieldValue = item.getFieldValue();
            if (fieldValue == null || HussarUtils.isEmpty(fieldValue.getValue())) {
                continue;
            }
            // Wraps the value in SQL wildcards for a contains match: "ab" becomes "%ab%".
            fieldValue.setLikeValue("%" + fieldValue.getValue() + "%");
        }
    }

    /**
     * 转换查询条件中的时间标志，并将已设置的变量条件加入变量列表
     *
     * @param dto 查询数据传输对象，包含查询条件
     * @return 转换后的查询数据传输对象
     */
    private DataPoolDataDto transfer(DataPoolDataDto dto) {
        // 处理检测时间，将标志转换为TimeBody对象
        dto.setDetectTime(TimeFlagTransferUtil.transfer(dto.getDetectTime()));
        // 获取有效变量列表
        List<FieldBody> fieldList = dto.getFieldList();
        // The same steps repeat for field1 to field10: a non-null condition with variable type "1"
        // gets start and end from TimeFlagTransferUtil, is tagged with its FIELD_n column and is
        // appended to the dto's field list. That list must be non-null and mutable.
        if (dto.getField1() != null) {
            FieldBody fieldBody = dto.getField1();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            // The column name is set whatever the variable type, so each appended condition names
            // the column it filters.
            fieldBody.setVariableFileName("FIELD_1");
            fieldList.add(fieldBody);
        }
        if (dto.getField2() != null) {
            FieldBody fieldBody = dto.getField2();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_2");
            fieldList.add(fieldBody);
        }
        if (dto.getField3() != null) {
            FieldBody fieldBody = dto.getField3();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_3");
            fieldList.add(fieldBody);
        }
        if (dto.getField4() != null) {
            FieldBody fieldBody = dto.getField4();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_4");
            fieldList.add(fieldBody);
        }
        if (dto.getField5() != null) {
            FieldBody fieldBody = dto.getField5();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_5");
            fieldList.add(fieldBody);
        }
        if (dto.getField6() != null) {
            FieldBody fieldBody = dto.getField6();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_6");
            fieldList.add(fieldBody);
        }
        if (dto.getField7() != null) {
            FieldBody fieldBody = dto.getField7();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_7");
            fieldList.add(fieldBody);
        }
        if (dto.getField8() != null) {
            FieldBody fieldBody = dto.getField8();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_8");
            fieldList.add(fieldBody);
        }
        if (dto.getField9() != null) {
            FieldBody fieldBody = dto.getField9();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_9");
            fieldList.add(fieldBody);
        }
        // field10 is the last slot, so at most ten conditions are added per call.
        if (dto.getField10() != null) {
            FieldBody fieldBody = dto.getField10();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_10");
            fieldList.add(fieldBody);
        }
        // Returns the same dto it was given, changed in place.
        return dto;
    }

    @Override
    public Boolean saveDataBatch(List<DataPoolDataEntity> dataPoolDataList) {
        // Any exception is printed and reported as false instead of being thrown to the caller.
        try {
            // 验证输入
            if (HussarUtils.isEmpty(dataPoolDataList)) {
                // A null or empty list is reported as success without a database call.
                return true;
            }
            // Page 1 of size 1, sorted by dataSort descending, reads only the current largest sort
            // value.
            Page<DataPoolDataEntity> page = new Page<>(1, 1);
            LambdaQueryWrapper<DataPoolDataEntity> wrapper = new LambdaQueryWrapper<>();
            wrapper.select(DataPoolDataEntity::getDataSort).orderByDesc(DataPoolDataEntity::getDataSort);
            Page<DataPoolDataEntity> resultPage = dataPoolDataMapper.selectPage(page, wrapper);
            DataPoolDataEntity entity = resultPage.getRecords().isEmpty() ? null : resultPage.getRecords().get(0);
            // With a current maximum of 120, three new rows get 121, 122 and 123; in an empty
            // table they get 1, 2 and 3.
            if (HussarUtils.isNotEmpty(entity)) {
                for (int i = 0; i < dataPoolDataList.size(); i++) {
                    dataPoolDataList.get(i).setDataSort(entity.getDataSort() + i + 1);
                }
            } else {
                for (int i = 0; i < dataPoolDataList.size(); i++) {
                    dataPoolDataList.get(i).setDataSort(i + 1);
                }
            }
            // now() is called for each row, so rows in one batch can carry slightly different sync
            // times.
            dataPoolDataList.forEach(dataPoolDataEntity -> dataPoolDataEntity.setSyncTime(LocalDateTime.now()));
            return saveBatch(dataPoolDataList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据查询条件查询数据池数据列表，并补充控制项目名称和项目分类信息。
     */
    @Override
    public List<DataPoolDataVo> queryList(DataPoolDataDto dto) {
        // Same preparation and enrichment as queryPage, but every matching row is loaded at once.
        dto = transfer(dto);
        prepareControlProjectFilter(dto);
        dto.escapeFields();
        List<DataPoolDataVo> result = dataPoolDataMapper.getListNoPage(dto);
        fillControlProjectInfo(result);
        transferDict(result);
        return result;
    }

    /**
     * 根据控制项目关键词或项目分类路径计算控制项目范围。
     * <p>
     * 控制项目关键词按控制项目名称或控制项目ID匹配，
     * 项目分类路径仅过滤当前分类子树下的项目，不放大到父级分类。
     */
    private void prepareControlProjectFilter(DataPoolDataDto dto) {
        if (HussarUtils.isEmpty(dto)) {
            return;
        }
        boolean needKeywordProjectFilter = HussarUtils.isNotEmpty(dto.getKeyword());
        boolean needTypePathFilter = HussarUtils.isNotEmpty(dto.getTypePath());
        // With neither keyword nor type path, the dto is left untouched and no project query runs.
        if (!needKeywordProjectFilter && !needTypePathFilter) {
            return;
        }
        // All projects are loaded once and shared by both filters.
        List<ControlProject> projectList = controlProjectService.list();
        if (needKeywordProjectFilter) {
            dto.setKeywordControlProjectIdList(findControlProjectIdsByKeyword(projectList, dto.getKeyword()));
        }
        if (needTypePathFilter) {
            // The flag is set whenever a type path was given, even if no project matches and the
            // ID list is empty.
            dto.setTypePathFilterApplied(true);
            dto.setTypePathControlProjectIdList(findControlProjectIdsByTypePath(projectList, dto.getTypePath()));
        }
    }

    /**
     * 根据控制项目名称或控制项目ID关键词获取控制项目ID列表。
     */
    private List<String> findControlProjectIdsByKeyword(List<ControlProject> projectList, String keyword) {
        if (HussarUtils.isEmpty(projectList) || HussarUtils.isEmpty(keyword)) {
            return Collections.emptyList();
        }
        // Matching is a case-sensitive substring test on name or ID, so keyword "A1" matches ID
        // "PA10"; null IDs are dropped and repeats removed.
        return projectList.stream()
                .filter(project -> contains(project.getControlProjectName(), keyword)
                        || contains(project.getControlProjectId(), keyword))
                .map(project -> project.getControlProjectId())
                .filter(id -> id != null)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 根据项目分类路径获取当前分类子树下的控制项目ID列表。
     */
    private List<String> findControlProjectIdsByTypePath(List<ControlProject> projectList, String typePath) {
        if (HussarUtils.isEmpty(projectList) || HussarUtils.isEmpty(typePath)) {
            return Collections.emptyList();
        }
        // Only types referenced by some project are loaded from the type table.
        Set<String> typeIdSet = projectList.stream()
                .map(ControlProject::getTypeId)
                .filter(HussarUtils::isNotEmpty)
                .collect(Collectors.toSet());
        if (HussarUtils.isEmpty(typeIdSet)) {
            return Collections.emptyList();
        }
        List<ControlProjectType> typeList = controlProjectTypeService.list(new LambdaQueryWrapper<ControlProjectType>()
                .in(ControlProjectType::getTypeId, typeIdSet));
        // Keeps the target type and its descendants, as decided by matchTypePath.
        Set<String> matchedTypeIdSet = typeList.stream()
                .filter(type -> matchTypePath(type.getTypePath(), typePath))
                .map(ControlProjectType::getTypeId)
                .collect(Collectors.toSet());
        if (HussarUtils.isEmpty(matchedTypeIdSet)) {
            return Collections.emptyList();
        }
        // Maps matched type IDs back to the IDs of the projects in those types.
        return projectList.stream()
                .filter(project -> matchedTypeIdSet.contains(project.getTypeId()))
                .map(project -> project.getControlProjectId())
                .filter(id -> id != null)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 根据控制项目ID批量补充控制项目名称和项目分类名称路径。
     */
    private void fillControlProjectInfo(List<DataPoolDataVo> dataPoolDataVoList) {
        if (HussarUtils.isEmpty(dataPoolDataVoList)) {
            return;
        }
        // Collects the distinct non-null project IDs on these rows; LinkedHashSet keeps the
        // first-seen order.
        Set<String> controlProjectIdSet = dataPoolDataVoList.stream()
                .map(DataPoolDataVo::getControlProjectId)
                .filter(id -> id != null)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Rows without any project ID are left unchanged and no query runs.
        if (HussarUtils.isEmpty(controlProjectIdSet)) {
            return;
        }
        // This cache holds only the projects on these rows, unlike the export cache, which holds
        // every project.
        fillControlProjectInfo(dataPoolDataVoList, buildControlProjectInfoCache(controlProjectIdSet));
    }

    /**
     * 构建导出场景使用的控制项目缓存，导出时分批查询数据池数据但控制项目信息只查询一次。
     */
    private ControlProjectInfoCache buildControlProjectInfoCache() {
        // Loads every project because the export does not know which IDs later batches will
        // contain.
        List<ControlProject> projectList = controlProjectService.list();
        return buildControlProjectInfoCache(projectList);
    }

    /**
     * 根据当前批次或查询结果中的 controlProjectId 构建控制项目缓存。
     */
    private ControlProjectInfoCache buildControlProjectInfoCache(Set<String> controlProjectIdSet) {
        List<ControlProject> projectList = controlProjectService.list(new LambdaQueryWrapper<ControlProject>()
                .in(ControlProject::getControlProjectId, controlProjectIdSet));
        return buildControlProjectInfoCache(projectList);
    }

    /**
     * 将控制项目和项目分类列表转换为可重复使用的缓存结构。
     */
    private ControlProjectInfoCache buildControlProjectInfoCache(List<ControlProject> projectList) {
        // An empty project list gives empty maps, so filling leaves every row unchanged.
        if (HussarUtils.isEmpty(projectList)) {
            return new ControlProjectInfoCache(Collections.emptyMap(), Collections.emptyMap());
        }
        // Keyed by project ID; a repeated ID keeps its first project.
        Map<String, ControlProject> projectMap = projectList.stream()
                .collect(Collectors.toMap(ControlProject::getControlProjectId,
                        project -> project,
                        (oldValue, newValue) -> oldValue));
        Set<String> typeIdSet = projectList.stream()
                .map(ControlProject::getTypeId)
                .filter(HussarUtils::isNotEmpty)
                .collect(Collectors.toCollection(HashSet::new));
        // Stays empty when no project has a type, so rows get names but no type fields.
        Map<String, ControlProjectType> typeMap = Collections.emptyMap();
        if (HussarUtils.isNotEmpty(typeIdSet)) {
            List<ControlProjectType> typeList = controlProjectTypeService.list(new LambdaQueryWrapper<ControlProjectType>()
                    .in(ControlProjectType::getTypeId, typeIdSet));
            typeMap = typeList.stream()
                    .collect(Collectors.toMap(ControlProjectType::getTypeId,
                            type -> type,
                            (oldValue, newValue) -> oldValue));
        }
        return new ControlProjectInfoCache(projectMap, typeMap);
    }

    /**
     * 使用预先构建好的控制项目缓存补充展示字段。
     */
    private void fillControlProjectInfo(List<DataPoolDataVo> dataPoolDataVoList,
                                        ControlProjectInfoCache controlProjectInfoCache) {
        if (HussarUtils.isEmpty(dataPoolDataVoList) || controlProjectInfoCache == null) {
            return;
        }
        dataPoolDataVoList.forEach(data -> {
            // The row's ID is looked up by its String.valueOf form.
            ControlProject project = controlProjectInfoCache.getProjectMap().get(String.valueOf(data.getControlProjectId()));
            // Rows whose project is not in the cache keep their current name and type fields.
            if (project == null) {
                return;
            }
            data.setControlProjectName(project.getControlProjectName());
            ControlProjectType type = controlProjectInfoCache.getTypeMap().get(project.getTypeId());
            // A project whose type is not in the cache still sets the name, but the type fields
            // stay as they were.
            if (type != null) {
                data.setTypeId(type.getTypeId());
                data.setTypePath(type.getTypePath());
                data.setTypeNamePath(type.getTypeNamePath());
            }
        });
    }

    /**
     * 判断值是否包含查询关键词。
     */
    private boolean contains(String value, String keyword) {
        // Case-sensitive; an empty value or keyword never matches.
        return HussarUtils.isNotEmpty(value)
                && HussarUtils.isNotEmpty(keyword)
                && value.contains(keyword);
    }

    /**
     * 判断当前分类路径是否属于目标分类子树。
     */
    private boolean matchTypePath(String actualTypePath, String targetTypePath) {
        // For target "a/b", the paths "a/b" and "a/b/c" match but "a/bc" does not, because the "/"
        // suffix stops a sibling prefix from matching.
        return !HussarUtils.isEmpty(actualTypePath)
                && !HussarUtils.isEmpty(targetTypePath)
                && (actualTypePath.equals(targetTypePath)
                || actualTypePath.startsWith(targetTypePath + "/"));
    }

    /**
     * 将字符串安全转换为 Long，无法转换时返回 null。
     */
    private Long parseLong(String value) {
        if (HussarUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 分页查询当前过程变量下的枚举值候选项。
     */
    @Override
    public FieldEnumOptionPageVo queryFieldEnumOptions(DataPoolFieldEnumOptionQueryDto dto) {
        if (HussarUtils.isEmpty(dto) || HussarUtils.isEmpty(dto.getVariableFileName())) {
            throw new HussarException("过程变量字段名不能为空");
        }
        // Normalizing first lets "FIELD_3" and "field3" both resolve to the same column.
        String variableFileName = normalizeVariableFileName(dto.getVariableFileName());
        // Unsupported names are rejected before any database call.
        String columnName = getEnumOptionColumnName(variableFileName);
        // The variable must also exist with variable type "2", or the request fails.
        validateEnumProcessVariable(variableFileName);

        // Missing or non-positive values fall back to page 1 and size 50, and the size is capped
        // at 200.
        int current = dto.getCurrent() == null || dto.getCurrent() < 1 ? 1 : dto.getCurrent();
        int size = dto.getSize() == null || dto.getSize() < 1 ? DEFAULT_ENUM_OPTION_SIZE : dto.getSize();
        size = Math.min(size, MAX_ENUM_OPTION_SIZE);
        dto.setColumnName(columnName);
        // For page 3 with size 50 the offset is 100 and 51 rows are requested; the extra row tells
        // whether a further page exists without a count query.
        dto.setOffset((current - 1) * size);
        dto.setQuerySize(size + 1);

        List<String> enumValueList = dataPoolDataMapper.listFieldEnumOptions(dto);
        // If the extra row came back, it is trimmed so the page holds exactly size values.
        boolean hasMore = enumValueList.size() > size;
        if (hasMore) {
            enumValueList = enumValueList.subList(0, size);
        }

        FieldEnumOptionPageVo result = new FieldEnumOptionPageVo();
        result.setHasMore(hasMore);
        // Each distinct value serves as both the label and the value of its option.
        result.setRecords(enumValueList.stream()
                .map(value -> new FieldEnumOptionVo(value, value))
                .collect(Collectors.toList()));
        return result;
    }

    /**
     * 根据过程变量字段名获取数据池对应的数据库字段。
     */
    private String getEnumOptionColumnName(String variableFileName) {
        // Only the ten mapped names resolve to a column, so the column name placed on the dto
        // always comes from this fixed set.
        String columnName = FIELD_COLUMN_MAP.get(variableFileName);
        if (HussarUtils.isEmpty(columnName)) {
            throw new HussarException("不支持的过程变量字段名");
        }
        return columnName;
    }

    /**
     * 将 FIELD_x 形式的字段名统一转换为 fieldx 形式。
     */
    private String normalizeVariableFileName(String variableFileName) {
        // " FIELD_7 " becomes "field7" and " field7 " stays "field7"; any other prefix, such as
        // "Field_7", is only trimmed, and the map lookup then rejects it.
        String normalized = variableFileName.trim();
        if (normalized.startsWith("FIELD_")) {
            return "field" + normalized.substring("FIELD_".length());
        }
        return normalized;
    }

    /**
     * 校验当前过程变量是否为枚举类型。
     */
    private void validateEnumProcessVariable(String variableFileName) {
        // Looks up the process variable by the normalized file name, which uses the same fieldN
        // form as FIELD_COLUMN_MAP's keys.
        ProcessVariableEntity processVariable = processVariableService.getOne(new LambdaQueryWrapper<ProcessVariableEntity>()
                .eq(ProcessVariableEntity::getVariableFileName, variableFileName));
        // A missing variable, or one whose type is not "2", stops the query with an error.
        if (HussarUtils.isEmpty(processVariable) || !"2".equals(processVariable.getVariableType())) {
            throw new HussarException("当前过程变量不是枚举类型");
        }
    }

    /**
     * Holds projects keyed by project ID and types keyed by type ID; the export builds one
     * instance and reads it for every batch without changing it.
     */
    private static class ControlProjectInfoCache {
        private final Map<String, ControlProject> projectMap;
        private final Map<String, ControlProjectType> typeMap;

        private ControlProjectInfoCache(Map<String, ControlProject> projectMap,
                                        Map<String, ControlProjectType> typeMap) {
            this.projectMap = projectMap;
            this.typeMap = typeMap;
        }

        private Map<String, ControlProject> getProjectMap() {
            return projectMap;
        }

        private Map<String, ControlProjectType> getTypeMap() {
            return typeMap;
        }
    }

    /**
     * Ties an export field key to its header title and to the getter that reads the cell value
     * from a record.
     */
    private static class ExportColumn {
        private final String fieldName;
        private final String title;
        private final Function<DataPoolDataVo, Object> valueGetter;

        private ExportColumn(String fieldName, String title, Function<DataPoolDataVo, Object> valueGetter) {
            this.fieldName = fieldName;
            this.title = title;
            this.valueGetter = valueGetter;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getTitle() {
            return title;
        }

        public Function<DataPoolDataVo, Object> getValueGetter() {
            return valueGetter;
        }
    }
}
