/*
 * Adapts the data-pool API's batch save to the internal service by converting transfer objects
 * into entities before delegating.
 */
package com.garnedor.spc.core.dataPool.service;

import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.spc.core.api.dataPool.dto.DataPoolDataApiDto;
import com.garnedor.spc.core.api.dataPool.service.IDataPoolDataApiService;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据池数据表服务实现类
 * </p>
 */
@Service
public class DataPoolDataApiServiceImpl implements IDataPoolDataApiService {

    @Resource
    private IDataPoolDataService dataPoolDataService;

    @Override
    public Boolean saveDataBatch(List<DataPoolDataApiDto> dataPoolDataList) {
        // BeanUtil copies the matching properties of each DTO into an entity of class
        // DataPoolDataEntity.
        List<DataPoolDataEntity> dataPoolDataEntityList = BeanUtil.copyProperties(dataPoolDataList, DataPoolDataEntity.class);
        // The inner service assigns sort numbers and sync times itself, returning true for empty
        // input and false if anything throws.
        return dataPoolDataService.saveDataBatch(dataPoolDataEntityList);
    }
}
