package com.garnedor.spc.core.common.constant;

import com.garnedor.hussar.common.security.SecurityUser;

import java.time.format.DateTimeFormatter;

/**
 * 通用常量
 *
 */
public interface CommonConstant {

    /**
     * 是
     */
    String YES = "1";

    /**
     * 是标签
     */
    String YES_LABEL = "是";

    /**
     * 是国际化储存的key
     */
    String YES_LANG_KEY = "spc.yes";

    /**
     * 否
     */
    String NO = "0";

    /**
     * 否标签
     */
    String NO_LABEL = "否";

    /**
     * 否国际化储存的key
     */
    String NO_LANG_KEY = "spc.no";
    /**
     * 不合格项
     */
    String UNQUALIFIED = "1";
    /**
     * 缺陷项
     */
    String DEFECT = "2";
    /**
     * xbar-r
     */
    String X_BAR_R = "xr";
    /**
     * xmr
     */
    String X_MR = "xmr";

    /**
     * xbar-s
     */
    String X_BAR_S = "xs";

    /**
     * x_r
     */
    String X_R = "x_r";
    /**
     * 计量型 0
     */
    String METERING = "0";
    /**
     * 计数型 1
     */
    String COUNTING = "1";

    /**
     * np
     */
    String NP = "np";

    /**
     * p
     */
    String P = "p";

    /**
     * u
     */
    String U = "u";

    /**
     * c
     */
    String C = "c";

    /**
     * laneyP
     */
    String LANEY_P = "laneyP";

    /**
     * xbar-r: 1
     */
    String CHART_TYPE_X_BAR = "1";

    /**
     * 极差 2
     */
    String CHART_TYPE_R = "2";

    /**
     * 单值图 3
     */
    String CHART_TYPE_I = "3";

    /**
     * 移动极差 4
     */
    String CHART_TYPE_MR = "4";

    /**
     * xbar-s: 5
     */
    String CHART_TYPE_S = "5";

    /**
     * 样本极差 6
     */
    String CHART_TYPE_X = "6";

    /**
     * np : 7
     */
    String CHART_TYPE_NP = "7";

    /**
     * p: 8
     */
    String CHART_TYPE_P = "8";

    /**
     * u: 9
     */
    String CHART_TYPE_U = "9";

    /**
     * c
     */
    String CHART_TYPE_C = "10";

    /**
     * laneyP
     */
    String CHART_TYPE_LANEY_P = "11";

    /**
     * EWMA
     */
    String CHART_TYPE_EWMA = "18";


    /**
     * 正常
     */
    String NORMAL = "0";

    /**
     * 异常
     */
    String ABNORMALITY = "1";

    /**
     * 数据源类型-导入 excel等
     */
    String SOURCE_TYPE_IMPORT = "1";

    /**
     * 数据源类型-连接作业部的
     */
    String SOURCE_TYPE_SELECT = "2";

    /**
     * 数据源类型-配置动态数据表的
     */
    String SOURCE_TYPE_DYNAMIC = "3";

    /**
     * 数据字典的编码，时间单位
     */
    String TIME_UNIT = "time_unit";

    /**
     * 未开始
     */
    String ANALYSIS_STATUS_NOT_START = "1";

    /**
     * 进行中
     */
    String ANALYSIS_STATUS_RUNNING = "2";

    /**
     * 已完成
     */
    String ANALYSIS_STATUS_FINISH = "3";

    /**
     * 设置缓存过期时间2小时 单位：秒
     */
    long CACHE_EXPIRE_TWO_HOURS = 60 * 60 * 2;

    /**
     * 分布分析 导入
     */
    String CACHE_KEY_ANALYSIS_IMPORT = "analysisImport";


    /**
     * 单样本T检验 导入
     */
    String CACHE_ONE_SAMPLE_T_INSPECTION_IMPORT = "oneTInspectionImport";

    /**
     * 两样本T检验 导入
     */
    String CACHE_TWO_SAMPLE_T_INSPECTION_IMPORT = "twoTInspectionImport";

    /**
     * 仪器箱型图 导入
     */
    String CACHE_INSTRUMENT_BOXPLOT_IMPORT = "instrumentBoxplotImport";
    /**
     * 帕累托图 导入
     */
    String CACHE_PARETO_CHART_IMPORT = "paretoChartImport";
    /**
     * 单个图 导入
     */
    String CACHE_SINGLE_CHART_IMPORT = "singleChartImport";
    /**
     * 散点图 导入
     */
    String CACHE_SCATTER_CHART_IMPORT = "scatterChartImport";
    /**
     * 直方图 导入
     */
    String CACHE_HISTOGRAM_CHART_IMPORT = "histogramChartImport";
    /**
     * 因果图 导入
     */
    String CACHE_CAUSE_CHART_IMPORT = "causeChartImport";
    /**
     * 方差分析 导入
     */
    String CACHE_ONE_WAY_ANOVA_IMPORT = "oneWayAnovaImport";
    /**
     * 游程图 导入
     */
    String CACHE_RUN_CHART_IMPORT = "runChartImport";

    /**
     * 交叉法 导入
     */
    String CACHE_MSA_RR_CROSSING_IMPORT = "oneMsaRrCrossingImport";

    /**
     * 巢式 导入
     */
    String CACHE_MSA_RR_NESTED_IMPORT = "oneMsaRrNestedImport";

    /**
     * msa线性和偏倚 导入
     */
    String CACHE_MSA_LINEAR_BIAS_IMPORT = "msaLinearBiasImport";

    /**
     * msa一致性（稳定性分析） 导入
     */
    String CACHE_MSA_SYS_STABILITY_IMPORT = "msaSysStabilityImport";
    /**
     * msa1号量仪 导入
     */
    String CACHE_MSA_TYPE1_IMPORT = "msaType1Import";
    /**
     * msa属性一致性分析 导入
     */
    String ATTRIBUTE_AGREEMENT_IMPORT = "attributeAgreementImport";

    /**
     * 消息类型 --- 其他
     */
    final static Long MESSAGE_TYPE_OTHER = 4L;

    /**
     * 打开方式 新建页面显示
     */
    String OPEN_WAY_EXTERNAL = "1";

    /**
     * 打开方式 弹框显示
     */
    String OPEN_WAY_INTERNAL = "0";

    /**
     * 系统用户ID
     */
    Long SYS_USE_ID = 1450756958461300737L;

    /**
     * 系统用户
     */
    SecurityUser SYS_USER = new SecurityUser(){{
        // SYS_USE_ID must stay declared above SYS_USER. Interface fields are initialized in
        // textual order, and a boxed Long is not a compile-time constant. If SYS_USER came first,
        // setUserId would receive null. The double-brace block runs once, when the interface is
        // initialized. It builds an anonymous subclass of SecurityUser, so the instance's runtime
        // class is not SecurityUser itself. Every caller shares this one instance, and any later
        // setter call on it is seen by all readers.
        setUserId(CommonConstant.SYS_USE_ID);
        // This literal matches SYS_USE_NAME, declared below, and the two must be kept equal by
        // hand.
        setUserName("系统");
    }};

    /**
     * 系统用户名称
     */
    String SYS_USE_NAME = "系统";
    /**
     * 是否参与轮询 否
     */
    String IS_POLLING_NO = "0";
    /**
     * 是否参与轮询 是
     */
    String IS_POLLING_YES = "1";
    /**
     * 是否参与轮询 数据不足不进行处理
     */
    String IS_POLLING_DATA_DEFICIENT = "2";

    /**
     * 假设检验 分析类型 0：单样本T检验
     */
    String ONE_SAMPLE_T_TEST = "0";
    /**
     * 假设检验 分析类型 1：两样本T检验
     */
    String TWO_SAMPLE_T_TEST = "1";
    /**
     * 假设检验 分析类型 2：帕累托图
     */
    String PARETO_CHART = "2";
    /**
     * 假设检验 分析类型 3：单个图
     */
    String SINGLE_CHART = "3";
    /**
     * 假设检验 分析类型 4：方差分析
     */
    String VARIANCE_ANALYSIS = "4";
    /**
     * 假设检验 分析类型 5：箱线图比较
     */
    String COMPARE_BOXPLOT = "5";
    /**
     * 假设检验 分析类型 6：散点图
     */
    String SCATTER_CHART = "6";

    /**
     * 假设检验 分析类型 7：直方图
     */
    String HISTOGRAM_CHART = "7";

    /**
     * 假设检验 分析类型 8：因果图
     */
    String CAUSE_CHART = "8";

    /**
     * 单样本T检验 备择假设 小于
     */
    String ALTERNATIVE_HYPOTHESIS_MEAN_LESS = "1";
    /**
     * 单样本T检验 备择假设 不等于
     */
    String ALTERNATIVE_HYPOTHESIS_MEAN_NOT_EQUAL = "2";
    /**
     * 单样本T检验 备择假设  大于
     */
    String ALTERNATIVE_HYPOTHESIS_MEAN_MORE = "3";

    /**
     * 两样本T检验 备择假设 小于
     */
    String ALTERNATIVE_HYPOTHESIS_DIFF_LESS = "1";
    /**
     * 两样本T检验 备择假设 不等于
     */
    String ALTERNATIVE_HYPOTHESIS_DIFF_NOT_EQUAL = "2";
    /**
     * 两样本T检验 备择假设  大于
     */
    String ALTERNATIVE_HYPOTHESIS_DIFF_MORE = "3";
    /**
     * 默认字段字段值  字段存储为字段的子组
     */
    String FIELD_VALUE = "0";
    /**
     * 默认字段字段名称 字段存储为子组属性
     */
    String FIELD_NAME = "1";
    /**
     * 日期类型的格式化
     */
    DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * 失控判异 缺失值替换
     */
    String MISSING_GROUP_VALUE = "";
    /**
     * 工具分析 失败类型 标准数据行数不足20行报错
     */
    String ERROR_ONE = "1";
    /**
     * 工具分析 失败类型 所有子组的数据行数全部不足2行报错
     */
    String ERROR_TWO = "2";

    /**
     * 工具分析-运行状态 0：成功
     */
    String SUCCESS = "0";

    /**
     * 工具分析-分析状态 0：成功
     */
    String TOOL_ANALYSIS_STATUS_SUCCESS = "0";

    /**
     * 工具分析-分析状态 1：失败
     */
    String TOOL_ANALYSIS_STATUS_FAIL = "1";

    /**
     * 工具分析-分析状态 2：分析中
     */
    String TOOL_ANALYSIS_STATUS_ANALYZING = "2";
    /**
     * 至少有一项S线
     */
    String AT_LEAST_ONE_S_LINE = "0";
    /**
     * S≠T
     */
    String S_LINE_T = "1";
    /**
     * R图
     */
    String MSA_RR_CHART_TYPE_R = "2";
    /**
     * s图
     */
    String MSA_RR_CHART_TYPE_S = "3";
    /**
     * 箱型图
     */
    String MSA_RR_CHART_TYPE_BOXPLOT = "0";
    /**
     * 单个图
     */
    String MSA_RR_CHART_TYPE_SINGLE = "1";
    /**
     * 方差分析
     */
    String MSA_RR_VARIANCE_ANALYSIS = "0";
    /**
     * Xbar-R分析
     */
    String MSA_RR_XBAR_R_ANALYSIS = "1";
    /**
     * 不带交互项
     */
    String NOT_WITH_INTERACTION_ITEM = "0";
    /**
     * 带交互项
     */
    String WITH_OPERATOR_ITEM_AND_INTERACTION_ITEM = "1";
    /**
     * 不带操作人项
     */
    String NOT_WITH_OPERATOR_ITEM = "2";
    /**
     * 嵌套设计
     */
    String NESTED_DESIGN = "3";

    /**
     * 上限
     */
    String UPPER_LIMIT = "2";
    /**
     * 下限
     */
    String LOWER_LIMIT = "1";
    /**
     *  双侧
     */
    String BOTH_SIDES = "0";

    /**
     * 测量系统分析-1号量仪（MSA）：公差百分比估算方法 极差法
     */
    String ESTIMATION_METHOD_RANGE = "0";

    /**
     * 测量系统分析-1号量仪（MSA）：公差百分比估算方法 标准差法
     */
    String ESTIMATION_METHOD_STANDARD = "1";

    /**
     * 测量系统分析-1号量仪（MSA）：标准属性 标准值 已知
     */
    String STANDARD_ATTRIBUTE_KNOWN = "1";

    /**
     * 测量系统分析-1号量仪（MSA）：标准属性 标准值 未知
     */
    String STANDARD_ATTRIBUTE_UNKNOWN = "2";

    /**
     * 测量系统分析-1号量仪（MSA）：重复性和再现性的90%置信区间计算方法 计算
     */
    String CALCULATE = "1";

    /**
     * 测量系统分析-1号量仪（MSA）：重复性和再现性的90%置信区间计算方法 不计算
     */
    String NOT_CALCULATE = "2";

    /**
     * 测量系统分析-1号量仪（MSA）：有序
     */
    String ORDERED = "1";

    /**
     * 测量系统分析-1号量仪（MSA）：无序
     */
    String UNORDERED = "2";


    /**
     * 测量系统分析-1号量仪（MSA）：结果项中使用的准则 按百分比
     */
    String PERCENTAGE = "0";

    /**
     * 测量系统分析-1号量仪（MSA）：结果项中使用的准则 Kappa(Kendall)
     */
    String KAPPA_AND_KENDALL = "1";

    /**
     * 分组维度字段：子组容量
     */
    String GROUP_DIMENSION_SUBGROUP_SIZE = "subgroupSize";

    /**
     * 分组维度字段：检测时间
     */
    String GROUP_DIMENSION_DETECT_TIME = "detectTime";

    /**
     * 分组维度字段：检测员
     */
    String GROUP_DIMENSION_DETECTOR = "detector";

    /**
     * 分组维度字段：分组维度的自定义字段1
     */
    String GROUP_DIMENSION_FIELD1 = "field1";

    /**
     * 分组维度字段：分组维度的自定义字段2
     */
    String GROUP_DIMENSION_FIELD2 = "field2";

    /**
     * 分组维度字段：分组维度的自定义字段3
     */
    String GROUP_DIMENSION_FIELD3 = "field3";
    /**
     * 分组维度字段：分组维度的自定义字段4
     */
    String GROUP_DIMENSION_FIELD4 = "field4";

    /**
     * 分组维度字段：分组维度的自定义字段5
     */
    String GROUP_DIMENSION_FIELD5 = "field5";

    /**
     * 分组维度字段：分组维度的自定义字段6
     */
    String GROUP_DIMENSION_FIELD6 = "field6";

    /**
     * 分组维度字段：分组维度的自定义字段7
     */
    String GROUP_DIMENSION_FIELD7 = "field7";

    /**
     * 分组维度字段：分组维度的自定义字段8
     */
    String GROUP_DIMENSION_FIELD8 = "field8";

    /**
     * 分组维度字段：分组维度的自定义字段9
     */
    String GROUP_DIMENSION_FIELD9 = "field9";

    /**
     * 分组维度字段：分组维度的自定义字段10
     */
    String GROUP_DIMENSION_FIELD10 = "field10";

    /**
     * 类别判定模式 可重复判定
     */
    String JUDGMENT_MODE_Repeat = "1";

    /**
     * 类别判定模式 单次判定
     */
    String JUDGMENT_MODE_SINGLE = "2";

    /**
     * 相同子组容量
     */
    String SUBGROUP_SIZE_TYPE_SAME = "1";

    /**
     * 不同子组容量
     */
    String SUBGROUP_SIZE_TYPE_DIFFERENT = "2";
}
