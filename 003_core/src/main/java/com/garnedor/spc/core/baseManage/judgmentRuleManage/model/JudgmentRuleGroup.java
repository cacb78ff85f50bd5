/*
 * Maps a group of out-of-control judgment rules in SPC_JUDGMENT_RULE_GROUP, with an id generated
 * on insert, a name, default and system flags stored as "1"/"0" strings, and the display names of
 * creator and last editor next to the inherited base fields. Equality and hash code include those
 * inherited fields because of callSuper.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 判异规则组表
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("SPC_JUDGMENT_RULE_GROUP")
public class JudgmentRuleGroup extends HussarBaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 规则组ID
     */
    @TableId(value = "GROUP_ID", type = IdType.ASSIGN_ID)
    private Long groupId;

    /**
     * 规则组名称
     */
    @TableField("GROUP_NAME")
    private String groupName;

    /**
     * 是否默认 1是 0否
     */
    @TableField("IS_DEFAULT")
    private String isDefault;

    /**
     * 是否系统分组 1是 0否
     */
    @TableField("IS_SYSTEM")
    private String isSystem;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 上次修改人名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;
}
