package com.garnedor.spc.core.baseManage.coefficient.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface ControlCoefficientService extends IService<ControlCoefficient> {

    /**
     * 查询列表
     *
     * @return 查询结果
     */
    List<ControlCoefficient> getList();

    /**
     * 获取常量因子记录
     *
     * @param subgroupSize 子组大小
     * @return 控制因子记录
     */
    ControlCoefficient getCoefficientMap(String subgroupSize);
}
