package com.garnedor.spc.core.api.controlProjectManage.vo;

import lombok.Data;

/**
 * 控制计划类型节点类
 */
@Data
public class ProjectTypeNodeApiVo {

    /**
     * 主键
     */
    private Long typePK;

    /**
     * 分类id
     */
    private String typeId;

    /**
     * 分类名称
     */
    private String typeName;

    /**
     * 上级分类id
     */
    private String parentId;

    /**
     * 分类id路径
     */
    private String typePath;

    /**
     * 分类名称路径
     */
    private String typeNamePath;

    /**
     * 分类层级
     */
    private Integer typeLevel;

    /**
     * 数据源
     */
    private String dataSource;
}
