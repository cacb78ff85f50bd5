/*
 * Defines a fixed catalogue of user-facing messages and labels for the statistical process control
 * features, where each constant pairs a lookup key under the "spc." prefix with default Chinese
 * text. The entries cover Excel template download and import for charts and measurement studies,
 * the validation errors raised while parsing those templates, analysis failures, and dashboard
 * (board) chart and permission checks. The enum never resolves a key itself: a caller reads
 * getKey() for a localized lookup and can fall back on getDefaultValue(). Some defaults carry
 * placeholders, either %s style for String.format or {0} style for java.text.MessageFormat, so the
 * caller must fill them with the matching formatter and argument count.
 */
package com.garnedor.spc.core.common.constant;

/**
 * Keys are written out per constant rather than derived from the constant name, and several differ
 * from it (MSA_RR_IMPORT_TEMPLATE uses spc.msaRrCrossingImportTemplate, EWMA_WEIGHT_RANGE uses
 * spc.weightRange, SPC_CONSTANT uses spc.constant), so code must go through getKey() instead of
 * building a key from name().
 */
public enum LangeTransactionEnum {

    /**
     * 模板导入文件
     */
    CONTROL_PROJECT_IMPORT_TEMPLATE("spc.controlProjectTemplate", "控制项目导入模板"),
    /**
     * Its default text is the same as that of IMPORT_FILE_IS_NOT_EXIST, but the keys differ, so a
     * translation added under one key does not reach callers of the other.
     */
    CONTROL_PROJECT_IMPORT_TEMPLATE_MESSAGE("spc.controlProjectTemplateMessage", "控制项目导入模板文件不存在"),

    SAVE_SUCCESS("spc.saveSuccess", "保存成功"),
    IMPORT_FAILED("spc.importFailed", "导入失败"),
    /**
     * The default is only the opening word of a row-number phrase; it reads as a full message only
     * when a row number and the text of CONTROL_PROJECT_ERROR_MESSAGE follow it.
     */
    ERROR_IN_LINE("spc.errorInLine", "第"),

    CONTROL_PROJECT_ERROR_MESSAGE("spc.controlProjectErrorMessage", "行数据错误：X-MR图子组容量必须为1"),
    CONTROL_PROJECT_DELETE_MESSAGE("spc.controlProjectDeleteMessage", "该控制项目已关联质控分析图，无法删除"),
    COPY("spc.copy", "复制"),
    JUDGMENT_RULE_GROUP_SAVE_MESSAGE("spc.judgmentRuleGroupSaveMessage", "判异规则组名称已存在"),
    DEFAULT_GROUP_ALREADY_MESSAGE("spc.defaultGroupAlreadyMessage", "已存在默认组"),
    UPDATE_DEFAULT_MESSAGE("spc.updateDefaultMessage", "修改默认状态成功"),
    DELETE_CONTROL_PROJECT_TYPE_MESSAGE("spc.deleteControlProjectTypeMessage", "存在子分类或控制项目，不允许删除"),
    /**
     * One %s argument is inserted in front of the fixed text, so String.format on the default with
     * "A" gives "A已存在".
     */
    IS_ALREADY_EXISTS("spc.isAlreadyExists", "%s已存在"),

    /**
     * A display label for the all-types choice rather than an error message.
     */
    ALL_TYPE("spc.allType", "全部"),

    /**
     * 导入计量型模板解析数据异常
     */
    IMPORT_MEASURE_EMPTY("spc.importMeasureEmpty", "Excel文件为空"),
    IMPORT_MEASURE_ROW_EMPTY("spc.importMeasureRowEmpty", "模板缺少必要行："),
    IMPORT_MEASURE_GROUP_EMPTY("spc.importMeasureGroupEmpty", "组别不允许为空"),
    IMPORT_MEASURE_GROUP_DUPLICATE("spc.importMeasureGroupDuplicate", "组别不允许存在重复值"),
    IMPORT_MEASURE_ATTRIBUTE("spc.importMeasureAttribute", "属性字段行不能位于检测样本行之后"),
    IMPORT_MEASURE_SAMPLE_SIZE("spc.importMeasureSampleSize", "样本数量不匹配！期望%s行，实际%n行"),
    /**
     * Takes one %s argument, the position of the missing attribute field;
     * String.format(defaultValue, 3) puts 3 into the sentence.
     */
    IMPORT_MEASURE_INCOMPLETE("spc.importMeasureIncomplete", "模板属性字段行不完整，缺少第%s个属性字段"),
    IMPORT_MEASURE_ATTRIBUTE_EMPTY("spc.importMeasureAttributeEmpty", "模板第%s行B列的属性别名为空"),
    IMPORT_MEASURE_DATA_EMPTY("spc.importMeasureDataEmpty", "未找到有效数据列（从C列开始）"),
    IMPORT_MEASURE_ATTRIBUTE_INDEX_OUT("spc.importMeasureAttributeIndexOut", "模板属性字段行不完整，处理第%s个属性时行索引越界"),
    IMPORT_MEASURE_SAMPLE_INDEX_OUT("spc.importMeasureSampleIndexOut", "模板样本行不完整，处理第%s个样本时行索引越界"),
    IMPORT_MEASURE_SAMPLE_SIZE_NOT("spc.importMeasureSampleSizeNot", "模板样本行不完整，处理第%s个样本时样本不足"),

    IMPORT_MEASURE_POINT("spc.importMeasurePoint", "计量型导入点位数量需要大于2"),
    IMPORT_MEASURE_COUNT_DETECT_EMPTY("spc.importMeasureCountDetectEmpty", "检测数量不允许为空"),
    IMPORT_MEASURE_COUNT_DETECT_EQUALS("spc.importMeasureCountDetectEquals", "模板检测数量与子组容量不同"),
    IMPORT_MEASURE_COUNT_DETECT_AFTER("spc.importMeasureCountDetectAfter", "属性字段行不能少于1行或位于检测值行之后"),
    IMPORT_MEASURE_COUNT_DETECT_ROW("spc.importMeasureCountDetectRow", "检测值行数不匹配！期望2行，实际%s行"),

    DOWNLOAD_MEASURE_TEMPLATE("spc.downloadMeasureTemplate", "计量型模板"),
    DOWNLOAD_SAMPLE("spc.downloadSample", "样本"),
    DOWNLOAD_DETECT_DATE("spc.downloadDetectDate", "检验日期"),
    DOWNLOAD_GROUP("spc.downloadGroup", "组别"),
    DOWNLOAD_ATTRIBUTE_FIELD("spc.downloadAttributeField", "属性字段"),
    DOWNLOAD_TESTING_SAMPLE("spc.downloadTestingSample", "检测样本"),

    DOWNLOAD_MEASURE_TEMPLATE_FAIL("spc.downloadMeasureTemplateFail", "计量型模板导出失败："),
    DOWNLOAD_MEASURE_TEMPLATE_ERROR("spc.downloadMeasureTemplateError", "计量型模板生成异常："),

    IMPORT_FAIL_TEMPLATE("spc.importFailTemplate", "不合格数计数型模板"),
    DOWNLOAD_UNQUALIFIED_COUNT("spc.downLoadUnqualifiedCount", "不合格数"),
    DOWNLOAD_DEFECT_COUNT("spc.downLoadDefectCount", "缺陷数计数型模板"),
    DOWNLOAD_DEFECT_QUANTITY("spc.downLoadDefectQuantity", "检测数量"),
    DOWNLOAD_MEASURED_VALUE("spc.downLoadMeasuredValue", "检测值"),
    DOWNLOAD_EXPORT_FAILED("spc.downLoadExportFailed", "导出失败："),
    DOWNLOAD_GENERATE_EXCEPTIONS("spc.downLoadGenerateExceptions", "生成异常："),
    /**
     * The default packs three labels into one string separated by '|'; if it is split with
     * String.split, the bar has to be escaped, because split takes a regular expression and a bare
     * '|' matches the empty string.
     */
    DOWNLOAD_COLUMN("spc.downLoadColumn", "检测数量|不合格数|缺陷数"),
    DEFECT_COUNT("spc.defectCount", "缺陷数"),
    IMPORT_MEASURED_VALUE_INDEX_OUT("spc.importMeasuredValueIndexOut", "模板检测值行不完整，处理第%s个检测值时行索引越界"),
    IMPORT_DEFECT_QUANTITY_EQUALS("spc.importDefectQuantityEquals", "检测数量行和不合格数行列数不一致，请检查模板"),
    IMPORT_FAIL_QUANTITY_MORE("spc.importFailQuantityMore", "检测数量不能小于不合格品数"),
    IMPORT_DEFECT_QUANTITY_MORE("spc.importDefectQuantityMore", "检测数量不能小于缺陷数"),

    IMPORT_FILE_NONE_DATA("spc.importFileNoneData", "无数据，请重新检查文件！"),
    IMPORT_FILE_IS_NOT_EXIST("spc.importFileIsNotExist", "控制项目导入模板文件不存在"),

    //模板导出失败
    DOWNLOAD_FAIL("spc.downloadFail", "模板导出失败"),

    ONE_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE("spc.oneSampleTInspectionImportTemplate", "单样本T检验导入模板"),
    TWO_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE("spc.twoSampleTInspectionImportTemplate", "双样本T检验导入模板"),
    ONE_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE_MESSAGE("spc.oneSampleTInspectionTemplateMessage", "单样本T检验导入模板文件不存在"),
    TWO_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE_MESSAGE("spc.twoSampleTInspectionTemplateMessage", "双样本T检验导入模板文件不存在"),
    ONE_T_INSPECTION_IMPORT_DATA_FORMAT_ERROR("spc.oneTInspectionImportDataFormatError", "第一列第%s行数据[%n]不是有效数值"),
    TWO_T_INSPECTION_IMPORT_DATA_FORMAT_ERROR("spc.twoTInspectionImportDataFormatError", "[%s]第%i行数据[%n]不是有效数值"),
    T_INSPECTION_IMPORT_SAMPLE_NAME_EMPTY_CHECK("spc.tInspectionImportSampleNameEmptyCheck", "样本名称不能为空"),
    T_INSPECTION_IMPORT_SAMPLE_NAME_EQUAL_CHECK("spc.tInspectionImportSampleNameEqualCheck", "样本名称不能重名"),
    COMPARE_BOXPLOT_IMPORT_TEMPLATE("spc.compareBoxplotImportTemplate", "比对箱线图导入模板"),
    COMPARE_BOXPLOT_IMPORT_TEMPLATE_MESSAGE("spc.compareBoxplotTemplateMessage", "比对箱线图导入模板文件不存在"),

    IMPORT_TOOL_BOXPLOT_INCOMPLETE("spc.importToolBoxplotIncomplete", "上传的Excel模板数据不完整，缺少必要行！"),
    FIELD_NAME_EMPTY("spc.fieldNameEmpty", "字段名为空！"),
    FIELD_NAME_CANNOT_SAMET_EMPTY("spc.fieldNameCannotSameEmpty", "字段名不能同时为空！"),
    CONTINUOUS_VARIABLE_NOT_EQUALS("spc.ContinuousVariableNotEquals", "连续变量与测量值字段名不一致！"),

    PARETO_IMPORT_TEMPLATE("spc.paretoImportTemplate", "帕累托图导入模板"),
    PARETO_IMPORT_TEMPLATE_NOT_FOUND("spc.paretoImportTemplateNotFound", "帕累托图导入模板文件不存在"),
    WEIGHT_PARETO_IMPORT_TEMPLATE("spc.weightParetoImportTemplate", "加权帕累托图导入模板"),
    WEIGHT_PARETO_IMPORT_TEMPLATE_NOT_FOUND("spc.weightParetoImportTemplateNotFound", "加权帕累托图导入模板文件不存在"),
    MISSING_PARAM("spc.missingParam", "缺少参数"),
    DATA_SOURCE_EMPTY("spc.dataSourceEmpty", "导入数据为空，请重新上传文件"),
    IMPORT_SHEET_EMPTY("spc.importSheetEmpty", "工作表为空"),
    IMPORT_ERRORS_PREFIX("spc.importErrorsPrefix", "导入模板存在以下错误，请修正："),
    /**
     * {0} and {1} are MessageFormat indices for row and column, so MessageFormat.format(text, 5,
     * 3) gives the message for row 5, column 3. MessageFormat formats numeric arguments with
     * grouping, so an Integer row of 1200 appears as 1,200 unless it is passed as a string.
     */
    IMPORT_ERROR_CELL("spc.importErrorCell", "第{0}行第{1}列数据格式错误；"),
    /**
     * Takes three MessageFormat arguments in order: row number, field label and the rejected raw
     * value. NEGATIVE_NUMBER_NOT_ALLOWED below uses the same three positions.
     */
    NUMBER_FORMAT_ERROR("spc.numberFormatError", "第 {0} 行[{1}]格式错误，应为非负数字：{2}"),
    NEGATIVE_NUMBER_NOT_ALLOWED("spc.negativeNumberNotAllowed", "第 {0} 行[{1}]不能为负数：{2}"),
    SINGLE_IMPORT_TEMPLATE_NOT_FOUND("spc.singleImportTemplateNotFound", "单值图导入模板文件不存在"),
    GROUPING_HEADER_MISSING("spc.groupingHeaderMissing", "分组变量缺失"),
    
    ONE_WAY_ANOVA_IMPORT_TEMPLATE("spc.oneWayAnovaImportTemplate", "单因子方差分析导入模板"),
    ONE_WAY_ANOVA_IMPORT_TEMPLATE_MESSAGE("spc.oneWayAnovaImportTemplateMessage", "单因子方差分析导入模板文件不存在"),
    ONE_WAY_ANOVA_ANALYSIS_FAIL_ONE("spc.oneWayAnovaAnalysisFailOne", "单因子方差分析失败"),
    ONE_WAY_ANOVA_ANALYSIS_FAIL_TWO("spc.oneWayAnovaAnalysisFailTwo", "无法分析：至少有一个因子水平的所有值相同"),
    /**
     * %s takes the column name; NEED_MORE_DATA below uses the same single-argument form.
     */
    NOT_ENOUGH_DATA("spc.notEnoughData", "%s列中没有足够的数据"),
    NEED_MORE_DATA("spc.needMoreData", "%s列预测因子必须具有一个以上可区分的值。"),
    IMPORT_PARETO_NO_VALID_DATA("spc.importParetoNoValidData", "Excel中至少需有一行同时填写“缺陷”和“计数”（加权图还需填写“权重”）。"),
    IMPORT_SINGLE_NO_MEASUREMENT_DATA("spc.importSingleNoMeasurementData", "Excel中至少需有一行填写“测量值”。"),
    /**
     * {0} is the position of the bad sample. The default ends with a full-width semicolon, like
     * IMPORT_ERROR_CELL, so several of these can be appended one after another behind
     * DATA_SOURCE_ERRORS_PREFIX.
     */
    DATA_SOURCE_ERROR("spc.dataSourceError", "第{0}条数据源样本值格式错误；"),
    DATA_SOURCE_ERRORS_PREFIX("spc.dataSourceErrorsPrefix", "选择数据源存在以下错误，请修正："),
    NO_VALID_ANALYSIS_DATA("spc.noValidAnalysisData", "无有效分析数据，请重新检查数据"),
    SINGLE_CHART_IMPORT_TEMPLATE("spc.singleChartImportTemplate", "单值图导入模板"),
    SCATTER_IMPORT_TEMPLATE("spc.scatterImportTemplate", "散点图导入模板"),
    SCATTER_IMPORT_TEMPLATE_NOT_FOUND("spc.scatterImportTemplateNotFound", "散点图导入模板文件不存在"),
    IMPORT_SCATTER_NO_VALID_DATA("spc.importScatterNoValidData", "Excel中至少需有一行同时填写\"X变量\"和\"Y变量\"。"),
    IMPORT_SCATTER_INSUFFICIENT_DATA("spc.importScatterInsufficientData", "请上传至少30条数据"),
    /**
     * {0} is the row number; IMPORT_SCATTER_INVALID_NUMBER and IMPORT_HISTOGRAM_INVALID_NUMBER
     * take the same single argument.
     */
    IMPORT_SCATTER_INCOMPLETE_ROW("spc.importScatterIncompleteRow", "第{0}行数据不完整，X变量和Y变量必须成对填写"),
    IMPORT_SCATTER_INVALID_NUMBER("spc.importScatterInvalidNumber", "第{0}行数据格式错误，X变量和Y变量必须是数值"),
    IMPORT_SCATTER_COLUMN_COUNT_ERROR("spc.importScatterColumnCountError", "导入的数据必须是两列"),
    
    HISTOGRAM_IMPORT_TEMPLATE("spc.histogramImportTemplate", "直方图导入模板"),
    HISTOGRAM_IMPORT_TEMPLATE_NOT_FOUND("spc.histogramImportTemplateNotFound", "直方图导入模板文件不存在"),
    IMPORT_HISTOGRAM_INVALID_NUMBER("spc.importHistogramInvalidNumber", "第{0}行数据格式错误，数据必须是数值"),
    IMPORT_HISTOGRAM_COLUMN_COUNT_ERROR("spc.importHistogramColumnCountError", "导入的数据必须是一列"),
    
    CAUSE_IMPORT_TEMPLATE("spc.causeImportTemplate", "鱼骨图导入模板"),
    CAUSE_IMPORT_TEMPLATE_NOT_FOUND("spc.causeImportTemplateNotFound", "鱼骨图导入模板文件不存在"),
    IMPORT_CAUSE_COLUMN_COUNT_ERROR("spc.importCauseColumnCountError", "导入的数据至少需要一列"),
    IMPORT_CAUSE_NO_VALID_DATA("spc.importCauseNoValidData", "Excel中至少需要一行有效数据"),
    /**
     * {0} is the header of the column that has no data below it.
     */
    IMPORT_CAUSE_EMPTY_COLUMN("spc.importCauseEmptyColumn", "列【{0}】下没有数据，请补充或删除该列"),
    ANALYSIS_FAIL("spc.analysisFailed", "SPC分析失败"),
    
    RUN_CHART_IMPORT_TEMPLATE("spc.runChartImportTemplate", "量具运行图导入模板"),
    RUN_CHART_IMPORT_TEMPLATE_NOT_FOUND("spc.runChartImportTemplateNotFound", "量具运行图导入模板文件不存在"),
    RUN_CHART_TRIAL_ORDER_MUST_BE_CONSISTENT("spc.runChartTrialOrderMustBeConsistent", "必须使用相同的一组数字来跨多个部件和操作员标识试验顺序"),
    /**
     * Takes four MessageFormat arguments in order: row, part, operator and the repeated trial
     * number.
     */
    RUN_CHART_DUPLICATE_TRIAL_ID("spc.runChartDuplicateTrialId", "第 {0} 行：部件“{1}”与操作员“{2}”的试验数“{3}”重复。部件和操作员内的多个试验必须具有可区分的ID"),
    IMPORT_TEMPLATE_HEADER_MISSING("spc.importTemplateHeaderMissing", "【数据导入失败】模板表头缺失，请核对后重新提交"),
    
    /**
     * The key and default text refer to the crossed design even though the constant name does not;
     * the nested design has its own MSA_RR_NESTED_IMPORT_TEMPLATE pair.
     */
    MSA_RR_IMPORT_TEMPLATE("spc.msaRrCrossingImportTemplate", "量具R&R研究(交叉)导入模板"),
    MSA_RR_IMPORT_TEMPLATE_MESSAGE("spc.msaRrCrossingImportTemplateMessage", "量具R&R研究(交叉)导入模板不存在"),
    MSA_RR_NESTED_IMPORT_TEMPLATE("spc.msaRrNestedImportTemplate", "量具R&R研究(嵌套)导入模板"),
    MSA_RR_NESTED_IMPORT_TEMPLATE_MESSAGE("spc.msaRrNestedImportTemplateMessage", "量具R&R研究(嵌套)导入模板不存在"),
    MSA_RR_IMPORT_ERROR_MSG("spc.msaRrCrossingErrorMsg", "设计不平衡，请检查模板数据！"),
    MSA_RR_NESTED_NO_REPEAT("spc.msaRrNestedNoRepeat", "没有任何重复，请检查模板数据！"),
    
    /**
     * The matching not-found message, MSA_LINEAR_IMPORT_TEMPLATE_NOT_FOUND, sits further down
     * among the SPC_ labels rather than next to this entry.
     */
    MSA_LINEAR_IMPORT_TEMPLATE("spc.msaLinearImportTemplate", "量具线性和偏倚研究导入模板"),
    
    
    TYPE1_IMPORT_TEMPLATE("spc.type1ImportTemplate", "类型1量具研究导入模板"),
    TYPE1_IMPORT_TEMPLATE_NOT_FOUND("spc.type1ImportTemplateNotFound", "类型1量具研究导入模板文件不存在"),
    TYPE1_IMPORT_DATA_TOO_FEW("spc.type1ImportDataTooFew", "测量值数小于10，该研究至少需要25个测量值"),
    /**
     * Takes four MessageFormat arguments in order: row, part number, the reference value already
     * recorded for that part and the conflicting current value.
     */
    MSA_REFERENCE_VALUE_DIFFERENT_TIP("spc.msaReferenceValueDifferentTip", "第{0}行：部件号{1}的参考值不一致，已存在值：{2}, 当前值：{3}。"),
    MSA_REFERENCE_VALUE_SAME("spc.msaReferenceValueSame", "特定部件的参考值必须相同："),
    
    SYS_STABILITY_IMPORT_TEMPLATE("spc.sysStabilityImportTemplate", "系统稳定性导入模板"),
    SYS_STABILITY_IMPORT_TEMPLATE_NOT_FOUND("spc.sysStabilityImportTemplateNotFound", "系统稳定性导入模板文件不存在"),
    SYS_STABILITY_GRAPH_NO_DATA("spc.sysStabilityGraphNoData", "不存在有效数据，因此无法创建图形"),
    RUN_CHART_OPERATOR_PART_INCOMPLETE("spc.runChartOperatorPartIncomplete", "每个操作员必须测量所有部件"),
    NO_DATA_AFTER_REMOVING_MISSING_ROWS("spc.noDataAfterRemovingMissingRows", "在删除含缺失值的行后没有留下数据"),
    
    /**
     * SPC_CONSTANT, SPC_SLOPE, SPC_AVERAGE, SPC_LINEAR and SPC_BIAS are short display labels
     * (constant, slope, average, linearity, bias) rather than error messages.
     */
    SPC_CONSTANT("spc.constant", "常量"),
    SPC_SLOPE("spc.slope", "斜率"),
    SPC_AVERAGE("spc.average", "平均"),
    MSA_LINEAR_IMPORT_TEMPLATE_NOT_FOUND("spc.msaLinearImportTemplateNotFound", "量具线性和偏倚研究导入模板文件不存在"),
    SPC_LINEAR("spc.linear", "线性"),
    SPC_BIAS("spc.bias", "偏倚"),
    
    ATTRIBUTE_AGREEMENT_TEMPLATE("spc.attributeAgreementTemplate", "属性分析导入模板"),
    ATTRIBUTE_AGREEMENT_TEMPLATE_NOT_FOUND("spc.attributeAgreementTemplateNotFound", "属性分析导入模板文件不存在"),
    ATTRIBUTE_AGREEMENT_STANDARD_DIFFERENT_TIP("spc.attributeAgreementStandardDifferentTip", "识别出相同样本的不同已知标准。相同样本的已知标准必须相同。"),
    ATTRIBUTE_AGREEMENT_EQUAL_NUMBER_TIP("spc.attributeAgreementEqualNumberTip", "必须由相等的检验员数和相等的检验员试验数评估每个样本"),
    /**
     * {0} is the name of the column with missing data.
     */
    ATTRIBUTE_AGREEMENT_MISSING_TIP("spc.attributeAgreementMissingTip", "{0}列缺失数据。"),
    ATTRIBUTE_AGREEMENT_STANDARD_EMPTY_TIP("spc.attributeAgreementStandardEmptyTip", "标准列为空。"),
    ATTRIBUTE_AGREEMENT_OVERALL("spc.attributeAgreementOverall", "整体"),
    
    SPC_DETECT_TIME("spc.detectTime", "检测时间"),
    SPC_DETECTOR_NAME("spc.detectorName", "检测人员"),
    SPC_SAMPLE_VALUE("spc.sampleValue", "样本值"),
    SPC_DATA_SOURCE("spc.dataSource", "数据来源"),
    SPC_ROW_DATA_EXPORT_FAIL("spc.RowDataExportFail", "原始数据导出失败"),
    
    // ===== 看板图表相关 =====
    BOARD_CHART_NOT_FOUND_BY_CODE("spc.boardChartNotFoundByCode", "未根据该分析图编码查询到可选图表"),
    BOARD_CHART_ANALYSIS_NOT_STARTED("spc.boardChartAnalysisNotStarted", "该分析图尚未分析，没有可选图表"),
    BOARD_CHART_ALL_ADDED("spc.boardChartAllAdded", "该分析图的可选图表已全部添加"),
    /**
     * The default names the three required request fields literally, so renaming those fields
     * elsewhere leaves this text unchanged.
     */
    BOARD_CHART_PARAM_INCOMPLETE("spc.boardChartParamIncomplete", "参数不完整，boardId/analysisId/boardChartType 均不能为空"),
    BOARD_NOT_EXISTS("spc.boardNotExists", "看板不存在或已删除"),
    ANALYSIS_NOT_EXISTS("spc.analysisNotExists", "分析图不存在或已删除"),
    BOARD_CHART_TYPE_NOT_SUPPORTED("spc.boardChartTypeNotSupported", "当前分析图不支持添加该看板图类型"),
    /**
     * {0} is the chart limit; MessageFormat.format(text, 6) reads as "at most 6 charts per board".
     * BOARD_MAX_DYNAMIC_CHART_LIMIT takes its own limit the same way.
     */
    BOARD_MAX_CHART_LIMIT("spc.boardMaxChartLimit", "看板最多添加{0}个图表"),
    BOARD_MAX_DYNAMIC_CHART_LIMIT("spc.boardMaxDynamicChartLimit", "动态分析图最多添加{0}个"),
    BOARD_CHART_ALREADY_EXISTS("spc.boardChartAlreadyExists", "图表已全部添加，请勿重复添加"),
    BOARD_CHART_RECORD_NOT_EXISTS("spc.boardChartRecordNotExists", "图表绑定记录不存在"),
    BOARD_CHART_ANALYSIS_NOT_EXISTS("spc.boardChartAnalysisNotExists", "对应分析图不存在"),
    BOARD_NAME_CANT_BE_EMPTY("spc.boardNameCantBeEmpty", "看板名称不能为空"),
    PERMISSION_TYPE_CANT_BE_EMPTY("spc.permissionTypeCantBeEmpty", "权限类型不能为空"),
    BOARD_ID_CANT_BE_EMPTY("spc.boardIdCantBeEmpty", "看板ID不能为空"),
    CUSTOM_PERMISSION_TARGET_REQUIRED("spc.customPermissionTargetRequired", "自定义权限必须选择具体的部门、人员或角色"),
    CUSTOM_PERMISSION_UNFILLED("spc.customPermissionUnfilled", "自定义权限存在未填写完整的权限对象"),
    /**
     * The default states the accepted EWMA weight range: greater than 0 and at most 1, so 1 is
     * accepted and 0 is not.
     */
    EWMA_WEIGHT_RANGE("spc.weightRange", "权重必须大于0小于等于1"),
    EWMA_RECALCULATION("spc.ewmaRecalculation", "当前分析类型不支持EWMA重算"),
    /**
     * The semicolon after this constant closes the constant list; a new message goes before it,
     * separated by a comma, because the fields and constructor must come after the list.
     */
    EWMA_RESULT_NOT_HAVE("spc.ewmaResultNotHave", "未生成EWMA控制图结果");

    /**
     * 国际化key
     */
    private String key;

    /**
     * 默认值
     */
    private String defaultValue;



    /**
     * Enum constructors are implicitly private, so the constants above are the only instances;
     * both values are stored exactly as given, with no check for null or blank text.
     */
    LangeTransactionEnum(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the key exactly as written, including the few that break the lower-camel pattern,
     * such as spc.ContinuousVariableNotEquals and spc.RowDataExportFail.
     */
    public String getKey() {
        return key;
    }

    /**
     * Each constant is a single instance shared by the whole JVM, so a call here changes the key
     * for every later caller of this constant, not only for the code that made the call.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the raw default text with any %s or {0} placeholders still unfilled.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Like setKey, this changes the shared constant, so every later caller sees the new default
     * text.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
