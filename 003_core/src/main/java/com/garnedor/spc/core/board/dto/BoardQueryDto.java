package com.garnedor.spc.core.board.dto;

import com.garnedor.spc.core.board.vo.BoardListVo;
import com.garnedor.spc.core.common.dto.QueryDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 看板列表分页查询条件。当前用户和有权限的看板ID由服务填写
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BoardQueryDto extends QueryDto<BoardListVo> {

    /**
     * 当前用户ID
     */
    private Long currentUserId;

    /**
     * 当前用户、所在部门或角色被授权的看板ID
     */
    private List<Long> permittedBoardIds;
}
