/*
 * Data access for the SPC_CONTROL_PROJECT entity. BaseMapper supplies generic single-table CRUD,
 * and three added queries return view objects filtered either by the page criteria or by one
 * project ID.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectPageDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectTypePathVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 控制项目Mapper
 *
 */
@Mapper
public interface ControlProjectMapper extends BaseMapper<ControlProject> {
    /**
     * MyBatis-Plus pagination works from the Page argument, and the statement refers to the filter
     * values through the name dto.
     */
    List<ControlProjectVo> queryPage(@Param("page") Page page, @Param("dto") ControlProjectPageDto dto);

    List<ControlProjectVo> queryList(@Param("dto") ControlProjectPageDto dto);

    /**
     * Looks up the category path of one project by its string business ID, not by its numeric key.
     */
    ControlProjectTypePathVo selectTypePath(@Param("controlProjectId") String controlProjectId);
}
