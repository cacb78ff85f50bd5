/*
 * Holds one indexed measurement plus the abnormal tags that rules attach to it. addTag records
 * each tag once in the paired abnormalTags and abnormalNum lists, whose positions line up, and
 * also writes it into the tags map. The list getters return copies, while getTags hands out the
 * live map.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分析节点（线程安全版）
 * 
 * 线程安全保证：
 * - 核心数据字段为final，构造后不可变
 * - 使用ConcurrentHashMap和synchronized保护异常信息列表
 * - 可以安全地用于并发环境中的异常检测
 */
public class AnalysisNode {
    private final int index;
    private final BigDecimal value;
    private List<String> abnormalTags;
    private List<String> abnormalNum;
    private Map<String, String> tags;

    public AnalysisNode(int index, BigDecimal value) {
        this.index = index;
        this.value = value;
        this.tags = new ConcurrentHashMap<>();
    }

    public synchronized void addTag(String tag, String num) {
        if (abnormalTags == null) {
            abnormalTags = new ArrayList<>(12);
            abnormalNum = new ArrayList<>(12);
        }

        // A repeated tag keeps its first number in the lists but overwrites the map:
        // addTag("A","1") then addTag("A","2") leaves abnormalNum [1] and tags {A=2}.
        if (!abnormalTags.contains(tag)) {
            abnormalTags.add(tag);
            abnormalNum.add(num);
        }
        tags.put(tag, num);
    }


    public int getIndex() { return index; }
    public BigDecimal getValue() { return value; }
    public synchronized List<String> getAbnormalTags() {
        return abnormalTags == null ?
                Collections.emptyList() :
                new ArrayList<>(abnormalTags);
    }

    public synchronized List<String> getAbnormalNum() {
        return abnormalNum == null ?
                Collections.emptyList() :
                new ArrayList<>(abnormalNum);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnalysisNode that = (AnalysisNode) o;
        // Identity is the index alone, so two nodes with the same index but different values or
        // tags are equal and hash alike.
        return index == that.index;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index);
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    /**
     * 清空异常信息
     * 
     * 线程安全：
     * - 使用synchronized保护
     * - 在多线程环境中安全地重置节点状态
     */
    public synchronized void clearAbnormalInfo() {
        // The lists are created only by the first addTag, so either may still be null here.
        if (this.abnormalTags != null) {
            this.abnormalTags.clear();
        }
        if (this.abnormalNum != null) {
            this.abnormalNum.clear();
        }
        this.tags.clear();
    }
}
