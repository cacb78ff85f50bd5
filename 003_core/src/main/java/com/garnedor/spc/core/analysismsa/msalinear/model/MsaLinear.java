/*
 * Maps one row of table SPC_MSA_LINEAR through MyBatis-Plus annotations: LINEAR_ID is the key and
 * ANALYSIS_MSA_ID links the row to its MSA analysis. Apart from these two Long ids, every column
 * is stored as a String, including point counts and computed statistics. Any formatting or parsing
 * of those values therefore happens outside this class. MsaLinearMapper and IMsaLinearService are
 * both typed on this entity.
 */
package com.garnedor.spc.core.analysismsa.msalinear.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

/**
 * <p>
 * 量具线性研究
 * </p>
 *
 */

@TableName("SPC_MSA_LINEAR")
public class MsaLinear implements BaseEntity {

    /**
     * 主键
     */
    @TableId(value = "LINEAR_ID")
    private Long linearId;

    /**
     * MSA分析ID
     */
    @TableField(value = "ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    /**
     * 评估方法
     */
    @TableField(value = "ESTIMATE_METHOD")
    private String estimateMethod;

    /**
     * 过程变差
     */
    @TableField(value = "PROCESS_VARIATION")
    private String processVariation;

    /**
     * 丢失部件数
     */
    @TableField(value = "IS_MISS_PART")
    private String isMissPart;

    /**
     * 参考值是否相同
     */
    @TableField(value = "IS_REFER_SAME")
    private String isReferSame;

    /**
     * 偏倚点数
     */
    @TableField(value = "BIAS_POINT")
    private String biasPoint;

    /**
     * 直线点数
     */
    @TableField(value = "BIAS_LINE")
    private String biasLine;

    /**
     * 量具偏倚
     */
    @TableField(value = "LINE_MEASURING")
    private String lineMeasuring;

    /**
     * 量具偏倚的标准误差(s)
     */
    @TableField(value = "S_VALUE")
    private String sValue;

    /**
     * 线性的值(R-sq%)
     */
    @TableField(value = "RSQ_VALUE")
    private String rsqValue;

    /**
     * 线性的值(K=线性*过程变差)
     */
    @TableField(value = "LINE")
    private String line;

    /**
     * 线性的值(%线性=线性/研究变差*100)
     */
    @TableField(value = "LINE_PERCENTAGE")
    private String linePercentage;

    /**
     * 量具偏倚值（%量具偏倚=偏倚/研究变差*100）
     */
    @TableField(value = "MEASURING_BIAS")
    private String measuringBias;

    /**
     * 百分数公差
     * (%T=偏倚/公差)
     * 或
     * (%过程形成=偏倚/研究变差*100)
     */
    @TableField(value = "VARIATION_PERCENTAGE")
    private String variationPercentage;


    public Long getLinearId() {
        return linearId;
    }

    public void setLinearId(Long linearId) {
        this.linearId = linearId;
    }

    /**
     * A Long here but a String in MsaLinearDto, so values moving between the two need parsing.
     */
    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getEstimateMethod() {
        return estimateMethod;
    }

    public void setEstimateMethod(String estimateMethod) {
        this.estimateMethod = estimateMethod;
    }

    public String getProcessVariation() {
        return processVariation;
    }

    public void setProcessVariation(String processVariation) {
        this.processVariation = processVariation;
    }

    /**
     * The bias point count and line point count are stored as Strings like the statistics, so
     * arithmetic on them needs parsing first.
     */
    public String getBiasPoint() {
        return biasPoint;
    }

    public void setBiasPoint(String biasPoint) {
        this.biasPoint = biasPoint;
    }

    public String getBiasLine() {
        return biasLine;
    }

    public void setBiasLine(String biasLine) {
        this.biasLine = biasLine;
    }

    /**
     * Named getsValue rather than getSValue, so bean introspection reads the property as sValue,
     * matching the field. A getSValue name would be read as SValue instead.
     */
    public String getsValue() {
        return sValue;
    }

    public void setsValue(String sValue) {
        this.sValue = sValue;
    }

    /**
     * R-sq% is held as text, so values must be parsed before comparing: as Strings, "9.5" compares
     * greater than "10.2".
     */
    public String getRsqValue() {
        return rsqValue;
    }

    public void setRsqValue(String rsqValue) {
        this.rsqValue = rsqValue;
    }

    /**
     * Per the column comment, K is linearity times process variation; for example, linearity 0.002
     * with process variation 6 gives 0.012.
     */
    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * Per the column comment, %linearity is linearity divided by study variation times 100; for
     * example, linearity 0.02 and study variation 0.5 give 4.
     */
    public String getLinePercentage() {
        return linePercentage;
    }

    public void setLinePercentage(String linePercentage) {
        this.linePercentage = linePercentage;
    }

    /**
     * Stored as a String, so whether it holds a flag or a count is up to the code that writes it.
     */
    public String getIsMissPart() {
        return isMissPart;
    }

    public void setIsMissPart(String isMissPart) {
        this.isMissPart = isMissPart;
    }

    public String getIsReferSame() {
        return isReferSame;
    }

    public void setIsReferSame(String isReferSame) {
        this.isReferSame = isReferSame;
    }

    public String getLineMeasuring() {
        return lineMeasuring;
    }

    public void setLineMeasuring(String lineMeasuring) {
        this.lineMeasuring = lineMeasuring;
    }

    /**
     * Per the column comment, %bias is bias divided by study variation times 100; for example,
     * bias 0.01 with study variation 0.5 gives 2.
     */
    public String getMeasuringBias() {
        return measuringBias;
    }

    public void setMeasuringBias(String measuringBias) {
        this.measuringBias = measuringBias;
    }

    /**
     * The column comment allows two formulas: bias divided by tolerance for %T, or bias divided by
     * study variation times 100. For example, bias 0.01 with tolerance 0.2 gives 0.05 for %T.
     */
    public String getVariationPercentage() {
        return variationPercentage;
    }

    public void setVariationPercentage(String variationPercentage) {
        this.variationPercentage = variationPercentage;
    }
}
