package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.adapter.job.service.IJobApiService;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.model.HistoryDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalSnapshotDocument;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FieldTypeCompareEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FilterFieldInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryAnalysis;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryResult;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AbnormalDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BinomialProbabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.FieldTypeCompareService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.FilterFieldInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;
import com.garnedor.spc.core.analysisManage.groupAccumulate.service.IGroupAccumulateService;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.baseManage.baseConfig.dto.BaseConfigDto;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IBaseConfigService;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProcessVariableVo;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.common.util.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 分析信息主表 服务实现类
 * </p>
 */
@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements
        IAnalysisInfoService {

    @Resource
    private AnalysisInfoMapper analysisInfoMapper;
    @Resource
    private IRelationRuleService relationRuleService;
    @Resource
    private IRelationRuleGroupService relationRuleGroupService;
    @Resource
    private IRelationWarnObjectService relationWarnObjectService;
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;
    @Autowired
    private IBaseConfigService baseConfigService;
    @Resource
    private FilterFieldInfoService filterFieldInfoService;
    @Resource
    private FieldTypeCompareService fieldTypeCompareService;
    @Resource
    private IDictAPIService dictApiService;
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;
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
    private AbnormalDataService abnormalDataService;
    @Resource
    private IJobApiService jobApiService;
    @Resource
    private BinomialProbabilityService binomialProbabilityService;
    @Resource
    private IGroupAccumulateService groupAccumulateService;

    /**
     * <p>查询异常快照Id</p>
     *
     * @param analysisIdList 分析信息ID集合
     * @return java.util.List<java.lang.String>
     */
    private List<String> getDeleteAbnormalSnapshotIdList(List<Long> analysisIdList) {
        // Only the snapshot ID column is selected. These IDs can be read only while the
        // AbnormalData rows still exist, and deleteAnalysisRuntimeData removes those rows, so this
        // lookup has to run first.
        List<AbnormalData> abnormalDataList = abnormalDataService.list(new LambdaQueryWrapper<AbnormalData>()
                .select(AbnormalData::getAbnormalSnapshotId)
                .in(AbnormalData::getAnalysisId, analysisIdList));
        if (HussarUtils.isEmpty(abnormalDataList)) {
            return new ArrayList<>();
        }
        // Null or blank snapshot IDs are dropped and repeats are collapsed, so each snapshot
        // document is matched once in the Mongo delete.
        return abnormalDataList.stream()
                .map(AbnormalData::getAbnormalSnapshotId)
                .filter(StringUtils::hasText)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * <p>删除分析调度任务</p>
     *
     * @param analysisInfoList 分析信息MySQL数据集合
     */
    private void deleteAnalysisJob(List<AnalysisInfoEntity> analysisInfoList) {
        if (HussarUtils.isEmpty(analysisInfoList)) {
            return;
        }
        for (AnalysisInfoEntity analysisInfo : analysisInfoList) {
            if (HussarUtils.isNotEmpty(analysisInfo.getJobId())) {
                jobApiService.physicalDeleteJob(analysisInfo.getJobId());
            }
        }
    }

    /**
     * <p>删除分析运行时数据</p>
     *
     * @param analysisIdList 分析信息ID集合
     */
    private void deleteAnalysisRuntimeData(List<Long> analysisIdList) {
        analysisDataSourceService.remove(new LambdaQueryWrapper<AnalysisDataSource>()
                .in(AnalysisDataSource::getAnalysisId, analysisIdList));
        groupAccumulateService.remove(new LambdaQueryWrapper<GroupAccumulate>()
                .in(GroupAccumulate::getAnalysisId, analysisIdList));
        abnormalDataService.remove(new LambdaQueryWrapper<AbnormalData>()
                .in(AbnormalData::getAnalysisId, analysisIdList));
        changeAnalysisRecordService.remove(new LambdaQueryWrapper<ChangeAnalysisRecordEntity>()
                .in(ChangeAnalysisRecordEntity::getAnalysisId, analysisIdList));
    }

    /**
     * <p>删除分析结果数据</p>
     *
     * @param analysisIdList 分析信息ID集合
     */
    private void deleteAnalysisResultData(List<Long> analysisIdList) {
        controlDataService.remove(new LambdaQueryWrapper<ControlData>()
                .in(ControlData::getAnalysisId, analysisIdList));
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>()
                .in(Boxplot::getAnalysisId, analysisIdList));
        processCapabilityService.remove(new LambdaQueryWrapper<ProcessCapability>()
                .in(ProcessCapability::getAnalysisId, analysisIdList));
        normalTestService.remove(new LambdaQueryWrapper<NormalTest>()
                .in(NormalTest::getAnalysisId, analysisIdList));
        binomialProbabilityService.remove(new LambdaQueryWrapper<BinomialProbability>()
                .in(BinomialProbability::getAnalysisId, analysisIdList));
    }

    /**
     * <p>删除分析单据的规则组、规则、报警对象MySQL数据</p>
     *
     * @param analysisIdList 分析信息ID集合
     */
    private void deleteAnalysisRelationData(List<Long> analysisIdList) {
        relationRuleGroupService.remove(new LambdaQueryWrapper<RelationRuleGroupEntity>()
                .in(RelationRuleGroupEntity::getAnalysisId, analysisIdList));
        relationRuleService.remove(new LambdaQueryWrapper<RelationRuleEntity>()
                .in(RelationRuleEntity::getAnalysisId, analysisIdList));
        relationWarnObjectService.remove(new LambdaQueryWrapper<RelationWarnObjectEntity>()
                .in(RelationWarnObjectEntity::getAnalysisId, analysisIdList));
    }

    /**
     * <p>删除分析单据对应的Mongo数据</p>
     *
     * @param analysisIdList            分析信息ID集合
     * @param historyAnalysisIdList     历史数据分析ID
     * @param abnormalSnapshotIdList    快照数据ID
     */
    private void deleteAnalysisMongoData(List<Long> analysisIdList,
                                         List<String> historyAnalysisIdList,
                                         List<String> abnormalSnapshotIdList) {
        Query historyDataSourceQuery = new Query();
        // History data source documents can be tied to an analysis directly or through a history
        // analysis ID. The OR branch is added only when history IDs exist; otherwise the match is
        // on analysisId alone.
        if (HussarUtils.isNotEmpty(historyAnalysisIdList)) {
            historyDataSourceQuery.addCriteria(new Criteria().orOperator(
                    Criteria.where("analysisId").in(analysisIdList),
                    Criteria.where("historyAnalysisId").in(historyAnalysisIdList)));
        } else {
            historyDataSourceQuery.addCriteria(Criteria.where("analysisId").in(analysisIdList));
        }
        mongoTemplate.remove(historyDataSourceQuery, HistoryDataSource.class);

        // History analysis and history result documents are keyed by the history analysis ID
        // itself. No remove is issued when that list is empty.
        if (HussarUtils.isNotEmpty(historyAnalysisIdList)) {
            mongoTemplate.remove(new Query(Criteria.where("_id").in(historyAnalysisIdList)), HistoryAnalysis.class);
            mongoTemplate.remove(new Query(Criteria.where("_id").in(historyAnalysisIdList)), HistoryResult.class);
        }
        // Snapshot documents are keyed by the snapshot IDs collected from AbnormalData.
        if (HussarUtils.isNotEmpty(abnormalSnapshotIdList)) {
            mongoTemplate.remove(new Query(Criteria.where("_id").in(abnormalSnapshotIdList)),
                    AbnormalSnapshotDocument.class);
        }
    }

    /**
     * <p>获取筛选对象</p>
     *
     * @param controlProjectId 细分项目ID
     * @return java.util.List<com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo>
     */
    @Override
    public List<FilterFieldInfoVo> getFilterFieldList(String controlProjectId) {
        List<FilterFieldInfoEntity> filterFieldInfoList = filterFieldInfoService.list();

        // The compare mapping and the "compare_type" dictionary are loaded once here and reused
        // for every field in both loops.
        List<FieldTypeCompareEntity> fieldTypeCompareEntityList = fieldTypeCompareService.list();
        List<DictApiVo> dictApiVoList = dictApiService.getDictList("compare_type");
        List<FilterFieldInfoVo> filterFieldInfoVoList = HussarUtils.copyProperties(filterFieldInfoList,
                FilterFieldInfoVo.class);
        for (FilterFieldInfoVo filterFieldInfoVo : filterFieldInfoVoList) {
            filterFieldInfoVo.setFieldType("1");
            String fieldType = filterFieldInfoVo.getFilterFieldType();
            List<DictApiVo> compareTypeList = setCompares(fieldType, fieldTypeCompareEntityList,
                    dictApiVoList);
            filterFieldInfoVo.setCompareTypeList(compareTypeList);
        }

        BaseConfigDto baseConfigDto = new BaseConfigDto();
        baseConfigDto.setControlProjectId(controlProjectId);
        List<ProcessVariableVo> processVariableList = baseConfigService.filedList(baseConfigDto);
        // Process variables are mapped onto the filter field shape. The variable file name becomes
        // the filter field name, and enum options are carried over for enum-type variables.
        for (ProcessVariableVo processVariableVo : processVariableList) {
            FilterFieldInfoVo fieldInfoVo = new FilterFieldInfoVo();
            fieldInfoVo.setFilterFieldLabel(processVariableVo.getVariableName());
            fieldInfoVo.setFilterFieldLabelKey(processVariableVo.getVariableNameKey());
            fieldInfoVo.setFilterFieldType(processVariableVo.getVariableType());
            fieldInfoVo.setFilterFieldName(processVariableVo.getVariableFileName());
            fieldInfoVo.setFieldType("2");
            String fieldType = processVariableVo.getVariableType();
            List<DictApiVo> compareTypeList = setCompares(fieldType, fieldTypeCompareEntityList,
                    dictApiVoList);
            fieldInfoVo.setCompareTypeList(compareTypeList);
            fieldInfoVo.setEnumOptionList(processVariableVo.getEnumOptionList());
            filterFieldInfoVoList.add(fieldInfoVo);
        }
        return filterFieldInfoVoList;
    }

    /**
     * <p>查询所有分析单据内容</p>
     *
     * @param analysisId 分析ID
     * @param historyAnalysisId 历史分析ID
     * @return com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo
     */
    @Override
    public AnalysisInfoVo formQuery(Long analysisId, String historyAnalysisId) {
        if (HussarUtils.isNotEmpty(historyAnalysisId)) {
            HistoryAnalysis historyAnalysis = mongoTemplate.findById(historyAnalysisId, HistoryAnalysis.class);
            if (HussarUtils.isNotEmpty(historyAnalysis)) {
                AnalysisInfoVo vo = new AnalysisInfoVo();
                String chartBaseInfo = historyAnalysis.getChartBaseInfo();
                // The analysis fields are restored from the JSON stored in chartBaseInfo, not from
                // MySQL.
                vo = CommonUtils.copyJsonVarToObject(chartBaseInfo, vo);
                if (HussarUtils.isNotEmpty(vo.getFileId())) {
                    AttachmentManagerModelApiVo fileVo = attachmentManagerApiService.getByFileId(vo.getFileId());
                    if (HussarUtils.isNotEmpty(fileVo)) {
                        vo.setFileName(fileVo.getFileName());
                    }
                }
                String judgmentRuleInfo = historyAnalysis.getJudgmentRuleInfo();
                // The history snapshot keeps a flat rule list, so all rules go into one group that
                // has no ID or name.
                List<String> judgmentRuleList = CommonUtils.convertJsonToList(judgmentRuleInfo);
                if (HussarUtils.isNotEmpty(judgmentRuleList)) {
                    List<RelationRuleEntity> relationRuleEntityList = new ArrayList<>();
                    for (String judgmentRule : judgmentRuleList) {
                        RelationRuleEntity relationRuleEntity = new RelationRuleEntity();
                        relationRuleEntity = CommonUtils.copyJsonVarToObject(judgmentRule, relationRuleEntity);
                        relationRuleEntityList.add(relationRuleEntity);
                    }
                    RelationRuleGroupEntity defaultGroup = new RelationRuleGroupEntity();
                    defaultGroup.setRelationRuleEntityList(relationRuleEntityList);
                    List<RelationRuleGroupEntity> ruleGroupList = new ArrayList<>();
                    ruleGroupList.add(defaultGroup);
                    vo.setRelationRuleGroupList(ruleGroupList);
                }
                String warnObject = historyAnalysis.getWarnObject();
                List<String> warnObjectList = CommonUtils.convertJsonToList(warnObject);
                if (HussarUtils.isNotEmpty(warnObjectList)) {
                    List<RelationWarnObjectEntity> relationWarnObjectEntityList = new ArrayList<>();
                    for (String warnObjectStr : warnObjectList) {
                        RelationWarnObjectEntity relationWarnObjectEntity = new RelationWarnObjectEntity();
                        relationWarnObjectEntity = CommonUtils
                                .copyJsonVarToObject(warnObjectStr, relationWarnObjectEntity);
                        relationWarnObjectEntityList.add(relationWarnObjectEntity);
                    }
                    vo.setRelationWarnObjectEntityList(relationWarnObjectEntityList);
                }
                if (HussarUtils.isNotEmpty(vo.getGroupDimension())) {
                    ProcessVariableEntity groupDimensionInfo = getGroupDimensionInfo(vo.getGroupDimension(),
                            vo.getControlProjectId());
                    if (HussarUtils.isNotEmpty(groupDimensionInfo)) {
                        vo.setGroupDimensionLabel(groupDimensionInfo.getVariableName());
                        vo.setGroupDimensionKey(groupDimensionInfo.getVariableNameKey());
                    }
                }
                // The history path returns here. It does not parse filter conditions or load data
                // sources, unlike the live path below.
                transferDict(vo);
                return vo;
            }
        }

        AnalysisInfoVo analysisInfoVo = analysisInfoMapper.formQuery(analysisId);
        // Dictionary values are translated before the remaining fields are filled in.
        transferDict(analysisInfoVo);
        String filterConditons = analysisInfoVo.getFilterConditons();
        if (HussarUtils.isNotEmpty(filterConditons)) {
            // Filter conditions are stored as a JSON string and exposed as a parsed object.
            FilterFieldListVo filterFieldListVo = JSONObject.parseObject(filterConditons, FilterFieldListVo.class);
            analysisInfoVo.setFilterFieldListVo(filterFieldListVo);
        }

        LambdaQueryWrapper<RelationRuleEntity> allRuleQueryWrapper = new LambdaQueryWrapper<>();
        allRuleQueryWrapper.eq(RelationRuleEntity::getAnalysisId, analysisId);
        List<RelationRuleEntity> allRules = relationRuleService.list(allRuleQueryWrapper);

        LambdaQueryWrapper<RelationRuleGroupEntity> ruleGroupQueryWrapper = new LambdaQueryWrapper<>();
        ruleGroupQueryWrapper.eq(RelationRuleGroupEntity::getAnalysisId, analysisId);
        List<RelationRuleGroupEntity> ruleGroupList = relationRuleGroupService.list(ruleGroupQueryWrapper);

        // The rule group list is set only when the analysis has at least one rule. With no rules,
        // existing groups are not returned either.
        if (HussarUtils.isNotEmpty(allRules)) {
            // Rules are split by ruleGroupId. Rules with a null ruleGroupId are handled by the
            // default group below.
            Map<Long, List<RelationRuleEntity>> rulesByGroupId = allRules.stream()
                    .filter(r -> r.getRuleGroupId() != null)
                    .collect(Collectors.groupingBy(RelationRuleEntity::getRuleGroupId));

            List<RelationRuleEntity> ungroupedRules = allRules.stream()
                    .filter(r -> r.getRuleGroupId() == null)
                    .collect(Collectors.toList());

            List<RelationRuleGroupEntity> resultList = new ArrayList<>();

            if (HussarUtils.isNotEmpty(ruleGroupList)) {
                for (RelationRuleGroupEntity group : ruleGroupList) {
                    // A group with no rules gets an empty list rather than null. Rules whose
                    // ruleGroupId matches none of this analysis's groups are not placed in any
                    // group.
                    group.setRelationRuleEntityList(rulesByGroupId.getOrDefault(group.getRuleGroupId(), new ArrayList<>()));
                    resultList.add(group);
                }
            }

            // 如果存在未归属组的规则，构造默认组
            if (HussarUtils.isNotEmpty(ungroupedRules)) {
                // The default group takes its name and groupId from the analysis itself and has no
                // ruleGroupId. It is always added after the stored groups.
                RelationRuleGroupEntity defaultGroup = new RelationRuleGroupEntity();
                defaultGroup.setAnalysisId(analysisId);
                defaultGroup.setGroupName(analysisInfoVo.getGroupName());
                defaultGroup.setGroupId(analysisInfoVo.getGroupId());
                defaultGroup.setRelationRuleEntityList(ungroupedRules);
                resultList.add(defaultGroup);
            }

            analysisInfoVo.setRelationRuleGroupList(resultList);
        }

        LambdaQueryWrapper<RelationWarnObjectEntity> relationWarnObjectQueryWrapper = new LambdaQueryWrapper<>();
        relationWarnObjectQueryWrapper.eq(RelationWarnObjectEntity::getAnalysisId, analysisId);
        List<RelationWarnObjectEntity> relationWarnObjectEntityList = relationWarnObjectService.list(
                relationWarnObjectQueryWrapper);
        // Warn objects are always set, even as an empty list.
        analysisInfoVo.setRelationWarnObjectEntityList(relationWarnObjectEntityList);

        // Data source rows are loaded only when sourceType is "2".
        if ("2".equals(analysisInfoVo.getSourceType())) {
            LambdaQueryWrapper<AnalysisDataSource> analysisDataSourceLambdaQueryWrapper = new LambdaQueryWrapper<>();
            analysisDataSourceLambdaQueryWrapper.eq(AnalysisDataSource::getAnalysisId, analysisId);
            List<AnalysisDataSource> analysisDataSourceList = analysisDataSourceService.list(
                    analysisDataSourceLambdaQueryWrapper);
            analysisInfoVo.setAnalysisDataSourceList(analysisDataSourceList);
        }
        if (HussarUtils.isNotEmpty(analysisInfoVo.getFileId())) {
            // The attachment file name is looked up by file ID and left unset if no attachment is
            // found.
            AttachmentManagerModelApiVo fileVo = attachmentManagerApiService.getByFileId(analysisInfoVo.getFileId());
            if (HussarUtils.isNotEmpty(fileVo)) {
                analysisInfoVo.setFileName(fileVo.getFileName());
            }
        }

        // The group dimension is resolved against the process variables of the analysis's control
        // project. Its label and key stay unset when no matching variable exists.
        if (HussarUtils.isNotEmpty(analysisInfoVo.getGroupDimension())) {
            ProcessVariableEntity groupDimensionInfo = getGroupDimensionInfo(analysisInfoVo.getGroupDimension(),
                    analysisInfoVo.getControlProjectId());
            if (HussarUtils.isNotEmpty(groupDimensionInfo)) {
                analysisInfoVo.setGroupDimensionLabel(groupDimensionInfo.getVariableName());
                analysisInfoVo.setGroupDimensionKey(groupDimensionInfo.getVariableNameKey());
            }
        }
        return analysisInfoVo;
    }
}
