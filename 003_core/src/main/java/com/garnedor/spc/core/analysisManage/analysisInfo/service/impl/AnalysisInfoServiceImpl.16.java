package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoQueryDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AsyncAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.groupAccumulate.constant.GroupDimensionConstant;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.common.dto.TimeBody;
import com.garnedor.spc.core.common.util.TimeFlagTransferUtil;
import com.garnedor.spc.core.dataPool.dto.FieldBody;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    /**
     * 分析数据源服务类
     */
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;
    /**
     * 异步分析信息服务类接口
     */
    @Resource
    private AsyncAnalysisInfoService asyncAnalysisInfoService;

    /**
     * 参数转换
     *
     * @param dto dto参数
     * @return 转换后的dto
     */
    private AnalysisInfoQueryDto transfer(AnalysisInfoQueryDto dto) {
        // 处理可变字段
        List<FieldBody> fieldList = dto.getFieldList();
        // Each set field body is appended to the dto's own field list and tagged with a fixed name
        // FIELD_1 to FIELD_10; the same pattern repeats for all ten.
        if (dto.getField1() != null) {
            FieldBody fieldBody = dto.getField1();
            // For variable type "1" the start and end given by the caller are replaced by the
            // range that TimeFlagTransferUtil works out from the field body.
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
        // Builds a contains-match pattern for every list entry with a non-empty value, including
        // entries already in the list before this method; value abc becomes %abc%. Entries with an
        // empty value get no like value.
        if (HussarUtils.isNotEmpty(fieldList)) {
            fieldList.forEach(fieldItem -> {
                if (HussarUtils.isNotEmpty(fieldItem) && HussarUtils.isNotEmpty(fieldItem.getValue())) {
                    fieldItem.setLikeValue("%" + fieldItem.getValue() + "%");
                }
            });
        }
        // The dto passed in is changed in place and returned as the same object.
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
        // Results of an earlier run are deleted first when a history analysis id is set, so the
        // new run does not add to them.
        if (HussarUtils.isNotEmpty(analysisInfo.getHistoryAnalysisId())) {
            deleteAnalysisResult(analysisInfo);
        }

        // Only source type "3" has its data prepared and checked here; every other type is marked
        // as analysing and passed on with the caller's list as is.
        if ("3".equals(analysisInfo.getSourceType())) {
            // 判断是否为不同子组大小的分批分析
            boolean isDifferentSize = "2".equals(analysisInfo.getSubgroupSizeType());
            // 非分批的累积分组：重置动态分组分析，清空中间数据并重置最后数据的序号标志
            if (!isDifferentSize && GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())) {
                // Non-batch accumulate grouping resets the dynamic group state, then drops the
                // intermediate rows and sets lastSort to 0, so accumulation restarts from the
                // first data point.
                resetDynamicGroupAnalysis(analysisInfo.getAnalysisId());
                analysisDataSourceService.remove(
                        new LambdaQueryWrapper<AnalysisDataSource>()
                                .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()));
                this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                        .set(AnalysisInfoEntity::getLastSort, 0));
                // The in-memory entity is reset as well, because this same object is handed to the
                // analysis below and would otherwise still carry the old lastSort.
                analysisInfo.setLastSort(0);
            }

            // 清空已有的分析数据源中间结果数据，重置最后数据的序号标志
            if (isDifferentSize) {
                // Batch analysis always discards earlier intermediate rows before fetching fresh
                // subgroups.
                analysisDataSourceService.remove(
                        new LambdaQueryWrapper<AnalysisDataSource>()
                                .eq(AnalysisDataSource::getAnalysisId, analysisInfo.getAnalysisId()));
                this.update(new LambdaUpdateWrapper<AnalysisInfoEntity>()
                        .eq(AnalysisInfoEntity::getAnalysisId, analysisInfo.getAnalysisId())
                        .set(AnalysisInfoEntity::getLastSort, 0));
                // Keeps the passed entity's lastSort in step with the row just updated.
                analysisInfo.setLastSort(0);
            }
            // 获取符合条件的数据，并判断数据是否足够分析
            boolean hasEnoughData;
            // Batch analysis with differing subgroup sizes flattens all subgroups into one list
            // sorted by dataSort, nulls last; dataSort 3, null, 1 gives 1, 3, null. If no
            // subgroups come back, the caller's list is kept and is what gets checked for enough
            // data.
            if (isDifferentSize) {
                List<List<AnalysisDataSource>> validPoints = getDataForDifferentSubgroupSizeAnalysis(analysisInfo);
                if (HussarUtils.isNotEmpty(validPoints)) {
                    analysisDataSourceList = validPoints.stream()
                            .flatMap(Collection::stream) // 展平所有子列表
                            .sorted(Comparator.comparing(AnalysisDataSource::getDataSort, Comparator.nullsLast(Comparator.naturalOrder()))) // 按 dataSort 排序
                            .collect(Collectors.toList());// 转换为 List
                }
                hasEnoughData = HussarUtils.isNotEmpty(analysisDataSourceList);
            } else if (GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())) {
                // The accumulate path only checks whether there is enough data; it leaves the list
                // as passed in by the caller.
                hasEnoughData = hasEnoughDataForAccumulateAnalysis(analysisInfo);
            } else {
                analysisDataSourceList = getDataSuitableForAnalysis(analysisInfo);
                hasEnoughData = HussarUtils.isNotEmpty(analysisDataSourceList);
            }
            // Marking the analysis as "2" when there is too little data does not stop the steps
            // below; an analysis is still started on the same entity.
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
            // With no refresh interval this runs once; with one set, the work goes to
            // dynamicAnalysis instead and the prepared list is not used.
            if (HussarUtils.isEmpty(analysisInfo.getRefreshInterval())) {
                // 非累积分组或分批分析时，先将数据保存到中间数据中再分析
                if (!GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension()) || isDifferentSize) {
                    if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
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
            asyncAnalysisInfoService.analysis(analysisInfo, user, now, analysisDataSourceList, relationRuleGroupList, relationWarnObjectEntityList);
        }
    }

}
