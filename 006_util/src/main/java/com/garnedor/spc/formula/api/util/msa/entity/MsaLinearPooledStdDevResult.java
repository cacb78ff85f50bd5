/*
 * Holds a pooled standard deviation as a BigDecimal and a total degrees of freedom as an Integer,
 * both null until their setters are called.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;

/**
 * 综合标准差(合并)及总自由度
 */
public class MsaLinearPooledStdDevResult {
    private BigDecimal pooledStdDev;
    private Integer totalDf;

    public BigDecimal getPooledStdDev() {
        return pooledStdDev;
    }

    public void setPooledStdDev(BigDecimal pooledStdDev) {
        this.pooledStdDev = pooledStdDev;
    }

    public Integer getTotalDf() {
        return totalDf;
    }

    public void setTotalDf(Integer totalDf) {
        this.totalDf = totalDf;
    }
}
