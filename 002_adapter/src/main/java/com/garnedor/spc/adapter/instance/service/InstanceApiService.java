/*
 * Declares lookup of a scheduled task instance's details by its numeric id.
 */
package com.garnedor.spc.adapter.instance.service;

import com.garnedor.spc.adapter.instance.vo.InstanceInfoApiVo;

public interface InstanceApiService {

    /**
     * 任务实例详情
     * @param instanceId
     */
    InstanceInfoApiVo getInstanceInfo(Long instanceId);
}
