package com.garnedor.spc.adapter.api.organUser.service;

import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.vo.UserVo;
import com.garnedor.spc.adapter.api.organUser.vo.OrganUserTreeApiVo;

import java.util.List;

/**
 * api调用
 */
public interface IOrganUserApiService {
    /**
     * 查找组织用户树
     * @param id id
     * @param selectType 选择类型
     * @return 树
     */
    List<OrganUserTreeApiVo> lazyOrganUserTree(Long id, Integer selectType);

    /**
     * 根据组织用户角色获取用户
     * @param searchUserDto 搜索条件
     * @return 用户列表
     */
    List<UserVo> getUsersByOrganUserRole(SearchUserDto searchUserDto);
}
