/*
 * MyBatis mapper for boards that adds one paged list query to the inherited Board CRUD.
 */
package com.garnedor.spc.core.board.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.board.dto.BoardQueryDto;
import com.garnedor.spc.core.board.model.Board;
import com.garnedor.spc.core.board.vo.BoardListVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BoardMapper extends HussarMapper<Board> {
    /**
     * MyBatis-Plus uses the Page argument for paging, and the query can reach the filter fields
     * under the name dto.
     */
    List<BoardListVo> listBoard(@Param("page") Page<BoardListVo> page, @Param("dto") BoardQueryDto dto);
}
