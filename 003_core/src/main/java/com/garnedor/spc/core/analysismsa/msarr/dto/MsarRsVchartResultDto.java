/*
 * Holds one entry for the variance-component chart as four strings. With no declared constructor
 * it gets the default one, and every field stays null until set.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

/**
 * <p>
 * 方差分量图结果
 * </p>
 */
public class MsarRsVchartResultDto {

    /**
     * 贡献
     */
    private String contribute;

    /**
     * 研究变异
     */
    private String sv;

    /**
     * 公差
     */
    private String tolerance;

    /**
     * 过程
     */
    private String process;

    /**
     * Values are stored as text; number parsing falls to whoever reads them.
     */
    public String getContribute() {
        return contribute;
    }

    public void setContribute(String contribute) {
        this.contribute = contribute;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getTolerance() {
        return tolerance;
    }

    public void setTolerance(String tolerance) {
        this.tolerance = tolerance;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
