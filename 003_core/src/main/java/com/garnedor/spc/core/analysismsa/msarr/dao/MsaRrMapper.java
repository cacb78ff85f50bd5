package com.garnedor.spc.core.analysismsa.msarr.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 量具R&R研究(交叉)管理 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MsaRrMapper extends BaseMapper<MsaRr> {

}
