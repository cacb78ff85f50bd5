/*
 * Runs one control-chart analysis to completion and persists everything it produces, delegating
 * almost every step to IAnalysisInfoService. The flow is: decide whether a new history starts,
 * assemble data (for accumulated periodic analyses, from grouped points), build rules and
 * parameters, compute through ControlDataService, save abnormal data with snapshots, then update
 * status and the data cursor. After that it saves the current result, rewrites the history records
 * and MongoDB history data source, updates the analysis row, and raises warnings. The analysisInfo
 * entity is mutated in place along the way, and later saves read those mutations, so the step
 * order matters. The execution lock is released in a finally block whether the run succeeds or
 * throws.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.model.HistoryDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisBaseDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AbnormalDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AnalysisExecutionLockService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AsyncAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.groupAccumulate.constant.GroupDimensionConstant;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 分析信息服务类实现：执行一次控制图分析，保存分析结果、异常数据与历史分析，并推送告警
 * </p>
 * 分析在调用线程上执行，与调用方处于同一事务；结束时释放该分析的执行锁（定时任务在调用前加锁）。
 */
@Service
public class AsyncAnalysisInfoServiceImpl implements AsyncAnalysisInfoService {

    /**
     * Spring injects a lazily resolved proxy here, so the real bean is only looked up at first
     * call; nearly every step of analysis goes through it.
     */
    @Lazy
    @Resource
    private IAnalysisInfoService analysisInfoService;

    @Resource
    private ControlDataService controlDataService;

    @Resource
    private AbnormalDataService abnormalDataService;

    @Resource
    private AnalysisExecutionLockService analysisExecutionLockService;

    /**
     * Used only to clear MongoDB HistoryDataSource documents for a history id before they are
     * saved again.
     */
    @Resource
    private MongoTemplate mongoTemplate;

    /**
     * sourceAll may be empty; for accumulated periodic analyses it is then rebuilt from grouped
     * points, otherwise it is passed on as-is. analysisInfo is changed in place (history id,
     * status, polling flag, last analysis time, cursor), and those values are what the later saves
     * write.
     */
    @Override
    public AnalysisResultVO analysis(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now,
                                     List<AnalysisDataSource> sourceAll, List<RelationRuleGroupEntity> relationRuleGroups,
                                     List<RelationWarnObjectEntity> relationWarnObjects) {
        try {
            // 新增、编辑后的分析开始新的历史分析；筛选、续控的周期分析沿用当前历史分析
            String currentAnalysisType = analysisInfoService.determineAnalysisType(analysisInfo);
            // The decision is taken before computing, but the new id is only assigned after
            // chartAnalysis returns, so a failure during computation leaves the entity's history
            // id as it was.
            boolean newHistory = HussarUtils.isEmpty(analysisInfo.getHistoryAnalysisId())
                    || "1".equals(currentAnalysisType) || "2".equals(currentAnalysisType);

            // 周期采集按维度累积分组（非按组号）且未传数据时，本次数据取自分组累计形成的分析点
            if (HussarUtils.isEmpty(sourceAll) && "3".equals(analysisInfo.getSourceType())
                    && !"2".equals(analysisInfo.getSubgroupSizeType())
                    && GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())) {
                // Each inner list is one accumulated analysis point; when none are returned,
                // sourceAll stays empty.
                List<List<AnalysisDataSource>> validPoints = analysisInfoService.getDataForAccumulateAnalysis(analysisInfo);
                if (HussarUtils.isNotEmpty(validPoints)) {
                    // Flatten all points and order by dataSort, with nulls last; e.g. points
                    // [[5,6],[3,4]] become 3,4,5,6.
                    sourceAll = validPoints.stream().flatMap(List::stream)
                            .sorted(Comparator.comparing(AnalysisDataSource::getDataSort, Comparator.nullsLast(Comparator.naturalOrder())))
                            .collect(Collectors.toList());
                }
            }

            // 规则、告警对象与数据源（已修约）
            AnalysisBaseDto analysisBaseDto = analysisInfoService.initializeBaseInfo(analysisInfo, sourceAll,
                    relationRuleGroups, relationWarnObjects);
            // This rounded list feeds the parameters, the cursor calculation and the history data
            // source, so all three see identical values.
            List<AnalysisDataSource> analysisDataSourceList = analysisBaseDto.getAnalysisDataSourceList();
            AnalysisParamDto analysisParamDto = analysisInfoService.initializeParamDto(analysisInfo, user, now,
                    analysisBaseDto.getRelationRuleVOList(), analysisDataSourceList);
            // initializeParamDto is not given the chart-type rule map, so it is copied onto the
            // parameters here, before chartAnalysis runs.
            analysisParamDto.setChartTypeRuleMap(analysisBaseDto.getChartTypeRuleMap());

            // 控制图计算
            AnalysisResultVO analysisResultVO = controlDataService.chartAnalysis(analysisParamDto);

            if (newHistory) {
                // MyBatis-Plus IdWorker string id; created before any saves so abnormal data,
                // history rows and Mongo documents all share it.
                analysisInfo.setHistoryAnalysisId(IdWorker.getIdStr());
            }
            // Either the new id or the existing one for a continued history; every history save
            // below uses this value.
            String historyAnalysisId = analysisInfo.getHistoryAnalysisId();

            // 异常数据：先存快照，再存异常数据，最后把异常数据ID写回控制图统计
            List<AbnormalData> abnormalDataList = analysisResultVO.getAbnormalData();
            if (HussarUtils.isNotEmpty(abnormalDataList)) {
                // Maps chart type to snapshot id; a chart type with no entry gives a null snapshot
                // id on its abnormal records.
                Map<String, String> snapshotMap = abnormalDataService.saveSnapshot(analysisResultVO);
                for (AbnormalData abnormalData : abnormalDataList) {
                    abnormalData.setHistoryAnalysisId(historyAnalysisId);
                    abnormalData.setAbnormalSnapshotId(snapshotMap.get(abnormalData.getChartType()));
                }
                // Saved before relationAbnormalData so the records have their ids when those are
                // written back into the control-chart statistics.
                abnormalDataService.saveBatch(abnormalDataList);
                analysisInfoService.relationAbnormalData(analysisResultVO, analysisInfo, abnormalDataList);
            }

            // 分析状态：周期采集且设置了刷新间隔的分析继续监控，其余分析本次即结束；已暂停的保持暂停
            boolean periodic = "3".equals(analysisInfo.getSourceType()) && HussarUtils.isNotEmpty(analysisInfo.getRefreshInterval());
            // Status 4 is left untouched; otherwise periodic analyses become 2 and all others 3.
            // The polling flag is set in every case.
            if (!"4".equals(analysisInfo.getAnalysisStatus())) {
                analysisInfo.setAnalysisStatus(periodic ? "2" : "3");
            }
            analysisInfo.setIsPolling(periodic ? "1" : "0");
            analysisInfo.setLastAnalysisTime(now);
            // Null means the stored cursor is kept; see resolveLastSort for how the value is
            // chosen.
            Integer lastSort = resolveLastSort(analysisInfo, analysisDataSourceList);
            if (lastSort != null) {
                analysisInfo.setLastSort(lastSort);
            }

            // 当前分析结果
            analysisInfoService.saveAnalysisResult(analysisInfo, analysisResultVO);

            // 历史分析：基本信息、结果与本次数据源，以历史分析主键关联
            analysisInfoService.saveHistoryAnalysis(analysisInfo, analysisResultVO, analysisBaseDto.getRelationRuleVOList(),
                    analysisBaseDto.getRelationWarnObjectEntityList());
            // Written under the history id assigned above, alongside the history basic info saved
            // on the previous call.
            analysisInfoService.saveHistoryResult(analysisInfo, analysisResultVO);
            // Deleting first makes a continued history (same id) replace its data source rather
            // than accumulate duplicate documents.
            mongoTemplate.remove(new Query(Criteria.where("historyAnalysisId").is(historyAnalysisId)), HistoryDataSource.class);
            analysisInfoService.saveHistoryDataSource(analysisDataSourceList, historyAnalysisId, analysisInfo.getAnalysisId());
            // A change record is written only when a new history begins, carrying the analysis
            // type decided at the start.
            if (newHistory) {
                analysisInfo.setCurrentAnalysisType(currentAnalysisType);
                analysisInfoService.saveChangeAnalysisRecord(analysisInfo, user, now);
            }

            // Updates only these columns of the analysis row, matched by analysisId, so other
            // columns are not overwritten by this partial update.
            LambdaUpdateWrapper<AnalysisInfoEntity> updateWrapper = new LambdaUpdateWrapper<AnalysisInfoEntity>()
                    .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                    .set(AnalysisInfoEntity::getHistoryAnalysisId, historyAnalysisId)
                    .set(AnalysisInfoEntity::getAnalysisStatus, analysisInfo.getAnalysisStatus())
                    .set(AnalysisInfoEntity::getIsPolling, analysisInfo.getIsPolling())
                    .set(AnalysisInfoEntity::getLastAnalysisTime, now);
            // Skipping the column when lastSort is null leaves the stored cursor as it was.
            if (lastSort != null) {
                updateWrapper.set(AnalysisInfoEntity::getLastSort, lastSort);
            }
            analysisInfoService.update(updateWrapper);

            // 告警
            analysisInfoService.generateWarningMessage(analysisResultVO, analysisInfo, analysisBaseDto.getRelationWarnObjectEntityList());
            // Warnings are generated only after every save has run; an exception in an earlier
            // step means none are sent.
            return analysisResultVO;
        } finally {
            // Runs on both success and exception, so the lock is always released once this method
            // is entered.
            analysisExecutionLockService.unlock(analysisInfo.getAnalysisId());
        }
    }

    /**
     * 周期采集取数游标：累积分组由累积过程维护，此处不改；按组号分组与筛选分析取本次数据的最大序号，
     * 下次从其后取新数据；续控分析窗口后移一个子组，取第一个子组最后一条数据的序号。
     */
    private Integer resolveLastSort(AnalysisInfoEntity analysisInfo, List<AnalysisDataSource> analysisDataSourceList) {
        // Subgroup size type 2 (by group number) uses the plain maximum even when the group
        // dimension accumulates.
        boolean differentSize = "2".equals(analysisInfo.getSubgroupSizeType());
        if (!"3".equals(analysisInfo.getSourceType()) || HussarUtils.isEmpty(analysisDataSourceList)
                || (!differentSize && GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension()))) {
            // Non-periodic sources, empty data and fixed-size accumulated grouping leave the
            // cursor unchanged.
            return null;
        }
        // Null sort values are dropped; if every value is null the method returns null below.
        List<Integer> dataSortList = analysisDataSourceList.stream().map(AnalysisDataSource::getDataSort)
                .filter(Objects::nonNull).sorted(Comparator.naturalOrder()).collect(Collectors.toList());
        if (HussarUtils.isEmpty(dataSortList)) {
            return null;
        }
        // Continued-control mode with fixed subgroups advances by one subgroup only.
        if (!differentSize && "2".equals(analysisInfo.getAnalysisMode())) {
            // Attribute data (type 1), or a missing subgroup size, counts as size 1; a size below
            // 1 is raised to 1.
            int subgroupSize = "1".equals(analysisInfo.getDataType()) || analysisInfo.getSubgroupSize() == null
                    ? 1 : Math.max(1, analysisInfo.getSubgroupSize());
            // E.g. sorts 11..20 with size 5 give index 4, so 15; sorts [7,8,9] with size 5 are
            // capped at index 2, so 9.
            return dataSortList.get(Math.min(subgroupSize, dataSortList.size()) - 1);
        }
        // All other cases take the largest sort; e.g. sorts 11..20 give 20.
        return dataSortList.get(dataSortList.size() - 1);
    }
}
