/*
 * Data access for control project categories: BaseMapper supplies generic CRUD, and two added
 * lookups take a parent category ID, one returning category rows and the other tree-node view
 * objects.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ProjectTypeTreeNodeVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 控制项目分类Mapper
 *
 */
@Mapper
public interface ControlProjectTypeMapper extends BaseMapper<ControlProjectType> {
    List<ControlProjectType> selectChildrenByParentId(@Param("parentId") String parentId);

    List<ProjectTypeTreeNodeVo> selectControlProjectCountMap(@Param("parentId") String parentId);
}
