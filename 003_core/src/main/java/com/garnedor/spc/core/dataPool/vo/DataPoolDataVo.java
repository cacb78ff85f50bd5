/*
 * Extends a data pool record with its control project's name and the category id and id and name
 * paths, so a listing can show where each measurement belongs; equality includes the inherited
 * record fields.
 */
package com.garnedor.spc.core.dataPool.vo;

import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 数据池数据，带控制项目名称和项目分类信息
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DataPoolDataVo extends DataPoolDataEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 控制项目名称
     */
    private String controlProjectName;

    /**
     * 项目分类ID
     */
    private String typeId;

    /**
     * 项目分类ID路径
     */
    private String typePath;

    /**
     * 项目分类名称路径
     */
    private String typeNamePath;
}
