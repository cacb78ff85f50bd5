/*
 * MyBatis-Plus entity for the SPC_BOARD_CHART table; each row links one board to one analysis
 * chart. BOARD_ID holds a board key, while ANALYSIS_ID and ANALYSIS_CODE identify the analysis.
 * BOARD_ID, ANALYSIS_ID and BOARD_CHART_TYPE are the three values that
 * BoardChartMapper.existsChart checks together. The class implements BaseEntity rather than
 * extending HussarDelflagEntity as Board does.
 */
package com.garnedor.spc.core.board.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

@TableName("SPC_BOARD_CHART")
public class BoardChart implements BaseEntity {

    @TableId("BOARD_CHART_ID")
    private Long boardChartId;

    @TableField("BOARD_ID")
    private Long boardId;

    @TableField("ANALYSIS_ID")
    private Long analysisId;

    @TableField("ANALYSIS_CODE")
    private String analysisCode;

    @TableField("BOARD_CHART_TYPE")
    private String boardChartType;

    /**
     * Stored for each chart row, matching the single show-type field of BoardChartAddDto.
     */
    @TableField("CHART_SHOW_TYPE")
    private String chartShowType;

    /**
     * A String, unlike the other ids, which are Long; this class enforces no rule about how rows
     * are paired.
     */
    @TableField("CHART_PAIR_ID")
    private String chartPairId;


    public Long getBoardChartId() {
        return boardChartId;
    }
    public void setBoardChartId(Long boardChartId) {
        this.boardChartId = boardChartId;
    }
    public Long getBoardId() {
        return boardId;
    }
    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }
    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }
    public String getAnalysisCode() {
        return analysisCode;
    }
    public void setAnalysisCode(String analysisCode) {
        this.analysisCode = analysisCode;
    }

    public String getBoardChartType() {
        return boardChartType;
    }
    public void setBoardChartType(String boardChartType) {
        this.boardChartType = boardChartType;
    }

    public String getChartShowType() {
        return chartShowType;
    }
    public void setChartShowType(String chartShowType) {
        this.chartShowType = chartShowType;
    }

    public String getChartPairId() {
        return chartPairId;
    }
    public void setChartPairId(String chartPairId) {
        this.chartPairId = chartPairId;
    }


}
