/*
 * Backs the organization, user and role selector with three features: lazily loaded levels of the
 * organization-user tree, a keyword search over organizations, users and roles, and lazily loaded
 * role groups. The tree and the search both read the DIMISSION_DEPARTMENT_ID base configuration.
 * The tree drops nodes tied to that id, and the search passes it to the organization and user
 * queries. Tree nodes come from IOrganUserApiService, search rows from OrganUserMapper, and role
 * data from ISysRolesExternalService.
 */
package com.garnedor.spc.core.organUserRoleSelector.service.impl;

import com.garnedor.hussar.authorization.permit.model.SysRoleGroup;
import com.garnedor.hussar.authorization.permit.model.SysRoles;
import com.garnedor.hussar.authorization.permit.service.ISysRolesExternalService;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.spc.adapter.organUser.service.IOrganUserApiService;
import com.garnedor.spc.adapter.organUser.vo.OrganUserTreeApiVo;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.organUserRoleSelector.constant.OrganUserConstant;
import com.garnedor.spc.core.organUserRoleSelector.dao.OrganUserMapper;
import com.garnedor.spc.core.organUserRoleSelector.service.IOrganUserService;
import com.garnedor.spc.core.organUserRoleSelector.vo.RoleTreeVo;
import com.garnedor.spc.core.organUserRoleSelector.vo.SearchOrganUserRoleVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OrganUserServiceImpl implements IOrganUserService {
    @Resource
    private IOrganUserApiService organUserApiService;

    @Resource
    private OrganUserMapper organUserMapper;

    @Resource
    private ISpcBaseConfigService configService;

    @Resource
    private ISysRolesExternalService sysRolesExternalService;


    @Override
    public List<OrganUserTreeApiVo> lazyOrganUserTree(Long departmentId, Integer resultType) {
        // Fetches the one tree level below departmentId; resultType is passed through unchanged.
        List<OrganUserTreeApiVo> organUserTreeVoList = organUserApiService.lazyOrganUserTree(departmentId, resultType);
        SpcBaseConfigVo config = configService.getSpcBaseConfigByKey(OrganUserConstant.DIMISSION_DEPARTMENT_ID);
        // Filtering runs only when the config value is non-empty and the level has nodes;
        // otherwise the level is returned as fetched.
        if(config != null && StringUtil.isNotEmpty(config.getConfigValue()) && HussarUtils.isNotEmpty(organUserTreeVoList)){
            String dimission = config.getConfigValue();
            // Compares as strings. With config "100", the node whose id is 100 and every node
            // whose parent is 100 are removed from this level.
            organUserTreeVoList = organUserTreeVoList.stream().filter(organUserTreeVo -> !dimission.equals(organUserTreeVo.getId().toString()) &&
                    !dimission.equals(organUserTreeVo.getParentId().toString()))
                    .collect(Collectors.toList());
        }
        return organUserTreeVoList;
    }

    /**
     * 搜索组织、人，角色
     *
     * @param keyword 搜索关键字
     * @param struFid 部门id
     * @param types   查询类型
     * @return
     */
    @Override
    public List<SearchOrganUserRoleVo> searchOrganAndUserAndRole(String keyword, String struFid, List<String> types) {
        if(CollectionUtil.isEmpty(types)){
            // A null or empty types list returns null, not an empty list.
            return null;
        }
        SpcBaseConfigVo config = configService.getSpcBaseConfigByKey(OrganUserConstant.DIMISSION_DEPARTMENT_ID);
        String dimissionStr = null;
        if(config != null){
           dimissionStr =  config.getConfigValue();
        }
        // Falls back to 0 when the config is missing, because parsing null throws and the
        // exception is caught. It also falls back to 0 when the value is not a number.
        Long dimission = 0L;
        try {
            dimission = Long.parseLong(dimissionStr);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Results are appended in a fixed order: organizations first, then users, then roles.
        List<SearchOrganUserRoleVo> organUserVoList = new ArrayList<>();
        // Prefixes /, % and - with /, e.g. "50%-off" becomes "50/%/-off". All three queries receive
        // the escaped keyword.
        keyword = keyword.replaceAll("/", "//").replaceAll("%", "/%").replaceAll("-", "/-");
        if(types.contains(OrganUserConstant.TYPE_ORGAN)){
            // The department id list is passed as null here, and the user query below also gets a
            // null user id.
            List<SearchOrganUserRoleVo> organList = organUserMapper.queryOrgan(keyword, struFid, dimission,null);
            organUserVoList.addAll(organList);
        }
        if(types.contains(OrganUserConstant.TYPE_USER)){
            List<SearchOrganUserRoleVo> userList = organUserMapper.queryUser(keyword, struFid, dimission, null,null);
            // A user in several departments comes back as several rows; grouping by id collapses
            // them into one.
            Map<Long, List<SearchOrganUserRoleVo>> listMap = userList.stream().collect(Collectors.groupingBy(SearchOrganUserRoleVo::getId));
            // groupingBy collects into a HashMap, so users come out in map order, not in query
            // order.
            userList = listMap.values().stream().
                    map(group -> {
                        // The first row of each group is kept and edited in place. Example: rows
                        // for user 5 in departments A, B and A give "A,B". If every name is null,
                        // the merged name is an empty string.
                        SearchOrganUserRoleVo first = group.get(0);
                        if (group.size() > 1) {
                            // 将所有 departmentName 合并为一个字符串，使用逗号分隔
                            String mergedDepartmentNames = group.stream()
                                    .map(SearchOrganUserRoleVo::getDepartmentName)
                                    .filter(Objects::nonNull)  // 过滤掉为 null 的 departmentName
                                    .distinct()  // 去重
                                    .collect(Collectors.joining(","));
                            first.setDepartmentName(mergedDepartmentNames);
                        }
                        return first; // 返回第一个元素并修改属性
                    })
                    .collect(Collectors.toList());
            organUserVoList.addAll(userList);
        }
        if(types.contains(OrganUserConstant.TYPE_ROLE)){
            // Role search uses only the keyword; struFid and dimission do not apply.
            List<SearchOrganUserRoleVo> userList = organUserMapper.queryRole(keyword);
            organUserVoList.addAll(userList);
        }
        return organUserVoList;
    }

    @Override
    public List<RoleTreeVo> lazyRoleGroup(Long id) {
        List<RoleTreeVo> roleTreeVoList = new ArrayList<>();
        // A null id means the root request, and every role group is returned as a top-level node.
        if (id == null) {
            List<SysRoleGroup> roleGroupTree = sysRolesExternalService.getAllRoleGroup();
            if(CollectionUtil.isNotEmpty(roleGroupTree)) {
                for (SysRoleGroup sysRoleGroup : roleGroupTree) {
                    RoleTreeVo roleTreeVo = new RoleTreeVo();
                    Long groupId = sysRoleGroup.getId();
                    roleTreeVo.setId(groupId);
                    roleTreeVo.setLabel(sysRoleGroup.getGroupName());
                    // Each group gets its own searchRoleToGroup call to decide hasChildren, so the
                    // number of calls grows with the number of groups.
                    List<SysRoles> sysRolesList = sysRolesExternalService.searchRoleToGroup(groupId, null);
                    roleTreeVo.setHasChildren(false);
                    if(CollectionUtil.isNotEmpty(sysRolesList)){
                        roleTreeVo.setHasChildren(true);
                    }
                    // Group nodes are typed "roleGroup" and role nodes "role", which keeps the two
                    // kinds apart in the result.
                    roleTreeVo.setTypes("roleGroup");
                    roleTreeVoList.add(roleTreeVo);
                }
            }
            return roleTreeVoList;
        }
        // A non-null id is treated as a group id. Its roles are returned as nodes without
        // hasChildren set, or an empty list is returned if the group has no roles.
        List<SysRoles> sysRolesList = sysRolesExternalService.searchRoleToGroup(id, null);
        if(CollectionUtil.isNotEmpty(sysRolesList)) {
            for(SysRoles sysRoles : sysRolesList){
                RoleTreeVo roleTreeVo = new RoleTreeVo();
                roleTreeVo.setId(sysRoles.getId());
                roleTreeVo.setLabel(sysRoles.getRoleName());
                roleTreeVo.setTypes("role");
                roleTreeVoList.add(roleTreeVo);
            }
        }
        return roleTreeVoList;
    }
}
