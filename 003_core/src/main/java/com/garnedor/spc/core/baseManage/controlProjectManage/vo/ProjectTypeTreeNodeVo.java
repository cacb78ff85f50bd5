/*
 * Extends ControlProjectType into a node of a type tree, adding a list of child nodes and a child
 * count.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.vo;

import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;

import java.util.List;

/**
 * children is null until set, and childrenCount is a separate field that is not derived from
 * children.size(), so whoever builds the tree must keep the two matching.
 */
public class ProjectTypeTreeNodeVo extends ControlProjectType {

    public List<ProjectTypeTreeNodeVo> children;

    public int childrenCount;

    public int getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public List<ProjectTypeTreeNodeVo> getChildren() {
        return children;
    }

    public void setChildren(List<ProjectTypeTreeNodeVo> children) {
        this.children = children;
    }
}
