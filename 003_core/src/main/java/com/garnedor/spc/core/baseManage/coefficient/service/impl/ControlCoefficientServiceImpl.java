/*
 * Reads the coefficient table through the injected ControlCoefficientMapper using MyBatis-Plus
 * lambda queries. getList returns every row ordered by subgroup size, and getCoefficientMap
 * returns the single row whose subgroup size equals the argument.
 */
package com.garnedor.spc.core.baseManage.coefficient.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.baseManage.coefficient.dao.ControlCoefficientMapper;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("baseMange.coefficient.SpcControlCoefficientServiceImpl")
public class ControlCoefficientServiceImpl extends ServiceImpl<ControlCoefficientMapper, ControlCoefficient> implements ControlCoefficientService {

    @Autowired
    private ControlCoefficientMapper controlCoefficientMapper;

    @Override
    public List<ControlCoefficient> getList() {
        return controlCoefficientMapper.selectList(new LambdaQueryWrapper<ControlCoefficient>()
                .orderByAsc(ControlCoefficient::getSubgroupSize));
    }

    @Override
    public ControlCoefficient getCoefficientMap(String subgroupSize) {
        // Matches the text exactly, so '5' and '05' are different sizes. Returns null when no row
        // matches and expects at most one row per size.
        return controlCoefficientMapper.selectOne(new LambdaQueryWrapper<ControlCoefficient>()
                .eq(ControlCoefficient::getSubgroupSize, subgroupSize));
    }
}
