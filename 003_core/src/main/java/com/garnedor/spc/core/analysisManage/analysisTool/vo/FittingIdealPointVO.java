/*
 * Holds paired x and y string lists of ideal fitting points; the accessors neither copy the lists
 * nor check that they have equal length.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

import java.util.List;

/**
 * 拟合理想点VO
 */
public class FittingIdealPointVO {
    private List<String> xIdealFitting;
    private List<String> yIdealFitting;

    public List<String> getxIdealFitting() {
        return xIdealFitting;
    }

    public void setxIdealFitting(List<String> xIdealFitting) {
        this.xIdealFitting = xIdealFitting;
    }

    public List<String> getyIdealFitting() {
        return yIdealFitting;
    }

    public void setyIdealFitting(List<String> yIdealFitting) {
        this.yIdealFitting = yIdealFitting;
    }
}
