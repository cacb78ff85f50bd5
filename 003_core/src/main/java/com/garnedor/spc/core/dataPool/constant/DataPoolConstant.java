package com.garnedor.spc.core.dataPool.constant;

/**
 * <p>
 * 原始数据-常量类
 * </p>
 */
public interface DataPoolConstant {

    /**
     * 资源类型
     */
    String RESOURCE_TYPE = "resource_type";

    /**
     * 模糊查询
     */
    String FUZZY_QUERY = "3";
}
