package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoQueryDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.util.ImportUtil;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.board.model.BoardChart;
import com.garnedor.spc.core.board.service.IBoardChartService;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * This service imports attribute-count chart data from sheets and handles paged and unpaged
 * queries and cascading delete of analyses.
 */
@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity>
        implements IAnalysisInfoService {

    @Resource
    private AnalysisInfoMapper analysisInfoMapper;

    @Resource
    private IDictAPIService dictApiService;

    @Resource
    private IChangeAnalysisRecordService changeAnalysisRecordService;

    @Resource
    private IBoardChartService boardChartService;

    /**
     * 动态属性字段导入：解析Excel中的行数据，生成数据源实体列表
     *
     * @param rawAllRows 输入行数据列表
     * @param keyRowMap 关键行索引
     * @param countMap 输入所有行数量
     * @param analysisType 图表类型
     * @return
     */
    private List<AnalysisDataSource> parseDynamicColumnsCount(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, Map<String, Integer> countMap, Map<Integer, String> fieldMap,
                                                         String analysisType, boolean isEnable) {
        // This builds one AnalysisDataSource per valid column. It expects the key rows from
        // findKeyRowIndexesCount and the counts from calculateRowCountsCount, and it fails on the
        // first bad column.
        List<AnalysisDataSource> entities = new ArrayList<>();
        int variableCount = countMap.get("variableCount");
        int valueCount = countMap.get("valueCount");
        int detectTimeRow = keyRowMap.get("detectTimeRow");  // 检测日期行索引
        int groupNumRow = keyRowMap.get("groupNumRow");  // 分组行索引
        int valueStartRow = keyRowMap.get("valueStartRow");  // 测量值第一行索引
        Map<Integer, String> groupNumRowData = rawAllRows.get(valueStartRow);
        // Columns come from the first measured-value row, from index 2 on, and only where that
        // cell has text. Collectors.toSet gives no ordering guarantee, so entities are not
        // guaranteed to follow column order.
        Set<Integer> validColumns = groupNumRowData.keySet()
                .stream()
                .filter(col -> col >= 2)
                .filter(col -> StringUtils.hasText(groupNumRowData.get(col)))
                .collect(Collectors.toSet());
        if (validColumns.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_DATA_EMPTY));
        }
        for (int col : validColumns) {
            // 获取检测日期
            String detectDate = "";
            if (HussarUtils.isNotEmpty(rawAllRows.get(detectTimeRow).get(col))) {
                detectDate = rawAllRows.get(detectTimeRow).get(col).trim();
            }
            // 获取分组名称
            String groupNum = HussarUtils.isNotEmpty(rawAllRows.get(groupNumRow).get(col)) ?
                    rawAllRows.get(groupNumRow).get(col).trim() : "";
            // A column with measured values but no group name is rejected. A missing detect date
            // is allowed and stored as "".
            if (HussarUtils.isEmpty(groupNum)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
            }
            // 读取变量属性字段值
            List<String> variableValues = new ArrayList<>();
            // When there is no attribute row, variableCount is 0 and this loop never runs. That
            // keeps the absent variableStartRow from being unboxed.
            for (int i = 0; i < variableCount; i++) {
                int rowIndex = keyRowMap.get("variableStartRow") + i;
                if (rowIndex >= rawAllRows.size()) {
                    // 属性字段行超出数据范围时，抛出索引异常信息
                    String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_INDEX_OUT);
                    // The message template's "%s" is replaced with the 1-based position of the
                    // attribute row within the attribute block.
                    message = message.replaceAll("%s", String.valueOf(i + 1));
                    throw new HussarException(message);
                }
                String value = HussarUtils.isNotEmpty(rawAllRows.get(rowIndex).getOrDefault(col, "")) ?
                       rawAllRows.get(rowIndex).getOrDefault(col, "").trim() : "";
                variableValues.add(value);
            }
            List<String> valueValues = new ArrayList<>();
            for (int i = 0; i < valueCount; i++) {
                int rowIndex = valueStartRow + i;
                if (rowIndex >= rawAllRows.size()) {
                    // 测量值行超出数据范围时，抛出行索引异常信息
                    String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURED_VALUE_INDEX_OUT);
                    message = message.replaceAll("%s", String.valueOf(i + 1));
                    throw new HussarException(message);
                }
                Map<Integer, String> rowData = rawAllRows.get(rowIndex);
                String value = null;
                String cell = rawAllRows.get(rowIndex).get(col);
                // For a c chart, an empty detect count in the first value row stays null. Every
                // other empty cell becomes "".
                if ( HussarUtils.isEmpty(rawAllRows.get(rowIndex).get(col)) && "c".equals(analysisType) && i == 0) {
                    // c图首行检测数为空时保留空值
                } else {
                    value = rowData.getOrDefault(col, "").trim();
                }
                valueValues.add(value);
            }
            AnalysisDataSource entity = new AnalysisDataSource();
            entity.setDetectTime(detectDate);
            entity.setGroupNum(groupNum);
            if (HussarUtils.isEmpty(valueValues.get(1)) && "np".equals(analysisType)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_DEFECT_QUANTITY_EQUALS));
            }
            // Integer.valueOf throws NumberFormatException, not HussarException, for an empty or
            // non-numeric count. Only np gets the translated error first.
            entity.setFailNum(Integer.valueOf(valueValues.get(1) ));
            // The detect count is skipped only for a c chart with an empty first value. Fail count
            // above detect count is rejected for np, p, laneyP and u. Other chart types accept it.
            // For example, 50 detected and 60 failing on a p chart is refused.
            if (!"c".equals(analysisType) || !HussarUtils.isEmpty(valueValues.get(0))) {
                entity.setDetectNum(Integer.valueOf(valueValues.get(0)));
                if (entity.getDetectNum() < entity.getFailNum()) {
                    if ("np".equals(analysisType) || "p".equals(analysisType) || "laneyP".equals(analysisType)) {
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAIL_QUANTITY_MORE));
                    } else if ("u".equals(analysisType)){
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_DEFECT_QUANTITY_MORE));
                    }
                }
            }
            entity.setAnalysisType(analysisType);
            ImportUtil.setFieldValues(entity, fieldMap, variableValues);
            entities.add(entity);
        }
        return entities;
    }

    /**
     * 关键行校验方法：校验输入数据是否包含关键行，包含返回关键行索引，不包含时抛出关键行缺失异常
     *
     * @param rawAllRows 输入行数据列表
     * @param analysisType 图表类型
     * @param subgroupSize 子组容量
     * @param columnIndexesList 分组列索引列表
     * @return
     */
    private Map<String, Integer> findKeyRowIndexesCount(List<Map<Integer, String>> rawAllRows,
                                                        String analysisType, Integer subgroupSize,
                                                        List<Integer> columnIndexesList) {
        // This returns the key row indexes. As a side effect, it fills columnIndexesList with the
        // group columns.
        Map<String, Integer> keyRowMap = new HashMap<>();
        // Header keywords are the texts for the current language, so a sheet only matches when it
        // was produced in the same language.
        String detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
        String property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
        String group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
        String measuredValue = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURED_VALUE);
        String unqualifiedCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_UNQUALIFIED_COUNT);
        String defectCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DEFECT_COUNT);
        Map<String, List<String>> keyRowPatterns = new HashMap<>();
        keyRowPatterns.put("detectTimeRow", Arrays.asList(detectDate));               // 检测日期行关键字
        keyRowPatterns.put("groupNumRow", Arrays.asList(group));                // 分组行关键字
        keyRowPatterns.put("variableStartRow", Arrays.asList(property));             // 属性字段关键字
        int groupIndex = 0;          // 分组行索引
        int variableIndex = 0;      // 测量值起始行索引
        List<String> valueRowPatterns;
        if ("np".equals(analysisType) || "p".equals(analysisType) || "laneyP".equals(analysisType)) {
            valueRowPatterns = Arrays.asList(measuredValue, unqualifiedCount);    // 测量值起始行关键字
        } else {
            valueRowPatterns = Arrays.asList(measuredValue, defectCount);    // 测量值起始行关键字
        }
        keyRowPatterns.put("valueStartRow", valueRowPatterns);     // 测量值起始行关键字
        for (int rowIndex = 0; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            for (Map.Entry<Integer, String> cellEntry : row.entrySet()) {
                String cellValue = cellEntry.getValue();
                if (cellValue == null) continue;
                String value = cellValue.trim();
                // HashMap iteration order is unspecified and the break lets one cell claim only
                // one key. A cell that contains two keywords is therefore assigned to whichever
                // key comes first, which is not a fixed order. Matching uses contains, so the
                // first row whose text includes a keyword wins.
                for (Map.Entry<String, List<String>> patternEntry : keyRowPatterns.entrySet()) {
                    String key = patternEntry.getKey();
                    // The groupIndex and variableIndex trackers stop moving once their key is
                    // recorded. A keyword on row 0 leaves them at 0, and then the group and
                    // detect-count checks below are skipped.
                    if (value.contains(group) && !keyRowMap.containsKey("groupNumRow")) {
                        groupIndex = rowIndex;
                    }
                    if (value.contains(measuredValue) && !keyRowMap.containsKey("valueStartRow")) {
                        variableIndex = rowIndex;
                    }
                    List<String> patterns = patternEntry.getValue();
                    if (!keyRowMap.containsKey(key)) {
                        if (patterns.stream().anyMatch(p -> value.contains(p))) {
                            keyRowMap.put(key, rowIndex);
                            break;
                        }
                    }
                }
            }
        }
        // The attribute row is optional. Detect date, group and value rows are required, and all
        // missing ones are reported in a single message.
        List<String> missingRows = new ArrayList<>();
        if (!keyRowMap.containsKey("detectTimeRow")) {
            missingRows.add(detectDate);
        }
        if (!keyRowMap.containsKey("groupNumRow")) {
            missingRows.add(group);
        }
        if (!keyRowMap.containsKey("valueStartRow")) {
            missingRows.add(measuredValue);
        }
        if (!missingRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil
                    .transactionString(LangeTransactionEnum.IMPORT_MEASURE_ROW_EMPTY) +
                    String.join("、", missingRows));
        }
        if (groupIndex != 0) {
            // 分组行存在时，获取分组名称列表
            Map<Integer, String> groupMap = rawAllRows.get(groupIndex);
            Set<String> groupValues = new HashSet<>();
            // The loop bound is the map size, which assumes column keys run contiguously from 0.
            // Group names must be non-empty and unique. Each accepted column is appended to the
            // caller's columnIndexesList.
            for (int col = 2; col < groupMap.size(); col++) {
                String value = groupMap.get(col);
                if (HussarUtils.isEmpty(value)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
                }
                // 添加到 Set 中，重复值返回 false
                if (!groupValues.add(value)) {
                    // 如果重复值已存在，抛出异常
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_DUPLICATE));
                }
                columnIndexesList.add(col);
            }
        }
        if (("np".equals(analysisType) || "c".equals(analysisType)) && variableIndex != 0) {
            // 检测个数行存在且分析类型为np时，校验检测个数是否与子组容量一致
            Map<Integer, String> variableMap = rawAllRows.get(variableIndex);
            for (int col = 2; col < variableMap.size(); col++) {
                String value = variableMap.get(col);
                if (HussarUtils.isEmpty(value) && "np".equals(analysisType)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_EMPTY));
                }
                // The comparison is an exact string match with no trim or parse. With subgroupSize
                // 50, the cell must read "50", so "50.0" fails. For a c chart the loop checks
                // nothing.
                if (!String.valueOf(subgroupSize).equals(value) && "np".equals(analysisType)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_EQUALS));
                }
            }
        }
        return keyRowMap;
    }

    /**
     * 行数量计算： 校验检测结果是否存在及正确，统计行数量
     *
     * @param rawAllRows 输入行数据列表
     * @param keyRowMap 关键行索引
     * @return
     */
    private Map<String, Integer> calculateRowCountsCount(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, boolean isEnable) {
        // countMap holds variableCount, which is 0 when there is no attribute row, and valueCount,
        // which is always 2 on return.
        Map<String, Integer> countMap = new HashMap<>();
        Integer variableStartRow = keyRowMap.get("variableStartRow");
        int valueStartRow = keyRowMap.get("valueStartRow");
        if (HussarUtils.isNotEmpty(variableStartRow)) {
            // The attribute rows are the rows between the attribute keyword and the first value
            // row. For example, attribute row 3 and value row 6 give rows 3, 4 and 5, so the count
            // is 3. A value row at or above the attribute row is rejected.
            int variableCount = valueStartRow - variableStartRow;
            if (variableCount <= 0) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_AFTER));
            }
            countMap.put("variableCount", variableCount);
        } else {
            countMap.put("variableCount", 0);
        }
        int actualValueCount = 0;
        String downloadColumn = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_COLUMN);
        for (int rowIndex = valueStartRow; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            String bColumnValue = row.getOrDefault(1, "").trim();
            // The translated column label is used as a regular expression and must match the whole
            // trimmed column-B text. Counting stops at the first row that does not match, so only
            // consecutive rows from valueStartRow count.
            if (bColumnValue.matches(downloadColumn)) {
                actualValueCount++;
            } else {
                break;
            }
        }
        // Exactly two value rows are required. parseDynamicColumnsCount relies on this and reads
        // index 0 as the detect count and index 1 as the fail or defect count.
        if (actualValueCount != 2) {
            // 测量值设定行的数量不等于2时，抛出异常
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_ROW);
            message = message.replaceAll("%s", String.valueOf(actualValueCount));
            throw new HussarException(message);
        }
        countMap.put("valueCount", actualValueCount);
        return countMap;
    }

    @Override
    public IPage<AnalysisInfoVo> queryPage(AnalysisInfoQueryDto dto) {
        // The page is built from the incoming dto before transfer replaces it.
        Page<AnalysisInfoVo> page = new Page<>(dto.getCurrent().intValue(), dto.getSize().intValue());
        dto = transfer(dto);
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            // Each % and _ in the keyword gets a leading '/'. The mapper's LIKE must declare '/'
            // as its escape for these characters to match literally.
            dto.setKeyword(dto.getKeyword().replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        List<AnalysisInfoVo> list = analysisInfoMapper.listAnalysisInfo(page, dto);
        // 设置控制图类型
        List<DictApiVo> controlChartTypeList = dictApiService.getDictList("control_chart_type");
        // Collectors.toMap throws if a dictionary repeats a value or has a null label.
        Map<String, Object> controlChartTypeMap =  controlChartTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置分析阶段
        List<DictApiVo> analysisStageList = dictApiService.getDictList("analysis_stage");
        Map<String, Object> analysisStageMap =  analysisStageList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置数据状态
        List<DictApiVo> dataStatusList = dictApiService.getDictList("analysis_data_status");
        Map<String, Object> dataStatusMap =  dataStatusList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置分析状态
        List<DictApiVo> analysisStatusList = dictApiService.getDictList("analysis_status");
        Map<String, Object> analysisStatusMap =  analysisStatusList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置特性类型
        List<DictApiVo> featureTypeList = dictApiService.getDictList("feature_type");
        Map<String, Object> featureTypeMap =  featureTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置来源方式
        List<DictApiVo> sourceTypeList = dictApiService.getDictList("analysis_data_source");
        Map<String, Object> sourceTypeMap =  sourceTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置是否圆整
        List<DictApiVo> isRoundList = dictApiService.getDictList("yes_no");
        Map<String, Object> isRoundMap =  isRoundList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置圆整规则
        List<DictApiVo> roundRuleList = dictApiService.getDictList("round_rule");
        Map<String, Object> roundRuleMap =  roundRuleList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        list.forEach(item -> {
            if (HussarUtils.isNotEmpty(item.getChartType()) && controlChartTypeMap.containsKey(item.getChartType())) {
                item.setChartType(controlChartTypeMap.get(item.getChartType()).toString());
            }
            // dataType is translated with the control chart type dictionary, not a separate one.
            if (HussarUtils.isNotEmpty(item.getDataType()) && controlChartTypeMap.containsKey(item.getDataType())) {
                item.setDataType(controlChartTypeMap.get(item.getDataType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getAnalysisStage()) && analysisStageMap.containsKey(item.getAnalysisStage())) {
                item.setAnalysisStage(analysisStageMap.get(item.getAnalysisStage()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getDataStatus()) && dataStatusMap.containsKey(item.getDataStatus())) {
                item.setDataStatus(dataStatusMap.get(item.getDataStatus()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getAnalysisStatus()) && analysisStatusMap.containsKey(item.getAnalysisStatus())) {
                item.setAnalysisStatus(analysisStatusMap.get(item.getAnalysisStatus()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getFeatureType()) && featureTypeMap.containsKey(item.getFeatureType())) {
                item.setFeatureType(featureTypeMap.get(item.getFeatureType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getSourceType()) && sourceTypeMap.containsKey(item.getSourceType())) {
                item.setSourceType(sourceTypeMap.get(item.getSourceType()).toString());
            }
            // isRound and roundRule keep their codes and get separate label fields. The other
            // fields are overwritten in place, and codes missing from a dictionary are left
            // unchanged.
            if (HussarUtils.isNotEmpty(item.getIsRound()) && isRoundMap.containsKey(item.getIsRound())) {
                item.setIsRoundLabel(isRoundMap.get(item.getIsRound()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getRoundRule()) && roundRuleMap.containsKey(item.getRoundRule())) {
                item.setRoundRuleLabel(roundRuleMap.get(item.getRoundRule()).toString());
            }
        });
        return page.setRecords(list);
    }

    @Override
    public List<AnalysisInfoVo> queryList(AnalysisInfoQueryDto dto) {
        dto = transfer(dto);
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            dto.setKeyword(dto.getKeyword().replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        // A null page returns every match, without dictionary translation.
        return analysisInfoMapper.listAnalysisInfo(null, dto);
    }

    @HussarTransactional
    @Override
    public Boolean delete(List<String> analysisId) {
        // Empty input, or input holding only blank IDs, returns true without touching anything. A
        // non-numeric ID throws NumberFormatException.
        if (HussarUtils.isEmpty(analysisId)) {
            return true;
        }
        List<Long> analysisIdLongList = analysisId.stream()
                .filter(StringUtils::hasText)
                .map(Long::parseLong)
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(analysisIdLongList)) {
            return true;
        }
        List<AnalysisInfoEntity> analysisInfoList = this.list(new LambdaQueryWrapper<AnalysisInfoEntity>().in(
                AnalysisInfoEntity::getAnalysisId, analysisIdLongList));
        // History and snapshot IDs are collected first because they are read from rows that the
        // steps below delete.
        List<String> historyAnalysisIdList = getDeleteHistoryAnalysisIdList(analysisIdLongList, analysisInfoList);
        List<String> abnormalSnapshotIdList = getDeleteAbnormalSnapshotIdList(analysisIdLongList);
        // 删除定时任务
        deleteAnalysisJob(analysisInfoList);
        // 删除运行时数据
        deleteAnalysisRuntimeData(analysisIdLongList);
        // 删除分析结果数据
        deleteAnalysisResultData(analysisIdLongList);
        // 物理删除关联数据
        deleteAnalysisRelationData(analysisIdLongList);
        // 物理删除主表数据
        analysisInfoMapper.physicalDeleteByIds(analysisIdLongList);
        // 删除mongo中的数据
        deleteAnalysisMongoData(analysisIdLongList, historyAnalysisIdList, abnormalSnapshotIdList);
        // 删除图表与看板分析的关联关系
        boardChartService.remove(new LambdaQueryWrapper<BoardChart>().in(BoardChart::getAnalysisId, analysisId));
        return true;
    }

    /**
     * History IDs are merged from the analysis rows and the change-analysis records. Blanks are
     * dropped, and duplicates are removed keeping first-seen order.
     */
    private List<String> getDeleteHistoryAnalysisIdList(List<Long> analysisIdList,
                                                        List<AnalysisInfoEntity> analysisInfoList) {
        List<String> historyAnalysisIdList = new ArrayList<>();
        // 获取分析记录中的历史分析ID
        if (HussarUtils.isNotEmpty(analysisInfoList)) {
            historyAnalysisIdList.addAll(analysisInfoList.stream().map(AnalysisInfoEntity::getHistoryAnalysisId)
                    .filter(StringUtils::hasText).collect(Collectors.toList()));
        }
        // 获取变更分析记录中的历史分析ID
        List<ChangeAnalysisRecordEntity> changeAnalysisRecordList = changeAnalysisRecordService
                .list(new LambdaQueryWrapper<ChangeAnalysisRecordEntity>()
                .select(ChangeAnalysisRecordEntity::getHistoryAnalysisId)
                .in(ChangeAnalysisRecordEntity::getAnalysisId, analysisIdList));
        if (HussarUtils.isNotEmpty(changeAnalysisRecordList)) {
            historyAnalysisIdList.addAll(changeAnalysisRecordList.stream()
                    .map(ChangeAnalysisRecordEntity::getHistoryAnalysisId)
                    .filter(StringUtils::hasText)
                    .collect(Collectors.toList()));
        }
        return historyAnalysisIdList.stream().distinct().collect(Collectors.toList());
    }

}
