/*
 * Adds a recursive children list to the category node base class, so a tree is built by nesting
 * nodes of this type.
 */
package com.garnedor.spc.core.api.controlProjectManage.vo;

import java.util.List;

/**
 * 控制计划类型树结构类
 */
public class ProjectTypeTreeNodeApiVo  extends ProjectTypeNodeApiVo{

    private List<ProjectTypeTreeNodeApiVo> children;

    public List<ProjectTypeTreeNodeApiVo> getChildren() {
        return children;
    }

    public void setChildren(List<ProjectTypeTreeNodeApiVo> children) {
        this.children = children;
    }
}
