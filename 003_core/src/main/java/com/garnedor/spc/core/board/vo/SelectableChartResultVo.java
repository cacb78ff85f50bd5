/*
 * Groups selectable charts under one analysis name, pairing a controlProjectName with a list of
 * SelectableChartVo; the list is stored and returned by reference and is null until set.
 */
package com.garnedor.spc.core.board.vo;

import java.util.List;

/**
 * 可选图表结构体
 */
public class SelectableChartResultVo {
    /**
     * 分析名称
     */
    private String controlProjectName;
    /**
     * 可选图表
     */
    private List<SelectableChartVo> chartList;

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    public List<SelectableChartVo> getChartList() {
        return chartList;
    }

    public void setChartList(List<SelectableChartVo> chartList) {
        this.chartList = chartList;
    }
}
