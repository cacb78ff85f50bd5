package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;
import com.garnedor.spc.core.analysisManage.groupAccumulate.service.IGroupAccumulateService;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity>
        implements IAnalysisInfoService {

    /** 分析数据源服务。 */
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;

    /** 数据池服务。 */
    @Resource
    private IDataPoolDataService dataPoolDataService;

    /** 动态分组累计服务。 */
    @Resource
    private IGroupAccumulateService groupAccumulateService;

    /**
     * 获取异subgroup数分析需要的数据源 该方法返回 List<List<AnalysisDataSource>>， 每个内层 List 代表一个独立的分析点 的数据。
     * 异subgroup数分析不支持根据subgroupSize截取数据为一个分析点，只能根据分组维度进行分析点划分。
     *
     * @param analysisInfo 分析实体
     * @return 包含独立分析点的数据源列表
     */
    @Override
    public List<List<AnalysisDataSource>> getDataForDifferentSubgroupSizeAnalysis(AnalysisInfoEntity analysisInfo) {
        // One timestamp is shared by every data source built in this call.
        LocalDateTime now = LocalDateTime.now();
        int latestPoint = analysisInfo.getLatestPoint();
        String groupDimension = analysisInfo.getGroupDimension();

        // 验证分组字段
        if (!StringUtils.hasText(groupDimension) || "subgroupSize".equals(groupDimension)) {
            return null;
        }

        boolean continueMode = "2".equals(analysisInfo.getAnalysisMode());
        int currentLastSort = analysisInfo.getLastSort();
        // A lastSort of 0 is treated as the first screen.
        boolean firstScreen = (currentLastSort == 0);
        // Continue mode on a later screen needs only one new group, because earlier groups come
        // from stored data sources. Otherwise a full window of latestPoint new groups is required.
        int targetNewGroups = (firstScreen || !continueMode) ? latestPoint : 1;

        // 每次按 latestPoint 的 10 倍拉取数据，直到凑够目标分组数或没有新数据
        Map<String, List<DataPoolDataVo>> newGroupedData = new LinkedHashMap<>();
        // Each fetch pulls ten rows per requested point. For example, latestPoint 5 fetches 50
        // rows at a time.
        int fetchSize = latestPoint * 10;

        // The cursor is a local copy and is not saved here. Each pass continues after the highest
        // dataSort seen so far until enough groups exist or a fetch returns nothing.
        while (newGroupedData.size() < targetNewGroups) {
            List<DataPoolDataVo> fetchedDataList = fetchDynamicData(analysisInfo, currentLastSort, fetchSize);
            if (HussarUtils.isEmpty(fetchedDataList)) {
                break;
            }

            for (DataPoolDataVo dataPoolDataVo : fetchedDataList) {
                String groupValue = getDynamicGroupValue(dataPoolDataVo, groupDimension);
                if (!StringUtils.hasText(groupValue)) {
                    continue;
                }
                // LinkedHashMap keeps groups in the order their first row arrived, and the
                // trimming below relies on that order.
                newGroupedData.computeIfAbsent(groupValue, groupKey -> new ArrayList<>()).add(dataPoolDataVo);
            }

            Integer maxDataSort = fetchedDataList.stream()
                    .map(DataPoolDataVo::getDataSort)
                    .filter(Objects::nonNull)
                    .max(Integer::compareTo)
                    .orElse(null);
            // If every fetched dataSort is null, the cursor does not move.
            if (maxDataSort != null) {
                currentLastSort = maxDataSort;
            }
        }

        // Null signals that there are not enough groups to form the requested points.
        if (newGroupedData.size() < targetNewGroups) {
            return null;
        }

        // 截取有效分组进行分析点处理
        if (newGroupedData.size() > targetNewGroups) {
            // Only the earliest targetNewGroups groups are kept. Rows of later groups fetched in
            // the same pass are dropped from this result.
            List<String> keysToKeep = new ArrayList<>(newGroupedData.keySet()).subList(0, targetNewGroups);
            Map<String, List<DataPoolDataVo>> trimmed = new LinkedHashMap<>();
            for (String key : keysToKeep) {
                trimmed.put(key, newGroupedData.get(key));
            }
            newGroupedData = trimmed;
        }

        if (!firstScreen && continueMode) {
            // 继续模式：读取已有结果点 + 新结果点，取最新latestPoint个

            // 1. 读取已保存的结果点数据源
            List<AnalysisDataSource> storedData = analysisDataSourceService.list(
                    new LambdaQueryWrapper<AnalysisDataSource>()
                            .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId())
            ).stream()
                    .sorted(Comparator.comparing(AnalysisDataSource::getDataSort,
                            Comparator.nullsLast(Comparator.naturalOrder())))
                    .collect(Collectors.toList());

            // 按 groupNum 将已有数据分组，保持原插入顺序（用 LinkedHashMap）
            Map<String, List<AnalysisDataSource>> storedGroups = new LinkedHashMap<>();
            for (AnalysisDataSource ds : storedData) {
                String gn = ds.getGroupNum();
                if (!StringUtils.hasText(gn)) {
                    continue;
                }
                storedGroups.computeIfAbsent(gn, k -> new ArrayList<>()).add(ds);
            }

            // 2. 将新生成的分组结果转换为 List<List<AnalysisDataSource>> 格式
            Map<String, List<AnalysisDataSource>> combinedGroups = new LinkedHashMap<>(storedGroups);
            for (Map.Entry<String, List<DataPoolDataVo>> entry : newGroupedData.entrySet()) {
                String groupValue = entry.getKey();
                List<AnalysisDataSource> pointDataList = new ArrayList<>();
                // The group's list is sorted in place inside newGroupedData, so stored order
                // follows dataSort.
                entry.getValue().sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                        Comparator.nullsLast(Comparator.naturalOrder())));

                for (DataPoolDataVo dataPoolDataVo : entry.getValue()) {
                    AnalysisDataSource dataSource = convertToAnalysisDataSource(dataPoolDataVo, analysisInfo.getAnalysisId(), now);
                    dataSource.setGroupNum(groupValue);
                    pointDataList.add(dataSource);
                }
                combinedGroups.put(groupValue, pointDataList);
            }

            // 3. 取最新的 latestPoint 个分析点
            List<String> allGroupKeys = new ArrayList<>(combinedGroups.keySet());
            // This keeps the last latestPoint groups. For example, 7 groups with latestPoint 5
            // start at index 2 and keep groups 2..6.
            int windowStart = Math.max(0, allGroupKeys.size() - latestPoint);
            List<String> windowKeys = allGroupKeys.subList(windowStart, allGroupKeys.size());

            // 4. 检查数量是否足够
            if (windowKeys.size() < latestPoint) {
                return null;
            }
            List<List<AnalysisDataSource>> result = new ArrayList<>();
            for (String key : windowKeys) {
                result.add(combinedGroups.get(key));
            }
            return result;
        } else {
            return buildResultFromGroupedData(newGroupedData, latestPoint, analysisInfo, now);
        }

    }

    /**
     * 由分组数据构建分析点结果
     * 按分组顺序最多取 latestPoint 个分组，每个分组按数据顺序转换为一个分析点。
     *
     * @param groupedData 按分组值聚合的数据
     * @param latestPoint 最多取的分析点数
     * @param analysisInfo 分析配置
     * @param now 当前时间
     * @return 分析点数据源列表
     */
    private List<List<AnalysisDataSource>> buildResultFromGroupedData(Map<String, List<DataPoolDataVo>> groupedData,
            int latestPoint, AnalysisInfoEntity analysisInfo, LocalDateTime now) {
        List<List<AnalysisDataSource>> result = new ArrayList<>();
        int count = 0;
        for (Map.Entry<String, List<DataPoolDataVo>> entry : groupedData.entrySet()) {
            // At most latestPoint groups are converted, in map order.
            if (count >= latestPoint) {
                break;
            }
            String groupValue = entry.getKey();
            List<DataPoolDataVo> groupDataList = entry.getValue();
            // The sort happens in place, so the caller's map is also reordered.
            groupDataList.sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                    Comparator.nullsLast(Comparator.naturalOrder())));
            List<AnalysisDataSource> pointDataList = new ArrayList<>();
            for (DataPoolDataVo dataPoolDataVo : groupDataList) {
                AnalysisDataSource dataSource = convertToAnalysisDataSource(dataPoolDataVo, analysisInfo.getAnalysisId(), now);
                dataSource.setGroupNum(groupValue);
                pointDataList.add(dataSource);
            }
            result.add(pointDataList);
            count++;
        }
        return result;
    }

    /**
     * 重置动态分组分析数据
     * 清空与当前分析绑定的分组累计数据，后续将重新累计和回算。
     * @param analysisId 分析 ID
     */
    public void resetDynamicGroupAnalysis(Long analysisId) {
        // 清空与当前分析绑定的分组累计数据，后续将重新累计和回算
        groupAccumulateService.remove(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisId));
    }

    /**
     * 查询动态分组数据
     * 根据分析配置条件和游标从数据池提取新增数据。
     *
     * @param analysisInfo 分析配置
     * @param lastSort 上一条已处理数据顺序
     * @param size 本次提取数量
     * @return 新增数据列表
     */
    private List<DataPoolDataVo> fetchDynamicData(AnalysisInfoEntity analysisInfo, int lastSort, int size) {
        FilterFieldListVo filterFieldListVo = buildFilterFieldListVo(analysisInfo);
        return dataPoolDataService.listDynamicData(filterFieldListVo, lastSort, size, analysisInfo.getControlProjectId());
    }

    /**
     * 构建动态分组查询
     * 解析分析配置中的筛选条件 JSON，并补齐数据池表名。
     *
     * @param analysisInfo 分析配置
     * @return 查询条件 VO
     */
    private FilterFieldListVo buildFilterFieldListVo(AnalysisInfoEntity analysisInfo) {
        String filterFieldJson = analysisInfo.getFilterConditions();
        FilterFieldListVo filterFieldListVo = JSONObject.parseObject(filterFieldJson, FilterFieldListVo.class);
        for (FilterFieldInfoVo filterFieldInfoVo : filterFieldListVo.getFilterFieldInfoVoList()) {
            filterFieldInfoVo.setFilterFieldName(toUpperUnderline(filterFieldInfoVo.getFilterFieldName()));
            filterFieldInfoVo.setTableName("SDPD");
        }
        // The KEYWORD filter is removed after the names are converted, so the comparison is
        // against the converted name.
        filterFieldListVo.getFilterFieldInfoVoList().removeIf(filterFieldInfoVo -> "KEYWORD".equals(filterFieldInfoVo.getFilterFieldName()));
        return filterFieldListVo;
    }

    /**
     * 合并分组累计数据到内存分组
     * 将残留数据和新增数据按分组字段合并为内存分组结构。
     * @param groupedData 按分组值聚合的数据
     * @param dataList 待合并的数据列表
     * @param analysisInfo 分析配置
     */
    private void mergeGroupedData(Map<String, List<DataPoolDataVo>> groupedData, List<DataPoolDataVo> dataList, AnalysisInfoEntity analysisInfo) {
        for (DataPoolDataVo dataPoolDataVo : dataList) {
            String groupValue = getDynamicGroupValue(dataPoolDataVo, analysisInfo.getGroupDimension());
            if (!StringUtils.hasText(groupValue)) {
                continue;
            }
            groupedData.computeIfAbsent(groupValue, key -> new ArrayList<>()).add(dataPoolDataVo);
        }
        // Every group is re-sorted after each merge, so residual rows and new rows interleave by
        // dataSort. Rows with a null dataSort go last.
        groupedData.values().forEach(list -> list.sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                Comparator.nullsLast(Comparator.naturalOrder()))));
    }

    /**
     * 统计分组内可成形分析点数量
     * 根据每个分组下的数据条数计算可以形成的点数。
     *
     * @param groupedData 分组数据
     * @param subgroupSize 子组大小
     */
    private int countFormedPoints(Map<String, List<DataPoolDataVo>> groupedData, int subgroupSize) {
        // Integer division drops the leftover rows. For example, 7 rows with subgroupSize 3 form 2
        // points. subgroupSize must be positive.
        return groupedData.values().stream()
                .mapToInt(list -> list.size() / subgroupSize)
                .sum();
    }

    /**
     * 更新动态分组累计
     * 将新增数据与残留数据按分组合并，形成完整分析点和新的残留分析点。
     *
     * @param analysisInfo 分析配置
     * @param fetchedDataList 新增数据列表
     * @return 新形成的累计分析点
     */
    private List<GroupAccumulate> updateDynamicGroupAccumulate(AnalysisInfoEntity analysisInfo, List<DataPoolDataVo> fetchedDataList) {

        // 根据本次获取的数据更新残留点
        Map<String, List<DataPoolDataVo>> groupedData = new HashMap<>();
        List<GroupAccumulate> residualList = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "0"));
        mergeGroupedData(groupedData, loadResidualPoolData(residualList), analysisInfo);
        mergeGroupedData(groupedData, fetchedDataList, analysisInfo);
        // Unformed residual rows are deleted only after they have been read and merged. New
        // residuals are rebuilt from scratch and saved below, so each group keeps at most one
        // residual row.
        groupAccumulateService.remove(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "0"));

        // Numbering continues from the highest existing formed pointIndex. It starts at 0 when
        // none exist, so the first point gets index 1.
        int nextPointIndex = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>()
                        .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                        .eq(GroupAccumulate::getIsFormed, "1")).stream()
                .map(GroupAccumulate::getPointIndex)
                .filter(Objects::nonNull)
                .max(Integer::compareTo)
                .orElse(0);

        /* 形成新的累计点 */
        List<GroupAccumulate> newlyFormedPoints = new ArrayList<>();
        List<GroupAccumulate> newResidualList = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (Map.Entry<String, List<DataPoolDataVo>> entry : groupedData.entrySet()) {
            List<DataPoolDataVo> currentGroupList = new ArrayList<>(entry.getValue());

            // 持续取subgroupSize条数据，形成新的累计点，直到数据不足subgroupSize条
            while (currentGroupList.size() >= analysisInfo.getSubgroupSize()) {
                // The slice is copied, so the point keeps its rows after the list is reassigned
                // below. For example, 8 rows with subgroupSize 3 form two points and leave a
                // residual of 2.
                List<DataPoolDataVo> pointDataList = new ArrayList<>(currentGroupList.subList(0, analysisInfo.getSubgroupSize()));
                GroupAccumulate formedPoint = new GroupAccumulate();
                formedPoint.setAnalysisId(analysisInfo.getAnalysisId());
                formedPoint.setGroupDimension(analysisInfo.getGroupDimension());
                formedPoint.setGroupValue(entry.getKey());
                formedPoint.setAccumulatedCount(pointDataList.size());
                formedPoint.setIsFormed("1");
                formedPoint.setStartDataSort(pointDataList.get(0).getDataSort());
                formedPoint.setEndDataSort(pointDataList.get(pointDataList.size() - 1).getDataSort());
                formedPoint.setPoolIdList(JSON.toJSONString(pointDataList.stream().map(DataPoolDataVo::getPoolDataId).collect(Collectors.toList())));
                formedPoint.setCreateTime(now);
                formedPoint.setLastTime(now);
                newlyFormedPoints.add(formedPoint);
                currentGroupList = new ArrayList<>(currentGroupList.subList(analysisInfo.getSubgroupSize(), currentGroupList.size()));
            }
            // Rows fewer than subgroupSize are stored as one unformed residual, to be merged with
            // the next fetch.
            if (HussarUtils.isNotEmpty(currentGroupList)) {
                GroupAccumulate residual = new GroupAccumulate();
                residual.setAnalysisId(analysisInfo.getAnalysisId());
                residual.setGroupDimension(analysisInfo.getGroupDimension());
                residual.setGroupValue(entry.getKey());
                residual.setAccumulatedCount(currentGroupList.size());
                residual.setIsFormed("0");
                residual.setStartDataSort(currentGroupList.get(0).getDataSort());
                residual.setEndDataSort(currentGroupList.get(currentGroupList.size() - 1).getDataSort());
                residual.setPoolIdList(JSON.toJSONString(currentGroupList.stream().map(DataPoolDataVo::getPoolDataId).collect(Collectors.toList())));
                residual.setCreateTime(now);
                residual.setLastTime(now);
                newResidualList.add(residual);
            }
        }

        // groupedData is a HashMap with no fixed order, so formed points are sorted by their first
        // dataSort before numbering. This keeps pointIndex in data order across groups.
        newlyFormedPoints.sort(Comparator.comparing(GroupAccumulate::getStartDataSort,
                Comparator.nullsLast(Comparator.naturalOrder())));
        for (GroupAccumulate newlyFormedPoint : newlyFormedPoints) {
            nextPointIndex++;
            newlyFormedPoint.setPointIndex(nextPointIndex);
        }
        if (HussarUtils.isNotEmpty(newlyFormedPoints)) {
            groupAccumulateService.saveBatch(newlyFormedPoints);
        }
        if (HussarUtils.isNotEmpty(newResidualList)) {
            groupAccumulateService.saveBatch(newResidualList);
        }

        Integer maxDataSort = fetchedDataList.stream()
                .map(DataPoolDataVo::getDataSort)
                .filter(Objects::nonNull)
                .max(Integer::compareTo)
                .orElse(null);
        // The cursor is written both to the table and to the in-memory entity, so callers in the
        // same flow see the new lastSort.
        if (maxDataSort != null) {
            this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                    .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                    .set(AnalysisInfoEntity::getLastSort, maxDataSort));
            analysisInfo.setLastSort(maxDataSort);
        }
        return newlyFormedPoints;
    }

    /**
     * 根据残留分组读取对应数据池数据
     * 从残留累计记录中解析数据池 ID，再加载实际数据。
     *
     * @param residualList 残留累计记录
     * @return 残留对应的数据池数据
     */
    private List<DataPoolDataVo> loadResidualPoolData(List<GroupAccumulate> residualList) {
        if (HussarUtils.isEmpty(residualList)) {
            return Collections.emptyList();
        }
        List<Long> poolIdList = residualList.stream()
                .map(GroupAccumulate::getPoolIdList)
                .filter(StringUtils::hasText)
                .flatMap(poolIdJson -> JSONObject.parseArray(poolIdJson, Long.class).stream())
                .distinct()
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(poolIdList)) {
            return Collections.emptyList();
        }
        List<DataPoolDataEntity> entityList = dataPoolDataService.listByIds(poolIdList);
        List<DataPoolDataVo> dataVoList = entityList.stream()
                .map(this::convertToDataPoolDataVo)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(dataVoList)) {
            // The loaded rows are re-sorted by dataSort, so their order does not depend on how
            // listByIds returns them.
            dataVoList.sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                    Comparator.nullsLast(Comparator.naturalOrder())));
        }
        return dataVoList;
    }

    /**
     * 根据点序选择动态分组有效点
     * 根据解析模式和已分析点数选择本次应分析的累计点。
     *
     * @param analysisInfo 分析配置
     * @param analyzedPointCount 已分析点数
     * @return 参与分析的分组点列表
     */
    private List<List<AnalysisDataSource>> selectDynamicValidPoints(AnalysisInfoEntity analysisInfo, int analyzedPointCount) {
        List<GroupAccumulate> allFormedPoints = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "1")
                .orderByAsc(GroupAccumulate::getPointIndex));
        if (HussarUtils.isEmpty(allFormedPoints)) {
            return null;
        }

        int startIndex;
        int endIndex;
        // On the first analysis the selection is points 1..latestPoint.
        if (analyzedPointCount == 0) {
            startIndex = 1;
            endIndex = analysisInfo.getLatestPoint();
        } else if ("2".equals(analysisInfo.getAnalysisMode())) {
            // In mode "2" the window slides and ends one point past those already analyzed. For
            // example, 10 analyzed with latestPoint 5 selects points 7..11.
            endIndex = analyzedPointCount + 1;
            startIndex = endIndex - analysisInfo.getLatestPoint() + 1;
        } else {
            // In any other mode the next block follows directly. For example, 10 analyzed with
            // latestPoint 5 selects points 11..15.
            startIndex = analyzedPointCount + 1;
            endIndex = analyzedPointCount + analysisInfo.getLatestPoint();
        }
        // The start is clamped to 1 when the sliding window would begin before the first point.
        // For example, 2 analyzed with latestPoint 5 gives -1, which becomes 1, so only 1..3 is
        // selected and the size check below returns null.
        if (startIndex <= 0) {
            startIndex = 1;
        }

        // Effectively final copies are needed for use inside the lambda.
        int fromPointIndex = startIndex;
        int toPointIndex = endIndex;
        List<GroupAccumulate> selectedPoints = allFormedPoints.stream()
                .filter(item -> item.getPointIndex() != null
                        && item.getPointIndex() >= fromPointIndex
                        && item.getPointIndex() <= toPointIndex)
                .sorted(Comparator.comparing(GroupAccumulate::getPointIndex, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        // Null means fewer formed points than latestPoint fall inside the range.
        if (selectedPoints.size() < analysisInfo.getLatestPoint()) {
            return null;
        }

        return convertAccumulatePointsToAnalysisDataSourceList(selectedPoints);
    }

    /**
     * 统计动态分组已形成点数
     * 查询累计记录中已经完成成形的分析点数量。
     *
     * @param analysisInfo 分析配置
     * @return 已形成点数
     */
    private int getFormedPointCount(AnalysisInfoEntity analysisInfo) {
        // The long count is narrowed to int.
        return (int) groupAccumulateService.count(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "1"));
    }

    /**
     * 统计当前已分析点数量
     * 根据子组大小类型，从分析数据结果中推算已完成分析的分析点数量。
     *
     * @param analysisInfo 分析配置
     * @return 已分析点数量
     */
    private int getAnalyzedPointCount(AnalysisInfoEntity analysisInfo) {
        // When subgroupSizeType is "2", each distinct groupNum counts as one analyzed point.
        if ("2".equals(analysisInfo.getSubgroupSizeType())) {
            long distinctGroupCount = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                            .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()))
                    .stream()
                    .map(AnalysisDataSource::getGroupNum)
                    .filter(StringUtils::hasText)
                    .distinct()
                    .count();
            return (int) distinctGroupCount;
        }

        long analyzedDataCount = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                        .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()))
                .stream()
                .map(AnalysisDataSource::getPoolId)
                .filter(Objects::nonNull)
                .distinct()
                .count();
        // This guard comes before the division and returns 0 for a null or non-positive
        // subgroupSize.
        if (analysisInfo.getSubgroupSize() == null || analysisInfo.getSubgroupSize() <= 0) {
            return 0;
        }
        // Distinct pool ids are divided by subgroup size, dropping any remainder. For example, 23
        // ids with size 5 give 4 points.
        return (int) (analyzedDataCount / analysisInfo.getSubgroupSize());
    }
}
