/*
 * MyBatis mapper over CommonUse rows that adds a batch update and two read steps to the inherited
 * base mapper. CommonUseServiceImpl calls listCommonUseId first to page the current user's entry
 * ids, then calls listCommonInfo to load details for those ids.
 */
package com.garnedor.spc.core.organUserRoleSelector.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.organUserRoleSelector.model.CommonUse;
import com.garnedor.spc.core.organUserRoleSelector.vo.CommonUseVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 组织用户常用表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface CommonUseMapper extends HussarMapper<CommonUse> {
    /**
     * Receives the stored CommonUse rows whose business id addCommonUse is adding again.
     */
    int updateCountBatch(@Param("updateCommonUseList")List<CommonUse> updateCommonUseList);

    /**
     * The Page argument holds page 1 and the configured size, so this call caps how many ids come
     * back.
     */
    List<Long> listCommonUseId(@Param("pager") Page<CommonUseVo> pager,
                                   @Param("userId") Long userId,
                                   @Param("types")List<String> types,
                                   @Param("dimissionStruId")Long dimissionStruId);

    List<CommonUseVo> listCommonInfo(@Param("commonUseIdList")List<Long> commonUseIdList,
                                     @Param("dimissionStruId")Long dimissionStruId);
}
