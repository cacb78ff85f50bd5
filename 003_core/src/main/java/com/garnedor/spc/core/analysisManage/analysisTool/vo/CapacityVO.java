/*
 * Holds overall and within-subgroup capability indices as string lists; the accessors store and
 * return the lists as given, without copying or checking them.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

import java.util.List;

/**
 * 过程能力返回值对象
 */
public class CapacityVO {

    /**
     * 总体过程能力指数
     */
    private List<String> capacityTotal;

    /**
     * 子组内过程能力指数
     */
    private List<String> capacityGroup;

    public List<String> getCapacityTotal() {
        return capacityTotal;
    }

    public void setCapacityTotal(List<String> capacityTotal) {
        this.capacityTotal = capacityTotal;
    }

    public List<String> getCapacityGroup() {
        return capacityGroup;
    }

    public void setCapacityGroup(List<String> capacityGroup) {
        this.capacityGroup = capacityGroup;
    }
}
