/*
 * Carries parsed type 1 gauge study import input: the measurement column header and the values as
 * BigDecimal. Since blank rows stay in the list as null, positions match the source rows and every
 * consumer must handle null entries.
 */
package com.garnedor.spc.core.analysismsa.msatype1.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 类型1量具研究导入数据：表头(测量值列)与测量值, 空行为null
 */
public class Type1ImportData {

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 测量值
     */
    private List<BigDecimal> rows;

    public List<String> getHeaders() {
        return headers;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<BigDecimal> getRows() {
        return rows;
    }

    public void setRows(List<BigDecimal> rows) {
        this.rows = rows;
    }
}
