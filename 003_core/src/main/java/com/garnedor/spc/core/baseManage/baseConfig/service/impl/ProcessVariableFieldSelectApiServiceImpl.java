package com.garnedor.spc.core.baseManage.baseConfig.service.impl;

import com.garnedor.spc.core.api.processVariable.service.IProcessVariableFieldSelectApiService;

import org.springframework.stereotype.Service;

/**
 * Registered as a bean with no methods of its own.
 */
@Service
public class ProcessVariableFieldSelectApiServiceImpl implements IProcessVariableFieldSelectApiService {
}
