package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FieldTypeCompareEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryAnalysis;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCopyVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.context.OperateLogContextBuilder;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private AnalysisInfoMapper analysisInfoMapper;
    @Resource
    private IRelationRuleService relationRuleService;
    @Resource
    private IRelationRuleGroupService relationRuleGroupService;
    @Resource
    private IRelationWarnObjectService relationWarnObjectService;
    @Resource
    private IDictAPIService dictApiService;
    @Resource
    private MongoTemplate mongoTemplate;
    @Resource
    private ControlDataService controlDataService;
    @Resource
    private OperateLogAPIService operateLogAPIService;

    @Override
    public AnalysisInfoVo formQueryShort(Long analysisId,String historyAnalysisId){
        AnalysisInfoEntity analysisInfoEntity = this.getById(analysisId);
        // A snapshot is read from Mongo only when a history id is given and differs from the one
        // stored on the analysis. An empty id or the current id falls through to the live query
        // below.
        if (HussarUtils.isNotEmpty(historyAnalysisId) && !historyAnalysisId.equals(analysisInfoEntity.getHistoryAnalysisId())){
            HistoryAnalysis historyAnalysis = mongoTemplate.findById(historyAnalysisId, HistoryAnalysis.class);
            // If no snapshot exists for the id, the current configuration is returned instead.
            if (HussarUtils.isNotEmpty(historyAnalysis)){
                String chartBaseInfo = historyAnalysis.getChartBaseInfo();
                AnalysisInfoVo vo = new AnalysisInfoVo();
                // The snapshot's chart base info JSON becomes the vo. Its labels are then
                // recomputed from the current dictionaries, not taken from the snapshot.
                vo = CommonUtils.copyJsonVarToObject(chartBaseInfo, vo);
                transferDict(vo);
                return vo;
            }
        }
        AnalysisInfoVo analysisInfoVo = analysisInfoMapper.formQuery(analysisId);
        transferDict(analysisInfoVo);
        return analysisInfoVo;
    }

    @Override
    public AnalysisInfoCopyVo formQueryCopy(Long analysisId){
        AnalysisInfoVo analysisInfoVo = analysisInfoMapper.formQuery(analysisId);
        transferDict(analysisInfoVo);
        LambdaQueryWrapper<RelationRuleEntity> allRuleQueryWrapper = new LambdaQueryWrapper<>();
        allRuleQueryWrapper.eq(RelationRuleEntity::getAnalysisId, analysisId);
        // 查询指定分析ID下的所有规则
        List<RelationRuleEntity> allRules = relationRuleService.list(allRuleQueryWrapper);

        // 查询指定分析ID下的所有规则组
        LambdaQueryWrapper<RelationRuleGroupEntity> ruleGroupQueryWrapper = new LambdaQueryWrapper<>();
        ruleGroupQueryWrapper.eq(RelationRuleGroupEntity::getAnalysisId, analysisId);
        List<RelationRuleGroupEntity> ruleGroupList = relationRuleGroupService.list(ruleGroupQueryWrapper);
        // Groups are rebuilt only when the analysis has rules. With no rules,
        // relationRuleGroupList is left as formQuery returned it.
        if (HussarUtils.isNotEmpty(allRules)) {
            // 1. 将规则按照 ruleGroupId 分组
            Map<Long, List<RelationRuleEntity>> rulesByGroupId =
                    allRules.stream()
                            .filter(r -> r.getRuleGroupId() != null)
                            .collect(Collectors.groupingBy(RelationRuleEntity::getRuleGroupId));

            // 2. 处理没有规则组的规则
            List<RelationRuleEntity> ungroupedRules =
                    allRules.stream()
                            .filter(r -> r.getRuleGroupId() == null)
                            .collect(Collectors.toList());

            // 3. 处理已有规则组，填充规则列表
            List<RelationRuleGroupEntity> resultList = new ArrayList<>();
            // Every stored group is kept, even one with no rules, which gets an empty list.
            if (HussarUtils.isNotEmpty(ruleGroupList)) {
                for (RelationRuleGroupEntity group : ruleGroupList) {
                    group.setRelationRuleEntityList(
                            rulesByGroupId.getOrDefault(group.getRuleGroupId(), new ArrayList<>())
                    );
                    resultList.add(group);
                }
            }

            // 4. 添加未分配规则的组
            if (HussarUtils.isNotEmpty(ungroupedRules)) {
                // Rules without a ruleGroupId are gathered into one extra group that has no
                // ruleGroupId of its own. It takes the analysis group's name and id and is always
                // placed last.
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
        List<RelationWarnObjectEntity> relationWarnObjectEntityList = relationWarnObjectService.list(relationWarnObjectQueryWrapper);
        analysisInfoVo.setRelationWarnObjectEntityList(relationWarnObjectEntityList);
        String historyAnalysisId = analysisInfoVo.getHistoryAnalysisId();
        // Control limits are copied only when the analysis has a history id. The rows themselves
        // are matched by analysis id, not by history id.
        if (HussarUtils.isNotEmpty(historyAnalysisId)){
            List<ControlData> controlDataList = controlDataService.list(new LambdaQueryWrapper<ControlData>()
                    .eq(ControlData::getAnalysisId, analysisInfoVo.getAnalysisId()));
            if (HussarUtils.isNotEmpty(controlDataList)) {
                for (ControlData controlData : controlDataList) {
                    // Chart types in this first set fill ucl, cl and lcl, and those in the next
                    // set fill the r-suffixed limits, with cl reduced by extractScalarFromArray.
                    // Any other type is ignored. Rows are applied in list order, so when two rows
                    // map to the same fields, the last one wins.
                    if ("1".equals(controlData.getChartType()) || "6".equals(controlData.getChartType()) || "3".equals(controlData.getChartType()) || "8".equals(controlData.getChartType()) || "7".equals(controlData.getChartType())|| "9".equals(controlData.getChartType()) || "10".equals(controlData.getChartType())|| "11".equals(controlData.getChartType())) {
                        analysisInfoVo.setUcl(controlData.getUcl());
                        analysisInfoVo.setCl(controlData.getCl());
                        analysisInfoVo.setLcl(controlData.getLcl());
                    }else if ("2".equals(controlData.getChartType()) || "5".equals(controlData.getChartType()) || "4".equals(controlData.getChartType())) {
                        analysisInfoVo.setUclr(controlData.getUcl());
                        analysisInfoVo.setClr(extractScalarFromArray(controlData.getCl()));
                        analysisInfoVo.setLclr(controlData.getLcl());
                    }
                }
            }
        }
        // The source warn objects and rules lose their own ids and the analysis id, so the
        // returned copy carries no link back to the analysis it was read from. Rule group ids are
        // not cleared.
        analysisInfoVo.getRelationWarnObjectEntityList().forEach(relationWarnObjectEntity -> {
            relationWarnObjectEntity.setRelationObjectId(null);
            relationWarnObjectEntity.setAnalysisId(null);
        });
        if (HussarUtils.isNotEmpty(analysisInfoVo.getRelationRuleGroupList())) {
            for (RelationRuleGroupEntity group : analysisInfoVo.getRelationRuleGroupList()) {
                if (HussarUtils.isNotEmpty(group.getRelationRuleEntityList())) {
                    //设置为空
                    group.getRelationRuleEntityList().forEach(relationRuleEntity -> {
                        relationRuleEntity.setAnalysisId(null);
                        relationRuleEntity.setRelationRuleId(null);
                    });
                }
            }
        }
        AnalysisInfoCopyVo analysisInfoCopyVo = new AnalysisInfoCopyVo();
        // The two lists are set again after the bean copy, so the result holds exactly the lists
        // whose ids were cleared above.
        analysisInfoCopyVo = BeanUtil.copyProperties(analysisInfoVo, AnalysisInfoCopyVo.class);
        // The assert is only checked when the JVM runs with assertions enabled.
        assert analysisInfoCopyVo != null;
        analysisInfoCopyVo.setRelationRuleGroupList(analysisInfoVo.getRelationRuleGroupList());
        analysisInfoCopyVo.setRelationWarnObjectEntityList(analysisInfoVo.getRelationWarnObjectEntityList());
        return analysisInfoCopyVo;
    }

    /**
     * 翻译字典
     * @param analysisInfoVo
     */
    private void transferDict(AnalysisInfoVo analysisInfoVo) {
        //分析类型
        List<DictApiVo> controlChartTypeList = dictApiService.getDictList("control_chart_type");
        // 使用 HashMap 存储转换结果
        Map<String, Object> controlChartTypeMap = controlChartTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));

        // dataType and analysisType are both resolved against control_chart_type. Each dictionary
        // is fetched again on every call. Collectors.toMap throws on a duplicate value or a null
        // label. A label is set only when the code is present and found, otherwise the label field
        // is left unchanged.
        if (HussarUtils.isNotEmpty(analysisInfoVo.getDataType()) && controlChartTypeMap.containsKey(analysisInfoVo.getDataType())) {
            String dataTypeLabel = controlChartTypeMap.get(analysisInfoVo.getDataType()).toString();
            analysisInfoVo.setDataTypeLabel(dataTypeLabel);
        }
        if (HussarUtils.isNotEmpty(analysisInfoVo.getAnalysisType()) && controlChartTypeMap.containsKey(analysisInfoVo.getAnalysisType())) {
            String analysisTypeLabel = controlChartTypeMap.get(analysisInfoVo.getAnalysisType()).toString();
            analysisInfoVo.setAnalysisTypeLabel(analysisTypeLabel);
        }
        //分析阶段
        List<DictApiVo> analysisStageList = dictApiService.getDictList("analysis_stage");
        // 使用 HashMap 存储转换结果
        Map<String, Object> analysisStageMap = analysisStageList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));

        if (HussarUtils.isNotEmpty(analysisInfoVo.getAnalysisStage()) && analysisStageMap.containsKey(analysisInfoVo.getAnalysisStage())) {
            String analysisStageLabel = analysisStageMap.get(analysisInfoVo.getAnalysisStage()).toString();
            analysisInfoVo.setAnalysisStageLabel(analysisStageLabel);
        }
        //数据来源
        List<DictApiVo> analysisDataList = dictApiService.getDictList("analysis_data_source");
        Map<String, Object> analysisDataSource = analysisDataList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getSourceType()) && analysisDataSource.containsKey(analysisInfoVo.getSourceType())) {
            String analysisDataSourceLabel = analysisDataSource.get(analysisInfoVo.getSourceType()).toString();
            analysisInfoVo.setSourceTypeLabel(analysisDataSourceLabel);
        }
        //取值间隔
        List<DictApiVo> timeUnitList = dictApiService.getDictList("time_unit");
        Map<String, Object> timeUnitMap = timeUnitList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getIntervalType()) && timeUnitMap.containsKey(analysisInfoVo.getIntervalType())) {
            String timeUnitLabel = timeUnitMap.get(analysisInfoVo.getIntervalType()).toString();
            analysisInfoVo.setIntervalTypeLabel(timeUnitLabel);
        }
        //分析模式
        List<DictApiVo> analysisModeList = dictApiService.getDictList("analysis_mode");
        Map<String, Object> analysisModeMap = analysisModeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getAnalysisMode()) && analysisModeMap.containsKey(analysisInfoVo.getAnalysisMode())){
            String analysisModeLabel = analysisModeMap.get(analysisInfoVo.getAnalysisMode()).toString();
            analysisInfoVo.setAnalysisModeLabel(analysisModeLabel);
        }
        //判异模式
        List<DictApiVo> judgmentModeList = dictApiService.getDictList("judgment_mode");
        Map<String, Object> judgmentModeMap = judgmentModeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getJudgmentMode()) && judgmentModeMap.containsKey(analysisInfoVo.getJudgmentMode())) {
            String judgmentModeLabel = judgmentModeMap.get(analysisInfoVo.getJudgmentMode()).toString();
            analysisInfoVo.setJudgmentModeLabel(judgmentModeLabel);
        }
        //是否修约数据
        List<DictApiVo> isRoundList = dictApiService.getDictList("yes_no");
        Map<String, Object> isRoundMap = isRoundList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getIsRound()) && isRoundMap.containsKey(analysisInfoVo.getIsRound())) {
            String isRoundLabel = isRoundMap.get(analysisInfoVo.getIsRound()).toString();
            analysisInfoVo.setIsRoundLabel(isRoundLabel);
        }
        //修约规则
        List<DictApiVo> roundRuleList = dictApiService.getDictList("round_rule");
        Map<String, Object> roundRuleMap = roundRuleList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getRoundRule()) && roundRuleMap.containsKey(analysisInfoVo.getRoundRule())) {
            String roundRuleLabel = roundRuleMap.get(analysisInfoVo.getRoundRule()).toString();
            analysisInfoVo.setRoundRuleLabel(roundRuleLabel);
        }
    }

    /**
     * Takes the first entry whose field type equals fieldType. get() throws NoSuchElementException
     * when none matches. The comma list is matched exactly with no trimming, so "1,2" keeps the
     * dictionary values "1" and "2", but "1, 2" keeps only "1". An empty list returns null, not an
     * empty result.
     */
    private static List<DictApiVo> setCompares(String fieldType, List<FieldTypeCompareEntity> fieldTypeCompareEntityList, List<DictApiVo> dictApiVoList) {
        FieldTypeCompareEntity fieldTypeCompare = fieldTypeCompareEntityList.stream().filter(fieldTypeCompareEntity -> fieldTypeCompareEntity.getFieldType().equals(fieldType)).findFirst().get();
        if (HussarUtils.isNotEmpty(fieldTypeCompare.getFilterFieldCompares())) {
            List<String> compareList = Arrays.asList(fieldTypeCompare.getFilterFieldCompares().split(","));
            return dictApiVoList.stream().filter(dictApiVo -> compareList.contains(dictApiVo.getValue())).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * The whole analysis run and the log entry share one transaction. The user and a single
     * timestamp are taken once and passed to analysisMethod.
     */
    @Override
    @HussarTransactional
    public String detailAnalysis(Long analysisId) {
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime now = LocalDateTime.now();
        AnalysisInfoEntity analysisInfo = this.getById(analysisId);
        this.analysisMethod(analysisInfo,user,now,null,null,null);
        List<JsonItem> contentItems = new ArrayList<>();
        contentItems.add(new JsonItem("操作位置", "详情分析"));
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(
                LogType.ANALYSIS_EXECUTE,
                contentItems,
                analysisInfo.getAnalysisId(), // businessId
                analysisInfo.getAnalysisCode() // businessCode
        );
        // The log is saved only after analysisMethod returns, so a failed run leaves no execute
        // log.
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);
        // The result is read from the entity object loaded above, the same one passed to
        // analysisMethod.
        return analysisInfo.getIsPolling();
    }
}
