/*
 * Fetches a task instance from the platform job instance service and copies it into the adapter's
 * InstanceInfoApiVo.
 */
package com.garnedor.spc.adapter.instance.service.impl;

import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.job.core.response.InstanceInfoDTO;
import com.garnedor.hussar.support.job.dispatch.core.instance.InstanceService;
import com.garnedor.spc.adapter.instance.service.InstanceApiService;
import com.garnedor.spc.adapter.instance.vo.InstanceInfoApiVo;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InstanceApiServiceImpl implements InstanceApiService {

    @Resource
    private InstanceService instanceService;
    @Override
    public InstanceInfoApiVo getInstanceInfo(Long instanceId) {
        InstanceInfoDTO instanceInfoDTO = instanceService.getInstanceInfo(instanceId);
        // This pre-built empty object is what callers get when the lookup returns nothing, so a
        // missing instance never yields null. When data exists, the copy replaces it with a new
        // object.
        InstanceInfoApiVo instanceInfoApiVo = new InstanceInfoApiVo();
        if (HussarUtils.isNotEmpty(instanceInfoDTO)){
            instanceInfoApiVo = BeanUtil.copy(instanceInfoDTO, InstanceInfoApiVo.class);
        }
        return instanceInfoApiVo;
    }
}
