package com.garnedor.spc.core.analysisInstrument.analysisInstrument.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.dto.AnalysisInstrumentQueryDto;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentResultVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentVo;

import java.util.List;

/**
 * <p>
 * 分析仪器表 服务类
 * </p>
 *
 */
public interface IAnalysisInstrumentService extends HussarService<AnalysisInstrument> {

    /**
     * 分页列表
     *
     * @param analysisInstrumentQueryDto
     *
     * @return
     */
    IPage<AnalysisInstrumentVo> queryPage(AnalysisInstrumentQueryDto analysisInstrumentQueryDto);

    /**
     * 删除
     *
     * @param analysisInstrumentIds
     * @return
     */
    Boolean delete(List<String> analysisInstrumentIds);

    /**
     * 获取对象
     *
     * @param analysisInstrumentId
     * @return
     */
    AnalysisInstrumentResultVo formQuery(Long analysisInstrumentId);

}
