package com.garnedor.spc.core.common.service;

import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.spc.core.common.dto.SpcMessageDto;

import java.time.LocalDateTime;

/**
 * 发送消息
 */
public interface IMessageSendService {

    /**
     * 发送消息
     * @param spcMessageDto
     */
    void sendMessage(SpcMessageDto spcMessageDto);

    /**
     * 创建消息
     * @param messageTitle
     * @param messageContent
     * @param date
     * @param user
     * @param userId
     * @param businessAddress
     * @param mobileBusinessAddress
     * @return
     */
    SpcMessageDto defaultMessage(String messageTitle, String messageContent, LocalDateTime date, SecurityUser user, String userId , String businessAddress, String mobileBusinessAddress);

}
