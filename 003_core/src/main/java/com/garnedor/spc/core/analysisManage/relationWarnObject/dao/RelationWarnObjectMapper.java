package com.garnedor.spc.core.analysisManage.relationWarnObject.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 关联预警对象表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface RelationWarnObjectMapper extends HussarMapper<RelationWarnObjectEntity> {
}
