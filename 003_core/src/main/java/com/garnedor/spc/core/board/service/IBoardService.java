/*
 * Service contract for boards on top of the generic Board service: paged listing, creation from a
 * BoardSaveDto, update, batch delete, editing detail, style update and a separate view detail.
 * Creation returns a Long, while update, delete and style update report a Boolean.
 */
package com.garnedor.spc.core.board.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.board.dto.BoardQueryDto;
import com.garnedor.spc.core.board.dto.BoardSaveDto;
import com.garnedor.spc.core.board.dto.BoardStyleDto;
import com.garnedor.spc.core.board.dto.BoardUpdateDto;
import com.garnedor.spc.core.board.model.Board;
import com.garnedor.spc.core.board.vo.BoardDetailVo;
import com.garnedor.spc.core.board.vo.BoardListVo;
import com.garnedor.spc.core.board.vo.BoardViewVo;

import java.util.List;

public interface IBoardService extends HussarService<Board> {

    IPage<BoardListVo> queryPage(BoardQueryDto dto);

    Long save(BoardSaveDto dto);

    Boolean update(BoardUpdateDto dto);

    Boolean delete(List<Long> boardIds);

    BoardDetailVo detail(Long boardId);

    Boolean updateStyle(BoardStyleDto dto);

    /**
     * Separate from detail and returns a BoardViewVo rather than a BoardDetailVo.
     */
    BoardViewVo viewDetail(Long boardId);
}
