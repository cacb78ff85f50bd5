/*
 * Holds four string lists of actual points, one of x values, one of y values and an upper and a
 * lower x list. Setters store the lists as given and nothing checks that their lengths match.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

import java.util.List;

/**
 * 拟合实际点VO
 */
public class FittingActualPointVO {
    private List<String> xRealityPoint;
    private List<String> yRealityPoint;
    private List<String> upperXRealityPoint;
    private List<String> lowerXRealityPoint;

    /**
     * The lowercase x after "get" keeps the derived property name as xRealityPoint; the same
     * applies to getyRealityPoint below.
     */
    public List<String> getxRealityPoint() {
        return xRealityPoint;
    }

    public void setxRealityPoint(List<String> xRealityPoint) {
        this.xRealityPoint = xRealityPoint;
    }

    public List<String> getyRealityPoint() {
        return yRealityPoint;
    }

    public void setyRealityPoint(List<String> yRealityPoint) {
        this.yRealityPoint = yRealityPoint;
    }

    public List<String> getUpperXRealityPoint() {
        return upperXRealityPoint;
    }

    public void setUpperXRealityPoint(List<String> upperXRealityPoint) {
        this.upperXRealityPoint = upperXRealityPoint;
    }

    public List<String> getLowerXRealityPoint() {
        return lowerXRealityPoint;
    }

    public void setLowerXRealityPoint(List<String> lowerXRealityPoint) {
        this.lowerXRealityPoint = lowerXRealityPoint;
    }
}
