package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.vo.UserVo;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.organUser.service.IOrganUserApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AbnormalDataMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisBaseDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataJudgmentVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.ChartStatisticVo;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RuleDictVo;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.common.util.DataRoundingUtil;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * Builds the base data for an analysis, links stored abnormal data ids into chart statistics, and
 * pushes warning messages for rules flagged to warn.
 */
@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private IRelationRuleService relationRuleService;
    @Resource
    private IRelationRuleGroupService relationRuleGroupService;
    @Resource
    private IRelationWarnObjectService relationWarnObjectService;
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;
    @Resource
    private ControlProjectService controlProjectService;
    @Resource
    private ControlProjectTypeService controlProjectTypeService;
    @Resource
    private IOrganUserApiService organUserApiService;
    @Resource
    private AbnormalDataMapper abnormalDataMapper;

    @Override
    public AnalysisBaseDto initializeBaseInfo(AnalysisInfoEntity analysisInfo, List<AnalysisDataSource> analysisDataSourceList,
                                              List<RelationRuleGroupEntity> relationRuleGroupList, List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        AnalysisBaseDto analysisBaseDto = new AnalysisBaseDto();

        // 分析类型（单值/计件、计数规则）
        String analysisType;
        // Only data type "1" narrows the rules. An empty analysisType turns off the filter below
        // and is passed as-is to the old-number lookup.
        if ("1".equals(analysisInfo.getDataType())) {
            analysisType = "1";
        } else {
            analysisType = "";
        }

        // 查询并设置关系规则分组 （有些调用可能会在入参中传入规则分组）
        List<RelationRuleGroupEntity> groupList = relationRuleGroupList;
        // Groups supplied by the caller are used with whatever rule lists they already carry.
        // Groups and rules are loaded from the database only when the argument is null or empty.
        if (HussarUtils.isEmpty(groupList)) {
            groupList = relationRuleGroupService.list(new LambdaQueryWrapper<RelationRuleGroupEntity>().
                    eq(RelationRuleGroupEntity::getAnalysisId, analysisInfo.getAnalysisId()));

            // 查询并设置关系规则分组下关系规则
            if (HussarUtils.isNotEmpty(groupList)) {
                List<RelationRuleEntity> dbRuleList = relationRuleService.list(new LambdaQueryWrapper<RelationRuleEntity>().
                        eq(RelationRuleEntity::getAnalysisId, analysisInfo.getAnalysisId()));
                // One query loads every rule of the analysis, and the rules are then grouped in
                // memory. Rules without a group id are left out of every group.
                Map<Long, List<RelationRuleEntity>> rulesByGroupId = dbRuleList.stream()
                        .filter(r -> r.getRuleGroupId() != null)
                        .collect(Collectors.groupingBy(RelationRuleEntity::getRuleGroupId));
                for (RelationRuleGroupEntity group : groupList) {
                    group.setRelationRuleEntityList(
                            rulesByGroupId.getOrDefault(group.getRuleGroupId(), new ArrayList<>()));
                }
            }
        }

        // 设置关系规则，并关联规则字典获取判异点数量
        List<RelationRuleEntity> allRuleEntityList = new ArrayList<>();
        if (HussarUtils.isNotEmpty(groupList)) {
            for (RelationRuleGroupEntity group : groupList) {
                if (HussarUtils.isNotEmpty(group.getRelationRuleEntityList())) {
                    allRuleEntityList.addAll(group.getRelationRuleEntityList());
                }
            }
        }

        // When no group holds any rule, the rules stored with old numbering are used instead.
        if (HussarUtils.isNotEmpty(allRuleEntityList)) {
            // 将RelationRuleEntity转换为RelationRuleVO
            List<RelationRuleVO> relationRuleVOList = BeanUtil.copyProperties(allRuleEntityList, RelationRuleVO.class);
            // 获取规则字典列表和字典判异点数量
            List<RuleDictVo> ruleDictVoList = relationRuleService.getRuleDictList(
                    relationRuleVOList.stream().map(RelationRuleVO::getRuleDictId).collect(Collectors.toList()));
            // 将判异点数量和分析类型设置到RelationRuleVO
            relationRuleVOList.forEach(relationRuleVO -> {
                // A rule whose dictionary entry is not found keeps a null judgment count and
                // analysis type. It is then dropped by the type filter whenever analysisType is
                // "1".
                RuleDictVo temp = ruleDictVoList.stream().filter(
                        ruleDictVo -> ruleDictVo.getRuleDictId().equals(relationRuleVO.getRuleDictId()))
                        .findFirst().orElse(null);
                if (HussarUtils.isNotEmpty(temp)) {
                    relationRuleVO.setJudgmentDictNum(temp.getJudgementRuleNum());
                    relationRuleVO.setAnalysisType(temp.getAnalysisType());
                }
            });

            // 筛选规则（数据类型为1时，仅保留分析类型为1的规则）
            if (HussarUtils.isNotEmpty(analysisType)) {
                relationRuleVOList = relationRuleVOList.stream()
                        .filter(relationRuleVO -> analysisType.equals(relationRuleVO.getAnalysisType()))
                        .collect(Collectors.toList());
            }

            analysisBaseDto.setRelationRuleVOList(relationRuleVOList);

            // 构建 图表类型->规则列表映射表（chartTypeRuleMap）
            if (HussarUtils.isNotEmpty(groupList)) {
                // The map is built from the already filtered list, so it holds only rules that
                // passed the type filter. Groups sharing a chart type are merged, and a blank
                // chart type collects under the key "".
                Map<Long, List<RelationRuleVO>> voByGroupId = relationRuleVOList.stream()
                        .filter(vo -> vo.getRuleGroupId() != null)
                        .collect(Collectors.groupingBy(RelationRuleVO::getRuleGroupId));

                Map<String, List<RelationRuleVO>> chartTypeRuleMap = new HashMap<>();
                for (RelationRuleGroupEntity group : groupList) {
                    List<RelationRuleVO> groupRules = voByGroupId.get(group.getRuleGroupId());
                    if (HussarUtils.isEmpty(groupRules)) {
                        continue;
                    }
                    String chartTypeKey = HussarUtils.isNotEmpty(group.getChartType()) ? group.getChartType() : "";
                    chartTypeRuleMap.computeIfAbsent(chartTypeKey, k -> new ArrayList<>()).addAll(groupRules);
                }
                analysisBaseDto.setChartTypeRuleMap(chartTypeRuleMap);
            }
        } else {
            // 没有分组下的规则，则使用旧版本编号的规则
            List<RelationRuleVO> relationRuleVOList = relationRuleService.getRelationRuleWithOldNum(analysisInfo.getAnalysisId(), analysisType);
            analysisBaseDto.setRelationRuleVOList(relationRuleVOList);
        }

        // 查询并设置关系告警对象
        List<RelationWarnObjectEntity> warnObjectList = relationWarnObjectEntityList;
        if (HussarUtils.isEmpty(warnObjectList)) {
            warnObjectList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>()
                    .eq(RelationWarnObjectEntity::getAnalysisId, analysisInfo.getAnalysisId()));
        }
        // 查询并设置分析数据源
        if (HussarUtils.isEmpty(analysisDataSourceList)) {
            // Only data sources with isExclude "0" are loaded.
            analysisDataSourceList = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                    .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId())
                    .eq(AnalysisDataSource::getIsExclude, "0")
            );
        }
        // Rounding uses the analysis's rounding settings and applies to caller-supplied and loaded
        // lists alike.
        DataRoundingUtil.roundDataSourceList(analysisDataSourceList, analysisInfo.getIsRound(), analysisInfo.getRoundRule(), analysisInfo.getDecimalPlaces());
        analysisBaseDto.setRelationWarnObjectEntityList(warnObjectList);
        analysisBaseDto.setAnalysisDataSourceList(analysisDataSourceList);
        return analysisBaseDto;
    }

    @Override
    public void relationAbnormalData(AnalysisResultVO analysisResultVO, AnalysisInfoEntity analysisInfo, List<AbnormalData> abnormalDataList) {
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        // Without control data or abnormal data there is nothing to link.
        if (HussarUtils.isEmpty(controlDataList) || HussarUtils.isEmpty(abnormalDataList)) {
            return;
        }

        // 存储每条analysisResult的分析结果和其图表类型
        Map<String, List<ChartStatisticVo>> chartStatisticVoMap = new HashMap<>();
        for (ControlData controlData : controlDataList) {
            // Statistics are keyed by chart type so abnormal points can be matched to their
            // chart's list.
            List<ChartStatistic> chartStatisticList = JSONObject.parseArray(controlData.getAnalysisResult(), ChartStatistic.class);
            chartStatisticVoMap.put(controlData.getChartType(), BeanUtil.copy(chartStatisticList, ChartStatisticVo.class));
        }

        // 为每条分析结果设置对应异常数据id
        for (AbnormalData abnormalData : abnormalDataList) {
            if (HussarUtils.isEmpty(abnormalData.getAbnormalSort())) {
                continue;
            }

            List<ChartStatisticVo> chartStatisticVos = chartStatisticVoMap.get(abnormalData.getChartType());
            // abnormalSort is a 1-based position in this chart type's statistic list, so sort 1
            // maps to index 0. A missing chart type or an out-of-range position leaves the
            // statistics unchanged.
            int index = abnormalData.getAbnormalSort().intValue() - 1;
            if (HussarUtils.isNotEmpty(chartStatisticVos) && index >= 0
                    && index < chartStatisticVos.size()) {
                chartStatisticVos.get(index).setAbnormalDataId(String.valueOf(abnormalData.getAbnormalDataId()));
            }
        }
        // The analysis result JSON is rewritten only for chart types that have a list. The
        // abnormal data ids set above reach the caller only through this change to controlData.
        for (ControlData controlData : controlDataList) {
            List<ChartStatisticVo> chartStatisticVos = chartStatisticVoMap.get(controlData.getChartType());
            if (HussarUtils.isNotEmpty(chartStatisticVos)) {
                controlData.setAnalysisResult(JSONObject.toJSONString(chartStatisticVos));
            }
        }
    }

    @Override
    public Boolean generateWarningMessage(AnalysisResultVO analysisResultVO, AnalysisInfoEntity analysisInfo,
                                       List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        try {
            String sourceType = analysisInfo.getSourceType();
            String judgmentMode = analysisInfo.getJudgmentMode();

            // 获取当前分析结果中的异常点列表，若为空则不需要告警
            List<AbnormalData> currentAbnormalDataList = analysisResultVO.getAbnormalData();
            // With no abnormal points there is nothing to warn about, so no rule or user lookups
            // happen.
            if (HussarUtils.isEmpty(currentAbnormalDataList)) {
                return false;
            }

            // 获取异常点ID集合
            Set<Long> currentAbnormalDataIdSet = currentAbnormalDataList.stream()
                    .map(AbnormalData::getAbnormalDataId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            // 判异模式为2时，查询历史分析中的异常点列表
            List<AbnormalDataJudgmentVo> historicalAbnormalDataList = Collections.emptyList();
            // History is read only in judgment mode "2" and only when at least one current point
            // has an id. Otherwise the history list stays empty and no history map entries exist.
            if (HussarUtils.isNotEmpty(currentAbnormalDataIdSet) && "2".equals(judgmentMode)) {
                historicalAbnormalDataList = abnormalDataMapper.listAbnormalDataJudgmentVo(
                        analysisInfo.getHistoryAnalysisId(), currentAbnormalDataIdSet);
            }

            // Every current abnormal point needs a chart type, because groupingBy rejects a null
            // key.
            Map<String, List<AbnormalData>> currentAbnormalDataMap = currentAbnormalDataList.stream()
                    .collect(Collectors.groupingBy(AbnormalData::getChartType));
            Map<String, List<AbnormalDataJudgmentVo>> historicalAbnormalDataMap = historicalAbnormalDataList.stream()
                    .collect(Collectors.groupingBy(AbnormalDataJudgmentVo::getChartType));

            List<ControlData> controlDataList = analysisResultVO.getControlData();

            if (HussarUtils.isNotEmpty(controlDataList)) {
                // A message may be pushed for each chart type, so one analysis can send several
                // warnings.
                for (ControlData controlData : controlDataList) {
                    // 获取与图表类型对应的当前、历史异常点列表
                    List<AbnormalData> currentChartAbnormalDataList = currentAbnormalDataMap.get(controlData.getChartType());
                    if (HussarUtils.isEmpty(currentChartAbnormalDataList)) {
                        continue;
                    }
                    List<AbnormalDataJudgmentVo> historyChartAbnormalDataList = historicalAbnormalDataMap.get(controlData.getChartType());

                    String judgmentResult = controlData.getJudgmentResult();
                    if (HussarUtils.isEmpty(judgmentResult)) {
                        continue;
                    }

                    ObjectMapper objectMapper = new ObjectMapper();
                    // judgmentResult is a JSON array of objects with relationRuleId as a string,
                    // judgmentName, and nodes as a list of strings.
                    List<Map<String, Object>> mapList = objectMapper.readValue(judgmentResult, List.class);
                    // 获取判异结果的规则ID集合
                    List<String> ruleIdList = new ArrayList<>();
                    for (Map<String, Object> map : mapList) {
                        String ruleId = (String) map.get("relationRuleId");
                        ruleIdList.add(ruleId);
                    }

                    // 一次性查询所有需要告警的规则
                    if (HussarUtils.isNotEmpty(ruleIdList)) {
                        // One query per chart covers all rules named in its judgment result. Only
                        // rules with isWarning "1" remain, and their order sets the numbering in
                        // the message.
                        List<RelationRuleEntity> relationRuleEntityList = relationRuleService.list(new LambdaQueryWrapper<RelationRuleEntity>()
                                .eq(RelationRuleEntity::getIsWarning, "1")
                                .in(RelationRuleEntity::getRelationRuleId, ruleIdList));

                        if (HussarUtils.isNotEmpty(relationRuleEntityList)) {
                            // count is the number of warning-enabled rules returned for this
                            // chart. It is taken before node filtering, so rules that add no line
                            // are still counted.
                            int count = relationRuleEntityList.size();
                            StringBuilder content = new StringBuilder();
                            // 筛选需要告警的判异点信息
                            for (int i = 0 ; i < relationRuleEntityList.size(); i++) {
                                RelationRuleEntity relationRuleEntity = relationRuleEntityList.get(i);

                                // 该判异规则当前分析中使用的判异点字典ID
                                Long ruleDictId = relationRuleEntity.getRuleDictId();
                                // 与判异点字典ID对应的当前异常点列表
                                List<AbnormalData> currentSameRuleDictIdAbnormalDataList = currentChartAbnormalDataList.stream()
                                        .filter(a -> Arrays.asList(a.getRuleDictId().split(","))
                                                .contains(String.valueOf(ruleDictId))).collect(Collectors.toList());
                                // 与判异点字典ID对应的历史异常点列表
                                List<AbnormalDataJudgmentVo> historySameRuleDictIdAbnormalDataList = HussarUtils.isEmpty(historyChartAbnormalDataList) ? Collections.emptyList() :
                                        historyChartAbnormalDataList.stream()
                                                .filter(a -> Arrays.asList(a.getRuleDictId().split(","))
                                                        .contains(String.valueOf(ruleDictId))).collect(Collectors.toList());

                                // 获取该判异规则在当前分析的判异结果
                                List<Map<String, Object>> tempList = mapList.stream()
                                        .filter(a -> ((String)a.get("relationRuleId")).equals(String.valueOf(relationRuleEntity.getRelationRuleId())))
                                        .collect(Collectors.toList());

                                if (HussarUtils.isNotEmpty(tempList)) {
                                    String judgmentName = (String) tempList.get(0).get("judgmentName");
                                    List<String> nodes = (List<String>) tempList.get(0).get("nodes");

                                    // 来源类型为3且判异模式为2时，筛选出与异常点匹配的节点
                                    if ("3".equals(sourceType) && "2".equals(judgmentMode)) {
                                        nodes = filterSingleJudgmentNodes(nodes, currentSameRuleDictIdAbnormalDataList,
                                                historySameRuleDictIdAbnormalDataList, analysisInfo.getGroupDimension());
                                    }

                                    if (HussarUtils.isNotEmpty(nodes)) {
                                        // The number in brackets is the rule's position in the
                                        // query result, not a running count of printed lines. A
                                        // rule without nodes leaves a gap, as in 【1】 followed by
                                        // 【3】.
                                        content.append("【" + (i+1) + "】").append(judgmentName)
                                                .append("：").append(String.join(",",nodes)).append("\n");
                                    }
                                }
                            }

                            // No message is built unless at least one rule contributed nodes.
                            if (HussarUtils.isNotEmpty(content)) {
                                // 查询控制项目名称
                                String projectId = analysisInfo.getControlProjectId();
                                ControlProject controlProject = controlProjectService.getById(projectId);
                                String projectName = controlProject.getControlProjectName();
                                // 查询控制项目类型的路径名称
                                ControlProjectType controlProjectType = controlProjectTypeService.getById(controlProject.getTypeId());
                                String pathName = controlProjectType.getTypeNamePath();

                                // 查询告警对象id（人员/角色/责任人）
                                List<Long> assignerIdList = relationWarnObjectEntityList.stream().
                                        filter(a -> a.getObjectType().equals("0")).
                                        map(RelationWarnObjectEntity::getBusinessId).collect(Collectors.toList());
                                List<Long> roles = relationWarnObjectEntityList.stream().
                                        filter(a -> a.getObjectType().equals("1")).
                                        map(RelationWarnObjectEntity::getBusinessId).collect(Collectors.toList());
                                SearchUserDto searchUserDto = new SearchUserDto();
                                searchUserDto.setRoleIds(roles);
                                List<UserVo> userList = organUserApiService.getUsersByOrganUserRole(searchUserDto);
                                assignerIdList.addAll(userList.stream().map(UserVo::getId).collect(Collectors.toList()));
                                List<RelationWarnObjectEntity> chargePerson = relationWarnObjectEntityList.stream().
                                        filter(a -> a.getObjectType().equals("2")).collect(Collectors.toList());
                                if (HussarUtils.isNotEmpty(chargePerson)) {
                                    assignerIdList.add(analysisInfo.getChargePersonId());
                                }
                                String assignerIds = assignerIdList.stream().map(String::valueOf).collect(Collectors.joining(","));

                                // 推送消息
                                String currentTime = LocalDateTime.now()
                                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                                String warningContent = String.format("分析图编码：%s\n控制项目：%s-%s\n异常发生时间：%s\n共触发并告警%d条判异规则，详情如下：\n%s",
                                        analysisInfo.getAnalysisCode(), pathName, projectName, currentTime, count, content);
                                pushWarningMessage(warningContent, assignerIds, analysisInfo.getAnalysisId(),
                                        Long.parseLong(analysisInfo.getHistoryAnalysisId()));
                            }
                        }
                    }
                }
                // Returns true once the control data has been walked, even if no message was
                // pushed.
                return true;
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
    }

}
