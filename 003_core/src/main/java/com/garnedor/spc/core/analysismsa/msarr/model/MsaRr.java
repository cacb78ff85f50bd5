/*
 * Maps one row of table SPC_MSA_RR through MyBatis-Plus annotations, each field bound to the
 * column named in its @TableField. It holds the analysis settings, which share names with
 * MsaRrParamDto, plus results such as the distinct-category count, variance, probabilities, ANOVA
 * variants and charts. All of these are kept as strings, so the table stores whatever text the
 * filling code produces. analysisMsaId links the row to an MSA analysis record. tType and rChart
 * each have two getter/setter pairs with different capitalization, and both pairs read and write
 * the same field.
 */
package com.garnedor.spc.core.analysismsa.msarr.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * g&r法实体
 * </p>
 */
@TableName("SPC_MSA_RR")
public class MsaRr implements BaseEntity {

    /**
     * Fixed serialization version; if instances are serialized, changing it makes earlier
     * serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主表PK
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "RR_ID", type = IdType.ASSIGN_ID)
    private Long rrId;

    /**
     * MSA分析主键
     */
    @ApiModelProperty(value = "MSA分析主键")
    @TableField("ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    /**
     * 模板类型（1、交叉 2、嵌套）
     */
    @ApiModelProperty(value = "模板类型（1、交叉 2、嵌套）")
    @TableField("TEMPLATE_TYPE")
    private String templateType;

    /**
     * 分析方法
     */
    @ApiModelProperty(value = "分析方法")
    @TableField("ANALYSIS_METHOD")
    private String analysisMethod;

    /**
     * 研究变异
     */
    @ApiModelProperty(value = "研究变异")
    @TableField("SV")
    private String sv;

    /**
     * 选定的Alpha
     */
    @ApiModelProperty(value = "选定的Alpha")
    @TableField("ALPHA")
    private String alpha;

    /**
     * 历史标准差
     */
    @ApiModelProperty(value = "历史标准差")
    @TableField("HISTORICAL_SD")
    private String historicalSd;

    /**
     * 是否使用历史标准差估计过程变异
     */
    @ApiModelProperty(value = "是否使用历史标准差估计过程变异")
    @TableField("IS_USE_HISTORICAL_SD")
    private String isUseHistoricalSd;

    /**
     * 规格上限
     */
    @ApiModelProperty(value = "规格上限")
    @TableField("USL")
    private String usl;

    /**
     * 规格下限
     */
    @ApiModelProperty(value = "规格下限")
    @TableField("LSL")
    private String lsl;

    /**
     * 规格上线-规格下限
     */
    @ApiModelProperty(value = "规格上线-规格下限")
    @TableField("T")
    private String t;

    /**
     * 过程公差方式
     */
    @ApiModelProperty(value = "过程公差方式")
    @TableField("T_TYPE")
    private String tType;

    /**
     * 是否包含置信区间
     */
    @ApiModelProperty(value = "是否包含置信区间")
    @TableField("IS_CONFIDENCE_INTERVAL")
    private String isConfidenceInterval;

    /**
     * 置信水平
     */
    @ApiModelProperty(value = "置信水平")
    @TableField("CONFIDENCE_LEVEL")
    private String confidenceLevel;

    /**
     * 置信区间类型
     */
    @ApiModelProperty(value = "置信区间类型")
    @TableField("CONFIDENCE_INTERVAL_TYPE")
    private String confidenceIntervalType;

    /**
     * （可区分的类别数）置信区间
     */
    @ApiModelProperty(value = "（可区分的类别数）置信区间")
    @TableField("NDC_CONFIDENCE_INTERVAL")
    private String ndcConfidenceInterval;

    /**
     * 可区分的类别数
     */
    @ApiModelProperty(value = "可区分的类别数")
    @TableField("NDC")
    private String ndc;

    /**
     * 总方差
     */
    @ApiModelProperty(value = "总方差")
    @TableField("TOTAL_VARIANCE")
    private String totalVariance;

    /**
     * 平均值
     */
    @ApiModelProperty(value = "平均值")
    @TableField("MEAN_MEAS")
    private String meanMeas;

    /**
     * 误分类概率
     */
    @ApiModelProperty(value = "误分类概率")
    @TableField("MIS_PROBABILITY")
    private String misProbability;

    /**
     * 联合概率
     */
    @ApiModelProperty(value = "联合概率")
    @TableField("JOINT_PROBABILITY")
    private String jointProbability;

    /**
     * 条件概率
     */
    @ApiModelProperty(value = "条件概率")
    @TableField("CONDITIONAL_PROBABILITY")
    private String conditionalProbability;

    /**
     * 包含交互作用的双因子方差分析
     */
    @ApiModelProperty(value = "包含交互作用的双因子方差分析")
    @TableField("TWO_WAY_ANOVA")
    private String twoWayAnova;

    /**
     * 不包含交互作用的双因子方差分析
     */
    @ApiModelProperty(value = "不包含交互作用的双因子方差分析")
    @TableField("EXCLUDE_TWO_WAY_ANOVA")
    private String excludeTwoWayAnova;

    /**
     * 单因子方差分析
     */
    @ApiModelProperty(value = "单因子方差分析")
    @TableField("SINGLE_WAY_ANOVA")
    private String singleWayAnova;

    /**
     * 方差分量
     */
    @ApiModelProperty(value = "方差分量")
    @TableField("VARIANCE_COMPONENT")
    private String varianceComponent;

    /**
     * 量具评估
     */
    @ApiModelProperty(value = "量具评估")
    @TableField("MEA_TOOL_EVALUATION")
    private String meaToolEvaluation;

    /**
     * 变异分量图
     */
    @ApiModelProperty(value = "变异分量图")
    @TableField("SV_CHART")
    private String svChart;

    /**
     * 测量值按部件图
     */
    @ApiModelProperty(value = "测量值按部件图")
    @TableField("MEA_COMPONENT_CHART")
    private String meaComponentChart;

    /**
     * 测量值按操作员图
     */
    @ApiModelProperty(value = "测量值按操作员图")
    @TableField("MEA_OPERATOR_CHART")
    private String meaOperatorChart;

    /**
     * R图
     */
    @ApiModelProperty(value = "R图")
    @TableField("R_CHART")
    private String rChart;

    /**
     * Xbar图
     */
    @ApiModelProperty(value = "Xbar图")
    @TableField("XBAR_CHART")
    private String xbarChart;

    /**
     * 交互作用图
     */
    @ApiModelProperty(value = "交互作用图")
    @TableField("INTERACTION_CHART")
    private String interactionChart;

    /**
     * 误分类概率数值计算
     */
    @ApiModelProperty(value = "误分类概率数值计算")
    @TableField("PROBABILITY_VALUE")
    private String probabilityValue;

    /**
     * 判定结论
     */
    @ApiModelProperty(value = "判定结论")
    @TableField("JUDGMENT_CONCLUSION")
    private String judgmentConclusion;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates a numeric id on insert when this is null, so a
     * new row can be saved without setting it; a value set here is kept.
     */
    public Long getRrId() {
        return rrId;
    }

    public void setRrId(Long rrId) {
        this.rrId = rrId;
    }

    /**
     * Nothing in this class checks that the referenced analysis exists; the link is only the
     * stored number.
     */
    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    /**
     * This and the following setting accessors use the same names as MsaRrParamDto, so values can
     * be moved between the two by matching names.
     */
    public String getAnalysisMethod() {
        return analysisMethod;
    }

    public void setAnalysisMethod(String analysisMethod) {
        this.analysisMethod = analysisMethod;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    /**
     * Text column; "0.25" and ".25" are stored as different values even if they mean the same
     * number.
     */
    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getHistoricalSd() {
        return historicalSd;
    }

    public void setHistoricalSd(String historicalSd) {
        this.historicalSd = historicalSd;
    }

    /**
     * A string flag persisted as-is; queries on it must match the exact text callers write.
     */
    public String getIsUseHistoricalSd() {
        return isUseHistoricalSd;
    }

    public void setIsUseHistoricalSd(String isUseHistoricalSd) {
        this.isUseHistoricalSd = isUseHistoricalSd;
    }

    /**
     * usl, lsl and t are separate columns; updating a limit does not recompute t, so all three
     * must be written together to stay consistent.
     */
    public String getUsl() {
        return usl;
    }

    public void setUsl(String usl) {
        this.usl = usl;
    }

    public String getLsl() {
        return lsl;
    }

    public void setLsl(String lsl) {
        this.lsl = lsl;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * Shares the tType field with gettType/settType below, so a value set through either pair is
     * seen by both.
     */
    public String getTType() {
        return tType;
    }

    public void setTType(String tType) {
        this.tType = tType;
    }

    /**
     * Stored as text like the other flags, and null when never set.
     */
    public String getIsConfidenceInterval() {
        return isConfidenceInterval;
    }

    public void setIsConfidenceInterval(String isConfidenceInterval) {
        this.isConfidenceInterval = isConfidenceInterval;
    }

    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public String getConfidenceIntervalType() {
        return confidenceIntervalType;
    }

    public void setConfidenceIntervalType(String confidenceIntervalType) {
        this.confidenceIntervalType = confidenceIntervalType;
    }

    /**
     * Kept in a column apart from ndc, so updating one does not touch the other.
     */
    public String getNdcConfidenceInterval() {
        return ndcConfidenceInterval;
    }

    public void setNdcConfidenceInterval(String ndcConfidenceInterval) {
        this.ndcConfidenceInterval = ndcConfidenceInterval;
    }

    public String getNdc() {
        return ndc;
    }

    public void setNdc(String ndc) {
        this.ndc = ndc;
    }

    /**
     * A string column; a computed variance must be formatted before it is stored and parsed again
     * when read.
     */
    public String getTotalVariance() {
        return totalVariance;
    }

    public void setTotalVariance(String totalVariance) {
        this.totalVariance = totalVariance;
    }

    /**
     * misProbability, jointProbability and conditionalProbability each have their own column; none
     * is derived from the others here.
     */
    public String getMisProbability() {
        return misProbability;
    }

    public void setMisProbability(String misProbability) {
        this.misProbability = misProbability;
    }

    public String getJointProbability() {
        return jointProbability;
    }

    public void setJointProbability(String jointProbability) {
        this.jointProbability = jointProbability;
    }

    public String getConditionalProbability() {
        return conditionalProbability;
    }

    public void setConditionalProbability(String conditionalProbability) {
        this.conditionalProbability = conditionalProbability;
    }

    /**
     * The with-interaction, without-interaction and single-factor ANOVA results are three
     * independent columns; which of them are filled depends on the code that saves the row.
     */
    public String getTwoWayAnova() {
        return twoWayAnova;
    }

    public void setTwoWayAnova(String twoWayAnova) {
        this.twoWayAnova = twoWayAnova;
    }

    public String getExcludeTwoWayAnova() {
        return excludeTwoWayAnova;
    }

    public void setExcludeTwoWayAnova(String excludeTwoWayAnova) {
        this.excludeTwoWayAnova = excludeTwoWayAnova;
    }

    /**
     * Whatever text is set here is written to VARIANCE_COMPONENT unchanged; this class imposes no
     * format on it.
     */
    public String getVarianceComponent() {
        return varianceComponent;
    }

    public void setVarianceComponent(String varianceComponent) {
        this.varianceComponent = varianceComponent;
    }

    public String getMeaToolEvaluation() {
        return meaToolEvaluation;
    }

    public void setMeaToolEvaluation(String meaToolEvaluation) {
        this.meaToolEvaluation = meaToolEvaluation;
    }

    /**
     * Each chart has its own string column, so saving a new chart means replacing that column's
     * whole value.
     */
    public String getSvChart() {
        return svChart;
    }

    public void setSvChart(String svChart) {
        this.svChart = svChart;
    }

    public String getMeaComponentChart() {
        return meaComponentChart;
    }

    public void setMeaComponentChart(String meaComponentChart) {
        this.meaComponentChart = meaComponentChart;
    }

    public String getMeaOperatorChart() {
        return meaOperatorChart;
    }

    public void setMeaOperatorChart(String meaOperatorChart) {
        this.meaOperatorChart = meaOperatorChart;
    }

    /**
     * Reads the same rChart field as getrChart/setrChart further down; the two pairs are
     * interchangeable.
     */
    public String getRChart() {
        return rChart;
    }

    public void setRChart(String rChart) {
        this.rChart = rChart;
    }

    public String getXbarChart() {
        return xbarChart;
    }

    public void setXbarChart(String xbarChart) {
        this.xbarChart = xbarChart;
    }

    /**
     * A string column, null until set like the other chart fields.
     */
    public String getInteractionChart() {
        return interactionChart;
    }

    public void setInteractionChart(String interactionChart) {
        this.interactionChart = interactionChart;
    }

    /**
     * Bound to column MEAN_MEAS even though its accessors sit apart from the other results.
     */
    public String getMeanMeas() {
        return meanMeas;
    }

    public void setMeanMeas(String meanMeas) {
        this.meanMeas = meanMeas;
    }

    public String getSingleWayAnova() {
        return singleWayAnova;
    }

    public void setSingleWayAnova(String singleWayAnova) {
        this.singleWayAnova = singleWayAnova;
    }

    /**
     * Second accessor pair for tType, named so the part after get/set matches the field name; it
     * and getTType/setTType act on one value.
     */
    public String gettType() {
        return tType;
    }

    public void settType(String tType) {
        this.tType = tType;
    }

    /**
     * Same field as getRChart/setRChart; setting through one pair overwrites what the other
     * returns.
     */
    public String getrChart() {
        return rChart;
    }

    public void setrChart(String rChart) {
        this.rChart = rChart;
    }

    /**
     * Separate from misProbability, so the two columns can hold different text for the same row.
     */
    public String getProbabilityValue() {
        return probabilityValue;
    }

    public void setProbabilityValue(String probabilityValue) {
        this.probabilityValue = probabilityValue;
    }

    /**
     * Stored as text with the crossed/nested codes "1" and "2", so comparisons must use strings.
     */
    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    /**
     * Persisted as whatever text is supplied; nothing here derives it from the stored results.
     */
    public String getJudgmentConclusion() {
        return judgmentConclusion;
    }

    public void setJudgmentConclusion(String judgmentConclusion) {
        this.judgmentConclusion = judgmentConclusion;
    }

}
