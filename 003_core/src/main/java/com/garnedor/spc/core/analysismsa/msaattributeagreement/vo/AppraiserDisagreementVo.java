/*
 * Groups disagreement results for one appraiser: the appraiser's name, a list of category labels
 * and a list of DisagreementItemVo rows, all set and read directly with no checks.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

import java.util.List;

/**
 * 重复性评定人误差
 */
public class AppraiserDisagreementVo {

    private String appraiser;

    /**
     * Both lists are stored by reference as given, so later changes the caller makes through the
     * same list object show up here.
     */
    private List<String> categories;

    private List<DisagreementItemVo> items;

    public String getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(String appraiser) {
        this.appraiser = appraiser;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<DisagreementItemVo> getItems() {
        return items;
    }

    public void setItems(List<DisagreementItemVo> items) {
        this.items = items;
    }
}
