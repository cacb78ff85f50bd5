package com.garnedor.spc.core.common.service;

import com.garnedor.spc.core.common.dto.SpcMessageDto;

/**
 * spc消息发送bean
 */
public interface ISpcMessageService {

     /**
      * 发送消息
      * @param spcMessageDto
      */
     void sendSpcMessage(SpcMessageDto spcMessageDto);


}
