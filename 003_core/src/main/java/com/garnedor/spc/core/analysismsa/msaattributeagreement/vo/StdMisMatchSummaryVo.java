/*
 * Describes one sample's mismatches against its standard value: the sample and standard labels
 * plus a list of MisMatchCategoryVo entries.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

import java.util.List;

/**
 * 与标准不匹配总结
 */
public class StdMisMatchSummaryVo {

    private String sample;

    private String standard;

    /**
     * The list is held by reference and stays null until set, so a reader gets null rather than an
     * empty list when no categories were given.
     */
    private List<MisMatchCategoryVo> categories;

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public List<MisMatchCategoryVo> getCategories() {
        return categories;
    }

    public void setCategories(List<MisMatchCategoryVo> categories) {
        this.categories = categories;
    }
}
