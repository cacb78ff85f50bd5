/*
 * Extension hook for sending a message; the default method does nothing.
 */
package com.garnedor.spc.core.common.service;

import com.garnedor.spc.core.common.dto.SpcMessageDto;

/**
 * 发送消息
 */
public interface IExtendMessageService {

    default void sendExtendMessage(SpcMessageDto spcMessageDto){}
}
