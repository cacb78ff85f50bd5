/*
 * Declares the variance-analysis service. Besides the generic MyBatis-Plus CRUD it inherits from
 * IService for AnalysisVariance, it adds four operations: running an analysis, writing a template
 * to an HTTP response, importing an uploaded Excel file, and loading a saved result by its id.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.dto.VarianceParamDto;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.AnalysisVariance;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.AnalysisVarianceResultVO;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.VarianceImportVo;
import com.garnedor.spc.core.analysisInstrument.common.vo.AnalysisInstrumentResultVO;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface IAnalysisVarianceService extends IService<AnalysisVariance> {

    ApiResponse<AnalysisInstrumentResultVO> analysisVariance(VarianceParamDto paramDto);

    /**
     * Returns nothing, so the implementation has to write the template directly into the given
     * response.
     */
    void downLoadVarianceTemplate(HttpServletResponse response);

    ApiResponse<VarianceImportVo> varianceImportExcel(MultipartFile file);

    AnalysisVarianceResultVO analysisVarianceResult(Long analysisVarianceId);
}
