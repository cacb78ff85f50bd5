/*
 * Builds and sends SPC messages. defaultMessage fills a SpcMessageDto from the sender's
 * SecurityUser and the recipient. sendMessage then hands that DTO to the SPC message service and
 * afterwards to the extension service on a background task, so the caller is not blocked and is
 * not told about send failures.
 */
package com.garnedor.spc.core.common.service.impl;

import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.dto.SpcMessageDto;
import com.garnedor.spc.core.common.service.IExtendMessageService;
import com.garnedor.spc.core.common.service.IMessageSendService;
import com.garnedor.spc.core.common.service.ISpcMessageService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发送消息
 */
@Service
public class MessageSendServiceImpl implements IMessageSendService {

    @Autowired
    private ISpcMessageService spcMessageService;

    @Autowired
    private IExtendMessageService extendMessageService;
    /**
     * 发送消息
     * @param spcMessageDto
     */
    @Override
    public void sendMessage(SpcMessageDto spcMessageDto) {
        // Runs on CompletableFuture's default executor, the common fork-join pool, so sendMessage
        // can return before either send has started.
        CompletableFuture.runAsync( () -> {
            try {
                spcMessageService.sendSpcMessage( spcMessageDto );
            } catch (Exception e){
                e.printStackTrace();
            }
            // This send has its own try block, so an exception from the SPC send does not stop the
            // extension send. Failures are only printed.
            try {
                extendMessageService.sendExtendMessage( spcMessageDto );
            } catch (Exception e){
                e.printStackTrace();
            }
        });

    }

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
    @Override
    public SpcMessageDto defaultMessage(String messageTitle,String messageContent,LocalDateTime date,SecurityUser user,String userId ,String businessAddress,String mobileBusinessAddress) {

        SpcMessageDto spcMessageDto = new SpcMessageDto();
        spcMessageDto.setMessageTitle( messageTitle );
        spcMessageDto.setMessageContent( messageContent );
        // date must be non-null; the pattern produces zero-padded text on a 24-hour clock.
        spcMessageDto.setReleaseDate( date.format( DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss" ) ) );
        spcMessageDto.setMessageTypeId(CommonConstant.MESSAGE_TYPE_OTHER);
        // 接收人
        spcMessageDto.setUserId(userId);
        // user must be non-null. The check stops a null department id from being stored as the
        // text "null" by String.valueOf.
        if (user.getDeptId() != null){
            spcMessageDto.setCreatoeDepartmentId(String.valueOf(user.getDeptId()));
        }
        spcMessageDto.setMessageIssue(user.getUserName());
        spcMessageDto.setCreator(user.getUserId());
        spcMessageDto.setLastEditor(user.getUserId());
        spcMessageDto.setBusinessAddress(businessAddress);
        spcMessageDto.setMobileBusinessAddress(mobileBusinessAddress);
        return spcMessageDto;
    }


    /**
     * Shows the two-step use: build the message with defaultMessage, then pass it to sendMessage.
     * The sender here has a null user id, so creator and lastEditor end up null.
     */
    public void pushMessageDemo() {
        String title = "消息标题";
        String content = "消息内容消息内容消息内容消息内容消息内容消息内容";
        String url = "打开url";
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = new SecurityUser();
        user.setUserId(null);
        user.setUserName("系统");

        SpcMessageDto message = defaultMessage(title,content,date,user,"消息接收人",url,"");
        sendMessage( message );
    }
}
