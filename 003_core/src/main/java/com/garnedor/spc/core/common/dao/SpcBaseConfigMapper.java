package com.garnedor.spc.core.common.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.common.model.SpcBaseConfig;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * spc运行参数配置Sql
 * </p>
 */
@Mapper
public interface SpcBaseConfigMapper extends HussarMapper<SpcBaseConfig> {

    /**
     * 根据configKey查询configValue
     *
     * @param configKey 配置项key
     * @return 返回参数列表
     */
    List<SpcBaseConfig> selectByConfigKey(@Param("configKey") String configKey);

    /**
     * 根据父id查询全部配置项
     *
     * @param configId 父id
     * @return 返回配置项列表
     */
    List<SpcBaseConfig> selectByConfigId(@Param("configId") Long configId);

}
