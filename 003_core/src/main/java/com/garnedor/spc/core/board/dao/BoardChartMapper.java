/*
 * MyBatis mapper for board chart rows. Besides the CRUD inherited from HussarMapper for
 * BoardChart, it declares four queries scoped to one board, and MyBatis binds each parameter in
 * the query under its @Param key.
 */
package com.garnedor.spc.core.board.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.board.model.BoardChart;
import com.garnedor.spc.core.board.vo.BoardChartVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BoardChartMapper extends HussarMapper<BoardChart> {
    List<BoardChartVo> listChartByBoardId(@Param("boardId") Long boardId);

    int countByBoardId(@Param("boardId") Long boardId);

    int countDynamicByBoardId(@Param("boardId") Long boardId, @Param("sourceType") String sourceType);

    /**
     * Returns an int count rather than a boolean, so callers decide whether a chart exists by
     * testing the result against zero.
     */
    int existsChart(@Param("boardId") Long boardId, @Param("analysisId") Long analysisId, @Param("boardChartType") String boardChartType);
}
