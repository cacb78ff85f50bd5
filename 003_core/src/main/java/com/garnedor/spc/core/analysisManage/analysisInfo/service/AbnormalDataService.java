/*
 * Declares the service for abnormal-data records. It builds on MyBatis-Plus IService for the basic
 * persistence calls and adds paged queries, a handling call, and saving or reading analysis
 * snapshots.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalDataDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;

import java.util.Map;

/**
 * <p>
 * 异常数据 服务类
 * </p>
 *
 * @Description 异常数据 服务类
 */
public interface AbnormalDataService extends IService<AbnormalData> {
    Page<AbnormalDataVo> queryPageByAnalysisId(AbnormalDataDto abnormalDataDto);

    /**
     * Returns a primitive boolean, so the result is never null.
     */
    boolean handle(AbnormalDataDto abnormalDataDto);

    /**
     * Takes a whole AnalysisResultVO and returns a map of strings instead of an entity.
     */
    Map<String, String> saveSnapshot(AnalysisResultVO analysisResultVo);

    Page<AbnormalDataVo> queryPage(AbnormalDataDto abnormalDataDto);

    /**
     * Reads a snapshot by its numeric ID and returns it as a ControlData object.
     */
    ControlData getSnapshot(Long id);

    AbnormalDataVo getAbnormalDataDetailById(Long id);
}
