// Stand-in for the platform's HussarBaseController: a controller holding its entity's service.
package com.garnedor.hussar.support.mp.base.controller;

import com.garnedor.hussar.support.mp.base.service.HussarService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通用 Controller，注入类型参数 S 所指的 Service
 *
 * @param <T> 实体类型
 * @param <S> Service 类型
 */
public abstract class HussarBaseController<T, S extends HussarService<T>> {

  @Autowired
  protected S hussarService;
}
