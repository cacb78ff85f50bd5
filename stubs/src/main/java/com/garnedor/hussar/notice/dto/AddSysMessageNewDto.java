// Stand-in for the platform's new-message request (com.garnedor.hussar).
package com.garnedor.hussar.notice.dto;

import com.garnedor.hussar.notice.model.SysMessageAttachment;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * A message to store; the scope ids (department, post, role, user) are comma separated.
 */
@Data
public class AddSysMessageNewDto {

  private Long messageTypeId;

  private String messageTitle;

  private Long approverId;

  private LocalDateTime releaseDate;

  private LocalDateTime createTime;

  private String messageContent;

  private String departmentId;

  private String postId;

  private String roleId;

  private String userId;

  private Long creatoeDepartmentId;

  private String messageIssue;

  private Long creator;

  private Long lastEditor;

  private LocalDateTime lastTime;

  private String delFlag;

  private String deptRoleName;

  private String businessAddress;

  private String mobileBusinessAddress;

  private String readFlag;

  private String openWay;

  private List<SysMessageAttachment> messageAttachmentList;
}
