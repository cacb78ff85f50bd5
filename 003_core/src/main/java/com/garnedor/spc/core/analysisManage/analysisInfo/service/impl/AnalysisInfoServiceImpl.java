/*
 * Implements the analysis-chart service. It stores chart configurations together with their rule
 * groups, rules, warn objects and data rows, imports measure and count spreadsheets, and prepares
 * and starts the statistical analysis. Spreadsheet imports parse the rows, upload the file as an
 * attachment and cache the rows for two hours under 'analysisImport' plus the attachment id; the
 * save and update paths read them back through the same file id. analysisMethod either hands rows
 * to the asynchronous analysis service or registers a scheduler job. For source type 3 the rows
 * come from the data pool through the chart's lastSort cursor, which updateDynamicGroupAccumulate
 * advances and persists. Results live in relational tables for the current run and as Mongo
 * snapshots (HistoryAnalysis, HistoryResult, chunked HistoryDataSource) keyed by the chart's
 * historyAnalysisId, while edits are diffed against stored settings into operation-log entries.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.job.service.IJobApiService;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.adapter.organUser.service.IOrganUserApiService;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AbnormalDataMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AbnormalDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AsyncAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BinomialProbabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.FieldTypeCompareService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.FilterFieldInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.groupAccumulate.service.IGroupAccumulateService;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.baseManage.baseConfig.service.IBaseConfigService;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.board.service.IBoardChartService;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.common.config.SpcProperties;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.service.IMessageSendService;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.context.OperateLogContextBuilder;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.service.OperateLogService;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.general.dict.vo.DicVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.constant.AnalysisInfoFieldConstant;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.common.util.DataRoundingUtil;
import com.garnedor.spc.core.operatelog.util.DiffUtil;
import com.garnedor.spc.core.operatelog.vo.ChangeValue;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import java.util.Objects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import com.alibaba.excel.EasyExcel;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.util.ImportUtil;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import javax.servlet.http.HttpServletResponse;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.ImportVo;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import java.io.InputStream;
import java.util.Comparator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.util.StringUtils;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoQueryDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.board.model.BoardChart;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.analysisDataSource.model.HistoryDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalSnapshotDocument;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FieldTypeCompareEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FilterFieldInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryAnalysis;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryResult;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;
import com.garnedor.spc.core.baseManage.baseConfig.dto.BaseConfigDto;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProcessVariableVo;
import com.garnedor.spc.core.common.util.CommonUtils;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCopyVo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.vo.UserVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisBaseDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataJudgmentVo;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.ChartStatisticVo;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RuleDictVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import com.garnedor.hussar.support.job.core.enums.ExecuteType;
import com.garnedor.hussar.support.job.core.enums.ProcessorType;
import com.garnedor.hussar.support.job.core.enums.TimeExpressionType;
import com.garnedor.spc.adapter.job.dto.JobInfoApiDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.groupAccumulate.constant.GroupDimensionConstant;
import com.garnedor.spc.core.common.dto.SpcMessageDto;
import java.math.BigDecimal;
import java.math.RoundingMode;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.BasicStatisticDataDto;
import org.springframework.data.mongodb.core.query.Update;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCountVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.EwmaAnalysisResultVo;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import com.garnedor.spc.core.operatelog.model.OperateLog;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import org.springframework.data.domain.Sort;
import com.alibaba.fastjson.JSON;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.alibaba.fastjson.JSONArray;
import com.garnedor.spc.core.board.vo.BoardChartResultVo;
import com.garnedor.spc.core.board.vo.BoardChartVo;
import java.util.Locale;
import org.springframework.context.i18n.LocaleContextHolder;
import com.garnedor.spc.core.common.dto.TimeBody;
import com.garnedor.spc.core.common.util.TimeFlagTransferUtil;
import com.garnedor.spc.core.dataPool.dto.FieldBody;
import java.util.Collection;

/**
 * <p>
 * 分析信息主表 服务实现类
 * </p>
 */
@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {
    /**
     * Largest number of rows serialised into one HistoryDataSource Mongo document. For example,
     * 12,001 rows become three chunks of 5000, 5000 and 2001 rows with ids historyId_1,
     * historyId_2 and historyId_3, and readers concatenate them again by chunkIndex.
     */
    private static final int HISTORY_DATA_SOURCE_CHUNK_MAX_COUNT = 5000;
    /**
     * Mapper for the custom SQL beyond the inherited CRUD: the per-prefix maximum code lookup, the
     * paged and unpaged chart lists, the form query, the control-project path lookup and the
     * physical delete by ids.
     */
    @Resource
    private AnalysisInfoMapper analysisInfoMapper;

    /**
     * 关联规则配置表服务
     */
    @Resource
    private IRelationRuleService relationRuleService;

    /**
     * 规则组配置表服务
     */
    @Resource
    private IRelationRuleGroupService relationRuleGroupService;

    /**
     * 预警对象接口
     */
    @Resource
    private IRelationWarnObjectService relationWarnObjectService;

    /**
     * 分析用数据源接口
     */
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;

    /**
     * Supplies the process variables configured for a control project. getFilterFieldList turns
     * each of them into a filter field with field type 2, after the fixed filter fields.
     */
    @Autowired
    private IBaseConfigService baseConfigService;

    /**
     * Source of the fixed filter fields, which getFilterFieldList returns first and marks with
     * field type 1.
     */
    @Resource
    private FilterFieldInfoService filterFieldInfoService;

    /**
     * Holds, for each field type, the comma-separated list of compare operators allowed for it;
     * setCompares reads this list to pick dictionary entries.
     */
    @Resource
    private FieldTypeCompareService fieldTypeCompareService;

    /**
     * Dictionary client used to turn stored codes such as chart type, stage, status and rounding
     * rule into display labels in the list and form queries.
     */
    @Resource
    private IDictAPIService dictApiService;

    /**
     * Process variables describe the field1..field10 columns. Their display names label template
     * rows, map imported attribute rows to entity fields, and name changed fields in the operation
     * log.
     */
    @Resource
    private IProcessVariableService processVariableService;

    /**
     * 附件管理API服务
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;
    /**
     * Key-value system settings. This class reads virtual_sub_group_size and decimal_num and
     * parses each with Integer.parseInt, so both must hold plain integers.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;
    /**
     * Mongo access for the history snapshots HistoryAnalysis, HistoryResult and HistoryDataSource,
     * and for abnormal snapshots; all of them are keyed by or filtered on the history analysis id.
     */
    @Resource
    private MongoTemplate mongoTemplate;
    /**
     * Control data holds one row per chart type of an analysis, with limits, judgment results and
     * per-point analysis results as JSON; this service also computes the EWMA chart in
     * ewmaAnalysis.
     */
    @Resource
    private ControlDataService controlDataService;
    /**
     * Change records are saved from the current snapshot by saveChangeAnalysisRecord and removed,
     * together with their history ids, when a chart is deleted.
     */
    @Resource
    private IChangeAnalysisRecordService changeAnalysisRecordService;
    /**
     * Process capability results, written and cleared only for charts whose data type is "0".
     */
    @Resource
    private ProcessCapabilityService processCapabilityService;
    /**
     * Normal test results, written only for data type "0" and only when the analysis produced one.
     */
    @Resource
    private NormalTestService normalTestService;
    /**
     * Boxplot rows; boxplotAnalysis replaces them without rerunning the whole analysis.
     */
    @Resource
    private BoxplotService boxplotService;
    /**
     * Abnormal points found by the analysis; they carry a 1-based abnormalSort and a snapshot id
     * that relationAbnormalData and the warning logic rely on.
     */
    @Resource
    private AbnormalDataService abnormalDataService;
    /**
     * Scheduler client. A dynamic chart owns at most one job, whose id is stored on the chart as
     * jobId and is deleted, disabled or enabled through this service.
     */
    @Resource
    private IJobApiService jobApiService;

    /**
     * 操作日志记录服务
     */
    @Resource
    private OperateLogAPIService operateLogAPIService;

    /**
     * Read-only use here: getAnalysisInfoCount counts log rows whose business id is the chart id,
     * while writes go through operateLogAPIService.
     */
    @Resource
    private OperateLogService operateLogService;

    /**
     * 数据字典关联表 服务类
     */
    @Resource
    private ISysDicRefService sysDicRefService;
    /**
     * Control projects provide the project name for warning messages and for board results.
     */
    @Resource
    private ControlProjectService controlProjectService;
    /**
     * Control project types provide the type path name printed in warning messages.
     */
    @Resource
    private ControlProjectTypeService controlProjectTypeService;

    //xinxi Reminder
    @Resource
    private IMessageSendService messageSendService;

    /**
     * Provides the scheduler application id, parsed as a long, and the warning link template,
     * which is formatted with the analysis id and the history analysis id in that order.
     */
    @Resource
    private SpcProperties spcProperties;
    /**
     * Statistics engine used by boxplotAnalysis for basic statistics and for building the boxplot
     * itself.
     */
    @Resource
    private SpcService spcService;
    /**
     * 异步分析信息服务类接口
     */
    @Resource
    private AsyncAnalysisInfoService asyncAnalysisInfoService;
    /**
     * Resolves role ids to users when the recipients of a warning message are assembled.
     */
    @Resource
    private IOrganUserApiService organUserApiService;
    /**
     * Binomial probability results, which exist only for p and laneyP charts.
     */
    @Resource
    private BinomialProbabilityService binomialProbabilityService;

    /** 数据池服务。 */
    @Resource
    private IDataPoolDataService dataPoolDataService;
    /**
     * Reports whether internationalisation is enabled and batch-translates objects by a message
     * key, writing the translation back through a setter.
     */
    @Resource
    private ILangApiService langApiService;

    /** 动态分组累计服务。 */
    @Resource
    private IGroupAccumulateService groupAccumulateService;
    /**
     * Board-chart links, removed by analysis id when charts are deleted.
     */
    @Resource
    private IBoardChartService boardChartService;
    /**
     * Reads abnormal points already recorded for the chart's history id, used in judgment mode "2"
     * to avoid warning twice about the same point.
     */
    @Resource
    private AbnormalDataMapper abnormalDataMapper;
    /** 分析图编码锁，见 generateAnalysisCode。 */
    private final ReentrantLock analysisCodeLock = new ReentrantLock();
    /**
     * Creates a chart without running it. saveAnalysisInfo inserts the chart and its child rows,
     * then an ANALYSIS_ADD log entry is written. The single timestamp also supplies the date
     * prefix of the generated chart code.
     */
    @Override
    @HussarTransactional
    public Long save(AnalysisInfoDto analysisInfoDto){
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        AnalysisInfoEntity analysisInfoEntity=saveAnalysisInfo(analysisInfoDto,user,date);
        // 操作日志
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_ADD, null, analysisInfoEntity.getAnalysisId(),analysisInfoEntity.getAnalysisCode());
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);
        return analysisInfoEntity.getAnalysisId();

    }

    /**
     * Builds the entity from the DTO, fills defaults, inserts it, inserts the rule groups or flat
     * rules, the warn objects and the data rows, and finally writes the derived subgroup count
     * back. The DTO must not carry an id: an id, or a copy that comes back empty, raises "already
     * exists". The chart is inserted before its children because its generated id is stamped on
     * each of them.
     */
    @Override
    public AnalysisInfoEntity saveAnalysisInfo(AnalysisInfoDto analysisInfoDto, SecurityUser user, LocalDateTime date) {
        AnalysisInfoEntity analysisInfoEntity = (AnalysisInfoEntity) BeanUtil.copy(analysisInfoDto, AnalysisInfoEntity.class);
        // Continues only for a non-empty copy without an analysis id; both other cases fall
        // through to the exception at the end.
        if (!(HussarUtils.isEmpty(analysisInfoEntity) || HussarUtils.isNotEmpty(analysisInfoEntity.getAnalysisId()))) {
            // Takes the shared code lock, which stays held until the calling transaction
            // completes, so this path must run inside a transaction.
            String analysisCode = generateAnalysisCode(date);
            analysisInfoEntity.setCreatorName(user.getUserName());
            analysisInfoEntity.setLastEditorName(user.getUserName());
            analysisInfoEntity.setAnalysisCode(analysisCode);
            // New charts start unpaused, not polling and with lastSort 0, so a dynamic chart
            // fetches from the start of the data pool; the creator also becomes the default charge
            // person.
            analysisInfoEntity.setIsPause("0");
            // 默认给charge_person_id赋登录用户的id
            analysisInfoEntity.setChargePersonId(user.getUserId());
            analysisInfoEntity.setChargePersonName(user.getUserName());
            //默认分析状态为监控中
            analysisInfoEntity.setAnalysisStatus("1");
            analysisInfoEntity.setIsPolling("0");
            analysisInfoEntity.setLastSort(0);
            // A missing EWMA weight becomes 0.2; any weight is rounded half-up to four decimals
            // and must lie in (0, 1], otherwise the save fails with a translated range message.
            analysisInfoEntity.setEwmaR(resolveEwmaR(analysisInfoEntity.getEwmaR(), null));
            // Only xr and xs keep the submitted subgroup-size type; every other chart type is
            // forced to fixed subgroups, type "1".
            if (!("xr".equals(analysisInfoEntity.getAnalysisType()) || "xs".equals(analysisInfoEntity.getAnalysisType()))) {
                analysisInfoEntity.setSubgroupSizeType("1");
            }
            // 重新计算自动虚拟子组大小
            if (("1".equals(analysisInfoEntity.getDataType())) || "xmr".equals(analysisInfoEntity.getAnalysisType())) {
                // Data type "1" and xmr charts take their boxplot grouping size from the
                // virtual_sub_group_size setting, since their points are single values; other
                // charts reuse their own subgroup size and fall back to the same setting when it
                // is null.
                SpcBaseConfigVo spcBaseConfigVo = spcBaseConfigService.getSpcBaseConfigByKey("virtual_sub_group_size");
                analysisInfoEntity.setVirtualSubgroupSize(Integer.parseInt(spcBaseConfigVo.getConfigValue()));
            } else {
                if(analysisInfoEntity.getSubgroupSize()!=null){
                    analysisInfoEntity.setVirtualSubgroupSize(analysisInfoEntity.getSubgroupSize());
                }else {
                    SpcBaseConfigVo spcBaseConfigVo = spcBaseConfigService.getSpcBaseConfigByKey("virtual_sub_group_size");
                    analysisInfoEntity.setVirtualSubgroupSize(Integer.parseInt(spcBaseConfigVo.getConfigValue()));
                }

            }
            // Data status is "0" only when nothing can supply rows: not source type 3, no row list
            // and no uploaded file. Any one of these sources sets status "1".
            if (!"3".equals(analysisInfoDto.getSourceType())
                    && !HussarUtils.isNotEmpty(analysisInfoDto.getAnalysisDataSourceList()) && !HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                analysisInfoEntity.setDataStatus("0");
            } else {
                analysisInfoEntity.setDataStatus("1");
            }
            // Source type 3 stores its filter list as JSON, later parsed by
            // buildFilterFieldListVo, and uses latestPoint as its subgroup count because its rows
            // are not known yet.
            if ("3".equals(analysisInfoDto.getSourceType())){
                if (HussarUtils.isNotEmpty(analysisInfoDto.getFilterFieldList())) {
                    String filterConditions = JSONObject.toJSONString(analysisInfoDto.getFilterFieldList());
                    analysisInfoEntity.setFilterConditions(filterConditions);
                }

                if (HussarUtils.isNotEmpty(analysisInfoDto.getLatestPoint())){
                    analysisInfoEntity.setSubgroupNumber(analysisInfoDto.getLatestPoint());
                }
            }
            // Inserted first so getAnalysisId returns the generated key used for all child rows
            // below.
            this.save(analysisInfoEntity);
            // A grouped rule list wins over the flat rule list; flat rules are stored only when no
            // group list is sent. Groups are saved one at a time because each group's generated
            // ruleGroupId must be copied onto its rules before they are batch-inserted.
            if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationRuleGroupList())) {
                for (RelationRuleGroupEntity group : analysisInfoDto.getRelationRuleGroupList()) {
                    group.setAnalysisId(analysisInfoEntity.getAnalysisId());
                    relationRuleGroupService.save(group);
                    if (HussarUtils.isNotEmpty(group.getRelationRuleEntityList())) {
                        for (RelationRuleEntity relationRuleEntity : group.getRelationRuleEntityList()) {
                            relationRuleEntity.setAnalysisId(analysisInfoEntity.getAnalysisId());
                            relationRuleEntity.setRuleGroupId(group.getRuleGroupId());
                            relationRuleEntity.setCreatorName(user.getUserName());
                            relationRuleEntity.setLastEditorName(user.getUserName());
                        }
                        relationRuleService.saveBatch(group.getRelationRuleEntityList());
                    }
                }
            }else{
                if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationRuleEntityList())) {
                    for (RelationRuleEntity relationRuleEntity : analysisInfoDto.getRelationRuleEntityList()) {
                        relationRuleEntity.setAnalysisId(analysisInfoEntity.getAnalysisId());
                        relationRuleEntity.setCreatorName(user.getUserName());
                        relationRuleEntity.setLastEditorName(user.getUserName());
                    }
                    relationRuleService.saveBatch(analysisInfoDto.getRelationRuleEntityList());
                }
            }
            if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationWarnObjectEntityList())) {
                for (RelationWarnObjectEntity relationWarnObjectEntity : analysisInfoDto.getRelationWarnObjectEntityList()) {
                    relationWarnObjectEntity.setAnalysisId(analysisInfoEntity.getAnalysisId());
                }
                relationWarnObjectService.saveBatch(analysisInfoDto.getRelationWarnObjectEntityList());
            }
            // With an uploaded file and source type 1 the rows come from the import cache and
            // replace any rows in the DTO. An entry that has expired, two hours after import,
            // yields null and therefore no rows.
            List<AnalysisDataSource> analysisDataSourceList = analysisInfoDto.getAnalysisDataSourceList();
            if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId()) && "1".equals(analysisInfoDto.getSourceType())) {
                String cache = "analysisImport" + analysisInfoDto.getFileId();
                analysisDataSourceList = (List<AnalysisDataSource>) DefaultCacheUtil.get(cache);
            }
            if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
                for (AnalysisDataSource analysisDataSource : analysisDataSourceList) {
                    analysisDataSource.setAnalysisId(analysisInfoEntity.getAnalysisId());
                    analysisDataSource.setCreatorName(user.getUserName());
                    analysisDataSource.setLastEditorName(user.getUserName());
                    // Rows are marked included unless the source type is 2, where the exclusion
                    // flags chosen on the client are kept.
                    if (!"2".equals(analysisInfoEntity.getSourceType())) {
                        analysisDataSource.setIsExclude("0");
                    }
                    //默认分析类型
                    analysisDataSource.setAnalysisType(analysisInfoEntity.getAnalysisType());
                }
                analysisDataSourceService.saveBatch(analysisDataSourceList);
                analysisInfoEntity.setAnalysisDataSourceList(analysisDataSourceList);
                // Excluded rows are still stored, but only included rows are counted into
                // subgroups.
                analysisDataSourceList = analysisDataSourceList.stream().filter(analysisDataSource -> "0".equals(analysisDataSource.getIsExclude())).collect(Collectors.toList());
                int subgroupNumber;
                //手动子组大小
                if ("2".equals(analysisInfoEntity.getSubgroupSizeType())) {
                    // Variable subgroups (type "2") count distinct group numbers; for example
                    // group numbers A, A, B, C give 3 subgroups.
                    subgroupNumber = (int) analysisDataSourceList.stream().map(AnalysisDataSource::getGroupNum).distinct().count();

                } else {
                    // Fixed subgroups use integer division, so a partial tail is dropped: 23 rows
                    // with size 5 give 4 subgroups. This path needs a non-null subgroup size.
                    subgroupNumber = analysisDataSourceList.size() / analysisInfoEntity.getSubgroupSize();
                }
                analysisInfoEntity.setSubgroupNumber(subgroupNumber);
            } else {
                // Source type 3 keeps the latestPoint-based count set earlier instead of being
                // reset to zero.
                if (!"3".equals(analysisInfoEntity.getSourceType())){
                    // 如果没有数据源，子组数量为0
                    analysisInfoEntity.setSubgroupNumber(0);
                }
            }
            // Binds the uploaded attachment to the new chart id so the file can be found from the
            // chart later.
            if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                attachmentManagerApiService.updateBusinessIdByFileId(analysisInfoEntity.getAnalysisId(), analysisInfoDto.getFileId());
            }
            // Second write stores the subgroup count, which is only known after the rows have been
            // counted.
            this.updateById(analysisInfoEntity);
            return analysisInfoEntity;
        } else {
            throw new HussarException("当前分析图已存在") ;
        }
    }




    /**
     * Builds the next code for the day as the date prefix plus a serial of at least four digits.
     * If the largest stored code is the prefix followed by "0041", this returns the prefix
     * followed by "0042". With no match, or a non-numeric tail, it starts at "0001". The lock is
     * held until the saving transaction ends, so a concurrent save reads the maximum only after
     * this one's insert has committed (or rolled back); the mapper reads it with a locking read,
     * which sees that commit rather than the snapshot its transaction began with.
     */
    private String generateAnalysisCode(LocalDateTime date) {
        // The unlock is registered before locking, so it runs exactly once when the transaction
        // completes, whether it commits or rolls back. Spring throws IllegalStateException from
        // registerSynchronization when no transaction synchronisation is active.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                analysisCodeLock.unlock();
            }
        });
        analysisCodeLock.lock();
        // The date prefix comes from CommonConstant.DATE_FORMATTER, and the trailing % turns it
        // into a LIKE prefix so only codes sharing the prefix are considered for the maximum.
        String datePrefix = date.format(CommonConstant.DATE_FORMATTER);
        String maxCode = this.analysisInfoMapper.getMaxAnalysisCodeByPrefix(datePrefix + "%");
        int serialNumber = 1;
        // A stored code that is no longer than the prefix leaves the serial at 1.
        if (HussarUtils.isNotEmpty(maxCode) && maxCode.length() > datePrefix.length()) {
            String serialPart = maxCode.substring(datePrefix.length());
            // 安全解析，避免NumberFormatException
            if (serialPart.matches("\\d+")) {
                serialNumber = Integer.parseInt(serialPart) + 1;
            }
        }
        // %04d pads to four digits but never truncates, so serial 10000 produces a five-digit
        // tail.
        return datePrefix + String.format("%04d", serialNumber);
    }

    /**
     * Updates a chart without running it and writes up to three operation-log entries: base
     * fields, judgment rules with warn objects, and data source settings. The old rule groups and
     * warn objects are read before updateAnalysisInfo deletes and reinserts them, because the logs
     * compare against them.
     */
    @Override
    @HussarTransactional
    public Boolean update(AnalysisInfoDto analysisInfoDto) {
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        AnalysisInfoEntity oldAnalysisInfoEntity = this.getById(analysisInfoDto.getAnalysisId());

        // 操作日志相关信息
        List<RelationWarnObjectEntity> oldRelationWarnObjectEntityList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>()
                .eq(RelationWarnObjectEntity::getAnalysisId, oldAnalysisInfoEntity.getAnalysisId()));
        // Read now because the rule groups stored under this chart are deleted and rebuilt inside
        // updateAnalysisInfo.
        List<RelationRuleGroupEntity> oldRelationRuleGroupList = relationRuleGroupService.list(new LambdaQueryWrapper<RelationRuleGroupEntity>()
                .eq(RelationRuleGroupEntity::getAnalysisId, oldAnalysisInfoEntity.getAnalysisId()));


        // The returned entity is the DTO copy with server-side fields filled in; the log methods
        // compare it field by field against the entity loaded before the update.
        AnalysisInfoEntity analysisInfoEntity = updateAnalysisInfo(oldAnalysisInfoEntity, analysisInfoDto, user, date);
        if (HussarUtils.isEmpty(oldAnalysisInfoEntity)) {
            return true;
        }

        //创建操作日志上下文对象 -- 基础属性
        this.saveOperateLogBaseInfo(oldAnalysisInfoEntity, analysisInfoEntity);

        // 操作日志(规则)
        this.saveOperateLogGroup(oldAnalysisInfoEntity, analysisInfoEntity, oldRelationRuleGroupList, analysisInfoDto.getRelationRuleGroupList(), oldRelationWarnObjectEntityList, analysisInfoDto.getRelationWarnObjectEntityList());

        // 操作日志(数据源)
        this.saveOperateLogDataSource(oldAnalysisInfoEntity, analysisInfoEntity);

        return true;

    }

    /**
     * 更新分析图信息
     *
     * @param oldAnalysisInfo 原分析图信息
     * @param analysisInfoDto 前端传来的分析图信息
     * @param user            用户
     * @param date            时间
     * @return 分析图实体
     */
    @Override
    public AnalysisInfoEntity updateAnalysisInfo(AnalysisInfoEntity oldAnalysisInfo, AnalysisInfoDto analysisInfoDto, SecurityUser user, LocalDateTime date) {
        // Fields missing from the DTO stay null. updateById does not write null fields under
        // MyBatis-Plus's default field strategy, which is why a cleared subgroup size is written
        // below with an explicit set to null.
        AnalysisInfoEntity analysisInfoEntity = BeanUtil.copy(analysisInfoDto, AnalysisInfoEntity.class);
        // Keeps the existing job id so a later saveOrUpdateJob deletes the old job before creating
        // a new one.
        if (HussarUtils.isNotEmpty(oldAnalysisInfo.getJobId())) {
            assert analysisInfoEntity != null;
            analysisInfoEntity.setJobId(oldAnalysisInfo.getJobId());
        }
        // Updates require an id; a copy without one raises "does not exist".
        if (!HussarUtils.isEmpty(analysisInfoEntity) && !HussarUtils.isEmpty(analysisInfoEntity.getAnalysisId())) {
            analysisInfoEntity.setLastAnalysisTime(date);
            analysisInfoEntity.setLastEditor(user.getUserId());
            analysisInfoEntity.setLastEditorName(user.getUserName());
            // Every edit restarts the chart: unpaused, not polling, lastSort 0 and, just below,
            // status "1", so dynamic fetching starts again from the beginning of the pool.
            analysisInfoEntity.setIsPause("0");
            analysisInfoEntity.setIsPolling("0");
            analysisInfoEntity.setLastSort(0);
            // The EWMA weight falls back to the stored value, then to 0.2, and must lie in (0, 1]
            // after rounding to four decimals.
            analysisInfoEntity.setEwmaR(resolveEwmaR(analysisInfoEntity.getEwmaR(), oldAnalysisInfo.getEwmaR()));
            if (!"xr".equals(analysisInfoEntity.getAnalysisType())
                    && !"xs".equals(analysisInfoEntity.getAnalysisType())) {
                // 若不是均值-极差图、均值-标准差图，默认使用固定子组
                analysisInfoEntity.setSubgroupSizeType("1");
            }
            // Variable subgroups have no fixed size, so the size is cleared on the copy and, after
            // updateById, in the table as well.
            if ("2".equals(analysisInfoDto.getSubgroupSizeType())) {
                // 如前端是动态子组，清空子组的容量
                analysisInfoEntity.setSubgroupSize(null);
            }

            analysisInfoEntity.setAnalysisStatus("1");
            // Same data-status rule as on save: "0" only when there is no source type 3, no row
            // list and no file.
            if (!"3".equals(analysisInfoDto.getSourceType()) && !HussarUtils.isNotEmpty(analysisInfoDto.getAnalysisDataSourceList()) && !HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                analysisInfoEntity.setDataStatus("0");
            } else {
                analysisInfoEntity.setDataStatus("1");
            }

            // For source type 3 the filter list is stored as JSON and latestPoint becomes the
            // subgroup count, matching saveAnalysisInfo.
            if ("3".equals(analysisInfoDto.getSourceType())) {
                if (HussarUtils.isNotEmpty(analysisInfoDto.getFilterFieldList())) {
                    // 如果传了过滤筛选条件，解析成json存进数据库
                    String filterConditions = JSONObject.toJSONString(analysisInfoDto.getFilterFieldList());
                    analysisInfoEntity.setFilterConditions(filterConditions);
                }
                if (HussarUtils.isNotEmpty(analysisInfoDto.getLatestPoint())) {
                    // 如果传了最新点数量，子组个数使用最新点数量赋值
                    analysisInfoEntity.setSubgroupNumber(analysisInfoDto.getLatestPoint());
                }
            }

            updateById(analysisInfoEntity);
            if ("2".equals(analysisInfoDto.getSubgroupSizeType())) {
                // 如果前端是动态子组，更新表字段置为null
                update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfoEntity.getAnalysisId())
                        .set(AnalysisInfoEntity::getSubgroupSize, null));
            }
            // When the old status was 2 or 3, the current state is archived to Mongo before rules
            // and rows are replaced: the stored rows, rounded with the old rounding settings,
            // replace the history data chunks, and the current live results are saved as the
            // HistoryResult under the old history id.
            if (("2".equals(oldAnalysisInfo.getAnalysisStatus()) ||
                    "3".equals(oldAnalysisInfo.getAnalysisStatus())) &&
                    "1".equals(analysisInfoEntity.getAnalysisStatus())) {
                // 原状态为2或3、现状态为1时，需要更新历史数据
                List<AnalysisDataSource> analysisDataSourceList = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>().eq(AnalysisDataSource::getAnalysisId, analysisInfoEntity.getAnalysisId()));
                // Rounding uses the old chart's settings because the archived rows belong to the
                // old configuration.
                DataRoundingUtil.roundDataSourceList(analysisDataSourceList, oldAnalysisInfo.getIsRound(),
                        oldAnalysisInfo.getRoundRule(), oldAnalysisInfo.getDecimalPlaces());
                // Removes every chunk of this history id before saving, so a smaller row set
                // leaves no stale chunk behind.
                replaceHistoryDataSource(analysisDataSourceList, oldAnalysisInfo.getHistoryAnalysisId(), oldAnalysisInfo.getAnalysisId());
                // A null history id makes analysisResult read the live tables; it returns null
                // when no control data exists, and then nothing is archived.
                AnalysisResultVO analysisResultVO = analysisResult(analysisInfoEntity.getAnalysisId(), oldAnalysisInfo.getDataType(), null);
                if (HussarUtils.isNotEmpty(analysisResultVO)) {
                    saveHistoryResult(oldAnalysisInfo, analysisResultVO);
                }
            }

            //清空原有规则组配置表、规则配置表
            relationRuleGroupService.remove(new LambdaUpdateWrapper<RelationRuleGroupEntity>().eq(RelationRuleGroupEntity::getAnalysisId, analysisInfoEntity.getAnalysisId()));
            // Together with the group delete just above, rules of this chart, grouped or not, are
            // deleted by analysis id and then reinserted from the DTO, so the DTO must always
            // carry the full rule set.
            relationRuleService.remove(new LambdaUpdateWrapper<RelationRuleEntity>().eq(RelationRuleEntity::getAnalysisId, analysisInfoEntity.getAnalysisId()));

            //新增规则组配置表、规则配置表
            if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationRuleGroupList())) {
                for (RelationRuleGroupEntity group : analysisInfoDto.getRelationRuleGroupList()) {
                    group.setAnalysisId(analysisInfoEntity.getAnalysisId());
                    relationRuleGroupService.save(group);
                    if (HussarUtils.isNotEmpty(group.getRelationRuleEntityList())) {
                        for (RelationRuleEntity relationRuleEntity : group.getRelationRuleEntityList()) {
                            relationRuleEntity.setAnalysisId(analysisInfoEntity.getAnalysisId());
                            relationRuleEntity.setRuleGroupId(group.getRuleGroupId());
                            relationRuleEntity.setCreatorName(user.getUserName());
                            relationRuleEntity.setLastEditorName(user.getUserName());
                        }

                        relationRuleService.saveBatch(group.getRelationRuleEntityList());
                    }
                }
            } else {
                if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationRuleEntityList())) {
                    for (RelationRuleEntity relationRuleEntity : analysisInfoDto.getRelationRuleEntityList()) {
                        relationRuleEntity.setAnalysisId(analysisInfoEntity.getAnalysisId());
                        relationRuleEntity.setCreatorName(user.getUserName());
                        relationRuleEntity.setLastEditorName(user.getUserName());
                    }
                    relationRuleService.saveBatch(analysisInfoDto.getRelationRuleEntityList());
                }
            }

            //清空原有预警对象接口
            //新建关联预警对象表-----分析ID与预警对象ID的表
            relationWarnObjectService.remove(new LambdaUpdateWrapper<RelationWarnObjectEntity>().eq(RelationWarnObjectEntity::getAnalysisId, analysisInfoEntity.getAnalysisId()));
            // After the delete above the warn objects are rebuilt only from the DTO; an empty list
            // leaves the chart with no warn objects.
            if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationWarnObjectEntityList())) {
                for (RelationWarnObjectEntity relationWarnObjectEntity : analysisInfoDto.getRelationWarnObjectEntityList()) {
                    relationWarnObjectEntity.setAnalysisId(analysisInfoEntity.getAnalysisId());
                }
                relationWarnObjectService.saveBatch(analysisInfoDto.getRelationWarnObjectEntityList());
            }

            //是否修改数据源标识
            if ("1".equals(analysisInfoDto.getChangeAnalysisDataSource()) || "3".equals(analysisInfoDto.getSourceType())) {
                //清空原有分析用数据源表数据
                analysisDataSourceService.remove(new LambdaUpdateWrapper<AnalysisDataSource>().eq(AnalysisDataSource::getAnalysisId, analysisInfoEntity.getAnalysisId()));
                // Rows are replaced only when the client flags a data-source change or the source
                // type is 3; otherwise the stored rows and their subgroup count remain as they
                // were.
                List<AnalysisDataSource> analysisDataSourceList = analysisInfoDto.getAnalysisDataSourceList();
                // An uploaded file with source type 1 takes its rows from the import cache, which
                // yields null once the two-hour entry has expired.
                if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId()) && "1".equals(analysisInfoDto.getSourceType())) {
                    String cache = "analysisImport" + analysisInfoDto.getFileId();
                    analysisDataSourceList = (List<AnalysisDataSource>) DefaultCacheUtil.get(cache);
                }
                if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
                    for (AnalysisDataSource analysisDataSource : analysisDataSourceList) {
                        analysisDataSource.setAnalysisId(analysisInfoEntity.getAnalysisId());
                        analysisDataSource.setCreatorName(user.getUserName());
                        analysisDataSource.setLastEditorName(user.getUserName());
                        if (!"2".equals(analysisInfoEntity.getSourceType())) {
                            // 数据来源类型不为2时，数据源都默认设置为非排除数据
                            analysisDataSource.setIsExclude("0");
                        }
                    }
                    // Excluded rows are stored too; only the included ones are counted below.
                    analysisDataSourceService.saveBatch(analysisDataSourceList);
                    analysisInfoEntity.setAnalysisDataSourceList(analysisDataSourceList);
                    // 如果添加了数据源，按未排除的数据计算子组个数：动态子组按组号去重计数，否则为数据总数除以子组容量
                    analysisDataSourceList = analysisDataSourceList.stream()
                            .filter(analysisDataSource -> "0".equals(analysisDataSource.getIsExclude()))
                            .collect(Collectors.toList());
                    int subgroupNumber;
                    if ("2".equals(analysisInfoEntity.getSubgroupSizeType())) {
                        subgroupNumber = (int) analysisDataSourceList.stream().map(AnalysisDataSource::getGroupNum).distinct().count();
                    } else {
                        // Fixed subgroups use integer division, for example 23 included rows with
                        // size 5 give 4, and need a non-null subgroup size.
                        subgroupNumber = analysisDataSourceList.size() / analysisInfoEntity.getSubgroupSize();
                    }
                    analysisInfoEntity.setSubgroupNumber(subgroupNumber);
                } else if (!"3".equals((analysisInfoEntity.getSourceType()))) {
                    // 如果没有添加数据源，子组个数为0
                    analysisInfoEntity.setSubgroupNumber(0);
                }

                if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                    // 更新附件业务id
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisInfoEntity.getAnalysisId(), analysisInfoDto.getFileId());
                }
                // Second write stores the recomputed subgroup count.
                updateById(analysisInfoEntity);
            }
            // Switching to or from source type 3 drops the accumulated dynamic groups, so they are
            // rebuilt from the data pool on the next run.
            if ("3".equals(oldAnalysisInfo.getSourceType()) || "3".equals(analysisInfoDto.getSourceType())) {
                resetDynamicGroupAnalysis(analysisInfoEntity.getAnalysisId());
            }
        } else {
            throw new HussarException("当前分析图不存在");
        }
        return analysisInfoEntity;
    }

    /**
     * 基础信息更改记录操作日志
     * @param oldAnalysisInfoEntity 旧基础信息
     * @param analysisInfoEntity    新基础信息
     */
    @Override
    public void saveOperateLogBaseInfo(AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity) {

        // 图形类型字段显示文字，如xBar&R的自定义UCL等
        String labelPrefix1 = "", labelPrefix2 = "";
        // Picks the two chart-part labels that prefix the custom limit entries, e.g. the first and
        // second entries of XBAR_R for xr; other types get empty prefixes. analysisType must be
        // non-null, because switching on a null String throws NullPointerException.
        switch (analysisInfoEntity.getAnalysisType()) {
            case "xr":
                labelPrefix1 = AnalysisInfoFieldConstant.XBAR_R[0];
                labelPrefix2 = AnalysisInfoFieldConstant.XBAR_R[1];
                break;
            case "xs":
                labelPrefix1 = AnalysisInfoFieldConstant.XBAR_S[0];
                labelPrefix2 = AnalysisInfoFieldConstant.XBAR_S[1];
                break;
            case "x_r":
                labelPrefix1 = AnalysisInfoFieldConstant.X_R[0];
                labelPrefix2 = AnalysisInfoFieldConstant.X_R[1];
                break;
            case "xmr":
                labelPrefix1 = AnalysisInfoFieldConstant.X_MR[0];
                labelPrefix2 = AnalysisInfoFieldConstant.X_MR[1];
                break;
            default:
                break;
        }
        // DiffUtil compares each listed getter between the old and new entity; stage and chart
        // type are given formatters that map stored values to dictionary labels, so the log shows
        // labels rather than codes.
        List<JsonItem> baseInfoJsonItems = DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                DiffUtil.of("阶段", AnalysisInfoEntity::getAnalysisStage, DiffUtil.mapKeyStringFormatterLazy(() -> sysDicRefService.getDicListByType("analysis_stage"), DicVo::getValue, DicVo::getLabel)),
                DiffUtil.of("控制图类型", AnalysisInfoEntity::getAnalysisType, DiffUtil.mapKeyStringFormatterLazy(() -> sysDicRefService.getDicListByType("control_chart_type"), DicVo::getValue, DicVo::getLabel)),
                DiffUtil.of("USL", AnalysisInfoEntity::getUsl),
                DiffUtil.of("SL", AnalysisInfoEntity::getSl),
                DiffUtil.of("LSL", AnalysisInfoEntity::getLsl),
                DiffUtil.of("子组容量", AnalysisInfoEntity::getSubgroupSize),
                DiffUtil.of(labelPrefix1 + "自定义UCL", AnalysisInfoEntity::getUcl),
                DiffUtil.of(labelPrefix1 + "自定义CL", AnalysisInfoEntity::getCl),
                DiffUtil.of(labelPrefix1 + "自定义LCL", AnalysisInfoEntity::getLcl),
                DiffUtil.of(labelPrefix2 + "自定义UCL", AnalysisInfoEntity::getUclr),
                DiffUtil.of(labelPrefix2 + "自定义CL", AnalysisInfoEntity::getClr),
                DiffUtil.of(labelPrefix2 + "自定义LCL", AnalysisInfoEntity::getLclr),
                DiffUtil.of("说明", AnalysisInfoEntity::getExplanation)
        );

        // Appends changes of field1..field10, each labelled with its process variable name when
        // one is configured.
        addFieldOperateLogs(baseInfoJsonItems, oldAnalysisInfoEntity, analysisInfoEntity);

        // No log entry is written when nothing changed.
        if (HussarUtils.isNotEmpty(baseInfoJsonItems)) {
            OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_UPDATE, baseInfoJsonItems, analysisInfoEntity.getAnalysisId(), analysisInfoEntity.getAnalysisCode());
            OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
            operateLogAPIService.save(context);
        }
    }

    /**
     * 补充分析图基础信息变量值的变更日志。
     * <p>
     * 变量字段的展示名称参考工序变量配置；当工序变量不存在或未维护变量名称时，使用默认显示名称兜底。
     * </p>
     *
     * @param baseInfoJsonItems 基础信息更改项
     * @param oldAnalysisInfoEntity 旧基础信息
     * @param analysisInfoEntity 新基础信息
     */
    private void addFieldOperateLogs(List<JsonItem> baseInfoJsonItems, AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity) {
        // Ten fixed calls, one per variable column; each adds at most one item, and each changed
        // field costs one process variable query for its label.
        addFieldOperateLog(baseInfoJsonItems, "field1", "变量值1", oldAnalysisInfoEntity.getField1(), analysisInfoEntity.getField1());
        addFieldOperateLog(baseInfoJsonItems, "field2", "变量值2", oldAnalysisInfoEntity.getField2(), analysisInfoEntity.getField2());
        addFieldOperateLog(baseInfoJsonItems, "field3", "变量值3", oldAnalysisInfoEntity.getField3(), analysisInfoEntity.getField3());
        addFieldOperateLog(baseInfoJsonItems, "field4", "变量值4", oldAnalysisInfoEntity.getField4(), analysisInfoEntity.getField4());
        addFieldOperateLog(baseInfoJsonItems, "field5", "变量值5", oldAnalysisInfoEntity.getField5(), analysisInfoEntity.getField5());
        addFieldOperateLog(baseInfoJsonItems, "field6", "变量值6", oldAnalysisInfoEntity.getField6(), analysisInfoEntity.getField6());
        addFieldOperateLog(baseInfoJsonItems, "field7", "变量值7", oldAnalysisInfoEntity.getField7(), analysisInfoEntity.getField7());
        addFieldOperateLog(baseInfoJsonItems, "field8", "变量值8", oldAnalysisInfoEntity.getField8(), analysisInfoEntity.getField8());
        addFieldOperateLog(baseInfoJsonItems, "field9", "变量值9", oldAnalysisInfoEntity.getField9(), analysisInfoEntity.getField9());
        addFieldOperateLog(baseInfoJsonItems, "field10", "变量值10", oldAnalysisInfoEntity.getField10(), analysisInfoEntity.getField10());
    }

    /**
     * 添加工序变量字段的操作日志项。
     * <p>
     * 日志字段名称优先使用工序变量名称，未配置时取默认显示名称；
     * 新旧值均为空，或字符串值完全一致时不记录。
     * </p>
     *
     * @param baseInfoJsonItems 基础信息更改项
     * @param fieldName 数据库字段名
     * @param defaultLabel 页面默认显示名称
     * @param oldValue 原字段值
     * @param newValue 新字段值
     */
    private void addFieldOperateLog(List<JsonItem> baseInfoJsonItems, String fieldName, String defaultLabel, String oldValue, String newValue) {
        if (isSameOperateLogValue(oldValue, newValue)) {
            return;
        }
        // Empty sides are shown as "无"; for example null changing to "5" logs the pair ("无", "5").
        ChangeValue changeValue = new ChangeValue(HussarUtils.isNotEmpty(oldValue) ? oldValue : "无",
                HussarUtils.isNotEmpty(newValue) ? newValue : "无");
        JsonItem jsonItem = new JsonItem();
        // The label comes from the process variable bound to this column, falling back to the
        // default label such as "变量值3".
        jsonItem.setItemKey(getProcessVariableLabel(fieldName, defaultLabel));
        jsonItem.setItemValue(changeValue);
        baseInfoJsonItems.add(jsonItem);
    }

    /**
     * 判断基础信息字段变更值在记录操作日志时是否相同。
     * <p>
     * null 与空字符串视为相同；只有规范化后的字符串完全一致时才跳过日志。
     * </p>
     *
     * @param oldValue 原字段值
     * @param newValue 新字段值
     * @return true-不记录日志，false-记录日志
     */
    private boolean isSameOperateLogValue(String oldValue, String newValue) {
        // null and the empty string both normalise to "", so clearing a field that was already
        // empty logs nothing.
        String normalizedOldValue = HussarUtils.isNotEmpty(oldValue) ? oldValue : "";
        String normalizedNewValue = HussarUtils.isNotEmpty(newValue) ? newValue : "";
        return Objects.equals(normalizedOldValue, normalizedNewValue);
    }

    /**
     * 获取工序变量字段名称。
     * <p>
     * 工序变量不存在或变量名称为空时降级为默认显示名称。
     * </p>
     *
     * @param fieldName 数据库字段名
     * @param defaultLabel 页面默认显示名称
     * @return 日志字段名称
     */
    private String getProcessVariableLabel(String fieldName, String defaultLabel) {
        // controlProjectId is passed as null, so the variable is looked up by column name alone.
        ProcessVariableEntity processVariable = getProcessVariableInfo(fieldName, null);
        if (!HussarUtils.isEmpty(processVariable) && !HussarUtils.isEmpty(processVariable.getVariableName())) {
            return processVariable.getVariableName();
        }
        return defaultLabel;
    }

    /**
     * 保存操作日志--判异
     *
     * @param oldAnalysisInfoEntity 旧的分析信息实体类
     * @param analysisInfoEntity 当前的分析信息实体类
     * @param oldRelationRuleGroupList 旧的判异规则配置实体列表
     * @param newRelationRuleGroupList 新的判异规则配置实体列表
     * @param oldRelationWarnObjectEntityList 旧的预警关联用户实体列表
     * @param relationWarnObjectEntityList 新的预警关联用户实体列表
     */
    @Override
    public void saveOperateLogGroup(AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity, List<RelationRuleGroupEntity> oldRelationRuleGroupList, List<RelationRuleGroupEntity> newRelationRuleGroupList, List<RelationWarnObjectEntity> oldRelationWarnObjectEntityList, List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        // Collects judgment-related changes into one ANALYSIS_UPDATE_JUDGEMENT entry: the
        // separate-judgment flag, rule-group names per chart type and the warn-object names.
        List<JsonItem> groupJsonItems = new ArrayList<>();
        // 1. 是否分别判异
        String oldSeparate = oldAnalysisInfoEntity.getIsSeparateJudgment();
        String newSeparate = analysisInfoEntity.getIsSeparateJudgment();
        // Any difference in the flag, including null versus a value, adds an item labelled with
        // "是" or "否".
        boolean separateChanged = !Objects.equals(oldSeparate, newSeparate);
        // 记录是否分别判异的变化
        if (separateChanged) {
            // 获取旧值和新值的标签
            String oldSeparateLabel = getSeparateJudgmentLabel(oldSeparate);
            String newSeparateLabel = getSeparateJudgmentLabel(newSeparate);
            groupJsonItems.add(new JsonItem("是否分别判异", new ChangeValue(oldSeparateLabel, newSeparateLabel)));
        }
        // 2. 判异规则组（根据是否分别判异分别处理）
        boolean oldIsSeparate = "1".equals(oldSeparate);
        // Only "1" means separate judgment; null and every other value count as unified. The four
        // branches below cover the four old/new combinations.
        boolean newIsSeparate = "1".equals(newSeparate);
        // 场景2：原本分别判异（是），现在统一判异（否）
        if (oldIsSeparate && !newIsSeparate) {
            // 新配置：取统一判异的规则组名称
            String newGroupName = analysisInfoEntity.getGroupName();
            // 新配置为统一判异，只需判断新的判异规则组名称是否存在即可
            if (HussarUtils.isNotEmpty(newGroupName)) {
                // Logs only the new unified group name as a plain value rather than a before/after
                // pair.
                JsonItem jsonItem = new JsonItem();
                jsonItem.setItemKey("判异规则组");
                jsonItem.setItemValue(newGroupName);
                groupJsonItems.add(jsonItem);
            }
        }
        // 场景3：原本统一判异（否），现在分别判异（是）
        else if (!oldIsSeparate && newIsSeparate) {
            // 旧配置：统一的规则组名称；新配置：各图表类型的规则组名称
            String oldSingleGroupName = oldAnalysisInfoEntity.getGroupName();
            // 构建新的图表类型-规则组名称映射（去重）
            Map<String, String> newGroupByChartType = buildGroupNameByChartType(newRelationRuleGroupList);
            // Compares the old unified name with each new per-chart name; chart types whose new
            // group keeps the same name are skipped.
            for (Map.Entry<String, String> entry : newGroupByChartType.entrySet()) {
                String chartType = entry.getKey();
                String newGroupName = entry.getValue();
                // 只记录变化的项
                if (!Objects.equals(oldSingleGroupName, newGroupName)) {
                    String chartLabel = getChartTypeLabel(chartType);
                    groupJsonItems.add(new JsonItem(chartLabel, new ChangeValue(
                            HussarUtils.isNotEmpty(oldSingleGroupName) ? oldSingleGroupName : "无",
                            HussarUtils.isNotEmpty(newGroupName) ? newGroupName : "无")));
                }
            }
        }
        // 场景1：原本和现在都是分别判异
        else if (newIsSeparate) {
            // 旧的图表类型-规则组名称映射（去重）
            Map<String, String> oldGroupByChartType = buildGroupNameByChartType(oldRelationRuleGroupList);
            // 新的图表类型-规则组名称映射（去重）
            Map<String, String> newGroupByChartType = buildGroupNameByChartType(newRelationRuleGroupList);
            // 合并所有图表类型，逐个对比
            Set<String> allChartTypes = new LinkedHashSet<>();
            // The union keeps old chart types first, then types that exist only on the new side,
            // so a chart type present on one side only logs "无" on the other.
            allChartTypes.addAll(oldGroupByChartType.keySet());
            allChartTypes.addAll(newGroupByChartType.keySet());
            for (String chartType : allChartTypes) {
                // 获取旧和新的规则组名称（没有则为空字符串）
                String oldGroupName = oldGroupByChartType.getOrDefault(chartType, "");
                // A chart type missing on one side reads as "", which differs from any non-empty
                // name and is shown as "无".
                String newGroupName = newGroupByChartType.getOrDefault(chartType, "");
                // 只记录变化的项
                if (!Objects.equals(oldGroupName, newGroupName)) {
                    String chartLabel = getChartTypeLabel(chartType);
                    groupJsonItems.add(new JsonItem(chartLabel, new ChangeValue(
                            HussarUtils.isNotEmpty(oldGroupName) ? oldGroupName : "无",
                            HussarUtils.isNotEmpty(newGroupName) ? newGroupName : "无")));
                }
            }
        } else {
            // 场景4：原本和现在都是统一判异
            String oldGroupName = oldAnalysisInfoEntity.getGroupName();
            // Both sides unified: the chart-level group names are compared directly.
            String newGroupName = analysisInfoEntity.getGroupName();
            if (!Objects.equals(oldGroupName, newGroupName)) {
                groupJsonItems.add(new JsonItem("判异规则组", new ChangeValue(
                        HussarUtils.isNotEmpty(oldGroupName) ? oldGroupName : "无",
                        HussarUtils.isNotEmpty(newGroupName) ? newGroupName : "无")));
            }
        }
        // 3. 判断告警用户是否有变化
        boolean hasAlarmDifference = hasDifferenceWarningObject(oldRelationWarnObjectEntityList, relationWarnObjectEntityList);
        // Warn objects are compared as sets of ids per object type, so a reordered list logs
        // nothing.
        if (hasAlarmDifference) {
            List<RelationWarnObjectEntity> oldList = new ArrayList<>();
            List<RelationWarnObjectEntity> newList = new ArrayList<>();
            // 按对象类型2、1、0的顺序排列
            oldList.addAll(oldRelationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("2")).collect(Collectors.toList()));
            // Names are listed as type "2" entries, then "1", then "0", on both sides, so the two
            // texts read in the same order; entries of other types are left out of the text, and
            // getObjectType must be non-null.
            oldList.addAll(oldRelationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("1")).collect(Collectors.toList()));
            oldList.addAll(oldRelationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("0")).collect(Collectors.toList()));
            newList.addAll(relationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("2")).collect(Collectors.toList()));
            newList.addAll(relationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("1")).collect(Collectors.toList()));
            newList.addAll(relationWarnObjectEntityList.stream().filter(warnObject -> warnObject.getObjectType().equals("0")).collect(Collectors.toList()));
            // 拼接business_name字段，用中文逗号分隔
            String oldWarnObjectName = oldList.stream()
                    .map(RelationWarnObjectEntity::getBusinessName)
                    .collect(Collectors.joining("，"));
            // Names are joined with a full-width comma; an empty side is shown as "无".
            String newWarnObjectName = newList.stream()
                    .map(RelationWarnObjectEntity::getBusinessName)
                    .collect(Collectors.joining("，"));
            ChangeValue changeValue = new ChangeValue(
                    HussarUtils.isNotEmpty(oldWarnObjectName) ? oldWarnObjectName : "无",
                    HussarUtils.isNotEmpty(newWarnObjectName) ? newWarnObjectName : "无"
            );
            JsonItem jsonItem = new JsonItem();
            jsonItem.setItemKey("告警用户");
            jsonItem.setItemValue(changeValue);
            groupJsonItems.add(jsonItem);
        }
        // One log entry holds all judgment changes; none is written when the list is empty.
        if (HussarUtils.isNotEmpty(groupJsonItems)) {
            OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_UPDATE_JUDGEMENT, groupJsonItems, analysisInfoEntity.getAnalysisId(), analysisInfoEntity.getAnalysisCode());
            OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
            operateLogAPIService.save(context);
        }
    }

    /**
     * 获取是否分别判异标签
     */
    private String getSeparateJudgmentLabel(String separateJudgment) {
        // 1: 分别判异，其余为统一判异
        return "1".equals(separateJudgment) ? "是" : "否";
    }

    /**
     * 构建图表类型到规则组名称的映射（去重）
     */
    private Map<String, String> buildGroupNameByChartType(List<RelationRuleGroupEntity> groupList) {
        // Maps chart type to group name. A null or empty chart type becomes "", which
        // getChartTypeLabel shows as the generic "判异规则组". A later group with the same chart type
        // overwrites an earlier one.
        Map<String, String> map = new HashMap<>();
        if (HussarUtils.isEmpty(groupList)) {
            return map;
        }
        for (RelationRuleGroupEntity group : groupList) {
            String chartType = HussarUtils.isNotEmpty(group.getChartType()) ? group.getChartType() : "";
            map.put(chartType, group.getGroupName());
        }
        return map;
    }

    /**
     * 获取图表类型标签
     */
    private String getChartTypeLabel(String chartType) {
        if (HussarUtils.isEmpty(chartType)) {
            return "判异规则组";
        }
        // Known chart-type codes map to chart names; unknown codes are shown as the raw code.
        switch (chartType) {
            case "1": return "XBar图";
            case "2": return "R图";
            case "5": return "S图";
            case "6": return "X图";
            case "4": return "MR图";
            case "3": return "X~图";
            default: return chartType;
        }
    }

    /**
     * 保存操作日志--数据源和图表
     *
     * @param oldAnalysisInfoEntity 旧的分析信息实体类
     * @param analysisInfoEntity 当前的分析信息实体类
     */
    @Override
    public void saveOperateLogDataSource(AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity) {
        // Collects data-source changes into one ANALYSIS_UPDATE_DATA entry. The source type is
        // logged only when it changed; mode, refresh interval and latest point are compared only
        // when it did not.
        List<JsonItem> dataSourceJsonItems = new ArrayList<>();
        if (!Objects.equals(oldAnalysisInfoEntity.getSourceType(), analysisInfoEntity.getSourceType())) {
            dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                    DiffUtil.of("数据源类型", AnalysisInfoEntity::getSourceType, DiffUtil.mapKeyStringFormatterLazy(
                                    () -> sysDicRefService.getDicListByType("analysis_data_source"),
                                    DicVo::getValue, DicVo::getLabel))));
        }

        // The grouping dimension is compared for every update, whatever the source type.
        addGroupDimensionOperateLog(dataSourceJsonItems, oldAnalysisInfoEntity, analysisInfoEntity);

        // The judgment mode is diffed regardless of source type, with its dictionary label.
        dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                DiffUtil.of("判异模式", AnalysisInfoEntity::getJudgmentMode, DiffUtil.mapKeyStringFormatterLazy(
                                () -> sysDicRefService.getDicListByType("judgment_mode"),
                                DicVo::getValue, DicVo::getLabel))));

        if (Objects.equals(oldAnalysisInfoEntity.getSourceType(), analysisInfoEntity.getSourceType())) {
            if (!Objects.equals(analysisInfoEntity.getAnalysisMode(), oldAnalysisInfoEntity.getAnalysisMode())) {
                dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                        DiffUtil.of("分析模式", AnalysisInfoEntity::getAnalysisMode, DiffUtil.mapKeyStringFormatterLazy(
                                        () -> sysDicRefService.getDicListByType("analysis_mode"),
                                        DicVo::getValue, DicVo::getLabel))));
            }

            // The interval counts as changed when either side has a value that differs from the
            // other, or when both have values and the unit differs. A unit change without an
            // interval on either side is not logged.
            boolean flag = false;
            if (HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getRefreshInterval()) && !oldAnalysisInfoEntity.getRefreshInterval().equals(analysisInfoEntity.getRefreshInterval())) {
                flag = true;
            }

            if (HussarUtils.isNotEmpty(analysisInfoEntity.getRefreshInterval()) && !analysisInfoEntity.getRefreshInterval().equals(oldAnalysisInfoEntity.getRefreshInterval())) {
                flag = true;
            }

            if (HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getRefreshInterval()) && HussarUtils.isNotEmpty(analysisInfoEntity.getRefreshInterval())) {
                if (!Objects.equals(oldAnalysisInfoEntity.getIntervalType(), analysisInfoEntity.getIntervalType())) {
                    flag = true;
                }
            }

            if (flag) {
                // The merge function keeps the later label when the dictionary repeats a value.
                // Before and after render as number plus unit label, e.g. interval 5 with unit
                // label L becomes "5L"; a missing interval shows "无".
                Map<String, String> intervalTypeMap = sysDicRefService.getDicListByType("time_unit").stream().collect(Collectors.toMap(DicVo::getValue, DicVo::getLabel, (oldValue, newValue) -> newValue));
                String oldIntervalTypeLabel = HussarUtils.isNotEmpty(intervalTypeMap.get(oldAnalysisInfoEntity.getIntervalType())) ? intervalTypeMap.get(oldAnalysisInfoEntity.getIntervalType()) : "";
                String intervalTypeLabel = HussarUtils.isNotEmpty(intervalTypeMap.get(analysisInfoEntity.getIntervalType())) ? intervalTypeMap.get(analysisInfoEntity.getIntervalType()) : "";
                ChangeValue changeValue = new ChangeValue();
                changeValue.setBeforeValue(HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getRefreshInterval()) ? (oldAnalysisInfoEntity.getRefreshInterval() + oldIntervalTypeLabel) : "无");
                changeValue.setAfterValue(HussarUtils.isNotEmpty(analysisInfoEntity.getRefreshInterval()) ? (analysisInfoEntity.getRefreshInterval() + intervalTypeLabel) : "无");
                JsonItem jsonItem = new JsonItem();
                jsonItem.setItemKey("刷新间隔");
                jsonItem.setItemValue(changeValue);
                dataSourceJsonItems.add(jsonItem);
            }

            // The latest-point count is logged through DiffUtil only when it differs.
            if (!Objects.equals(oldAnalysisInfoEntity.getLatestPoint(), analysisInfoEntity.getLatestPoint())) {
                dataSourceJsonItems.addAll(DiffUtil.diff(oldAnalysisInfoEntity, analysisInfoEntity,
                        DiffUtil.of("最新点个数", AnalysisInfoEntity::getLatestPoint)));
            }


        }
        if (HussarUtils.isNotEmpty(dataSourceJsonItems)) {
            OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_UPDATE_DATA, dataSourceJsonItems, analysisInfoEntity.getAnalysisId(), analysisInfoEntity.getAnalysisCode());
            OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
            operateLogAPIService.save(context);
        }
    }

    /**
     * Adds a "分组维度" item when the dimension code changed, with both codes translated into display
     * names.
     */
    private void addGroupDimensionOperateLog(List<JsonItem> dataSourceJsonItems, AnalysisInfoEntity oldAnalysisInfoEntity, AnalysisInfoEntity analysisInfoEntity) {
        String oldGroupDimension = oldAnalysisInfoEntity.getGroupDimension();
        String newGroupDimension = analysisInfoEntity.getGroupDimension();
        if (Objects.equals(oldGroupDimension, newGroupDimension)) {
            return;
        }
        ChangeValue changeValue = new ChangeValue(getGroupDimensionLabel(oldGroupDimension), getGroupDimensionLabel(newGroupDimension));
        JsonItem jsonItem = new JsonItem();
        jsonItem.setItemKey("分组维度");
        jsonItem.setItemValue(changeValue);
        dataSourceJsonItems.add(jsonItem);
    }

    /**
     * Names come from getGroupDimensionInfo: fixed names for subgroupSize, detectTime and
     * detector, process variable names for field1..field10. Without a name the raw code is shown,
     * or "无" when the code is empty.
     */
    private String getGroupDimensionLabel(String groupDimension) {
        ProcessVariableEntity groupDimensionInfo = getGroupDimensionInfo(groupDimension, null);
        if (HussarUtils.isEmpty(groupDimensionInfo) || HussarUtils.isEmpty(groupDimensionInfo.getVariableName())) {
            return HussarUtils.isNotEmpty(groupDimension) ? groupDimension : "无";
        }
        return groupDimensionInfo.getVariableName();
    }

    /**
     * 存在告警用户变化则返回true
     *
     * @param oldList 旧list
     * @param newList 现list
     * @return true:存在差异, false:不存在差异
     */
    public boolean  hasDifferenceWarningObject(List<RelationWarnObjectEntity> oldList, List<RelationWarnObjectEntity> newList) {
        if (HussarUtils.isEmpty(oldList) && HussarUtils.isEmpty(newList)) {
            return false;
        }
        // Exactly one side empty counts as a difference.
        if (HussarUtils.isEmpty(oldList) || HussarUtils.isEmpty(newList)) {
            return true;
        }

        // Groups business ids into sets per object type; entries without a type or id are ignored,
        // and duplicate ids collapse.
        Map<String, Set<Long>> oldMap = oldList.stream()
                .filter(e -> HussarUtils.isNotEmpty(e) && HussarUtils.isNotEmpty(e.getObjectType()) && HussarUtils.isNotEmpty(e.getBusinessId()))
                .collect(Collectors.groupingBy(RelationWarnObjectEntity::getObjectType, Collectors.mapping(RelationWarnObjectEntity::getBusinessId, Collectors.toSet())));
        Map<String, Set<Long>> newMap = newList.stream()
                .filter(e -> HussarUtils.isNotEmpty(e) && HussarUtils.isNotEmpty(e.getObjectType()) && HussarUtils.isNotEmpty(e.getBusinessId()))
                .collect(Collectors.groupingBy(RelationWarnObjectEntity::getObjectType, Collectors.mapping(RelationWarnObjectEntity::getBusinessId, Collectors.toSet())));

        // Only types "0", "1" and "2" are compared. For example, old {0:[1,2]} and new {0:[2,1]}
        // are equal, while adding role 9 under "1" is a difference.
        for (int type = 0; type <= 2; type++) {
            Set<Long> oldIds = oldMap.getOrDefault(String.valueOf(type), new HashSet<>());
            Set<Long> newIds = newMap.getOrDefault(String.valueOf(type), new HashSet<>());
            if (!oldIds.equals(newIds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams an .xlsx measure template. Rows are a detect date row, a group row numbered 1 to 25
     * in columns C to AA, one row per visible process variable and one sample row per subgroup
     * member, with the column A labels merged over each block. All labels come from
     * LangeTransactionUtil, and findKeyRowIndexesMeasure searches for the same translated labels
     * when the file is imported.
     */
    @Override
    public void downLoadMeasureTemplate(HttpServletResponse response, Integer subgroupSize) {
        // 判断国际化是否开启
        boolean isEnable = langApiService.getIsEnable();

        try {
            // 1. 创建Excel工作簿（使用XSSFWorkbook支持xlsx格式）
            XSSFWorkbook workbook = new XSSFWorkbook();
            // The translated template name is both the sheet name and the download file name.
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURE_TEMPLATE);
            XSSFSheet sheet = workbook.createSheet(message);

            // 2. 定义单元格样式（居中+边框）
            XSSFCellStyle style = workbook.createCellStyle();
            // 创建字体并设置
            Font font = workbook.createFont();
            font.setFontHeightInPoints((short) 10); // 字号
            font.setFontName("宋体"); // 字体
            font.setBold(true);  // 设置加粗
            // 应用字体到样式
            style.setFont(font);
            style.setAlignment(HorizontalAlignment.CENTER); // 水平居中
            style.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
            // 添加边框
            style.setBorderTop(BorderStyle.THIN);
            style.setBorderBottom(BorderStyle.THIN);
            style.setBorderLeft(BorderStyle.THIN);
            style.setBorderRight(BorderStyle.THIN);

            // Only variables with isShow "1" become attribute rows.
            List<ProcessVariableEntity> variables = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>().eq(ProcessVariableEntity::getIsShow, "1"));

            // 是否开启国际化
            if (isEnable) {
                // 处理国际化
                langApiService.translateBatch(variables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
            }

            List<String> variablesNameList = variables.stream().map(ProcessVariableEntity::getVariableName).collect(Collectors.toList());

            List<String> samples = new ArrayList<>();
            // A null or non-positive subgroup size produces no sample rows; size 3 produces the
            // sample label suffixed 1, 2 and 3.
            if (HussarUtils.isNotEmpty(subgroupSize) && subgroupSize > 0) {
                String sample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_SAMPLE);
                for (int i = 1; i <= subgroupSize; i++) {
                    samples.add(sample + i);
                }
            }

            // 3. 构建要写入的数据（按行存储，每个元素为一行的数据）
            List<List<String>> rowDataList = new ArrayList<>();
            // 检测日期行（A列空，B列检测日期）
            String detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
            // Row 0 holds the date label with a format hint in column B.
            rowDataList.add(Arrays.asList("", detectDate + "(XXXX-XX-XX)")); // 0和1表示A列和B列

            // 分组序号行（A列空，B列分组，C-AA列1-25）
            List<String> groupRow = new ArrayList<>();
            groupRow.add(""); // A列空
            String group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
            groupRow.add(group); // B列分组
            // The group row carries numbers 1 to 25 so the file offers 25 group columns by
            // default.
            for (int i = 1; i <= 25; i++) {
                groupRow.add(String.valueOf(i)); // C-AA列填充1-25
            }
            rowDataList.add(groupRow);

            // 属性字段行
            int varRowCount = variablesNameList.size();
            // Attribute rows start at row 2; only the first carries the column A label, and the
            // others leave A empty so the merged region shows one label.
            if (varRowCount > 0) {
                String property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
                rowDataList.add(Arrays.asList(property, variablesNameList.get(0)));
                for (int i = 1; i < varRowCount; i++) {
                    rowDataList.add(Arrays.asList("", variablesNameList.get(i)));
                }
            }

            // 检测样品行
            int sampleRowCount = samples.size();
            if (sampleRowCount > 0) {
                String testingSample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_TESTING_SAMPLE);
                rowDataList.add(Arrays.asList(testingSample, samples.get(0)));
                for (int i = 1; i < sampleRowCount; i++) {
                    rowDataList.add(Arrays.asList("", samples.get(i)));
                }
            }

            // Merging needs at least two rows; with 3 variables rows 2 to 4 (A3:A5) are merged.
            if (varRowCount > 1) {
                // 属性字段在A列的合并区域
                int varStartRow = 2;
                int varEndRow = varStartRow + varRowCount - 1;
                CellRangeAddress varRegion = new CellRangeAddress(varStartRow, varEndRow, 0, 0);
                sheet.addMergedRegion(varRegion);
            }

            // The sample block starts right after the variables: 3 variables and 5 samples merge
            // rows 5 to 9.
            if (sampleRowCount > 1) {
                // 取样序号在A列的合并区域
                int sampleStartRow = 2 + varRowCount;
                int sampleEndRow = sampleStartRow + sampleRowCount - 1;
                CellRangeAddress sampleRegion = new CellRangeAddress(sampleStartRow, sampleEndRow, 0, 0);
                sheet.addMergedRegion(sampleRegion);
            }

            // 4. 写入数据到Sheet（逐行处理）
            for (int rowIndex = 0; rowIndex < rowDataList.size(); rowIndex++) {
                // 创建行（行索引从0开始）
                Row row = sheet.createRow(rowIndex);
                // Every row has at least two entries, A and B, so the two cells below always
                // exist.
                List<String> rowData = rowDataList.get(rowIndex);

                // 设置行高
                row.setHeightInPoints(30);

                // 处理A列和B列（索引0和1）
                Cell cellA = row.createCell(0);
                cellA.setCellStyle(style);
                cellA.setCellValue(rowData.get(0));
                Cell cellB = row.createCell(1);
                cellB.setCellStyle(style);
                cellB.setCellValue(rowData.get(1));

                // 对于分组序号行（第2行，索引1），在C-AA列（索引2-26）填充1-25
                if (rowIndex == 1) {
                    // C列索引为2，到AA列索引为26
                    for (int colIndex = 2; colIndex < 27; colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellStyle(style);
                        // 填充数字1-25，colIndex-1对应数字1-25
                        cell.setCellValue(colIndex - 1);
                    }
                }

                // 自适应列宽（A/B列）
                sheet.setColumnWidth(0, Math.max(sheet.getColumnWidth(0), (rowData.get(0).getBytes().length + 2) * 256));
                // Together with the line above, widths only grow: each row may widen column A or B
                // to (byte length + 2) × 256, where 256 units are one character in POI. getBytes
                // uses the platform charset, so under UTF-8 a four-character Chinese label counts
                // 12 bytes and gets width 3584.
                sheet.setColumnWidth(1, Math.max(sheet.getColumnWidth(1), (rowData.get(1).getBytes().length + 2) * 256));
            }

            // 5. 输出文件流
            response.reset();
            // 文件名（编码避免中文乱码）
            String fileName = message ;
            // URLEncoder encodes spaces as "+", which is rewritten to %20 for the RFC 5987
            // filename* header value.
            String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");

            // 设置响应头（指定xlsx格式）
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-disposition", "attachment; filename*=utf-8''" + encodedFileName + ".xlsx");

            // 写入响应流
            workbook.write(response.getOutputStream());
            workbook.close(); // 关闭工作簿释放资源

        } catch (IOException e) {
            // IO failures and any other exception map to two different translated messages; the
            // original exception is not attached.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURE_TEMPLATE_FAIL));
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURE_TEMPLATE_ERROR));
        }
    }

    /**
     * Count-chart counterpart of the measure template. The value block always has two rows: the
     * defect-quantity label first, then the unqualified-count label for counting type "1" or the
     * defect-count label otherwise. The sheet and file name follow the same choice.
     */
    @Override
    public void downLoadCountTemplate(HttpServletResponse response, Integer subgroupSize, String countingType) {
        // 判断国际化是否开启
        boolean isEnable = langApiService.getIsEnable();
        String templateName = "";
        try {
            // 1. 创建Excel工作簿
            XSSFWorkbook workbook = new XSSFWorkbook();
            // 取样
            List<String> samples = new ArrayList<>();
            if ("1".equals(countingType)) {
                // 不合格数
                String unqualifiedCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_UNQUALIFIED_COUNT);
                samples.add(unqualifiedCount);
                String template = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAIL_TEMPLATE);
                templateName = template;
            } else {
                // 缺陷数
                String defectCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DEFECT_COUNT);
                samples.add(defectCount);
                String template = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DEFECT_COUNT);
                templateName = template;
            }
            // 缺陷数（点）
            String defectQuantity = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DEFECT_QUANTITY);
            // Inserted at index 0 so the quantity row comes before the count row; importCount
            // reads the first value row as the detect number and the second as the fail number.
            samples.add(0, defectQuantity);

            XSSFSheet sheet = workbook.createSheet(templateName);

            // 2. 定义单元格样式（居中+边框）
            XSSFCellStyle style = workbook.createCellStyle();
            // 创建字体并设置
            Font font = workbook.createFont();
            font.setFontHeightInPoints((short) 10); // 字号
            font.setFontName("宋体"); // 字体
            font.setBold(true);  // 设置加粗
            // 应用字体到样式
            style.setFont(font);
            style.setAlignment(HorizontalAlignment.CENTER); // 水平居中
            style.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
            // 添加边框
            style.setBorderTop(BorderStyle.THIN);
            style.setBorderBottom(BorderStyle.THIN);
            style.setBorderLeft(BorderStyle.THIN);
            style.setBorderRight(BorderStyle.THIN);

            List<ProcessVariableEntity> variables = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>().eq(ProcessVariableEntity::getIsShow, "1"));

            // 是否开启国际化
            if (isEnable) {
                // 处理国际化
                langApiService.translateBatch(variables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
            }

            List<String> variablesNameList = variables.stream().map(ProcessVariableEntity::getVariableName).collect(Collectors.toList());

            // 3. 构建要写入的数据（按行存储，每个元素为一行的数据）
            List<List<String>> rowDataList = new ArrayList<>();
            // 检测日期行（A列空，B列检测日期）
            String detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
            rowDataList.add(Arrays.asList("", detectDate + "(XXXX-XX-XX)")); // 0和1表示A列和B列

            // 分组序号行（A列空，B列分组，C-AA列1-25）
            List<String> groupRow = new ArrayList<>();
            groupRow.add(""); // A列空
            String group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
            groupRow.add(group); // B列分组
            for (int i = 1; i <= 25; i++) {
                groupRow.add(String.valueOf(i)); // C-AA列填充1-25
            }
            rowDataList.add(groupRow);

            // 属性字段行
            int varRowCount = variablesNameList.size();
            // Attribute rows are written exactly as in the measure template, so both imports
            // locate them the same way.
            if (varRowCount > 0) {
                String property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
                rowDataList.add(Arrays.asList(property, variablesNameList.get(0)));
                for (int i = 1; i < varRowCount; i++) {
                    rowDataList.add(Arrays.asList("", variablesNameList.get(i)));
                }
            }

            // 测量值行
            int sampleRowCount = samples.size();
            // The two value rows share one column A label, which the merge below spans.
            if (sampleRowCount > 0) {
                String measuredValue = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURED_VALUE);
                rowDataList.add(Arrays.asList(measuredValue, samples.get(0)));
                for (int i = 1; i < sampleRowCount; i++) {
                    rowDataList.add(Arrays.asList("", samples.get(i)));
                }
            }

            if (varRowCount > 1) {
                // 属性字段在A列的合并区域
                int varStartRow = 2;
                int varEndRow = varStartRow + varRowCount - 1;
                CellRangeAddress varRegion = new CellRangeAddress(varStartRow, varEndRow, 0, 0);
                sheet.addMergedRegion(varRegion);
            }

            // With the two value rows, sampleRowCount is always 2, so this merge always happens.
            if (sampleRowCount > 1) {
                // 缺陷数量在A列的合并区域
                int sampleStartRow = 2 + varRowCount;
                int sampleEndRow = sampleStartRow + sampleRowCount - 1;
                CellRangeAddress sampleRegion = new CellRangeAddress(sampleStartRow, sampleEndRow, 0, 0);
                sheet.addMergedRegion(sampleRegion);
            }

            // 4. 写入数据到Sheet（逐行处理）
            for (int rowIndex = 0; rowIndex < rowDataList.size(); rowIndex++) {
                // 创建行（行索引从0开始）
                Row row = sheet.createRow(rowIndex);
                List<String> rowData = rowDataList.get(rowIndex);

                // 设置行高
                row.setHeightInPoints(30);

                // 处理A列和B列（索引0和1）
                Cell cellA = row.createCell(0);
                cellA.setCellStyle(style);
                cellA.setCellValue(rowData.get(0));
                Cell cellB = row.createCell(1);
                cellB.setCellStyle(style);
                cellB.setCellValue(rowData.get(1));

                // 对于分组序号行（第2行，索引1），在C-AA列（索引2-26）填充1-25
                if (rowIndex == 1) {
                    // C列索引为2，到AA列索引为26
                    for (int colIndex = 2; colIndex < 27; colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellStyle(style);
                        // 填充数字1-25，colIndex-1对应数字1-25
                        cell.setCellValue(colIndex - 1);
                    }
                }

                // 对于缺陷数量行，如果有样本量，在C-AA列默认填写样本量
                if (HussarUtils.isNotEmpty(subgroupSize) && rowIndex == 2 + varRowCount && rowData.get(1).equals(defectQuantity)) {
                    // A given subgroup size pre-fills the quantity row (row 2 + variable count) in
                    // columns C to AA; size 50 writes 50 into all 25 cells. The label check keeps
                    // the fill on that row only.
                    for (int colIndex = 2; colIndex < 27; colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellStyle(style);
                        cell.setCellValue(subgroupSize.intValue());
                    }
                }

                // 自适应列宽（A/B列）
                sheet.setColumnWidth(0, Math.max(sheet.getColumnWidth(0), (rowData.get(0).getBytes().length + 2) * 256));
                sheet.setColumnWidth(1, Math.max(sheet.getColumnWidth(1), (rowData.get(1).getBytes().length + 2) * 256));
            }

            // 5. 输出文件流
            response.reset();
            // 文件名（编码避免中文乱码）
            String fileName = templateName ;
            String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");

            // 设置响应头（指定xlsx格式）
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-disposition", "attachment; filename*=utf-8''" + encodedFileName + ".xlsx");

            // 写入响应流
            workbook.write(response.getOutputStream());
            workbook.close(); // 关闭工作簿释放资源

        } catch (IOException e) {
            // The error message starts with the template name and ends with the exception's
            // message.
            throw new HussarException(templateName + LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_EXPORT_FAILED) + e.getMessage());
        } catch (Exception e) {
            throw new HussarException(templateName + LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GENERATE_EXCEPTIONS) + e.getMessage());
        }
    }

    /**
     * Turns an uploaded measure workbook into one AnalysisDataSource per sample value, validating
     * layout, group numbers and numeric formats. The file is then uploaded as an attachment and
     * the rows are cached for two hours under "analysisImport" plus the attachment id, which save
     * and update read back through fileId. Returns the attachment id.
     */
    @Override
    @HussarTransactional
    public Long importMeasure(MultipartFile file, Integer subgroupSize, String analysisType) {
        // 判断国际化是否开启
        boolean isEnable = langApiService.getIsEnable();

        // 读取文件所有数据
        List<Map<Integer, String>> rawAllRows = null;
        try {
            // headRowNumber(0) treats every row as data; each row arrives as a map from column
            // index to cell text.
            rawAllRows = EasyExcel.read(file.getInputStream()).sheet().headRowNumber(0).doReadSync();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // 文件没有数据时报错
        if (rawAllRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }

        // 过滤每行中的空单元格（后端侧，防止前端过滤失效直接导入）
        List<Map<Integer, String>> filteredRows = new ArrayList<>();
        // Blank and whitespace-only cells are dropped, so a missing key later means an empty cell.
        // Rows are kept even when they become empty, so list positions still match the reader's
        // row order.
        for (Map<Integer, String> row : rawAllRows) {
            Map<Integer, String> filteredRow = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> entry : row.entrySet()) {
                String value = entry.getValue();
                // 只保留非空单元格（忽略 null、空字符串、纯空白字符）
                if (value != null && !value.trim().isEmpty()) {
                    filteredRow.put(entry.getKey(), value);
                }
            }
            filteredRows.add(filteredRow);
        }
        // Next, the labelled rows are located and the group columns from C onward are collected
        // into columnIndexesList; POI then re-reads the file to check that those columns hold
        // numbers from the sample start row down.
        rawAllRows = filteredRows;

        // 模板字段（取样字段）列表
        List<Integer> columnIndexesList = new ArrayList<>();
        // 关键行（检测日期、属性字段、检测样品）索引
        Map<String, Integer> keyRowMap = findKeyRowIndexesMeasure(rawAllRows, columnIndexesList);
        // 检测样品开始行
        int startRow = keyRowMap.get("sampleStartRow");
        // 校验Excel数值列
        varianceImportExcel(file, startRow, columnIndexesList, NumberValidationMode.ANY_NUMBER);

        // "rawAllRows" 是所有的模板数据
        // 下面不再进行数据变化，只是对数据进行切割取得需要的内容
        // 计算行数
        Map<String, Integer> countMap = calculateRowCountsMeasure(rawAllRows, keyRowMap, subgroupSize, isEnable);
        // Attribute rows are the rows between the attribute label and the sample label; sample
        // rows are the consecutive rows whose column B matches the sample label plus digits.
        int variableCount = countMap.get("variableCount");
        // Visible variables are ordered by variableId so ImportUtil.buildFieldMap matches template
        // names against a stable order.
        List<ProcessVariableEntity> visibleVariables = processVariableService.list(
                new LambdaQueryWrapper<ProcessVariableEntity>()
                        .eq(ProcessVariableEntity::getIsShow, "1")
                        .orderByAsc(ProcessVariableEntity::getVariableId)
        );

        // 是否开启国际化
        if (isEnable) {
            // 处理国际化
            langApiService.translateBatch(visibleVariables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
        }

        // 模板显示字段的信息（分析信息维护中的显示字段）
        List<String> templateAliases = new ArrayList<>();
        // 校验模板的显示字段（是否为空）
        // 根据获取模板中的字符转化为字段映射名称
        for (int i = 0; i < variableCount; i++) {
            // Each attribute row must exist and carry a non-empty name in column B.
            int variableStartRow = keyRowMap.get("variableStartRow");
            int currentRowIndex = variableStartRow + i;

            // 添加边界检查
            if (currentRowIndex >= rawAllRows.size()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_INCOMPLETE);
                // replaceAll treats "%s" as a regex matching that literal text, so the 1-based row
                // number is inserted in its place.
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }

            Map<Integer, String> currentRow = rawAllRows.get(currentRowIndex);

            // 使用 getOrDefault 避免空指针，默认空字符串
            String alias = currentRow.getOrDefault(1, "").trim();
            if (alias.isEmpty()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_EMPTY);
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }

            templateAliases.add(alias);
        }

        // 模板字段和数据库字段的映射
        Map<Integer, String> fieldMap = ImportUtil.buildFieldMap(visibleVariables, templateAliases);

        // Produces one entity per sample value, copying the column's date, group and attribute
        // values onto each.
        List<AnalysisDataSource> entities = parseDynamicColumnsMeasure(rawAllRows, keyRowMap, countMap, fieldMap, analysisType, isEnable, subgroupSize);

        // 如果样本量不为空，取样数量至少要是样本量的三倍
        if (subgroupSize != null && entities.size() < 3 * subgroupSize) {
            // With a fixed subgroup size at least three subgroups of data are required; size 5
            // needs 15 sample values.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_POINT));
        }

        // 上传附件
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        try {
            // Any upload failure is wrapped in HussarException, which discards the parsed rows.
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            throw new HussarException(e);
        }

        // This key format must match the one the save and update paths build from fileId.
        String cacheKey = "analysisImport" + attachment.getId();
        // 缓存时间为两个小时
        DefaultCacheUtil.put(cacheKey, entities, 2 * 60 * 60L);

        return attachment.getId();
    }





    /**
     * 动态解析所有样本值列，一个样本一行
     */
    private List<AnalysisDataSource> parseDynamicColumnsMeasure(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, Map<String, Integer> countMap, Map<Integer, String> fieldMap, String analysisType, boolean isEnable, Integer subgroupSize) {
        // Each data column becomes one subgroup whose samples are separate rows.
        List<AnalysisDataSource> entities = new ArrayList<>();
        int variableCount = countMap.get("variableCount"); // 实际变量行数
        int sampleCount = countMap.get("sampleCount");     // 实际样本行数
        // 关键行索引
        int detectTimeRow = keyRowMap.get("detectTimeRow");
        int groupNumRow = keyRowMap.get("groupNumRow");
        // Data columns are taken from the first sample row, not from the group row, so a column
        // with a group number but an empty first sample is skipped entirely.
        int sampleStartRow = keyRowMap.get("sampleStartRow");

        // 获取样本起始行的所有列数据
        Map<Integer, String> groupNumRowData = rawAllRows.get(sampleStartRow);
        // 收集样本起始行中第三列开始的所有有值列的索引
        Set<Integer> validColumns = groupNumRowData.keySet().stream()
                .filter(col1 -> col1 >= 2) // 第三列及之后（Excel列从1开始计数，对应索引2）
                .filter(col1 -> StringUtils.hasText(groupNumRowData.get(col1))) // 列值不为空
                .collect(Collectors.toSet());

        // 校验：至少需要一列有效数据
        if (validColumns.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_DATA_EMPTY));
        }

        // 处理每一列数据（每个有值列为一批数据）
        for (int col : validColumns) {
            // 处理检测时间（检查是否为空）
            String detectTime = "";
            // The detect time is optional; an empty cell gives "".
            if (HussarUtils.isNotEmpty(rawAllRows.get(detectTimeRow).get(col))) {
                detectTime = rawAllRows.get(detectTimeRow).get(col).trim();
            }
            // 校验组号非空
            String groupNum = rawAllRows.get(groupNumRow).get(col);
            // A filled first sample with an empty group number is rejected.
            if (HussarUtils.isEmpty(groupNum)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
            }
            groupNum = groupNum.trim();

            // 处理当前列的变量值（值为空时用空字符串）
            List<String> variableValues = new ArrayList<>();
            // Missing attribute cells become "", so variableValues always holds variableCount
            // entries in the same positions as fieldMap.
            for (int i = 0; i < variableCount; i++) {
                // 计算当前变量所在行
                int variableStartRow = keyRowMap.get("variableStartRow");
                int rowIndex = variableStartRow + i;
                if (rowIndex >= rawAllRows.size()) {
                    String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_INDEX_OUT);
                    message = message.replaceAll("%s", String.valueOf(i + 1));
                    throw new HussarException(message);
                }
                // 因为excel读取的时候忽略空值，所以值有可能为null
                String value = HussarUtils.isNotEmpty(rawAllRows.get(rowIndex).getOrDefault(col, "")) ? rawAllRows.get(rowIndex).getOrDefault(col, "").trim() : "";
                variableValues.add(value);
            }

            // 处理当前列的所有样本（从sampleStartRow开始，连续sampleCount行）
            List<String> sampleValues = new ArrayList<>();

            // With a fixed subgroup size every sample row of the column must be filled; without
            // one, a column stops at its first empty cell, so samples 4, 5, empty, 7 produce two
            // rows.
            for (int i = 0; i < sampleCount; i++) {
                int rowIndex = sampleStartRow + i;
                if (rowIndex >= rawAllRows.size()) {
                    // excel总行数不足
                    if (subgroupSize != null) {
                        // 计量不允许样本占用行为空
                        String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_SAMPLE_INDEX_OUT);
                        message = message.replaceAll("%s", String.valueOf(i + 1));
                        throw new HussarException(message);
                    } else {
                        break;
                    }
                }
                // 因为excel读取的时候忽略空值，所以值有可能为null
                if (!HussarUtils.isEmpty(rawAllRows.get(rowIndex).getOrDefault(col, ""))) {
                    String value = rawAllRows.get(rowIndex).getOrDefault(col, "").trim();
                    sampleValues.add(value);
                } else {
                    // 计量不允许有样本占用行为空
                    if (subgroupSize != null) {
                        String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_SAMPLE_SIZE_NOT);
                        message = message.replaceAll("%s", String.valueOf(i + 1));
                        throw new HussarException(message);
                    } else {
                        break;
                    }
                }
            }
            // 为每个样本创建一行数据（检测时间和组号复制到每行）
            for (int i = 0; i < sampleValues.size(); i++) {
                // Each sample value becomes its own row carrying the column's date, group number,
                // chart type and attribute values.
                AnalysisDataSource entity = new AnalysisDataSource();
                entity.setDetectTime(detectTime);
                entity.setGroupNum(groupNum);
                entity.setAnalysisType(analysisType);
                ImportUtil.setFieldValues(entity, fieldMap, variableValues);
                entity.setSampleValue(sampleValues.get(i));
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * 查找关键行索引，并校验组号行（从C列即索引2开始）的组号
     */
    private Map<String, Integer> findKeyRowIndexesMeasure(List<Map<Integer, String>> rawAllRows, List<Integer> columnIndexesList) {
        // Finds the row indexes of the date, group, attribute and sample labels by substring
        // match, then checks the group row.
        Map<String, Integer> keyRowMap = new HashMap<>();
        int groupIndex = 0;
        String group;
        String detectDate;
        String property;
        String testingSample;
        // These are the same translated labels the template download writes.
        group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
        detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
        property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
        testingSample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_TESTING_SAMPLE);
        // 遍历所有行查找关键字
        for (int rowIndex = 0; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            // 遍历当前行的单元格，每行只记录第一个匹配的关键行
            for (String cellValue : row.values()) {
                if (cellValue == null) {
                    continue;
                }
                cellValue = cellValue.trim(); // 去除首尾空格
                if (cellValue.contains(detectDate) && !keyRowMap.containsKey("detectTimeRow")) {
                    keyRowMap.put("detectTimeRow", rowIndex);
                    break;
                }
                if (cellValue.contains(group) && !keyRowMap.containsKey("groupNumRow")) {
                    groupIndex = rowIndex;
                    keyRowMap.put("groupNumRow", rowIndex);
                    break;
                }
                if (cellValue.contains(property) && !keyRowMap.containsKey("variableStartRow")) {
                    keyRowMap.put("variableStartRow", rowIndex);
                    break;
                }
                if (cellValue.contains(testingSample) && !keyRowMap.containsKey("sampleStartRow")) {
                    keyRowMap.put("sampleStartRow", rowIndex);
                    break;
                }
            }
        }
        // 收集缺失的必填关键行
        List<String> missingRows = new ArrayList<>();
        // The attribute row is optional; the other three are required, and every missing one is
        // listed in a single message joined with "、".
        if (!keyRowMap.containsKey("detectTimeRow")) {
            missingRows.add(detectDate);
        }
        if (!keyRowMap.containsKey("groupNumRow")) {
            missingRows.add(group);
        }
        if (!keyRowMap.containsKey("sampleStartRow")) {
            missingRows.add(testingSample);
        }
        if (!missingRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ROW_EMPTY) + String.join("、", missingRows));
        }
        // 校验组号是否全部不为空，避免组号为空导致组号重复情况
        if (groupIndex != 0) {
            Map<Integer, String> groupMap = rawAllRows.get(groupIndex);
            Set<String> groupValues = new HashSet<>();
            // Columns from index 2 up to the last filled cell of the row are checked (blank cells
            // were dropped, so the map size would miss the last column). Each checked column is
            // also collected into columnIndexesList for the later numeric format check.
            for (int col = 2; col <= Collections.max(groupMap.keySet()); col++) {
                // Group numbers must be present and unique across the group row: groups 1, 2,
                // empty, 4 fail as empty, and 1, 2, 2 fail as duplicate.
                String value = groupMap.get(col);
                if (HussarUtils.isEmpty(value)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
                } else {
                    if (!groupValues.add(value)) {
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_DUPLICATE));
                    }
                }
                columnIndexesList.add(col);
            }
        }
        return keyRowMap;
    }

    /**
     * 校验excel中指定列的数值格式
     */
    private void varianceImportExcel(MultipartFile file, int startRow, List<Integer> columnIndexesList, NumberValidationMode mode) {
        // Opens the original upload again with POI, since the EasyExcel read has already consumed
        // the stream. IO errors and validation failures are rethrown with the translated
        // import-failed prefix. Only the first sheet is checked.
        try (InputStream inputStream = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(inputStream)) {
            Sheet sheet = workbook.getSheetAt(0);
            //columnIndexesList 转换为int[]
            int[] columnIndexes = columnIndexesList.stream().mapToInt(Integer::intValue).toArray();
            // The mode decides the accepted values: any number for measures, positive integers for
            // counts.
            ExcelImportUtils.validateExcelColumnFormats(sheet, startRow, mode, columnIndexes);
        } catch (IOException | HussarException e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 计算实际占用的变量行数和样本行数
     */
    private Map<String, Integer> calculateRowCountsMeasure(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, Integer subgroupSize, boolean isEnable) {
        // Returns variableCount and sampleCount for the parse step.
        Map<String, Integer> countMap = new HashMap<>();
        Integer variableStartRow = keyRowMap.get("variableStartRow");
        int sampleStartRow = keyRowMap.get("sampleStartRow");
        // Without an attribute row the variable count is 0; an attribute label below the sample
        // label gives a negative difference and is rejected.
        if (HussarUtils.isNotEmpty(variableStartRow)) {
            // 计算变量个数
            int variableCount = sampleStartRow - variableStartRow;
            if (variableCount < 0) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE));
            } else {
                countMap.put("variableCount", variableCount);
            }
        } else {
            countMap.put("variableCount", 0);
        }
        int actualSampleCount = 0;
        String sample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_SAMPLE);
        // Counts consecutive rows from the sample start row whose column B is the sample label
        // followed by digits; the label plus 1, 2, 3 followed by a different row gives 3.
        for (int rowIndex = sampleStartRow; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            String bColumnValue = row.getOrDefault(1, "").trim();
            if (bColumnValue.matches(sample + "\\d+")) {
                actualSampleCount++;
            } else {
                break;
            }
        }
        // 校验：样本占用行数是否与预设样本数量一致
        if (subgroupSize != null && actualSampleCount != subgroupSize) {
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_SAMPLE_SIZE);
            message = message.replaceAll("%s", String.valueOf(subgroupSize)).replaceAll("%n", String.valueOf(actualSampleCount));
            throw new HussarException(message);
        }
        countMap.put("sampleCount", actualSampleCount);
        return countMap;
    }

    /**
     * Count-chart counterpart of importMeasure. Each group column becomes one row with a detect
     * number and a fail number, and all values must be positive integers. The returned ImportVo
     * carries the attachment id and, for p, u and laneyP, the average detect number as a suggested
     * subgroup size.
     */
    @HussarTransactional
    @Override
    public ImportVo importCount(MultipartFile file, Integer subgroupSize, String analysisType) {
        //导入excel数据
        boolean isEnable = langApiService.getIsEnable();

        List<Map<Integer, String>> rawAllRows = null;
        try {
            rawAllRows = EasyExcel.read(file.getInputStream()).sheet().headRowNumber(0).doReadSync();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (rawAllRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        List<Map<Integer, String>> filteredRows = new ArrayList<>();
        for (Map<Integer, String> row : rawAllRows) {
            Map<Integer, String> filteredRow = new LinkedHashMap<>();

            // 只保留有值的列（非空值）
            for (Map.Entry<Integer, String> entry : row.entrySet()) {
                String value = entry.getValue();
                if (value != null && !value.trim().isEmpty()) {
                    filteredRow.put(entry.getKey(), value);
                }
            }
            filteredRows.add(filteredRow);
        }
        rawAllRows = filteredRows;

        //计数引入时模板的校验,包括模板正确性和必填项校验
        List<Integer> columnIndexesList = new ArrayList<>();
        // Besides locating the rows, this checks that group numbers are present and unique and,
        // for np, that every quantity equals the subgroup size.
        Map<String, Integer> keyRowMap = findKeyRowIndexesCount(rawAllRows, analysisType, subgroupSize, columnIndexesList);
        int startRow = keyRowMap.get("valueStartRow");
        // Count values are validated as positive integers from the value start row over the group
        // columns.
        varianceImportExcel(file, startRow, columnIndexesList, NumberValidationMode.POSITIVE_INTEGER_ONLY);

        // 计算实际的变量行数和样本行数
        Map<String, Integer> countMap = calculateRowCountsCount(rawAllRows, keyRowMap, isEnable);
        // Exactly two value rows are required by calculateRowCountsCount; only the variable count
        // is read here.
        int variableCount = countMap.get("variableCount");
        // 获取所有的参数
        List<ProcessVariableEntity> visibleVariables = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>().eq(ProcessVariableEntity::getIsShow, "1").orderByAsc(ProcessVariableEntity::getVariableId));
        if (isEnable) {
            langApiService.translateBatch(visibleVariables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
        }
        //读取并校验模板中的参数名
        List<String> templateAliases = validateVariableAliasesCount(rawAllRows, keyRowMap, variableCount, visibleVariables, isEnable);
        // 构建字段映射
        Map<Integer, String> fieldMap = ImportUtil.buildFieldMap(visibleVariables, templateAliases);
        // 解析所有样本值，一个样本值一行
        List<AnalysisDataSource> entities = parseDynamicColumnsCount(rawAllRows, keyRowMap, countMap, fieldMap, analysisType, isEnable);
        // 上传excel文件，以文件ID为键缓存解析结果
        String id;
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        try {
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            throw new HussarException(e);
        }
        id = "analysisImport" + attachment.getId();
        // Same two-hour lifetime and key format as the measure import.
        DefaultCacheUtil.put(id, entities, 120 * 60L);
        ImportVo importVo = new ImportVo();
        importVo.setFieldId(attachment.getId());
        // Integer division happens before the floor: detect totals 50 + 55 + 52 over 3 rows give
        // 52.
        if ("p".equals(analysisType) || "u".equals(analysisType) || "laneyP".equals(analysisType)) {
            int detectNumTotal = entities.stream().mapToInt(AnalysisDataSource::getDetectNum).sum();
            int sampleAvg = (int) (Math.floor(detectNumTotal / entities.size()));
            importVo.setSubgroupSize(sampleAvg);
        }
        return importVo;

    }

    /**
     * Returns the column B names of the attribute rows in order; a missing row or an empty name
     * fails with the 1-based row number.
     */
    private List<String> validateVariableAliasesCount(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, int variableCount, List<ProcessVariableEntity> visibleVariables, boolean isEnable) {
        List<String> templateAliases = new ArrayList<>();
        for (int i = 0; i < variableCount; i++) {
            int variableStartRow = keyRowMap.get("variableStartRow");
            int currentRowIndex = variableStartRow + i;
            if (currentRowIndex >= rawAllRows.size()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_INCOMPLETE);
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }
            Map<Integer, String> currentRow = rawAllRows.get(currentRowIndex);
            String alias = currentRow.getOrDefault(1, "").trim();
            if (alias.isEmpty()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_EMPTY);
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }
            templateAliases.add(alias);
        }
        // 统计系统可识别的别名（根据isShow过滤）
        List<String> systemAliases = visibleVariables.stream().sorted(Comparator.comparing(ProcessVariableEntity::getVariableId)).map(ProcessVariableEntity::getVariableName).collect(Collectors.toList());
        List<String> matchedAliases = new ArrayList<>();
        for (String templateAlias : templateAliases) {
            if (systemAliases.contains(templateAlias)) {
                matchedAliases.add(templateAlias);
            }
        }
        return templateAliases;
    }

    /**
     * 动态属性字段导入：解析Excel中的行数据，生成数据源实体列表
     *
     * @param rawAllRows 输入行数据列表
     * @param keyRowMap 关键行索引
     * @param countMap 输入所有行数量
     * @param analysisType 图表类型
     * @return
     */
    private List<AnalysisDataSource> parseDynamicColumnsCount(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, Map<String, Integer> countMap, Map<Integer, String> fieldMap,
                                                         String analysisType, boolean isEnable) {
        // Builds one entity per group column, holding that column's detect and fail numbers and
        // attribute values.
        List<AnalysisDataSource> entities = new ArrayList<>();
        int variableCount = countMap.get("variableCount");
        int valueCount = countMap.get("valueCount");
        int detectTimeRow = keyRowMap.get("detectTimeRow");  // 检测日期行索引
        int groupNumRow = keyRowMap.get("groupNumRow");  // 分组行索引
        int valueStartRow = keyRowMap.get("valueStartRow");  // 测量值第一行索引
        // As in the measure import, data columns are those filled in the first value row.
        Map<Integer, String> groupNumRowData = rawAllRows.get(valueStartRow);
        Set<Integer> validColumns = groupNumRowData.keySet()
                .stream()
                .filter(col -> col >= 2)
                .filter(col -> StringUtils.hasText(groupNumRowData.get(col)))
                .collect(Collectors.toSet());
        if (validColumns.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_DATA_EMPTY));
        }
        for (int col : validColumns) {
            // 获取检测日期
            String detectDate = "";
            if (HussarUtils.isNotEmpty(rawAllRows.get(detectTimeRow).get(col))) {
                detectDate = rawAllRows.get(detectTimeRow).get(col).trim();
            }
            // 获取分组名称
            String groupNum = HussarUtils.isNotEmpty(rawAllRows.get(groupNumRow).get(col)) ?
                    rawAllRows.get(groupNumRow).get(col).trim() : "";
            if (HussarUtils.isEmpty(groupNum)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
            }
            // 读取变量属性字段值
            List<String> variableValues = new ArrayList<>();
            for (int i = 0; i < variableCount; i++) {
                int rowIndex = keyRowMap.get("variableStartRow") + i;
                if (rowIndex >= rawAllRows.size()) {
                    // 属性字段行超出数据范围时，抛出索引异常信息
                    String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_INDEX_OUT);
                    message = message.replaceAll("%s", String.valueOf(i + 1));
                    throw new HussarException(message);
                }
                String value = HussarUtils.isNotEmpty(rawAllRows.get(rowIndex).getOrDefault(col, "")) ?
                       rawAllRows.get(rowIndex).getOrDefault(col, "").trim() : "";
                variableValues.add(value);
            }
            List<String> valueValues = new ArrayList<>();
            // Reads exactly two value rows: index 0 is the detect number and index 1 the fail
            // number.
            for (int i = 0; i < valueCount; i++) {
                int rowIndex = valueStartRow + i;
                if (rowIndex >= rawAllRows.size()) {
                    // 测量值行超出数据范围时，抛出行索引异常信息
                    String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURED_VALUE_INDEX_OUT);
                    message = message.replaceAll("%s", String.valueOf(i + 1));
                    throw new HussarException(message);
                }
                Map<Integer, String> rowData = rawAllRows.get(rowIndex);
                String value = null;
                String cell = rawAllRows.get(rowIndex).get(col);
                // Only a c chart may leave the detect number empty; the value stays null and no
                // detect number is set.
                if ( HussarUtils.isEmpty(rawAllRows.get(rowIndex).get(col)) && "c".equals(analysisType) && i == 0) {
                    // c图首行检测数为空时保留空值
                } else {
                    value = rowData.getOrDefault(col, "").trim();
                }
                valueValues.add(value);
            }
            AnalysisDataSource entity = new AnalysisDataSource();
            entity.setDetectTime(detectDate);
            entity.setGroupNum(groupNum);
            // np requires a fail number.
            if (HussarUtils.isEmpty(valueValues.get(1)) && "np".equals(analysisType)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_DEFECT_QUANTITY_EQUALS));
            }
            entity.setFailNum(Integer.valueOf(valueValues.get(1) ));
            // Every chart type except c with an empty detect number parses the detect number and
            // compares it with the fail number.
            if (!"c".equals(analysisType) || !HussarUtils.isEmpty(valueValues.get(0))) {
                entity.setDetectNum(Integer.valueOf(valueValues.get(0)));
                // A fail number larger than the detect number is rejected for np, p, laneyP and u
                // with their own messages; c charts accept it.
                if (entity.getDetectNum() < entity.getFailNum()) {
                    if ("np".equals(analysisType) || "p".equals(analysisType) || "laneyP".equals(analysisType)) {
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAIL_QUANTITY_MORE));
                    } else if ("u".equals(analysisType)){
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_DEFECT_QUANTITY_MORE));
                    }
                }
            }
            entity.setAnalysisType(analysisType);
            ImportUtil.setFieldValues(entity, fieldMap, variableValues);
            entities.add(entity);
        }
        return entities;
    }

    /**
     * 关键行校验方法：校验输入数据是否包含关键行，包含返回关键行索引，不包含时抛出关键行缺失异常
     *
     * @param rawAllRows 输入行数据列表
     * @param analysisType 图表类型
     * @param subgroupSize 子组容量
     * @param columnIndexesList 分组列索引列表
     * @return
     */
    private Map<String, Integer> findKeyRowIndexesCount(List<Map<Integer, String>> rawAllRows,
                                                        String analysisType, Integer subgroupSize,
                                                        List<Integer> columnIndexesList) {
        // Locates the date, group, attribute and value rows for count templates and validates the
        // group row and, for np, the quantities.
        Map<String, Integer> keyRowMap = new HashMap<>();
        String detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
        String property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
        String group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
        String measuredValue = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURED_VALUE);
        String unqualifiedCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_UNQUALIFIED_COUNT);
        String defectCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DEFECT_COUNT);
        Map<String, List<String>> keyRowPatterns = new HashMap<>();
        keyRowPatterns.put("detectTimeRow", Arrays.asList(detectDate));               // 检测日期行关键字
        keyRowPatterns.put("groupNumRow", Arrays.asList(group));                // 分组行关键字
        keyRowPatterns.put("variableStartRow", Arrays.asList(property));             // 属性字段关键字
        int groupIndex = 0;          // 分组行索引
        int variableIndex = 0;      // 测量值起始行索引
        List<String> valueRowPatterns;
        // The value block label depends on chart type: np, p and laneyP accept the measured-value
        // or unqualified-count label, other charts the measured-value or defect-count label.
        if ("np".equals(analysisType) || "p".equals(analysisType) || "laneyP".equals(analysisType)) {
            valueRowPatterns = Arrays.asList(measuredValue, unqualifiedCount);    // 测量值起始行关键字
        } else {
            valueRowPatterns = Arrays.asList(measuredValue, defectCount);    // 测量值起始行关键字
        }
        keyRowPatterns.put("valueStartRow", valueRowPatterns);     // 测量值起始行关键字
        for (int rowIndex = 0; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            for (Map.Entry<Integer, String> cellEntry : row.entrySet()) {
                String cellValue = cellEntry.getValue();
                if (cellValue == null) continue;
                String value = cellValue.trim();
                // Each cell is tested against every key not yet found, stopping at the first
                // match. groupIndex and variableIndex remember the rows holding the group and
                // measured-value labels for the checks below.
                for (Map.Entry<String, List<String>> patternEntry : keyRowPatterns.entrySet()) {
                    String key = patternEntry.getKey();
                    if (value.contains(group) && !keyRowMap.containsKey("groupNumRow")) {
                        groupIndex = rowIndex;
                    }
                    if (value.contains(measuredValue) && !keyRowMap.containsKey("valueStartRow")) {
                        variableIndex = rowIndex;
                    }
                    List<String> patterns = patternEntry.getValue();
                    if (!keyRowMap.containsKey(key)) {
                        if (patterns.stream().anyMatch(p -> value.contains(p))) {
                            keyRowMap.put(key, rowIndex);
                            break;
                        }
                    }
                }
            }
        }
        List<String> missingRows = new ArrayList<>();
        if (!keyRowMap.containsKey("detectTimeRow")) {
            missingRows.add(detectDate);
        }
        if (!keyRowMap.containsKey("groupNumRow")) {
            missingRows.add(group);
        }
        if (!keyRowMap.containsKey("valueStartRow")) {
            missingRows.add(measuredValue);
        }
        if (!missingRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil
                    .transactionString(LangeTransactionEnum.IMPORT_MEASURE_ROW_EMPTY) +
                    String.join("、", missingRows));
        }
        // Group numbers from column C onward must be present and unique; each accepted column is
        // added to the caller's list for the numeric check.
        if (groupIndex != 0) {
            // 分组行存在时，获取分组名称列表
            Map<Integer, String> groupMap = rawAllRows.get(groupIndex);
            Set<String> groupValues = new HashSet<>();
            // The loop runs up to the last filled cell of the row (blank cells were dropped, so the
            // map size would miss the last column). Group names must be non-empty and unique. Each
            // accepted column is appended to the caller's columnIndexesList.
            for (int col = 2; col <= Collections.max(groupMap.keySet()); col++) {
                String value = groupMap.get(col);
                if (HussarUtils.isEmpty(value)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
                }
                // 添加到 Set 中，重复值返回 false
                if (!groupValues.add(value)) {
                    // 如果重复值已存在，抛出异常
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_DUPLICATE));
                }
                columnIndexesList.add(col);
            }
        }
        // For np each examined cell of the measured-value row must be present and equal to the
        // subgroup size; size 50 rejects a cell holding 49.
        if (("np".equals(analysisType) || "c".equals(analysisType)) && variableIndex != 0) {
            // 检测个数行存在且分析类型为np时，校验检测个数是否与子组容量一致
            Map<Integer, String> variableMap = rawAllRows.get(variableIndex);
            for (int col = 2; col < variableMap.size(); col++) {
                String value = variableMap.get(col);
                if (HussarUtils.isEmpty(value) && "np".equals(analysisType)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_EMPTY));
                }
                if (!String.valueOf(subgroupSize).equals(value) && "np".equals(analysisType)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_EQUALS));
                }
            }
        }
        return keyRowMap;
    }

    /**
     * 行数量计算： 校验检测结果是否存在及正确，统计行数量
     *
     * @param rawAllRows 输入行数据列表
     * @param keyRowMap 关键行索引
     * @return
     */
    private Map<String, Integer> calculateRowCountsCount(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, boolean isEnable) {
        // Computes variableCount and valueCount, requiring exactly two value rows.
        Map<String, Integer> countMap = new HashMap<>();
        Integer variableStartRow = keyRowMap.get("variableStartRow");
        int valueStartRow = keyRowMap.get("valueStartRow");
        if (HussarUtils.isNotEmpty(variableStartRow)) {
            // The attribute block must end before the value block; zero or a negative difference
            // is rejected.
            int variableCount = valueStartRow - variableStartRow;
            if (variableCount <= 0) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_AFTER));
            }
            countMap.put("variableCount", variableCount);
        } else {
            countMap.put("variableCount", 0);
        }
        int actualValueCount = 0;
        String downloadColumn = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_COLUMN);
        for (int rowIndex = valueStartRow; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            String bColumnValue = row.getOrDefault(1, "").trim();
            // Column B must match the DOWNLOAD_COLUMN text, used as a whole-string regex; counting
            // stops at the first row that does not match.
            if (bColumnValue.matches(downloadColumn)) {
                actualValueCount++;
            } else {
                break;
            }
        }
        if (actualValueCount != 2) {
            // 测量值设定行的数量不等于2时，抛出异常
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_COUNT_DETECT_ROW);
            message = message.replaceAll("%s", String.valueOf(actualValueCount));
            throw new HussarException(message);
        }
        countMap.put("valueCount", actualValueCount);
        return countMap;
    }

    /**
     * Returns one page of charts with stored codes replaced by dictionary labels; transfer
     * normalises the field filters first.
     */
    @Override
    public IPage<AnalysisInfoVo> queryPage(AnalysisInfoQueryDto dto) {
        // Current page and size are narrowed to int from the DTO.
        Page<AnalysisInfoVo> page = new Page<>(dto.getCurrent().intValue(), dto.getSize().intValue());
        dto = transfer(dto);
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            // Each /, % and _ in the keyword gets a leading '/'. The mapper's LIKE must declare '/'
            // as its escape for these characters to match literally.
            dto.setKeyword(dto.getKeyword().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        List<AnalysisInfoVo> list = analysisInfoMapper.listAnalysisInfo(page, dto);
        // 设置控制图类型
        List<DictApiVo> controlChartTypeList = dictApiService.getDictList("control_chart_type");
        // Collectors.toMap throws IllegalStateException if a dictionary repeats a value, so each
        // dictionary's values must be unique.
        Map<String, Object> controlChartTypeMap =  controlChartTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置分析阶段
        List<DictApiVo> analysisStageList = dictApiService.getDictList("analysis_stage");
        Map<String, Object> analysisStageMap =  analysisStageList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置数据状态
        List<DictApiVo> dataStatusList = dictApiService.getDictList("analysis_data_status");
        Map<String, Object> dataStatusMap =  dataStatusList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置分析状态
        List<DictApiVo> analysisStatusList = dictApiService.getDictList("analysis_status");
        Map<String, Object> analysisStatusMap =  analysisStatusList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置特性类型
        List<DictApiVo> featureTypeList = dictApiService.getDictList("feature_type");
        Map<String, Object> featureTypeMap =  featureTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置来源方式
        List<DictApiVo> sourceTypeList = dictApiService.getDictList("analysis_data_source");
        Map<String, Object> sourceTypeMap =  sourceTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置是否圆整
        List<DictApiVo> isRoundList = dictApiService.getDictList("yes_no");
        Map<String, Object> isRoundMap =  isRoundList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 设置圆整规则
        List<DictApiVo> roundRuleList = dictApiService.getDictList("round_rule");
        Map<String, Object> roundRuleMap =  roundRuleList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // Codes are replaced in place when their dictionary has the value and kept otherwise;
        // isRound and roundRule keep their codes and get separate label fields.
        list.forEach(item -> {
            if (HussarUtils.isNotEmpty(item.getChartType()) && controlChartTypeMap.containsKey(item.getChartType())) {
                item.setChartType(controlChartTypeMap.get(item.getChartType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getDataType()) && controlChartTypeMap.containsKey(item.getDataType())) {
                item.setDataType(controlChartTypeMap.get(item.getDataType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getAnalysisStage()) && analysisStageMap.containsKey(item.getAnalysisStage())) {
                item.setAnalysisStage(analysisStageMap.get(item.getAnalysisStage()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getDataStatus()) && dataStatusMap.containsKey(item.getDataStatus())) {
                item.setDataStatus(dataStatusMap.get(item.getDataStatus()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getAnalysisStatus()) && analysisStatusMap.containsKey(item.getAnalysisStatus())) {
                item.setAnalysisStatus(analysisStatusMap.get(item.getAnalysisStatus()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getFeatureType()) && featureTypeMap.containsKey(item.getFeatureType())) {
                item.setFeatureType(featureTypeMap.get(item.getFeatureType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getSourceType()) && sourceTypeMap.containsKey(item.getSourceType())) {
                item.setSourceType(sourceTypeMap.get(item.getSourceType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getIsRound()) && isRoundMap.containsKey(item.getIsRound())) {
                item.setIsRoundLabel(isRoundMap.get(item.getIsRound()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getRoundRule()) && roundRuleMap.containsKey(item.getRoundRule())) {
                item.setRoundRuleLabel(roundRuleMap.get(item.getRoundRule()).toString());
            }
        });
        return page.setRecords(list);
    }

    /**
     * Same filter preparation and keyword escaping as queryPage, but unpaged and without label
     * translation.
     */
    @Override
    public List<AnalysisInfoVo> queryList(AnalysisInfoQueryDto dto) {
        dto = transfer(dto);
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            dto.setKeyword(dto.getKeyword().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        return analysisInfoMapper.listAnalysisInfo(null, dto);
    }

    /**
     * Physically deletes charts and everything attached to them. Ids arrive as strings: blank ones
     * are dropped and the rest parsed with Long.parseLong, so a non-numeric id throws. Mongo ids
     * are collected first because they are read from the chart, change-record and abnormal tables
     * deleted below.
     */
    @HussarTransactional
    @Override
    public Boolean delete(List<String> analysisId) {
        if (HussarUtils.isEmpty(analysisId)) {
            return true;
        }
        List<Long> analysisIdLongList = analysisId.stream()
                .filter(StringUtils::hasText)
                .map(Long::parseLong)
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(analysisIdLongList)) {
            return true;
        }
        // The chart rows are needed for their job ids and history ids.
        List<AnalysisInfoEntity> analysisInfoList = this.list(new LambdaQueryWrapper<AnalysisInfoEntity>().in(
                AnalysisInfoEntity::getAnalysisId, analysisIdLongList));
        List<String> historyAnalysisIdList = getDeleteHistoryAnalysisIdList(analysisIdLongList, analysisInfoList);
        List<String> abnormalSnapshotIdList = getDeleteAbnormalSnapshotIdList(analysisIdLongList);
        // 删除定时任务
        deleteAnalysisJob(analysisInfoList);
        // 删除运行时数据
        deleteAnalysisRuntimeData(analysisIdLongList);
        // 删除分析结果数据
        deleteAnalysisResultData(analysisIdLongList);
        // 物理删除关联数据
        deleteAnalysisRelationData(analysisIdLongList);
        // 物理删除主表数据
        analysisInfoMapper.physicalDeleteByIds(analysisIdLongList);
        // 删除mongo中的数据
        deleteAnalysisMongoData(analysisIdLongList, historyAnalysisIdList, abnormalSnapshotIdList);
        // 删除图表与看板分析的关联关系
        boardChartService.remove(new LambdaQueryWrapper<BoardChart>().in(BoardChart::getAnalysisId, analysisId));
        return true;
    }

    private List<String> getDeleteHistoryAnalysisIdList(List<Long> analysisIdList,
                                                        List<AnalysisInfoEntity> analysisInfoList) {
        // History ids come from the charts and from their change records; blank ones are dropped
        // and duplicates removed.
        List<String> historyAnalysisIdList = new ArrayList<>();
        // 获取分析记录中的历史分析ID
        if (HussarUtils.isNotEmpty(analysisInfoList)) {
            historyAnalysisIdList.addAll(analysisInfoList.stream().map(AnalysisInfoEntity::getHistoryAnalysisId)
                    .filter(StringUtils::hasText).collect(Collectors.toList()));
        }
        // 获取变更分析记录中的历史分析ID
        List<ChangeAnalysisRecordEntity> changeAnalysisRecordList = changeAnalysisRecordService
                .list(new LambdaQueryWrapper<ChangeAnalysisRecordEntity>()
                .select(ChangeAnalysisRecordEntity::getHistoryAnalysisId)
                .in(ChangeAnalysisRecordEntity::getAnalysisId, analysisIdList));
        if (HussarUtils.isNotEmpty(changeAnalysisRecordList)) {
            historyAnalysisIdList.addAll(changeAnalysisRecordList.stream()
                    .map(ChangeAnalysisRecordEntity::getHistoryAnalysisId)
                    .filter(StringUtils::hasText)
                    .collect(Collectors.toList()));
        }
        return historyAnalysisIdList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * <p>查询异常快照Id</p>
     *
     * @param analysisIdList 分析信息ID集合
     * @return java.util.List<java.lang.String>
     */
    private List<String> getDeleteAbnormalSnapshotIdList(List<Long> analysisIdList) {
        // Selects only the snapshot id column; a snapshot shared by several abnormal rows appears
        // once in the result.
        List<AbnormalData> abnormalDataList = abnormalDataService.list(new LambdaQueryWrapper<AbnormalData>()
                .select(AbnormalData::getAbnormalSnapshotId)
                .in(AbnormalData::getAnalysisId, analysisIdList));
        if (HussarUtils.isEmpty(abnormalDataList)) {
            return new ArrayList<>();
        }
        return abnormalDataList.stream()
                .map(AbnormalData::getAbnormalSnapshotId)
                .filter(StringUtils::hasText)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * <p>删除分析调度任务</p>
     *
     * @param analysisInfoList 分析信息MySQL数据集合
     */
    private void deleteAnalysisJob(List<AnalysisInfoEntity> analysisInfoList) {
        if (HussarUtils.isEmpty(analysisInfoList)) {
            return;
        }
        // Physically deletes the scheduler job of each chart that has one.
        for (AnalysisInfoEntity analysisInfo : analysisInfoList) {
            if (HussarUtils.isNotEmpty(analysisInfo.getJobId())) {
                jobApiService.physicalDeleteJob(analysisInfo.getJobId());
            }
        }
    }

    /**
     * <p>删除分析运行时数据</p>
     *
     * @param analysisIdList 分析信息ID集合
     */
    private void deleteAnalysisRuntimeData(List<Long> analysisIdList) {
        // Removes stored rows, group accumulation, abnormal points and change records of the
        // charts.
        analysisDataSourceService.remove(new LambdaQueryWrapper<AnalysisDataSource>()
                .in(AnalysisDataSource::getAnalysisId, analysisIdList));
        groupAccumulateService.remove(new LambdaQueryWrapper<GroupAccumulate>()
                .in(GroupAccumulate::getAnalysisId, analysisIdList));
        abnormalDataService.remove(new LambdaQueryWrapper<AbnormalData>()
                .in(AbnormalData::getAnalysisId, analysisIdList));
        changeAnalysisRecordService.remove(new LambdaQueryWrapper<ChangeAnalysisRecordEntity>()
                .in(ChangeAnalysisRecordEntity::getAnalysisId, analysisIdList));
    }

    /**
     * <p>删除分析结果数据</p>
     *
     * @param analysisIdList 分析信息ID集合
     */
    private void deleteAnalysisResultData(List<Long> analysisIdList) {
        // Removes every result table by analysis id, whatever the chart type.
        controlDataService.remove(new LambdaQueryWrapper<ControlData>()
                .in(ControlData::getAnalysisId, analysisIdList));
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>()
                .in(Boxplot::getAnalysisId, analysisIdList));
        processCapabilityService.remove(new LambdaQueryWrapper<ProcessCapability>()
                .in(ProcessCapability::getAnalysisId, analysisIdList));
        normalTestService.remove(new LambdaQueryWrapper<NormalTest>()
                .in(NormalTest::getAnalysisId, analysisIdList));
        binomialProbabilityService.remove(new LambdaQueryWrapper<BinomialProbability>()
                .in(BinomialProbability::getAnalysisId, analysisIdList));
    }

    /**
     * <p>删除分析单据的规则组、规则、报警对象MySQL数据</p>
     *
     * @param analysisIdList 分析信息ID集合
     */
    private void deleteAnalysisRelationData(List<Long> analysisIdList) {
        // Removes rule groups, rules and warn objects of the charts.
        relationRuleGroupService.remove(new LambdaQueryWrapper<RelationRuleGroupEntity>()
                .in(RelationRuleGroupEntity::getAnalysisId, analysisIdList));
        relationRuleService.remove(new LambdaQueryWrapper<RelationRuleEntity>()
                .in(RelationRuleEntity::getAnalysisId, analysisIdList));
        relationWarnObjectService.remove(new LambdaQueryWrapper<RelationWarnObjectEntity>()
                .in(RelationWarnObjectEntity::getAnalysisId, analysisIdList));
    }

    /**
     * <p>删除分析单据对应的Mongo数据</p>
     *
     * @param analysisIdList            分析信息ID集合
     * @param historyAnalysisIdList     历史数据分析ID
     * @param abnormalSnapshotIdList    快照数据ID
     */
    private void deleteAnalysisMongoData(List<Long> analysisIdList,
                                         List<String> historyAnalysisIdList,
                                         List<String> abnormalSnapshotIdList) {
        // History data chunks are matched by analysis id or history id, so a chunk saved without
        // an analysis id, such as the empty placeholder chunk, is still removed through its
        // history id.
        Query historyDataSourceQuery = new Query();
        if (HussarUtils.isNotEmpty(historyAnalysisIdList)) {
            historyDataSourceQuery.addCriteria(new Criteria().orOperator(
                    Criteria.where("analysisId").in(analysisIdList),
                    Criteria.where("historyAnalysisId").in(historyAnalysisIdList)));
        } else {
            historyDataSourceQuery.addCriteria(Criteria.where("analysisId").in(analysisIdList));
        }
        mongoTemplate.remove(historyDataSourceQuery, HistoryDataSource.class);

        if (HussarUtils.isNotEmpty(historyAnalysisIdList)) {
            // HistoryAnalysis and HistoryResult use the history id itself as their document id.
            mongoTemplate.remove(new Query(Criteria.where("_id").in(historyAnalysisIdList)), HistoryAnalysis.class);
            mongoTemplate.remove(new Query(Criteria.where("_id").in(historyAnalysisIdList)), HistoryResult.class);
        }
        // Abnormal snapshots are removed by the ids gathered before the abnormal rows were
        // deleted.
        if (HussarUtils.isNotEmpty(abnormalSnapshotIdList)) {
            mongoTemplate.remove(new Query(Criteria.where("_id").in(abnormalSnapshotIdList)),
                    AbnormalSnapshotDocument.class);
        }
    }

    /**
     * <p>获取筛选对象</p>
     *
     * @param controlProjectId 细分项目ID
     * @return java.util.List<com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo>
     */
    @Override
    public List<FilterFieldInfoVo> getFilterFieldList(String controlProjectId) {
        // Returns the fixed filter fields, type "1", followed by the control project's process
        // variables, type "2", each with the compare operators its field type allows.
        List<FilterFieldInfoEntity> filterFieldInfoList = filterFieldInfoService.list();

        List<FieldTypeCompareEntity> fieldTypeCompareEntityList = fieldTypeCompareService.list();
        List<DictApiVo> dictApiVoList = dictApiService.getDictList("compare_type");
        List<FilterFieldInfoVo> filterFieldInfoVoList = HussarUtils.copyProperties(filterFieldInfoList,
                FilterFieldInfoVo.class);
        for (FilterFieldInfoVo filterFieldInfoVo : filterFieldInfoVoList) {
            filterFieldInfoVo.setFieldType("1");
            String fieldType = filterFieldInfoVo.getFilterFieldType();
            List<DictApiVo> compareTypeList = setCompares(fieldType, fieldTypeCompareEntityList,
                    dictApiVoList);
            filterFieldInfoVo.setCompareTypeList(compareTypeList);
        }

        BaseConfigDto baseConfigDto = new BaseConfigDto();
        baseConfigDto.setControlProjectId(controlProjectId);
        // Process variables are scoped to the given control project.
        List<ProcessVariableVo> processVariableList = baseConfigService.filedList(baseConfigDto);
        for (ProcessVariableVo processVariableVo : processVariableList) {
            FilterFieldInfoVo fieldInfoVo = new FilterFieldInfoVo();
            fieldInfoVo.setFilterFieldLabel(processVariableVo.getVariableName());
            fieldInfoVo.setFilterFieldLabelKey(processVariableVo.getVariableNameKey());
            fieldInfoVo.setFilterFieldType(processVariableVo.getVariableType());
            fieldInfoVo.setFilterFieldName(processVariableVo.getVariableFileName());
            fieldInfoVo.setFieldType("2");
            String fieldType = processVariableVo.getVariableType();
            List<DictApiVo> compareTypeList = setCompares(fieldType, fieldTypeCompareEntityList,
                    dictApiVoList);
            fieldInfoVo.setCompareTypeList(compareTypeList);
            fieldInfoVo.setEnumOptionList(processVariableVo.getEnumOptionList());
            filterFieldInfoVoList.add(fieldInfoVo);
        }
        return filterFieldInfoVoList;
    }

    /**
     * <p>查询所有分析单据内容</p>
     *
     * @param analysisId 分析ID
     * @param historyAnalysisId 历史分析ID
     * @return com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo
     */
    @Override
    public AnalysisInfoVo formQuery(Long analysisId, String historyAnalysisId) {
        // With a history id whose snapshot exists, the form is rebuilt from the snapshot's JSON;
        // otherwise it is read from the live tables.
        if (HussarUtils.isNotEmpty(historyAnalysisId)) {
            HistoryAnalysis historyAnalysis = mongoTemplate.findById(historyAnalysisId, HistoryAnalysis.class);
            if (HussarUtils.isNotEmpty(historyAnalysis)) {
                AnalysisInfoVo vo = new AnalysisInfoVo();
                String chartBaseInfo = historyAnalysis.getChartBaseInfo();
                // The snapshot holds the chart as JSON, copied onto a fresh view object.
                vo = CommonUtils.copyJsonVarToObject(chartBaseInfo, vo);
                if (HussarUtils.isNotEmpty(vo.getFileId())) {
                    AttachmentManagerModelApiVo fileVo = attachmentManagerApiService.getByFileId(vo.getFileId());
                    if (HussarUtils.isNotEmpty(fileVo)) {
                        vo.setFileName(fileVo.getFileName());
                    }
                }
                // Snapshot rules carry no group structure, so they are wrapped in one unnamed
                // default group.
                String judgmentRuleInfo = historyAnalysis.getJudgmentRuleInfo();
                List<String> judgmentRuleList = CommonUtils.convertJsonToList(judgmentRuleInfo);
                if (HussarUtils.isNotEmpty(judgmentRuleList)) {
                    List<RelationRuleEntity> relationRuleEntityList = new ArrayList<>();
                    for (String judgmentRule : judgmentRuleList) {
                        RelationRuleEntity relationRuleEntity = new RelationRuleEntity();
                        relationRuleEntity = CommonUtils.copyJsonVarToObject(judgmentRule, relationRuleEntity);
                        relationRuleEntityList.add(relationRuleEntity);
                    }
                    RelationRuleGroupEntity defaultGroup = new RelationRuleGroupEntity();
                    defaultGroup.setRelationRuleEntityList(relationRuleEntityList);
                    List<RelationRuleGroupEntity> ruleGroupList = new ArrayList<>();
                    ruleGroupList.add(defaultGroup);
                    vo.setRelationRuleGroupList(ruleGroupList);
                }
                String warnObject = historyAnalysis.getWarnObject();
                List<String> warnObjectList = CommonUtils.convertJsonToList(warnObject);
                if (HussarUtils.isNotEmpty(warnObjectList)) {
                    List<RelationWarnObjectEntity> relationWarnObjectEntityList = new ArrayList<>();
                    for (String warnObjectStr : warnObjectList) {
                        RelationWarnObjectEntity relationWarnObjectEntity = new RelationWarnObjectEntity();
                        relationWarnObjectEntity = CommonUtils
                                .copyJsonVarToObject(warnObjectStr, relationWarnObjectEntity);
                        relationWarnObjectEntityList.add(relationWarnObjectEntity);
                    }
                    vo.setRelationWarnObjectEntityList(relationWarnObjectEntityList);
                }
                // The dimension label is resolved against the current process variables, not
                // against the snapshot.
                if (HussarUtils.isNotEmpty(vo.getGroupDimension())) {
                    ProcessVariableEntity groupDimensionInfo = getGroupDimensionInfo(vo.getGroupDimension(),
                            vo.getControlProjectId());
                    if (HussarUtils.isNotEmpty(groupDimensionInfo)) {
                        vo.setGroupDimensionLabel(groupDimensionInfo.getVariableName());
                        vo.setGroupDimensionKey(groupDimensionInfo.getVariableNameKey());
                    }
                }
                transferDict(vo);
                return vo;
            }
        }

        // Live path: the chart row, then filters, rules, warn objects, rows and labels.
        AnalysisInfoVo analysisInfoVo = analysisInfoMapper.formQuery(analysisId);
        transferDict(analysisInfoVo);
        String filterConditions = analysisInfoVo.getFilterConditions();
        if (HussarUtils.isNotEmpty(filterConditions)) {
            FilterFieldListVo filterFieldListVo = JSONObject.parseObject(filterConditions, FilterFieldListVo.class);
            analysisInfoVo.setFilterFieldListVo(filterFieldListVo);
        }

        LambdaQueryWrapper<RelationRuleEntity> allRuleQueryWrapper = new LambdaQueryWrapper<>();
        allRuleQueryWrapper.eq(RelationRuleEntity::getAnalysisId, analysisId);
        List<RelationRuleEntity> allRules = relationRuleService.list(allRuleQueryWrapper);

        LambdaQueryWrapper<RelationRuleGroupEntity> ruleGroupQueryWrapper = new LambdaQueryWrapper<>();
        ruleGroupQueryWrapper.eq(RelationRuleGroupEntity::getAnalysisId, analysisId);
        List<RelationRuleGroupEntity> ruleGroupList = relationRuleGroupService.list(ruleGroupQueryWrapper);

        // Rules with a ruleGroupId are attached to their group, groups without rules get an empty
        // list, and rules without a group are gathered into a synthetic default group named after
        // the chart's groupName. When the chart has no rules at all, no group list is set.
        if (HussarUtils.isNotEmpty(allRules)) {
            Map<Long, List<RelationRuleEntity>> rulesByGroupId = allRules.stream()
                    .filter(r -> r.getRuleGroupId() != null)
                    .collect(Collectors.groupingBy(RelationRuleEntity::getRuleGroupId));

            List<RelationRuleEntity> ungroupedRules = allRules.stream()
                    .filter(r -> r.getRuleGroupId() == null)
                    .collect(Collectors.toList());

            List<RelationRuleGroupEntity> resultList = new ArrayList<>();

            if (HussarUtils.isNotEmpty(ruleGroupList)) {
                for (RelationRuleGroupEntity group : ruleGroupList) {
                    group.setRelationRuleEntityList(rulesByGroupId.getOrDefault(group.getRuleGroupId(), new ArrayList<>()));
                    resultList.add(group);
                }
            }

            // 如果存在未归属组的规则，构造默认组
            if (HussarUtils.isNotEmpty(ungroupedRules)) {
                RelationRuleGroupEntity defaultGroup = new RelationRuleGroupEntity();
                defaultGroup.setAnalysisId(analysisId);
                defaultGroup.setGroupName(analysisInfoVo.getGroupName());
                defaultGroup.setGroupId(analysisInfoVo.getGroupId());
                defaultGroup.setRelationRuleEntityList(ungroupedRules);
                resultList.add(defaultGroup);
            }

            analysisInfoVo.setRelationRuleGroupList(resultList);
        }

        LambdaQueryWrapper<RelationWarnObjectEntity> relationWarnObjectQueryWrapper = new LambdaQueryWrapper<>();
        relationWarnObjectQueryWrapper.eq(RelationWarnObjectEntity::getAnalysisId, analysisId);
        List<RelationWarnObjectEntity> relationWarnObjectEntityList = relationWarnObjectService.list(
                relationWarnObjectQueryWrapper);
        analysisInfoVo.setRelationWarnObjectEntityList(relationWarnObjectEntityList);

        // Stored rows are returned only for source type 2.
        if ("2".equals(analysisInfoVo.getSourceType())) {
            LambdaQueryWrapper<AnalysisDataSource> analysisDataSourceLambdaQueryWrapper = new LambdaQueryWrapper<>();
            analysisDataSourceLambdaQueryWrapper.eq(AnalysisDataSource::getAnalysisId, analysisId);
            List<AnalysisDataSource> analysisDataSourceList = analysisDataSourceService.list(
                    analysisDataSourceLambdaQueryWrapper);
            analysisInfoVo.setAnalysisDataSourceList(analysisDataSourceList);
        }
        if (HussarUtils.isNotEmpty(analysisInfoVo.getFileId())) {
            AttachmentManagerModelApiVo fileVo = attachmentManagerApiService.getByFileId(analysisInfoVo.getFileId());
            if (HussarUtils.isNotEmpty(fileVo)) {
                analysisInfoVo.setFileName(fileVo.getFileName());
            }
        }

        // Resolves the grouping dimension to its display name and translation key.
        if (HussarUtils.isNotEmpty(analysisInfoVo.getGroupDimension())) {
            ProcessVariableEntity groupDimensionInfo = getGroupDimensionInfo(analysisInfoVo.getGroupDimension(),
                    analysisInfoVo.getControlProjectId());
            if (HussarUtils.isNotEmpty(groupDimensionInfo)) {
                analysisInfoVo.setGroupDimensionLabel(groupDimensionInfo.getVariableName());
                analysisInfoVo.setGroupDimensionKey(groupDimensionInfo.getVariableNameKey());
            }
        }
        return analysisInfoVo;
    }

    @Override
    public AnalysisInfoVo formQueryShort(Long analysisId,String historyAnalysisId){
        // Serves a snapshot only when the requested history id differs from the chart's current
        // one; the current id is served from the live table.
        AnalysisInfoEntity analysisInfoEntity = this.getById(analysisId);
        if (HussarUtils.isNotEmpty(historyAnalysisId) && !historyAnalysisId.equals(analysisInfoEntity.getHistoryAnalysisId())){
            HistoryAnalysis historyAnalysis = mongoTemplate.findById(historyAnalysisId, HistoryAnalysis.class);
            if (HussarUtils.isNotEmpty(historyAnalysis)){
                String chartBaseInfo = historyAnalysis.getChartBaseInfo();
                AnalysisInfoVo vo = new AnalysisInfoVo();
                vo = CommonUtils.copyJsonVarToObject(chartBaseInfo, vo);
                transferDict(vo);
                return vo;
            }
        }
        AnalysisInfoVo analysisInfoVo = analysisInfoMapper.formQuery(analysisId);
        transferDict(analysisInfoVo);
        return analysisInfoVo;
    }

    @Override
    public AnalysisInfoCopyVo formQueryCopy(Long analysisId){
        // Prepares a chart to be copied: the form with rules and warn objects, the computed limits
        // and all ids cleared.
        AnalysisInfoVo analysisInfoVo = analysisInfoMapper.formQuery(analysisId);
        transferDict(analysisInfoVo);
        LambdaQueryWrapper<RelationRuleEntity> allRuleQueryWrapper = new LambdaQueryWrapper<>();
        allRuleQueryWrapper.eq(RelationRuleEntity::getAnalysisId, analysisId);
        // 查询指定分析ID下的所有规则
        List<RelationRuleEntity> allRules = relationRuleService.list(allRuleQueryWrapper);

        // 查询指定分析ID下的所有规则组
        LambdaQueryWrapper<RelationRuleGroupEntity> ruleGroupQueryWrapper = new LambdaQueryWrapper<>();
        ruleGroupQueryWrapper.eq(RelationRuleGroupEntity::getAnalysisId, analysisId);
        List<RelationRuleGroupEntity> ruleGroupList = relationRuleGroupService.list(ruleGroupQueryWrapper);
        if (HussarUtils.isNotEmpty(allRules)) {
            // 1. 将规则按照 ruleGroupId 分组
            Map<Long, List<RelationRuleEntity>> rulesByGroupId =
                    allRules.stream()
                            .filter(r -> r.getRuleGroupId() != null)
                            .collect(Collectors.groupingBy(RelationRuleEntity::getRuleGroupId));

            // 2. 处理没有规则组的规则
            List<RelationRuleEntity> ungroupedRules =
                    allRules.stream()
                            .filter(r -> r.getRuleGroupId() == null)
                            .collect(Collectors.toList());

            // 3. 处理已有规则组，填充规则列表
            List<RelationRuleGroupEntity> resultList = new ArrayList<>();
            if (HussarUtils.isNotEmpty(ruleGroupList)) {
                for (RelationRuleGroupEntity group : ruleGroupList) {
                    group.setRelationRuleEntityList(
                            rulesByGroupId.getOrDefault(group.getRuleGroupId(), new ArrayList<>())
                    );
                    resultList.add(group);
                }
            }

            // 4. 添加未分配规则的组
            if (HussarUtils.isNotEmpty(ungroupedRules)) {
                RelationRuleGroupEntity defaultGroup = new RelationRuleGroupEntity();
                defaultGroup.setAnalysisId(analysisId);
                defaultGroup.setGroupName(analysisInfoVo.getGroupName());
                defaultGroup.setGroupId(analysisInfoVo.getGroupId());
                defaultGroup.setRelationRuleEntityList(ungroupedRules);
                resultList.add(defaultGroup);
            }
            analysisInfoVo.setRelationRuleGroupList(resultList);
        }
        LambdaQueryWrapper<RelationWarnObjectEntity> relationWarnObjectQueryWrapper = new LambdaQueryWrapper<>();
        relationWarnObjectQueryWrapper.eq(RelationWarnObjectEntity::getAnalysisId, analysisId);
        List<RelationWarnObjectEntity> relationWarnObjectEntityList = relationWarnObjectService.list(relationWarnObjectQueryWrapper);
        analysisInfoVo.setRelationWarnObjectEntityList(relationWarnObjectEntityList);
        String historyAnalysisId = analysisInfoVo.getHistoryAnalysisId();
        // For a chart that has been analysed, computed limits replace the configured ones: chart
        // types 1, 3, 6, 7, 8, 9, 10 and 11 fill ucl, cl and lcl, while types 2, 4 and 5 fill
        // uclr, clr and lclr. A later row of the same family overwrites an earlier one.
        if (HussarUtils.isNotEmpty(historyAnalysisId)){
            List<ControlData> controlDataList = controlDataService.list(new LambdaQueryWrapper<ControlData>()
                    .eq(ControlData::getAnalysisId, analysisInfoVo.getAnalysisId()));
            if (HussarUtils.isNotEmpty(controlDataList)) {
                for (ControlData controlData : controlDataList) {
                    if ("1".equals(controlData.getChartType()) || "6".equals(controlData.getChartType()) || "3".equals(controlData.getChartType()) || "8".equals(controlData.getChartType()) || "7".equals(controlData.getChartType())|| "9".equals(controlData.getChartType()) || "10".equals(controlData.getChartType())|| "11".equals(controlData.getChartType())) {
                        analysisInfoVo.setUcl(controlData.getUcl());
                        analysisInfoVo.setCl(controlData.getCl());
                        analysisInfoVo.setLcl(controlData.getLcl());
                    }else if ("2".equals(controlData.getChartType()) || "5".equals(controlData.getChartType()) || "4".equals(controlData.getChartType())) {
                        analysisInfoVo.setUclr(controlData.getUcl());
                        // The CL of the second chart may be stored as a JSON array string; its
                        // first non-null element is used.
                        analysisInfoVo.setClr(extractScalarFromArray(controlData.getCl()));
                        analysisInfoVo.setLclr(controlData.getLcl());
                    }
                }
            }
        }
        // The source warn objects, rule groups and rules lose their own ids and the analysis id, so
        // the returned copy carries no link back to the analysis it was read from.
        analysisInfoVo.getRelationWarnObjectEntityList().forEach(relationWarnObjectEntity -> {
            relationWarnObjectEntity.setRelationObjectId(null);
            relationWarnObjectEntity.setAnalysisId(null);
        });
        if (HussarUtils.isNotEmpty(analysisInfoVo.getRelationRuleGroupList())) {
            for (RelationRuleGroupEntity group : analysisInfoVo.getRelationRuleGroupList()) {
                group.setRuleGroupId(null);
                group.setAnalysisId(null);
                if (HussarUtils.isNotEmpty(group.getRelationRuleEntityList())) {
                    //设置为空
                    group.getRelationRuleEntityList().forEach(relationRuleEntity -> {
                        relationRuleEntity.setAnalysisId(null);
                        relationRuleEntity.setRelationRuleId(null);
                    });
                }
            }
        }
        AnalysisInfoCopyVo analysisInfoCopyVo = new AnalysisInfoCopyVo();
        // Rule groups and warn objects are set separately after the property copy, so the copy
        // carries the cleared lists.
        analysisInfoCopyVo = BeanUtil.copyProperties(analysisInfoVo, AnalysisInfoCopyVo.class);
        assert analysisInfoCopyVo != null;
        analysisInfoCopyVo.setRelationRuleGroupList(analysisInfoVo.getRelationRuleGroupList());
        analysisInfoCopyVo.setRelationWarnObjectEntityList(analysisInfoVo.getRelationWarnObjectEntityList());
        return analysisInfoCopyVo;
    }

    /**
     * 翻译字典
     * @param analysisInfoVo
     */
    private void transferDict(AnalysisInfoVo analysisInfoVo) {
        //分析类型
        List<DictApiVo> controlChartTypeList = dictApiService.getDictList("control_chart_type");
        // 使用 HashMap 存储转换结果
        Map<String, Object> controlChartTypeMap = controlChartTypeList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));

        // Data type and analysis type are both looked up in the chart-type dictionary. Labels go
        // to separate label fields so the codes stay intact, and each dictionary is fetched on
        // every call.
        if (HussarUtils.isNotEmpty(analysisInfoVo.getDataType()) && controlChartTypeMap.containsKey(analysisInfoVo.getDataType())) {
            String dataTypeLabel = controlChartTypeMap.get(analysisInfoVo.getDataType()).toString();
            analysisInfoVo.setDataTypeLabel(dataTypeLabel);
        }
        if (HussarUtils.isNotEmpty(analysisInfoVo.getAnalysisType()) && controlChartTypeMap.containsKey(analysisInfoVo.getAnalysisType())) {
            String analysisTypeLabel = controlChartTypeMap.get(analysisInfoVo.getAnalysisType()).toString();
            analysisInfoVo.setAnalysisTypeLabel(analysisTypeLabel);
        }
        //分析阶段
        List<DictApiVo> analysisStageList = dictApiService.getDictList("analysis_stage");
        // 使用 HashMap 存储转换结果
        Map<String, Object> analysisStageMap = analysisStageList.stream()
                .collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));

        if (HussarUtils.isNotEmpty(analysisInfoVo.getAnalysisStage()) && analysisStageMap.containsKey(analysisInfoVo.getAnalysisStage())) {
            String analysisStageLabel = analysisStageMap.get(analysisInfoVo.getAnalysisStage()).toString();
            analysisInfoVo.setAnalysisStageLabel(analysisStageLabel);
        }
        //数据来源
        List<DictApiVo> analysisDataList = dictApiService.getDictList("analysis_data_source");
        Map<String, Object> analysisDataSource = analysisDataList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getSourceType()) && analysisDataSource.containsKey(analysisInfoVo.getSourceType())) {
            String analysisDataSourceLabel = analysisDataSource.get(analysisInfoVo.getSourceType()).toString();
            analysisInfoVo.setSourceTypeLabel(analysisDataSourceLabel);
        }
        //取值间隔
        List<DictApiVo> timeUnitList = dictApiService.getDictList("time_unit");
        Map<String, Object> timeUnitMap = timeUnitList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getIntervalType()) && timeUnitMap.containsKey(analysisInfoVo.getIntervalType())) {
            String timeUnitLabel = timeUnitMap.get(analysisInfoVo.getIntervalType()).toString();
            analysisInfoVo.setIntervalTypeLabel(timeUnitLabel);
        }
        //分析模式
        List<DictApiVo> analysisModeList = dictApiService.getDictList("analysis_mode");
        Map<String, Object> analysisModeMap = analysisModeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getAnalysisMode()) && analysisModeMap.containsKey(analysisInfoVo.getAnalysisMode())){
            String analysisModeLabel = analysisModeMap.get(analysisInfoVo.getAnalysisMode()).toString();
            analysisInfoVo.setAnalysisModeLabel(analysisModeLabel);
        }
        //判异模式
        List<DictApiVo> judgmentModeList = dictApiService.getDictList("judgment_mode");
        Map<String, Object> judgmentModeMap = judgmentModeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getJudgmentMode()) && judgmentModeMap.containsKey(analysisInfoVo.getJudgmentMode())) {
            String judgmentModeLabel = judgmentModeMap.get(analysisInfoVo.getJudgmentMode()).toString();
            analysisInfoVo.setJudgmentModeLabel(judgmentModeLabel);
        }
        //是否修约数据
        List<DictApiVo> isRoundList = dictApiService.getDictList("yes_no");
        Map<String, Object> isRoundMap = isRoundList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getIsRound()) && isRoundMap.containsKey(analysisInfoVo.getIsRound())) {
            String isRoundLabel = isRoundMap.get(analysisInfoVo.getIsRound()).toString();
            analysisInfoVo.setIsRoundLabel(isRoundLabel);
        }
        //修约规则
        List<DictApiVo> roundRuleList = dictApiService.getDictList("round_rule");
        Map<String, Object> roundRuleMap = roundRuleList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisInfoVo.getRoundRule()) && roundRuleMap.containsKey(analysisInfoVo.getRoundRule())) {
            String roundRuleLabel = roundRuleMap.get(analysisInfoVo.getRoundRule()).toString();
            analysisInfoVo.setRoundRuleLabel(roundRuleLabel);
        }
    }

    private static List<DictApiVo> setCompares(String fieldType, List<FieldTypeCompareEntity> fieldTypeCompareEntityList, List<DictApiVo> dictApiVoList) {
        // Takes the first compare configuration for the field type; get() throws
        // NoSuchElementException when none exists. Returns the dictionary entries whose value is
        // in the configuration's comma list, in dictionary order, or null when that list is empty.
        FieldTypeCompareEntity fieldTypeCompare = fieldTypeCompareEntityList.stream().filter(fieldTypeCompareEntity -> fieldTypeCompareEntity.getFieldType().equals(fieldType)).findFirst().get();
        if (HussarUtils.isNotEmpty(fieldTypeCompare.getFilterFieldCompares())) {
            List<String> compareList = Arrays.asList(fieldTypeCompare.getFilterFieldCompares().split(","));
            return dictApiVoList.stream().filter(dictApiVo -> compareList.contains(dictApiVo.getValue())).collect(Collectors.toList());
        }
        return null;
    }

    @Override
    @HussarTransactional
    public String detailAnalysis(Long analysisId) {
        // Reruns the stored chart with rows, rule groups and warn objects loaded from the
        // database.
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime now = LocalDateTime.now();
        AnalysisInfoEntity analysisInfo = this.getById(analysisId);
        // Passing null lists makes the analysis path load the chart's own rows, rules and warn
        // objects.
        this.analysisMethod(analysisInfo,user,now,null,null,null);
        List<JsonItem> contentItems = new ArrayList<>();
        contentItems.add(new JsonItem("操作位置", "详情分析"));
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(
                LogType.ANALYSIS_EXECUTE,
                contentItems,
                analysisInfo.getAnalysisId(), // businessId
                analysisInfo.getAnalysisCode() // businessCode
        );
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);
        // Returns the polling flag analysisMethod just set: "1" while analysing, or "2" when a
        // source type 3 chart lacks data.
        return analysisInfo.getIsPolling();
    }

    @Override
    public AnalysisBaseDto initializeBaseInfo(AnalysisInfoEntity analysisInfo, List<AnalysisDataSource> analysisDataSourceList,
                                              List<RelationRuleGroupEntity> relationRuleGroupList, List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        // Gathers what one analysis run needs: rules with their judgment point counts, a
        // chart-type-to-rules map, warn objects and included rows rounded with the chart's
        // rounding settings. Lists passed as null or empty are loaded from the database.
        AnalysisBaseDto analysisBaseDto = new AnalysisBaseDto();

        // 分析类型（单值/计件、计数规则）
        String analysisType;
        // Data type "1" restricts rules to those whose dictionary analysis type is "1"; other data
        // types keep all rules.
        if ("1".equals(analysisInfo.getDataType())) {
            analysisType = "1";
        } else {
            analysisType = "";
        }

        // 查询并设置关系规则分组 （有些调用可能会在入参中传入规则分组）
        List<RelationRuleGroupEntity> groupList = relationRuleGroupList;
        // Passed-in groups are used as they are, including their rule lists; only a missing list
        // triggers the queries and the group-to-rule wiring.
        if (HussarUtils.isEmpty(groupList)) {
            groupList = relationRuleGroupService.list(new LambdaQueryWrapper<RelationRuleGroupEntity>().
                    eq(RelationRuleGroupEntity::getAnalysisId, analysisInfo.getAnalysisId()));

            // 查询并设置关系规则分组下关系规则
            if (HussarUtils.isNotEmpty(groupList)) {
                List<RelationRuleEntity> dbRuleList = relationRuleService.list(new LambdaQueryWrapper<RelationRuleEntity>().
                        eq(RelationRuleEntity::getAnalysisId, analysisInfo.getAnalysisId()));
                Map<Long, List<RelationRuleEntity>> rulesByGroupId = dbRuleList.stream()
                        .filter(r -> r.getRuleGroupId() != null)
                        .collect(Collectors.groupingBy(RelationRuleEntity::getRuleGroupId));
                for (RelationRuleGroupEntity group : groupList) {
                    group.setRelationRuleEntityList(
                            rulesByGroupId.getOrDefault(group.getRuleGroupId(), new ArrayList<>()));
                }
            }
        }

        // 设置关系规则，并关联规则字典获取判异点数量
        List<RelationRuleEntity> allRuleEntityList = new ArrayList<>();
        if (HussarUtils.isNotEmpty(groupList)) {
            for (RelationRuleGroupEntity group : groupList) {
                if (HussarUtils.isNotEmpty(group.getRelationRuleEntityList())) {
                    allRuleEntityList.addAll(group.getRelationRuleEntityList());
                }
            }
        }

        if (HussarUtils.isNotEmpty(allRuleEntityList)) {
            // 将RelationRuleEntity转换为RelationRuleVO
            List<RelationRuleVO> relationRuleVOList = BeanUtil.copyProperties(allRuleEntityList, RelationRuleVO.class);
            // 获取规则字典列表和字典判异点数量
            List<RuleDictVo> ruleDictVoList = relationRuleService.getRuleDictList(
                    relationRuleVOList.stream().map(RelationRuleVO::getRuleDictId).collect(Collectors.toList()));
            // 将判异点数量和分析类型设置到RelationRuleVO
            relationRuleVOList.forEach(relationRuleVO -> {
                // Looks up each rule's dictionary entry; unmatched rules keep a null count and
                // type and are therefore dropped by the data-type-1 filter.
                RuleDictVo temp = ruleDictVoList.stream().filter(
                        ruleDictVo -> ruleDictVo.getRuleDictId().equals(relationRuleVO.getRuleDictId()))
                        .findFirst().orElse(null);
                if (HussarUtils.isNotEmpty(temp)) {
                    relationRuleVO.setJudgmentDictNum(temp.getJudgementRuleNum());
                    relationRuleVO.setAnalysisType(temp.getAnalysisType());
                }
            });

            // 筛选规则（数据类型为1时，仅保留分析类型为1的规则）
            if (HussarUtils.isNotEmpty(analysisType)) {
                relationRuleVOList = relationRuleVOList.stream()
                        .filter(relationRuleVO -> analysisType.equals(relationRuleVO.getAnalysisType()))
                        .collect(Collectors.toList());
            }

            analysisBaseDto.setRelationRuleVOList(relationRuleVOList);

            // 构建 图表类型->规则列表映射表（chartTypeRuleMap）
            if (HussarUtils.isNotEmpty(groupList)) {
                Map<Long, List<RelationRuleVO>> voByGroupId = relationRuleVOList.stream()
                        .filter(vo -> vo.getRuleGroupId() != null)
                        .collect(Collectors.groupingBy(RelationRuleVO::getRuleGroupId));

                // Groups without a chart type share the "" key, and two groups of the same chart
                // type are merged into one list.
                Map<String, List<RelationRuleVO>> chartTypeRuleMap = new HashMap<>();
                for (RelationRuleGroupEntity group : groupList) {
                    List<RelationRuleVO> groupRules = voByGroupId.get(group.getRuleGroupId());
                    if (HussarUtils.isEmpty(groupRules)) {
                        continue;
                    }
                    String chartTypeKey = HussarUtils.isNotEmpty(group.getChartType()) ? group.getChartType() : "";
                    chartTypeRuleMap.computeIfAbsent(chartTypeKey, k -> new ArrayList<>()).addAll(groupRules);
                }
                analysisBaseDto.setChartTypeRuleMap(chartTypeRuleMap);
            }
        } else {
            // 没有分组下的规则，则使用旧版本编号的规则
            List<RelationRuleVO> relationRuleVOList = relationRuleService.getRelationRuleWithOldNum(analysisInfo.getAnalysisId(), analysisType);
            // When no group holds rules, the rules come from getRelationRuleWithOldNum and
            // chartTypeRuleMap stays unset.
            analysisBaseDto.setRelationRuleVOList(relationRuleVOList);
        }

        // 查询并设置关系告警对象
        List<RelationWarnObjectEntity> warnObjectList = relationWarnObjectEntityList;
        if (HussarUtils.isEmpty(warnObjectList)) {
            warnObjectList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>()
                    .eq(RelationWarnObjectEntity::getAnalysisId, analysisInfo.getAnalysisId()));
        }
        // 查询并设置分析数据源
        if (HussarUtils.isEmpty(analysisDataSourceList)) {
            // Only included rows, with isExclude "0", are loaded.
            analysisDataSourceList = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                    .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId())
                    .eq(AnalysisDataSource::getIsExclude, "0")
            );
        }
        // Rounding applies to both passed-in and loaded rows.
        DataRoundingUtil.roundDataSourceList(analysisDataSourceList, analysisInfo.getIsRound(), analysisInfo.getRoundRule(), analysisInfo.getDecimalPlaces());
        analysisBaseDto.setRelationWarnObjectEntityList(warnObjectList);
        analysisBaseDto.setAnalysisDataSourceList(analysisDataSourceList);
        return analysisBaseDto;
    }

    @Override
    public void relationAbnormalData(AnalysisResultVO analysisResultVO, AnalysisInfoEntity analysisInfo, List<AbnormalData> abnormalDataList) {
        // Writes each abnormal row's id into the matching point of its chart's analysisResult
        // JSON. abnormalSort is 1-based: sort 3 on chart type "1" tags the third entry of that
        // chart. Missing or out-of-range sorts are skipped.
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        if (HussarUtils.isEmpty(controlDataList) || HussarUtils.isEmpty(abnormalDataList)) {
            return;
        }

        // 存储每条analysisResult的分析结果和其图表类型
        Map<String, List<ChartStatisticVo>> chartStatisticVoMap = new HashMap<>();
        for (ControlData controlData : controlDataList) {
            // The map is keyed by chart type, so two control rows of the same chart type keep only
            // the later parsed list.
            List<ChartStatistic> chartStatisticList = JSONObject.parseArray(controlData.getAnalysisResult(), ChartStatistic.class);
            chartStatisticVoMap.put(controlData.getChartType(), BeanUtil.copy(chartStatisticList, ChartStatisticVo.class));
        }

        // 为每条分析结果设置对应异常数据id
        for (AbnormalData abnormalData : abnormalDataList) {
            if (HussarUtils.isEmpty(abnormalData.getAbnormalSort())) {
                continue;
            }

            List<ChartStatisticVo> chartStatisticVos = chartStatisticVoMap.get(abnormalData.getChartType());
            int index = abnormalData.getAbnormalSort().intValue() - 1;
            if (HussarUtils.isNotEmpty(chartStatisticVos) && index >= 0
                    && index < chartStatisticVos.size()) {
                chartStatisticVos.get(index).setAbnormalDataId(String.valueOf(abnormalData.getAbnormalDataId()));
            }
        }
        // Each control row's analysisResult is re-serialised from its tagged list.
        for (ControlData controlData : controlDataList) {
            List<ChartStatisticVo> chartStatisticVos = chartStatisticVoMap.get(controlData.getChartType());
            if (HussarUtils.isNotEmpty(chartStatisticVos)) {
                controlData.setAnalysisResult(JSONObject.toJSONString(chartStatisticVos));
            }
        }
    }

    @Override
    public Boolean generateWarningMessage(AnalysisResultVO analysisResultVO, AnalysisInfoEntity analysisInfo,
                                       List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        // Sends one warning message per chart type that has current abnormal points and triggered
        // warning-enabled rules. Returns true once control data was iterated, and false when there
        // were no abnormal points, no control data, or an exception, which is printed and
        // swallowed.
        try {
            String sourceType = analysisInfo.getSourceType();
            String judgmentMode = analysisInfo.getJudgmentMode();

            // 获取当前分析结果中的异常点列表，若为空则不需要告警
            List<AbnormalData> currentAbnormalDataList = analysisResultVO.getAbnormalData();
            if (HussarUtils.isEmpty(currentAbnormalDataList)) {
                return false;
            }

            // 获取异常点ID集合
            Set<Long> currentAbnormalDataIdSet = currentAbnormalDataList.stream()
                    .map(AbnormalData::getAbnormalDataId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            // 判异模式为2时，查询历史分析中的异常点列表
            List<AbnormalDataJudgmentVo> historicalAbnormalDataList = Collections.emptyList();
            // Judgment mode "2" also loads the abnormal points recorded under the chart's history
            // id, passing the current ids to the mapper, so points that were already warned about
            // can be filtered out.
            if (HussarUtils.isNotEmpty(currentAbnormalDataIdSet) && "2".equals(judgmentMode)) {
                historicalAbnormalDataList = abnormalDataMapper.listAbnormalDataJudgmentVo(
                        analysisInfo.getHistoryAnalysisId(), currentAbnormalDataIdSet);
            }

            Map<String, List<AbnormalData>> currentAbnormalDataMap = currentAbnormalDataList.stream()
                    .collect(Collectors.groupingBy(AbnormalData::getChartType));
            Map<String, List<AbnormalDataJudgmentVo>> historicalAbnormalDataMap = historicalAbnormalDataList.stream()
                    .collect(Collectors.groupingBy(AbnormalDataJudgmentVo::getChartType));

            List<ControlData> controlDataList = analysisResultVO.getControlData();

            if (HussarUtils.isNotEmpty(controlDataList)) {
                for (ControlData controlData : controlDataList) {
                    // 获取与图表类型对应的当前、历史异常点列表
                    List<AbnormalData> currentChartAbnormalDataList = currentAbnormalDataMap.get(controlData.getChartType());
                    if (HussarUtils.isEmpty(currentChartAbnormalDataList)) {
                        continue;
                    }
                    List<AbnormalDataJudgmentVo> historyChartAbnormalDataList = historicalAbnormalDataMap.get(controlData.getChartType());

                    String judgmentResult = controlData.getJudgmentResult();
                    if (HussarUtils.isEmpty(judgmentResult)) {
                        continue;
                    }

                    ObjectMapper objectMapper = new ObjectMapper();
                    // judgmentResult is a JSON array of objects carrying relationRuleId,
                    // judgmentName and nodes.
                    List<Map<String, Object>> mapList = objectMapper.readValue(judgmentResult, List.class);
                    // 获取判异结果的规则ID集合
                    List<String> ruleIdList = new ArrayList<>();
                    for (Map<String, Object> map : mapList) {
                        String ruleId = (String) map.get("relationRuleId");
                        ruleIdList.add(ruleId);
                    }

                    // 一次性查询所有需要告警的规则
                    if (HussarUtils.isNotEmpty(ruleIdList)) {
                        // Only rules flagged isWarning "1" are kept; their number is printed as
                        // the count in the message.
                        List<RelationRuleEntity> relationRuleEntityList = relationRuleService.list(new LambdaQueryWrapper<RelationRuleEntity>()
                                .eq(RelationRuleEntity::getIsWarning, "1")
                                .in(RelationRuleEntity::getRelationRuleId, ruleIdList));

                        if (HussarUtils.isNotEmpty(relationRuleEntityList)) {
                            int count = relationRuleEntityList.size();
                            StringBuilder content = new StringBuilder();
                            // 筛选需要告警的判异点信息
                            for (int i = 0 ; i < relationRuleEntityList.size(); i++) {
                                // An abnormal point's ruleDictId holds comma-separated ids; a
                                // point belongs to this rule when one of them equals the rule's
                                // dictionary id.
                                RelationRuleEntity relationRuleEntity = relationRuleEntityList.get(i);

                                // 该判异规则当前分析中使用的判异点字典ID
                                Long ruleDictId = relationRuleEntity.getRuleDictId();
                                // 与判异点字典ID对应的当前异常点列表
                                List<AbnormalData> currentSameRuleDictIdAbnormalDataList = currentChartAbnormalDataList.stream()
                                        .filter(a -> Arrays.asList(a.getRuleDictId().split(","))
                                                .contains(String.valueOf(ruleDictId))).collect(Collectors.toList());
                                // 与判异点字典ID对应的历史异常点列表
                                List<AbnormalDataJudgmentVo> historySameRuleDictIdAbnormalDataList = HussarUtils.isEmpty(historyChartAbnormalDataList) ? Collections.emptyList() :
                                        historyChartAbnormalDataList.stream()
                                                .filter(a -> Arrays.asList(a.getRuleDictId().split(","))
                                                        .contains(String.valueOf(ruleDictId))).collect(Collectors.toList());

                                // 获取该判异规则在当前分析的判异结果
                                List<Map<String, Object>> tempList = mapList.stream()
                                        .filter(a -> ((String)a.get("relationRuleId")).equals(String.valueOf(relationRuleEntity.getRelationRuleId())))
                                        .collect(Collectors.toList());

                                if (HussarUtils.isNotEmpty(tempList)) {
                                    String judgmentName = (String) tempList.get(0).get("judgmentName");
                                    List<String> nodes = (List<String>) tempList.get(0).get("nodes");

                                    // 来源类型为3且判异模式为2时，筛选出与异常点匹配的节点
                                    if ("3".equals(sourceType) && "2".equals(judgmentMode)) {
                                        // Source type 3 with judgment mode "2" keeps only nodes
                                        // whose points are not already in history.
                                        nodes = filterSingleJudgmentNodes(nodes, currentSameRuleDictIdAbnormalDataList,
                                                historySameRuleDictIdAbnormalDataList, analysisInfo.getGroupDimension());
                                    }

                                    if (HussarUtils.isNotEmpty(nodes)) {
                                        // Entries are numbered by the rule's position in the query
                                        // result, for example "【2】" followed by the rule name, "："
                                        // and "5,7".
                                        content.append("【" + (i+1) + "】").append(judgmentName)
                                                .append("：").append(String.join(",",nodes)).append("\n");
                                    }
                                }
                            }

                            if (HussarUtils.isNotEmpty(content)) {
                                // 查询控制项目名称
                                String projectId = analysisInfo.getControlProjectId();
                                // getOne with false returns the first match instead of failing on
                                // several.
                                ControlProject controlProject = controlProjectService.getOne(new LambdaQueryWrapper<ControlProject>().eq(ControlProject::getControlProjectId, projectId), false);
                                String projectName = controlProject.getControlProjectName();
                                // 查询控制项目类型的路径名称
                                ControlProjectType controlProjectType = controlProjectTypeService.getOne(new LambdaQueryWrapper<ControlProjectType>().eq(ControlProjectType::getTypeId, controlProject.getTypeId()), false);
                                String pathName = controlProjectType.getTypeNamePath();

                                // 查询告警对象id（人员/角色/责任人）
                                List<Long> assignerIdList = relationWarnObjectEntityList.stream().
                                        filter(a -> a.getObjectType().equals("0")).
                                        map(RelationWarnObjectEntity::getBusinessId).collect(Collectors.toList());
                                // Recipients are users of type "0" directly, users holding the
                                // roles of type "1" entries, and the chart's charge person when
                                // any type "2" entry exists; duplicate ids are not removed.
                                List<Long> roles = relationWarnObjectEntityList.stream().
                                        filter(a -> a.getObjectType().equals("1")).
                                        map(RelationWarnObjectEntity::getBusinessId).collect(Collectors.toList());
                                SearchUserDto searchUserDto = new SearchUserDto();
                                searchUserDto.setRoleIds(roles);
                                List<UserVo> userList = organUserApiService.getUsersByOrganUserRole(searchUserDto);
                                assignerIdList.addAll(userList.stream().map(UserVo::getId).collect(Collectors.toList()));
                                List<RelationWarnObjectEntity> chargePerson = relationWarnObjectEntityList.stream().
                                        filter(a -> a.getObjectType().equals("2")).collect(Collectors.toList());
                                if (HussarUtils.isNotEmpty(chargePerson)) {
                                    assignerIdList.add(analysisInfo.getChargePersonId());
                                }
                                String assignerIds = assignerIdList.stream().map(String::valueOf).collect(Collectors.joining(","));

                                // 推送消息
                                String currentTime = LocalDateTime.now()
                                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                                String warningContent = String.format("分析图编码：%s\n控制项目：%s-%s\n异常发生时间：%s\n共触发并告警%d条判异规则，详情如下：\n%s",
                                        analysisInfo.getAnalysisCode(), pathName, projectName, currentTime, count, content);
                                // The history id is parsed as a long for the link, so it must be
                                // numeric.
                                pushWarningMessage(warningContent, assignerIds, analysisInfo.getAnalysisId(),
                                        Long.parseLong(analysisInfo.getHistoryAnalysisId()));
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
    }


    // 根据历史明细中的已告警点过滤本次待告警节点，只保留当前异常点中尚未告警的部分。
    private List<String> filterSingleJudgmentNodes(List<String> nodes, List<AbnormalData> currentAbnormalDataList, List<AbnormalDataJudgmentVo> historyAbnormalDataList, String groupDimension) {
        if (HussarUtils.isEmpty(nodes)) {
            return Collections.emptyList();
        } else if (HussarUtils.isEmpty(historyAbnormalDataList)) {
            return nodes.stream().filter(HussarUtils::isNotEmpty).collect(Collectors.toList());
        } else {
            Set<String> historyPointSet = historyAbnormalDataList.stream().map(this::resolveJudgementIdentity).filter(HussarUtils::isNotEmpty).collect(Collectors.toSet());
            // Current points are sorted by numeric position, pointIndex or else abnormalSort;
            // Integer.parseInt needs one of them to be present.
            List<AbnormalData> sortedCurrentAbnormalDataList = currentAbnormalDataList.stream().filter(Objects::nonNull).sorted(Comparator.comparingInt(abnormalData -> Integer.parseInt(this.resolveWarningPointIdentity(abnormalData)))).collect(Collectors.toList());
            // When the node count equals the point count, nodes and sorted points are paired by
            // position: nodes [a, b, c] with positions [3, 5, 8] and history {5} keep [a, c].
            if (nodes.size() == sortedCurrentAbnormalDataList.size()) {
                List<String> filteredNodes = new ArrayList<>();

                for(int i = 0; i < nodes.size(); ++i) {
                    String pointIdentity = this.resolveWarningPointIdentity(sortedCurrentAbnormalDataList.get(i));
                    String currentNode = nodes.get(i);
                    if (HussarUtils.isNotEmpty(pointIdentity) && !historyPointSet.contains(pointIdentity) && HussarUtils.isNotEmpty(currentNode)) {
                        filteredNodes.add(currentNode);
                    }
                }

                return filteredNodes;
            } else {
                // Otherwise each node is matched to a point by its label; unmatched and
                // already-warned points are dropped, and the rest are relabelled in position
                // order.
                List<AbnormalData> matchedAbnormalDataList = nodes.stream().map((node) -> {
                    return this.matchCurrentWarningAbnormalData(node, currentAbnormalDataList, groupDimension);
                }).filter(Objects::nonNull).filter((abnormalData) -> {
                    String pointIdentity = this.resolveWarningPointIdentity(abnormalData);
                    return HussarUtils.isNotEmpty(pointIdentity) && !historyPointSet.contains(pointIdentity);
                }).sorted(Comparator.comparingInt((abnormalData) -> {
                    return Integer.parseInt(this.resolveWarningPointIdentity(abnormalData));
                })).collect(Collectors.toList());
                return HussarUtils.isEmpty(matchedAbnormalDataList) ? Collections.emptyList() : this.resolveWarningNodeLabels(matchedAbnormalDataList, groupDimension);
            }
        }
    }

    private AbnormalData matchCurrentWarningAbnormalData(String node, List<AbnormalData> currentAbnormalDataList, String groupDimension) {
        // Returns the first current point whose label equals the node, or null for a blank node or
        // an empty point list.
        if (StringUtils.hasText(node) && !HussarUtils.isEmpty(currentAbnormalDataList)) {
            return (AbnormalData)currentAbnormalDataList.stream().filter((abnormalData) -> {
                return node.equals(this.resolveWarningNodeLabel(abnormalData, groupDimension));
            }).findFirst().orElse(null);
        } else {
            return null;
        }
    }

    // 把异常数据还原成前端节点原先展示的维度标签，非维度分析时退回异常点序号。
    private List<String> resolveWarningNodeLabels(List<AbnormalData> abnormalDataList, String groupDimension) {
        // Labels follow point position order; empty labels are dropped.
        if (HussarUtils.isEmpty(abnormalDataList)) {
            return Collections.emptyList();
        } else {
            return abnormalDataList.stream().sorted(Comparator.comparingInt((abnormalData) -> {
                return Integer.parseInt(this.resolveWarningPointIdentity(abnormalData));
            })).map((abnormalData) -> {
                return this.resolveWarningNodeLabel(abnormalData, groupDimension);
            }).filter(HussarUtils::isNotEmpty).collect(Collectors.toList());
        }
    }

    /**
     * With a real grouping dimension the label is that dimension's value in the first row stored
     * in the point's analysisDataSource JSON, so a full date-time detect value yields just its
     * date part; otherwise, or without a value, it is the point position.
     */
    private String resolveWarningNodeLabel(AbnormalData abnormalData, String groupDimension) {
        if (abnormalData == null) {
            return null;
        } else if (StringUtils.hasText(groupDimension) && !"subgroupSize".equals(groupDimension)) {
            String analysisDataSource = abnormalData.getAnalysisDataSource();
            if (StringUtils.hasText(analysisDataSource)) {
                List<AnalysisDataSource> pointDataList = JSONObject.parseArray(analysisDataSource, AnalysisDataSource.class);
                if (HussarUtils.isNotEmpty(pointDataList)) {
                    String xValue = this.extractDimensionValue(pointDataList.get(0), groupDimension);
                    if (StringUtils.hasText(xValue)) {
                        return xValue;
                    }
                }
            }

            return this.resolveWarningPointIdentity(abnormalData);
        } else {
            return this.resolveWarningPointIdentity(abnormalData);
        }
    }

    // 当前异常点使用 pointIndex 或 abnormalSort 作为位置标识，和告警判定记录保持同一套位置语义。
    private String resolveWarningPointIdentity(AbnormalData abnormalData) {
        if (abnormalData == null) {
            return null;
        } else if (HussarUtils.isNotEmpty(abnormalData.getPointIndex())) {
            return String.valueOf(abnormalData.getPointIndex());
        } else {
            return HussarUtils.isNotEmpty(abnormalData.getAbnormalSort()) ? String.valueOf(abnormalData.getAbnormalSort()) : null;
        }
    }

    /**
     * Same rule as for current points, so historical and current identities compare directly.
     */
    private String resolveJudgementIdentity(AbnormalDataJudgmentVo abnormalDataJudgmentVo) {
        if (abnormalDataJudgmentVo == null) {
            return null;
        } else if (HussarUtils.isNotEmpty(abnormalDataJudgmentVo.getPointIndex())) {
            return String.valueOf(abnormalDataJudgmentVo.getPointIndex());
        } else {
            return HussarUtils.isNotEmpty(abnormalDataJudgmentVo.getAbnormalSort()) ? String.valueOf(abnormalDataJudgmentVo.getAbnormalSort()) : null;
        }
    }

    //push message
    public void pushWarningMessage(String content, String assignerIds,Long analysisId,Long historyAnalysisId) {
        String title = "异常告警";
        String contentJqx = title + content;
        // 创建messageDto
        LocalDateTime date = LocalDateTime.now();
        // Messages are sent as the system user, not the user who triggered the analysis.
        SecurityUser user = new SecurityUser();
        user.setUserId(CommonConstant.SYS_USE_ID);
        user.setUserName("系统");
        // The title is passed separately from the body, and the link template receives the
        // analysis id and the history id in that order.
        SpcMessageDto message = messageSendService.defaultMessage(title, content, date, user, assignerIds, String.format(spcProperties.getWarningContentUrl(),analysisId,historyAnalysisId), "");
        messageSendService.sendMessage(message);
    }


    /**
     * 动态点分析
     * @param analysisInfo 分析信息实体类
     * @param user 当前用户信息
     * @param now 当前时间
     */
    @Override
    public void dynamicAnalysis(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now) {
        // Replaces the chart's scheduler job and stores the new job id with a direct column
        // update; a missing id from the scheduler aborts with an exception.
        Long analysisId = analysisInfo.getAnalysisId();
        Long jobId = saveOrUpdateJob(analysisInfo);
        if (HussarUtils.isEmpty(jobId)) {
            throw new HussarException("定时任务生成失败");
        }
        LambdaUpdateWrapper<AnalysisInfoEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(AnalysisInfoEntity::getAnalysisId, analysisId)
                .set(AnalysisInfoEntity::getJobId, jobId);
        this.update(updateWrapper);
    }

    /**
     * 保存或更新动态分析定时任务
     *
     * @param analysisInfo
     */
    private Long saveOrUpdateJob(AnalysisInfoEntity analysisInfo) {
        JobInfoApiDto jobInfoApiDto = new JobInfoApiDto();
        // An existing job is deleted and a new one created, and the DTO id stays null so the
        // scheduler assigns a new one.
        if(HussarUtils.isNotEmpty(analysisInfo.getJobId())){
            jobApiService.deleteJob(analysisInfo.getJobId());
            jobInfoApiDto.setId(null);
        }
        jobInfoApiDto.setJobName(analysisInfo.getAnalysisCode());
        // The scheduler app id comes from configuration and must be numeric.
        jobInfoApiDto.setAppId(Long.parseLong(spcProperties.getJobId()));
        if (HussarUtils.isNotEmpty(analysisInfo.getRefreshInterval()) && HussarUtils.isNotEmpty(analysisInfo.getIntervalType())) {
            Integer refreshInterval = analysisInfo.getRefreshInterval();
            // Converts the interval to milliseconds by unit code: "2" ×1000, "3" ×60,000, "4"
            // ×3,600,000, "5" ×86,400,000; other codes keep the raw number. Interval 5 with unit
            // "3" gives 300000. The product is an int, so it must stay at or below
            // Integer.MAX_VALUE, about 24.8 days of milliseconds.
            switch (analysisInfo.getIntervalType()) {
                case "2":
                    refreshInterval = refreshInterval * 1000;
                    break;
                case "3":
                    refreshInterval = refreshInterval * 60 * 1000;
                    break;
                case "4":
                    refreshInterval = refreshInterval * 3600 * 1000;
                    break;
                case "5":
                    refreshInterval = refreshInterval * 24 * 3600 * 1000;
                    break;
                default:
                    break;
            }
            jobInfoApiDto.setTimeExpressionType(TimeExpressionType.FIXED_RATE);
            jobInfoApiDto.setTimeExpression(refreshInterval.toString());
        } else {
            // Without an interval the job runs once, through a cron for three seconds from now
            // with the description "once".
            jobInfoApiDto.setTimeExpressionType(TimeExpressionType.CRON);
            jobInfoApiDto.setTimeExpression(getCronAfterXSeconds(3));
            jobInfoApiDto.setJobDescription("once");
        }
        jobInfoApiDto.setExecuteType(ExecuteType.STANDALONE);
        jobInfoApiDto.setProcessorType(ProcessorType.BUILT_IN);
        // The processor is a class referenced by its fully qualified name.
        jobInfoApiDto.setProcessorInfo("com.garnedor.spc.core.analysisManage.analysisInfo.job.DynamicAnalysisJob");
        // Instance limit and retry count are both zero.
        jobInfoApiDto.setMaxInstanceNum(0);
        jobInfoApiDto.setInstanceRetryNum(0);
        jobInfoApiDto.setEnable(true);
        jobInfoApiDto.setTenantCode("0");
        return jobApiService.saveJob(jobInfoApiDto);
    }

    /**
     * 返回当前时间X秒后的cron表达式
     *
     * @param x 秒数
     * @return cron表达式
     */
    public String getCronAfterXSeconds(int x) {
        // Builds a six-field cron without a year field: a target time of second 1, minute 0, hour
        // 11 gives "1 0 11 <day> <month> ?".
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime targetTime = now.plusSeconds(x); // X秒后

        // cron格式：秒 分 时 日 月 周（?表示任意）
        return String.format("%d %d %d %d %d ?",
                targetTime.getSecond(),       // 秒
                targetTime.getMinute(),       // 分
                targetTime.getHour(),         // 时
                targetTime.getDayOfMonth(),   // 日
                targetTime.getMonthValue()    // 月
        );
    }

    @Override
    public AnalysisParamDto initializeParamDto(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now, List<RelationRuleVO> relationRuleVOList, List<AnalysisDataSource> analysisDataSourceList) {
        // Assembles the statistics engine's input: spec and control limits, rules, decimal places
        // from the decimal_num setting, boxplot group size, EWMA weight and rows grouped into
        // points. X-axis labels come from group numbers for variable subgroups, or from the
        // dimension value for a real grouping dimension.
        AnalysisParamDto analysisParamDto = new AnalysisParamDto();
        analysisParamDto.setAnalysisId(analysisInfo.getAnalysisId());
        analysisParamDto.setUsl(analysisInfo.getUsl());
        analysisParamDto.setSl(analysisInfo.getSl());
        analysisParamDto.setLsl(analysisInfo.getLsl());
        analysisParamDto.setUcl(analysisInfo.getUcl());
        analysisParamDto.setCl(analysisInfo.getCl());
        analysisParamDto.setLcl(analysisInfo.getLcl());
        analysisParamDto.setUclr(analysisInfo.getUclr());
        // 兼容历史数据：clr 字段可能存储为 JSON 数组字符串（如 "[14.8,14.8,14.8]"），提取第一个非 null 值
        analysisParamDto.setClr(extractScalarFromArray(analysisInfo.getClr()));
        // The second chart's CL may be stored as a JSON array string, so only its first non-null
        // element is passed on.
        analysisParamDto.setLclr(analysisInfo.getLclr());
        // The subgroup size travels as text, or null when unset.
        analysisParamDto.setSubgroupSize(analysisInfo.getSubgroupSize() != null ? String.valueOf(analysisInfo.getSubgroupSize()) : null);
        analysisParamDto.setSubgroupSizeType(analysisInfo.getSubgroupSizeType());
        analysisParamDto.setDataType(analysisInfo.getDataType());
        analysisParamDto.setChartType(analysisInfo.getAnalysisType());
        analysisParamDto.setCreator(user.getId());
        analysisParamDto.setCreatorName(user.getUserName());
        analysisParamDto.setCreateTime(now);

        analysisParamDto.setRelationRuleList(relationRuleVOList);

        SpcBaseConfigVo spcBaseConfigVo = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // decimal_num must hold an integer.
        analysisParamDto.setDecimalNum(Integer.parseInt(spcBaseConfigVo.getConfigValue()));
        // 箱型图虚拟分组大小：传入原始值
        analysisParamDto.setBoxplotGroupSize(analysisInfo.getVirtualSubgroupSize());
        // EWMA权重系数：校正精度并校验取值范围
        analysisParamDto.setEwmaR(resolveEwmaR(analysisInfo.getEwmaR(), null));
        // Groups rows into points; the X-axis labels below are taken from this grouping, so their
        // order matches the points.
        List<List<AnalysisDataSource>> dataList = initializeDataSourceList(analysisDataSourceList, analysisInfo);
        analysisParamDto.setDataList(dataList);
        // 设置按维度分析字段和X轴标记点
        analysisParamDto.setGroupDimension(analysisInfo.getGroupDimension());
        // Variable subgroups label points by group number, which takes precedence over a
        // dimension.
        if ("2".equals(analysisInfo.getSubgroupSizeType())) {
            // 按组分析时，使用组号作为X轴标记点列表（与 groupNum 保持一致）
            List<String> xControlList = extractGroupNumAsXControlList(dataList);
            analysisParamDto.setxControlList(xControlList);
        } else if (HussarUtils.isNotEmpty(analysisInfo.getGroupDimension()) && !"subgroupSize".equals(analysisInfo.getGroupDimension())) {
            List<String> xControlList = extractXControlList(dataList, analysisInfo.getGroupDimension());
            analysisParamDto.setxControlList(xControlList);
        }
        return analysisParamDto;
    }

    /**
     * 兼容历史数据：如果 value 是 JSON 数组字符串（如 "[14.8,14.8,14.8]"），提取第一个非 null 值；
     * 否则原样返回。
     */
    private String extractScalarFromArray(String value) {
        if (value == null || !value.trim().startsWith("[")) {
            return value;
        }
        // "[null, 14.8, 15]" returns "14.8"; "[null]" and "[]" return null.
        String inner = value.trim().substring(1, value.trim().length() - 1);
        for (String part : inner.split(",")) {
            String trimmed = part.trim();
            if (!"null".equals(trimmed) && !trimmed.isEmpty()) {
                return trimmed;
            }
        }
        return null;
    }

    private BigDecimal resolveEwmaR(BigDecimal ewmaR, BigDecimal fallback) {
        // Chooses the given weight, else the fallback, else 0.2; then rounds half-up to four
        // decimals and accepts only 0 < r ≤ 1. For example 0.12345 becomes 0.1235, while 0.00004
        // rounds to 0.0000 and is rejected.
        BigDecimal result = HussarUtils.isNotEmpty(ewmaR) ? ewmaR : fallback;
        if (HussarUtils.isEmpty(result)) {
            result = new BigDecimal("0.2");
        }
        result = result.setScale(4, RoundingMode.HALF_UP);
        if (result.compareTo(BigDecimal.ZERO) > 0 && result.compareTo(BigDecimal.ONE) <= 0) {
            return result;
        }
        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_WEIGHT_RANGE));
    }

    /**
     * 分组（按动态点索引、按维度、按组分析或按子组大小分组）
     */
    private List<List<AnalysisDataSource>> initializeDataSourceList(List<AnalysisDataSource> analysisDataSourceList, AnalysisInfoEntity analysisInfo) {
        // The first matching rule wins. Accumulated dynamic points (source type 3, an accumulating
        // dimension and rows tagged with dynamicPointIndex) keep their point grouping; next comes
        // dimension grouping for xr, xs and x_r charts on source type 2 or 3; otherwise rows form
        // variable subgroups by group number or fixed slices.
        if ("3".equals(analysisInfo.getSourceType())
                && GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())
                && analysisDataSourceList.stream().anyMatch(data -> data.getDynamicPointIndex() != null)) {
            return groupByDynamicPointIndex(analysisDataSourceList);
        }
        // 仅X-R控制图和X-Sigma控制图支持按维度分析
        boolean supportDimensionGroup = "xr".equals(analysisInfo.getAnalysisType())
            || "xs".equals(analysisInfo.getAnalysisType())
            || "x_r".equals(analysisInfo.getAnalysisType());
        boolean needDimensionGroup = supportDimensionGroup
            && HussarUtils.isNotEmpty(analysisInfo.getGroupDimension())
            && !"subgroupSize".equals(analysisInfo.getGroupDimension())
            && ("2".equals(analysisInfo.getSourceType()) || "3".equals(analysisInfo.getSourceType()));
        if (needDimensionGroup) {
            return groupByDimension(analysisDataSourceList, analysisInfo.getGroupDimension(), analysisInfo.getSubgroupSize());
        }

        // 数据来源类型为"2"时，只保留 isExclude 为"0"的点
        if ("2".equals(analysisInfo.getSourceType())) {
            // Only source type 2 removes excluded rows at this point.
            analysisDataSourceList = analysisDataSourceList.stream()
                    .filter(data -> "0".equals(data.getIsExclude()))
                    .collect(Collectors.toList());
        }

        List<List<AnalysisDataSource>> dataList = new ArrayList<>();
        int totalSize = analysisDataSourceList.size();
        if ("2".equals(analysisInfo.getSubgroupSizeType())) {  // 按组分析
            // Groups keep the first-appearance order of each group number; groupingBy throws
            // NullPointerException on a null group number.
            Map<String, List<AnalysisDataSource>> grouped = analysisDataSourceList.stream()
                    .collect(Collectors.groupingBy(
                            AnalysisDataSource::getGroupNum,
                            LinkedHashMap::new,
                            Collectors.toList()
                    ));
            dataList.addAll(grouped.values());
        } else {
            int subgroupSize = analysisInfo.getSubgroupSize();
            // Data type "1" forces one row per point.
            if ("1".equals(analysisInfo.getDataType())) {   // 如果是单值的数据，则一个子组只有一个数据
                subgroupSize = 1;
            }
            // Trailing rows that do not fill a subgroup are dropped: 11 rows with size 5 give two
            // points. Each slice is copied into a new list.
            int pointSize = totalSize / subgroupSize;
            for (int i = 0; i < pointSize; i++) {
                int start = i * subgroupSize;
                int end = start + subgroupSize;
                List<AnalysisDataSource> subList = analysisDataSourceList.subList(start, end);
                dataList.add(new ArrayList<>(subList));
            }
        }
        return dataList;
    }

    /** 按动态点索引分组，保持点位顺序。 */
    private List<List<AnalysisDataSource>> groupByDynamicPointIndex(List<AnalysisDataSource> analysisDataSourceList) {
        // Points are ordered by dynamicPointIndex, and rows within a point by dataSort with nulls
        // last; rows without an index are dropped.
        return analysisDataSourceList.stream()
                .filter(data -> data.getDynamicPointIndex() != null)
                .collect(Collectors.groupingBy(
                        AnalysisDataSource::getDynamicPointIndex,
                        LinkedHashMap::new,
                        Collectors.toList()
                ))
                .entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getValue().stream()
                        .sorted(Comparator.comparing(
                                AnalysisDataSource::getDataSort,
                                Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /**
     * 按指定维度字段分组
     *
     * @param dataList 原始数据列表
     * @param dimension 维度字段名
     * @param subgroupSize 分组大小
     * @return 分组后的数据
     */
    private List<List<AnalysisDataSource>> groupByDimension(List<AnalysisDataSource> dataList, String dimension, Integer subgroupSize) {
        // 1. 只保留 isExclude 为"0"且维度值不为空的点
        dataList = dataList.stream()
            .filter(data -> "0".equals(data.getIsExclude()))
            .filter(data -> extractDimensionValue(data, dimension) != null)
            .collect(Collectors.toList());

        // 2. 按维度字段分组
        Map<String, List<AnalysisDataSource>> grouped = dataList.stream()
            .collect(Collectors.groupingBy(
                data -> extractDimensionValue(data, dimension)
            ));

        // 3. 指定分组大小时，只保留数据个数等于分组大小的组
        List<List<AnalysisDataSource>> result;
        // Without a subgroup size every dimension group is a point; with one, groups of any other
        // size are discarded, so size 5 keeps a day with 5 rows and drops a day with 4.
        if (subgroupSize == null) {
            result = new ArrayList<>(grouped.values());
        } else {
            result = grouped.values().stream()
                .filter(list -> list.size() == subgroupSize)
                .collect(Collectors.toList());
        }

        // 4. 每组内按dataSort排序
        result.forEach(group -> group.sort(Comparator.comparing(
            AnalysisDataSource::getDataSort,
            Comparator.nullsLast(Comparator.naturalOrder())
        )));

        // 5. 按组的第一个dataSort排序（用于正确显示图表）
        result.sort(Comparator.comparing(
            group -> group.get(0).getDataSort(),
            Comparator.nullsLast(Comparator.naturalOrder())
        ));
        // Groups are ordered by the dataSort of their first row so the chart follows data order
        // rather than hash-map order.
        return result;
    }

    /**
     * 从数据源提取维度字段值
     *
     * @param data 数据源
     * @param dimension 维度字段名
     * @return 维度字段值
     */
    private String extractDimensionValue(AnalysisDataSource data, String dimension) {
        // Only detectTime is transformed: a "yyyy-MM-dd HH:mm:ss" value becomes its date part so
        // rows group by day. Other codes read the raw column, and unknown codes return null, which
        // excludes every row from dimension grouping.
        if (data == null || dimension == null) {
            return null;
        }

        switch (dimension) {
            case "detectTime":
                // 检测时间：格式化为日期字符串
                if (data.getDetectTime() != null) {
                    String detectTime = data.getDetectTime();
                    // 格式化为"yyyy-MM-dd"（按天分组）
                    if (detectTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                        return detectTime.split(" ")[0];  // 提取日期部分
                    }
                    // 其他格式原样返回
                    return detectTime;
                }
                return null;
            case "detector":
                // 检测人员：返回检测人员名称
                return data.getDetectorName();
            case "field1":
                return data.getField1();
            case "field2":
                return data.getField2();
            case "field3":
                return data.getField3();
            case "field4":
                return data.getField4();
            case "field5":
                return data.getField5();
            case "field6":
                return data.getField6();
            case "field7":
                return data.getField7();
            case "field8":
                return data.getField8();
            case "field9":
                return data.getField9();
            case "field10":
                return data.getField10();
            default:
                return null;
        }
    }

    /**
     * 提取横坐标标识列表（用于按维度分析X-R/X-Sigma图横坐标）
     *
     * @param dataList 分组后的数据
     * @return 横坐标标识列表
     */
    private List<String> extractXControlList(List<List<AnalysisDataSource>> dataList, String dimension) {
        // One label per non-empty point from its first row; a missing value becomes "" so
        // positions stay aligned with the points.
        List<String> xControlList = new ArrayList<>();
        for (List<AnalysisDataSource> group : dataList) {
            if (HussarUtils.isNotEmpty(group)) {
                String xValue = extractDimensionValue(group.get(0), dimension);
                xControlList.add(xValue != null ? xValue : "");
            }
        }
        return xControlList;
    }

    /**
     * 从数据源中获取组号并转换为控制图需要的格式
     *
     * @param dataList 数据列表
     * @return 控制图使用的组号格式列表
     */
    private List<String> extractGroupNumAsXControlList(List<List<AnalysisDataSource>> dataList) {
        // One group number per non-empty point from its first row; null becomes "".
        List<String> xControlList = new ArrayList<>();
        for (List<AnalysisDataSource> group : dataList) {
            if (HussarUtils.isNotEmpty(group)) {
                // 从每组的第一个数据点获取groupNum作为组号
                String groupNum = group.get(0).getGroupNum();
                xControlList.add(groupNum != null ? groupNum : "");
            }
        }
        return xControlList;
    }

    /**
     * 获取分组维度的显示信息
     */
    private ProcessVariableEntity getGroupDimensionInfo(String groupDimension, String controlProjectId) {
        // Fixed dimensions get a synthetic variable carrying a Chinese name and a translation key;
        // field1..field10 query the process variable, and anything else returns null.
        if (HussarUtils.isEmpty(groupDimension)) {
            return null;
        }

        switch (groupDimension) {
            case "subgroupSize":
                return createProcessVariable("子组容量", "spc.subgroupCapacity");
            case "detectTime":
                return createProcessVariable("检测日期", "spc.detectDate");
            case "detector":
                return createProcessVariable("检测人员", "spc.detectorName");
            case "field1":
            case "field2":
            case "field3":
            case "field4":
            case "field5":
            case "field6":
            case "field7":
            case "field8":
            case "field9":
            case "field10":
                return getProcessVariableInfo(groupDimension, controlProjectId);
            default:
                return null;
        }
    }

    /**
     * 创建工序变量实体
     */
    private ProcessVariableEntity createProcessVariable(String variableName, String variableNameKey) {
        ProcessVariableEntity entity = new ProcessVariableEntity();
        entity.setVariableName(variableName);
        entity.setVariableNameKey(variableNameKey);
        return entity;
    }

    /**
     * 获取工序变量信息
     */
    private ProcessVariableEntity getProcessVariableInfo(String fieldName, String controlProjectId) {
        // Finds the variable by column name; getOne without a flag throws when more than one
        // variable maps to the column.
        return processVariableService.getOne(new LambdaQueryWrapper<ProcessVariableEntity>()
                .eq(ProcessVariableEntity::getVariableFileName, fieldName));
    }

    /**
     * 删除分析相关结果
     *
     * @param analysisInfo 分析实体
     */
    @Override
    public void deleteAnalysisResult(AnalysisInfoEntity analysisInfo) {
//        删除分析结果相关数据 controlDataService
        controlDataService.remove(new LambdaQueryWrapper<ControlData>()
                .eq(ControlData::getAnalysisId, analysisInfo.getAnalysisId()));
//        删除箱线图数据 boxplotService
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>()
                .eq(Boxplot::getAnalysisId, analysisInfo.getAnalysisId()));
//        如果是计量控制图者 过程能力分析和正态性检验
        if ("0".equals(analysisInfo.getDataType())) {
//            删除过程能力分析数据 processCapabilityService
            processCapabilityService.remove(new LambdaQueryWrapper<ProcessCapability>()
                    .eq(ProcessCapability::getAnalysisId, analysisInfo.getAnalysisId()));
//            删除正态性检验数据 normalTestService
            normalTestService.remove(new LambdaQueryWrapper<NormalTest>()
                    .eq(NormalTest::getAnalysisId, analysisInfo.getAnalysisId()));
        }
//        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            // Clears the live results before a rerun; capability and normal test are cleared only
            // for data type "0", binomial rows only for p and laneyP.
            binomialProbabilityService.remove(new LambdaQueryWrapper<BinomialProbability>()
                    .eq(BinomialProbability::getAnalysisId, analysisInfo.getAnalysisId()));
        }
    }

    /**
     * 保存分析变更记录
     *
     * @param analysisInfo 分析实体
     * @param user         用户信息
     * @param now          当前时间
     */
    @Override
    public void saveChangeAnalysisRecord(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now) {
        //保存变更记录
        HistoryAnalysis historyAnalysis = mongoTemplate.findById(analysisInfo.getHistoryAnalysisId(), HistoryAnalysis.class);
        // Turns the current snapshot's base info into a change record tagged with
        // currentAnalysisType; nothing is saved when no snapshot exists.
        if (HussarUtils.isNotEmpty(historyAnalysis)) {
            String chartBaseInfo = historyAnalysis.getChartBaseInfo();
            AnalysisInfoEntity analysisInfoEntity = CommonUtils.copyJsonVarToObject(chartBaseInfo, new AnalysisInfoEntity());
            if (HussarUtils.isNotEmpty(analysisInfoEntity)) {
                ChangeAnalysisRecordEntity changeAnalysisRecordEntity = BeanUtil.copy(analysisInfoEntity, ChangeAnalysisRecordEntity.class);
                changeAnalysisRecordEntity.setCreator(user.getId());
                changeAnalysisRecordEntity.setCreatorName(user.getUserName());
                changeAnalysisRecordEntity.setRecordType(analysisInfo.getCurrentAnalysisType());
                changeAnalysisRecordEntity.setCreateTime(now);
                changeAnalysisRecordService.save(changeAnalysisRecordEntity);
            }
        }
    }

    /**
     * 保存分析结果
     *
     * @param analysisInfo   分析实体
     * @param analysisResultVO 分析结果VO
     */
    @Override
    public void saveAnalysisResult(AnalysisInfoEntity analysisInfo, AnalysisResultVO analysisResultVO) {
        //保存分析结果
//        删除分析结果相关数据 controlDataService
        controlDataService.remove(new LambdaQueryWrapper<ControlData>()
                .eq(ControlData::getAnalysisId, analysisInfo.getAnalysisId()));
//        删除箱线图数据 boxplotService
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>()
                .eq(Boxplot::getAnalysisId, analysisInfo.getAnalysisId()));
//        如果是计量控制图者 过程能力分析和正态性检验
        if ("0".equals(analysisInfo.getDataType())) {
//            删除过程能力分析数据 processCapabilityService
            processCapabilityService.remove(new LambdaQueryWrapper<ProcessCapability>()
                    .eq(ProcessCapability::getAnalysisId, analysisInfo.getAnalysisId()));
//            删除正态性检验数据 normalTestService
            normalTestService.remove(new LambdaQueryWrapper<NormalTest>()
                    .eq(NormalTest::getAnalysisId, analysisInfo.getAnalysisId()));
        }
//        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            // Results are replaced: the old rows of each applicable table are deleted before the
            // inserts below.
            binomialProbabilityService.remove(new LambdaQueryWrapper<BinomialProbability>()
                    .eq(BinomialProbability::getAnalysisId, analysisInfo.getAnalysisId()));
        }
//        保存控制图数据
        controlDataService.saveBatch(analysisResultVO.getControlData());
//        保存箱线图数据
        boxplotService.saveBatch(analysisResultVO.getBoxplotList());
        //        如果是计量控制图者 过程能力分析和正态性检验
        if ("0".equals(analysisInfo.getDataType())) {
//            保存过程能力分析数据
            processCapabilityService.save(analysisResultVO.getProcessCapability());
//            保存正态性检验数据 非计算类
            if (HussarUtils.isNotEmpty(analysisResultVO.getNormalTest())) {
                // The capability row is saved unconditionally for data type "0", the normal test
                // only when one was produced.
                normalTestService.save(analysisResultVO.getNormalTest());
            }
        }
        //        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            if (HussarUtils.isNotEmpty(analysisResultVO.getBinomialProbability())) {
                binomialProbabilityService.save(analysisResultVO.getBinomialProbability());
            }
        }
    }

    /**
     * 保存历史分析结果
     *
     * @param analysisInfo   分析实体
     * @param analysisResultVO 分析结果VO
     */
    @Override
    public void saveHistoryResult(AnalysisInfoEntity analysisInfo, AnalysisResultVO analysisResultVO) {
        //保存历史分析结果
        HistoryResult historyResult = new HistoryResult();
        //这些图表类型只保存第一组控制图数据
        Set<String> countingTypes = new HashSet<>(Arrays.asList("7", "8", "11", "9", "10"));
        //控制图数据
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        // Control data is stored by position: the first slot always, the second and an optional
        // third only for data type "0", which therefore needs at least two control rows.
        String firstData = JSONObject.toJSONString(controlDataList.get(0));
        String secondData = "";
        String thirdData = "";
        //如果是计量控制图者
        if ("0".equals(analysisInfo.getDataType())) {
            secondData = JSONObject.toJSONString(controlDataList.get(1));
            if (controlDataList.size() > 2) {
                thirdData = JSONObject.toJSONString(controlDataList.get(2));
            }
        }
        // Chart types 7, 8, 9, 10 and 11 in first position write only the first slot.
        if (countingTypes.contains(controlDataList.get(0).getChartType())) {
            historyResult.setFirstControlData(firstData);
        } else {
            historyResult.setFirstControlData(firstData);
            historyResult.setSecondControlData(secondData);
            historyResult.setThirdControlData(thirdData);
        }

        //箱线图数据
        List<Boxplot> boxplotList = analysisResultVO.getBoxplotList();
        String boxplotData = JSONObject.toJSONString(boxplotList);
        historyResult.setBoxplotData(boxplotData);

        if ("0".equals(analysisInfo.getDataType())) {
            //正态性检验分析
            NormalTest normalTest = analysisResultVO.getNormalTest();
            //过程能力分析
            ProcessCapability processCapability = analysisResultVO.getProcessCapability();
            String normalTestData = JSONObject.toJSONString(normalTest);
            String processCapabilityData = JSONObject.toJSONString(processCapability);
            historyResult.setNormalTestData(normalTestData);
            historyResult.setProcessCapability(processCapabilityData);
        }

        //        二项分布概率数据
        if ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType())) {
            String binomialProbability = JSONObject.toJSONString(analysisResultVO.getBinomialProbability());
            historyResult.setBinomialProbability(binomialProbability);
        }

        // The document id is the history id, so save replaces an earlier result of the same run.
        historyResult.setId(analysisInfo.getHistoryAnalysisId());
        mongoTemplate.save(historyResult);
    }

    /**
     * 保存历史分析基本信息
     *
     * @param analysisInfo              分析实体
     * @param relationRuleVOList        规则关系VO列表
     * @param relationWarnObjectEntityList 预警对象关系列表
     */
    @Override
    public void saveHistoryAnalysis(AnalysisInfoEntity analysisInfo, AnalysisResultVO analysisResultVO, List<RelationRuleVO> relationRuleVOList,
                                    List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        // Snapshots base info, rules and warn objects as JSON strings under the history id;
        // formQuery and analysisResult read them back later.
        List<RelationRuleEntity> relationRuleList = BeanUtil.copy(relationRuleVOList, RelationRuleEntity.class);
        //保存历史分析记录
        HistoryAnalysis historyAnalysis = new HistoryAnalysis();
        historyAnalysis.setId(analysisInfo.getHistoryAnalysisId());
        //获取该控制项目的全路径
        List<ControlProjectVo> controlProjectList = analysisInfoMapper.getControlProjectInfoById(analysisInfo.getControlProjectId());
        if (HussarUtils.isNotEmpty(controlProjectList)) {
            // Sets project path and name on the passed entity, so the caller's object carries them
            // afterwards and they are part of the snapshot.
            analysisInfo.setTypeNamePath(controlProjectList.get(0).getTypeNamePath());
            analysisInfo.setControlProjectName(controlProjectList.get(0).getControlProjectName());
        }
        String historyAnalysisInfo = JSONObject.toJSONString(analysisInfo);
        historyAnalysis.setChartBaseInfo(historyAnalysisInfo);
        String judgmentRuleInfo = JSONObject.toJSONString(relationRuleList);
        String warnObject = JSONObject.toJSONString(relationWarnObjectEntityList);
        historyAnalysis.setJudgmentRuleInfo(judgmentRuleInfo);
        historyAnalysis.setWarnObject(warnObject);

        mongoTemplate.save(historyAnalysis);
    }

    /**
     * 保存历史数据源
     * 
     * @param dataList 数据源列表
     * @param historyId 历史分析ID
     * @param analysisId 分析ID
     */
    @Override
    public void saveHistoryDataSource(List<AnalysisDataSource> dataList, String historyId, Long analysisId) {
        // Mongo save writes by id, so saving again under the same history id overwrites chunks
        // 1..n; chunks beyond n from an earlier, larger save remain unless removed first, as
        // replaceHistoryDataSource does.
        List<HistoryDataSource> chunkList = splitHistoryDataSourceChunks(dataList, historyId, analysisId);
        for (HistoryDataSource historyDataSource : chunkList) {
            mongoTemplate.save(historyDataSource);
        }
    }

    private void replaceHistoryDataSource(List<AnalysisDataSource> dataList, String historyId, Long analysisId) {
        mongoTemplate.remove(new Query().addCriteria(Criteria.where("historyAnalysisId").is(historyId)),
                HistoryDataSource.class);
        saveHistoryDataSource(dataList, historyId, analysisId);
    }

    // 按每块5000条拆分数据源，空列表时生成一个空块
    private List<HistoryDataSource> splitHistoryDataSourceChunks(List<AnalysisDataSource> dataList, String historyId,
            Long analysisId) {
        List<HistoryDataSource> chunkList = new ArrayList<>();
        if (HussarUtils.isEmpty(dataList)) {
            HistoryDataSource emptyChunk = new HistoryDataSource();
            // The placeholder chunk uses suffix "_1" and the payload "[]", so readers still find
            // one document for the run; it carries no analysis id.
            emptyChunk.setId(historyId + "_1");
            emptyChunk.setHistoryAnalysisId(historyId);
            emptyChunk.setChunkIndex(1);
            emptyChunk.setDataCount(0);
            emptyChunk.setDataSource("[]");
            chunkList.add(emptyChunk);
            return chunkList;
        }

        int fromIndex = 0;
        int chunkIndex = 1;
        while (fromIndex < dataList.size()) {
            int toIndex = Math.min(fromIndex + HISTORY_DATA_SOURCE_CHUNK_MAX_COUNT, dataList.size());
            List<AnalysisDataSource> chunkDataList = dataList.subList(fromIndex, toIndex);
            // Each chunk records the dataSort of its first and last row along with its row count.
            AnalysisDataSource firstData = chunkDataList.get(0);
            AnalysisDataSource lastData = chunkDataList.get(chunkDataList.size() - 1);
            chunkList.add(buildHistoryDataSourceChunk(
                    historyId,
                    analysisId,
                    chunkIndex,
                    chunkDataList.size(),
                    firstData.getDataSort(),
                    lastData.getDataSort(),
                    JSONObject.toJSONString(chunkDataList)));
            // Advances by the full chunk size; the last chunk is cut short by Math.min above.
            fromIndex += HISTORY_DATA_SOURCE_CHUNK_MAX_COUNT;
            chunkIndex++;
        }
        return chunkList;
    }

    private HistoryDataSource buildHistoryDataSourceChunk(String historyId, Long analysisId, int chunkIndex,
            int dataCount, Integer startDataSort, Integer endDataSort, String dataSourceJson) {
        HistoryDataSource historyDataSource = new HistoryDataSource();
        historyDataSource.setId(historyId + "_" + chunkIndex);
        historyDataSource.setHistoryAnalysisId(historyId);
        historyDataSource.setAnalysisId(analysisId);
        historyDataSource.setChunkIndex(chunkIndex);
        historyDataSource.setDataCount(dataCount);
        historyDataSource.setStartDataSort(startDataSort);
        historyDataSource.setEndDataSort(endDataSort);
        historyDataSource.setDataSource(dataSourceJson);
        return historyDataSource;
    }

    /**
     * 类似于update方法，只修改负责人相关字段，并记录日志
     *
     * @param dto 分析信息DTO
     * @return 是否更新成功
     */
    @Override
    public boolean updateChargePerson(AnalysisInfoDto dto) {
        // Sets the charge person on many charts in one statement and, only if that succeeded,
        // writes one ANALYSIS_UPDATE_CHARGER log per chart with the old and new names. An empty id
        // list is rejected.
        List<Long> analysisIdList = dto.getAnlysisIdList();
        if (HussarUtils.isNotEmpty(analysisIdList)) {
            // 获取原有数据（用于日志记录）
            List<AnalysisInfoEntity> oldAnalysisInfoEntityList = this.list(new LambdaQueryWrapper<AnalysisInfoEntity>().in(AnalysisInfoEntity::getAnalysisId, analysisIdList));

            // 构建更新条件
            LambdaUpdateWrapper<AnalysisInfoEntity> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.in(AnalysisInfoEntity::getAnalysisId, analysisIdList);
            updateWrapper.set(AnalysisInfoEntity::getChargePersonId, dto.getChargePersonId());
            updateWrapper.set(AnalysisInfoEntity::getChargePersonName, dto.getChargePersonName());

            boolean isSuccess = this.update(updateWrapper);
            if (isSuccess) {
                // 记录操作日志
                List<OperateLogContext> contextList = new ArrayList<>();
                oldAnalysisInfoEntityList.forEach((oldAnalysisInfoEntity) -> {
                    // 准备日志数据 - 计算新旧值
                    ChangeValue changeValue = new ChangeValue(
                            HussarUtils.isNotEmpty(oldAnalysisInfoEntity.getChargePersonName()) ? oldAnalysisInfoEntity.getChargePersonName() : "无",
                            HussarUtils.isNotEmpty(dto.getChargePersonName()) ? dto.getChargePersonName() : "无"
                    );

                    // 创建JsonItem
                    JsonItem jsonItem = new JsonItem();
                    jsonItem.setItemKey("负责人");
                    jsonItem.setItemValue(changeValue);

                    // 使用负责人变更日志类型构建操作日志
                    OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(
                            LogType.ANALYSIS_UPDATE_CHARGER,
                            Collections.singletonList(jsonItem),
                            oldAnalysisInfoEntity.getAnalysisId(),
                            oldAnalysisInfoEntity.getAnalysisCode()
                    );

                    OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
                    contextList.add(context);
                });
                if (HussarUtils.isNotEmpty(contextList)) {
                    operateLogAPIService.batchSave(contextList);
                }
            }
            return isSuccess;
        } else {
            throw new HussarException("请选择控制图");
        }
    }

    /**
     * 分析结果
     *
     * @param analysisId 数据分析报告ID
     * @param dataType 上/下机数据
     * @param historyAnalysisId 历史分析ID
     * @return analysisResultVO 分析结果VO
     */
    @Override
    public AnalysisResultVO analysisResult(Long analysisId, String dataType, String historyAnalysisId) {
        // Reads results from a history snapshot when historyAnalysisId is given, otherwise from
        // the live tables. The snapshot path rebuilds control data from the first, second and
        // third slots; the live path returns null when no control data exists.
        AnalysisResultVO analysisResultVO = new AnalysisResultVO();
        // 历史分析结果处理
        if(HussarUtils.isNotEmpty(historyAnalysisId)) {
            // 获取历史分析基础信息
            HistoryAnalysis historyAnalysis = mongoTemplate.findById(historyAnalysisId, HistoryAnalysis.class);
            // 获取分析类型
            String analysisType = "";
            // The chart type comes from the snapshot's own base info, since binomial data applies
            // only to p and laneyP charts.
            if(HussarUtils.isNotEmpty(historyAnalysis)) {
                String chartBaseInfo = historyAnalysis.getChartBaseInfo();
                AnalysisInfoVo analysisBaseInfo = CommonUtils.copyJsonVarToObject(chartBaseInfo,new AnalysisInfoVo());
                if(HussarUtils.isNotEmpty(analysisBaseInfo)) {
                    analysisType = analysisBaseInfo.getAnalysisType();
                }
            }
            HistoryResult historyResult = mongoTemplate.findById(String.valueOf(historyAnalysisId),HistoryResult.class);
            if(HussarUtils.isNotEmpty(historyResult)) {
                if("0".equals(dataType)) {
                    String firstControlData = historyResult.getFirstControlData();
                    String secondControlData = historyResult.getSecondControlData();
                    String thirdControlData = historyResult.getThirdControlData();
                    ControlData firstControlDataObject = CommonUtils.copyJsonVarToObject(firstControlData, new ControlData());
                    ControlData secondControlDataObject = CommonUtils.copyJsonVarToObject(secondControlData, new ControlData());
                    // Data type "0" snapshots always yield at least two control entries, a third
                    // only when stored.
                    List<ControlData> historyControlDataList = new ArrayList<>(Arrays.asList(firstControlDataObject,secondControlDataObject));
                    if(HussarUtils.isNotEmpty(thirdControlData)) {
                        historyControlDataList.add(CommonUtils.copyJsonVarToObject(thirdControlData,new ControlData()));
                    }
                    this.translateControlData(historyControlDataList);
                    analysisResultVO.setControlData(historyControlDataList);
                    String normalTestData = historyResult.getNormalTestData();
                    NormalTest normalTest = CommonUtils.copyJsonVarToObject(normalTestData, new NormalTest());
                    analysisResultVO.setNormalTest(normalTest);
                    ProcessCapability processCapability = CommonUtils.copyJsonVarToObject(historyResult.getProcessCapability(), new ProcessCapability());
                    analysisResultVO.setProcessCapability(processCapability);
                } else {
                    String firstControlData = historyResult.getFirstControlData();
                    ControlData firstControlDataObject = CommonUtils.copyJsonVarToObject(firstControlData, new ControlData());
                    this.translateControlData(Collections.singletonList(firstControlDataObject));
                    analysisResultVO.setControlData(Collections.singletonList(firstControlDataObject));
                }
                String boxplotData = historyResult.getBoxplotData();
                List<String> boxplotDataList = CommonUtils.convertJsonToList(boxplotData);
                if(HussarUtils.isNotEmpty(boxplotDataList)) {
                    List<Boxplot> boxplotList = new ArrayList<>();
                    boxplotDataList.forEach(jsonStr -> {
                        Boxplot boxplot = CommonUtils.copyJsonVarToObject(jsonStr,new Boxplot());
                        boxplotList.add(boxplot);
                    });
                    analysisResultVO.setBoxplotList(boxplotList);
                }
                if("p".equals(analysisType) || "laneyP".equals(analysisType)) {
                    String binomialProbabilityStr = historyResult.getBinomialProbability();
                    if(HussarUtils.isNotEmpty(binomialProbabilityStr)) {
                        BinomialProbability binomialProbability = CommonUtils.copyJsonVarToObject(binomialProbabilityStr,new BinomialProbability());
                        analysisResultVO.setBinomialProbability(binomialProbability);
                    }
                }
            }
            return analysisResultVO;
        }
        // 获取控值数据
        List<ControlData> controlData = controlDataService.list(new LambdaQueryWrapper<ControlData>()
                .eq(ControlData::getAnalysisId, analysisId));
        if(HussarUtils.isEmpty(controlData)) {
            return null;
        }
        // Judgment names are translated only when internationalisation is on and the locale is not
        // zh-CN.
        this.translateControlData(controlData);
        analysisResultVO.setControlData(controlData);
        // 获取箱线图数据
        List<Boxplot> boxplotList = boxplotService.list(new LambdaQueryWrapper<Boxplot>()
                .eq(Boxplot::getAnalysisId,analysisId));
        analysisResultVO.setBoxplotList(boxplotList);
        // 数据类型为0时，另取能力数据和正态性检验数据
        if("0".equals(dataType)) {
            // 获取能力数据
            List<ProcessCapability> processCapabilityList = processCapabilityService.list(new LambdaQueryWrapper<ProcessCapability>()
                    .eq(ProcessCapability::getAnalysisId, analysisId)
                    .orderByDesc(ProcessCapability::getProcessCapabilityId));
            // The newest capability and normal test rows, by descending id, are returned.
            if(HussarUtils.isNotEmpty(processCapabilityList)) {
                analysisResultVO.setProcessCapability(processCapabilityList.get(0));
            }
            // 获取正态性检验数据
            List<NormalTest> normalTestList = normalTestService.list(new LambdaQueryWrapper<NormalTest>()
                    .eq(NormalTest::getAnalysisId, analysisId)
                    .orderByDesc(NormalTest::getNormalTestId));
            if(HussarUtils.isNotEmpty(normalTestList)) {
                analysisResultVO.setNormalTest(normalTestList.get(0));
            }
        } else {
            // For other data types the chart itself is loaded to decide whether binomial data
            // applies.
            AnalysisInfoEntity analysisInfo = this.getById(analysisId);
            if(HussarUtils.isNotEmpty(analysisInfo) && ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType()))) {
                List<BinomialProbability> binomialProbabilityList = binomialProbabilityService.list(new LambdaQueryWrapper<BinomialProbability>()
                        .eq(BinomialProbability::getAnalysisId,analysisId));
                if(HussarUtils.isNotEmpty(binomialProbabilityList)) {
                    analysisResultVO.setBinomialProbability(binomialProbabilityList.get(0));
                }
            }
        }
        return analysisResultVO;
    }

    /**
     * 保存并分析
     * @param analysisInfoDto  分析信息
     * @return analysisId  数据分析报告ID
     */
    @Override
    @HussarTransactional
    public Long saveAndAnalysis(AnalysisInfoDto analysisInfoDto) {
        // Creates and analyses a chart in one transaction, passing the freshly saved rows, rule
        // groups and warn objects so analysisMethod need not reload them. Writes an add log and an
        // execute log.
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        AnalysisInfoEntity analysisInfo = saveAnalysisInfo(analysisInfoDto, user, date);
        // 执行分析
        analysisMethod(analysisInfo, user, date,analysisInfo.getAnalysisDataSourceList(),analysisInfoDto.getRelationRuleGroupList(), analysisInfoDto.getRelationWarnObjectEntityList());
        // 记录分析结果保存的操作日志
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_ADD, null, analysisInfo.getAnalysisId(), analysisInfo.getAnalysisCode());
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);
        // 记录执行分析的操作日志
        List<JsonItem> contentItems = new ArrayList<>();
        contentItems.add(new JsonItem("操作位置","保存并分析"));
        OperateLogAPIDTO operateLogAPIDTO2 = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_EXECUTE, contentItems, analysisInfo.getAnalysisId(), analysisInfo.getAnalysisCode());
        OperateLogContext context2 = OperateLogContextBuilder.create(operateLogAPIDTO2).build();
        operateLogAPIService.save(context2);
        return analysisInfo.getAnalysisId();
    }

    /**
     * 修改并分析
     * @param analysisInfoDto  分析信息
     * @return 操作结果
     */
    @Override
    @HussarTransactional
    public Boolean updateAndAnalysis(AnalysisInfoDto analysisInfoDto) {
        // Updates and analyses a chart; the old groups and warn objects are read before
        // updateAnalysisInfo replaces them, for the change logs.
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        AnalysisInfoEntity oldAnalysisInfoEntity = this.getById(analysisInfoDto.getAnalysisId());
        // 获取旧的预警对象设置
        List<RelationWarnObjectEntity> oldRelationWarnObjectEntityList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>().eq(RelationWarnObjectEntity::getAnalysisId, analysisInfoDto.getAnalysisId()));
        // 获取旧的规则组信息
        List<RelationRuleGroupEntity> oldRelationRuleGroupList = relationRuleGroupService.list(new LambdaQueryWrapper<RelationRuleGroupEntity>().eq(RelationRuleGroupEntity::getAnalysisId, analysisInfoDto.getAnalysisId()));
        AnalysisInfoEntity analysisInfo = this.updateAnalysisInfo(oldAnalysisInfoEntity,analysisInfoDto,user,date);
        // 执行分析
        this.analysisMethod(analysisInfo, user, date,analysisInfo.getAnalysisDataSourceList(),analysisInfoDto.getRelationRuleGroupList(), analysisInfoDto.getRelationWarnObjectEntityList());
        if(HussarUtils.isEmpty(oldAnalysisInfoEntity)) {
            return true;
        }
        // 获取新的预警对象设置
        List<RelationWarnObjectEntity> newRelationWarnObjectEntityList = analysisInfoDto.getRelationWarnObjectEntityList();
        // The logs compare against a fresh copy of the DTO rather than the entity
        // updateAnalysisInfo returned.
        AnalysisInfoEntity newAnalysisInfoEntity = BeanUtil.copyProperties(analysisInfoDto, AnalysisInfoEntity.class);
        if(HussarUtils.isNotEmpty(newAnalysisInfoEntity)) {
            saveOperateLogBaseInfo(oldAnalysisInfoEntity,newAnalysisInfoEntity);
            saveOperateLogGroup(oldAnalysisInfoEntity, newAnalysisInfoEntity, oldRelationRuleGroupList, analysisInfoDto.getRelationRuleGroupList(), oldRelationWarnObjectEntityList,newRelationWarnObjectEntityList);
            saveOperateLogDataSource(oldAnalysisInfoEntity,newAnalysisInfoEntity);
        }
        // 记录执行分析的操作日志
        List<JsonItem> contentItems = new ArrayList<>();
        contentItems.add(new JsonItem("操作位置","保存并分析"));
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_EXECUTE, contentItems, analysisInfoDto.getAnalysisId(), analysisInfoDto.getAnalysisCode());
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);

        return true;
    }

    /**
     * 结束分析
     * @param analysisInfoDto 分析信息
     */
    @Override
    @HussarTransactional
    public void endAnalysis(AnalysisInfoDto analysisInfoDto) {
        AnalysisInfoEntity analysisInfo = this.getById(analysisInfoDto.getAnalysisId());
        if(HussarUtils.isNotEmpty(analysisInfo)) {
            // Status "4" ends the chart, and isPause is toggled as 1 minus its numeric value, so
            // "0" becomes "1" and "1" becomes "0"; the job is then disabled.
            analysisInfo.setAnalysisStatus("4");
            // 切换暂停标志
            analysisInfo.setIsPause(String.valueOf(1 - Integer.parseInt(analysisInfo.getIsPause())));
            this.updateById(analysisInfo);
            if(HussarUtils.isNotEmpty(analysisInfo.getJobId())) {
                jobApiService.disableJob(analysisInfo.getJobId());
            }
        }
        // 记录结束分析的操作日志
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_END, null, analysisInfoDto.getAnalysisId(), analysisInfoDto.getAnalysisCode());
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);
    }

    /**
     * 恢复分析
     * @param analysisInfoDto 分析信息
     * @return 是否轮询
     */
    @Override
    @HussarTransactional
    public String recoverAnalysis(AnalysisInfoDto analysisInfoDto) {
        // Only a paused chart is resumed and its job re-enabled; the polling flag is returned
        // either way, or null for an unknown id.
        AnalysisInfoEntity analysisInfo = this.getById(analysisInfoDto.getAnalysisId());
        if(HussarUtils.isNotEmpty(analysisInfo) && analysisInfo.getIsPause().equals("1")) {
            analysisInfo.setIsPause("0");
            this.updateById(analysisInfo);
            if(HussarUtils.isNotEmpty(analysisInfo.getJobId())) {
                jobApiService.enableJob(analysisInfo.getJobId());
            }
        }
        return analysisInfo == null ? null : analysisInfo.getIsPolling();
    }

    /**
     * 更新样式json信息
     * @param dto 更新dto
     * @return 更新结果
     */
    @Override
    public Boolean updateStyleJson(AnalysisInfoDto dto) {
        String styleJson = dto.getStyleJson();
        // Writes only the style column of the given chart.
        return this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                .set(AnalysisInfoEntity::getStyleJson,styleJson).eq(AnalysisInfoEntity::getAnalysisId,dto.getAnalysisId()));
    }

    /**
     * 箱线图图表分析
     * @param dto 分析信息
     * @return List<Boxplot> 箱线图数据
     */
    @Override
    public List<Boxplot> boxplotAnalysis(AnalysisInfoDto dto) {
        // Recomputes only the boxplot with a new virtual subgroup size. The size is saved on the
        // chart, rows are reloaded, the boxplot rows are replaced, and the history base info and
        // boxplot data in Mongo are patched to match.
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime date = LocalDateTime.now();
        AnalysisInfoEntity analysisInfo = this.getById(dto.getAnalysisId());
        analysisInfo.setVirtualSubgroupSize(dto.getVirtualSubgroupSize());
        this.updateById(analysisInfo);
        // Source type 3 re-reads the rows of the last run from the Mongo chunks; other sources
        // read the included stored rows.
        List<AnalysisDataSource> analysisDataSourceList = getReanalysisDataSourceList(analysisInfo);
        // No rules are passed because only basic statistics are needed for the boxplot.
        AnalysisParamDto analysisParamDto = this.initializeParamDto(analysisInfo,user,date,null,analysisDataSourceList);
        BasicStatisticDataDto basicStatisticDataDto = spcService.getBasicStatisticData(analysisParamDto);
        List<Boxplot> boxplotList = spcService.generateBoxplot(analysisParamDto,basicStatisticDataDto.getTotalNodeBigList(),basicStatisticDataDto.getNodeBigList(), basicStatisticDataDto.getFailNodeList(), basicStatisticDataDto.getDetectNodeList());
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>().eq(Boxplot::getAnalysisId, dto.getAnalysisId()));
        boxplotService.saveBatch(boxplotList);
        String newChartBaseInfo = JSONObject.toJSONString(analysisInfo);
        Query query = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
        Update update = new Update();
        update.set("chartBaseInfo", newChartBaseInfo);
        // updateFirst patches one field of the existing snapshot instead of rewriting the whole
        // document.
        mongoTemplate.updateFirst(query, update, HistoryAnalysis.class);
        String newBoxplot = JSONObject.toJSONString(boxplotList);
        Query boxQuery = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
        Update boxUpdate = new Update();
        boxUpdate.set("boxplotData", newBoxplot);
        mongoTemplate.updateFirst(boxQuery, boxUpdate, HistoryResult.class);
        return boxplotList;
    }

    @Override
    @HussarTransactional
    public EwmaAnalysisResultVo ewmaAnalysis(AnalysisInfoDto dto) {
        // Recomputes the EWMA chart, chart type 18, with a new weight for xr, xs or xmr charts. It
        // saves the weight, reruns the EWMA calculation, replaces its control data and abnormal
        // rows, sends warnings asynchronously and patches the history result's third slot.
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime date = LocalDateTime.now();
        AnalysisInfoEntity analysisInfo = this.getById(dto.getAnalysisId());
        validateEwmaAnalysisType(analysisInfo.getAnalysisType());
        // The requested weight falls back to the stored one, then to 0.2, and must lie in (0, 1].
        BigDecimal ewmaR = resolveEwmaR(dto.getEwmaR(), analysisInfo.getEwmaR());
        analysisInfo.setEwmaR(ewmaR);
        this.updateById(analysisInfo);
        List<AnalysisDataSource> analysisDataSourceList = getReanalysisDataSourceList(analysisInfo);
        List<RelationRuleVO> relationRuleVOList = relationRuleService.getRelationRuleWithOldNum(analysisInfo.getAnalysisId(), null);
        AnalysisParamDto analysisParamDto = initializeParamDto(analysisInfo, user, date, relationRuleVOList, analysisDataSourceList);
        AnalysisResultVO analysisResultVO = controlDataService.ewmaChartAnalysis(analysisParamDto);
        ControlData ewmaControlData = extractEwmaControlData(analysisResultVO);
        List<ControlData> controlDataList = Collections.singletonList(ewmaControlData);
        List<AbnormalData> ewmaAbnormalDataList = extractEwmaAbnormalDataList(analysisResultVO);
        translateControlData(controlDataList);
        AnalysisResultVO ewmaResultVO = new AnalysisResultVO();
        ewmaResultVO.setControlData(Collections.singletonList(ewmaControlData));
        ewmaResultVO.setAbnormalData(ewmaAbnormalDataList);
        // Only chart type 18 rows are removed, so the other charts' results stay.
        controlDataService.remove(new LambdaQueryWrapper<ControlData>().eq(ControlData::getAnalysisId, dto.getAnalysisId()).eq(ControlData::getChartType, "18"));
        abnormalDataService.remove(new LambdaQueryWrapper<AbnormalData>().eq(AbnormalData::getAnalysisId, dto.getAnalysisId()).eq(AbnormalData::getChartType, "18"));
        if (HussarUtils.isNotEmpty(ewmaAbnormalDataList)) {
            // Snapshots are saved first so each abnormal row can reference its chart type's
            // snapshot id.
            Map<String, String> snapshotMap = abnormalDataService.saveSnapshot(ewmaResultVO);
            for (AbnormalData abnormalData : ewmaAbnormalDataList) {
                abnormalData.setHistoryAnalysisId(analysisInfo.getHistoryAnalysisId());
                abnormalData.setAbnormalSnapshotId(snapshotMap.get(abnormalData.getChartType()));
            }
            abnormalDataService.saveBatch(ewmaAbnormalDataList);
            // Tags points after saveBatch has given the abnormal rows their ids; the control data
            // is saved afterwards with those ids embedded.
            relationAbnormalData(ewmaResultVO, analysisInfo, ewmaAbnormalDataList);
        }
        controlDataService.save(ewmaControlData);
        List<RelationWarnObjectEntity> relationWarnObjectEntityList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>().eq(RelationWarnObjectEntity::getAnalysisId, analysisInfo.getAnalysisId()));
        // The warning runs on the common ForkJoin pool and is not awaited, so it proceeds
        // independently of this request.
        CompletableFuture.supplyAsync(() -> {
            return generateWarningMessage(ewmaResultVO, analysisInfo, relationWarnObjectEntityList);
        });
        updateEwmaHistoryData(analysisInfo, ewmaControlData);
        EwmaAnalysisResultVo resultVo = new EwmaAnalysisResultVo();
        resultVo.setEwmaR(ewmaR);
        resultVo.setControlData(ewmaControlData);
        resultVo.setAbnormalDataList(ewmaAbnormalDataList);
        return resultVo;
    }

    private List<AnalysisDataSource> getReanalysisDataSourceList(AnalysisInfoEntity analysisInfo) {
        // Source type 3 reanalyses exactly the rows of the last run stored in Mongo, filtered to
        // included rows; when none are stored, the included relational rows are used.
        if ("3".equals(analysisInfo.getSourceType()) && StringUtils.hasText(analysisInfo.getHistoryAnalysisId())) {
            List<AnalysisDataSource> currentScreenDataList = getHistoryAnalysisDataSourceList(analysisInfo.getHistoryAnalysisId());
            if (HussarUtils.isNotEmpty(currentScreenDataList)) {
                return currentScreenDataList.stream().filter(dataSource -> "0".equals(dataSource.getIsExclude())).collect(Collectors.toList());
            }
        }
        return this.analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>().eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()).eq(AnalysisDataSource::getIsExclude, "0"));
    }

    private List<AnalysisDataSource> getHistoryAnalysisDataSourceList(String historyAnalysisId) {
        // Chunks are concatenated in chunkIndex order; when no chunk matches, a single document
        // whose id is the history id itself is tried.
        Query query = new Query();
        query.addCriteria(Criteria.where("historyAnalysisId").is(historyAnalysisId));
        query.with(Sort.by(Sort.Direction.ASC, new String[]{"chunkIndex"}));
        List<HistoryDataSource> historyDataSourceList = this.mongoTemplate.find(query, HistoryDataSource.class);
        if (HussarUtils.isNotEmpty(historyDataSourceList)) {
            List<AnalysisDataSource> dataSourceList = new ArrayList<>();
            Iterator<HistoryDataSource> historyDataSourceIterator = historyDataSourceList.iterator();

            while(historyDataSourceIterator.hasNext()) {
                HistoryDataSource historyDataSource = historyDataSourceIterator.next();
                dataSourceList.addAll(this.parseHistoryDataSource(historyDataSource));
            }

            return dataSourceList;
        } else {
            HistoryDataSource historyDataSource = (HistoryDataSource)this.mongoTemplate.findById(historyAnalysisId, HistoryDataSource.class);
            if (HussarUtils.isNotEmpty(historyDataSource)) {
                return this.parseHistoryDataSource(historyDataSource);
            } else {
                return new ArrayList<>();
            }
        }
    }

    private List<AnalysisDataSource> parseHistoryDataSource(HistoryDataSource historyDataSource) {
        List<AnalysisDataSource> dataSourceList = new ArrayList<>();
        // Each JSON element is converted separately; a missing or empty payload yields an empty
        // list.
        if (!HussarUtils.isEmpty(historyDataSource) && !HussarUtils.isEmpty(historyDataSource.getDataSource())) {
            List<String> dataSourceStrList = CommonUtils.convertJsonToList(historyDataSource.getDataSource());
            if (HussarUtils.isEmpty(dataSourceStrList)) {
                return dataSourceList;
            } else {
                Iterator<String> jsonStrIterator = dataSourceStrList.iterator();

                while(jsonStrIterator.hasNext()) {
                    String jsonStr = jsonStrIterator.next();
                    dataSourceList.add(CommonUtils.copyJsonVarToObject(jsonStr, new AnalysisDataSource()));
                }

                return dataSourceList;
            }
        } else {
            return dataSourceList;
        }
    }

    private void validateEwmaAnalysisType(String analysisType) {
        // EWMA recalculation is offered only for xr, xs and xmr charts.
        if (!"xr".equals(analysisType) && !"xs".equals(analysisType) && !"xmr".equals(analysisType)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_RECALCULATION));
        }
    }

    private ControlData extractEwmaControlData(AnalysisResultVO analysisResultVO) {
        // The result must contain a chart type 18 entry, otherwise the recalculation fails.
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        if (HussarUtils.isEmpty(controlDataList)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_RESULT_NOT_HAVE));
        } else {
            return (ControlData)controlDataList.stream().filter((controlData) -> {
                return "18".equals(controlData.getChartType());
            }).findFirst().orElseThrow(() -> {
                return new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_RESULT_NOT_HAVE));
            });
        }
    }

    private List<AbnormalData> extractEwmaAbnormalDataList(AnalysisResultVO analysisResultVO) {
        List<AbnormalData> abnormalDataList = analysisResultVO.getAbnormalData();
        if (HussarUtils.isEmpty(abnormalDataList)) {
            return new ArrayList<>();
        } else {
            return abnormalDataList.stream().filter((abnormalData) -> {
                return "18".equals(abnormalData.getChartType());
            }).collect(Collectors.toList());
        }
    }

    private void updateEwmaHistoryData(AnalysisInfoEntity analysisInfo, ControlData ewmaControlData) {
        // After this update the third slot of the HistoryResult holds the EWMA chart, replacing
        // whatever was there before.
        if (!HussarUtils.isEmpty(analysisInfo.getHistoryAnalysisId())) {
            String newChartBaseInfo = JSONObject.toJSONString(analysisInfo);
            Query historyAnalysisQuery = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
            Update historyAnalysisUpdate = new Update();
            historyAnalysisUpdate.set("chartBaseInfo", newChartBaseInfo);
            this.mongoTemplate.updateFirst(historyAnalysisQuery, historyAnalysisUpdate, HistoryAnalysis.class);
            Query historyResultQuery = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
            Update historyResultUpdate = new Update();
            historyResultUpdate.set("thirdControlData", JSONObject.toJSONString(ewmaControlData));
            this.mongoTemplate.updateFirst(historyResultQuery, historyResultUpdate, HistoryResult.class);
        }
    }

    @Override
    public AnalysisInfoCountVo getAnalysisInfoCount(Long analysisId, String historyAnalysisId) {
        // The history view counts only abnormal rows of that run; the live view also counts change
        // records and operation logs of the chart.
        if (HussarUtils.isNotEmpty(historyAnalysisId)) {
            long abnormalCount = this.abnormalDataService.count(new LambdaQueryWrapper<AbnormalData>().eq(AbnormalData::getHistoryAnalysisId, historyAnalysisId));
            AnalysisInfoCountVo analysisInfoCountVo = new AnalysisInfoCountVo();
            analysisInfoCountVo.setAbnormalDataCount(abnormalCount);
            return analysisInfoCountVo;
        } else {
            long abnormalCount = this.abnormalDataService.count(new LambdaQueryWrapper<AbnormalData>().eq(AbnormalData::getAnalysisId, analysisId));
            long changeAnalysisRecordCount = this.changeAnalysisRecordService.count(new LambdaQueryWrapper<ChangeAnalysisRecordEntity>().eq(ChangeAnalysisRecordEntity::getAnalysisId, analysisId));
            AnalysisInfoCountVo analysisInfoCountVo = new AnalysisInfoCountVo();
            analysisInfoCountVo.setAbnormalDataCount(abnormalCount);
            analysisInfoCountVo.setChangeAnalysisRecordCount(changeAnalysisRecordCount);
            Long operateLogCount = this.operateLogService.count(new LambdaQueryWrapper<OperateLog>().eq(OperateLog::getBusinessId, analysisId));
            analysisInfoCountVo.setOperateLogCount(operateLogCount);
            return analysisInfoCountVo;
        }
    }

    @Override
    public List<AnalysisDataSource> getDataSuitableForAnalysis(AnalysisInfoEntity analysisInfo) {
        // Fetches the next latestPoint × subgroupSize pool rows after lastSort and returns null
        // unless the full amount is available: 25 points of 5 need 125 rows, and 124 gives null.
        LocalDateTime date = LocalDateTime.now();
        int lastSort = analysisInfo.getLastSort();
        int size = analysisInfo.getLatestPoint() * analysisInfo.getSubgroupSize();
        List<DataPoolDataVo> dataPoolDataVoList = fetchDynamicData(analysisInfo, lastSort, size);
        List<AnalysisDataSource> analysisDataSourceList = new ArrayList<>();
        Iterator<DataPoolDataVo> dataPoolDataVoIterator = dataPoolDataVoList.iterator();

        while(dataPoolDataVoIterator.hasNext()) {
            DataPoolDataVo dataPoolDataVo = dataPoolDataVoIterator.next();
            analysisDataSourceList.add(this.convertToAnalysisDataSource(dataPoolDataVo, analysisInfo.getAnalysisId(), date));
        }

        if (analysisDataSourceList.size() < size) {
            return null;
        } else {
            return analysisDataSourceList;
        }
    }

    @Override
    public boolean hasEnoughDataForAccumulateAnalysis(AnalysisInfoEntity analysisInfo) {
        // Dry run without writes: residual rows and successive fetches are merged per group in
        // memory until the groups can form latestPoint full points or the pool has no more rows.
        int currentLastSort = analysisInfo.getLastSort();
        int fetchSize = analysisInfo.getSubgroupSize() * analysisInfo.getLatestPoint();
        Map<String, List<DataPoolDataVo>> groupedData = new HashMap<>();
        List<GroupAccumulate> residualList = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>().eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId()).eq(GroupAccumulate::getIsFormed, "0"));
        mergeGroupedData(groupedData, loadResidualPoolData(residualList), analysisInfo);
        // With size 5 and latestPoint 3, groups holding 7 and 9 rows form 1 + 1 = 2 points, so
        // another batch is fetched after the largest dataSort seen.
        while(true) {
            List<DataPoolDataVo> fetchedDataList = fetchDynamicData(analysisInfo, currentLastSort, fetchSize);
            if (HussarUtils.isEmpty(fetchedDataList)) {
                return countFormedPoints(groupedData, analysisInfo.getSubgroupSize()) >= analysisInfo.getLatestPoint();
            }
            mergeGroupedData(groupedData, fetchedDataList, analysisInfo);
            if (countFormedPoints(groupedData, analysisInfo.getSubgroupSize()) >= analysisInfo.getLatestPoint()) {
                return true;
            }
            currentLastSort = fetchedDataList.stream().map(DataPoolDataVo::getDataSort).filter(Objects::nonNull).max(Integer::compareTo).orElse(currentLastSort);
        }
    }

    @Override
    @HussarTransactional
    public List<List<AnalysisDataSource>> getDataForAccumulateAnalysis(AnalysisInfoEntity analysisInfo) {
        // Advances the stored accumulation until enough formed points exist for the target window,
        // then returns that window and records its rows as analysed.
        int analyzedPointCount = getAnalyzedPointCount(analysisInfo);
        int formedCount = getFormedPointCount(analysisInfo);
        boolean firstScreen = analyzedPointCount == 0;
        boolean continueMode = "2".equals(analysisInfo.getAnalysisMode());
        // The first run targets points 1..latestPoint; continue mode, analysisMode "2", targets
        // one new point; other modes target a fresh window of latestPoint points.
        int targetEndPointIndex = firstScreen ? analysisInfo.getLatestPoint() : (continueMode ? analyzedPointCount + 1 : analyzedPointCount + analysisInfo.getLatestPoint());
        // Fetch size is one subgroup in continue mode after the first run, otherwise a full
        // window.
        int fetchSize = !firstScreen && continueMode ? analysisInfo.getSubgroupSize() : analysisInfo.getSubgroupSize() * analysisInfo.getLatestPoint();
        // The loop ends when enough points are formed or a fetch returns nothing; each round
        // writes accumulation rows and moves lastSort forward.
        for (; formedCount < targetEndPointIndex; formedCount = getFormedPointCount(analysisInfo)) {
            List<DataPoolDataVo> fetchedDataList = fetchDynamicData(analysisInfo, analysisInfo.getLastSort(), fetchSize);
            if (HussarUtils.isEmpty(fetchedDataList)) {
                break;
            }
            updateDynamicGroupAccumulate(analysisInfo, fetchedDataList);
        }
        List<List<AnalysisDataSource>> validPoints = selectDynamicValidPoints(analysisInfo, analyzedPointCount);
        if (HussarUtils.isNotEmpty(validPoints)) {
            // Rows are recorded so getAnalyzedPointCount counts them on the next run.
            appendAnalyzedDataSource(analysisInfo, validPoints);
        }
        return validPoints;
    }

    /**
     * 获取异subgroup数分析需要的数据源 该方法返回 List<List<AnalysisDataSource>>， 每个内层 List 代表一个独立的分析点 的数据。
     * 异subgroup数分析不支持根据subgroupSize截取数据为一个分析点，只能根据分组维度进行分析点划分。
     *
     * @param analysisInfo 分析实体
     * @return 包含独立分析点的数据源列表
     */
    @Override
    public List<List<AnalysisDataSource>> getDataForDifferentSubgroupSizeAnalysis(AnalysisInfoEntity analysisInfo) {
        LocalDateTime now = LocalDateTime.now();
        int latestPoint = analysisInfo.getLatestPoint();
        // A real grouping dimension is required, since points here are whole dimension groups of
        // any size; a blank value or subgroupSize returns null.
        String groupDimension = analysisInfo.getGroupDimension();

        // 验证分组字段
        if (!StringUtils.hasText(groupDimension) || "subgroupSize".equals(groupDimension)) {
            return null;
        }

        boolean continueMode = "2".equals(analysisInfo.getAnalysisMode());
        int currentLastSort = analysisInfo.getLastSort();
        // lastSort 0 marks the first screen.
        boolean firstScreen = (currentLastSort == 0);
        int targetNewGroups = (firstScreen || !continueMode) ? latestPoint : 1;

        // 每次按 latestPoint 的 10 倍拉取数据，直到凑够目标分组数或没有新数据
        Map<String, List<DataPoolDataVo>> newGroupedData = new LinkedHashMap<>();
        // Fetches in batches of ten times latestPoint rows: latestPoint 25 pulls 250 rows per
        // round.
        int fetchSize = latestPoint * 10;

        while (newGroupedData.size() < targetNewGroups) {
            List<DataPoolDataVo> fetchedDataList = fetchDynamicData(analysisInfo, currentLastSort, fetchSize);
            if (HussarUtils.isEmpty(fetchedDataList)) {
                break;
            }

            // Rows with a blank dimension value are skipped.
            for (DataPoolDataVo dataPoolDataVo : fetchedDataList) {
                String groupValue = getDynamicGroupValue(dataPoolDataVo, groupDimension);
                if (!StringUtils.hasText(groupValue)) {
                    continue;
                }
                newGroupedData.computeIfAbsent(groupValue, groupKey -> new ArrayList<>()).add(dataPoolDataVo);
            }

            Integer maxDataSort = fetchedDataList.stream()
                    .map(DataPoolDataVo::getDataSort)
                    .filter(Objects::nonNull)
                    .max(Integer::compareTo)
                    .orElse(null);
            if (maxDataSort != null) {
                currentLastSort = maxDataSort;
            }
        }

        // Too few groups once the pool runs dry gives null.
        if (newGroupedData.size() < targetNewGroups) {
            return null;
        }

        // 截取有效分组进行分析点处理
        if (newGroupedData.size() > targetNewGroups) {
            // Keeps the first groups in first-seen order.
            List<String> keysToKeep = new ArrayList<>(newGroupedData.keySet()).subList(0, targetNewGroups);
            Map<String, List<DataPoolDataVo>> trimmed = new LinkedHashMap<>();
            for (String key : keysToKeep) {
                trimmed.put(key, newGroupedData.get(key));
            }
            newGroupedData = trimmed;
        }

        // Continue mode combines stored points with the new ones and keeps the newest latestPoint.
        if (!firstScreen && continueMode) {
            // 继续模式：读取已有结果点 + 新结果点，取最新latestPoint个

            // 1. 读取已保存的结果点数据源
            List<AnalysisDataSource> storedData = analysisDataSourceService.list(
                    new LambdaQueryWrapper<AnalysisDataSource>()
                            .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId())
            ).stream()
                    .sorted(Comparator.comparing(AnalysisDataSource::getDataSort,
                            Comparator.nullsLast(Comparator.naturalOrder())))
                    .collect(Collectors.toList());

            // 按 groupNum 将已有数据分组，保持原插入顺序（用 LinkedHashMap）
            Map<String, List<AnalysisDataSource>> storedGroups = new LinkedHashMap<>();
            for (AnalysisDataSource ds : storedData) {
                String gn = ds.getGroupNum();
                if (!StringUtils.hasText(gn)) {
                    continue;
                }
                storedGroups.computeIfAbsent(gn, k -> new ArrayList<>()).add(ds);
            }

            // 2. 将新生成的分组结果转换为 List<List<AnalysisDataSource>> 格式
            Map<String, List<AnalysisDataSource>> combinedGroups = new LinkedHashMap<>(storedGroups);
            for (Map.Entry<String, List<DataPoolDataVo>> entry : newGroupedData.entrySet()) {
                String groupValue = entry.getKey();
                List<AnalysisDataSource> pointDataList = new ArrayList<>();
                entry.getValue().sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                        Comparator.nullsLast(Comparator.naturalOrder())));

                for (DataPoolDataVo dataPoolDataVo : entry.getValue()) {
                    AnalysisDataSource dataSource = convertToAnalysisDataSource(dataPoolDataVo, analysisInfo.getAnalysisId(), now);
                    dataSource.setGroupNum(groupValue);
                    pointDataList.add(dataSource);
                }
                combinedGroups.put(groupValue, pointDataList);
            }

            // 3. 取最新的 latestPoint 个分析点
            List<String> allGroupKeys = new ArrayList<>(combinedGroups.keySet());
            // The window keeps the last latestPoint groups by insertion order. A new group whose
            // value is already stored replaces the stored rows but keeps the old position, since
            // LinkedHashMap.put keeps the original order of an existing key.
            int windowStart = Math.max(0, allGroupKeys.size() - latestPoint);
            List<String> windowKeys = allGroupKeys.subList(windowStart, allGroupKeys.size());

            // 4. 检查数量是否足够
            if (windowKeys.size() < latestPoint) {
                return null;
            }
            List<List<AnalysisDataSource>> result = new ArrayList<>();
            for (String key : windowKeys) {
                result.add(combinedGroups.get(key));
            }
            return result;
        } else {
            // First screen or other modes: the new groups alone form the points.
            return buildResultFromGroupedData(newGroupedData, latestPoint, analysisInfo, now);
        }

    }

    /**
     * 由分组数据构建分析点结果
     * 按分组顺序最多取 latestPoint 个分组，每个分组按数据顺序转换为一个分析点。
     *
     * @param groupedData 按分组值聚合的数据
     * @param latestPoint 最多取的分析点数
     * @param analysisInfo 分析配置
     * @param now 当前时间
     * @return 分析点数据源列表
     */
    private List<List<AnalysisDataSource>> buildResultFromGroupedData(Map<String, List<DataPoolDataVo>> groupedData,
            int latestPoint, AnalysisInfoEntity analysisInfo, LocalDateTime now) {
        List<List<AnalysisDataSource>> result = new ArrayList<>();
        int count = 0;
        for (Map.Entry<String, List<DataPoolDataVo>> entry : groupedData.entrySet()) {
            if (count >= latestPoint) {
                break;
            }
            String groupValue = entry.getKey();
            List<DataPoolDataVo> groupDataList = entry.getValue();
            // Sorts the caller's lists in place by dataSort before conversion.
            groupDataList.sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                    Comparator.nullsLast(Comparator.naturalOrder())));
            List<AnalysisDataSource> pointDataList = new ArrayList<>();
            for (DataPoolDataVo dataPoolDataVo : groupDataList) {
                AnalysisDataSource dataSource = convertToAnalysisDataSource(dataPoolDataVo, analysisInfo.getAnalysisId(), now);
                dataSource.setGroupNum(groupValue);
                pointDataList.add(dataSource);
            }
            result.add(pointDataList);
            count++;
        }
        return result;
    }

    /**
     * 重置动态分组分析数据
     * 清空与当前分析绑定的分组累计数据，后续将重新累计和回算。
     * @param analysisId 分析 ID
     */
    public void resetDynamicGroupAnalysis(Long analysisId) {
        // 清空与当前分析绑定的分组累计数据，后续将重新累计和回算
        groupAccumulateService.remove(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisId));
    }

    /**
     * 查询动态分组数据
     * 根据分析配置条件和游标从数据池提取新增数据。
     *
     * @param analysisInfo 分析配置
     * @param lastSort 上一条已处理数据顺序
     * @param size 本次提取数量
     * @return 新增数据列表
     */
    private List<DataPoolDataVo> fetchDynamicData(AnalysisInfoEntity analysisInfo, int lastSort, int size) {
        // The filter JSON is parsed again on every fetch.
        FilterFieldListVo filterFieldListVo = buildFilterFieldListVo(analysisInfo);
        return dataPoolDataService.listDynamicData(filterFieldListVo, lastSort, size, analysisInfo.getControlProjectId());
    }

    /**
     * 构建动态分组查询
     * 解析分析配置中的筛选条件 JSON，并补齐数据池表名。
     *
     * @param analysisInfo 分析配置
     * @return 查询条件 VO
     */
    private FilterFieldListVo buildFilterFieldListVo(AnalysisInfoEntity analysisInfo) {
        // Column names are converted to upper underscore form, so field1 becomes FIELD_1 and
        // detectTime becomes DETECT_TIME; each filter is pointed at table name "SDPD", and the
        // KEYWORD entry is removed after conversion.
        String filterFieldJson = analysisInfo.getFilterConditions();
        FilterFieldListVo filterFieldListVo = JSONObject.parseObject(filterFieldJson, FilterFieldListVo.class);
        for (FilterFieldInfoVo filterFieldInfoVo : filterFieldListVo.getFilterFieldInfoVoList()) {
            filterFieldInfoVo.setFilterFieldName(toUpperUnderline(filterFieldInfoVo.getFilterFieldName()));
            filterFieldInfoVo.setTableName("SDPD");
        }
        filterFieldListVo.getFilterFieldInfoVoList().removeIf(filterFieldInfoVo -> "KEYWORD".equals(filterFieldInfoVo.getFilterFieldName()));
        return filterFieldListVo;
    }

    /**
     * 合并分组累计数据到内存分组
     * 将残留数据和新增数据按分组字段合并为内存分组结构。
     * @param groupedData 按分组值聚合的数据
     * @param dataList 待合并的数据列表
     * @param analysisInfo 分析配置
     */
    private void mergeGroupedData(Map<String, List<DataPoolDataVo>> groupedData, List<DataPoolDataVo> dataList, AnalysisInfoEntity analysisInfo) {
        // Rows with a blank dimension value are ignored; after each merge every group is re-sorted
        // by dataSort, so residual and new rows interleave in pool order.
        for (DataPoolDataVo dataPoolDataVo : dataList) {
            String groupValue = getDynamicGroupValue(dataPoolDataVo, analysisInfo.getGroupDimension());
            if (!StringUtils.hasText(groupValue)) {
                continue;
            }
            groupedData.computeIfAbsent(groupValue, key -> new ArrayList<>()).add(dataPoolDataVo);
        }
        groupedData.values().forEach(list -> list.sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                Comparator.nullsLast(Comparator.naturalOrder()))));
    }

    /**
     * 统计分组内可成形分析点数量
     * 根据每个分组下的数据条数计算可以形成的点数。
     *
     * @param groupedData 分组数据
     * @param subgroupSize 子组大小
     */
    private int countFormedPoints(Map<String, List<DataPoolDataVo>> groupedData, int subgroupSize) {
        // Integer division per group: groups of 7 and 9 rows with size 5 give 1 + 1 = 2.
        return groupedData.values().stream()
                .mapToInt(list -> list.size() / subgroupSize)
                .sum();
    }

    /**
     * 更新动态分组累计
     * 将新增数据与残留数据按分组合并，形成完整分析点和新的残留分析点。
     *
     * @param analysisInfo 分析配置
     * @param fetchedDataList 新增数据列表
     * @return 新形成的累计分析点
     */
    private List<GroupAccumulate> updateDynamicGroupAccumulate(AnalysisInfoEntity analysisInfo, List<DataPoolDataVo> fetchedDataList) {

        // 根据本次获取的数据更新残留点
        Map<String, List<DataPoolDataVo>> groupedData = new HashMap<>();
        // Residual rows, isFormed "0", are loaded, merged with the new batch, deleted, and written
        // again from the merged state.
        List<GroupAccumulate> residualList = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "0"));
        mergeGroupedData(groupedData, loadResidualPoolData(residualList), analysisInfo);
        mergeGroupedData(groupedData, fetchedDataList, analysisInfo);
        groupAccumulateService.remove(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "0"));

        // Numbering continues after the highest existing point index.
        int nextPointIndex = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>()
                        .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                        .eq(GroupAccumulate::getIsFormed, "1")).stream()
                .map(GroupAccumulate::getPointIndex)
                .filter(Objects::nonNull)
                .max(Integer::compareTo)
                .orElse(0);

        /* 形成新的累计点 */
        List<GroupAccumulate> newlyFormedPoints = new ArrayList<>();
        List<GroupAccumulate> newResidualList = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (Map.Entry<String, List<DataPoolDataVo>> entry : groupedData.entrySet()) {
            List<DataPoolDataVo> currentGroupList = new ArrayList<>(entry.getValue());

            // 持续取subgroupSize条数据，形成新的累计点，直到数据不足subgroupSize条
            while (currentGroupList.size() >= analysisInfo.getSubgroupSize()) {
                List<DataPoolDataVo> pointDataList = new ArrayList<>(currentGroupList.subList(0, analysisInfo.getSubgroupSize()));
                GroupAccumulate formedPoint = new GroupAccumulate();
                formedPoint.setAnalysisId(analysisInfo.getAnalysisId());
                formedPoint.setGroupDimension(analysisInfo.getGroupDimension());
                formedPoint.setGroupValue(entry.getKey());
                formedPoint.setAccumulatedCount(pointDataList.size());
                formedPoint.setIsFormed("1");
                formedPoint.setStartDataSort(pointDataList.get(0).getDataSort());
                formedPoint.setEndDataSort(pointDataList.get(pointDataList.size() - 1).getDataSort());
                formedPoint.setPoolIdList(JSON.toJSONString(pointDataList.stream().map(DataPoolDataVo::getPoolDataId).collect(Collectors.toList())));
                formedPoint.setCreateTime(now);
                formedPoint.setLastTime(now);
                newlyFormedPoints.add(formedPoint);
                currentGroupList = new ArrayList<>(currentGroupList.subList(analysisInfo.getSubgroupSize(), currentGroupList.size()));
            }
            if (HussarUtils.isNotEmpty(currentGroupList)) {
                GroupAccumulate residual = new GroupAccumulate();
                residual.setAnalysisId(analysisInfo.getAnalysisId());
                residual.setGroupDimension(analysisInfo.getGroupDimension());
                residual.setGroupValue(entry.getKey());
                residual.setAccumulatedCount(currentGroupList.size());
                residual.setIsFormed("0");
                residual.setStartDataSort(currentGroupList.get(0).getDataSort());
                residual.setEndDataSort(currentGroupList.get(currentGroupList.size() - 1).getDataSort());
                residual.setPoolIdList(JSON.toJSONString(currentGroupList.stream().map(DataPoolDataVo::getPoolDataId).collect(Collectors.toList())));
                residual.setCreateTime(now);
                residual.setLastTime(now);
                newResidualList.add(residual);
            }
        }

        // Points are numbered by the dataSort of their first row, so numbering follows pool order
        // across groups.
        newlyFormedPoints.sort(Comparator.comparing(GroupAccumulate::getStartDataSort,
                Comparator.nullsLast(Comparator.naturalOrder())));
        for (GroupAccumulate newlyFormedPoint : newlyFormedPoints) {
            nextPointIndex++;
            newlyFormedPoint.setPointIndex(nextPointIndex);
        }
        if (HussarUtils.isNotEmpty(newlyFormedPoints)) {
            groupAccumulateService.saveBatch(newlyFormedPoints);
        }
        if (HussarUtils.isNotEmpty(newResidualList)) {
            groupAccumulateService.saveBatch(newResidualList);
        }

        // lastSort moves to the largest dataSort of this batch, in the table and on the passed
        // entity, so the next fetch starts after it.
        Integer maxDataSort = fetchedDataList.stream()
                .map(DataPoolDataVo::getDataSort)
                .filter(Objects::nonNull)
                .max(Integer::compareTo)
                .orElse(null);
        if (maxDataSort != null) {
            this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                    .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                    .set(AnalysisInfoEntity::getLastSort, maxDataSort));
            analysisInfo.setLastSort(maxDataSort);
        }
        return newlyFormedPoints;
    }

    /**
     * 根据残留分组读取对应数据池数据
     * 从残留累计记录中解析数据池 ID，再加载实际数据。
     *
     * @param residualList 残留累计记录
     * @return 残留对应的数据池数据
     */
    private List<DataPoolDataVo> loadResidualPoolData(List<GroupAccumulate> residualList) {
        // Residual records store pool ids as a JSON array; the ids are reloaded from the pool and
        // converted to VOs sorted by dataSort, and ids no longer in the pool are simply not
        // returned.
        if (HussarUtils.isEmpty(residualList)) {
            return Collections.emptyList();
        }
        List<Long> poolIdList = residualList.stream()
                .map(GroupAccumulate::getPoolIdList)
                .filter(StringUtils::hasText)
                .flatMap(poolIdJson -> JSONObject.parseArray(poolIdJson, Long.class).stream())
                .distinct()
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(poolIdList)) {
            return Collections.emptyList();
        }
        List<DataPoolDataEntity> entityList = dataPoolDataService.listByIds(poolIdList);
        List<DataPoolDataVo> dataVoList = entityList.stream()
                .map(this::convertToDataPoolDataVo)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(dataVoList)) {
            dataVoList.sort(Comparator.comparing(DataPoolDataVo::getDataSort,
                    Comparator.nullsLast(Comparator.naturalOrder())));
        }
        return dataVoList;
    }

    /**
     * 根据点序选择动态分组有效点
     * 根据解析模式和已分析点数选择本次应分析的累计点。
     *
     * @param analysisInfo 分析配置
     * @param analyzedPointCount 已分析点数
     * @return 参与分析的分组点列表
     */
    private List<List<AnalysisDataSource>> selectDynamicValidPoints(AnalysisInfoEntity analysisInfo, int analyzedPointCount) {
        // Picks the range of point indexes. The first run takes 1..latestPoint, continue mode a
        // window ending at analysed + 1, other modes the next latestPoint points. With latestPoint
        // 25 and 40 analysed, continue mode gives 17..41 and other modes 41..65.
        List<GroupAccumulate> allFormedPoints = groupAccumulateService.list(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "1")
                .orderByAsc(GroupAccumulate::getPointIndex));
        if (HussarUtils.isEmpty(allFormedPoints)) {
            return null;
        }

        int startIndex;
        int endIndex;
        if (analyzedPointCount == 0) {
            startIndex = 1;
            endIndex = analysisInfo.getLatestPoint();
        } else if ("2".equals(analysisInfo.getAnalysisMode())) {
            endIndex = analyzedPointCount + 1;
            startIndex = endIndex - analysisInfo.getLatestPoint() + 1;
        } else {
            startIndex = analyzedPointCount + 1;
            endIndex = analyzedPointCount + analysisInfo.getLatestPoint();
        }
        // A window that would start before point 1 starts at 1 and then holds fewer than
        // latestPoint points.
        if (startIndex <= 0) {
            startIndex = 1;
        }

        int fromPointIndex = startIndex;
        int toPointIndex = endIndex;
        List<GroupAccumulate> selectedPoints = allFormedPoints.stream()
                .filter(item -> item.getPointIndex() != null
                        && item.getPointIndex() >= fromPointIndex
                        && item.getPointIndex() <= toPointIndex)
                .sorted(Comparator.comparing(GroupAccumulate::getPointIndex, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        // Fewer selected points than latestPoint gives null.
        if (selectedPoints.size() < analysisInfo.getLatestPoint()) {
            return null;
        }

        return convertAccumulatePointsToAnalysisDataSourceList(selectedPoints);
    }

    /**
     * 统计动态分组已形成点数
     * 查询累计记录中已经完成成形的分析点数量。
     *
     * @param analysisInfo 分析配置
     * @return 已形成点数
     */
    private int getFormedPointCount(AnalysisInfoEntity analysisInfo) {
        return (int) groupAccumulateService.count(new LambdaQueryWrapper<GroupAccumulate>()
                .eq(GroupAccumulate::getAnalysisId, analysisInfo.getAnalysisId())
                .eq(GroupAccumulate::getIsFormed, "1"));
    }

    /**
     * 统计当前已分析点数量
     * 根据子组大小类型，从分析数据结果中推算已完成分析的分析点数量。
     *
     * @param analysisInfo 分析配置
     * @return 已分析点数量
     */
    private int getAnalyzedPointCount(AnalysisInfoEntity analysisInfo) {
        // Variable subgroups count distinct group numbers; otherwise distinct pool ids are divided
        // by the subgroup size, so 127 stored rows of size 5 count 25 points.
        if ("2".equals(analysisInfo.getSubgroupSizeType())) {
            long distinctGroupCount = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                            .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()))
                    .stream()
                    .map(AnalysisDataSource::getGroupNum)
                    .filter(StringUtils::hasText)
                    .distinct()
                    .count();
            return (int) distinctGroupCount;
        }

        long analyzedDataCount = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                        .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()))
                .stream()
                .map(AnalysisDataSource::getPoolId)
                .filter(Objects::nonNull)
                .distinct()
                .count();
        if (analysisInfo.getSubgroupSize() == null || analysisInfo.getSubgroupSize() <= 0) {
            return 0;
        }
        return (int) (analyzedDataCount / analysisInfo.getSubgroupSize());
    }


    private List<List<AnalysisDataSource>> convertAccumulatePointsToAnalysisDataSourceList(List<GroupAccumulate> selectedPoints){
        // Loads the pool rows of all selected points in one query, then rebuilds each point from
        // its stored id list, tagging rows with the point's index for initializeDataSourceList.
        // Pool rows that no longer exist are skipped.
        if (HussarUtils.isEmpty(selectedPoints)) {
            return Collections.emptyList();
        }

        // 收集所有需要查询的poolId
        List<Long> allPoolIdList = selectedPoints.stream()
                .map(GroupAccumulate::getPoolIdList)
                .filter(StringUtils::hasText)
                .flatMap(poolIdJson -> JSONObject.parseArray(poolIdJson, Long.class).stream())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        if (HussarUtils.isEmpty(allPoolIdList)) {
            return Collections.emptyList();
        }
        // 1. 批量查询所有池数据 注意：这里应该查询DataPoolDataEntity而不是AnalysisDataSource
        Map<Long, DataPoolDataEntity> entityMap = dataPoolDataService.listByIds(allPoolIdList).stream()
                .filter(entity -> entity.getPoolDataId() != null)
                .collect(Collectors.toMap(DataPoolDataEntity::getPoolDataId, entity -> entity, (oldValue, newValue) -> oldValue));

        // 2. 转换并组装结果
        LocalDateTime now = LocalDateTime.now();
        List<List<AnalysisDataSource>> resultList = new ArrayList<>();

        for (GroupAccumulate accumulate : selectedPoints) {
            List<Long> poolIdList = JSONObject.parseArray(accumulate.getPoolIdList(), Long.class);
            if (poolIdList == null) {
                poolIdList = Collections.emptyList();
            }
            List<AnalysisDataSource> pointDataList = new ArrayList<>();

            for (Long poolId : poolIdList) {
                DataPoolDataEntity entity = entityMap.get(poolId);
                if (entity == null) {continue;}

                // 转换实体对象为AnalysisDataSource
                AnalysisDataSource dataSource = convertToAnalysisDataSource(entity, accumulate.getAnalysisId(), now);
                // 设置动态分组相关信息
                dataSource.setDynamicPointIndex(accumulate.getPointIndex());
                pointDataList.add(dataSource);
            }

            // 在返回之前，按照每个点的分析数据列表中的dataSort排序
            pointDataList.sort(Comparator.comparing(
                    AnalysisDataSource::getDataSort,
                    Comparator.nullsLast(Comparator.naturalOrder())
            ));
            resultList.add(pointDataList);
        }

        return resultList;
    }

    private void appendAnalyzedDataSource(AnalysisInfoEntity analysisInfo, List<List<AnalysisDataSource>> validPoints){
        // Stores only rows whose pool id is not yet recorded for this chart, one row per pool id,
        // so overlapping windows do not duplicate rows.
        List<AnalysisDataSource> currentWindowDataList = validPoints.stream()
                .flatMap(List::stream)
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(currentWindowDataList)) {
            return;
        }

        List<Long> currentPoolIdList = currentWindowDataList.stream()
                .map(AnalysisDataSource::getPoolId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Set<Long> existingPoolIdSet = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                        .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId())
                        .in(AnalysisDataSource::getPoolId, currentPoolIdList))
                .stream()
                .map(AnalysisDataSource::getPoolId)
                .collect(Collectors.toSet());

        List<AnalysisDataSource> appendList = currentWindowDataList.stream()
                .filter(item -> item.getPoolId() != null && !existingPoolIdSet.contains(item.getPoolId()))
                .collect(Collectors.toMap(
                        AnalysisDataSource::getPoolId,
                        item -> item,
                        (left, right) -> left,
                        LinkedHashMap::new
                ))
                .values()
                .stream()
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(appendList)) {
            analysisDataSourceService.saveBatch(appendList);
        }
    }

    /**
     * 根据分组维度获取数据池数据的动态分组值
     * @param dataPoolDataVo 数据池数据
     * @param groupDimension 分组维度
     * @return 动态分组值
     */
    private String getDynamicGroupValue(DataPoolDataVo dataPoolDataVo, String groupDimension) {
        // Same mapping as extractDimensionValue but over pool rows, so pool grouping and chart
        // grouping produce the same keys.
        if (!StringUtils.hasText(groupDimension) || dataPoolDataVo == null) {
            return null;
        }

        switch (groupDimension) {
            case "detectTime":
                if (!StringUtils.hasText(dataPoolDataVo.getDetectTime())) {
                    return null;
                }
                // 提取日期部分
                String detectTime = dataPoolDataVo.getDetectTime();
                // 判断是否为完整日期时间格式 yyyy-MM-dd HH:mm:ss
                if (detectTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                    return detectTime.substring(0, 10);
                }
                return detectTime;

            case "detector":
                return dataPoolDataVo.getDetectorName();
            case "field1":
                return dataPoolDataVo.getField1();
            case "field2":
                return dataPoolDataVo.getField2();
            case "field3":
                return dataPoolDataVo.getField3();
            case "field4":
                return dataPoolDataVo.getField4();
            case "field5":
                return dataPoolDataVo.getField5();
            case "field6":
                return dataPoolDataVo.getField6();
            case "field7":
                return dataPoolDataVo.getField7();
            case "field8":
                return dataPoolDataVo.getField8();
            case "field9":
                return dataPoolDataVo.getField9();
            case "field10":
                return dataPoolDataVo.getField10();

            default:
                return null;
        }
    }

    /**
     * 将DataPoolDataVo转换为AnalysisDataSource
     */
    private AnalysisDataSource convertToAnalysisDataSource(DataPoolDataVo dataPoolDataVo, Long analysisId,
                                                          java.time.LocalDateTime now) {
        // Copies matching properties, then links the pool id, marks the row included and stamps
        // the creation time; a non-numeric detector becomes null.
        AnalysisDataSource dataSource = HussarUtils.copyProperties(dataPoolDataVo, AnalysisDataSource.class);
        if (dataSource == null) {
            dataSource = new AnalysisDataSource();
        }


        dataSource.setPoolId(dataPoolDataVo.getPoolDataId());
        dataSource.setAnalysisId(analysisId);
        dataSource.setIsExclude("0");
        dataSource.setCreateTime(now);

        // 确保时间字段类型一致 - detectTime转换
        dataSource.setDetectTime(dataPoolDataVo.getDetectTime());

        // 确保用户字段类型一致 - detector转换
        // 检测人应该是用户ID的String格式，我们直接设置为Long类型字段
        if (StringUtils.hasText(dataPoolDataVo.getDetector())) {
            try {
                dataSource.setDetector(Long.parseLong(dataPoolDataVo.getDetector()));
            } catch (NumberFormatException e) {
                // 如果转换失败，设置为null
                dataSource.setDetector(null);
            }
        }

        return dataSource;
    }

    /**
     * 将DataPoolDataEntity转换为AnalysisDataSource
     */
    private AnalysisDataSource convertToAnalysisDataSource(DataPoolDataEntity entity, Long analysisId,
                                                          java.time.LocalDateTime now) {
        // Same conversion from a pool entity.
        AnalysisDataSource dataSource = HussarUtils.copyProperties(entity, AnalysisDataSource.class);
        if (dataSource == null) {
            dataSource = new AnalysisDataSource();
        }

        dataSource.setPoolId(entity.getPoolDataId());
        dataSource.setAnalysisId(analysisId);
        dataSource.setIsExclude("0");
        dataSource.setCreateTime(now);

        // 确保时间字段类型一致 - detectTime转换
        dataSource.setDetectTime(entity.getDetectTime());

        // 确保用户字段类型一致 - detector转换
        // 检测人应该是用户ID的String格式，我们直接设置为Long类型字段
        if (StringUtils.hasText(entity.getDetector())) {
            try {
                dataSource.setDetector(Long.parseLong(entity.getDetector()));
            } catch (NumberFormatException e) {
                // 如果转换失败，设置为null
                dataSource.setDetector(null);
            }
        }

        return dataSource;
    }

    /**
     * 将DataPoolDataEntity转换为DataPoolDataVo
     *
     * @param entity 数据池数据实体
     * @return 数据池数据VO
     */
    private DataPoolDataVo convertToDataPoolDataVo(DataPoolDataEntity entity) {
        // Copies the listed fields by hand; any field not listed stays null.
        DataPoolDataVo dataVo = new DataPoolDataVo();
        dataVo.setPoolDataId(entity.getPoolDataId());
        dataVo.setSyncDataId(entity.getSyncDataId());
        dataVo.setControlProjectId(entity.getControlProjectId());
        dataVo.setSyncProjectId(entity.getSyncProjectId());
        dataVo.setDetector(entity.getDetector());
        dataVo.setDetectorName(entity.getDetectorName());
        dataVo.setSampleValue(entity.getSampleValue());
        dataVo.setDataSort(entity.getDataSort());
        // 字段1到字段10
        dataVo.setField1(entity.getField1());
        dataVo.setField2(entity.getField2());
        dataVo.setField3(entity.getField3());
        dataVo.setField4(entity.getField4());
        dataVo.setField5(entity.getField5());
        dataVo.setField6(entity.getField6());
        dataVo.setField7(entity.getField7());
        dataVo.setField8(entity.getField8());
        dataVo.setField9(entity.getField9());
        dataVo.setField10(entity.getField10());
        dataVo.setAddFlagField(entity.getAddFlagField());
        dataVo.setResourceType(entity.getResourceType());
        dataVo.setSyncTime(entity.getSyncTime());
        dataVo.setSyncCreator(entity.getSyncCreator());
        dataVo.setSyncCreatorName(entity.getSyncCreatorName());
        dataVo.setSyncCreateTime(entity.getSyncCreateTime());
        dataVo.setSyncLastEditor(entity.getSyncLastEditor());
        dataVo.setSyncLastEditorName(entity.getSyncLastEditorName());
        dataVo.setSyncLastTime(entity.getSyncLastTime());
        dataVo.setDetectTime(entity.getDetectTime());

        return dataVo;
    }

    /**
     * "field3" gives "FIELD_3", "detectTime" gives "DETECT_TIME", and "FIELD_1" is returned
     * unchanged. Digits in camel names get an underscore before them, so "value2" gives "VALUE_2".
     */
    public String toUpperUnderline(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        // 检查是否已经是大写下划线格式
        if (isUpperUnderlineFormat(str)) {
            return str;
        }

        // 处理 field1, field2 这种情况
        if (str.matches("^field\\d+$")) {
            return str.toUpperCase().replaceAll("(\\d+)", "_$1");
        }

        // 驼峰转大写下划线
        return str.replaceAll("([A-Z])|(\\d+)", "_$1$2")
                .toUpperCase()
                .replaceAll("^_", "");
    }

    /**
     * Accepts upper-case letters, digits and underscores, starting with a letter.
     */
    private boolean isUpperUnderlineFormat(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }

        // 大写字母和下划线组成的格式
        return str.matches("^[A-Z][A-Z0-9_]*(_[A-Z0-9]+)*$");
    }

    /**
     * 分析类型判断
     */
    @Override
    public String determineAnalysisType(AnalysisInfoEntity analysisInfo){
        // Returns the first applicable code: an explicit currentAnalysisType; "4" for status 4;
        // for lastSort 0, "2" when a history id exists and "1" otherwise; "3" for source type 3 in
        // mode "1" or without a mode; otherwise null.
        if (HussarUtils.isNotEmpty(analysisInfo.getCurrentAnalysisType())) {
            return analysisInfo.getCurrentAnalysisType();
        }

        if ("4".equals(analysisInfo.getAnalysisStatus())) {
            return "4";
        }

        if (0 ==analysisInfo.getLastSort()) {
            if (HussarUtils.isNotEmpty(analysisInfo.getHistoryAnalysisId())) {
                return "2";
            }
            return "1";
        }

        if ("3".equals(analysisInfo.getSourceType())
                && ("1".equals(analysisInfo.getAnalysisMode()) || HussarUtils.isEmpty(analysisInfo.getAnalysisMode()))) {
            return "3";
        }

        return null;
    }


    /**
     * 看板分析结果
     */
    @Override
    public List<BoardChartVo> boardAnalysisResult(List<BoardChartResultVo> resultVoList) {
        // Builds one BoardChartVo per distinct analysis id with its requested chart types, base
        // fields and project name, then loads only the result kinds requested anywhere in the
        // input. Requested types are pooled across charts, so a chart can receive a result kind
        // another chart asked for.
        if (HussarUtils.isEmpty(resultVoList)) {
            return new ArrayList<>();
        }

        // 1. 从resultVoList中提取所有唯一的analysisId并初始化voMap
        List<Long> analysisIdList = resultVoList.stream()
                .map(BoardChartResultVo::getAnalysisId)
                .filter(HussarUtils::isNotEmpty)
                .distinct()
                .collect(Collectors.toList());
        Map<Long, BoardChartVo> voMap = analysisIdList.stream()
                .collect(Collectors.toMap(
                        id -> id,
                        id -> {
                            BoardChartVo vo = new BoardChartVo();
                            vo.setAnalysisId(id);
                            return vo;
                        }
                ));

        // 2. 设置BoardChartVo的boardChartTypeList（从入参resultVoList中获取）
        resultVoList.forEach(resultVo -> {
            // With duplicate ids the last entry's type list wins.
            BoardChartVo boardChartVo = voMap.get(resultVo.getAnalysisId());
            if (boardChartVo != null) {
                boardChartVo.setBoardChartTypeList(resultVo.getBoardChartTypeList());
            }
        });

        // 3. 查询AnalysisInfoEntity并填充基本信息
        List<AnalysisInfoEntity> analysisInfoList = this.list(
                new LambdaQueryWrapper<AnalysisInfoEntity>()
                        .in(AnalysisInfoEntity::getAnalysisId, analysisIdList)
        );
        if (HussarUtils.isNotEmpty(analysisInfoList)) {
            // 收集所有controlProjectId，用于批量查询项目名称
            Set<String> controlProjectIdSet = analysisInfoList.stream()
                    .map(AnalysisInfoEntity::getControlProjectId)
                    .filter(HussarUtils::isNotEmpty)
                    .collect(Collectors.toSet());
            // One query for all project names; repeated project ids keep the first name.
            Map<String, String> controlProjectNameMap = HussarUtils.isNotEmpty(controlProjectIdSet) ?
                    controlProjectService.list(
                            new LambdaQueryWrapper<ControlProject>()
                                    .in(ControlProject::getControlProjectId, controlProjectIdSet)
                    ).stream().collect(Collectors.toMap(ControlProject::getControlProjectId,
                            ControlProject::getControlProjectName,
                            (oldValue, newValue) -> oldValue))
                    : Collections.emptyMap();

            // 填充基本信息
            analysisInfoList.forEach(analysisInfo -> {
                BoardChartVo boardChartVo = voMap.get(analysisInfo.getAnalysisId());
                if (boardChartVo != null) {
                    boardChartVo.setAnalysisCode(analysisInfo.getAnalysisCode());
                    boardChartVo.setControlProjectName(controlProjectNameMap.get(analysisInfo.getControlProjectId()));
                    boardChartVo.setSourceType(analysisInfo.getSourceType());
                    boardChartVo.setIntervalType(analysisInfo.getIntervalType());
                    boardChartVo.setRefreshInterval(analysisInfo.getRefreshInterval());
                    boardChartVo.setAnalysisType(analysisInfo.getAnalysisType());
                    boardChartVo.setDataType(analysisInfo.getDataType());
                    boardChartVo.setSubgroupSize(analysisInfo.getSubgroupSize());
                    boardChartVo.setHistoryAnalysisId(analysisInfo.getHistoryAnalysisId());
                    boardChartVo.setUcl(analysisInfo.getUcl());
                    boardChartVo.setCl(analysisInfo.getCl());
                    boardChartVo.setLcl(analysisInfo.getLcl());
                    boardChartVo.setUsl(analysisInfo.getUsl());
                    boardChartVo.setSl(analysisInfo.getSl());
                    boardChartVo.setLsl(analysisInfo.getLsl());
                }
            });
        }

        // 4. 提取所有需要查询的chartType并查询对应表
        // 从所有 BoardChartResultVo 中提取所有不同的 chartType
        List<String> boardChartTypeList = resultVoList.stream()
                .map(BoardChartResultVo::getBoardChartTypeList)
                .filter(HussarUtils::isNotEmpty)
                .flatMap(List::stream)
                .distinct()
                .collect(Collectors.toList());
        if (HussarUtils.isEmpty(boardChartTypeList)) {
            return new ArrayList<>(voMap.values());
        }

        // 查询control_data表
        Set<String> controlChartTypes = new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "18"));
        // Chart types 1 to 11 and 18 live in the control data table.
        List<String> controlTypeList = boardChartTypeList.stream()
                .filter(controlChartTypes::contains)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(controlTypeList)) {
            List<ControlData> controlDataList = controlDataService.list(
                    new LambdaQueryWrapper<ControlData>()
                            .in(ControlData::getAnalysisId, analysisIdList)
                            .in(ControlData::getChartType, controlTypeList)
            );
            if (HussarUtils.isNotEmpty(controlDataList)) {
                translateControlData(controlDataList);
                controlDataList.stream()
                        .collect(Collectors.groupingBy(ControlData::getAnalysisId))
                        .forEach((id, list) -> voMap.get(id).setControlData(list));
            }
        }

        // 查询process_capability表
        Set<String> boardChartTypes = new HashSet<>(Arrays.asList("12", "15", "16"));
        // Types 12, 15 and 16 all read the capability table.
        List<String> boardTypeList = boardChartTypeList.stream()
                .filter(boardChartTypes::contains)
                .collect(Collectors.toList());
        if (HussarUtils.isNotEmpty(boardTypeList)) {
            List<ProcessCapability> processCapabilityList = processCapabilityService.list(
                    new LambdaQueryWrapper<ProcessCapability>()
                            .in(ProcessCapability::getAnalysisId, analysisIdList)
            );
            processCapabilityList.stream()
                    .collect(Collectors.groupingBy(ProcessCapability::getAnalysisId))
                    .forEach((id, list) -> {
                        if (!list.isEmpty()) {
                            // The first row per analysis, in query order, is kept.
                            voMap.get(id).setProcessCapability(list.get(0));
                        }
                    });
        }

        // 查询normal_test表
        if (boardChartTypeList.contains("13")) {
            List<NormalTest> normalTestList = normalTestService.list(
                    new LambdaQueryWrapper<NormalTest>()
                            .in(NormalTest::getAnalysisId, analysisIdList)
            );
            normalTestList.stream()
                    .collect(Collectors.groupingBy(NormalTest::getAnalysisId))
                    .forEach((id, list) -> {
                        if (!list.isEmpty()) {
                            voMap.get(id).setNormalTest(list.get(0));
                        }
                    });
        }

        // 查询箱线图表
        if (boardChartTypeList.contains("14")) {
            List<Boxplot> boxplotList = boxplotService.list(
                    new LambdaQueryWrapper<Boxplot>()
                            .in(Boxplot::getAnalysisId, analysisIdList)
            );
            boxplotList.stream()
                    .collect(Collectors.groupingBy(Boxplot::getAnalysisId))
                    .forEach((id, list) -> voMap.get(id).setBoxplotList(list));
        }

        // 查询二项分析表
        if (boardChartTypeList.contains("17")) {
            List<BinomialProbability> binomialList = binomialProbabilityService.list(
                    new LambdaQueryWrapper<BinomialProbability>()
                            .in(BinomialProbability::getAnalysisId, analysisIdList)
            );
            if (HussarUtils.isNotEmpty(binomialList)) {
                binomialList.stream()
                        .collect(Collectors.groupingBy(BinomialProbability::getAnalysisId))
                        .forEach((id, list) -> {
                            if (!list.isEmpty()) {
                                voMap.get(id).setBinomialProbability(list.get(0));
                            }
                        });
            }
        }

        // 5. 封装List<BoardChartVo>并返回
        return new ArrayList<>(voMap.values());
    }

    /**
     * 多语言翻译
     */
    @Override
    public void translateControlData(List<ControlData> controlData) {
        // Acts only when internationalisation is enabled and the request locale is not zh-CN. Each
        // judgment result entry gets judgmentNameInternation translated from its ruleExplainKey,
        // and the JSON is rewritten. Failures are printed and ignored, leaving the data
        // untranslated.
        try {
            if (langApiService.getIsEnable()){
                Locale locale = LocaleContextHolder.getLocale();
                String lang = locale.toLanguageTag();
                if(!"zh-CN".equals(lang)){
                    for (ControlData controlDatum : controlData) {
                        if(HussarUtils.isBlank(controlDatum.getJudgmentResult())){continue;}
                        JSONArray jsonArray = JSON.parseArray(controlDatum.getJudgmentResult());
                        List<JSONObject> jsonObjectList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            jsonObjectList.add(jsonArray.getJSONObject(i));
                        }
                        if (HussarUtils.isNotEmpty(jsonObjectList)){
                            langApiService.translateBatch(
                                    jsonObjectList,
                                    jsonObj -> jsonObj.getString("ruleExplainKey"),
                                    (jsonObj, translatedText) -> jsonObj.put("judgmentNameInternation", translatedText)
                            );
                            // 将翻译结果写回判异结果
                            controlDatum.setJudgmentResult(JSON.toJSONString(jsonObjectList));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 参数转换
     *
     * @param dto dto参数
     * @return 转换后的dto
     */
    private AnalysisInfoQueryDto transfer(AnalysisInfoQueryDto dto) {
        // 处理可变字段
        List<FieldBody> fieldList = dto.getFieldList();
        // Each non-null field filter is appended to fieldList with its upper-case column name; for
        // variable type "1" its start and end are replaced by the range TimeFlagTransferUtil
        // computes. fieldList must be non-null.
        if (dto.getField1() != null) {
            FieldBody fieldBody = dto.getField1();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_1");
            fieldList.add(fieldBody);
        }
        if (dto.getField2() != null) {
            FieldBody fieldBody = dto.getField2();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_2");
            fieldList.add(fieldBody);
        }
        if (dto.getField3() != null) {
            FieldBody fieldBody = dto.getField3();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_3");
            fieldList.add(fieldBody);
        }
        if (dto.getField4() != null) {
            FieldBody fieldBody = dto.getField4();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_4");
            fieldList.add(fieldBody);
        }
        if (dto.getField5() != null) {
            FieldBody fieldBody = dto.getField5();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_5");
            fieldList.add(fieldBody);
        }
        if (dto.getField6() != null) {
            FieldBody fieldBody = dto.getField6();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_6");
            fieldList.add(fieldBody);
        }
        if (dto.getField7() != null) {
            FieldBody fieldBody = dto.getField7();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_7");
            fieldList.add(fieldBody);
        }
        if (dto.getField8() != null) {
            FieldBody fieldBody = dto.getField8();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_8");
            fieldList.add(fieldBody);
        }
        if (dto.getField9() != null) {
            FieldBody fieldBody = dto.getField9();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_9");
            fieldList.add(fieldBody);
        }
        if (dto.getField10() != null) {
            FieldBody fieldBody = dto.getField10();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_10");
            fieldList.add(fieldBody);
        }
        // Values are wrapped as %value% for LIKE matching.
        if (HussarUtils.isNotEmpty(fieldList)) {
            fieldList.forEach(fieldItem -> {
                if (HussarUtils.isNotEmpty(fieldItem) && HussarUtils.isNotEmpty(fieldItem.getValue())) {
                    fieldItem.setLikeValue("%" + fieldItem.getValue() + "%");
                }
            });
        }
        return dto;
    }

    /**
     * 分析方法
     *
     * @param analysisInfo                分析信息
     * @param user                        用户
     * @param now                         当前时间
     * @param analysisDataSourceList      分析数据来源列表
     * @param relationRuleGroupList       关联规则组列表
     * @param relationWarnObjectEntityList 关联报警对象实体列表
     */
    private void analysisMethod(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now,
                                List<AnalysisDataSource> analysisDataSourceList,
                                List<RelationRuleGroupEntity> relationRuleGroupList,
                                List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        // Clears the live results when the chart has been analysed before, which a history id
        // indicates.
        if (HussarUtils.isNotEmpty(analysisInfo.getHistoryAnalysisId())) {
            deleteAnalysisResult(analysisInfo);
        }

        // Source type 3 pulls rows from the data pool in one of three regimes: variable subgroups
        // grouped by dimension, accumulating dimensions through the stored group accumulation, or
        // plain fixed-size windows.
        if ("3".equals(analysisInfo.getSourceType())) {
            // 判断是否为不同子组大小的分批分析
            boolean isDifferentSize = "2".equals(analysisInfo.getSubgroupSizeType());
            // 非分批的累积分组：重置动态分组分析，清空中间数据并重置最后数据的序号标志
            if (!isDifferentSize && GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())) {
                // A full rerun restarts accumulation: residuals and formed points, stored rows and
                // the lastSort cursor are all reset.
                resetDynamicGroupAnalysis(analysisInfo.getAnalysisId());
                analysisDataSourceService.remove(
                        new LambdaQueryWrapper<AnalysisDataSource>()
                                .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()));
                this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                        .set(AnalysisInfoEntity::getLastSort, 0));
                analysisInfo.setLastSort(0);
            }

            // 清空已有的分析数据源中间结果数据，重置最后数据的序号标志
            if (isDifferentSize) {
                // Variable-subgroup runs also start over from an empty row set and lastSort 0.
                analysisDataSourceService.remove(
                        new LambdaQueryWrapper<AnalysisDataSource>()
                                .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()));
                this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                        .set(AnalysisInfoEntity::getLastSort, 0));
                analysisInfo.setLastSort(0);
            }
            // 获取符合条件的数据，并判断数据是否足够分析
            boolean hasEnoughData;
            if (isDifferentSize) {
                List<List<AnalysisDataSource>> validPoints = getDataForDifferentSubgroupSizeAnalysis(analysisInfo);
                if (HussarUtils.isNotEmpty(validPoints)) {
                    // Rows of all points are flattened and ordered by dataSort for the analysis
                    // service.
                    analysisDataSourceList = validPoints.stream()
                            .flatMap(Collection::stream) // 展平所有子列表
                            .sorted(Comparator.comparing(AnalysisDataSource::getDataSort, Comparator.nullsLast(Comparator.naturalOrder()))) // 按 dataSort 排序
                            .collect(Collectors.toList());// 转换为 List
                }
                hasEnoughData = HussarUtils.isNotEmpty(analysisDataSourceList);
            } else if (GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())) {
                // The accumulate path only checks that enough data exists; no rows are built here.
                hasEnoughData = hasEnoughDataForAccumulateAnalysis(analysisInfo);
            } else {
                analysisDataSourceList = getDataSuitableForAnalysis(analysisInfo);
                hasEnoughData = HussarUtils.isNotEmpty(analysisDataSourceList);
            }
            // isPolling becomes "2" when data is short and "1" when analysis starts, both in the
            // table and on the entity.
            if (!hasEnoughData) {
                this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                        .set(AnalysisInfoEntity::getIsPolling,"2"));
                analysisInfo.setIsPolling("2");
            } else {
                // 设置为正在分析
                this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                        .set(AnalysisInfoEntity::getIsPolling,"1"));
                analysisInfo.setIsPolling("1");
            }
            // Without a refresh interval the run happens now through the asynchronous service;
            // with one, a fixed-rate job is registered instead and nothing is analysed here.
            if (HussarUtils.isEmpty(analysisInfo.getRefreshInterval())) {
                // 非累积分组或分批分析时，先将数据保存到中间数据中再分析
                if (!GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension()) || isDifferentSize) {
                    if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
                        // Rows are stored first, which also lets getAnalyzedPointCount count them
                        // on the next run.
                        analysisDataSourceService.saveOrUpdateBatch(analysisDataSourceList);
                    }
                }
                asyncAnalysisInfoService.analysis(analysisInfo, user, now, analysisDataSourceList, relationRuleGroupList, relationWarnObjectEntityList);
            } else {
                dynamicAnalysis(analysisInfo, user, now);
            }
        } else {
            // 设置为正在分析
            this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                    .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                    .set(AnalysisInfoEntity::getIsPolling,"1"));
            analysisInfo.setIsPolling("1");
            // Other source types always analyse immediately, with the rows given or with null when
            // the caller passed none.
            asyncAnalysisInfoService.analysis(analysisInfo, user, now, analysisDataSourceList, relationRuleGroupList, relationWarnObjectEntityList);
        }
    }

}
