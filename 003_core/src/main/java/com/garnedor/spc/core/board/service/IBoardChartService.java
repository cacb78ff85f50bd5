/*
 * Service contract for charts on boards. On top of the generic BoardChart service operations, it
 * lists selectable charts, pages analyses, adds charts from a BoardChartAddDto and deletes charts
 * by id.
 */
package com.garnedor.spc.core.board.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.board.dto.AnalysisListQueryDto;
import com.garnedor.spc.core.board.dto.BoardChartAddDto;
import com.garnedor.spc.core.board.dto.BoardChartQueryDto;
import com.garnedor.spc.core.board.model.BoardChart;
import com.garnedor.spc.core.board.vo.AnalysisListItemVo;
import com.garnedor.spc.core.board.vo.SelectableChartResultVo;

import java.util.List;

public interface IBoardChartService extends HussarService<BoardChart> {
    SelectableChartResultVo querySelectableChartList(BoardChartQueryDto dto);

    IPage<AnalysisListItemVo> queryAnalysisList(AnalysisListQueryDto dto);

    Long save(BoardChartAddDto dto);

    /**
     * Takes a list so that several charts can be removed in one call, and reports the outcome as a
     * Boolean.
     */
    Boolean delete(List<Long> boardChartIds);
}
