package com.garnedor.spc.core.analysisManage.analysisInfo.constant;

/**
 * 分析图表常量池
 */
public interface AnalysisInfoConstant {

    /**
     * 控制图表类型字典类型
     */
    String CONTROL_CHART_TYPE = "control_chart_type";

    /**
     * 图表类型字典类型
     */
    String CHART_TYPE = "chart_type";

    /**
     * 过程阶段
     */
    String ANALYSIS_STAGE = "analysis_stage";

    /**
     * 过程阶段字典类型
     */
    String ANALYSIS_STAGE_DICT = "analysis_stage";

    /**
     * 数据源方式
     */
    String ANALYSIS_DATA_SOURCE = "analysis_data_source";

    /**
     * 分析类型
     */
    String ANALYSIS_RECORD_TYPE = "analysis_type";

    /**
     * 分析模式字典类型
     */
    String ANALYSIS_MODE = "analysis_mode";

    /**
     * 时间单位字典类型
     */
    String INTERVAL_TYPE = "time_unit";

    /**
     * 数据源方式字典类型
     */
    String ANALYSIS_DATA_SOURCE_DICT = "analysis_data_source";

    /**
     * 分析数据状态字典类型
     */
    String ANALYSIS_DATA_STATUS = "analysis_data_status";


    /**
     * 分析状态字典类型
     */
    String ANALYSIS_STATUS = "analysis_status";

    /**
     * 统计量字典类型
     * XBar图、R图 XBar图、S图 X~图、R图
     */
    String FEATURE_TYPE = "feature_type";

    /**
     * 是否预警 字典类型
     */
    String IS_WARN = "yes_no";

    /**
     * 手工录入
     */
    String SOURCE_TYPE_IMPORT = "1";

    /**
     * 指标查询
     */
    String SOURCE_TYPE_SELECT = "2";

    /**
     * 周期采集
     */
    String SOURCE_TYPE_DYNAMIC = "3";

    /**
     * 秒
     */
    String TIME_UNIT_SECOND = "2";

    /**
     * 分钟
     */
    String TIME_UNIT_MINUTE = "3";

    /**
     * 小时
     */
    String TIME_UNIT_HOUR = "4";

    /**
     * 天
     */
    String TIME_UNIT_DAY = "5";

    /**
     * 告警对象指定用户
     */
    String WARN_OBJECT_TYPE_USER = "0";

    /**
     * 告警对象指定角色
     */
    String WARN_OBJECT_TYPE_ROLE = "1";

    /**
     * 告警对象指定责任人
     */
    String WARN_OBJECT_TYPE_CHARGE = "2";

    /**
     * 开启预警标识
     */
    String OPEN_WARNING = "1";

    /**
     * 告警内容
     */
    String WARNING_CONTENT = "分析图编码：%s\n控制项目：%s-%s\n" +
            "异常发生时间：%s\n共触发并告警%d条判异规则，详情如下：\n%s";

    /**
     * 告警标题
     */
    String WARNING_TITLE = "异常告警";

    /**
     * 告警内容跳转路径
     */
    String WARNING_CONTENT_URL ="/spc/analysisInfo?analysisId=%s&historyAnalysisId=%s";

    /**
     * 暂停中
     */
    String PAUSE_YES = "1";

    /**
     * 未暂停
     */
    String PAUSE_NO = "0";

    /**
     * 控制图表类型 - xbar图 - r图
     */
    String ANALYSIS_TYPE_XR = "xr";

    /**
     * 控制图表类型 - xbar图 - s图
     */
    String ANALYSIS_TYPE_XS = "xs";

    /**
     * 控制图表类型 - x~图 - r图
     */
    String ANALYSIS_TYPE_X_R = "x_r";

    /**
     * 控制图表类型 - x图 - mr图
     */
    String ANALYSIS_TYPE_XMR = "xmr";



    /**
     * 控制图表类型 - p图
     */
    String ANALYSIS_TYPE_P = "p";

    /**
     * 控制图表类型 - np图
     */
    String ANALYSIS_TYPE_NP = "np";

    /**
     * 控制图表类型 - c图
     */
    String ANALYSIS_TYPE_C = "c";

    /**
     * 控制图表类型 - u图
     */
    String ANALYSIS_TYPE_U = "u";

    /**
     * 控制图表类型 - laney p图
     */
    String ANALYSIS_TYPE_LANEYP = "laneyP";

    /**
     * 任务执行频率-执行一次
     */
    String JOB_EXE_ONCE = "once";
    /**
     * 操作位置
     */
    String OPERATE_ADDRESS = "操作位置";
    /**
     * 保存并分析
     */
    String SAVE_AND_ANALYSIS = "保存并分析";
    /**
     * 详情分析
     */
    String DETAIL_ANALYSIS = "详情分析";

    /**
     * 分析类型--新增
     */
    String ANALYSIS_TYPE_ADD = "1";
    /**
     * 分析类型--编辑
     */
    String ANALYSIS_TYPE_EDIT = "2";
    /**
     * 分析类型--筛选
     */
    String ANALYSIS_TYPE_SCREEN = "3";
    /**
     * 分析类型--续控
     */
    String ANALYSIS_TYPE_CONTINUE = "4";

    /**
     * 分析模式--筛选分析
     */
    String ANALYSIS_MODE_SCREEN = "1";
    /**
     * 分析模式--续控分析
     */
    String ANALYSIS_MODE_CONTINUE = "2";

    /**
     * 分析状态--未开始
     */
    String ANALYSIS_STATUS_NOT_START = "1";
    /**
     * 分析状态--分析中
     */
    String ANALYSIS_STATUS_PROCESSING = "2";
    /**
     * 分析状态--已结束
     */
    String ANALYSIS_STATUS_END = "3";

    /**
     * 分析状态--已暂停
     */
    String ANALYSIS_STATUS_PAUSE = "4";

    // 判异模式字典类型
    String JUDGMENT_MODE = "judgment_mode";


    // 是否修约字典类型
    String IS_ROUND = "yes_no";

    // 修约规则字典类型
    String ROUND_RULE = "round_rule";
}
