// Stand-in for the platform's HussarServiceImpl: a MyBatis-Plus ServiceImpl.
package com.garnedor.hussar.support.mp.base.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * 通用 Service 实现
 *
 * @param <M> Mapper 类型
 * @param <T> 实体类型
 */
public class HussarServiceImpl<M extends HussarMapper<T>, T> extends ServiceImpl<M, T> implements HussarService<T> {
}
