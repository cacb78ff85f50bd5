package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FieldTypeCompareEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.FieldTypeCompareService;
import com.garnedor.spc.core.baseManage.controlProjectManage.dao.FieldTypeCompareMapper;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 存储字段类型映射关系 服务实现类
 * </p>
 */
@Service
public class FieldTypeCompareServiceImpl extends HussarServiceImpl<FieldTypeCompareMapper, FieldTypeCompareEntity> implements FieldTypeCompareService {
}
