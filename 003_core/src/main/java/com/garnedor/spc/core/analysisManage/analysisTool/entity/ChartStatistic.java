/*
 * Describes one point of a control chart together with the judgment rule that flagged it. It
 * records the point's number, its X and Y coordinates as text, whether it is abnormal or a
 * warning, and the rule's names, dictionary id, explanation key and explanation text. All fields
 * are plain values with accessors and no logic, and every flag and coordinate is stored as a
 * String rather than a boolean or number.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.entity;

/**
 * 图表统计的数据结构
 */
public class ChartStatistic {
    // 编号
    private int controlNumber;
    // X图异常点横坐标
    private String xControl;
    // X图异常点纵坐标
    private String yControl;
    // 是否异常
    private String isAbnormal;

    /**
     * Kept beside judgmentName as a separate value; nothing here fills one from the other.
     */
    private String judgmentRuleName;
    // 判异法则名称
    private String judgmentName;
    // 判异法则id
    private String ruleDictId;
    // 异常说明
    private String abnormalReason;
    // 是否预警
    private String isWarning;
    // 说明key信息
    private String ruleExplainKey;
    // 判异法则说明
    private String klmValue;

    public int getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(int controlNumber) {
        this.controlNumber = controlNumber;
    }

    /**
     * The lower-case x after get keeps the JavaBeans property name as xControl. Renaming it to
     * getXControl would change the property name that bean-based tools derive, and the same holds
     * for getyControl.
     */
    public String getxControl() {
        return xControl;
    }

    public void setxControl(String xControl) {
        this.xControl = xControl;
    }

    public String getyControl() {
        return yControl;
    }

    public void setyControl(String yControl) {
        this.yControl = yControl;
    }

    public String getIsAbnormal() {
        return isAbnormal;
    }

    public void setIsAbnormal(String isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public String getJudgmentName() {
        return judgmentName;
    }

    public void setJudgmentName(String judgmentName) {
        this.judgmentName = judgmentName;
    }

    public String getRuleDictId() {
        return ruleDictId;
    }

    public void setRuleDictId(String ruleDictId) {
        this.ruleDictId = ruleDictId;
    }

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        this.abnormalReason = abnormalReason;
    }

    public String getJudgmentRuleName() {
        return judgmentRuleName;
    }

    public void setJudgmentRuleName(String judgmentRuleName) {
        this.judgmentRuleName = judgmentRuleName;
    }

    public String getIsWarning() {
        return isWarning;
    }

    public void setIsWarning(String isWarning) {
        this.isWarning = isWarning;
    }

    public String getRuleExplainKey() {
        return ruleExplainKey;
    }

    public void setRuleExplainKey(String ruleExplainKey) {
        this.ruleExplainKey = ruleExplainKey;
    }

    public String getKlmValue() {
        return klmValue;
    }

    public void setKlmValue(String klmValue) {
        this.klmValue = klmValue;
    }
}
