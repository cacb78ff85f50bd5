package com.garnedor.spc.core.analysismsa.msatype1.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.msatype1.model.MsaType1;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 类型1量具研究 表Mapper
 */
@Mapper
@Repository("analysisMsa.msatype1.MsaType1Mapper")
public interface MsaType1Mapper extends HussarMapper<MsaType1> {

}
