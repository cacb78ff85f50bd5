// Stand-in for the platform's message attachment (com.garnedor.hussar): a row of SYS_MESSAGE_ATTACHMENT.
package com.garnedor.hussar.notice.model;

import lombok.Data;

@Data
public class SysMessageAttachment {

  private Long id;

  private Long messageId;

  /**
   * Id of the attachment record (SYS_ATTACHMENT.ID).
   */
  private Long fileId;

  private String fileName;
}
