/*
 * Carries one appraiser's agreement count: how many items were inspected, how many matched, the
 * percentage as preformatted text, and a CIResult interval.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

import com.garnedor.spc.formula.api.util.msa.dto.CIResult;

/**
 * 评价者与自身检查
 */
public class AssessmentAgreementVo {

    private String appraiser;

    /**
     * Boxed Integer, so it is null if never set, and nothing here enforces matched being at most
     * inspected.
     */
    private Integer inspected;

    private Integer matched;

    /**
     * Kept as text, separate from the counts. For example, 18 matched of 20 inspected would be 90
     * percent, but this class neither computes nor checks that.
     */
    private String percent;

    private CIResult ci;

    public String getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(String appraiser) {
        this.appraiser = appraiser;
    }

    public Integer getInspected() {
        return inspected;
    }

    public void setInspected(Integer inspected) {
        this.inspected = inspected;
    }

    public Integer getMatched() {
        return matched;
    }

    public void setMatched(Integer matched) {
        this.matched = matched;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public CIResult getCi() {
        return ci;
    }

    public void setCi(CIResult ci) {
        this.ci = ci;
    }
}
