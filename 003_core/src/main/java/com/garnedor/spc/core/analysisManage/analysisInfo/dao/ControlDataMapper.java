package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;

import org.apache.ibatis.annotations.Mapper;

/**
* <p> 控制图 数据库访问层
*/
@Mapper
public interface ControlDataMapper extends BaseMapper<ControlData> {
}
