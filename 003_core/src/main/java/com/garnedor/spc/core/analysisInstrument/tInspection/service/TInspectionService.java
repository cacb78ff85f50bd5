package com.garnedor.spc.core.analysisInstrument.tInspection.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.analysisInstrument.common.vo.AnalysisInstrumentResultVO;
import com.garnedor.spc.core.analysisInstrument.tInspection.dto.TInspectionParamDto;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.TInspection;
import com.garnedor.spc.core.analysisInstrument.tInspection.vo.AnalysisTInspectionResultVO;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * T检验服务类
 */
public interface TInspectionService extends IService<TInspection> {

    /**
     * 分析T检验相关数据
     * @param tInspectionParamDto
     * @return
     */
    ApiResponse<AnalysisInstrumentResultVO> analysisTInspection(TInspectionParamDto tInspectionParamDto);

    /**
     * T检验分析结果
     * @param analysisInstrumentId
     * @return
     */
    AnalysisTInspectionResultVO analysisTInspectionResult(Long analysisInstrumentId);

    /**
     * 单样本t检验
     * @param tInspectionParamDto
     * @return void
     */
    void analysisOneSimpleTInspection(TInspectionParamDto tInspectionParamDto);
    /**
     * 双样本t检验
     * @param tInspectionParamDto
     * @return void
     */
    void analysisTwoSimpleTInspection(TInspectionParamDto tInspectionParamDto);

    /**
     * 单样本t检验模板下载
     * @param response
     */
    void downLoadOneSampleTInspectionTemplate(HttpServletResponse response);

    /**
     * 双样本t检验模板下载
     * @param response
     */
    void downLoadTwoSampleTInspectionTemplate(HttpServletResponse response);

    /**
     * 单样本t检验数据导入
     * @param file
     */
    ApiResponse<Long> oneSampleTInspectionImportExcel(MultipartFile file);

    /**
     * 双样本t检验数据导入
     * @param file
     */
    ApiResponse<Long> twoSampleTInspectionImportExcel(MultipartFile file);
}
