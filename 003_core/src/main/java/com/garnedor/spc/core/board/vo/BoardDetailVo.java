package com.garnedor.spc.core.board.vo;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * 看板编辑回显信息
 * </p>
 *
 */
@Data
public class BoardDetailVo {

    /**
     * 看板ID
     */
    private Long boardId;

    /**
     * 看板名称
     */
    private String boardName;

    /**
     * 看板说明
     */
    private String boardExplanation;

    /**
     * 权限类型
     */
    private String permissionType;

    /**
     * 自定义权限列表
     */
    private List<BoardPermissionVo> permissionList;
}
