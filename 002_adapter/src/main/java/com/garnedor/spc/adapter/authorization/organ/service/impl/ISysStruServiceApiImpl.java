/*
 * Adapts the platform organization lookup: getById fetches the SysStru record by id and returns a
 * SysStruVo copied from it, so callers never touch the platform model.
 */
package com.garnedor.spc.adapter.authorization.organ.service.impl;

import com.garnedor.hussar.authorization.organ.model.SysStru;
import com.garnedor.hussar.authorization.organ.service.ISysStruService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.adapter.authorization.organ.service.ISysStruApiService;
import com.garnedor.spc.adapter.authorization.organ.vo.SysStruVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @program: spc
 * @description: 组织接口
 */@Service
public class ISysStruServiceApiImpl implements ISysStruApiService {

    /**
     * Field-injected, so the class works only as a Spring-managed bean.
     */
    @Autowired
    private ISysStruService sysStruService;

    /**
     * 获取组织信息
     */
    @Override
    public SysStruVo getById(Long struId) {
        SysStru sysStru = sysStruService.getById(struId);
        return HussarUtils.copyProperties(sysStru, SysStruVo.class);
    }
}
