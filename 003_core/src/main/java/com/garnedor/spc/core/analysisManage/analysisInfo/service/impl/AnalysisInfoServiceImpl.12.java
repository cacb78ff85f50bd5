package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.job.service.IJobApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryAnalysis;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.HistoryResult;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BinomialProbabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.BasicStatisticDataDto;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.context.OperateLogContextBuilder;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {
    @Resource
    private IRelationRuleGroupService relationRuleGroupService;

    @Resource
    private IRelationWarnObjectService relationWarnObjectService;

    @Resource
    private MongoTemplate mongoTemplate;

    @Resource
    private ControlDataService controlDataService;

    @Resource
    private ProcessCapabilityService processCapabilityService;

    @Resource
    private NormalTestService normalTestService;

    @Resource
    private BoxplotService boxplotService;


    @Resource
    private IJobApiService jobApiService;

    @Resource
    private OperateLogAPIService operateLogAPIService;

    @Resource
    private SpcService spcService;

    @Resource
    private BinomialProbabilityService binomialProbabilityService;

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
        AnalysisResultVO analysisResultVO = new AnalysisResultVO();
        // 历史分析结果处理
        if(HussarUtils.isNotEmpty(historyAnalysisId)) {
            // 获取历史分析基础信息
            HistoryAnalysis historyAnalysis = mongoTemplate.findById(historyAnalysisId, HistoryAnalysis.class);
            // 获取分析类型
            String analysisType = "";
            if(HussarUtils.isNotEmpty(historyAnalysis)) {
                String chartBaseInfo = historyAnalysis.getChartBaseInfo();
                AnalysisInfoVo analysisBaseInfo = CommonUtils.copyJsonVarToObject(chartBaseInfo,new AnalysisInfoVo());
                if(HussarUtils.isNotEmpty(analysisBaseInfo)) {
                    analysisType = analysisBaseInfo.getAnalysisType();
                }
            }
            // The history result is stored under the same id as the history analysis document, so
            // one id fetches both the chart settings and the saved chart results.
            HistoryResult historyResult = mongoTemplate.findById(String.valueOf(historyAnalysisId),HistoryResult.class);
            if(HussarUtils.isNotEmpty(historyResult)) {
                if("0".equals(dataType)) {
                    String firstControlData = historyResult.getFirstControlData();
                    String secondControlData = historyResult.getSecondControlData();
                    String thirdControlData = historyResult.getThirdControlData();
                    ControlData firstControlDataObject = CommonUtils.copyJsonVarToObject(firstControlData, new ControlData());
                    ControlData secondControlDataObject = CommonUtils.copyJsonVarToObject(secondControlData, new ControlData());
                    // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow
                    // adding the optional third chart. The first two charts are always included,
                    // even if their JSON was empty.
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
                    // Only the first control chart is kept for dataType other than "0". The same
                    // object goes into both lists, so changes made to the element by
                    // translateControlData appear in the result.
                    this.translateControlData(Collections.singletonList(firstControlDataObject));
                    analysisResultVO.setControlData(Collections.singletonList(firstControlDataObject));
                }
                String boxplotData = historyResult.getBoxplotData();
                // boxplotData holds a JSON array whose elements are each parsed into one Boxplot.
                // An empty or absent array leaves the boxplot list unset.
                List<String> boxplotDataList = CommonUtils.convertJsonToList(boxplotData);
                if(HussarUtils.isNotEmpty(boxplotDataList)) {
                    List<Boxplot> boxplotList = new ArrayList<>();
                    boxplotDataList.forEach(jsonStr -> {
                        Boxplot boxplot = CommonUtils.copyJsonVarToObject(jsonStr,new Boxplot());
                        boxplotList.add(boxplot);
                    });
                    analysisResultVO.setBoxplotList(boxplotList);
                }
                // In the history path the binomial result is restored for p and laneyP whatever
                // dataType is. The live path below loads it only when dataType is not "0".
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
        // With no control data the live path returns null rather than an empty VO. The history
        // path above always returns a VO, even when nothing was found.
        if(HussarUtils.isEmpty(controlData)) {
            return null;
        }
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
            AnalysisInfoEntity analysisInfo = this.getById(analysisId);
            if(HussarUtils.isNotEmpty(analysisInfo) && ("p".equals(analysisInfo.getAnalysisType()) || "laneyP".equals(analysisInfo.getAnalysisType()))) {
                List<BinomialProbability> binomialProbabilitiyList = binomialProbabilityService.list(new LambdaQueryWrapper<BinomialProbability>()
                        .eq(BinomialProbability::getAnalysisId,analysisId));
                if(HussarUtils.isNotEmpty(binomialProbabilitiyList)) {
                    analysisResultVO.setBinomialProbability(binomialProbabilitiyList.get(0));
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
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        // Saving first gives the entity its id and data source list, which both the analysis and
        // the logs need.
        AnalysisInfoEntity analysisInfo = saveAnalysisInfo(analysisInfoDto, user, date);
        // 执行分析
        analysisMethod(analysisInfo, user, date,analysisInfo.getAnalysisDataSourceList(),analysisInfoDto.getRelationRuleGroupList(), analysisInfoDto.getRelationWarnObjectEntityList());
        // 记录分析结果保存的操作日志
        OperateLogAPIDTO operateLogAPIDTO = OperateLogAPIDTO.fromBusiness(LogType.ANALYSIS_ADD, null, analysisInfo.getAnalysisId(), analysisInfo.getAnalysisCode());
        OperateLogContext context = OperateLogContextBuilder.create(operateLogAPIDTO).build();
        operateLogAPIService.save(context);
        // 记录执行分析的操作日志
        List<JsonItem> contentItems = new ArrayList<>();
        // The same operation location text is used by the update path, so both entry points log
        // the execution alike.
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
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        // The old entity, warning objects and rule groups are read before updateAnalysisInfo runs,
        // so the change logs below compare against the stored state and not the edited one.
        AnalysisInfoEntity oldAnalysisInfoEntity = this.getById(analysisInfoDto.getAnalysisId());
        // 获取旧的预警对象设置
        List<RelationWarnObjectEntity> oldRelationWarnObjectEntityList = relationWarnObjectService.list(new LambdaQueryWrapper<RelationWarnObjectEntity>().eq(RelationWarnObjectEntity::getAnalysisId, analysisInfoDto.getAnalysisId()));
        // 获取旧的规则组信息
        List<RelationRuleGroupEntity> oldRelationRuleGroupList = relationRuleGroupService.list(new LambdaQueryWrapper<RelationRuleGroupEntity>().eq(RelationRuleGroupEntity::getAnalysisId, analysisInfoDto.getAnalysisId()));
        AnalysisInfoEntity analysisInfo = this.updateAnalysisInfo(oldAnalysisInfoEntity,analysisInfoDto,user,date);
        // 执行分析
        this.analysisMethod(analysisInfo, user, date,analysisInfo.getAnalysisDataSourceList(),analysisInfoDto.getRelationRuleGroupList(), analysisInfoDto.getRelationWarnObjectEntityList());
        // A missing old entity still gets analysed, but no change or execute logs are written.
        if(HussarUtils.isEmpty(oldAnalysisInfoEntity)) {
            return true;
        }
        // 获取新的预警对象设置
        List<RelationWarnObjectEntity> newRelationWarnObjectEntityList = analysisInfoDto.getRelationWarnObjectEntityList();
        // This copy of the DTO is built only for the log comparison and is never persisted here.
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
            // The end status is written together with the flag toggle in a single updateById call.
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
        AnalysisInfoEntity analysisInfo = this.getById(analysisInfoDto.getAnalysisId());
        // Only a paused analysis ("1") is resumed and its job re-enabled. Any other state is left
        // untouched, but its polling flag is still returned.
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
        // A null styleJson clears the column. The result is false when no row matches the analysis
        // id.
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
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime date = LocalDateTime.now();
        AnalysisInfoEntity analysisInfo = this.getById(dto.getAnalysisId());
        // The virtual subgroup size must be stored on the entity before initializeParamDto reads
        // it; otherwise the boxplot uses the previous size. A missing analysis id causes a
        // NullPointerException here.
        analysisInfo.setVirtualSubgroupSize(dto.getVirtualSubgroupSize());
        this.updateById(analysisInfo);
        List<AnalysisDataSource> analysisDataSourceList = getReanalysisDataSourceList(analysisInfo);
        AnalysisParamDto analysisParamDto = this.initializeParamDto(analysisInfo,user,date,null,analysisDataSourceList);
        BasicStatisticDataDto basicStatisticDataDto = spcService.getBasicStatisticData(analysisParamDto);
        List<Boxplot> boxplotList = spcService.generateBoxplot(analysisParamDto,basicStatisticDataDto.getTotalNodeBigList(),basicStatisticDataDto.getNodeBigList(), basicStatisticDataDto.getFailNodeList(), basicStatisticDataDto.getDetectNodeList());
        // The boxplot rows for this analysis are fully replaced: old rows are removed, then the
        // new list is inserted.
        boxplotService.remove(new LambdaQueryWrapper<Boxplot>().eq(Boxplot::getAnalysisId, dto.getAnalysisId()));
        boxplotService.saveBatch(boxplotList);
        // The whole entity, including the new subgroup size, is written as chartBaseInfo. The
        // history view reads analysisType from this field.
        String newChartBaseInfo = JSONObject.toJSONString(analysisInfo);
        Query query = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
        Update update = new Update();
        update.set("chartBaseInfo", newChartBaseInfo);
        mongoTemplate.updateFirst(query, update, HistoryAnalysis.class);
        String newBoxplot = JSONObject.toJSONString(boxplotList);
        // The matching HistoryResult shares the history analysis id. Updating it keeps the history
        // view's boxplots in line with the rows saved above.
        Query boxQuery = new Query(Criteria.where("id").is(analysisInfo.getHistoryAnalysisId()));
        Update boxUpdate = new Update();
        boxUpdate.set("boxplotData", newBoxplot);
        mongoTemplate.updateFirst(boxQuery, boxUpdate, HistoryResult.class);
        return boxplotList;
    }

}
