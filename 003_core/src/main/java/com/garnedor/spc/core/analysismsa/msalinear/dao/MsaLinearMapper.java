package com.garnedor.spc.core.analysismsa.msalinear.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.msalinear.model.MsaLinear;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 量具线性研究 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MsaLinearMapper extends HussarMapper<MsaLinear> {

}
