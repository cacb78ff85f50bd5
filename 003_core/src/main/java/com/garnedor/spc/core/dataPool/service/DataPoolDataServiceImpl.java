/*
 * Serves data-pool records for paged listing, for export and for size-limited retrieval, and
 * stores new batches. Listing and export both pass the query DTO through transfer, which resolves
 * time flags and folds the ten fixed field filters into its field list. Both then query the mapper
 * and replace resource-type codes with dictionary labels through transferDict. A batch save
 * numbers incoming rows after the highest stored sort value and stamps a sync time before
 * delegating to the inherited saveBatch.
 */
package com.garnedor.spc.core.dataPool.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.common.dto.TimeBody;
import com.garnedor.spc.core.common.util.TimeFlagTransferUtil;
import com.garnedor.spc.core.dataPool.dao.DataPoolDataMapper;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataDto;
import com.garnedor.spc.core.dataPool.dto.FieldBody;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据池数据表服务实现类
 * </p>
 */
@Service
public class DataPoolDataServiceImpl extends HussarServiceImpl<DataPoolDataMapper, DataPoolDataEntity>
        implements IDataPoolDataService {

    /**
     * Runs the list queries and the highest-sort lookup; inserts go through the inherited
     * saveBatch instead.
     */
    @Autowired
    private DataPoolDataMapper dataPoolDataMapper;
    /**
     * Dictionary source, used only by transferDict to look up resource-type labels.
     */
    @Resource
    private IDictAPIService dictApiService;

    /**
     * 数据池列表
     * @param dto 查询参数
     * @return 列表
     */
    @Override
    public Page<DataPoolDataVo> queryPage(DataPoolDataDto dto) {
        // The page is captured before transfer, which changes the DTO in place and returns the
        // same instance.
        Page<DataPoolDataVo> page = dto.getPage();
        dto = this.transfer(dto);
        dto.escapeFields();
        // The query runs with the page captured above, and its records are relabelled before the
        // page is returned.
        Page<DataPoolDataVo> result = dataPoolDataMapper.getList(page, dto);
        // 字典转换
        transferDict(result.getRecords());
        return result;
    }

    /**
     * 字典转换
     * @param dataPoolDataVoList 列表
     */
    private void transferDict(List<DataPoolDataVo> dataPoolDataVoList) {
        // 资源类型
        List<DictApiVo> resourceTypeList = dictApiService.getDictList("resource_type");
        // Collectors.toMap throws IllegalStateException when two dictionary entries share a value
        // and fails on a null label, so the dictionary needs unique values and non-null labels.
        Map<String, Object> resourceTypeMap = resourceTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        dataPoolDataVoList.forEach(dataPoolDataVo -> {
            // Empty codes and codes missing from the dictionary stay unchanged: with one entry
            // whose value is "A" and whose label is "Type A", a record holding "A" becomes "Type
            // A" and one holding "B" keeps "B".
            if (HussarUtils.isNotEmpty(dataPoolDataVo.getResourceType())
                    && resourceTypeMap.containsKey(dataPoolDataVo.getResourceType())) {
                dataPoolDataVo.setResourceType(resourceTypeMap.get(dataPoolDataVo.getResourceType()).toString());
            }
        });
    }

    @Override
    public List<DataPoolDataVo> getExportList(DataPoolDataDto dto) {
        // Same preparation and relabelling as queryPage but without a page, so every matching row
        // is returned for export.
        dto = this.transfer(dto);
        dto.escapeFields();
        List<DataPoolDataVo> dataPoolDataVoList = dataPoolDataMapper.getList(dto);
        // 字典转换
        transferDict(dataPoolDataVoList);
        return dataPoolDataVoList;
    }

    @Override
    public List<DataPoolDataVo> listData(FilterFieldListVo filterFieldListVo, int lastSort, int size, String controlProjectId) {
        // Always requests the first page with size rows, so the paging here only caps the result
        // at size records; the filter, lastSort and controlProjectId are handed to the mapper
        // unchanged.
        Page<DataPoolDataVo> page = new Page();
        page.setCurrent(1);
        page.setSize(size);
        Page<DataPoolDataVo> result = dataPoolDataMapper.listData(filterFieldListVo, lastSort, size, controlProjectId, page);
        return result.getRecords();
    }

    /**
     * 字段参数传输
     * @param dto 查询参数
     * @return 处理后的查询参数
     */
    private DataPoolDataDto transfer(DataPoolDataDto dto){
        // 检测时间处理
        dto.setDetectTime(TimeFlagTransferUtil.transfer(dto.getDetectTime()));
        // Each non-null fieldN is appended to the list from getFieldList, so that list must not be
        // null when any field is set. Calling transfer twice on one DTO would append the same
        // bodies again.
        List<FieldBody> fieldList = dto.getFieldList();
        // 数据池表字段组装
        // 加字段变量名称
        if(dto.getField1() != null){
            FieldBody fieldBody = dto.getField1();
            // Variable type "1" marks a time-based field: its time flag is resolved into concrete
            // start and end values, which are written back onto the same body.
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            // Records FIELD_1 as the body's variableFileName before it joins the list; the nine
            // blocks below repeat these steps for field2 to field10 with FIELD_2 to FIELD_10.
            fieldBody.setVariableFileName("FIELD_1");
            fieldList.add(fieldBody);
        }
        if(dto.getField2() != null){
            FieldBody fieldBody = dto.getField2();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_2");
            fieldList.add(fieldBody);
        }
        if(dto.getField3() != null){
            FieldBody fieldBody = dto.getField3();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_3");
            fieldList.add(fieldBody);
        }
        if(dto.getField4() != null){
            FieldBody fieldBody = dto.getField4();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_4");
            fieldList.add(fieldBody);
        }
        if(dto.getField5() != null){
            FieldBody fieldBody = dto.getField5();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_5");
            fieldList.add(fieldBody);
        }
        if(dto.getField6() != null){
            FieldBody fieldBody = dto.getField6();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_6");
            fieldList.add(fieldBody);
        }
        if(dto.getField7() != null){
            FieldBody fieldBody = dto.getField7();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_7");
            fieldList.add(fieldBody);
        }
        if(dto.getField8() != null){
            FieldBody fieldBody = dto.getField8();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_8");
            fieldList.add(fieldBody);
        }
        if(dto.getField9() != null){
            FieldBody fieldBody = dto.getField9();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_9");
            fieldList.add(fieldBody);
        }
        if(dto.getField10() != null){
            FieldBody fieldBody = dto.getField10();
            if ("1".equals(fieldBody.getVariableType())) {
                TimeBody timebody = TimeFlagTransferUtil.transfer(fieldBody);
                fieldBody.setStart(timebody.getStart());
                fieldBody.setEnd(timebody.getEnd());
            }
            fieldBody.setVariableFileName("FIELD_10");
            fieldList.add(fieldBody);
        }
        // The returned object is the caller's DTO itself, now carrying the resolved detect time
        // and the extended field list.
        return dto;
    }

    /**
     * 批量保存数据
     *
     * @param dataPoolDataList 待保存数据
     * @return 是否保存成功
     */
    @Override
    public Boolean saveDataBatch(List<DataPoolDataEntity> dataPoolDataList) {
        try {
            // A null or empty batch counts as a successful no-op, and nothing is queried.
            if (HussarUtils.isEmpty(dataPoolDataList)) {
                return true;
            }
            // Reads one row, selecting only dataSort and ordering it descending, which yields the
            // current highest sort value.
            Page<DataPoolDataEntity> page = new Page<>(1, 1);
            LambdaQueryWrapper<DataPoolDataEntity> wrapper = new LambdaQueryWrapper<>();
            wrapper.select(DataPoolDataEntity::getDataSort).orderByDesc(DataPoolDataEntity::getDataSort);
            Page<DataPoolDataEntity> resultPage = dataPoolDataMapper.selectPage(page, wrapper);
            DataPoolDataEntity entity = resultPage.getRecords().isEmpty() ? null : resultPage.getRecords().get(0);
            // New rows continue from the stored maximum. If it is 40 and three rows arrive, they
            // get 41, 42 and 43, in list order; with an empty table they get 1, 2 and 3.
            if (HussarUtils.isNotEmpty(entity)) {
                for (int i = 0; i < dataPoolDataList.size(); i++) {
                    dataPoolDataList.get(i).setDataSort(entity.getDataSort() + i + 1);
                }
            } else {
                for (int i = 0; i < dataPoolDataList.size(); i++) {
                    dataPoolDataList.get(i).setDataSort(i + 1);
                }
            }
            // now() is called once per entity, so the timestamps within one batch may differ
            // slightly.
            dataPoolDataList.forEach(dataPoolDataEntity -> dataPoolDataEntity.setSyncTime(LocalDateTime.now()));
            return saveBatch(dataPoolDataList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
