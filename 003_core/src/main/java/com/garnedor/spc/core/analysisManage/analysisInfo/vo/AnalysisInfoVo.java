/*
 * Display object that extends the analysis entity with labels, control-project details, parsed
 * filters, rule groups and warning objects. @EqualsAndHashCode(callSuper = true) makes equality
 * include the entity's fields.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 分析信息 展示vo：分析图基本信息，附字典标签、控制项目信息、规则组与告警对象
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AnalysisInfoVo extends AnalysisInfoEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 图表类型（列表中翻译为标签）
     */
    private String chartType;

    /**
     * 特性类型（控制项目的特性类型，列表中翻译为标签）
     */
    private String featureType;

    /**
     * 字典标签
     */
    private String dataTypeLabel;

    /**
     * This and the following labels hold display text for the entity's dictionary-coded fields, in
     * the same way as dataTypeLabel.
     */
    private String analysisTypeLabel;

    private String analysisStageLabel;

    private String sourceTypeLabel;

    private String intervalTypeLabel;

    private String analysisModeLabel;

    private String judgmentModeLabel;

    private String isRoundLabel;

    private String roundRuleLabel;

    /**
     * 分组维度名称与国际化key
     */
    private String groupDimensionLabel;

    /**
     * The i18n key lets the client translate the group dimension instead of relying on the name
     * above.
     */
    private String groupDimensionKey;

    /**
     * 导入文件名称
     */
    private String fileName;

    /**
     * 解析后的筛选条件
     */
    private FilterFieldListVo filterFieldListVo;

    /**
     * 判异规则组（各组带其规则）
     */
    private List<RelationRuleGroupEntity> relationRuleGroupList;

    /**
     * 告警对象
     */
    private List<RelationWarnObjectEntity> relationWarnObjectEntityList;
}
