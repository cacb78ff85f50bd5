/*
 * Holds imported Pareto input as header names plus a list of ParetoItem rows; both lists are null
 * until set, and the getters return the stored lists themselves.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.vo;

import java.util.List;

/**
 * 导入数据（表头 + 数据行），导入后缓存，分析时读取
 */
public class ParetoImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 数据行
     */
    private List<ParetoItem> rows;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<ParetoItem> getRows() {
        return rows;
    }

    public void setRows(List<ParetoItem> rows) {
        this.rows = rows;
    }
}
