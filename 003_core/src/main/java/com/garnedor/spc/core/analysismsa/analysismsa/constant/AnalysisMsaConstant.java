/*
 * String codes that stand for each MSA analysis method, "1" to "6", plus a key name for the method
 * type.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.constant;

public interface AnalysisMsaConstant {
    String ANALYSIS_MSA_TYPE = "analysis_msa_type";

    String ANALYSIS_MSA_TYPE_RR = "1";

    String ANALYSIS_MSA_TYPE_LINEAR = "2";

    String ANALYSIS_MSA_TYPE_TYPE1 = "3";

    String ANALYSIS_MSA_TYPE_RUN_CHART = "4";

    String ANALYSIS_MSA_TYPE_STABILITY = "5";

    String ANALYSIS_MSA_TYPE_ATTRIBUTE = "6";
}
