/*
 * Service for BoardPermission rows that declares nothing beyond the generic HussarService
 * operations.
 */
package com.garnedor.spc.core.board.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.board.model.BoardPermission;

public interface IBoardPermissionService extends HussarService<BoardPermission> {
}
