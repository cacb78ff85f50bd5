// Stand-in for the platform's attachment view (com.garnedor.hussar).
package com.garnedor.hussar.support.oss.core.support.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A stored file, as SYS_ATTACHMENT holds it.
 */
@Data
public class AttachmentManagerModelVo {

  private Long id;

  private Long businessId;

  private String fileName;

  private String filePath;

  private Long fileSize;

  private String fileType;

  private Long creator;

  private LocalDateTime createTime;
}
