package com.garnedor.spc.core.baseManage.coefficient.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 控制系数表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface ControlCoefficientMapper extends BaseMapper<ControlCoefficient> {

}
