package com.garnedor.spc.core.analysisManage.relationWarnObject.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

/**
 * <p>
 * 关联预警对象 Service 接口
 * </p>
 *
 */
public interface IRelationWarnObjectService extends HussarService<RelationWarnObjectEntity> {
}
