/*
 * Declares a category tree lookup by type name whose default yields an empty, mutable list.
 */
package com.garnedor.spc.core.api.controlProjectManage.service;

import com.garnedor.spc.core.api.controlProjectManage.vo.ProjectTypeTreeNodeApiVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制计划类型下拉树接口
 */
public interface IControlProjectTypeSelectApiService {
    /**
     * 获取树
     * @param typeName 分类名称
     * @return 分类树
     */
    default List<ProjectTypeTreeNodeApiVo> queryTree(String typeName){
        // Unlike the null default of the plan tree lookup, this result can be iterated without a
        // null check.
        return new ArrayList<>();
    }
}
