/*
 * Packages normal-plot output as up to five lists: theoretical quantiles, actual z-scores, a z
 * list, and upper and lower x lists. Two constructors fill either the first three or all five, and
 * setters can replace any list afterwards.
 */
package com.garnedor.spc.formula.api.util.quantity.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 正态图计算结果封装类。
 */
public class NormalPlotResult {
    private List<BigDecimal> theoreticalQuantiles;
    private List<BigDecimal> actualZScores;

    private List<BigDecimal> zList;

    private List<BigDecimal> upperXList;


    private List<BigDecimal> lowerXList;

    /**
     * The three-argument form leaves upperXList and lowerXList null, so callers reading those
     * getters must handle null when this constructor was used.
     */
    public NormalPlotResult(List<BigDecimal> theoreticalQuantiles, List<BigDecimal> actualZScores, List<BigDecimal> zList) {
        this.theoreticalQuantiles = theoreticalQuantiles;
        this.actualZScores = actualZScores;
        this.zList = zList;
    }

    /**
     * Every list is stored by reference with no copy or length check, so the five lists may differ
     * in size.
     */
    public NormalPlotResult(List<BigDecimal> theoreticalQuantiles, List<BigDecimal> actualZScores, List<BigDecimal> zList, List<BigDecimal> upperXList, List<BigDecimal> lowerXList) {
        this.theoreticalQuantiles = theoreticalQuantiles;
        this.actualZScores = actualZScores;
        this.zList = zList;
        this.upperXList = upperXList;
        this.lowerXList = lowerXList;
    }

    public List<BigDecimal> getTheoreticalQuantiles() {
        return theoreticalQuantiles;
    }

    public void setTheoreticalQuantiles(List<BigDecimal> theoreticalQuantiles) {
        this.theoreticalQuantiles = theoreticalQuantiles;
    }

    public List<BigDecimal> getActualZScores() {
        return actualZScores;
    }

    public void setActualZScores(List<BigDecimal> actualZScores) {
        this.actualZScores = actualZScores;
    }

    /**
     * The lower-case z after get and set mirrors the field name zList.
     */
    public List<BigDecimal> getzList() {
        return zList;
    }

    public void setzList(List<BigDecimal> zList) {
        this.zList = zList;
    }

    public List<BigDecimal> getUpperXList() {
        return upperXList;
    }

    public void setUpperXList(List<BigDecimal> upperXList) {
        this.upperXList = upperXList;
    }

    public List<BigDecimal> getLowerXList() {
        return lowerXList;
    }

    public void setLowerXList(List<BigDecimal> lowerXList) {
        this.lowerXList = lowerXList;
    }
}
