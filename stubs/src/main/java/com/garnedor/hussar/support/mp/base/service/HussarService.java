// Stand-in for the platform's HussarService: a MyBatis-Plus IService.
package com.garnedor.hussar.support.mp.base.service;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * 通用 Service
 *
 * @param <T> 实体类型
 */
public interface HussarService<T> extends IService<T> {
}
