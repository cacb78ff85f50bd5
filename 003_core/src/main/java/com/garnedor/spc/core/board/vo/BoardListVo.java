package com.garnedor.spc.core.board.vo;

import com.garnedor.spc.core.board.model.Board;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 看板列表项
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BoardListVo extends Board {

    /**
     * 可见范围：公开时为字典标签，自定义时为权限对象名称，以顿号连接
     */
    private String permissionObjectNames;
}
