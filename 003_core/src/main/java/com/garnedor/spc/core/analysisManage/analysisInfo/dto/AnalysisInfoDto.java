/*
 * Extends the analysis entity with the related data sent when an analysis is saved: rule groups,
 * ungrouped rules, warning targets, a filter field list, a flag marking a change of data source,
 * and a list of analysis ids. Lombok generates the accessors, and because callSuper is true,
 * equality covers these extra fields together with every inherited entity field.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 分析信息 参数dto：分析图的基本信息，以及一并保存的规则组、规则、告警对象与筛选条件
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AnalysisInfoDto extends AnalysisInfoEntity {

    /**
     * A fixed serial version keeps serialized copies compatible across the entity hierarchy.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 判异规则组（各组带其规则）
     */
    private List<RelationRuleGroupEntity> relationRuleGroupList;

    /**
     * 判异规则（未分组时使用）
     */
    private List<RelationRuleEntity> relationRuleEntityList;

    /**
     * 告警对象
     */
    private List<RelationWarnObjectEntity> relationWarnObjectEntityList;

    /**
     * 周期采集的筛选条件，保存为 filterConditions
     */
    private FilterFieldListVo filterFieldList;

    /**
     * 是否修改数据源 1是
     */
    private String changeAnalysisDataSource;

    /**
     * 变更负责人的分析ID列表
     */
    private List<Long> anlysisIdList;
}
