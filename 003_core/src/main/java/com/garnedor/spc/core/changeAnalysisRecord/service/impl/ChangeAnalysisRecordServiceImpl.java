/*
 * Pages change-analysis records and turns their coded fields into display labels. queryPage passes
 * the page and filter to the mapper and builds three value-to-label maps from the dictionary
 * service. It then rewrites stage, data source and record type on each row in place, and attaches
 * the rows to that same page. detail loads one entity by id and copies it into a detail view.
 */
package com.garnedor.spc.core.changeAnalysisRecord.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.changeAnalysisRecord.dao.ChangeAnalysisRecordMapper;
import com.garnedor.spc.core.changeAnalysisRecord.dto.ChangeAnalysisRecordQueryDto;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordDetailVo;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordVo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 变异分析记录数据服务实现类
 *
 */
@Service
public class ChangeAnalysisRecordServiceImpl  extends
        HussarServiceImpl<ChangeAnalysisRecordMapper, ChangeAnalysisRecordEntity> implements IChangeAnalysisRecordService {

    @Resource
    private ChangeAnalysisRecordMapper changeAnalysisRecordMapper;

    /**
     * Each queryPage call makes three dictionary lookups through this service, one per coded
     * field.
     */
    @Resource
    private IDictAPIService dictApiService;

    @Override
    public IPage<ChangeAnalysisRecordVo> queryPage(ChangeAnalysisRecordQueryDto dto) {
        // getCurrent and getSize are unboxed with intValue, so a null in either throws
        // NullPointerException.
        Page<ChangeAnalysisRecordVo> page = new Page<>(dto.getCurrent().intValue(),dto.getSize().intValue());
        // Each returned row is a value object that is later modified before it goes out.
        List<ChangeAnalysisRecordVo> list = changeAnalysisRecordMapper.queryPage(page, dto);

        //分析阶段字典
        List<DictApiVo> analysisStageList = dictApiService.getDictList("analysis_stage");
        // Collectors.toMap throws if two entries share a value or a label is null. For example,
        // two stage entries with value "1" make the whole page query fail.
        Map<String, Object> analysisStageMap = analysisStageList.stream().collect(
                Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        //数据来源字典
        List<DictApiVo> sourceDataList= dictApiService.getDictList("analysis_data_source");
        Map<String, Object> sourceDataMap = sourceDataList.stream().collect(
                Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        //分析类型字典
        List<DictApiVo> recordTypeList=dictApiService.getDictList("analysis_type");
        // This map is built even when no row on the page has a record type.
        Map<String, Object> recordTypeMap= recordTypeList.stream().collect(
                Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));

        list.forEach(item ->{
            // Stage and source type are always looked up. A null code, or one not in its
            // dictionary, keeps its original code.
            item.setAnalysisStage(Objects.toString(analysisStageMap.get(item.getAnalysisStage()), item.getAnalysisStage()));
            item.setSourceType(Objects.toString(sourceDataMap.get(item.getSourceType()), item.getSourceType()));
            // Record type is optional and is translated only when non-empty. A code missing from
            // the dictionary keeps its original code too.
            if (HussarUtils.isNotEmpty(item.getRecordType())){
                item.setRecordType(Objects.toString(recordTypeMap.get(item.getRecordType()), item.getRecordType()));
            }

        });

        // setRecords returns the page itself, so the translated rows and the paging values are
        // returned together.
        return page.setRecords(list);
    }

    @Override
    public ChangeAnalysisRecordDetailVo detail(Long recordId) {
        // The entity is fetched with the inherited getById and copied into the detail class, which
        // adds no fields of its own.
        return BeanUtil.copy(getById(recordId), ChangeAnalysisRecordDetailVo.class);
    }

}
