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

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {
    private static final int HISTORY_DATA_SOURCE_CHUNK_MAX_COUNT = 5000;
    @Resource
    private AnalysisInfoMapper analysisInfoMapper;

    @Resource
    private IRelationRuleService relationRuleService;

    @Resource
    private IRelationRuleGroupService relationRuleGroupService;

    @Resource
    private IRelationWarnObjectService relationWarnObjectService;

    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;

    @Autowired
    private IBaseConfigService baseConfigService;

    @Resource
    private FilterFieldInfoService filterFieldInfoService;

    @Resource
    private FieldTypeCompareService fieldTypeCompareService;

    @Resource
    private IDictAPIService dictApiService;

    @Resource
    private IProcessVariableService processVariableService;
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;
    @Resource
    private MongoTemplate mongoTemplate;
    @Resource
    private ControlDataService controlDataService;
    @Resource
    private IChangeAnalysisRecordService changeAnalysisRecordService;
    @Resource
    private ProcessCapabilityService processCapabilityService;
    @Resource
    private NormalTestService normalTestService;
    @Resource
    private BoxplotService boxplotService;
    @Resource
    private AbnormalDataService abnormalDataService;
    @Resource
    private IJobApiService jobApiService;
    @Resource
    private OperateLogAPIService operateLogAPIService;

    @Resource
    private OperateLogService operateLogService;
    @Resource
    private ISysDicRefService sysDicRefService;
    @Resource
    private ControlProjectService controlProjectService;
    @Resource
    private ControlProjectTypeService controlProjectTypeService;

    @Resource
    private IMessageSendService messageSendService;

    @Resource
    private SpcProperties spcProperties;
    @Resource
    private SpcService spcService;
    @Resource
    private AsyncAnalysisInfoService asyncAnalysisInfoService;
    @Resource
    private IOrganUserApiService organUserApiService;
    @Resource
    private BinomialProbabilityService binomialProbabilityService;
    @Resource
    private IDataPoolDataService dataPoolDataService;
    @Resource
    private ILangApiService langApiService;
    @Resource
    private IGroupAccumulateService groupAccumulateService;
    @Resource
    private IBoardChartService boardChartService;
    @Resource
    private AbnormalDataMapper abnormalDataMapper;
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

    @Override
    public AnalysisInfoEntity saveAnalysisInfo(AnalysisInfoDto analysisInfoDto, SecurityUser user, LocalDateTime date) {
        AnalysisInfoEntity analysisInfoEntity = (AnalysisInfoEntity) BeanUtil.copy(analysisInfoDto, AnalysisInfoEntity.class);
        // Proceeds only for a non-empty entity that has no analysisId yet; a DTO that already
        // carries an id is treated as an existing chart and rejected with the exception below.
        if (!(HussarUtils.isEmpty(analysisInfoEntity) || HussarUtils.isNotEmpty(analysisInfoEntity.getAnalysisId()))) {
            String analysisCode = generateAnalysisCode(date);
            analysisInfoEntity.setCreatorName(user.getUserName());
            analysisInfoEntity.setLastEditorName(user.getUserName());
            analysisInfoEntity.setAnalysisCode(analysisCode);
            analysisInfoEntity.setIsPause("0");
            // 默认给charge_person_id赋登录用户的id
            analysisInfoEntity.setChargePersonId(user.getUserId());
            analysisInfoEntity.setChargePersonName(user.getUserName());
            //默认分析状态为监控中
            analysisInfoEntity.setAnalysisStatus("1");
            analysisInfoEntity.setIsPolling("0");
            analysisInfoEntity.setLastSort(0);
            analysisInfoEntity.setEwmaR(resolveEwmaR(analysisInfoEntity.getEwmaR(), null));
            // Only the xr and xs chart types keep the subgroup size type sent by the caller; every
            // other type is forced to "1".
            if (!("xr".equals(analysisInfoEntity.getAnalysisType()) || "xs".equals(analysisInfoEntity.getAnalysisType()))) {
                analysisInfoEntity.setSubgroupSizeType("1");
            }
            // 重新计算自动虚拟子组大小
            if (("1".equals(analysisInfoEntity.getDataType())) || "xmr".equals(analysisInfoEntity.getAnalysisType())) {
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
            // The data status is "0" only when the source type is not "3" and there is neither a
            // data source list nor a file id; every other case is "1".
            if (!"3".equals(analysisInfoDto.getSourceType())
                    && !HussarUtils.isNotEmpty(analysisInfoDto.getAnalysisDataSourceList()) && !HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                analysisInfoEntity.setDataStatus("0");
            } else {
                analysisInfoEntity.setDataStatus("1");
            }
            // For source type "3" the filter fields are stored as a JSON string, and latestPoint
            // becomes the subgroup number.
            if ("3".equals(analysisInfoDto.getSourceType())){
                if (HussarUtils.isNotEmpty(analysisInfoDto.getFilterFieldList())) {
                    String filterConditions = JSONObject.toJSONString(analysisInfoDto.getFilterFieldList());
                    analysisInfoEntity.setFilterConditions(filterConditions);
                }

                if (HussarUtils.isNotEmpty(analysisInfoDto.getLatestPoint())){
                    analysisInfoEntity.setSubgroupNumber(analysisInfoDto.getLatestPoint());
                }
            }
            // The entity is inserted first because every child row below takes its analysisId from
            // it.
            this.save(analysisInfoEntity);
            // When rule groups are sent, the flat rule list on the DTO is ignored. Each group is
            // saved before its rules so that its ruleGroupId can be copied onto them.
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
            List<AnalysisDataSource> analysisDataSourceList = analysisInfoDto.getAnalysisDataSourceList();
            // For source type "1" with an uploaded file, the rows come from the import cache keyed
            // by the file id and replace any list sent in the DTO.
            if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId()) && "1".equals(analysisInfoDto.getSourceType())) {
                String cache = "analysisImport" + analysisInfoDto.getFileId();
                analysisDataSourceList = (List<AnalysisDataSource>) DefaultCacheUtil.get(cache);
            }
            if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
                for (AnalysisDataSource analysisDataSource : analysisDataSourceList) {
                    analysisDataSource.setAnalysisId(analysisInfoEntity.getAnalysisId());
                    analysisDataSource.setCreatorName(user.getUserName());
                    analysisDataSource.setLastEditorName(user.getUserName());
                    // Every source type except "2" has all of its rows marked as included.
                    if (!"2".equals(analysisInfoEntity.getSourceType())) {
                        analysisDataSource.setIsExclude("0");
                    }
                    //默认分析类型
                    analysisDataSource.setAnalysisType(analysisInfoEntity.getAnalysisType());
                }
                analysisDataSourceService.saveBatch(analysisDataSourceList);
                analysisInfoEntity.setAnalysisDataSourceList(analysisDataSourceList);
                // All rows are saved above, but only rows with isExclude "0" are counted. For
                // source type "2" the incoming flags are kept, so a row whose flag is anything
                // other than "0", including null, is left out of the count.
                analysisDataSourceList = analysisDataSourceList.stream().filter(analysisDataSource -> "0".equals(analysisDataSource.getIsExclude())).collect(Collectors.toList());
                int subgroupNumber;
                //手动子组大小
                if ("2".equals(analysisInfoEntity.getSubgroupSizeType())) {
                    // In manual mode the subgroup count is the number of distinct group numbers
                    // among the included rows; group numbers 1, 1, 2, 3 give 3.
                    subgroupNumber = (int) analysisDataSourceList.stream().map(AnalysisDataSource::getGroupNum).distinct().count();

                } else {
                    // Integer division drops a partial last subgroup: 23 included rows with
                    // subgroup size 5 give 4 subgroups.
                    subgroupNumber = analysisDataSourceList.size() / analysisInfoEntity.getSubgroupSize();
                }
                analysisInfoEntity.setSubgroupNumber(subgroupNumber);
            } else {
                // Source type "3" keeps the subgroup number taken from latestPoint above instead
                // of being reset to 0.
                if (!"3".equals(analysisInfoEntity.getSourceType())){
                    // 如果没有数据源，子组数量为0
                    analysisInfoEntity.setSubgroupNumber(0);
                }
            }
            // Binds the uploaded file to the new analysis id.
            if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                attachmentManagerApiService.updateBusinessIdByFileId(analysisInfoEntity.getAnalysisId(), analysisInfoDto.getFileId());
            }
            // A second write stores the values worked out after the insert, such as the subgroup
            // number.
            this.updateById(analysisInfoEntity);
            return analysisInfoEntity;
        } else {
            throw new HussarException("当前分析图已存在") ;
        }
    }




    /**
     * Builds the next code for the day as the date prefix plus a serial of at least four digits.
     * If the largest stored code is the prefix followed by "0041", this returns the prefix
     * followed by "0042". With no match, or a non-numeric tail, it starts at "0001". The method is
     * synchronized so calls through this bean do not read the same maximum at once.
     */
    private synchronized String generateAnalysisCode(LocalDateTime date) {
        String datePrefix = date.format(CommonConstant.DATE_FORMATTER);
        String maxCode = this.analysisInfoMapper.getMaxAnalysisCodeByPrefix(datePrefix + "%");
        int serialNumber = 1;
        // The length check keeps substring from failing on a code that is no longer than the
        // prefix.
        if (HussarUtils.isNotEmpty(maxCode) && maxCode.length() > datePrefix.length()) {
            String serialPart = maxCode.substring(datePrefix.length());
            // 安全解析，避免NumberFormatException
            if (serialPart.matches("\\d+")) {
                serialNumber = Integer.parseInt(serialPart) + 1;
            }
        }
        // "%04d" pads but does not cap, so serial 10000 produces five digits.
        return datePrefix + String.format("%04d", serialNumber);
    }

    @Override
    @HussarTransactional
    public Boolean update(AnalysisInfoDto analysisInfoDto) {
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        // The stored chart, its warn objects and its rule groups are read before
        // updateAnalysisInfo runs, so the log entries below compare the old state with the new
        // one.
        AnalysisInfoEntity oldAnalysisInfoEntity = this.getById(analysisInfoDto.getAnalysisId());

        // 操作日志相关信息
        List<RelationWarnObjectEntity> oldRelationWarnObjectEntityList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>()
                .eq(RelationWarnObjectEntity::getAnalysisId, oldAnalysisInfoEntity.getAnalysisId()));
        List<RelationRuleGroupEntity> oldRelationRuleGroupList = relationRuleGroupService.list(new LambdaQueryWrapper<RelationRuleGroupEntity>()
                .eq(RelationRuleGroupEntity::getAnalysisId, oldAnalysisInfoEntity.getAnalysisId()));


        AnalysisInfoEntity analysisInfoEntity = updateAnalysisInfo(oldAnalysisInfoEntity, analysisInfoDto, user, date);
        // When the stored record is empty, true is returned and no log entries are written.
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

}
