package com.garnedor.spc.core.common.service.impl;

import com.garnedor.spc.core.common.service.IExtendMessageService;

import org.springframework.stereotype.Service;

/**
 * 消息
 *
 */
@Service
public class ExtendMessageServiceImpl implements IExtendMessageService {


}
