package com.garnedor.spc.core.analysisInstrument.scatterchart.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisInstrument.scatterchart.dto.ScatterChartDTO;
import com.garnedor.spc.core.analysisInstrument.scatterchart.model.ScatterChart;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 散点图服务类
 */
public interface ScatterChartService extends HussarService<ScatterChart> {
    /**
     * 分析
     *
     * @param scatterChartDTO 散点图DTO
     * @return Long
     */
    Long scatterChartAnalysis(ScatterChartDTO scatterChartDTO);

    /**
     * 下载模板
     *
     * @param response response
     */
    void downLoadTemplate(HttpServletResponse response);

    /**
     * 文件导入
     *
     * @param file 导入文件
     * @return Long
     */
    Long scatterChartFileImport(MultipartFile file);
}
