/*
 * Declares the keyword queries behind searchOrganAndUserAndRole and a user lookup by structure.
 * The caller has already escaped the keyword by putting '/' before %, - and /.
 */
package com.garnedor.spc.core.organUserRoleSelector.dao;

import com.garnedor.hussar.authorization.permit.vo.OrganUserTreeVo;
import com.garnedor.spc.core.organUserRoleSelector.vo.SearchOrganUserRoleVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 组织用户信息查询
 *
 */
public interface OrganUserMapper {
     List<SearchOrganUserRoleVo> queryOrgan(@Param("keyword")String keyword,
                         @Param("struFid")String struFid,
                         @Param("dimission")Long dimission,
                         @Param("departIdList")List<Long> departIdList);

    /**
     * A user in several departments can come back as several rows. The service groups these rows
     * by id and merges the department names.
     */
    List<SearchOrganUserRoleVo> queryUser(@Param("keyword")String keyword,
                                          @Param("struFid")String struFid,
                                          @Param("dimission")Long dimission,
                                          @Param("departIdList")List<Long> departIdList,
                                          @Param("userId")Long userId);

    /**
     * Takes only the keyword, so the department and dimission filters do not reach role search.
     */
    List<SearchOrganUserRoleVo> queryRole(@Param("keyword")String keyword);


     List<OrganUserTreeVo> getUserByStruIds(@Param("struId") Long struId,@Param("userId")Long userId);
}
