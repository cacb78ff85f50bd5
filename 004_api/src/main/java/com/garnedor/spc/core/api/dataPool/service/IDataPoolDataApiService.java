/*
 * Declares batch saving of data pool records, with a boxed Boolean result needing a null check
 * before unboxing.
 */
package com.garnedor.spc.core.api.dataPool.service;

import com.garnedor.spc.core.api.dataPool.dto.DataPoolDataApiDto;

import java.util.List;

/**
 * 数据池数据 服务类
 **/
public interface IDataPoolDataApiService {
    Boolean saveDataBatch(List<DataPoolDataApiDto> dtoList);
}
