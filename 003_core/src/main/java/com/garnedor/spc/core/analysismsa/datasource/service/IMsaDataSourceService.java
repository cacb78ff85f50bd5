package com.garnedor.spc.core.analysismsa.datasource.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;

/**
 * <p>
 * MSA数据源表 服务类
 * </p>
 *
 */
public interface IMsaDataSourceService extends HussarService<MsaDataSource> {

}
