package com.garnedor.spc.core.organUserRoleSelector.service;

import com.garnedor.spc.adapter.organUser.vo.OrganUserTreeApiVo;
import com.garnedor.spc.core.organUserRoleSelector.vo.RoleTreeVo;
import com.garnedor.spc.core.organUserRoleSelector.vo.SearchOrganUserRoleVo;

import java.util.List;

/**
 * 组织用户树
 *
 */
public interface IOrganUserService {
    /**
     * 懒加载组织用户树
     * @param departmentId 组织id
     * @param resultType 返回类型
     * @return
     */
    List<OrganUserTreeApiVo> lazyOrganUserTree(Long departmentId, Integer resultType);

    /**
     * 搜索组织、人，角色
     * @param keyword 搜索关键字
     * @param struFid 部门id
     * @param types 查询类型
     * @return
     */
    List<SearchOrganUserRoleVo> searchOrganAndUserAndRole(String keyword, String struFid, List<String> types);

    /**
     * A null id returns all role groups, each marked by whether it has roles. A group id returns
     * that group's roles.
     */
    List<RoleTreeVo> lazyRoleGroup(Long id);
}
