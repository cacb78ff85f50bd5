package com.garnedor.spc.adapter.notice.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.adapter.notice.dto.SpcMessageApiDto;

/**
 * 通知公告消息对外接口
 *
 */
public interface INoticeApiService {

    /**
     * 发送消息
     *
     * @param spcMessageVo 消息参数
     * @return 结果
     */
    ApiResponse<String> sendMessage(SpcMessageApiDto spcMessageVo);
}
