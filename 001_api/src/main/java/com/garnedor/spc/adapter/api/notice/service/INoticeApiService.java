package com.garnedor.spc.adapter.api.notice.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.adapter.notice.dto.SpcMessageApiDto;

/**
 * 消息和通知的api接口
 */
public interface INoticeApiService {
    /**
     * 发送消息
     * @param spcMessageApiDto 消息通知dto
     * @return 返回结果
     */
    ApiResponse<String> sendMessage(SpcMessageApiDto spcMessageApiDto);
}
