// Stand-in for the platform's message service (com.garnedor.hussar).
package com.garnedor.hussar.notice.service;

import com.garnedor.hussar.notice.dto.AddSysMessageNewDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * Stores messages for their receivers.
 */
public interface ISysMessageService {

  /**
   * Stores the message and its attachments.
   * @return success with the new message id
   */
  ApiResponse<String> addSysMessageNew(AddSysMessageNewDto addSysMessageNewDto);
}
