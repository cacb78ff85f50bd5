// Stand-in for the platform's HussarMapper: a MyBatis-Plus BaseMapper.
package com.garnedor.hussar.support.mp.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 通用 Mapper
 *
 * @param <T> 实体类型
 */
public interface HussarMapper<T> extends BaseMapper<T> {
}
