/*
 * Forwards a notice message to the platform message service by copying the caller's
 * SpcMessageApiDto into a new AddSysMessageNewDto and handing that to
 * ISysMessageService.addSysMessageNew.
 */
package com.garnedor.spc.adapter.notice.service.impl;

import com.garnedor.hussar.notice.dto.AddSysMessageNewDto;
import com.garnedor.hussar.notice.service.ISysMessageService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.spc.adapter.notice.dto.SpcMessageApiDto;
import com.garnedor.spc.adapter.notice.service.INoticeApiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 通知公告消息对外接口实现类
 *
 */
@Service
public class NoticeApiServiceImpl implements INoticeApiService {

    @Autowired
    ISysMessageService sysMessageService;

    /**
     * 发送消息
     *
     * @param spcMessageVo 消息参数
     * @return 结果
     */
    @Override
    public ApiResponse<String> sendMessage(SpcMessageApiDto spcMessageVo) {
        // A new target is built on each call, so nothing carries over between messages.
        AddSysMessageNewDto addSysMessageNewDto = new AddSysMessageNewDto();
        BeanUtil.copyProperties(spcMessageVo, addSysMessageNewDto);
        // The platform's ApiResponse is returned as is; no result is checked or wrapped here.
        return sysMessageService.addSysMessageNew(addSysMessageNewDto);
    }
}
