package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.model.HistoryDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryAnalysis;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryResult;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AbnormalDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCountVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.EwmaAnalysisResultVo;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;
import com.garnedor.spc.core.analysisManage.groupAccumulate.service.IGroupAccumulateService;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import com.garnedor.spc.core.operatelog.model.OperateLog;
import com.garnedor.spc.core.operatelog.service.OperateLogService;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private IRelationRuleService relationRuleService;

    @Resource
    private IRelationWarnObjectService relationWarnObjectService;

    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;

    @Resource
    private MongoTemplate mongoTemplate;

    @Resource
    private ControlDataService controlDataService;

    @Resource
    private IChangeAnalysisRecordService changeAnalysisRecordService;

    @Resource
    private AbnormalDataService abnormalDataService;

    @Resource
    private OperateLogService operateLogService;

    @Resource
    private IGroupAccumulateService groupAccumulateService;

    @Override
    @HussarTransactional
    public EwmaAnalysisResultVo ewmaAnalysis(AnalysisInfoDto dto) {
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime date = LocalDateTime.now();
        // The type check runs before anything is written, so a rejected analysis type leaves the
        // stored ewmaR unchanged.
        AnalysisInfoEntity analysisInfo = this.getById(dto.getAnalysisId());
        validateEwmaAnalysisType(analysisInfo.getAnalysisType());
        BigDecimal ewmaR = resolveEwmaR(dto.getEwmaR(), analysisInfo.getEwmaR());
        analysisInfo.setEwmaR(ewmaR);
        // The new ewmaR is saved and kept on analysisInfo before the parameter DTO is built, so
        // this run and later runs use the same coefficient.
        this.updateById(analysisInfo);
        List<AnalysisDataSource> analysisDataSourceList = getReanalysisDataSourceList(analysisInfo);
        List<RelationRuleVO> relationRuleVOList = relationRuleService.getRelationRuleWithOldNum(analysisInfo.getAnalysisId(), null);
        AnalysisParamDto analysisParamDto = initializeParamDto(analysisInfo, user, date, relationRuleVOList, analysisDataSourceList);
        AnalysisResultVO analysisResultVO = controlDataService.ewmaChartAnalysis(analysisParamDto);
        ControlData ewmaControlData = extractEwmaControlData(analysisResultVO);
        List<ControlData> controlDataList = Collections.singletonList(ewmaControlData);
        List<AbnormalData> ewmaAbnormalDataList = extractEwmaAbnormalDataList(analysisResultVO);
        translateControlData(controlDataList);
        AnalysisResultVO ewmaResultVO = new AnalysisResultVO();
        ewmaResultVO.setControlData(Collections.singletonList(ewmaControlData));
        ewmaResultVO.setAbnormalData(ewmaAbnormalDataList);
        // Old rows with chart type "18" for this analysis are deleted before the new ones are
        // inserted, so running this again replaces the results instead of adding duplicates.
        controlDataService.remove(new LambdaQueryWrapper<ControlData>().eq(ControlData::getAnalysisId, dto.getAnalysisId()).eq(ControlData::getChartType, "18"));
        abnormalDataService.remove(new LambdaQueryWrapper<AbnormalData>().eq(AbnormalData::getAnalysisId, dto.getAnalysisId()).eq(AbnormalData::getChartType, "18"));
        if (HussarUtils.isNotEmpty(ewmaAbnormalDataList)) {
            // Snapshot ids are keyed by chart type, and each abnormal row looks up its own id, so
            // every row must have its history id and snapshot id set before saveBatch.
            Map<String, String> snapshotMap = abnormalDataService.saveSnapshot(ewmaResultVO);
            for (AbnormalData abnormalData : ewmaAbnormalDataList) {
                abnormalData.setHistoryAnalysisId(analysisInfo.getHistoryAnalysisId());
                abnormalData.setAbnormalSnapshotId(snapshotMap.get(abnormalData.getChartType()));
            }
            abnormalDataService.saveBatch(ewmaAbnormalDataList);
            relationAbnormalData(ewmaResultVO, analysisInfo, ewmaAbnormalDataList);
        }
        controlDataService.save(ewmaControlData);
        // The warn-object list is loaded here, on the calling thread, and captured by the task
        // below.
        List<RelationWarnObjectEntity> relationWarnObjectEntityList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>().eq(RelationWarnObjectEntity::getAnalysisId, analysisInfo.getAnalysisId()));
        // This task runs on another thread and is never joined, so the method returns without
        // waiting for it and the caller never sees its failures.
        CompletableFuture.supplyAsync(() -> {
            return generateWarningMessage(ewmaResultVO, analysisInfo, relationWarnObjectEntityList);
        });
        // The history documents are updated only after the relational rows are written, and only
        // when the analysis has a history id.
        updateEwmaHistoryData(analysisInfo, ewmaControlData);
        EwmaAnalysisResultVo resultVo = new EwmaAnalysisResultVo();
        resultVo.setEwmaR(ewmaR);
        resultVo.setControlData(ewmaControlData);
        resultVo.setAbnormalDataList(ewmaAbnormalDataList);
        return resultVo;
    }

    private List<AnalysisDataSource> getReanalysisDataSourceList(AnalysisInfoEntity analysisInfo) {
        // With source type "3" and a history id, the Mongo snapshot is used. An empty snapshot
        // falls back to the table rows. A snapshot whose rows are all excluded returns an empty
        // list and does not fall back.
        if ("3".equals(analysisInfo.getSourceType()) && StringUtils.hasText(analysisInfo.getHistoryAnalysisId())) {
            List<AnalysisDataSource> currentScreenDataList = getHistoryAnalysisDataSourceList(analysisInfo.getHistoryAnalysisId());
            if (HussarUtils.isNotEmpty(currentScreenDataList)) {
                return currentScreenDataList.stream().filter(dataSource -> "0".equals(dataSource.getIsExclude())).collect(Collectors.toList());
            }
        }
        return this.analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>().eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()).eq(AnalysisDataSource::getIsExclude, "0"));
    }

    private List<AnalysisDataSource> getHistoryAnalysisDataSourceList(String historyAnalysisId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("historyAnalysisId").is(historyAnalysisId));
        // Chunks are sorted by chunkIndex in ascending order, so joining them keeps the original
        // row order.
        query.with(Sort.by(Sort.Direction.ASC, new String[]{"chunkIndex"}));
        List<HistoryDataSource> historyDataSourceList = this.mongoTemplate.find(query, HistoryDataSource.class);
        if (HussarUtils.isNotEmpty(historyDataSourceList)) {
            List<AnalysisDataSource> dataSourceList = new ArrayList<>();
            Iterator<HistoryDataSource> historyDataSourceIterator = historyDataSourceList.iterator();

            while(historyDataSourceIterator.hasNext()) {
                HistoryDataSource historyDataSource = historyDataSourceIterator.next();
                dataSourceList.addAll(this.parseHistoryDataSource(historyDataSource));
            }

            return dataSourceList;
        } else {
            // With no chunk documents, the data is read from a single document whose id is the
            // history id. When neither exists, the result is an empty list, never null.
            HistoryDataSource historyDataSource = (HistoryDataSource)this.mongoTemplate.findById(historyAnalysisId, HistoryDataSource.class);
            if (HussarUtils.isNotEmpty(historyDataSource)) {
                return this.parseHistoryDataSource(historyDataSource);
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * This never returns null. A missing document, missing JSON or an empty array all give an
     * empty list, and each JSON string becomes a new AnalysisDataSource.
     */
    private List<AnalysisDataSource> parseHistoryDataSource(HistoryDataSource historyDataSource) {
        List<AnalysisDataSource> dataSourceList = new ArrayList<>();
        if (!HussarUtils.isEmpty(historyDataSource) && !HussarUtils.isEmpty(historyDataSource.getDataSource())) {
            List<String> dataSourceStrList = CommonUtils.convertJsonToList(historyDataSource.getDataSource());
            if (HussarUtils.isEmpty(dataSourceStrList)) {
                return dataSourceList;
            } else {
                Iterator<String> jsonStrIterator = dataSourceStrList.iterator();

                while(jsonStrIterator.hasNext()) {
                    String jsonStr = jsonStrIterator.next();
                    dataSourceList.add(CommonUtils.copyJsonVarToObject(jsonStr, new AnalysisDataSource()));
                }

                return dataSourceList;
            }
        } else {
            return dataSourceList;
        }
    }

    private void validateEwmaAnalysisType(String analysisType) {
        // Only "xr", "xs" and "xmr" are accepted. Null or any other value throws.
        if (!"xr".equals(analysisType) && !"xs".equals(analysisType) && !"xmr".equals(analysisType)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_RECALCULATION));
        }
    }

    private ControlData extractEwmaControlData(AnalysisResultVO analysisResultVO) {
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        if (HussarUtils.isEmpty(controlDataList)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_RESULT_NOT_HAVE));
        } else {
            // The first control entry with chart type "18" is used. An empty result and a result
            // with no such entry raise the same error.
            return (ControlData)controlDataList.stream().filter((controlData) -> {
                return "18".equals(controlData.getChartType());
            }).findFirst().orElseThrow(() -> {
                return new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_RESULT_NOT_HAVE));
            });
        }
    }

    private List<AbnormalData> extractEwmaAbnormalDataList(AnalysisResultVO analysisResultVO) {
        List<AbnormalData> abnormalDataList = analysisResultVO.getAbnormalData();
        if (HussarUtils.isEmpty(abnormalDataList)) {
            return new ArrayList<>();
        } else {
            return abnormalDataList.stream().filter((abnormalData) -> {
                return "18".equals(abnormalData.getChartType());
            }).collect(Collectors.toList());
        }
    }

    private void updateEwmaHistoryData(AnalysisInfoEntity analysisInfo, ControlData ewmaControlData) {
        if (!HussarUtils.isEmpty(analysisInfo.getHistoryAnalysisId())) {
            // chartBaseInfo holds the whole serialized entity, including the ewmaR just set.
            // updateFirst changes at most one document in each collection.
            String newChartBaseInfo = JSONObject.toJSONString(analysisInfo);
            Query historyAnalysisQuery = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
            Update historyAnalysisUpdate = new Update();
            historyAnalysisUpdate.set("chartBaseInfo", newChartBaseInfo);
            this.mongoTemplate.updateFirst(historyAnalysisQuery, historyAnalysisUpdate, HistoryAnalysis.class);
            Query historyResultQuery = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
            Update historyResultUpdate = new Update();
            historyResultUpdate.set("thirdControlData", JSONObject.toJSONString(ewmaControlData));
            this.mongoTemplate.updateFirst(historyResultQuery, historyResultUpdate, HistoryResult.class);
        }
    }

    @Override
    public AnalysisInfoCountVo getAnalysisInfoCount(Long analysisId, String historyAnalysisId) {
        // With a history id, only the abnormal count is filled in. The change-record and
        // operate-log counts are left unset.
        if (HussarUtils.isNotEmpty(historyAnalysisId)) {
            long abnormalCount = this.abnormalDataService.count(new LambdaQueryWrapper<AbnormalData>().eq(AbnormalData::getHistoryAnalysisId, historyAnalysisId));
            AnalysisInfoCountVo analysisInfoCountVo = new AnalysisInfoCountVo();
            analysisInfoCountVo.setAbnormalDataCount(abnormalCount);
            return analysisInfoCountVo;
        } else {
            long abnormalCount = this.abnormalDataService.count(new LambdaQueryWrapper<AbnormalData>().eq(AbnormalData::getAnalysisId, analysisId));
            long changeAnalysisRecordCount = this.changeAnalysisRecordService.count(new LambdaQueryWrapper<ChangeAnalysisRecordEntity>().eq(ChangeAnalysisRecordEntity::getAnalysisId, analysisId));
            AnalysisInfoCountVo analysisInfoCountVo = new AnalysisInfoCountVo();
            analysisInfoCountVo.setAbnormalDataCount(abnormalCount);
            analysisInfoCountVo.setChangeAnalysisRecordCount(changeAnalysisRecordCount);
            // Operate logs are matched on businessId, using the analysis id.
            Long operateLogCount = this.operateLogService.count(new LambdaQueryWrapper<OperateLog>().eq(OperateLog::getBusinessId, analysisId));
            analysisInfoCountVo.setOperateLogCount(operateLogCount);
            return analysisInfoCountVo;
        }
    }

    @Override
    public List<AnalysisDataSource> getDataSuitableForAnalysis(AnalysisInfoEntity analysisInfo) {
        LocalDateTime date = LocalDateTime.now();
        int lastSort = analysisInfo.getLastSort();
        // The window must be full. With latestPoint 25 and subgroupSize 5, at least 125 rows are
        // needed, otherwise null is returned instead of a short list.
        int size = analysisInfo.getLatestPoint() * analysisInfo.getSubgroupSize();
        List<DataPoolDataVo> dataPoolDataVoList = fetchDynamicData(analysisInfo, lastSort, size);
        List<AnalysisDataSource> analysisDataSourceList = new ArrayList<>();
        Iterator<DataPoolDataVo> dataPoolDataVoIterator = dataPoolDataVoList.iterator();

        while(dataPoolDataVoIterator.hasNext()) {
            DataPoolDataVo dataPoolDataVo = dataPoolDataVoIterator.next();
            analysisDataSourceList.add(this.convertToAnalysisDataSource(dataPoolDataVo, analysisInfo.getAnalysisId(), date));
        }

        if (analysisDataSourceList.size() < size) {
            return null;
        } else {
            return analysisDataSourceList;
        }
    }

    @Override
    public boolean hasEnoughDataForAccumulateAnalysis(AnalysisInfoEntity analysisInfo) {
        int currentLastSort = analysisInfo.getLastSort();
        int fetchSize = analysisInfo.getSubgroupSize() * analysisInfo.getLatestPoint();
        Map<String, List<DataPoolDataVo>> groupedData = new HashMap<>();
        // Groups left unformed (isFormed "0") from earlier runs are merged first, so their rows
        // count toward the points needed.
        List<GroupAccumulate> residualList = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>().eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId()).eq(GroupAccumulate::getIsFormed, "0"));
        mergeGroupedData(groupedData, loadResidualPoolData(residualList), analysisInfo);
        // Pages after currentLastSort are fetched until enough formed points exist, or until an
        // empty page ends the loop with a final count.
        while(true) {
            List<DataPoolDataVo> fetchedDataList = fetchDynamicData(analysisInfo, currentLastSort, fetchSize);
            if (HussarUtils.isEmpty(fetchedDataList)) {
                return countFormedPoints(groupedData, analysisInfo.getSubgroupSize()) >= analysisInfo.getLatestPoint();
            }
            mergeGroupedData(groupedData, fetchedDataList, analysisInfo);
            if (countFormedPoints(groupedData, analysisInfo.getSubgroupSize()) >= analysisInfo.getLatestPoint()) {
                return true;
            }
            // The cursor moves to the largest non-null dataSort in the page. If no row has one,
            // the cursor stays where it was.
            currentLastSort = fetchedDataList.stream().map(DataPoolDataVo::getDataSort).filter(Objects::nonNull).max(Integer::compareTo).orElse(currentLastSort);
        }
    }

    @Override
    @HussarTransactional
    public List<List<AnalysisDataSource>> getDataForAccumulateAnalysis(AnalysisInfoEntity analysisInfo) {
        int analyzedPointCount = getAnalyzedPointCount(analysisInfo);
        int formedCount = getFormedPointCount(analysisInfo);
        boolean firstScreen = analyzedPointCount == 0;
        boolean continueMode = "2".equals(analysisInfo.getAnalysisMode());
        // The example numbers here are latestPoint 25 and 30 points already analyzed. On the first
        // screen the target is 25. In continue mode it is 31, one new point. Otherwise it is 30 +
        // 25 = 55.
        int targetEndPointIndex = firstScreen ? analysisInfo.getLatestPoint() : (continueMode ? analyzedPointCount + 1 : analyzedPointCount + analysisInfo.getLatestPoint());
        // Continue mode after the first screen needs only one subgroup per fetch. Every other case
        // fetches a full window.
        int fetchSize = !firstScreen && continueMode ? analysisInfo.getSubgroupSize() : analysisInfo.getSubgroupSize() * analysisInfo.getLatestPoint();
        // The formed count is read again after each update. Each pass fetches from analysisInfo's
        // current lastSort, so progress depends on that value changing between passes.
        for (; formedCount < targetEndPointIndex; formedCount = getFormedPointCount(analysisInfo)) {
            List<DataPoolDataVo> fetchedDataList = fetchDynamicData(analysisInfo, analysisInfo.getLastSort(), fetchSize);
            // The loop stops when the pool runs dry, so validPoints may hold fewer points than the
            // target.
            if (HussarUtils.isEmpty(fetchedDataList)) {
                break;
            }
            updateDynamicGroupAccumulate(analysisInfo, fetchedDataList);
        }
        List<List<AnalysisDataSource>> validPoints = selectDynamicValidPoints(analysisInfo, analyzedPointCount);
        if (HussarUtils.isNotEmpty(validPoints)) {
            appendAnalyzedDataSource(analysisInfo, validPoints);
        }
        return validPoints;
    }

}
