package com.garnedor.spc.core.analysisManage.relationWarnObject.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.relationWarnObject.dao.RelationWarnObjectMapper;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.service.IRelationWarnObjectService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 关联预警对象 Service 实现类
 * </p>
 *
 */
@Service
public class RelationWarnObjectServiceImpl extends HussarServiceImpl<RelationWarnObjectMapper, RelationWarnObjectEntity> implements IRelationWarnObjectService {
}
