package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 异步分析信息服务类
 * </p>
 */
public interface AsyncAnalysisInfoService {
    /**
     * 异步分析
     *
     * @param analysisInfo  分析信息
     * @param user          登录用户
     * @param now           当前时间
     * @param sourceAll     前端所有页面的数据源输入信息
     * @param relationRuleGroups  规则组关联对象集合
     * @param relationWarnObjects 告警对象关联对象集合
     * @return 分析结果
     */
    AnalysisResultVO analysis(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now,
                        List<AnalysisDataSource> sourceAll, List<RelationRuleGroupEntity> relationRuleGroups,
                        List<RelationWarnObjectEntity> relationWarnObjects);
}
