package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.model.HistoryDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryAnalysis;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryResult;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BinomialProbabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.context.OperateLogContextBuilder;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.vo.ChangeValue;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {
    @Resource
    private AnalysisInfoMapper analysisInfoMapper;
    @Resource
    private IProcessVariableService processVariableService;

    @Resource
    private MongoTemplate mongoTemplate;
    @Resource
    private ControlDataService controlDataService;
    @Resource
    private IChangeAnalysisRecordService changeAnalysisRecordService;
    @Resource
    private ProcessCapabilityService processCapabilityService;
    @Resource
    private NormalTestService normalTestService;
    @Resource
    private BoxplotService boxplotService;
    @Resource
    private OperateLogAPIService operateLogAPIService;
    @Resource
    private BinomialProbabilityService binomialProbabilityService;

    /**
     * 从数据源中获取组号并转换为控制图需要的格式
     *
     * @param dataList 数据列表
     * @return 控制图使用的组号格式列表
     */
    private List<String> extractGroupNumAsXControlList(List<List<AnalysisDataSource>> dataList) {
        List<String> xControlList = new ArrayList<>();
        for (List<AnalysisDataSource> group : dataList) {
            // Empty groups are skipped, so the result can be shorter than dataList and the
            // positions need not line up. A null groupNum becomes "".
            if (HussarUtils.isNotEmpty(group)) {
                // 从每组的第一个数据点获取groupNum作为组号
                String groupNum = group.get(0).getGroupNum();
                xControlList.add(groupNum != null ? groupNum : "");
            }
        }
        return xControlList;
    }

    /**
     * 获取分组维度的显示信息
     */
    private ProcessVariableEntity getGroupDimensionInfo(String groupDimension, String controlProjectId) {
        // Returns null for an empty dimension or one not listed below, so callers must handle
        // null.
        if (HussarUtils.isEmpty(groupDimension)) {
            return null;
        }

        switch (groupDimension) {
            case "subgroupSize":
                // These three dimensions are built in memory with a display name and a name key;
                // they are not read from the table.
                return createProcessVariable("子组容量", "spc.subgroupCapacity");
            case "detectTime":
                return createProcessVariable("检测日期", "spc.detectDate");
            case "detector":
                return createProcessVariable("检测人员", "spc.detectorName");
            case "field1":
            case "field2":
            case "field3":
            case "field4":
            case "field5":
            case "field6":
            case "field7":
            case "field8":
            case "field9":
            case "field10":
                // field1 to field10 are looked up by their variable file name. getOne expects at
                // most one matching row.
                return getProcessVariableInfo(groupDimension, controlProjectId);
            default:
                return null;
        }
    }

    /**
     * 创建工序变量实体
     */
    private ProcessVariableEntity createProcessVariable(String variableName, String variableNameKey) {
        ProcessVariableEntity entity = new ProcessVariableEntity();
        entity.setVariableName(variableName);
        entity.setVariableNameKey(variableNameKey);
        return entity;
    }

    /**
     * 获取工序变量信息
     */
    private ProcessVariableEntity getProcessVariableInfo(String fieldName, String controlProjectId) {
        ProcessVariableEntity processVariable = processVariableService.getOne(new LambdaQueryWrapper<ProcessVariableEntity>()
                .eq(ProcessVariableEntity::getVariableFileName, fieldName));
        return processVariable;
    }

    /**
     * 删除分析相关结果
     *
     * @param analysisInfo 分析实体
     */
    @Override
    public void deleteAnalysisResult(AnalysisInfoEntity analysisInfo) {
//        删除分析结果相关数据 controlDataService
        controlDataService.remove(new LambdaQueryWrapper<ControlData>()
                .eq(ControlData::getAnalysisId, analysisInfo.getAnalysisId()));
//        删除箱线图数据 boxplotService
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>()
                .eq(Boxplot::getAnalysisId, analysisInfo.getAnalysisId()));
//        如果是计量控制图者 过程能力分析和正态性检验
        if ("0".equals(analysisInfo.getDataType())) {
//            删除过程能力分析数据 processCapabilityService
            processCapabilityService.remove(new LambdaQueryWrapper<ProcessCapability>()
                    .eq(ProcessCapability::getAnalysisId, analysisInfo.getAnalysisId()));
//            删除正态性检验数据 normalTestService
            normalTestService.remove(new LambdaQueryWrapper<NormalTest>()
                    .eq(NormalTest::getAnalysisId, analysisInfo.getAnalysisId()));
        }
//        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            // Binomial rows exist only for p and laneyP analyses. The same test guards saving
            // them.
            binomialProbabilityService.remove(new LambdaQueryWrapper<BinomialProbability>()
                    .eq(BinomialProbability::getAnalysisId, analysisInfo.getAnalysisId()));
        }
    }

    /**
     * 保存分析变更记录
     *
     * @param analysisInfo 分析实体
     * @param user         用户信息
     * @param now          当前时间
     */
    @Override
    public void saveChangeAnalysisRecord(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now) {
        //保存变更记录
        HistoryAnalysis historyAnalysis = mongoTemplate.findById(analysisInfo.getHistoryAnalysisId(), HistoryAnalysis.class);
        // This records whatever snapshot is stored under historyAnalysisId at call time. If
        // saveHistoryAnalysis has already run for the same id, the new values are recorded rather
        // than the previous ones. Nothing is saved when no snapshot exists or it cannot be read
        // back into an entity.
        if (HussarUtils.isNotEmpty(historyAnalysis)) {
            String chartBaseInfo = historyAnalysis.getChartBaseInfo();
            AnalysisInfoEntity analysisInfoEntity = CommonUtils.copyJsonVarToObject(chartBaseInfo, new AnalysisInfoEntity());
            if (HussarUtils.isNotEmpty(analysisInfoEntity)) {
                ChangeAnalysisRecordEntity changeAnalysisRecordEntity = BeanUtil.copy(analysisInfoEntity, ChangeAnalysisRecordEntity.class);
                changeAnalysisRecordEntity.setCreator(user.getId());
                changeAnalysisRecordEntity.setCreatorName(user.getUserName());
                changeAnalysisRecordEntity.setCreateTime(now);
                changeAnalysisRecordService.save(changeAnalysisRecordEntity);
            }
        }
    }

    /**
     * 保存分析结果
     *
     * @param analysisInfo   分析实体
     * @param analysisResultVO 分析结果VO
     */
    @Override
    public void saveAnalysisResult(AnalysisInfoEntity analysisInfo, AnalysisResultVO analysisResultVO) {
        //保存分析结果
//        删除分析结果相关数据 controlDataService
        controlDataService.remove(new LambdaQueryWrapper<ControlData>()
                .eq(ControlData::getAnalysisId, analysisInfo.getAnalysisId()));
//        删除箱线图数据 boxplotService
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>()
                .eq(Boxplot::getAnalysisId, analysisInfo.getAnalysisId()));
//        如果是计量控制图者 过程能力分析和正态性检验
        if ("0".equals(analysisInfo.getDataType())) {
//            删除过程能力分析数据 processCapabilityService
            processCapabilityService.remove(new LambdaQueryWrapper<ProcessCapability>()
                    .eq(ProcessCapability::getAnalysisId, analysisInfo.getAnalysisId()));
//            删除正态性检验数据 normalTestService
            normalTestService.remove(new LambdaQueryWrapper<NormalTest>()
                    .eq(NormalTest::getAnalysisId, analysisInfo.getAnalysisId()));
        }
//        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            // The removals above mirror deleteAnalysisResult and clear earlier rows, so a rerun
            // does not leave duplicate results. Keep these conditions the same as the ones in the
            // save block below; otherwise rows of one kind can be left behind or stacked up.
            binomialProbabilityService.remove(new LambdaQueryWrapper<BinomialProbability>()
                    .eq(BinomialProbability::getAnalysisId, analysisInfo.getAnalysisId()));
        }
//        保存控制图数据
        controlDataService.saveBatch(analysisResultVO.getControlData());
//        保存箱线图数据
        boxplotService.saveBatch(analysisResultVO.getBoxplotList());
        //        如果是计量控制图者 过程能力分析和正态性检验
        if ("0".equals(analysisInfo.getDataType())) {
//            保存过程能力分析数据
            processCapabilityService.save(analysisResultVO.getProcessCapability());
//            保存正态性检验数据 非计算类
            if (HussarUtils.isNotEmpty(analysisResultVO.getNormalTest())) {
                // Process capability is always saved when dataType is "0". The normal test is
                // saved only when one was produced.
                normalTestService.save(analysisResultVO.getNormalTest());
            }
        }
        //        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            // Binomial probability is saved only for p and laneyP types, and only when it is
            // present.
            if (HussarUtils.isNotEmpty(analysisResultVO.getBinomialProbability())) {
                binomialProbabilityService.save(analysisResultVO.getBinomialProbability());
            }
        }
    }

    /**
     * 保存历史分析结果
     *
     * @param analysisInfo   分析实体
     * @param analysisResultVO 分析结果VO
     */
    @Override
    public void saveHistoryResult(AnalysisInfoEntity analysisInfo, AnalysisResultVO analysisResultVO) {
        //保存历史分析结果
        HistoryResult historyResult = new HistoryResult();
        //这些图表类型只保存第一组控制图数据
        Set<String> countingTypes = new HashSet<>(Arrays.asList("7", "8", "11", "9", "10"));
        //控制图数据
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        // Precondition: controlData must hold at least one element, and at least two when dataType
        // is "0". The third series is optional. For other data types the second and third strings
        // stay empty.
        String firstData = JSONObject.toJSONString(controlDataList.get(0));
        String secondData = "";
        String thirdData = "";
        //如果是计量控制图者
        if ("0".equals(analysisInfo.getDataType())) {
            secondData = JSONObject.toJSONString(controlDataList.get(1));
            if (controlDataList.size() > 2) {
                thirdData = JSONObject.toJSONString(controlDataList.get(2));
            }
        }
        // These chart types keep only the first series. All others also store the second and
        // third, which are empty strings when no such series was produced.
        if (countingTypes.contains(controlDataList.get(0).getChartType())) {
            historyResult.setFirstControlData(firstData);
        } else {
            historyResult.setFirstControlData(firstData);
            historyResult.setSecondControlData(secondData);
            historyResult.setThirdControlData(thirdData);
        }

        //箱线图数据
        List<Boxplot> boxplotList = analysisResultVO.getBoxplotList();
        String boxplotData = JSONObject.toJSONString(boxplotList);
        historyResult.setBoxplotData(boxplotData);

        if ("0".equals(analysisInfo.getDataType())) {
            //正态性检验分析
            NormalTest normalTest = analysisResultVO.getNormalTest();
            //过程能力分析
            ProcessCapability processCapability = analysisResultVO.getProcessCapability();
            String normalTestData = JSONObject.toJSONString(normalTest);
            String processCapabilityData = JSONObject.toJSONString(processCapability);
            historyResult.setNormalTestData(normalTestData);
            historyResult.setProcessCapability(processCapabilityData);
        }

        //        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            String binomialProbability = JSONObject.toJSONString(analysisResultVO.getBinomialProbability());
            historyResult.setBinomialProbability(binomialProbability);
        }

        // This uses the same id as the HistoryAnalysis document. Save replaces an existing
        // document with that id, so rerunning an analysis overwrites its previous stored result.
        historyResult.setId(analysisInfo.getHistoryAnalysisId());
        mongoTemplate.save(historyResult);
    }

    /**
     * 保存历史分析基本信息
     *
     * @param analysisInfo              分析实体
     * @param relationRuleVOList        规则关系VO列表
     * @param relationWarnObjectEntityList 预警对象关系列表
     */
    @Override
    public void saveHistoryAnalysis(AnalysisInfoEntity analysisInfo, AnalysisResultVO analysisResultVO, List<RelationRuleVO> relationRuleVOList,
                                    List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        List<RelationRuleEntity> relationRuleList = BeanUtil.copy(relationRuleVOList, RelationRuleEntity.class);
        //保存历史分析记录
        HistoryAnalysis historyAnalysis = new HistoryAnalysis();
        // This uses the same id as HistoryResult and the data-source chunks, which all hang off
        // historyAnalysisId.
        historyAnalysis.setId(analysisInfo.getHistoryAnalysisId());
        //获取该控制项目的全路径
        List<ControlProjectVo> controlProjectList = analysisInfoMapper.getControlProjectInfoById(analysisInfo.getControlProjectId());
        if (HussarUtils.isNotEmpty(controlProjectList)) {
            // These values are written into the caller's analysisInfo before it is serialized, so
            // both the snapshot and the caller see the path and name. Only the first returned row
            // is used. When nothing is found, the fields keep their existing values.
            analysisInfo.setTypeNamePath(controlProjectList.get(0).getTypeNamePath());
            analysisInfo.setControlProjectName(controlProjectList.get(0).getControlProjectName());
        }
        String historyAnalysisInfo = JSONObject.toJSONString(analysisInfo);
        historyAnalysis.setChartBaseInfo(historyAnalysisInfo);
        String judgmentRuleInfo = JSONObject.toJSONString(relationRuleList);
        String warnObject = JSONObject.toJSONString(relationWarnObjectEntityList);
        historyAnalysis.setJudgmentRuleInfo(judgmentRuleInfo);
        historyAnalysis.setWarnObject(warnObject);

        mongoTemplate.save(historyAnalysis);
    }

    /**
     * 保存历史数据源
     * 
     * @param dataList 数据源列表
     * @param historyId 历史分析ID
     * @param analysisId 分析ID
     */
    @Override
    public void saveHistoryDataSource(List<AnalysisDataSource> dataList, String historyId, Long analysisId) {
        // Each chunk is saved on its own. If a save fails partway, the chunks saved before it stay
        // stored.
        List<HistoryDataSource> chunkList = splitHistoryDataSourceChunks(dataList, historyId, analysisId);
        for (HistoryDataSource historyDataSource : chunkList) {
            mongoTemplate.save(historyDataSource);
        }
    }

    private void replaceHistoryDataSource(List<AnalysisDataSource> dataList, String historyId, Long analysisId) {
        // The remove must run before the save. Save overwrites chunks by id, so if the new list
        // needs fewer chunks than the old one, the higher-numbered old chunks would otherwise
        // remain and be read as part of this history.
        mongoTemplate.remove(new Query().addCriteria(Criteria.where("historyAnalysisId").is(historyId)),
                HistoryDataSource.class);
        saveHistoryDataSource(dataList, historyId, analysisId);
    }

    // 按每块5000条拆分数据源，空列表时生成一个空块
    private List<HistoryDataSource> splitHistoryDataSourceChunks(List<AnalysisDataSource> dataList, String historyId,
            Long analysisId) {
        List<HistoryDataSource> chunkList = new ArrayList<>();
        // An empty or null list still yields one chunk, "<historyId>_1", with count 0 and "[]".
        // This means a history always has at least one chunk document. analysisId and the dataSort
        // bounds are left unset on this chunk.
        if (HussarUtils.isEmpty(dataList)) {
            HistoryDataSource emptyChunk = new HistoryDataSource();
            emptyChunk.setId(historyId + "_1");
            emptyChunk.setHistoryAnalysisId(historyId);
            emptyChunk.setChunkIndex(1);
            emptyChunk.setDataCount(0);
            emptyChunk.setDataSource("[]");
            chunkList.add(emptyChunk);
            return chunkList;
        }

        int fromIndex = 0;
        int chunkIndex = 1;
        while (fromIndex < dataList.size()) {
            // Each chunk holds at most 5000 items. For example, 12001 items give chunks _1, _2 and
            // _3 holding 5000, 5000 and 2001.
            int toIndex = Math.min(fromIndex + 5000, dataList.size());
            List<AnalysisDataSource> chunkDataList = dataList.subList(fromIndex, toIndex);
            // The start and end dataSort come from the first and last item in list order. They
            // bound the chunk only if the list arrives ordered by dataSort.
            AnalysisDataSource firstData = chunkDataList.get(0);
            AnalysisDataSource lastData = chunkDataList.get(chunkDataList.size() - 1);
            chunkList.add(buildHistoryDataSourceChunk(
                    historyId,
                    analysisId,
                    chunkIndex,
                    chunkDataList.size(),
                    firstData.getDataSort(),
                    lastData.getDataSort(),
                    JSONObject.toJSONString(chunkDataList)));
            fromIndex += 5000;
            chunkIndex++;
        }
        return chunkList;
    }

    private HistoryDataSource buildHistoryDataSourceChunk(String historyId, Long analysisId, int chunkIndex,
            int dataCount, Integer startDataSort, Integer endDataSort, String dataSourceJson) {
        HistoryDataSource historyDataSource = new HistoryDataSource();
        // The id is "<historyId>_<chunkIndex>", with chunkIndex starting at 1. Saving the same
        // history again replaces the chunks that have a matching index.
        historyDataSource.setId(historyId + "_" + chunkIndex);
        historyDataSource.setHistoryAnalysisId(historyId);
        historyDataSource.setAnalysisId(analysisId);
        historyDataSource.setChunkIndex(chunkIndex);
        historyDataSource.setDataCount(dataCount);
        historyDataSource.setStartDataSort(startDataSort);
        historyDataSource.setEndDataSort(endDataSort);
        historyDataSource.setDataSource(dataSourceJson);
        return historyDataSource;
    }

    /**
     * 类似于update方法，只修改负责人相关字段，并记录日志
     *
     * @param dto 分析信息DTO
     * @return 是否更新成功
     */
    @Override
    public boolean updateChargePerson(AnalysisInfoDto dto) {
        // An empty or null id list throws before any read or update.
        List<Long> analysisIdList = dto.getAnlysisIdList();
        if (HussarUtils.isNotEmpty(analysisIdList)) {
            // 获取原有数据（用于日志记录）
            List<AnalysisInfoEntity> oldAnalysisInfoEntityList = this.list(new LambdaQueryWrapper<AnalysisInfoEntity>().in(AnalysisInfoEntity::getAnalysisId, analysisIdList));

            // 构建更新条件
            LambdaUpdateWrapper<AnalysisInfoEntity> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.in(AnalysisInfoEntity::getAnalysisId, analysisIdList);
            updateWrapper.set(AnalysisInfoEntity::getChargePersonId, dto.getChargePersonId());
            updateWrapper.set(AnalysisInfoEntity::getChargePersonName, dto.getChargePersonName());

            // The old rows were read before this update, so the log shows the names as they were.
            // This update sets the id and name exactly as given, including null.
            boolean isSuccess = this.update(updateWrapper);
            // No log entries are written when the update reports no change.
            if (isSuccess) {
                // 记录操作日志
                List<OperateLogContext> contextList = new ArrayList<>();
                // One log entry is written per row found. Ids with no matching row get no entry.
                // An empty old or new name is logged as "无".
                oldAnalysisInfoEntityList.forEach((oldAnalysisInfoEntity) -> {
                    // 准备日志数据 - 计算新旧值
                    ChangeValue changeValue = new ChangeValue(
                            HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getChargePersonName()) ? oldAnalysisInfoEntity.getChargePersonName() : "无",
                            HussarUtils.isNotEmpty(dto.getChargePersonName()) ? dto.getChargePersonName() : "无"
                    );

                    // 创建JsonItem
                    JsonItem jsonItem = new JsonItem();
                    jsonItem.setItemKey("负责人");
                    jsonItem.setItemValue(changeValue);

                    // 使用负责人变更日志类型构建操作日志
                    OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(
                            LogType.ANALYSIS_UPDATE_CHARGER,
                            Collections.singletonList(jsonItem),
                            oldAnalysisInfoEntity.getAnalysisId(),
                            oldAnalysisInfoEntity.getAnalysisCode()
                    );

                    OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
                    contextList.add(context);
                });
                // This guard skips the batch call when no rows were found.
                if (HussarUtils.isNotEmpty(contextList)) {
                    operateLogAPIService.batchSave(contextList);
                }
            }
            return isSuccess;
        } else {
            throw new HussarException("请选择控制图");
        }
    }


}
