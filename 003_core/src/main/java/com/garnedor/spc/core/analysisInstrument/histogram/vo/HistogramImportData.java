/*
 * Holds imported histogram input as header names plus one list of BigDecimal values, so the
 * numbers stay exact instead of being held as doubles; both lists are null until set.
 */
package com.garnedor.spc.core.analysisInstrument.histogram.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 导入数据（表头 + 数据行），导入后缓存，分析时读取
 */
public class HistogramImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 数据值
     */
    private List<BigDecimal> values;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<BigDecimal> getValues() {
        return values;
    }

    public void setValues(List<BigDecimal> values) {
        this.values = values;
    }
}
