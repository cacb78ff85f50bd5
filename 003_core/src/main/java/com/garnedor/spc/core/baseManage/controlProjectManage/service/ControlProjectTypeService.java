package com.garnedor.spc.core.baseManage.controlProjectManage.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectTypeDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ProjectTypeTreeNodeVo;

import java.util.List;

/**
 * 控制项目分类服务
 *
 */
public interface ControlProjectTypeService extends IService<ControlProjectType> {

    /**
     * 保存控制项目分类
     *
     * @param dto 控制项目分类
     * @return 分类id
     */
    ApiResponse<Long> saveControlProjectType(ControlProjectTypeDto dto);

    /**
     * 删除控制项目分类
     *
     * @param dto 分类id
     * @return 删除结果
     */
    ApiResponse deleteControlProjectType(ControlProjectTypeDto dto);

    /**
     * 查询分类树
     *
     * @param parentId 父分类ID
     * @return 分类树
     */
    ApiResponse<List<ProjectTypeTreeNodeVo>> queryTree(String parentId);

    /**
     * 查询控制项目分类列表
     *
     * @param parentId 父分类ID
     * @return 分类列表
     */
    List<ControlProjectType> queryList(String parentId);

    /**
     * 根据TYPE_ID查询分类
     * @param typeId  TYPE_ID
     * @return 分类信息
     */
    ControlProjectType queryTypeByTypeId(String typeId);

    /**
     * 批量保存外部传入的控制项目分类
     *
     * @param typeList 分类列表
     * @return 保存结果
     */
    ApiResponse saveFromExternal(List<ControlProjectTypeDto> typeList);
}
