/*
 * Bridges the API-level batch save to the internal pool data service. Each DataPoolDataApiDto is
 * turned into a DataPoolDataEntity by property copy, and the whole list is passed on in one call,
 * with that service's Boolean returned unchanged.
 */
package com.garnedor.spc.core.dataPool.service.impl;

import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.spc.core.api.dataPool.dto.DataPoolDataApiDto;
import com.garnedor.spc.core.api.dataPool.service.IDataPoolDataApiService;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DataPoolDataApiServiceImpl implements IDataPoolDataApiService {

    @Resource
    private IDataPoolDataService dataPoolDataService;

    @Override
    public Boolean saveDataBatch(List<DataPoolDataApiDto> dataPoolDataList) {
        // No check is made on the incoming list before copying; validation and the save outcome
        // both come from the delegated service.
        List<DataPoolDataEntity> dataPoolDataEntityList = BeanUtil.copyProperties(dataPoolDataList, DataPoolDataEntity.class);
        return dataPoolDataService.saveDataBatch(dataPoolDataEntityList);
    }
}
