/*
 * Adapts the platform user service for organization tree and user lookups. lazyOrganUserTree asks
 * IHussarBaseUserBoService for the nodes under one id and copies the platform tree nodes into
 * OrganUserTreeApiVo objects, returning null for an empty id, a thrown lookup or an empty result.
 * getUsersByOrganUserRole is a plain pass-through.
 */
package com.garnedor.spc.adapter.organUser.service.impl;

import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.service.IHussarBaseUserBoService;
import com.garnedor.hussar.authorization.permit.vo.OrganUserTreeVo;
import com.garnedor.hussar.authorization.permit.vo.UserVo;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.adapter.organUser.service.IOrganUserApiService;
import com.garnedor.spc.adapter.organUser.vo.OrganUserTreeApiVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 组织人员数据接口实现类
 *
 */
@Service
public class OrganUserApiServiceImpl implements IOrganUserApiService {

    private static final Logger logger = LoggerFactory.getLogger(OrganUserApiServiceImpl.class);

    @Autowired
    private IHussarBaseUserBoService hussarBaseUserBoService;

    /**
     * 懒加载部门树，可懒加载部门、单位以及人员
     *
     * @param id 懒加载的部门id，为空或查询失败时返回null
     * @param resultType 结果类型
     * @return 树节点集合
     */
    @Override
    public List<OrganUserTreeApiVo> lazyOrganUserTree(Long id, Integer resultType) {
        // An id that HussarUtils.isEmpty reports as empty returns null before the platform service
        // is called.
        if(HussarUtils.isEmpty(id)) {
            return null;
        }
        List<OrganUserTreeVo> organUserTreeVoList = new ArrayList<>();
        // Any exception from the lookup is logged and reported as null, the same result as a
        // missing id or an empty tree.
        try {
            // The single id is wrapped in a one-element list for the platform call; false and
            // resultType are passed through unchanged.
            organUserTreeVoList = hussarBaseUserBoService.lazyOrganUserTree(Collections.singletonList(id),false,resultType);
        } catch (Exception e) {
            logger.warn("lazyOrganUserTree failed for id {}", id, e);
            return null;
        }

        // A null or empty lookup result also maps to null, never to an empty list, so callers must
        // null-check rather than test for emptiness.
        if(CollectionUtil.isEmpty(organUserTreeVoList)) {
            return null;
        }


        // The platform nodes are converted into OrganUserTreeApiVo instances through
        // HussarUtils.copyProperties, so callers of this API receive OrganUserTreeApiVo objects
        // rather than OrganUserTreeVo.
        return HussarUtils.copyProperties(organUserTreeVoList, OrganUserTreeApiVo.class);
    }

    /**
     * 获取岗位、角色下所有用户
     *
     * @return 结果
     */
    @Override
    public List<UserVo> getUsersByOrganUserRole(SearchUserDto searchUserDto) {
        // Passes the criteria straight through and returns the platform's result unchanged; unlike
        // lazyOrganUserTree, exceptions from the platform call propagate to the caller.
        return hussarBaseUserBoService.getUsersByOrganUserRole(searchUserDto);
    }
}
