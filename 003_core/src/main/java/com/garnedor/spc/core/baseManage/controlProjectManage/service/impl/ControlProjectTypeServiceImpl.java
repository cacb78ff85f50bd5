/*
 * Maintains the control-project type hierarchy and renders it as trees. Each row stores a parent
 * id plus a stored id path, name path and level. Saves from the UI derive path and level from the
 * parent, and on rename they rewrite the matching name-path segment in every descendant. External
 * saves upsert by type id and then recompute paths down the externally sourced subtree. Tree
 * queries combine a per-type project count map with a parentId grouping that puts parentless rows,
 * and externally sourced level-1 rows, under the virtual root "0"; deletion is refused while
 * children or projects still reference a type.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.core.baseManage.controlProjectManage.dao.ControlProjectTypeMapper;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectTypeDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ProjectTypeTreeNodeVo;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制项目分类表 服务实现类
 * </p>
 *
 */
@Service("baseMange.controlProjectManage.SpcControlProjectTypeServiceImpl")
public class ControlProjectTypeServiceImpl extends ServiceImpl<ControlProjectTypeMapper, ControlProjectType> implements ControlProjectTypeService {

    /**
     * Used for the custom queries selectControlProjectCountMap and selectChildrenByParentId as
     * well as plain lookups.
     */
    @Autowired
    private ControlProjectTypeMapper controlProjectTypeMapper;

    /**
     * Consulted for project counts and to block deleting a type that still has projects.
     */
    @Resource
    private ControlProjectService controlProjectService;

    /**
     * Creates a type when typePK is empty and otherwise renames an existing one. In both cases the
     * resulting typeNamePath is checked against every stored name path before anything is written,
     * and a rename also rewrites each descendant's name path. The whole method runs in one
     * transaction, so the descendant updates and the node save commit together.
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> saveControlProjectType(ControlProjectTypeDto controlProjectTypeDto) {
        List<ControlProjectType> list = new ArrayList<>();
        ControlProjectType controlProjectType = BeanUtil.copy(controlProjectTypeDto, ControlProjectType.class);
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime date = LocalDateTime.now();

        if (null != controlProjectType && HussarUtils.isEmpty(controlProjectType.getTypePK())) {
            // A new type uses one generated id both as its string typeId and, parsed to Long, as
            // its typePK; all audit fields take the current user and one shared timestamp.
            String typeId = CommonUtils.generateAssignId(ControlProjectType.class);
            Long typePK = Long.valueOf(typeId);
            controlProjectType.setCreateTime(date);
            controlProjectType.setCreator(user.getUserId());
            controlProjectType.setCreatorName(user.getUserName());
            controlProjectType.setLastEditor(user.getUserId());
            controlProjectType.setLastEditorName(user.getUserName());
            controlProjectType.setLastTime(date);
            controlProjectType.setTypeId(typeId);
            controlProjectType.setTypePK(typePK);
            // 数据来源：0系统创建
            controlProjectType.setDataSource("0");

            String parentId = controlProjectType.getParentId();
            // Without a parent the type is a level-1 root whose paths are just its own id and
            // name. With a parent, both paths extend the parent's by "/" and the level is one
            // more, e.g. parent path "P1", name path "Tools" and level 1 give "P1/N1",
            // "Tools/Gauge" and level 2.
            if (HussarUtils.isEmpty(parentId)) {
                controlProjectType.setTypePath(controlProjectType.getTypeId());
                controlProjectType.setTypeNamePath(controlProjectType.getTypeName());
                controlProjectType.setTypeLevel(1);
            } else {
                // The parent is looked up by its string typeId, not by typePK.
                ControlProjectType parentInfo = this.getOne(new LambdaQueryWrapper<ControlProjectType>().eq(ControlProjectType::getTypeId, parentId));
                controlProjectType.setTypePath(parentInfo.getTypePath() + "/" + controlProjectType.getTypeId());
                controlProjectType.setTypeNamePath(parentInfo.getTypeNamePath() + "/" + controlProjectType.getTypeName());
                controlProjectType.setTypeLevel(parentInfo.getTypeLevel() + 1);
            }
        } else {
            // On edit only the name changes here: typePath, level and parent stay as stored. The
            // new name path keeps the old prefix up to the last "/" and appends the new name, e.g.
            // "Tools/Gauge" renamed to "Meter" becomes "Tools/Meter".
            ControlProjectType controlProjectTypeOld = this.getById(controlProjectType.getTypePK());
            String typeNamePath = controlProjectTypeOld.getTypeNamePath();
            // If the name is unchanged, the existing key is returned at once and nothing is
            // written, including any other fields sent in the DTO.
            if (controlProjectTypeOld.getTypeName().equals(controlProjectTypeDto.getTypeName())) {
                return ApiResponse.success(controlProjectType.getTypePK());
            }
            controlProjectType.setTypeNamePath(typeNamePath.substring(0,typeNamePath.lastIndexOf("/")+1)+controlProjectType.getTypeName());
            controlProjectType.setLastEditor(user.getUserId());
            controlProjectType.setLastEditorName(user.getUserName());
            controlProjectType.setLastTime(date);
            // Descendants are the rows whose typePath contains typeId as a whole segment,
            // excluding the node itself.
            list = this.list(new LambdaQueryWrapper<ControlProjectType>()
                    .like(ControlProjectType::getTypePath, controlProjectType.getTypeId())
                    .ne(ControlProjectType::getTypeId, controlProjectType.getTypeId()));
            // The SQL LIKE only narrows the candidates; a substring hit such as id "12" inside
            // segment "123" is dropped here by comparing whole path segments.
            list = list.stream()
                    .filter(item -> Arrays.asList(item.getTypePath().split("/")).contains(controlProjectType.getTypeId()))
                    .collect(Collectors.toList());
        }
        // 判断是否重复
        List<ControlProjectType> typeList = this.list(new LambdaQueryWrapper<>());
        // 映射路径
        Map<String, String> typePathMap = typeList.stream().collect(Collectors.toMap(ControlProjectType::getTypePath, item -> item.getTypeNamePath()));

        // Comparing full name paths allows the same name under different parents but rejects it
        // among siblings. A rename reaches this check only with a changed name, so the row's own
        // old path cannot trigger it. The %s placeholder in the localized message is filled with
        // the submitted name.
        if (typePathMap.containsValue(controlProjectType.getTypeNamePath())) {
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IS_ALREADY_EXISTS);
            message = message.replace("%s", controlProjectTypeDto.getTypeName());
            return ApiResponse.fail(message);
        }
        if (HussarUtils.isNotEmpty(list)) {
            for (ControlProjectType item : list) {
                // The segments of typePath and typeNamePath line up, so the renamed node's index
                // in a descendant's id path is the index of the name to replace. For example, path
                // "A/B/C" with name path "Alpha/Beta/Gamma" becomes "Alpha/X/Gamma" when B is
                // renamed to "X"; the fixed-size list from Arrays.asList supports the set call
                // used here.
                int i = Arrays.asList(item.getTypePath().split("/")).indexOf(controlProjectType.getTypeId());
                List<String> typeNamePathList = Arrays.asList(item.getTypeNamePath().split("/"));
                typeNamePathList.set(i, controlProjectTypeDto.getTypeName());
                item.setTypeNamePath(typeNamePathList.stream().collect(Collectors.joining("/")));
                item.setLastEditor(user.getUserId());
                item.setLastEditorName(user.getUserName());
                item.setLastTime(date);
            }
            // Descendants are written before the node itself, inside the same transaction.
            this.updateBatchById(list);
        }
        // Because typePK is preset for new types, saveOrUpdate checks whether that key exists and
        // inserts the row when it does not.
        this.saveOrUpdate(controlProjectType);
        return ApiResponse.success(controlProjectType.getTypePK());
    }

    /**
     * Refuses deletion, with the same localized message, if any type names this one as its parent
     * or any control project is assigned to it; otherwise it removes the row. The checks use
     * typeId while the delete uses typePK, so the DTO has to carry both.
     */
    @Override
    public ApiResponse deleteControlProjectType(ControlProjectTypeDto controlProjectTypeDto) {
        String typeId = controlProjectTypeDto.getTypeId();
        //通过typeId查询该分类是否有下级分类
        List<ControlProjectType> children = this.controlProjectTypeMapper.selectList(new LambdaQueryWrapper<ControlProjectType>()
                .eq(ControlProjectType::getParentId, typeId)
        );
        if (!children.isEmpty()) {
            //有下级分类则不允许删除
            return ApiResponse.fail(LangeTransactionUtil.transactionString(LangeTransactionEnum.DELETE_CONTROL_PROJECT_TYPE_MESSAGE));
        }
        // 检查该分类下是否有关联的控制项目
        List<ControlProject> controlProjectList =
                controlProjectService.list(new LambdaQueryWrapper<ControlProject>()
                        .eq(ControlProject::getTypeId, typeId));
        if (!controlProjectList.isEmpty()) {
            return ApiResponse.fail(LangeTransactionUtil.transactionString(LangeTransactionEnum.DELETE_CONTROL_PROJECT_TYPE_MESSAGE));
        }
        //无下级分类则删除当前分类
        this.removeById(controlProjectTypeDto.getTypePK());
        return ApiResponse.success();
    }

    /**
     * Works in three modes. A typeId of "0" returns the level-1 nodes, each with only its direct
     * children and without typePK or dataSource. An empty typeId returns the full recursive tree
     * wrapped in one synthetic "all" node. Any other id returns the recursive subtree below that
     * type without wrapping. Any exception becomes a failure response carrying its message instead
     * of propagating.
     */
    @Override
    public ApiResponse<List<ProjectTypeTreeNodeVo>> queryTree(String typeId) {
        try {
            List<ProjectTypeTreeNodeVo> treeNodeVoList;
            //若查询全部--后端接口处理
            if (HussarUtils.isNotEmpty(typeId) && "0".equals(typeId)) {
                Map<String, Integer> controlProjectCountMap = this.getControlProjectCountMap(null);
                return ApiResponse.success(buildTree(null, controlProjectCountMap));
            }
            // Counts are scoped to the requested root; an unknown root yields an empty map, so
            // every node's childrenCount stays null.
            Map<String, Integer> controlProjectCountMap = this.getControlProjectCountMap(typeId);
            treeNodeVoList = buildTreeRecursion(typeId, controlProjectCountMap);

            if (HussarUtils.isEmpty(typeId)) {
                List<ProjectTypeTreeNodeVo> resultTreeNodeList = new ArrayList<>();
                // 构建树形结构
                ProjectTypeTreeNodeVo treeNode = new ProjectTypeTreeNodeVo();
                // The synthetic root uses level 0, id "0" and key 0. Its count is the total number
                // of control projects from count(), not a sum of the map values.
                treeNode.setTypeLevel(0);
                treeNode.setTypeId("0");
                treeNode.setTypePK(0L);
                treeNode.setTypeName(LangeTransactionUtil.transactionString(LangeTransactionEnum.ALL_TYPE));
                int childrenCount = (int) controlProjectService.count();
                treeNode.setChildrenCount(childrenCount);
                treeNode.setChildren(treeNodeVoList);
                resultTreeNodeList.add(treeNode);
                return ApiResponse.success(resultTreeNodeList);
            }
            return ApiResponse.success(treeNodeVoList);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail("控制项目分类树查询失败：" + e.getMessage());
        }
    }

    @Override
    public List<ControlProjectType> queryList(String typeName) {
        // Matches any type whose name contains typeName as a substring; without a name, all types.
        return this.list(new LambdaQueryWrapper<ControlProjectType>()
                .like(HussarUtils.isNotEmpty(typeName), ControlProjectType::getTypeName, typeName));
    }

    @Override
    public ControlProjectType queryTypeByTypeId(String typeId) {
        // Returns null when no type has this id.
        return this.getOne(new LambdaQueryWrapper<ControlProjectType>()
                .eq(ControlProjectType::getTypeId, typeId));
    }

    /**
     * Upserts externally supplied types by typeId and marks them with data source "1". Each type's
     * id path, name path and level are rebuilt from its already stored parent rather than copied
     * from the incoming path. After each upsert, externally sourced descendants are recomputed so
     * a moved or renamed node carries its subtree along. The sort below reorders the caller's list
     * in place.
     */
    @Override
    @HussarTransactional
    public ApiResponse saveFromExternal(List<ControlProjectTypeDto> typeList) {
        if (HussarUtils.isEmpty(typeList)) {
            return ApiResponse.fail("保存列表不能为空");
        }
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime now = LocalDateTime.now();

        // type_path 短的排前面
        typeList.sort(Comparator.comparingInt(t -> {
            // The sort key is the number of path segments, e.g. "A" is 1, "A/B" is 2 and "A/B/C"
            // is 3. An empty path counts as 0 and sorts first, and List.sort is stable, so equal
            // depths keep their input order.
            String path = t.getTypePath();
            if (HussarUtils.isEmpty(path)) {
                return 0;
            }
            return path.split("/").length;
        }));
        // Processing shallow paths first means a parent listed in the same batch is already saved
        // when its children look it up.
        for (ControlProjectTypeDto incoming : typeList) {
            String typeId = incoming.getTypeId();
            String typeName = incoming.getTypeName();
            String externalTypePath = incoming.getTypePath();
            String anchorTypePath = "";
            String anchorTypeNamePath = "";
            int anchorLevel = 0;
            // The parent is taken as the second-to-last segment of the incoming path. A
            // single-segment path, an empty path, or a parent missing from the table all make the
            // type a level-1 root.
            if (HussarUtils.isNotEmpty(externalTypePath)) {
                String[] pathSegments = externalTypePath.split("/");
                if (pathSegments.length > 1) {
                    ControlProjectType parent = this.getOne(new LambdaQueryWrapper<ControlProjectType>()
                            .eq(ControlProjectType::getTypeId, pathSegments[pathSegments.length - 2]));
                    if (parent != null) {
                        anchorTypePath = parent.getTypePath();
                        anchorTypeNamePath = parent.getTypeNamePath();
                        anchorLevel = parent.getTypeLevel();
                    }
                }
            }
            String newTypePath;
            String newTypeNamePath;
            int newTypeLevel;

            // Example: a parent stored with path "A/B", name path "Alpha/Beta" and level 2, and an
            // incoming id C named "Gamma", give "A/B/C", "Alpha/Beta/Gamma" and level 3.
            if (HussarUtils.isEmpty(anchorTypePath)) {
                newTypePath = typeId;
                newTypeNamePath = typeName;
                newTypeLevel = 1;
            } else {
                newTypePath = anchorTypePath + "/" + typeId;
                newTypeNamePath = anchorTypeNamePath + "/" + typeName;
                newTypeLevel = anchorLevel + 1;
            }
            ControlProjectType existing = this.getOne(new LambdaQueryWrapper<ControlProjectType>()
                    .eq(ControlProjectType::getTypeId, typeId));
            // parentId is copied from the incoming DTO as is, separately from the segment used to
            // anchor the paths.
            if (existing == null) {
                ControlProjectType newType = new ControlProjectType();
                newType.setTypeId(typeId);
                newType.setTypeName(typeName);
                newType.setParentId(incoming.getParentId());
                newType.setTypePath(newTypePath);
                newType.setTypeNamePath(newTypeNamePath);
                newType.setTypeLevel(newTypeLevel);
                newType.setDataSource("1");
                newType.setCreator(user.getUserId());
                newType.setCreatorName(user.getUserName());
                newType.setCreateTime(now);
                newType.setLastTime(now);
                newType.setLastEditor(user.getUserId());
                newType.setLastEditorName(user.getUserName());
                this.save(newType);
            } else {
                existing.setTypeName(typeName);
                existing.setParentId(incoming.getParentId());
                existing.setTypePath(newTypePath);
                existing.setTypeNamePath(newTypeNamePath);
                existing.setTypeLevel(newTypeLevel);
                existing.setDataSource("1");
                existing.setLastEditor(user.getUserId());
                existing.setLastEditorName(user.getUserName());
                existing.setLastTime(now);
                this.updateById(existing);
            }
            // This also runs for newly inserted rows, so children stored earlier that point at
            // this typeId pick up the new paths.
            this.updateDescendantsRecursively(typeId, newTypePath, newTypeNamePath, newTypeLevel, user, now);
        }

        return ApiResponse.success();
    }

    /**
     * 递归更新某节点的所有DataSource=1的后代
     */
    private void updateDescendantsRecursively(String parentTypeId, String parentTypePath, String parentTypeNamePath, int parentTypeLevel, SecurityUser user, LocalDateTime now) {
        // Children are found by parentId, and only those with data source "1" are rewritten; a
        // child with another source is skipped together with its whole subtree. The walk is depth
        // first with one query per visited node, and every rewritten row shares the caller's
        // timestamp.
        List<ControlProjectType> children = this.list(new LambdaQueryWrapper<ControlProjectType>().eq(ControlProjectType::getDataSource, "1").eq(ControlProjectType::getParentId, parentTypeId));
        if (HussarUtils.isEmpty(children)) {
            return;
        }
        for (ControlProjectType child : children) {
            String childTypePath = parentTypePath + "/" + child.getTypeId();
            String childTypeNamePath = parentTypeNamePath + "/" + child.getTypeName();
            int childTypeLevel = parentTypeLevel + 1;
            child.setTypePath(childTypePath);
            child.setTypeNamePath(childTypeNamePath);
            child.setTypeLevel(childTypeLevel);
            child.setLastEditor(user.getUserId());
            child.setLastEditorName(user.getUserName());
            child.setLastTime(now);
            this.updateById(child);
            updateDescendantsRecursively(child.getTypeId(), childTypePath, childTypeNamePath, childTypeLevel, user, now);
        }
    }

    //返回各项目分类下的控制项目数量
    private Map<String, Integer> getControlProjectCountMap(String rootId) {
        // When a root is given, it must exist and have a stored typePath; otherwise an empty map
        // is returned without running the count query. A null rootId goes straight to the mapper,
        // and each returned row maps its typeId to its childrenCount.
        if (HussarUtils.isNotEmpty(rootId)) {
            // 查询根分类
            ControlProjectType controlProjectType = this.controlProjectTypeMapper.selectOne(new LambdaQueryWrapper<ControlProjectType>()
                    .eq(ControlProjectType::getTypeId, rootId));
            if (HussarUtils.isEmpty(controlProjectType) || controlProjectType.getTypePath() == null) {
                return new HashMap<>();
            }
        }
        List<ProjectTypeTreeNodeVo> countList = this.controlProjectTypeMapper.selectControlProjectCountMap(rootId);
        Map<String, Integer> countMap = new HashMap<>(countList.size());

        for (ProjectTypeTreeNodeVo vo : countList) {
            countMap.put(vo.getTypeId(), vo.getChildrenCount());
        }

        return countMap;
    }

    /**
     * Builds only two levels: the direct children of the root bucket and, under each, its own
     * direct children, with nothing deeper attached. It is called only with a null rootId, so
     * top-level nodes get no parentId.
     */
    private List<ProjectTypeTreeNodeVo> buildTree(String rootId, Map<String, Integer> controlProjectCountMap) {
        List<ProjectTypeTreeNodeVo> treeNodeList = new ArrayList<>();
        List<ControlProjectType> allChildren = this.controlProjectTypeMapper.selectChildrenByParentId(rootId);
        // 按parentId分组
        Map<String, List<ControlProjectType>> childrenGroupByParent = allChildren.stream().collect(Collectors.groupingBy(item -> {
            // Rows without a parent, and externally sourced level-1 rows whatever parentId they
            // carry, go into the virtual root key "0", so external roots appear at the top.
            if (HussarUtils.isEmpty(item.getParentId())) {
                return "0";
            } else if ("1".equals(item.getDataSource()) && item.getTypeLevel() != null && item.getTypeLevel() == 1) {
                return "0";
            } else {
                return item.getParentId();
            }
        }));

        // An empty rootId reads the "0" bucket; a missing bucket gives an empty list rather than
        // null.
        List<ControlProjectType> directChildren = childrenGroupByParent.getOrDefault(HussarUtils.isEmpty(rootId) ? "0" : rootId, new ArrayList<>());
        for (ControlProjectType child : directChildren) {
            ProjectTypeTreeNodeVo treeNode = new ProjectTypeTreeNodeVo();
            treeNode.setTypeId(child.getTypeId());
            treeNode.setTypeName(child.getTypeName());
            if (HussarUtils.isNotEmpty(rootId)) {
                treeNode.setParentId(rootId);
            }
            treeNode.setTypePath(child.getTypePath());
            treeNode.setTypeNamePath(child.getTypeNamePath());
            treeNode.setTypeLevel(child.getTypeLevel());
            // childrenCount holds the project count from the map; it is null for types the count
            // query did not return.
            treeNode.setChildrenCount(controlProjectCountMap.get(child.getTypeId()));
            //判断是否有子节点
            List<ControlProjectType> nextLevelChildren = childrenGroupByParent.getOrDefault(child.getTypeId(), new ArrayList<>());
            if (!nextLevelChildren.isEmpty()) {
                List<ProjectTypeTreeNodeVo> childrenNodes = new ArrayList<>();
                for (ControlProjectType nextChild : nextLevelChildren) {
                    ProjectTypeTreeNodeVo nextTreeNode = new ProjectTypeTreeNodeVo();
                    nextTreeNode.setTypeId(nextChild.getTypeId());
                    nextTreeNode.setTypeName(nextChild.getTypeName());
                    nextTreeNode.setParentId(child.getTypeId());
                    nextTreeNode.setTypePath(nextChild.getTypePath());
                    nextTreeNode.setTypeNamePath(nextChild.getTypeNamePath());
                    nextTreeNode.setTypeLevel(nextChild.getTypeLevel());
                    nextTreeNode.setChildrenCount(controlProjectCountMap.get(nextChild.getTypeId()));
                    childrenNodes.add(nextTreeNode);
                }
                treeNode.setChildren(childrenNodes);
            }
            treeNodeList.add(treeNode);
        }
        return treeNodeList;
    }

    //递归返回项目分类树
    private List<ProjectTypeTreeNodeVo> buildTreeRecursion(String rootId, Map<String, Integer> controlProjectCountMap) {
        List<ProjectTypeTreeNodeVo> treeNodeList = new ArrayList<>();
        List<ControlProjectType> allChildren = this.controlProjectTypeMapper.selectChildrenByParentId(rootId);

        // Uses the same grouping rule as buildTree. Each child then recurses with its own typeId,
        // so the mapper is queried once per node, and every node gets typePK, dataSource and a
        // children list that is empty for leaves.
        Map<String, List<ControlProjectType>> childrenGroupByParent = allChildren.stream().collect(Collectors.groupingBy(item -> {
            if (HussarUtils.isEmpty(item.getParentId())) {
                return "0";
            } else if ("1".equals(item.getDataSource()) && item.getTypeLevel() != null && item.getTypeLevel() == 1) {
                return "0";
            } else {
                return item.getParentId();
            }
        }));

        // A non-empty rootId selects the bucket of rows whose parentId is that id, which also
        // becomes each node's parentId.
        List<ControlProjectType> directChildren = childrenGroupByParent.getOrDefault(HussarUtils.isEmpty(rootId) ? "0" : rootId, new ArrayList<>());

        for (ControlProjectType child : directChildren) {
            ProjectTypeTreeNodeVo treeNode = new ProjectTypeTreeNodeVo();
            treeNode.setTypePK(child.getTypePK());
            treeNode.setTypeId(child.getTypeId());
            treeNode.setTypeName(child.getTypeName());
            if (HussarUtils.isNotEmpty(rootId)) {
                treeNode.setParentId(rootId);
            }
            treeNode.setTypePath(child.getTypePath());
            treeNode.setTypeNamePath(child.getTypeNamePath());
            treeNode.setTypeLevel(child.getTypeLevel());
            treeNode.setDataSource(child.getDataSource());
            treeNode.setChildrenCount(controlProjectCountMap.get(child.getTypeId()));
            List<ProjectTypeTreeNodeVo> grandChildren = buildTreeRecursion(child.getTypeId(), controlProjectCountMap);
            treeNode.setChildren(grandChildren);
            treeNodeList.add(treeNode);
        }
        return treeNodeList;
    }
}
