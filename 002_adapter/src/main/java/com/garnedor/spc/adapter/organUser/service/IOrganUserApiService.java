package com.garnedor.spc.adapter.organUser.service;

import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.vo.UserVo;
import com.garnedor.spc.adapter.organUser.vo.OrganUserTreeApiVo;

import java.util.List;

/**
 * 组织人员数据接口
 *
 */
public interface IOrganUserApiService {

    /**
     * 懒加载部门树，可懒加载部门、单位以及人员
     *
     * @param id 懒加载的部门id
     * @param resultType 结果类型
     * @return 树节点集合
     */
    List<OrganUserTreeApiVo> lazyOrganUserTree(Long id, Integer resultType);


    /**
     * 获取岗位、角色下所有用户
     *
     * @return 结果
     */
    List<UserVo> getUsersByOrganUserRole(SearchUserDto searchUserDto);



}
