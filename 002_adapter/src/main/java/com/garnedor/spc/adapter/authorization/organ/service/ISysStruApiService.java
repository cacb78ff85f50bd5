package com.garnedor.spc.adapter.authorization.organ.service;

import com.garnedor.spc.adapter.authorization.organ.vo.SysStruVo;

/**
 * @program: spc
 * @description: 组织接口
 */
public interface ISysStruApiService {

    /**
     * 获取组织信息
     */
    SysStruVo getById(Long struId);

}
