/*
 * Holds imported single-chart input as header names plus a list of SingleItem rows; both start
 * null, and the getters and setters pass the same list references.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.vo;

import java.util.List;

/**
 * 导入数据（表头 + 数据行），导入后缓存，分析时读取
 */
public class SingleImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 数据行
     */
    private List<SingleItem> rows;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<SingleItem> getRows() {
        return rows;
    }

    public void setRows(List<SingleItem> rows) {
        this.rows = rows;
    }
}
