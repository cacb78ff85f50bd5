/*
 * Holds the string codes and limits shared by the custom board module: permission and
 * permission-object type codes, chart count limits, the dynamic source type, dictionary codes and
 * the board chart type codes that BoardChartTypeMappingConstant lists per analysis type. As
 * interface fields they are all implicitly public static final.
 */
package com.garnedor.spc.core.board.constant;

/**
 * 自定义看板模块 - 常量定义
 */
public interface BoardConstant {

    // ========== 权限类型 permission_type ==========
    String PERMISSION_TYPE_PUBLIC = "1";
    String PERMISSION_TYPE_CUSTOM = "2";

    // ========== 权限对象类型 permission_object_type ==========
    String OBJECT_TYPE_DEPT = "3";
    /**
     * Object type codes are not in declaration order: user is "0", role "1", dept "3".
     */
    String OBJECT_TYPE_USER = "0";
    String OBJECT_TYPE_ROLE = "1";

    // ========== 看板效能阈值 ==========
    int MAX_CHART_TOTAL = 10;     // 图表总数上限
    /**
     * The save endpoint's notes in BoardChartController state the same caps when binding charts:
     * total at most 10, dynamic at most 5.
     */
    int MAX_DYNAMIC_CHART = 5;    // 动态图数量上限

    // ========== 分析图来源类型 ==========
    String SOURCE_TYPE_DYNAMIC = "3";  // 3 代表动态分析图

    // ========== 数据字典 code ==========
    String PERMISSION_TYPE = "permission_type";
    /**
     * These are dictionary lookup keys, distinct from the code values they index.
     */
    String PERMISSION_OBJECT_TYPE = "permission_object_type";
    String BOARD_CHART_TYPE = "board_chart_type";

    // ========== 看板图表类型 board_chart_type ==========
    String CHART_TYPE_XBAR        = "1";
    String CHART_TYPE_R           = "2";
    String CHART_TYPE_X           = "3";
    String CHART_TYPE_MR          = "4";
    String CHART_TYPE_S           = "5";
    String CHART_TYPE_X_MEDIAN    = "6";
    String CHART_TYPE_NP          = "7";
    String CHART_TYPE_P           = "8";
    String CHART_TYPE_U           = "9";
    String CHART_TYPE_C           = "10";
    String CHART_TYPE_LANEY_P     = "11";
    /**
     * Codes 12 to 16 follow the control chart codes for xr, xs, xmr and x_r in
     * BoardChartTypeMappingConstant, and 14 also appears for every attribute type (p, np, c, u,
     * laneyP).
     */
    String CHART_TYPE_PROCESS_CAPABILITY       = "12";
    String CHART_TYPE_NORMALITY_TEST           = "13";
    String CHART_TYPE_BOX_PLOT                 = "14";
    String CHART_TYPE_LAST_25_SUBGROUPS        = "15";
    String CHART_TYPE_CAPABILITY_COMPARISON    = "16";
    String CHART_TYPE_BINOMIAL_PROBABILITY     = "17";
    String CHART_TYPE_EWMA         = "18";
    
}
