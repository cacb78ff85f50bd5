package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BinomialProbabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.board.vo.BoardChartResultVo;
import com.garnedor.spc.core.board.vo.BoardChartVo;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;

    @Resource
    private ControlDataService controlDataService;

    @Resource
    private ProcessCapabilityService processCapabilityService;

    @Resource
    private NormalTestService normalTestService;

    @Resource
    private BoxplotService boxplotService;

    @Resource
    private ControlProjectService controlProjectService;

    @Resource
    private BinomialProbabilityService binomialProbabilityService;

    @Resource
    private IDataPoolDataService dataPoolDataService;

    @Resource
    private ILangApiService langApiService;


    /**
     * Builds one inner list per selected point, in the order of selectedPoints. Each inner list is
     * sorted by dataSort, with nulls last.
     */
    private List<List<AnalysisDataSource>> convertAccumulatePointsToAnalysisDataSourceList(List<GroupAccumulate> selectedPoints){
        if (HussarUtils.isEmpty(selectedPoints)) {
            return Collections.emptyList();
        }

        // 收集所有需要查询的poolId
        List<Long> allPoolIdList = selectedPoints.stream()
                .map(GroupAccumulate::getPoolIdList)
                .filter(StringUtils::hasText)
                .flatMap(poolIdJson -> JSONObject.parseArray(poolIdJson, Long.class).stream())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        // When no point carries a pool id, the result is an empty outer list rather than one empty
        // list per point, so callers cannot rely on the indexes matching selectedPoints here.
        if (HussarUtils.isEmpty(allPoolIdList)) {
            return Collections.emptyList();
        }
        // 1. 批量查询所有池数据 注意：这里应该查询DataPoolDataEntity而不是AnalysisDataSource
        Map<Long, DataPoolDataEntity> entityMap = dataPoolDataService.listByIds(allPoolIdList).stream()
                .filter(entity -> entity.getPoolDataId() != null)
                .collect(Collectors.toMap(DataPoolDataEntity::getPoolDataId, entity -> entity, (oldValue, newValue) -> oldValue));

        // 2. 转换并组装结果
        LocalDateTime now = LocalDateTime.now();
        // If the batch query returns the same poolDataId twice, entityMap keeps the first row.
        // Pool ids with no row are absent from the map.
        List<List<AnalysisDataSource>> resultList = new ArrayList<>();

        // A point whose poolIdList parses to null still adds an empty inner list, which keeps the
        // outer indexes aligned with selectedPoints.
        for (GroupAccumulate accumulate : selectedPoints) {
            List<Long> poolIdList = JSONObject.parseArray(accumulate.getPoolIdList(), Long.class);
            if (poolIdList == null) {
                poolIdList = Collections.emptyList();
            }
            List<AnalysisDataSource> pointDataList = new ArrayList<>();

            // Each occurrence gets its own AnalysisDataSource. A pool id repeated within or across
            // points is therefore converted more than once, all with the same createTime.
            for (Long poolId : poolIdList) {
                DataPoolDataEntity entity = entityMap.get(poolId);
                // Pool ids that were not found are skipped silently, so an inner list can be
                // shorter than its poolIdList.
                if (entity == null) {continue;}

                // 转换实体对象为AnalysisDataSource
                AnalysisDataSource dataSource = convertToAnalysisDataSource(entity, accumulate.getAnalysisId(), now);
                // 设置动态分组相关信息
                dataSource.setDynamicPointIndex(accumulate.getPointIndex());
                pointDataList.add(dataSource);
            }

            // 在返回之前，按照每个点的分析数据列表中的dataSort排序
            pointDataList.sort(Comparator.comparing(
                    AnalysisDataSource::getDataSort,
                    Comparator.nullsLast(Comparator.naturalOrder())
            ));
            // The sort runs before the add, so every inner list is already ordered by dataSort
            // when it is returned.
            resultList.add(pointDataList);
        }

        return resultList;
    }

    /**
     * Stores only pool records that this analysis does not already have. Entries with a null
     * poolId are never saved.
     */
    private void appendAnalyzedDataSource(AnalysisInfoEntity analysisInfo, List<List<AnalysisDataSource>> validPoints){
        List<AnalysisDataSource> currentWindowDataList = validPoints.stream()
                .flatMap(List::stream)
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(currentWindowDataList)) {
            return;
        }

        List<Long> currentPoolIdList = currentWindowDataList.stream()
                .map(AnalysisDataSource::getPoolId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        // The lookup is limited to this analysis and the current window's pool ids, so only
        // overlapping rows are loaded.
        Set<Long> existingPoolIdSet = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                        .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId())
                        .in(AnalysisDataSource::getPoolId, currentPoolIdList))
                .stream()
                .map(AnalysisDataSource::getPoolId)
                .collect(Collectors.toSet());

        // LinkedHashMap with a keep-left merge deduplicates by poolId. The first occurrence wins,
        // and the window's order is preserved for saveBatch.
        List<AnalysisDataSource> appendList = currentWindowDataList.stream()
                .filter(item -> item.getPoolId() != null && !existingPoolIdSet.contains(item.getPoolId()))
                .collect(Collectors.toMap(
                        AnalysisDataSource::getPoolId,
                        item -> item,
                        (left, right) -> left,
                        LinkedHashMap::new
                ))
                .values()
                .stream()
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(appendList)) {
            analysisDataSourceService.saveBatch(appendList);
        }
    }

    /**
     * 根据分组维度获取数据池数据的动态分组值
     * @param dataPoolDataVo 数据池数据
     * @param groupDimension 分组维度
     * @return 动态分组值
     */
    private String getDynamicGroupValue(DataPoolDataVo dataPoolDataVo, String groupDimension) {
        // A blank dimension, a null record and an unknown dimension all give null.
        if (!StringUtils.hasText(groupDimension) || dataPoolDataVo == null) {
            return null;
        }

        switch (groupDimension) {
            case "detectTime":
                if (!StringUtils.hasText(dataPoolDataVo.getDetectTime())) {
                    return null;
                }
                // 提取日期部分
                String detectTime = dataPoolDataVo.getDetectTime();
                // 判断是否为完整日期时间格式 yyyy-MM-dd HH:mm:ss
                if (detectTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                    return detectTime.substring(0, 10);
                }
                return detectTime;

            case "detector":
                // The "detector" dimension groups by detector name, not by detector id.
                return dataPoolDataVo.getDetectorName();
            case "field1":
                return dataPoolDataVo.getField1();
            case "field2":
                return dataPoolDataVo.getField2();
            case "field3":
                return dataPoolDataVo.getField3();
            case "field4":
                return dataPoolDataVo.getField4();
            case "field5":
                return dataPoolDataVo.getField5();
            case "field6":
                return dataPoolDataVo.getField6();
            case "field7":
                return dataPoolDataVo.getField7();
            case "field8":
                return dataPoolDataVo.getField8();
            case "field9":
                return dataPoolDataVo.getField9();
            case "field10":
                return dataPoolDataVo.getField10();

            default:
                return null;
        }
    }

    /**
     * 将DataPoolDataVo转换为AnalysisDataSource
     */
    private AnalysisDataSource convertToAnalysisDataSource(DataPoolDataVo dataPoolDataVo, Long analysisId,
                                                          java.time.LocalDateTime now) {
        // Properties are copied by name first. The setters below then override the copy, so they
        // decide the final values. This overload and the DataPoolDataEntity one below must be kept
        // in step.
        AnalysisDataSource dataSource = HussarUtils.copyProperties(dataPoolDataVo, AnalysisDataSource.class);
        if (dataSource == null) {
            dataSource = new AnalysisDataSource();
        }


        // poolId is set explicitly from poolDataId.
        dataSource.setPoolId(dataPoolDataVo.getPoolDataId());
        dataSource.setAnalysisId(analysisId);
        // Every converted row starts with isExclude "0".
        dataSource.setIsExclude("0");
        dataSource.setCreateTime(now);

        // 确保时间字段类型一致 - detectTime转换
        dataSource.setDetectTime(dataPoolDataVo.getDetectTime());

        // 确保用户字段类型一致 - detector转换
        // 检测人应该是用户ID的String格式，我们直接设置为Long类型字段
        if (StringUtils.hasText(dataPoolDataVo.getDetector())) {
            try {
                dataSource.setDetector(Long.parseLong(dataPoolDataVo.getDetector()));
            } catch (NumberFormatException e) {
                // 如果转换失败，设置为null
                dataSource.setDetector(null);
            }
        }

        return dataSource;
    }

    /**
     * 将DataPoolDataEntity转换为AnalysisDataSource
     */
    private AnalysisDataSource convertToAnalysisDataSource(DataPoolDataEntity entity, Long analysisId,
                                                          java.time.LocalDateTime now) {
        // This mirrors the DataPoolDataVo overload line for line, so changes to one must be
        // applied to the other.
        AnalysisDataSource dataSource = HussarUtils.copyProperties(entity, AnalysisDataSource.class);
        if (dataSource == null) {
            dataSource = new AnalysisDataSource();
        }

        dataSource.setPoolId(entity.getPoolDataId());
        dataSource.setAnalysisId(analysisId);
        dataSource.setIsExclude("0");
        dataSource.setCreateTime(now);

        // 确保时间字段类型一致 - detectTime转换
        dataSource.setDetectTime(entity.getDetectTime());

        // 确保用户字段类型一致 - detector转换
        // 检测人应该是用户ID的String格式，我们直接设置为Long类型字段
        if (StringUtils.hasText(entity.getDetector())) {
            try {
                dataSource.setDetector(Long.parseLong(entity.getDetector()));
            } catch (NumberFormatException e) {
                // 如果转换失败，设置为null
                dataSource.setDetector(null);
            }
        }

        return dataSource;
    }

    /**
     * 将DataPoolDataEntity转换为DataPoolDataVo
     *
     * @param entity 数据池数据实体
     * @return 数据池数据VO
     */
    private DataPoolDataVo convertToDataPoolDataVo(DataPoolDataEntity entity) {
        // This is a field-by-field copy. Any field not listed here is not carried into the VO.
        DataPoolDataVo dataVo = new DataPoolDataVo();
        dataVo.setPoolDataId(entity.getPoolDataId());
        dataVo.setSyncDataId(entity.getSyncDataId());
        dataVo.setControlProjectId(entity.getControlProjectId());
        dataVo.setSyncProjectId(entity.getSyncProjectId());
        dataVo.setDetector(entity.getDetector());
        dataVo.setDetectorName(entity.getDetectorName());
        dataVo.setSampleValue(entity.getSampleValue());
        dataVo.setDataSort(entity.getDataSort());
        // 字段1到字段10
        dataVo.setField1(entity.getField1());
        dataVo.setField2(entity.getField2());
        dataVo.setField3(entity.getField3());
        dataVo.setField4(entity.getField4());
        dataVo.setField5(entity.getField5());
        dataVo.setField6(entity.getField6());
        dataVo.setField7(entity.getField7());
        dataVo.setField8(entity.getField8());
        dataVo.setField9(entity.getField9());
        dataVo.setField10(entity.getField10());
        dataVo.setAddFlagField(entity.getAddFlagField());
        dataVo.setResourceType(entity.getResourceType());
        dataVo.setSyncTime(entity.getSyncTime());
        dataVo.setSyncCreator(entity.getSyncCreator());
        dataVo.setSyncCreatorName(entity.getSyncCreatorName());
        dataVo.setSyncCreateTime(entity.getSyncCreateTime());
        dataVo.setSyncLastEditor(entity.getSyncLastEditor());
        dataVo.setSyncLastEditorName(entity.getSyncLastEditorName());
        dataVo.setSyncLastTime(entity.getSyncLastTime());
        dataVo.setDetectTime(entity.getDetectTime());

        return dataVo;
    }

    /**
     * Examples: "field1" -> "FIELD_1" and "field10" -> "FIELD_10". "detectTime" -> "DETECT_TIME",
     * and "PoolId" -> "_Pool_Id" -> "POOL_ID". An unmatched group in "_$1$2" inserts nothing.
     */
    public String toUpperUnderline(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        // 检查是否已经是大写下划线格式
        if (isUpperUnderlineFormat(str)) {
            return str;
        }

        // 处理 field1, field2 这种情况
        if (str.matches("^field\\d+$")) {
            return str.toUpperCase().replaceAll("(\\d+)", "_$1");
        }

        // 驼峰转大写下划线
        return str.replaceAll("([A-Z])|(\\d+)", "_$1$2")
                .toUpperCase()
                .replaceAll("^_", "");
    }

    private boolean isUpperUnderlineFormat(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }

        // 大写字母和下划线组成的格式
        return str.matches("^[A-Z][A-Z0-9_]*(_[A-Z0-9]+)*$");
    }

    /**
     * 分析类型判断
     */
    @Override
    public String determineAnalysisType(AnalysisInfoEntity analysisInfo){
        // The checks are applied in this priority order. An explicit currentAnalysisType always
        // wins, then status "4", then lastSort 0.
        if (HussarUtils.isNotEmpty(analysisInfo.getCurrentAnalysisType())) {
            return analysisInfo.getCurrentAnalysisType();
        }

        if ("4".equals(analysisInfo.getAnalysisStatus())) {
            return "4";
        }

        // With lastSort 0, the result is "2" when a historyAnalysisId is present and "1"
        // otherwise.
        if (0 ==analysisInfo.getLastSort()) {
            if (HussarUtils.isNotEmpty(analysisInfo.getHistoryAnalysisId())) {
                return "2";
            }
            return "1";
        }

        // Gives "3" only for sourceType "3" with analysisMode "1" or empty. Every other
        // combination falls through to null.
        if ("3".equals(analysisInfo.getSourceType())
                && ("1".equals(analysisInfo.getAnalysisMode()) || HussarUtils.isEmpty(analysisInfo.getAnalysisMode()))) {
            return "3";
        }

        return null;
    }


    /**
     * 看板分析结果
     */
    @Override
    public List<BoardChartVo> boardAnalysisResult(List<BoardChartResultVo> resultVoList) {
        // Builds one BoardChartVo per distinct non-empty analysisId. The list is returned from
        // HashMap values, so it does not follow the input order.
        if (HussarUtils.isEmpty(resultVoList)) {
            return new ArrayList<>();
        }

        // 1. 从resultVoList中提取所有唯一的analysisId并初始化voMap
        List<Long> analysisIdList = resultVoList.stream()
                .map(BoardChartResultVo::getAnalysisId)
                .filter(HussarUtils::isNotEmpty)
                .distinct()
                .collect(Collectors.toList());
        // No merge function is needed here, because the ids were made distinct above.
        Map<Long, BoardChartVo> voMap = analysisIdList.stream()
                .collect(Collectors.toMap(
                        id -> id,
                        id -> {
                            BoardChartVo vo = new BoardChartVo();
                            vo.setAnalysisId(id);
                            return vo;
                        }
                ));

        // 2. 设置BoardChartVo的boardChartTypeList（从入参resultVoList中获取）
        resultVoList.forEach(resultVo -> {
            // If several result VOs share an analysisId, the last one's chart type list is the one
            // kept.
            BoardChartVo boardChartVo = voMap.get(resultVo.getAnalysisId());
            if (boardChartVo != null) {
                boardChartVo.setBoardChartTypeList(resultVo.getBoardChartTypeList());
            }
        });

        // 3. 查询AnalysisInfoEntity并填充基本信息
        List<AnalysisInfoEntity> analysisInfoList = this.list(
                new LambdaQueryWrapper<AnalysisInfoEntity>()
                        .in(AnalysisInfoEntity::getAnalysisId, analysisIdList)
        );
        if (HussarUtils.isNotEmpty(analysisInfoList)) {
            // 收集所有controlProjectId，用于批量查询项目名称
            Set<String> controlProjectIdSet = analysisInfoList.stream()
                    .map(AnalysisInfoEntity::getControlProjectId)
                    .filter(HussarUtils::isNotEmpty)
                    .collect(Collectors.toSet());
            // A project id listed twice keeps its first name. A missing project leaves
            // controlProjectName null.
            Map<String, String> controlProjectNameMap = HussarUtils.isNotEmpty(controlProjectIdSet) ?
                    controlProjectService.list(
                            new LambdaQueryWrapper<ControlProject>()
                                    .in(ControlProject::getControlProjectId, controlProjectIdSet)
                    ).stream().collect(Collectors.toMap(ControlProject::getControlProjectId,
                            ControlProject::getControlProjectName,
                            (oldValue, newValue) -> oldValue))
                    : Collections.emptyMap();

            // 填充基本信息
            analysisInfoList.forEach(analysisInfo -> {
                BoardChartVo boardChartVo = voMap.get(analysisInfo.getAnalysisId());
                if (boardChartVo != null) {
                    boardChartVo.setAnalysisCode(analysisInfo.getAnalysisCode());
                    boardChartVo.setControlProjectName(controlProjectNameMap.get(analysisInfo.getControlProjectId()));
                    boardChartVo.setSourceType(analysisInfo.getSourceType());
                    boardChartVo.setIntervalType(analysisInfo.getIntervalType());
                    boardChartVo.setRefreshInterval(analysisInfo.getRefreshInterval());
                    boardChartVo.setAnalysisType(analysisInfo.getAnalysisType());
                    boardChartVo.setDataType(analysisInfo.getDataType());
                    boardChartVo.setSubgroupSize(analysisInfo.getSubgroupSize());
                    boardChartVo.setHistoryAnalysisId(analysisInfo.getHistoryAnalysisId());
                    boardChartVo.setUcl(analysisInfo.getUcl());
                    boardChartVo.setCl(analysisInfo.getCl());
                    boardChartVo.setLcl(analysisInfo.getLcl());
                    boardChartVo.setUsl(analysisInfo.getUsl());
                    boardChartVo.setSl(analysisInfo.getSl());
                    boardChartVo.setLsl(analysisInfo.getLsl());
                }
            });
        }

        // 4. 提取所有需要查询的chartType并查询对应表
        // 从所有 BoardChartResultVo 中提取所有不同的 chartType
        List<String> boardChartTypeList = resultVoList.stream()
                .map(BoardChartResultVo::getBoardChartTypeList)
                .filter(HussarUtils::isNotEmpty)
                .flatMap(List::stream)
                .distinct()
                .collect(Collectors.toList());
        // The chart types are the union over all result VOs. Each table below is queried for every
        // analysis once any analysis asks for that type, so an analysis can receive data for chart
        // types it did not request.
        if (HussarUtils.isEmpty(boardChartTypeList)) {
            return new ArrayList<>(voMap.values());
        }

        // 查询control_data表
        Set<String> controlChartTypes = new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "18"));
        List<String> controlTypeList = boardChartTypeList.stream()
                .filter(controlChartTypes::contains)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(controlTypeList)) {
            // Only this query filters by chart type. The later tables are merely gated by the type
            // being requested.
            List<ControlData> controlDataList = controlDataService.list(
                    new LambdaQueryWrapper<ControlData>()
                            .in(ControlData::getAnalysisId, analysisIdList)
                            .in(ControlData::getChartType, controlTypeList)
            );
            if (HussarUtils.isNotEmpty(controlDataList)) {
                // Translation runs before grouping, so the lists attached to each VO already hold
                // translated judgment results.
                translateControlData(controlDataList);
                controlDataList.stream()
                        .collect(Collectors.groupingBy(ControlData::getAnalysisId))
                        .forEach((id, list) -> voMap.get(id).setControlData(list));
            }
        }

        // 查询process_capability表
        Set<String> boardChartTypes = new HashSet<>(Arrays.asList("12", "15", "16"));
        List<String> boardTypeList = boardChartTypeList.stream()
                .filter(boardChartTypes::contains)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(boardTypeList)) {
            List<ProcessCapability> processCapabilityList = processCapabilityService.list(
                    new LambdaQueryWrapper<ProcessCapability>()
                            .in(ProcessCapability::getAnalysisId, analysisIdList)
            );
            processCapabilityList.stream()
                    .collect(Collectors.groupingBy(ProcessCapability::getAnalysisId))
                    .forEach((id, list) -> {
                        if (!list.isEmpty()) {
                            // Only the first row per analysis is kept. The order of rows within an
                            // analysis comes from the query, which sets no ordering.
                            voMap.get(id).setProcessCapability(list.get(0));
                        }
                    });
        }

        // 查询normal_test表
        if (boardChartTypeList.contains("13")) {
            List<NormalTest> normalTestList = normalTestService.list(
                    new LambdaQueryWrapper<NormalTest>()
                            .in(NormalTest::getAnalysisId, analysisIdList)
            );
            normalTestList.stream()
                    .collect(Collectors.groupingBy(NormalTest::getAnalysisId))
                    .forEach((id, list) -> {
                        if (!list.isEmpty()) {
                            voMap.get(id).setNormalTest(list.get(0));
                        }
                    });
        }

        // 查询箱线图表
        if (boardChartTypeList.contains("14")) {
            List<Boxplot> boxplotList = boxplotService.list(
                    new LambdaQueryWrapper<Boxplot>()
                            .in(Boxplot::getAnalysisId, analysisIdList)
            );
            boxplotList.stream()
                    .collect(Collectors.groupingBy(Boxplot::getAnalysisId))
                    .forEach((id, list) -> voMap.get(id).setBoxplotList(list));
        }

        // 查询二项分析表
        if (boardChartTypeList.contains("17")) {
            List<BinomialProbability> binomialList = binomialProbabilityService.list(
                    new LambdaQueryWrapper<BinomialProbability>()
                            .in(BinomialProbability::getAnalysisId, analysisIdList)
            );
            if (HussarUtils.isNotEmpty(binomialList)) {
                binomialList.stream()
                        .collect(Collectors.groupingBy(BinomialProbability::getAnalysisId))
                        .forEach((id, list) -> {
                            if (!list.isEmpty()) {
                                voMap.get(id).setBinomialProbability(list.get(0));
                            }
                        });
            }
        }

        // 5. 封装List<BoardChartVo>并返回
        return new ArrayList<>(voMap.values());
    }

    /**
     * 多语言翻译
     */
    @Override
    public void translateControlData(List<ControlData> controlData) {
        // Mutates the given ControlData items in place. Any exception is printed and swallowed, so
        // earlier items may already be translated when a later one fails.
        try {
            if (langApiService.getIsEnable()){
                Locale locale = LocaleContextHolder.getLocale();
                String lang = locale.toLanguageTag();
                // Only the exact tag "zh-CN" skips translation. Other Chinese tags such as "zh" or
                // "zh-TW" are translated.
                if(!"zh-CN".equals(lang)){
                    for (ControlData controlDatum : controlData) {
                        if(HussarUtils.isBlank(controlDatum.getJudgmentResult())){continue;}
                        // judgmentResult must be a JSON array of objects. Each object gets
                        // "judgmentNameInternation" from the translation of its "ruleExplainKey".
                        JSONArray jsonArray = JSON.parseArray(controlDatum.getJudgmentResult());
                        List<JSONObject> jsonObjectList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            jsonObjectList.add(jsonArray.getJSONObject(i));
                        }
                        // An empty array is left as it was stored and is not re-serialized.
                        if (HussarUtils.isNotEmpty(jsonObjectList)){
                            langApiService.translateBatch(
                                    jsonObjectList,
                                    jsonObj -> jsonObj.getString("ruleExplainKey"),
                                    (jsonObj, translatedText) -> jsonObj.put("judgmentNameInternation", translatedText)
                            );
                            // 将翻译结果写回判异结果
                            controlDatum.setJudgmentResult(JSON.toJSONString(jsonObjectList));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
