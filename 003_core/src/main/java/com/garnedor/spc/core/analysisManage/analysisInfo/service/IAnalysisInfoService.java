/*
 * Declares the main service for analysis configurations, built on HussarService over
 * AnalysisInfoEntity. It covers create, update, query and delete, template download and file
 * import, running analyses, storing results, history and operation logs, and board results.
 * Several methods take a SecurityUser and a LocalDateTime now, so one caller can pass the same
 * user and timestamp through the save, update, record and analysis steps. relationAbnormalData,
 * generateWarningMessage, saveAnalysisResult, saveHistoryResult and saveHistoryAnalysis each take
 * an AnalysisResultVO together with its AnalysisInfoEntity.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisBaseDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoQueryDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCopyVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCountVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.EwmaAnalysisResultVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.ImportVo;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.board.vo.BoardChartResultVo;
import com.garnedor.spc.core.board.vo.BoardChartVo;

import java.time.LocalDateTime;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 数据分析信息 服务类
 * </p>
 */
public interface IAnalysisInfoService extends HussarService<AnalysisInfoEntity> {

    /**
     * 数据分析信息 新增
     *
     * @return 新增数据的主键id
     **/
    Long save(AnalysisInfoDto analysisInfoDto);

    /**
     * Unlike save(AnalysisInfoDto), this takes the acting user and timestamp explicitly and
     * returns the entity itself rather than its ID.
     */
    AnalysisInfoEntity saveAnalysisInfo(AnalysisInfoDto analysisInfoDto,SecurityUser securityUser,LocalDateTime now);
    /**
     * 数据分析信息 修改
     *
     * @param analysisInfoDto 数据分析信息dto
     * @return 是否成功
     */
    Boolean update(AnalysisInfoDto analysisInfoDto);
    /**
     * 数据分析信息 修改
     *
     * @param oldAnalysisInfo 数据分析信息
     * @return 修改后的数据分析信息
     */
    AnalysisInfoEntity updateAnalysisInfo(AnalysisInfoEntity oldAnalysisInfo,AnalysisInfoDto analysisInfoDto,SecurityUser securityUser,LocalDateTime now);

    /**
     * 测量数据模板下载
     * @param response 生成文件对应的response对象
     */
    void downLoadMeasureTemplate(HttpServletResponse response, Integer type);

    /**
     * 计数数据模板下载
     * @param response 生成文件对应的response对象
     */
    void downLoadCountTemplate(HttpServletResponse response, Integer type, String name);

    /**
     * 测量数据文件导入
     * @param file 上传的文件
     * @param analysisInfoId 分析信息id
     */
    Long importMeasure(MultipartFile file, Integer analysisInfoId, String mainFieldName);

    /**
     * 计数数据文件导入
     * @param file 上传的文件
     * @param analysisInfoId 分析信息id
     * return 导入文件解析后的数据结果集
     */
    ImportVo importCount(MultipartFile file, Integer analysisInfoId, String mainFieldName);

    /**
     * 数据分析信息 分页列表查询
     *
     * @param analysisInfoQueryDto 数据分析信息参数dto
     * @return 数据分析信息列表
     */
    IPage<AnalysisInfoVo> queryPage(AnalysisInfoQueryDto analysisInfoQueryDto);

    /**
     * 数据分析信息 列表查询
     *
     * @param analysisInfoQueryDto 数据分析信息参数
     * @return 数据分析信息列表
     */
    List<AnalysisInfoVo> queryList(AnalysisInfoQueryDto analysisInfoQueryDto);

    /**
     * 数据分析信息 批量删除
     *
     * @param ids id集合
     * @return 是否删除成功
     */
    Boolean delete(List<String> ids);
    /**
     * 根据数据分析Id查询筛选字段集合
     * @param analysisId 数据分析id
     * */
    List<FilterFieldInfoVo> getFilterFieldList(String analysisId);

    /**
     * form表单回显查询
     *
     * @param id       主键Id
     * @param baseInfo 当前配置步骤
     * @return AnalysisInfoVo 表单封装对象
     */
    AnalysisInfoVo formQuery(Long id, String baseInfo);

    /**
     * form表单回显查询-判异规则轻量级
     *
     * @param id       主键Id
     * @param baseInfo 当前配置步骤
     * @return AnalysisInfoVo 表单封装对象
     */
    AnalysisInfoVo formQueryShort(Long id, String baseInfo);

    /**
     * 数据分析信息 分组配置信息查询，返回示例查询和示例查询总数，抽测数量非控制数据单独查询
     *
     * @param id 数据分析信息参数
     * @return 分组配置信息vo
     */
    AnalysisInfoCopyVo formQueryCopy(Long id);
    /**
     * 数据分析详情 查询
     *
     * @param broadcastParam 参数
     * @return 分析信息操作步骤
     */
    String detailAnalysis(Long broadcastParam);

    /**
     * Receives the entity named oldAnalysisInfo, together with the acting user and time.
     */
    void saveChangeAnalysisRecord(AnalysisInfoEntity oldAnalysisInfo, SecurityUser user, LocalDateTime now);

    /**
     * Works on an already loaded entity with a caller-supplied user and time, and returns nothing
     * to the caller.
     */
    void dynamicAnalysis(AnalysisInfoEntity analysisInfoEntity, SecurityUser user, LocalDateTime now);

    /**
     * Returns a primitive boolean, so unlike update it never yields null.
     */
    boolean updateChargePerson(AnalysisInfoDto analysisInfoDto);

    /*
    * 返回分析结果
    * */
    AnalysisResultVO analysisResult(Long id, String startTime, String endTime);

    /*
    * 保存并进行分析
    * */
    Long saveAndAnalysis(AnalysisInfoDto analysisInfoDto);

    /*
    * 修改并进行分析
    * */
    Boolean updateAndAnalysis(AnalysisInfoDto analysisInfoDto);

    /*
    * 停止分析
    * */
    void endAnalysis(AnalysisInfoDto analysisInfoDto);

    /*
    * 恢复分析
    * */
    String recoverAnalysis(AnalysisInfoDto analysisInfoDto);

    /*
    * 实时分析保存数据在分析信息表中
    * */
    Boolean updateStyleJson(AnalysisInfoDto analysisInfoDto);

    /*
    * 保存分析信息修改时的日志信息
    * */
    void saveOperateLogBaseInfo(AnalysisInfoEntity newAnalysisInfo, AnalysisInfoEntity oldAnalysisInfo);

    /**
     * Parameters come in old/new pairs, but their order differs. The entity pair is passed new
     * then old, while the rule-group and warn-object lists are passed old then new.
     */
    void saveOperateLogGroup(AnalysisInfoEntity newAnalysisInfo, AnalysisInfoEntity oldAnalysisInfo,
                             List<RelationRuleGroupEntity> oldGroupInfoList, List<RelationRuleGroupEntity> newGroupInfoList,
                             List<RelationWarnObjectEntity> oldWarnObjectList, List<RelationWarnObjectEntity> newWarnObjectList);

    /**
     * Uses the same new-then-old entity order as saveOperateLogBaseInfo, and takes no relation
     * lists.
     */
    void saveOperateLogDataSource(AnalysisInfoEntity newAnalysisInfo, AnalysisInfoEntity oldAnalysisInfo);

    /**
     * Returns rows of Boxplot, the same model type that BoxplotService handles.
     */
    List<Boxplot> boxplotAnalysis(AnalysisInfoDto analysisInfoDto);

    /**
     * Works from the DTO directly, whereas ControlDataService.ewmaChartAnalysis takes an
     * AnalysisParamDto, which is the type initializeParamDto returns.
     */
    EwmaAnalysisResultVo ewmaAnalysis(AnalysisInfoDto analysisInfoDto);

    /**
     * Takes the same entity, data-source, rule-group and warn-object inputs that
     * AsyncAnalysisInfoService.analysis receives, and returns an AnalysisBaseDto.
     */
    AnalysisBaseDto initializeBaseInfo(AnalysisInfoEntity oldAnalysisInfo, List<AnalysisDataSource> relationDataSources, List<RelationRuleGroupEntity> relationRuleGroupList, List<RelationWarnObjectEntity> relationWarnObjectList);

    /**
     * The analysis ID here is a Long, while importMeasure and importCount take an Integer analysis
     * ID, so callers may need to convert between them.
     */
    AnalysisInfoCountVo getAnalysisInfoCount(Long analysisInfo_id, String relationDataSource);

    /**
     * Combines the entity, user, time, rule views and data sources into an AnalysisParamDto, the
     * type that both chart methods of ControlDataService accept.
     */
    AnalysisParamDto initializeParamDto(AnalysisInfoEntity oldAnalysisInfo, SecurityUser user, LocalDateTime now, List<RelationRuleVO> relationRuleVoList, List<AnalysisDataSource> relationDataSourceList);

    /**
     * Identifies the target by the whole entity rather than by an ID.
     */
    void deleteAnalysisResult(AnalysisInfoEntity analysisInfoEntity);

    /**
     * Takes a list of AbnormalData, the model type managed by AbnormalDataService, together with a
     * result and its entity.
     */
    void relationAbnormalData(AnalysisResultVO analysisResultBody, AnalysisInfoEntity analysisInfoEntity, List<AbnormalData> AbnormalDataList);

    /**
     * The return is a boxed Boolean, so callers must allow for null before unboxing.
     */
    Boolean generateWarningMessage(AnalysisResultVO analysisResultBody, AnalysisInfoEntity analysisInfoEntity, List<RelationWarnObjectEntity> relationWarnObjects);

    /**
     * Has the same parameters as saveHistoryResult, so the caller picks the target by choosing the
     * method, not by an argument.
     */
    void saveAnalysisResult(AnalysisInfoEntity analysisInfoEntity, AnalysisResultVO analysisResultVO);

    void saveHistoryResult(AnalysisInfoEntity analysisInfoEntity, AnalysisResultVO analysisResultVO);

    /**
     * Unlike saveHistoryResult, this also takes the rule views and warn-object relations used for
     * the analysis.
     */
    void saveHistoryAnalysis(AnalysisInfoEntity oldAnalysisInfo, AnalysisResultVO analysisResultVO, List<RelationRuleVO> relationRuleVoList, List<RelationWarnObjectEntity> relationWarnObjects);

    /**
     * The history record is identified by a String historyId, separate from the Long analysisId of
     * the analysis.
     */
    void saveHistoryDataSource(List<AnalysisDataSource> analysisDataSources, String historyId,Long analysisId);

    /**
     * 获取适合分析的数据
     * @param analysisInfo 分析信息
     * return 分析数据集合
     */
    List<AnalysisDataSource> getDataSuitableForAnalysis(AnalysisInfoEntity analysisInfo);

    /**
     * Returns a primitive boolean and takes the same single entity as
     * getDataForAccumulateAnalysis.
     */
    boolean hasEnoughDataForAccumulateAnalysis(AnalysisInfoEntity analysisInfo);

    /**
     * Returns nested lists of data sources, rather than the flat list from
     * getDataSuitableForAnalysis.
     */
    List<List<AnalysisDataSource>> getDataForAccumulateAnalysis(AnalysisInfoEntity analysisInfo);

    /**
     * Uses the same nested-list shape as getDataForAccumulateAnalysis, taking only the entity.
     */
    List<List<AnalysisDataSource>> getDataForDifferentSubgroupSizeAnalysis(AnalysisInfoEntity analysisInfo);

    /**
     * Returns the analysis type as a String, computed from the entity alone.
     */
    String determineAnalysisType(AnalysisInfoEntity analysisInfo);
    /**
     * 看板分析接口
     * @param chartResults 看板分析图表数据
     * return 分析结果
     */
    List<BoardChartVo> boardAnalysisResult(List<BoardChartResultVo> chartResults);

    /**
     * Returns void, so any effect reaches the caller only through the passed list or its
     * ControlData objects.
     */
    void translateControlData(List<ControlData> controlDataList);
}
