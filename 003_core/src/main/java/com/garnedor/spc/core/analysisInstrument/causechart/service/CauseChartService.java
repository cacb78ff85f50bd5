/*
 * Service contract for fishbone charts that adds three operations to HussarService's generic ones:
 * run an analysis from a CauseChartDTO, write a template to an HTTP response, and import an
 * uploaded file.
 */
package com.garnedor.spc.core.analysisInstrument.causechart.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisInstrument.causechart.dto.CauseChartDTO;
import com.garnedor.spc.core.analysisInstrument.causechart.model.CauseChart;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 服务类
 *
 */
public interface CauseChartService extends HussarService <CauseChart> {
    Long causeChartAnalysis(CauseChartDTO causeChartDTO);

    /**
     * Returns nothing; any output goes to the given response.
     */
    void downLoadTemplate(HttpServletResponse response);

    Long causeChartFileImport(MultipartFile file);

}
