/*
 * Carries the chart limits, standard deviation and configured pattern entries that pattern
 * analyses read. init fills seven of the values from strings and treats null or blank input as an
 * absent value. stdDevList, chartType, ucl and patternList are set only through their setters.
 * Pattern.analyze streams patternList directly, while getParam returns its default when the list
 * is null.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto;

import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity.PatternEntity;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.math.BigDecimal;
import java.util.List;

public class AbnormalPatternDto {


    private BigDecimal cl;

    private BigDecimal stdDev;

    private List<BigDecimal> stdDevList;

    private BigDecimal usl;

    private BigDecimal lsl;

    private BigDecimal innerUcl;

    private BigDecimal innerLcl;

    private BigDecimal t;

    private String chartType;

    private BigDecimal ucl;


    /**
     * Each entry names a pattern and its parameters; only entries whose names match a registered
     * Pattern are analyzed.
     */
    private List<PatternEntity> patternList;


    public void init(String clStr,
                      String sigmaStr,
                      String uslStr,
                      String lslStr,
                      String innerUclStr,
                      String innerLclStr,
                      String tStr) {

        this.cl =  parse(clStr);
        // The sigma argument is stored as stdDev, not in stdDevList.
        this.stdDev = parse(sigmaStr);
        this.usl = parse(uslStr);
        this.lsl =  parse(lslStr);
        this.innerUcl = parse(innerUclStr);
        this.innerLcl = parse(innerLclStr);
        this.t = parse(tStr);

    }


    private BigDecimal parse(String value) {
        // Blank strings become null instead of going to Calc.getBigDecimal, so afterwards an empty
        // field looks the same as a missing one.
        return (value == null || value.trim().isEmpty()) ? null : Calc.getBigDecimal(value);
    }


    public BigDecimal getCl() {
        return cl;
    }

    public void setCl(BigDecimal cl) {
        this.cl = cl;
    }

    public BigDecimal getStdDev() {
        return stdDev;
    }

    public void setStdDev(BigDecimal stdDev) {
        this.stdDev = stdDev;
    }

    public BigDecimal getUsl() {
        return usl;
    }

    public void setUsl(BigDecimal usl) {
        this.usl = usl;
    }

    public BigDecimal getLsl() {
        return lsl;
    }

    public void setLsl(BigDecimal lsl) {
        this.lsl = lsl;
    }

    public BigDecimal getInnerUcl() {
        return innerUcl;
    }

    public void setInnerUcl(BigDecimal innerUcl) {
        this.innerUcl = innerUcl;
    }

    public BigDecimal getInnerLcl() {
        return innerLcl;
    }

    public void setInnerLcl(BigDecimal innerLcl) {
        this.innerLcl = innerLcl;
    }

    public BigDecimal getT() {
        return t;
    }

    public void setT(BigDecimal t) {
        this.t = t;
    }

    public List<PatternEntity> getPatternList() {
        return patternList;
    }

    public void setPatternList(List<PatternEntity> patternList) {
        this.patternList = patternList;
    }

    public List<BigDecimal> getStdDevList() {
        return stdDevList;
    }

    public void setStdDevList(List<BigDecimal> stdDevList) {
        this.stdDevList = stdDevList;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public BigDecimal getUcl() {
        return ucl;
    }

    public void setUcl(BigDecimal ucl) {
        this.ucl = ucl;
    }
}
