package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.general.dict.vo.DicVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.context.OperateLogContextBuilder;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.util.DiffUtil;
import com.garnedor.spc.core.operatelog.vo.ChangeValue;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * Writes operate-log entries that describe what changed between the stored and the updated
 * analysis configuration.
 */
@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private OperateLogAPIService operateLogAPIService;

    @Resource
    private ISysDicRefService sysDicRefService;

    /**
     * 保存操作日志--判异
     *
     * @param oldAnalysisInfoEntity 旧的分析信息实体类
     * @param analysisInfoEntity 当前的分析信息实体类
     * @param oldRelationRuleGroupList 旧的判异规则配置实体列表
     * @param newRelationRuleGroupList 新的判异规则配置实体列表
     * @param oldRelationWarnObjectEntityList 旧的预警关联用户实体列表
     * @param relationWarnObjectEntityList 新的预警关联用户实体列表
     */
    @Override
    public void saveOperateLogGroup(AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity, List<RelationRuleGroupEntity> oldRelationRuleGroupList, List<RelationRuleGroupEntity> newRelationRuleGroupList, List<RelationWarnObjectEntity> oldRelationWarnObjectEntityList, List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        List<JsonItem> groupJsonItems = new ArrayList<>();
        // 1. 是否分别判异
        String oldSeparate = oldAnalysisInfoEntity.getIsSeparateJudgment();
        String newSeparate = analysisInfoEntity.getIsSeparateJudgment();
        // Null-safe comparison. Old null and new "0" count as a change, yet both labels read "否",
        // so the item can show 否 → 否.
        boolean separateChanged = !Objects.equals(oldSeparate, newSeparate);
        // 记录是否分别判异的变化
        if (separateChanged) {
            // 获取旧值和新值的标签
            String oldSeparateLabel = getSeparateJudgmentLabel(oldSeparate);
            String newSeparateLabel = getSeparateJudgmentLabel(newSeparate);
            groupJsonItems.add(new JsonItem("是否分别判异", new ChangeValue(oldSeparateLabel, newSeparateLabel)));
        }
        // 2. 判异规则组（根据是否分别判异分别处理）
        boolean oldIsSeparate = "1".equals(oldSeparate);
        boolean newIsSeparate = "1".equals(newSeparate);
        // 场景2：原本分别判异（是），现在统一判异（否）
        if (oldIsSeparate && !newIsSeparate) {
            // 新配置：取统一判异的规则组名称
            String newGroupName = analysisInfoEntity.getGroupName();
            // 新配置为统一判异，只需判断新的判异规则组名称是否存在即可
            if (HussarUtils.isNotEmpty(newGroupName)) {
                JsonItem jsonItem = new JsonItem();
                jsonItem.setItemKey("判异规则组");
                jsonItem.setItemValue(newGroupName);
                groupJsonItems.add(jsonItem);
            }
        }
        // 场景3：原本统一判异（否），现在分别判异（是）
        else if (!oldIsSeparate && newIsSeparate) {
            // 旧配置：统一的规则组名称；新配置：各图表类型的规则组名称
            String oldSingleGroupName = oldAnalysisInfoEntity.getGroupName();
            // 构建新的图表类型-规则组名称映射（去重）
            Map<String, String> newGroupByChartType = buildGroupNameByChartType(newRelationRuleGroupList);
            for (Map.Entry<String, String> entry : newGroupByChartType.entrySet()) {
                String chartType = entry.getKey();
                String newGroupName = entry.getValue();
                // 只记录变化的项
                if (!Objects.equals(oldSingleGroupName, newGroupName)) {
                    String chartLabel = getChartTypeLabel(chartType);
                    groupJsonItems.add(new JsonItem(chartLabel, new ChangeValue(
                            HussarUtils.isNotEmpty(oldSingleGroupName) ? oldSingleGroupName : "无",
                            HussarUtils.isNotEmpty(newGroupName) ? newGroupName : "无")));
                }
            }
        }
        // 场景1：原本和现在都是分别判异
        else if (newIsSeparate) {
            // 旧的图表类型-规则组名称映射（去重）
            Map<String, String> oldGroupByChartType = buildGroupNameByChartType(oldRelationRuleGroupList);
            // 新的图表类型-规则组名称映射（去重）
            Map<String, String> newGroupByChartType = buildGroupNameByChartType(newRelationRuleGroupList);
            // 合并所有图表类型，逐个对比
            Set<String> allChartTypes = new LinkedHashSet<>();
            allChartTypes.addAll(oldGroupByChartType.keySet());
            allChartTypes.addAll(newGroupByChartType.keySet());
            for (String chartType : allChartTypes) {
                // 获取旧和新的规则组名称（没有则为空字符串）
                String oldGroupName = oldGroupByChartType.getOrDefault(chartType, "");
                String newGroupName = newGroupByChartType.getOrDefault(chartType, "");
                // 只记录变化的项
                if (!Objects.equals(oldGroupName, newGroupName)) {
                    String chartLabel = getChartTypeLabel(chartType);
                    groupJsonItems.add(new JsonItem(chartLabel, new ChangeValue(
                            HussarUtils.isNotEmpty(oldGroupName) ? oldGroupName : "无",
                            HussarUtils.isNotEmpty(newGroupName) ? newGroupName : "无")));
                }
            }
        } else {
            // 场景4：原本和现在都是统一判异
            String oldGroupName = oldAnalysisInfoEntity.getGroupName();
            String newGroupName = analysisInfoEntity.getGroupName();
            if (!Objects.equals(oldGroupName, newGroupName)) {
                groupJsonItems.add(new JsonItem("判异规则组", new ChangeValue(
                        HussarUtils.isNotEmpty(oldGroupName) ? oldGroupName : "无",
                        HussarUtils.isNotEmpty(newGroupName) ? newGroupName : "无")));
            }
        }
        // 3. 判断告警用户是否有变化
        boolean hasAlarmDifference = hasDifferenceWarningObject(oldRelationWarnObjectEntityList, relationWarnObjectEntityList);
        if (hasAlarmDifference) {
            List<RelationWarnObjectEntity> oldList = new ArrayList<>();
            List<RelationWarnObjectEntity> newList = new ArrayList<>();
            // 按对象类型2、1、0的顺序排列
            oldList.addAll(oldRelationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("2")).collect(Collectors.toList()));
            oldList.addAll(oldRelationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("1")).collect(Collectors.toList()));
            oldList.addAll(oldRelationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("0")).collect(Collectors.toList()));
            newList.addAll(relationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("2")).collect(Collectors.toList()));
            newList.addAll(relationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("1")).collect(Collectors.toList()));
            newList.addAll(relationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("0")).collect(Collectors.toList()));
            // 拼接business_name字段，用中文逗号分隔
            String oldWarnObjectName = oldList.stream()
                    .map(RelationWarnObjectEntity::getBusinessName)
                    .collect(Collectors.joining("，"));
            String newWarnObjectName = newList.stream()
                    .map(RelationWarnObjectEntity::getBusinessName)
                    .collect(Collectors.joining("，"));
            ChangeValue changeValue = new ChangeValue(
                    HussarUtils.isNotEmpty(oldWarnObjectName) ? oldWarnObjectName : "无",
                    HussarUtils.isNotEmpty(newWarnObjectName) ? newWarnObjectName : "无"
            );
            JsonItem jsonItem = new JsonItem();
            jsonItem.setItemKey("告警用户");
            jsonItem.setItemValue(changeValue);
            groupJsonItems.add(jsonItem);
        }
        // A log record is written only when at least one change item was collected.
        if (HussarUtils.isNotEmpty(groupJsonItems)) {
            // The record is keyed by the new entity's analysis id and code.
            OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_UPDATE_JUDGEMENT, groupJsonItems, analysisInfoEntity.getAnalysisId(), analysisInfoEntity.getAnalysisCode());
            OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
            operateLogAPIService.save(context);
        }
    }

    /**
     * 获取是否分别判异标签
     */
    private String getSeparateJudgmentLabel(String separateJudgment) {
        // 1: 分别判异，其余为统一判异
        return "1".equals(separateJudgment) ? "是" : "否";
    }

    /**
     * 构建图表类型到规则组名称的映射（去重）
     */
    private Map<String, String> buildGroupNameByChartType(List<RelationRuleGroupEntity> groupList) {
        // When several rows share a chart type, the last row's group name wins. Empty chart types
        // collapse into the "" key, which getChartTypeLabel shows as the generic "判异规则组".
        Map<String, String> map = new HashMap<>();
        if (HussarUtils.isEmpty(groupList)) {
            return map;
        }
        for (RelationRuleGroupEntity group : groupList) {
            String chartType = HussarUtils.isNotEmpty(group.getChartType()) ? group.getChartType() : "";
            map.put(chartType, group.getGroupName());
        }
        return map;
    }

    /**
     * 获取图表类型标签
     */
    private String getChartTypeLabel(String chartType) {
        // Unknown chart type codes are shown as the raw code.
        if (HussarUtils.isEmpty(chartType)) {
            return "判异规则组";
        }
        switch (chartType) {
            case "1": return "XBar图";
            case "2": return "R图";
            case "5": return "S图";
            case "6": return "X图";
            case "4": return "MR图";
            case "3": return "X~图";
            default: return chartType;
        }
    }

    /**
     * 保存操作日志--数据源和图表
     *
     * @param oldAnalysisInfoEntity 旧的分析信息实体类
     * @param analysisInfoEntity 当前的分析信息实体类
     */
    @Override
    public void saveOperateLogDataSource(AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity) {
        List<JsonItem> dataSourceJsonItems = new ArrayList<>();
        // The dictionary is handed over as a supplier instead of being fetched here.
        if (!Objects.equals(oldAnalysisInfoEntity.getSourceType(), analysisInfoEntity.getSourceType())) {
            dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                    DiffUtil.of("数据源类型", AnalysisInfoEntity::getSourceType, DiffUtil.mapKeyStringFormatterLazy(
                                    () -> sysDicRefService.getDicListByType("analysis_data_source"),
                                    DicVo::getValue, DicVo::getLabel))));
        }

        addGroupDimensionOperateLog(dataSourceJsonItems, oldAnalysisInfoEntity, analysisInfoEntity);

        // Judgment mode is handed to DiffUtil on every call, without a change check here.
        dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                DiffUtil.of("判异模式", AnalysisInfoEntity::getJudgmentMode, DiffUtil.mapKeyStringFormatterLazy(
                                () -> sysDicRefService.getDicListByType("judgment_mode"),
                                DicVo::getValue, DicVo::getLabel))));

        // Analysis mode, refresh interval and latest point are only compared when the source type
        // is unchanged. After a source type change, only source type, group dimension and judgment
        // mode are logged.
        if (Objects.equals(oldAnalysisInfoEntity.getSourceType(), analysisInfoEntity.getSourceType())) {
            if (!Objects.equals(analysisInfoEntity.getAnalysisMode(), oldAnalysisInfoEntity.getAnalysisMode())) {
                dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                        DiffUtil.of("分析模式", AnalysisInfoEntity::getAnalysisMode, DiffUtil.mapKeyStringFormatterLazy(
                                        () -> sysDicRefService.getDicListByType("analysis_mode"),
                                        DicVo::getValue, DicVo::getLabel))));
            }

            boolean flag = false;
            // The interval counts as changed when either side is non-empty and differs from the
            // other. For example, 5 → empty gives 5 + unit label → "无".
            if (HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getRefreshInterval()) && !oldAnalysisInfoEntity.getRefreshInterval().equals(analysisInfoEntity.getRefreshInterval())) {
                flag = true;
            }

            if (HussarUtils.isNotEmpty(analysisInfoEntity.getRefreshInterval()) && !analysisInfoEntity.getRefreshInterval().equals(oldAnalysisInfoEntity.getRefreshInterval())) {
                flag = true;
            }

            // A unit change is only recorded when both intervals are set. Changing the unit while
            // one side is empty is not logged on its own.
            if (HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getRefreshInterval()) && HussarUtils.isNotEmpty(analysisInfoEntity.getRefreshInterval())) {
                if (!Objects.equals(oldAnalysisInfoEntity.getIntervalType(), analysisInfoEntity.getIntervalType())) {
                    flag = true;
                }
            }

            if (flag) {
                // If the dictionary repeats a value, the later label is kept. The dictionary is
                // only fetched when a refresh change is logged.
                Map<String, String> intervalTypeMap = sysDicRefService.getDicListByType("time_unit").stream().collect(Collectors.toMap(DicVo::getValue, DicVo::getLabel, (oldValue, newValue) -> newValue));
                // A missing unit label becomes "". For example, interval 5 with no matching unit
                // is shown as "5".
                String oldIntervalTypeLabel = HussarUtils.isNotEmpty(intervalTypeMap.get(oldAnalysisInfoEntity.getIntervalType())) ? intervalTypeMap.get(oldAnalysisInfoEntity.getIntervalType()) : "";
                String intervalTypeLabel = HussarUtils.isNotEmpty(intervalTypeMap.get(analysisInfoEntity.getIntervalType())) ? intervalTypeMap.get(analysisInfoEntity.getIntervalType()) : "";
                ChangeValue changeValue = new ChangeValue();
                changeValue.setBeforeValue(HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getRefreshInterval()) ? (oldAnalysisInfoEntity.getRefreshInterval() + oldIntervalTypeLabel) : "无");
                changeValue.setAfterValue(HussarUtils.isNotEmpty(analysisInfoEntity.getRefreshInterval()) ? (analysisInfoEntity.getRefreshInterval() + intervalTypeLabel) : "无");
                JsonItem jsonItem = new JsonItem();
                jsonItem.setItemKey("刷新间隔");
                jsonItem.setItemValue(changeValue);
                dataSourceJsonItems.add(jsonItem);
            }

            if (!Objects.equals(oldAnalysisInfoEntity.getLatestPoint(), analysisInfoEntity.getLatestPoint())) {
                dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                        DiffUtil.of("最新点个数", AnalysisInfoEntity::getLatestPoint)));
            }


        }
        // As with the judgment log, nothing is saved when no item was collected.
        if (HussarUtils.isNotEmpty(dataSourceJsonItems)) {
            OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_UPDATE_DATA, dataSourceJsonItems, analysisInfoEntity.getAnalysisId(), analysisInfoEntity.getAnalysisCode());
            OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
            operateLogAPIService.save(context);
        }
    }

    /**
     * Adds a "分组维度" item only when the raw group dimension values differ. Both sides are shown
     * through getGroupDimensionLabel.
     */
    private void addGroupDimensionOperateLog(List<JsonItem> dataSourceJsonItems, AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity) {
        String oldGroupDimension = oldAnalysisInfoEntity.getGroupDimension();
        String newGroupDimension = analysisInfoEntity.getGroupDimension();
        if (Objects.equals(oldGroupDimension, newGroupDimension)) {
            return;
        }
        ChangeValue changeValue = new ChangeValue(getGroupDimensionLabel(oldGroupDimension), getGroupDimensionLabel(newGroupDimension));
        JsonItem jsonItem = new JsonItem();
        jsonItem.setItemKey("分组维度");
        jsonItem.setItemValue(changeValue);
        dataSourceJsonItems.add(jsonItem);
    }

    /**
     * Label for a group dimension: the variable name when one is found, otherwise the fallback
     * below.
     */
    private String getGroupDimensionLabel(String groupDimension) {
        ProcessVariableEntity groupDimensionInfo = getGroupDimensionInfo(groupDimension, null);
        // Falls back to the raw dimension value, or "无" when that is empty.
        if (HussarUtils.isEmpty(groupDimensionInfo) || HussarUtils.isEmpty(groupDimensionInfo.getVariableName())) {
            return HussarUtils.isNotEmpty(groupDimension) ? groupDimension : "无";
        }
        return groupDimensionInfo.getVariableName();
    }

    /**
     * 存在告警用户变化则返回true
     *
     * @param oldList 旧list
     * @param newList 现list
     * @return true:存在差异, false:不存在差异
     */
    public boolean  hasDifferenceWarningObject(List<RelationWarnObjectEntity> oldList, List<RelationWarnObjectEntity> newList) {
        if (HussarUtils.isEmpty(oldList) && HussarUtils.isEmpty(newList)) {
            return false;
        }
        // Exactly one list empty counts as a change, even if the other list only holds entries the
        // filter below would drop.
        if (HussarUtils.isEmpty(oldList) || HussarUtils.isEmpty(newList)) {
            return true;
        }

        Map<String, Set<Long>> oldMap = oldList.stream()
                .filter(e -> HussarUtils.isNotEmpty(e) && HussarUtils.isNotEmpty(e.getObjectType()) && HussarUtils.isNotEmpty(e.getBusinessId()))
                .collect(Collectors.groupingBy(RelationWarnObjectEntity::getObjectType, Collectors.mapping(RelationWarnObjectEntity::getBusinessId, Collectors.toSet())));
        Map<String, Set<Long>> newMap = newList.stream()
                .filter(e -> HussarUtils.isNotEmpty(e) && HussarUtils.isNotEmpty(e.getObjectType()) && HussarUtils.isNotEmpty(e.getBusinessId()))
                .collect(Collectors.groupingBy(RelationWarnObjectEntity::getObjectType, Collectors.mapping(RelationWarnObjectEntity::getBusinessId, Collectors.toSet())));

        // Only object types "0", "1" and "2" are compared, as sets of business ids, so order and
        // duplicates don't count. Entries of any other type, or with an empty type or business id,
        // never make a difference.
        for (int type = 0; type <= 2; type++) {
            Set<Long> oldIds = oldMap.getOrDefault(String.valueOf(type), new HashSet<>());
            Set<Long> newIds = newMap.getOrDefault(String.valueOf(type), new HashSet<>());
            if (!oldIds.equals(newIds)) {
                return true;
            }
        }
        return false;
    }

}
