/*
 * Immutable value object for one Pareto chart entry: a defect label with its count and weight as
 * BigDecimal values. Since there are no setters, Jackson builds it only through the annotated
 * constructor.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class ParetoItem {

    private final String defect;

    private final BigDecimal count;

    private final BigDecimal weight;

    /**
     * The explicit JSON names bind to the final fields; under Jackson defaults a key missing from
     * the input leaves that field null.
     */
    @JsonCreator
    public ParetoItem(@JsonProperty("defect") String defect,
                      @JsonProperty("count") BigDecimal count,
                      @JsonProperty("weight") BigDecimal weight) {
        this.defect = defect;
        this.count = count;
        this.weight = weight;
    }

    public String getDefect() {
        return defect;
    }

    public BigDecimal getCount() {
        return count;
    }

    public BigDecimal getWeight() {
        return weight;
    }
}
