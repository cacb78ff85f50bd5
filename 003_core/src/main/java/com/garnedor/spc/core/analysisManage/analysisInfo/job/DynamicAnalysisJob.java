/*
 * Runs one scheduled trigger of a statistical analysis. It finds the analysis configuration linked
 * to the triggering job, takes a lock for that analysis id and chooses one of three ways to fetch
 * data: accumulated groups, a single full set, or subgroups of differing size. It saves the
 * fetched rows where the path requires it, sorts them by dataSort and passes them with a user and
 * timestamp to the asynchronous analysis service. The lock is released here only when no data is
 * found or when an exception escapes. The success paths return with it still held after starting
 * the asynchronous call.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.job;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.job.execution.core.processor.ProcessResult;
import com.garnedor.hussar.support.job.execution.core.processor.TaskContext;
import com.garnedor.hussar.support.job.execution.core.processor.sdk.BasicProcessor;
import com.garnedor.spc.adapter.instance.service.InstanceApiService;
import com.garnedor.spc.adapter.instance.vo.InstanceInfoApiVo;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AnalysisExecutionLockService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AsyncAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.groupAccumulate.constant.GroupDimensionConstant;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicAnalysisJob implements BasicProcessor {

    @Autowired
    private IAnalysisInfoService analysisInfoService;
    @Autowired
    private IAnalysisDataSourceService analysisDataSourceService;
    @Resource
    private AsyncAnalysisInfoService asyncAnalysisInfoService;
    @Resource
    private InstanceApiService instanceApiService;
    @Resource
    private AnalysisExecutionLockService analysisExecutionLockService;
    @Override
    public ProcessResult process(TaskContext taskContext) throws Exception {
        // The task context supplies only the instance id, so the job id used to find the
        // configuration is read from the instance info.
        InstanceInfoApiVo instance = instanceApiService.getInstanceInfo(taskContext.getInstanceId());
        //获取当前任务的分析设置
        LambdaQueryWrapper<AnalysisInfoEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AnalysisInfoEntity::getJobId, instance.getJobId());
        // Each job id is expected to map to a single analysis configuration row.
        AnalysisInfoEntity analysisInfoEntity = analysisInfoService.getOne(queryWrapper);
        // A job with no configuration reports success, so the scheduler does not record a failure
        // for it.
        if(HussarUtils.isEmpty(analysisInfoEntity)) {
            return new ProcessResult(true);
        }
        // Results are attributed to whoever last edited the configuration, because a scheduled run
        // has no interactive user.
        SecurityUser user = new SecurityUser();

        user.setId(analysisInfoEntity.getLastEditor());
        user.setUserName(analysisInfoEntity.getLastEditorName());
        // One timestamp is taken before locking, so every path passes the same run time to the
        // analysis.
        LocalDateTime date = LocalDateTime.now();

        // A false result means another run of the same analysis id holds the lock. This trigger is
        // then skipped but still reported as successful.
        if (!analysisExecutionLockService.tryLock(analysisInfoEntity.getAnalysisId())) {
            // 当前分析已在执行，跳过本次触发
            return new ProcessResult(true);
        }
        // Everything after a successful lock runs inside this try, so a failure on any path
        // releases the lock before rethrowing.
        try {
        // Subgroup size type "2" selects the differing-subgroup-size path in the outer else. Any
        // other value, including null, goes to the accumulate or single-analysis branch.
        if(!HussarUtils.equals(analysisInfoEntity.getSubgroupSizeType(),"2")) {
            
            // 检查是否需要累积分析
            if (GroupDimensionConstant.needAccumulate(analysisInfoEntity.getGroupDimension())) {
                // 需要累积分析
                   analysisInfoEntity.setCurrentAnalysisType(analysisInfoService.determineAnalysisType(analysisInfoEntity));
                   // The current analysis type is set on the entity just above. It must be in
                   // place before this fetch and the later asynchronous call, because both receive
                   // the entity.
                   List<List<AnalysisDataSource>> analysisDataSourceLists = analysisInfoService.getDataForAccumulateAnalysis(analysisInfoEntity);
                   // With no data, the stored status is set to "2" and the lock is released here,
                   // since no asynchronous run will follow.
                   if (HussarUtils.isEmpty(analysisDataSourceLists)) {
                       markProcessing(analysisInfoEntity);
                       analysisExecutionLockService.unlock(analysisInfoEntity.getAnalysisId());
                       return new ProcessResult(true);
                   }
                   // The groups are flattened into one list ordered by dataSort, with null sorts
                   // placed last. Unlike the other two paths, this one does not save the rows
                   // here.
                   List<AnalysisDataSource> currentWindowDataList = analysisDataSourceLists.stream()
                           .flatMap(Collection::stream)
                           .sorted(Comparator.comparing(AnalysisDataSource::getDataSort, Comparator.nullsLast(Comparator.naturalOrder())))
                           .collect(Collectors.toList());
                   asyncAnalysisInfoService.analysis(analysisInfoEntity, user, date, currentWindowDataList, null, null);
                    return new ProcessResult(true);
            } else {
                // 单次完整分析逻辑
                List<AnalysisDataSource> analysisDataSourceList = analysisInfoService.getDataSuitableForAnalysis(analysisInfoEntity);
                // With no data, the handling is the same as in the accumulate branch: the status
                // is updated, the lock is released and success is returned.
                if (HussarUtils.isEmpty(analysisDataSourceList)) {
                    markProcessing(analysisInfoEntity);
                    analysisExecutionLockService.unlock(analysisInfoEntity.getAnalysisId());
                    return new ProcessResult(true);
                }
                // In analysis mode "2", stored rows of this analysis with dataSort above lastSort
                // are deleted before the fresh batch is saved. For example, with lastSort 100,
                // stored rows 101 to 120 are removed and then replaced.
                if (HussarUtils.equals(analysisInfoEntity.getAnalysisMode(), "2")) {
                    LambdaQueryWrapper<AnalysisDataSource> oldQueryWrapper = new LambdaQueryWrapper<>();
                    oldQueryWrapper.eq(AnalysisDataSource::getAnalysisId, analysisInfoEntity.getAnalysisId())
                            .gt(AnalysisDataSource::getDataSort, analysisInfoEntity.getLastSort());
                    analysisDataSourceService.remove(oldQueryWrapper);
                }
                // The rows are saved in the order they were fetched. Sorting happens afterwards,
                // on a separate list that is only passed to the analysis.
                analysisDataSourceService.saveOrUpdateBatch(analysisDataSourceList);
                List<AnalysisDataSource> dataSourceList = analysisDataSourceList.stream()
                        .sorted(Comparator.comparing(AnalysisDataSource::getDataSort, Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList());
                asyncAnalysisInfoService.analysis(analysisInfoEntity, user, date, dataSourceList, null, null);
                return new ProcessResult(true);
            }
        } else {
            analysisInfoEntity.setCurrentAnalysisType(analysisInfoService.determineAnalysisType(analysisInfoEntity));
            List<List<AnalysisDataSource>> validPoints = analysisInfoService.getDataForDifferentSubgroupSizeAnalysis(analysisInfoEntity);
            if (HussarUtils.isEmpty(validPoints)) {
                markProcessing(analysisInfoEntity);
                analysisExecutionLockService.unlock(analysisInfoEntity.getAnalysisId());
                return new ProcessResult(true);
            }
            List<AnalysisDataSource> currentWindowDataList = validPoints.stream()
                    .flatMap(Collection::stream)
                    .sorted(Comparator.comparing(AnalysisDataSource::getDataSort, Comparator.nullsLast(Comparator.naturalOrder())))
                    .collect(Collectors.toList());
            // The flattened window can be empty even when validPoints is not, because inner lists
            // may be empty, so the emptiness check guards get(0). In mode "2" with lastSort above
            // 0, stored rows older than the window are deleted. For example, with a window of
            // sorts 51 to 100, rows with a sort below 51 go.
            if (HussarUtils.equals(analysisInfoEntity.getAnalysisMode(), "2") && analysisInfoEntity.getLastSort() > 0 && !currentWindowDataList.isEmpty()) {
                int windowMinDataSort = currentWindowDataList.get(0).getDataSort();
                LambdaQueryWrapper<AnalysisDataSource> oldQueryWrapper = new LambdaQueryWrapper<>();
                oldQueryWrapper.eq(AnalysisDataSource::getAnalysisId, analysisInfoEntity.getAnalysisId())
                        .lt(AnalysisDataSource::getDataSort, windowMinDataSort);
                analysisDataSourceService.remove(oldQueryWrapper);
            }
            // The save runs after any deletion, so rows inside the window are kept or updated
            // rather than removed.
            analysisDataSourceService.saveOrUpdateBatch(currentWindowDataList);
            asyncAnalysisInfoService.analysis(analysisInfoEntity, user, date, currentWindowDataList,null, null);
            return new ProcessResult(true);
        }
        } catch (Exception e) {
            // The lock is released before rethrowing, so a failed run does not block later
            // triggers of the same analysis.
            analysisExecutionLockService.unlock(analysisInfoEntity.getAnalysisId());
            throw e;
        }
    }

    /**
     * Writes status "2" to the stored configuration row only when the in-memory entity does not
     * already carry it. This avoids a redundant update on repeated empty runs.
     */
    private void markProcessing(AnalysisInfoEntity analysisInfoEntity) {
        if (HussarUtils.equals(analysisInfoEntity.getAnalysisStatus(), "2")) {
            return;
        }
        LambdaUpdateWrapper<AnalysisInfoEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(AnalysisInfoEntity::getAnalysisId, analysisInfoEntity.getAnalysisId())
                .set(AnalysisInfoEntity::getAnalysisStatus, "2");
        analysisInfoService.update(updateWrapper);
    }
}
