package com.garnedor.spc.core.analysismsa.analysismsa.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.analysismsa.dto.AnalysisMsaQueryDto;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaResultVo;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaVo;

import java.util.List;

/**
 * Extends HussarService for the usual entity operations. These three methods back the controller
 * endpoints, and delete takes string ids even though the entity key is a Long.
 */
public interface IAnalysisMsaService extends HussarService<AnalysisMsa> {
    /**
     * msa分析列表查询
     *
     * @param dto dto
     * @return 结构
     */
    IPage<AnalysisMsaVo> queryPage(AnalysisMsaQueryDto dto);

    /**
     * 批量删除MSA
     * @param analysisMsaIds analysisMsaIds
     * @return 结构
     */
    Boolean delete(List<String> analysisMsaIds);

    /**
     * msa结果查询
     * @param analysisId 分析ID
     * @return 结构
     */
    AnalysisMsaResultVo formQuery(Long analysisId);
}
