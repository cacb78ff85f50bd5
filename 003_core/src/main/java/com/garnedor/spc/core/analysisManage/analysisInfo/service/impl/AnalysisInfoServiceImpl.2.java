package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.general.dict.vo.DicVo;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.constant.AnalysisInfoFieldConstant;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.common.util.DataRoundingUtil;
import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.context.OperateLogContextBuilder;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.service.OperateLogAPIService;
import com.garnedor.spc.core.operatelog.util.DiffUtil;
import com.garnedor.spc.core.operatelog.vo.ChangeValue;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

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
     * 附件管理API服务
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * 操作日志记录服务
     */
    @Resource
    private OperateLogAPIService operateLogAPIService;

    /**
     * 数据字典关联表 服务类
     */
    @Resource
    private ISysDicRefService sysDicRefService;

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
        AnalysisInfoEntity analysisInfoEntity = BeanUtil.copy(analysisInfoDto, AnalysisInfoEntity.class);
        // A job id already stored on the record always replaces whatever the DTO carries, so
        // editing never detaches the scheduled job. The method reads oldAnalysisInfo before
        // anything else, so it must not be null.
        if (HussarUtils.isNotEmpty(oldAnalysisInfo.getJobId())) {
            assert analysisInfoEntity != null;
            analysisInfoEntity.setJobId(oldAnalysisInfo.getJobId());
        }
        if (!HussarUtils.isEmpty(analysisInfoEntity) && !HussarUtils.isEmpty(analysisInfoEntity.getAnalysisId())) {
            analysisInfoEntity.setLastAnalysisTime(date);
            analysisInfoEntity.setLastEditor(user.getUserId());
            analysisInfoEntity.setLastEditorName(user.getUserName());
            // Every edit resets the pause and polling flags and the last sort position, whatever
            // the DTO sent.
            analysisInfoEntity.setIsPause("0");
            analysisInfoEntity.setIsPolling("0");
            analysisInfoEntity.setLastSort(0);
            analysisInfoEntity.setEwmaR(resolveEwmaR(analysisInfoEntity.getEwmaR(), oldAnalysisInfo.getEwmaR()));
            if (!"xr".equals(analysisInfoEntity.getAnalysisType())
                    && !"xs".equals(analysisInfoEntity.getAnalysisType())) {
                // 若不是均值-极差图、均值-标准差图，默认使用固定子组
                analysisInfoEntity.setSubgroupSizeType("1");
            }
            // This checks the subgroup type as sent, not the value that may have been forced to
            // "1" just above.
            if ("2".equals(analysisInfoDto.getSubgroupSizeType())) {
                // 如前端是动态子组，清空子组的容量
                analysisInfoEntity.setSubgroupSize(null);
            }

            analysisInfoEntity.setAnalysisStatus("1");
            // Data status is "0" only when the source type is not "3" and neither a data source
            // list nor a file id was sent; anything else gives "1".
            if (!"3".equals(analysisInfoDto.getSourceType()) && !HussarUtils.isNotEmpty(analysisInfoDto.getAnalysisDataSourceList()) && !HussarUtils.isNotEmpty(analysisInfoDto.getFileId())) {
                analysisInfoEntity.setDataStatus("0");
            } else {
                analysisInfoEntity.setDataStatus("1");
            }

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

            // Under MyBatis-Plus's default field strategy, updateById leaves null properties
            // untouched. That is why the null subgroup size set above is written explicitly in the
            // next statement.
            updateById(analysisInfoEntity);
            if ("2".equals(analysisInfoDto.getSubgroupSizeType())) {
                // 如果前端是动态子组，更新表字段置为null
                update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfoEntity.getAnalysisId())
                        .set(AnalysisInfoEntity::getSubgroupSize, null));
            }
            // analysisStatus was set to "1" just above, so in practice this depends only on the
            // old status being "2" or "3". It runs before the data sources and rules below are
            // cleared, so the snapshot comes from rows still stored for this analysis. Those rows
            // are rounded with the old entity's rounding settings.
            if (("2".equals(oldAnalysisInfo.getAnalysisStatus()) ||
                    "3".equals(oldAnalysisInfo.getAnalysisStatus())) &&
                    "1".equals(analysisInfoEntity.getAnalysisStatus())) {
                // 原状态为2或3、现状态为1时，需要更新历史数据
                List<AnalysisDataSource> analysisDataSourceList = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>().eq(AnalysisDataSource::getAnalysisId, analysisInfoEntity.getAnalysisId()));
                DataRoundingUtil.roundDataSourceList(analysisDataSourceList, oldAnalysisInfo.getIsRound(),
                        oldAnalysisInfo.getRoundRule(), oldAnalysisInfo.getDecimalPlaces());
                replaceHistoryDataSource(analysisDataSourceList, oldAnalysisInfo.getHistoryAnalysisId(), oldAnalysisInfo.getAnalysisId());
                AnalysisResultVO analysisResultVO = analysisResult(analysisInfoEntity.getAnalysisId(), oldAnalysisInfo.getDataType(), null);
                if (HussarUtils.isNotEmpty(analysisResultVO)) {
                    saveHistoryResult(oldAnalysisInfo, analysisResultVO);
                }
            }

            //清空原有规则组配置表、规则配置表
            relationRuleGroupService.remove(new LambdaUpdateWrapper<RelationRuleGroupEntity>().eq(RelationRuleGroupEntity::getAnalysisId, analysisInfoEntity.getAnalysisId()));
            relationRuleService.remove(new LambdaUpdateWrapper<RelationRuleEntity>().eq(RelationRuleEntity::getAnalysisId, analysisInfoEntity.getAnalysisId()));

            //新增规则组配置表、规则配置表
            if (HussarUtils.isNotEmpty(analysisInfoDto.getRelationRuleGroupList())) {
                // Each group is saved before its rules so the group's id is filled in by the time
                // the rules copy it into ruleGroupId.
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
                // The flat rule list is used only when no group list was sent; the two lists are
                // never saved together.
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
                List<AnalysisDataSource> analysisDataSourceList = analysisInfoDto.getAnalysisDataSourceList();
                // For source type "1" with a file id, the list cached under "analysisImport" plus
                // the file id replaces the list sent in the DTO.
                if (HussarUtils.isNotEmpty(analysisInfoDto.getFileId()) && "1".equals(analysisInfoDto.getSourceType())) {
                    String cache = "analysisImport" + analysisInfoDto.getFileId();
                    analysisDataSourceList = (List<AnalysisDataSource>) DefaultCacheUtil.get(cache);
                }
                if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
                    for (AnalysisDataSource analysisDataSource : analysisDataSourceList) {
                        analysisDataSource.setAnalysisId(analysisInfoEntity.getAnalysisId());
                        analysisDataSource.setCreatorName(user.getUserName());
                        analysisDataSource.setLastEditorName(user.getUserName());
                        // This reads the source type copied onto the entity. Only type "2" keeps
                        // the exclude flags as sent.
                        if (!"2".equals(analysisInfoEntity.getSourceType())) {
                            // 数据来源类型不为2时，数据源都默认设置为非排除数据
                            analysisDataSource.setIsExclude("0");
                        }
                    }
                    analysisDataSourceService.saveBatch(analysisDataSourceList);
                    // All rows, including excluded ones, are saved and attached to the entity. The
                    // subgroup count below uses only rows whose exclude flag is "0".
                    analysisInfoEntity.setAnalysisDataSourceList(analysisDataSourceList);
                    // 如果添加了数据源，按未排除的数据计算子组个数：动态子组按组号去重计数，否则为数据总数除以子组容量
                    analysisDataSourceList = analysisDataSourceList.stream()
                            .filter(analysisDataSource -> "0".equals(analysisDataSource.getIsExclude()))
                            .collect(Collectors.toList());
                    int subgroupNumber;
                    // Dynamic subgroups count distinct group numbers: group numbers 1,1,2,3,3 give
                    // 3. Fixed subgroups use integer division: 23 rows with size 5 give 4, and the
                    // remainder is dropped.
                    if ("2".equals(analysisInfoEntity.getSubgroupSizeType())) {
                        subgroupNumber = (int) analysisDataSourceList.stream().map(AnalysisDataSource::getGroupNum).distinct().count();
                    } else {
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
                // A second write is needed because the subgroup number is only known after the
                // first updateById.
                updateById(analysisInfoEntity);
            }
            // Runs both when moving into and when moving out of source type "3".
            if ("3".equals(oldAnalysisInfo.getSourceType()) || "3".equals(analysisInfoDto.getSourceType())) {
                resetDynamicGroupAnalysis(analysisInfoEntity.getAnalysisId());
            }
        } else {
            // This is reached when the copied entity is empty or has no analysis id. Nothing has
            // been written at this point, so no half-applied update is left behind.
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
        // The analysis type must not be null, because a switch on a null String throws
        // NullPointerException. Other types leave both prefixes empty, so the labels read as plain
        // 自定义UCL and so on.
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

        // Variable field changes are appended after the DiffUtil items, so they appear last in the
        // log entry.
        addFieldOperateLogs(baseInfoJsonItems, oldAnalysisInfoEntity, analysisInfoEntity);

        // When nothing changed, no operate log is written at all.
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
        // Returning early here means the process variable lookup runs only for fields that
        // actually changed.
        if (isSameOperateLogValue(oldValue, newValue)) {
            return;
        }
        // An empty side is shown as "无": changing "" to "a" is logged as 无 to a, while null to ""
        // is not logged.
        ChangeValue changeValue = new ChangeValue(HussarUtils.isNotEmpty(oldValue) ? oldValue : "无",
                HussarUtils.isNotEmpty(newValue) ? newValue : "无");
        JsonItem jsonItem = new JsonItem();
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
        // The second argument is passed as null. The label falls back to the default when no
        // variable is found or its name is empty.
        ProcessVariableEntity processVariable = getProcessVariableInfo(fieldName, null);
        if (!HussarUtils.isEmpty(processVariable) && !HussarUtils.isEmpty(processVariable.getVariableName())) {
            return processVariable.getVariableName();
        }
        return defaultLabel;
    }

}
