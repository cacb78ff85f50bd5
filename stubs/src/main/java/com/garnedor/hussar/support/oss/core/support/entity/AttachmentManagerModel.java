// Stand-in for the platform's attachment record (com.garnedor.hussar): a row of SYS_ATTACHMENT.
package com.garnedor.hussar.support.oss.core.support.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A stored file: its original name and where it lies in the attachment folder.
 */
@Data
@TableName("SYS_ATTACHMENT")
public class AttachmentManagerModel {

  @TableId(value = "ID", type = IdType.ASSIGN_ID)
  private Long id;

  /**
   * Id of the business record the file belongs to.
   */
  @TableField("BUSINESS_ID")
  private Long businessId;

  /**
   * Original file name.
   */
  @TableField("FILE_NAME")
  private String fileName;

  /**
   * Absolute path of the stored file.
   */
  @TableField("FILE_PATH")
  private String filePath;

  /**
   * Size in bytes.
   */
  @TableField("FILE_SIZE")
  private Long fileSize;

  /**
   * Extension of the file name, without the dot.
   */
  @TableField("FILE_TYPE")
  private String fileType;

  @TableField("CREATOR")
  private Long creator;

  @TableField("CREATE_TIME")
  private LocalDateTime createTime;
}
