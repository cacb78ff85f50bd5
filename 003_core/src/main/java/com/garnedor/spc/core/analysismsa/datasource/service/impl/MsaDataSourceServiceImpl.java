package com.garnedor.spc.core.analysismsa.datasource.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysismsa.datasource.dao.MsaDataSourceMapper;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.service.IMsaDataSourceService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * MSA数据源表 服务实现类
 * </p>
 *
 */
@Service
public class MsaDataSourceServiceImpl extends HussarServiceImpl<MsaDataSourceMapper, MsaDataSource> implements IMsaDataSourceService {

}
