// Stand-in for the platform's attachment service (com.garnedor.hussar).
package com.garnedor.hussar.support.oss.core.support.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.hussar.support.oss.core.support.entity.AttachmentManagerModel;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import org.springframework.web.multipart.MultipartFile;

/**
 * Stores uploaded files in the attachment folder and keeps their records.
 */
public interface AttachmentManagerService extends HussarService<AttachmentManagerModel> {

  /**
   * The record of the file, or null.
   */
  AttachmentManagerModelVo getByFileId(Long fileId);

  /**
   * Stores the file and records it for the business id (may be null).
   */
  ApiResponse<AttachmentManagerModelVo> uploadFileWithDrag(MultipartFile file, Long businessId) throws Exception;
}
