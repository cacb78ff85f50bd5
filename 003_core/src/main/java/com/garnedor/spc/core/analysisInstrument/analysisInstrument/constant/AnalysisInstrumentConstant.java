/*
 * Holds shared string constants for analysis instruments as interface fields.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.constant;

public interface AnalysisInstrumentConstant {

    /**
     * 分析工具类型
     */
    String ANALYSIS_TOOL_TYPE = "analysis_tool_type";
}
