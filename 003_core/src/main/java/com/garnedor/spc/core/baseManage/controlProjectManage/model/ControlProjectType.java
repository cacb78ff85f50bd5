/*
 * Maps a control project category in SPC_CONTROL_PROJECT_TYPE. A row has two identifiers: typePK
 * is the primary key generated on insert, while typeId is the business id that parentId and the
 * typePath segments refer to. Categories therefore form a tree whose ancestry is stored on each
 * row as id and name paths plus a level, and dataSource separates rows created in the system from
 * externally supplied ones. Creator and last editor names sit beside the inherited base fields,
 * which also take part in equality.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 控制项目分类实体
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("SPC_CONTROL_PROJECT_TYPE")
public class ControlProjectType extends HussarBaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 分类主键
     */
    @TableId(value = "TYPE_PK", type = IdType.ASSIGN_ID)
    private Long typePK;

    /**
     * 分类ID
     */
    @TableField("TYPE_ID")
    private String typeId;

    /**
     * 分类名称
     */
    @TableField("TYPE_NAME")
    private String typeName;

    /**
     * 上级分类ID
     */
    @TableField("PARENT_ID")
    private String parentId;

    /**
     * 分类ID路径 A/B/C
     */
    @TableField("TYPE_PATH")
    private String typePath;

    /**
     * 分类名称路径
     */
    @TableField("TYPE_NAME_PATH")
    private String typeNamePath;

    /**
     * 分类层级，从1开始
     */
    @TableField("TYPE_LEVEL")
    private Integer typeLevel;

    /**
     * 数据来源 0系统创建 1外部
     */
    @TableField("DATA_SOURCE")
    private String dataSource;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后编辑人名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;
}
