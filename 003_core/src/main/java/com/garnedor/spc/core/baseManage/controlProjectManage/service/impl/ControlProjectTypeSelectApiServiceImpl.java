package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectTypeSelectApiService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制项目分类表 服务实现类
 * </p>
 */
@Service
public class ControlProjectTypeSelectApiServiceImpl implements IControlProjectTypeSelectApiService {
}
