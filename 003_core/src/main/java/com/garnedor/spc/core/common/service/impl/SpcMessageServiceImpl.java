/*
 * Converts an SPC message DTO into the notice API's message DTO and sends it through the injected
 * notice service, splitting recipients into batches. sendSpcMessage first normalises the
 * comma-separated user id string into a list. It then copies the shared fields once into a
 * template DTO. Finally it either sends that template as is or sends one copy per batch of at most
 * 50 user ids. The notice service is field-injected by Spring and must be present before any call.
 */
package com.garnedor.spc.core.common.service.impl;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.spc.adapter.notice.dto.SpcMessageApiDto;
import com.garnedor.spc.adapter.notice.service.INoticeApiService;
import com.garnedor.spc.core.common.dto.SpcMessageDto;
import com.garnedor.spc.core.common.service.ISpcMessageService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * spc统一消息接口实现类
 *
 */
@Service
public class SpcMessageServiceImpl implements ISpcMessageService {
    @Autowired
    INoticeApiService noticeApiService;

    /**
     * 公司统一消息接口, 发送一条消息到后台,
     * @param spcMessageDto 待发送的消息
     */
    @Override
    public void sendSpcMessage(SpcMessageDto spcMessageDto) {
        String userIdStr = spcMessageDto.getUserId();
        List<String> userIdList = new ArrayList<>();
        if (StringUtil.isNotEmpty(userIdStr)) {
            // Splitting on commas, trimming, dropping blank entries and removing duplicates while
            // keeping first-seen order: " a, b,,a " becomes [a, b].
            userIdList = Arrays.stream(userIdStr.split(","))
                    .map(String::trim)
                    .filter(StringUtil::isNotBlank)
                    .distinct()
                    .collect(Collectors.toList());
        }
        SpcMessageApiDto addSysMessageDto = new SpcMessageApiDto();
        addSysMessageDto.setMessageTypeId(spcMessageDto.getMessageTypeId());
        addSysMessageDto.setMessageTitle(spcMessageDto.getMessageTitle());
        // The release date string must match yyyy-MM-dd HH:mm:ss exactly. A null or differently
        // formatted value makes LocalDateTime.parse throw, so nothing is sent.
        addSysMessageDto.setReleaseDate(LocalDateTime.parse(spcMessageDto.getReleaseDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        addSysMessageDto.setMessageContent(spcMessageDto.getMessageContent());
        addSysMessageDto.setDepartmentId(spcMessageDto.getDepartmentId());
        addSysMessageDto.setRoleId(spcMessageDto.getRoleId());
        if (HussarUtils.isNotEmpty(spcMessageDto.getCreatoeDepartmentId())) {
            // Parsed only when present. A non-numeric value throws NumberFormatException before
            // any message is sent.
            addSysMessageDto.setCreatoeDepartmentId(Long.parseLong(spcMessageDto.getCreatoeDepartmentId()));
        }
        addSysMessageDto.setMessageIssue(spcMessageDto.getMessageIssue());
        addSysMessageDto.setCreator(spcMessageDto.getCreator());
        addSysMessageDto.setLastEditor(spcMessageDto.getLastEditor());
        addSysMessageDto.setReadFlag(addSysMessageDto.getReadFlag());
        addSysMessageDto.setDelFlag(addSysMessageDto.getDelFlag());
        addSysMessageDto.setBusinessAddress(spcMessageDto.getBusinessAddress());
        addSysMessageDto.setOpenWay("0");

        // The list is empty when userId is null, empty, or only commas and blanks. In that case
        // the raw userId string is passed through unchanged in a single send.
        if (userIdList.isEmpty()) {
            addSysMessageDto.setUserId(spcMessageDto.getUserId());
            noticeApiService.sendMessage(addSysMessageDto);
        } else {
            // Example: 120 distinct ids produce three sends carrying 50, 50 and 20 ids.
            int batchSize = 50;
            for (int i = 0; i < userIdList.size(); i += batchSize) {
                int end = Math.min(i + batchSize, userIdList.size());

                // Copied out of the subList view so the batch does not depend on userIdList.
                List<String> batch = new ArrayList<>(userIdList.subList(i, end));

                SpcMessageApiDto batchDto = new SpcMessageApiDto();
                // Each batch gets a fresh DTO filled from the template. This way the template's
                // userId is never overwritten and no two sends share one object.
                BeanUtils.copyProperties(addSysMessageDto, batchDto);
                batchDto.setUserId(StringUtil.join(batch, ","));

                noticeApiService.sendMessage(batchDto);
            }
        }
    }
}
