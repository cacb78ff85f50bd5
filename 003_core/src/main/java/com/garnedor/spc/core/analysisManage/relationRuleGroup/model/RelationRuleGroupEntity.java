package com.garnedor.spc.core.analysisManage.relationRuleGroup.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * 关联规则组表：分析项按图表类型选用的判异规则组
 * </p>
 *
 */
@Data
@TableName("SPC_RELATION_RULE_GROUP")
public class RelationRuleGroupEntity extends HussarBaseEntity {

    /**
     * 关联规则组ID
     */
    @TableId("RULE_GROUP_ID")
    private Long ruleGroupId;

    /**
     * 分析项ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 判异规则组ID
     */
    @TableField("GROUP_ID")
    private Long groupId;

    /**
     * 判异规则组名称
     */
    @TableField("GROUP_NAME")
    private String groupName;

    /**
     * 图表类型（为空时适用于全部图表）
     */
    @TableField("CHART_TYPE")
    private String chartType;

    /**
     * 组下的关联规则
     */
    @TableField(exist = false)
    private List<RelationRuleEntity> relationRuleEntityList;
}
