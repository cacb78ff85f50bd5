/*
 * Carries parsed run chart import input: the header names for the part, operator, measurement and
 * trial columns, and the data rows as RunChartItem objects, both held by reference as given.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.vo;

import java.util.List;

/**
 * 运行图导入数据：表头(零件、操作者、测量值、试验次数)与数据行
 */
public class RunChartImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 数据行
     */
    private List<RunChartItem> rows;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<RunChartItem> getRows() {
        return rows;
    }

    public void setRows(List<RunChartItem> rows) {
        this.rows = rows;
    }
}
