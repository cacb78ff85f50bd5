/*
 * Serves the API view of the type hierarchy in two shapes. With a name filter it returns a flat
 * list of types whose name path contains the text, ordered by level and then name path. Without a
 * filter it reuses ControlProjectTypeService.queryTree, drops the synthetic "all" root that method
 * adds, and converts the remaining nested nodes into API node objects.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectTypeSelectApiService;
import com.garnedor.spc.core.api.controlProjectManage.vo.ProjectTypeTreeNodeApiVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ProjectTypeTreeNodeVo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制项目分类表 服务实现类
 * </p>
 */
@Service
public class ControlProjectTypeSelectApiServiceImpl implements IControlProjectTypeSelectApiService {

    @Resource
    private ControlProjectTypeService controlProjectTypeService;

    /**
     * typeName为空返回完整分类树，有值时按名称路径模糊搜索返回扁平列表
     */
    @Override
    public List<ProjectTypeTreeNodeApiVo> queryTree(String typeName) {
        if (HussarUtils.isNotEmpty(typeName)) {
            // The text may match anywhere in typeNamePath, so searching for a parent's name also
            // returns its descendants, e.g. "Gauge" matches both "Gauge" and "Gauge/Inner".
            List<ControlProjectType> typeList = controlProjectTypeService.list(new LambdaQueryWrapper<ControlProjectType>()
                    .like(ControlProjectType::getTypeNamePath, typeName)
                    .orderByAsc(ControlProjectType::getTypeLevel, ControlProjectType::getTypeNamePath));
            return BeanUtil.copyProperties(typeList, ProjectTypeTreeNodeApiVo.class);
        }
        // 完整树挂在"全部"根节点下，接口返回其下的各级分类
        List<ProjectTypeTreeNodeVo> tree = controlProjectTypeService.queryTree(null).getData();
        // queryTree(null) wraps the level-1 types in a single node, so the children of element 0
        // are the real roots; an empty or null list yields an empty result instead of an error.
        return toApiTree(HussarUtils.isEmpty(tree) ? null : tree.get(0).getChildren());
    }

    /**
     * Copies each node's fields, then sets its children from a recursive conversion of the source
     * children; a null list converts to an empty one, so leaf nodes end with an empty children
     * list.
     */
    private List<ProjectTypeTreeNodeApiVo> toApiTree(List<ProjectTypeTreeNodeVo> nodeList) {
        List<ProjectTypeTreeNodeApiVo> apiNodeList = new ArrayList<>();
        if (nodeList != null) {
            for (ProjectTypeTreeNodeVo node : nodeList) {
                ProjectTypeTreeNodeApiVo apiNode = BeanUtil.copy(node, ProjectTypeTreeNodeApiVo.class);
                apiNode.setChildren(toApiTree(node.getChildren()));
                apiNodeList.add(apiNode);
            }
        }
        return apiNodeList;
    }
}
