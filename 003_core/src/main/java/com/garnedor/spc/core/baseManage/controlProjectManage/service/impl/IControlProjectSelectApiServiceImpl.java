/*
 * Builds the selection tree for control projects. Every type becomes a non-selectable branch keyed
 * by typeId. Each project returned by ControlProjectService.queryList under the name and data-type
 * filters is hung as a selectable leaf under its type. Types are then attached to their parents
 * bottom-up, so a branch appears only if it holds at least one project, directly or through
 * subtypes. Projects whose typeId matches no type, and non-empty types whose parent is unknown,
 * land at the top level.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectTreeApiDto;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectSelectApiService;
import com.garnedor.spc.core.api.controlProjectManage.vo.ControlProjectTreeNodeVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectPageDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制项目表 服务实现类
 * </p>
 */
@Service
public class IControlProjectSelectApiServiceImpl implements IControlProjectSelectApiService {

    @Resource
    private ControlProjectService controlProjectService;

    @Resource
    private ControlProjectTypeService controlProjectTypeService;

    /**
     * 控制项目选择树：分类为不可选节点，符合条件的控制项目为其下的可选节点；不含控制项目的分类不返回
     */
    @Override
    public List<ControlProjectTreeNodeVo> selectControlProject(ControlProjectTreeApiDto dto) {
        ControlProjectPageDto queryDto = new ControlProjectPageDto();
        // A null dto leaves all filters unset; a single data type is wrapped into a one-element
        // list for the query DTO.
        if (dto != null) {
            queryDto.setControlProjectName(dto.getControlProjectName());
            if (HussarUtils.isNotEmpty(dto.getDataType())) {
                queryDto.setDataType(Collections.singletonList(dto.getDataType()));
            }
        }
        // Ordering by ascending level is what lets the reverse loop below visit deeper types
        // before their parents.
        List<ControlProjectType> typeList = controlProjectTypeService.list(new LambdaQueryWrapper<ControlProjectType>()
                .orderByAsc(ControlProjectType::getTypeLevel, ControlProjectType::getTypeNamePath));
        Map<String, ControlProjectTreeNodeVo> typeNodeMap = new HashMap<>();
        for (ControlProjectType type : typeList) {
            ControlProjectTreeNodeVo typeNode = new ControlProjectTreeNodeVo();
            typeNode.setTreeValue(type.getTypeId());
            typeNode.setTreeLabel(type.getTypeName());
            typeNode.setTypeId(type.getTypeId());
            // Type nodes are marked "0" in selectable and project nodes "1"; treeValue holds the
            // typeId for types and the project id for projects.
            typeNode.setSelectable("0");
            typeNode.setChildren(new ArrayList<>());
            typeNodeMap.put(type.getTypeId(), typeNode);
        }
        List<ControlProjectTreeNodeVo> rootList = new ArrayList<>();
        for (ControlProjectVo project : controlProjectService.queryList(queryDto)) {
            ControlProjectTreeNodeVo projectNode = BeanUtil.copy(project, ControlProjectTreeNodeVo.class);
            projectNode.setTreeValue(project.getControlProjectId());
            projectNode.setTreeLabel(project.getControlProjectName());
            projectNode.setSelectable("1");
            // A project whose typeId has no type node goes straight into the root list.
            ControlProjectTreeNodeVo typeNode = typeNodeMap.get(project.getTypeId());
            (typeNode == null ? rootList : typeNode.getChildren()).add(projectNode);
        }
        // 由深到浅挂接分类，子节点已挂好后再判断分类是否为空
        for (int i = typeList.size() - 1; i >= 0; i--) {
            // Walking from the deepest level up means a parent's emptiness is judged only after
            // its non-empty subtypes were added, so a type that holds only subtypes with projects
            // still survives. Inserting at index 0 in reverse order restores ascending name-path
            // order among sibling types and puts them ahead of project leaves already present.
            // Example: with A at level 1, A1 and A2 under it, and a project only in A2, A2 is
            // prepended to A, A1 is skipped as empty, and then A is prepended to the root list.
            ControlProjectType type = typeList.get(i);
            ControlProjectTreeNodeVo typeNode = typeNodeMap.get(type.getTypeId());
            if (!typeNode.getChildren().isEmpty()) {
                // A type whose parentId matches no type node, including a level-1 type, is placed
                // in the root list.
                ControlProjectTreeNodeVo parentNode = typeNodeMap.get(type.getParentId());
                (parentNode == null ? rootList : parentNode.getChildren()).add(0, typeNode);
            }
        }
        return rootList;
    }
}
