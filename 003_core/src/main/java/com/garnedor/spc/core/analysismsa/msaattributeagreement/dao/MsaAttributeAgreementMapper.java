package com.garnedor.spc.core.analysismsa.msaattributeagreement.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.model.MsaAttributeAgreement;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 属性一致性分析表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MsaAttributeAgreementMapper extends HussarMapper<MsaAttributeAgreement> {

}
