// Stand-in for the platform's message service (com.garnedor.hussar): writes SYS_MESSAGE and SYS_MESSAGE_ATTACHMENT.
package com.garnedor.hussar.notice.service.impl;

import com.garnedor.hussar.notice.dto.AddSysMessageNewDto;
import com.garnedor.hussar.notice.model.SysMessageAttachment;
import com.garnedor.hussar.notice.service.ISysMessageService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDateTime;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysMessageServiceImpl implements ISysMessageService {

  private final JdbcTemplate jdbcTemplate;

  public SysMessageServiceImpl(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public ApiResponse<String> addSysMessageNew(AddSysMessageNewDto dto) {
    LocalDateTime now = LocalDateTime.now();
    Object[] values = {dto.getMessageTypeId(), dto.getMessageTitle(), dto.getMessageContent(), dto.getApproverId(),
        dto.getReleaseDate() == null ? now : dto.getReleaseDate(), dto.getDepartmentId(), dto.getPostId(), dto.getRoleId(),
        dto.getUserId(), dto.getDeptRoleName(), dto.getCreatoeDepartmentId(), dto.getMessageIssue(), dto.getBusinessAddress(),
        dto.getMobileBusinessAddress(), dto.getOpenWay(), dto.getReadFlag() == null ? "0" : dto.getReadFlag(),
        dto.getCreator(), dto.getCreateTime() == null ? now : dto.getCreateTime(), dto.getLastEditor(),
        dto.getLastTime() == null ? now : dto.getLastTime(), dto.getDelFlag() == null ? "0" : dto.getDelFlag()};
    KeyHolder keyHolder = new GeneratedKeyHolder();
    jdbcTemplate.update(connection -> {
      PreparedStatement ps = connection.prepareStatement("INSERT INTO SYS_MESSAGE (MESSAGE_TYPE_ID, MESSAGE_TITLE, "
          + "MESSAGE_CONTENT, APPROVER_ID, RELEASE_DATE, DEPARTMENT_ID, POST_ID, ROLE_ID, USER_ID, DEPT_ROLE_NAME, "
          + "CREATOR_DEPARTMENT_ID, MESSAGE_ISSUE, BUSINESS_ADDRESS, MOBILE_BUSINESS_ADDRESS, OPEN_WAY, READ_FLAG, CREATOR, "
          + "CREATE_TIME, LAST_EDITOR, LAST_TIME, DEL_FLAG) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
          Statement.RETURN_GENERATED_KEYS);
      for (int i = 0; i < values.length; i++) {
        ps.setObject(i + 1, values[i]);
      }
      return ps;
    }, keyHolder);
    long messageId = keyHolder.getKey().longValue();
    if (dto.getMessageAttachmentList() != null) {
      for (SysMessageAttachment attachment : dto.getMessageAttachmentList()) {
        jdbcTemplate.update("INSERT INTO SYS_MESSAGE_ATTACHMENT (MESSAGE_ID, FILE_ID, FILE_NAME) VALUES (?, ?, ?)",
            messageId, attachment.getFileId(), attachment.getFileName());
      }
    }
    return ApiResponse.success(String.valueOf(messageId));
  }
}
