/*
 * Holds summary statistics as BigDecimal values and String-keyed maps: a grand mean, two mean
 * maps, a two-level mean map and four sums of squares. It only stores what callers set; every
 * field starts null and nothing ties the sums of squares to each other or to the means.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;
import java.util.Map;

public class GageRrAnovaBasicStatsResult {
    private BigDecimal grandMean;
    private Map<String, BigDecimal> partMeanMap;
    private Map<String, BigDecimal> operatorMeanMap;
    /**
     * Keyed by String at both levels; the getter returns the stored map itself rather than a copy,
     * so edits made through it change this result.
     */
    private Map<String, Map<String, BigDecimal>> partOperatorMeanMap;
    private BigDecimal ssPart;
    private BigDecimal ssOperator;
    private BigDecimal ssRepeatability;
    public BigDecimal getGrandMean() { return grandMean; }
    public void setGrandMean(BigDecimal grandMean) { this.grandMean = grandMean; }
    public Map<String, BigDecimal> getPartMeanMap() { return partMeanMap; }
    public void setPartMeanMap(Map<String, BigDecimal> partMeanMap) { this.partMeanMap = partMeanMap; }
    public Map<String, BigDecimal> getOperatorMeanMap() { return operatorMeanMap; }
    public void setOperatorMeanMap(Map<String, BigDecimal> operatorMeanMap) { this.operatorMeanMap = operatorMeanMap; }
    public Map<String, Map<String, BigDecimal>> getPartOperatorMeanMap() { return partOperatorMeanMap; }
    public void setPartOperatorMeanMap(Map<String, Map<String, BigDecimal>> partOperatorMeanMap) { this.partOperatorMeanMap = partOperatorMeanMap; }
    public BigDecimal getSsPart() { return ssPart; }
    public void setSsPart(BigDecimal ssPart) { this.ssPart = ssPart; }
    public BigDecimal getSsOperator() { return ssOperator; }
    public void setSsOperator(BigDecimal ssOperator) { this.ssOperator = ssOperator; }
    public BigDecimal getSsRepeatability() { return ssRepeatability; }
    public void setSsRepeatability(BigDecimal ssRepeatability) { this.ssRepeatability = ssRepeatability; }
    public BigDecimal getSsTotal() { return ssTotal; }
    public void setSsTotal(BigDecimal ssTotal) { this.ssTotal = ssTotal; }
    /**
     * Declared after its accessors; field position does not matter in Java, so the getter and
     * setter above still read and write it.
     */
    private BigDecimal ssTotal;

}
