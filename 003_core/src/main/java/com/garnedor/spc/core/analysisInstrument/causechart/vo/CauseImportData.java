/*
 * Holds imported tabular data as a header list plus rows of string cells; nothing here ties a
 * row's length to the header count, so callers must check it.
 */
package com.garnedor.spc.core.analysisInstrument.causechart.vo;

import java.util.List;

/**
 * 导入数据（表头 + 数据行），导入后缓存，分析时读取
 */
public class CauseImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 数据行
     */
    private List<List<String>> rows;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<List<String>> getRows() {
        return rows;
    }

    public void setRows(List<List<String>> rows) {
        this.rows = rows;
    }
}
