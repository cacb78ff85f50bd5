// Stand-in for the platform's organisation service (com.garnedor.hussar).
package com.garnedor.hussar.authorization.organ.service;

import com.garnedor.hussar.authorization.organ.model.SysStru;

/**
 * Reads organisations.
 */
public interface ISysStruService {

  /**
   * The organisation with this id, or null.
   */
  SysStru getById(Long struId);
}
