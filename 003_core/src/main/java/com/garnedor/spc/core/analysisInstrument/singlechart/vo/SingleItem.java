/*
 * Pairs one measured value with the grouping values that label it, in final fields with no
 * setters. The @JsonCreator constructor lets Jackson build it from the keys measurementValue and
 * groupingValues, and a missing key leaves that field null.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

public class SingleItem {

    private final BigDecimal measurementValue;

    private final List<String> groupingValues;

    @JsonCreator
    public SingleItem(@JsonProperty("measurementValue") BigDecimal measurementValue,
                      @JsonProperty("groupingValues") List<String> groupingValues) {
        this.measurementValue = measurementValue;
        this.groupingValues = groupingValues;
    }

    public BigDecimal getMeasurementValue() {
        return measurementValue;
    }

    /**
     * Returns the list that was passed to the constructor, not a copy.
     */
    public List<String> getGroupingValues() {
        return groupingValues;
    }
}
