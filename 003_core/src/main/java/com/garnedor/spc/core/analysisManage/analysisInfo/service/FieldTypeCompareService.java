package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FieldTypeCompareEntity;

/**
 * <p>
 * 存储字段类型映射关系 服务类
 * </p>
 */
public interface FieldTypeCompareService extends HussarService<FieldTypeCompareEntity> {

}
