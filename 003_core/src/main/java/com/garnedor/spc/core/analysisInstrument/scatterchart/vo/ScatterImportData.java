/*
 * Holds imported scatter data as header names plus a list of immutable ScatterItem points; the
 * lists themselves stay mutable, and both start null until set.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart.vo;

import java.util.List;

/**
 * 导入数据（表头 + 数据行），导入后缓存，分析时读取
 */
public class ScatterImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 数据行
     */
    private List<ScatterItem> rows;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<ScatterItem> getRows() {
        return rows;
    }

    public void setRows(List<ScatterItem> rows) {
        this.rows = rows;
    }
}
