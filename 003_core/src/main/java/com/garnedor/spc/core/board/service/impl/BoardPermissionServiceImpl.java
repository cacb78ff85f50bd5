package com.garnedor.spc.core.board.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.board.dao.BoardPermissionMapper;
import com.garnedor.spc.core.board.model.BoardPermission;
import com.garnedor.spc.core.board.service.IBoardPermissionService;

import org.springframework.stereotype.Service;

/**
 * 看板权限服务实现类
 *
 */
@Service
public class BoardPermissionServiceImpl extends HussarServiceImpl<BoardPermissionMapper, BoardPermission> implements IBoardPermissionService {

}
