/*
 * Immutable holder for one point in a window: its index, its isBeyond flag and which side it falls
 * on.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto;

public class WindowPoint {
    private final int index;
    private final boolean isBeyond;
    private final Boolean side; // true=上方, false=下方, null=无效

    public WindowPoint(int index, boolean isBeyond, Boolean side) {
        this.index = index;
        this.isBeyond = isBeyond;
        this.side = side;
    }

    // Getters
    public int getIndex() { return index; }
    public boolean isBeyond() { return isBeyond; }
    public Boolean getSide() { return side; }
}
