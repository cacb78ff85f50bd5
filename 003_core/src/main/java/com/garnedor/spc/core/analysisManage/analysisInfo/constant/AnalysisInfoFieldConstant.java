/*
 * Chinese display labels for analysis-chart fields: specification limits, stage, subgroup size,
 * ten numbered variable slots, custom control limits, judgment, warning and data-source settings.
 * The trailing arrays pair the labels of the two charts shown together for each variable chart
 * type. They repeat the exact strings of the matching CHART_ constants rather than referencing
 * them, so changing one label without the other makes them disagree.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.constant;

/**
 * 分析图字段常量池
 */
public interface AnalysisInfoFieldConstant {

    /**
     * 控制图类型
     */
    String ANALYSIS_TYPE = "控制图类型";

    /**
     * USL
     */
    String USL = "USL";

    /**
     * SL
     */
    String SL = "SL";

    /**
     * LSL
     */
    String LSL = "LSL";

    /**
     * 过程阶段
     */
    String ANALYSIS_STAGE = "阶段";

    /**
     * 子组容量
     */
    String SUBGROUP_SIZE = "子组容量";

    /**
     * 说明
     */
    String EXPLANATION = "说明";

    /**
     * FIELD_1 through FIELD_10 form one series whose labels differ only in the trailing number,
     * counting from 1 to 10.
     */
    String FIELD_1 = "变量值1";

    String FIELD_2 = "变量值2";

    String FIELD_3 = "变量值3";

    String FIELD_4 = "变量值4";

    String FIELD_5 = "变量值5";

    String FIELD_6 = "变量值6";

    String FIELD_7 = "变量值7";

    String FIELD_8 = "变量值8";

    String FIELD_9 = "变量值9";

    /**
     * FIELD_10 ends the series; no label is defined past the tenth variable value.
     */
    String FIELD_10 = "变量值10";

    /**
     * 自定义UCL
     */
    String UCL = "自定义UCL";

    /**
     * 自定义CL
     */
    String CL ="自定义CL";

    /**
     * 自定义LCL
     */
    String LCL = "自定义LCL";

    /**
     * 判异规则组
     */
    String GROUP_NAME = "判异规则组";

    /**
     * 是否分别判异
     */
    String SEPARATE_JUDGMENT = "是否分别判异";

    /**
     * XBar图
     */
    String CHART_XBAR = "XBar图";

    /**
     * R图
     */
    String CHART_R = "R图";

    /**
     * S图
     */
    String CHART_S = "S图";

    /**
     * X图
     */
    String CHART_X = "X图";

    /**
     * MR图
     */
    String CHART_MR = "MR图";

    /**
     * X~图
     */
    String CHART_I = "X~图";

    /**
     * 告警用户
     */
    String WARN_OBJECT = "告警用户";

    /**
     * 数据源类型
     */
    String SOURCE_TYPE = "数据源类型";

    /**
     * 分组维度
     */
    String GROUP_DIMENSION = "分组维度";

    /**
     * 判异模式
     */
    String JUDGMENT_MODE = "判异模式";

    /**
     * 分析模式
     */
    String ANALYSIS_MODE = "分析模式";

    /**
     * 刷新间隔
     */
    String REFRESH_INTERVAL = "刷新间隔";

    /**
     * 最新点个数
     */
    String LATEST_POINT = "最新点个数";

    /**
     * 负责人
     */

    String CHARGE_PERSON = "负责人";

    /**
     * XBar图、R图
     */
    String[] XBAR_R = {"XBar图","R图"};

    /**
     * XBar图、S图
     */
    String[] XBAR_S = {"XBar图","S图"};

    /**
     * X~图、R图
     */
    String[] X_R = {"X~图","R图"};

    /**
     * X图、MR图
     */
    String[] X_MR = {"X图","MR图"};

}
