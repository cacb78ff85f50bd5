package com.garnedor.spc.core.changeAnalysisRecord.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.changeAnalysisRecord.dto.ChangeAnalysisRecordQueryDto;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordDetailVo;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordVo;

/**
 * 变异分析记录数据服务接口
 *
 */
public interface IChangeAnalysisRecordService extends HussarService<ChangeAnalysisRecordEntity> {

    /**
     * 查询-分页
     *
     * @param dto 过滤条件
     * @return 实体列表
     */
    IPage<ChangeAnalysisRecordVo> queryPage(ChangeAnalysisRecordQueryDto dto);

    /**
     * 详情
     *
     * @param recordId 变异分析记录id
     * @return 详情
     */
    ChangeAnalysisRecordDetailVo detail(Long recordId);


}
