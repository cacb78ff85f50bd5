/*
 * Service contract for recording the current user's commonly used entries and listing them back,
 * filtered by the requested types.
 */
package com.garnedor.spc.core.organUserRoleSelector.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.organUserRoleSelector.dto.CommonUseDto;
import com.garnedor.spc.core.organUserRoleSelector.model.CommonUse;
import com.garnedor.spc.core.organUserRoleSelector.vo.CommonUseVo;

import java.util.List;

/**
 * <p>
 * 组织用户常用表服务类
 * </p>
 *
 */
public interface ICommonUseService extends HussarService<CommonUse> {
    /**
     * CommonUseServiceImpl returns 1 whenever it does not throw.
     */
    int addCommonUse(List<CommonUseDto> commonUseDtoList);

    List<CommonUseVo> listCommonUseAndOrganAndRole(List<String> types);
}
