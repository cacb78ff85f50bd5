package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectSelectApiService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制项目表 服务实现类
 * </p>
 */
@Service
public class IControlProjectSelectApiServiceImpl implements IControlProjectSelectApiService {
}
