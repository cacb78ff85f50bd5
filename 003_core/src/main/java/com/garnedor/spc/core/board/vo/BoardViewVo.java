/*
 * Describes a board for display: its ID, name, explanation, permission type, a style string and
 * the charts placed on it as BoardChartVo entries. The style is kept as raw text and is neither
 * parsed nor checked here.
 */
package com.garnedor.spc.core.board.vo;

import java.util.List;

/**
 * <p>
 * 大屏展示信息
 * </p>
 *
 */
public class BoardViewVo {
    /**
     * 大屏ID
     */
    private Long boardId;

    /**
     * 大屏名称
     */
    private String boardName;

    /**
     * 大屏说明
     */
    private String boardExplanation;
    /**
     * 权限类型
     */
    private String permissionType;
    /**
     * 样式
     */
    private String styleJson;
    /**
     * 图表列表
     */
    private List<BoardChartVo> chartList;

    public Long getBoardId() {
        return boardId;
    }

    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getBoardExplanation() {
        return boardExplanation;
    }

    public void setBoardExplanation(String boardExplanation) {
        this.boardExplanation = boardExplanation;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public String getStyleJson() {
        return styleJson;
    }

    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }

    /**
     * Returns the stored list itself, so callers that add or remove charts change this view; the
     * list is null rather than empty until set, so iterate only after a null check.
     */
    public List<BoardChartVo> getChartList() {
        return chartList;
    }

    public void setChartList(List<BoardChartVo> chartList) {
        this.chartList = chartList;
    }
}
