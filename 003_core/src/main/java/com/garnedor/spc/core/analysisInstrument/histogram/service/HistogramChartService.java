package com.garnedor.spc.core.analysisInstrument.histogram.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisInstrument.histogram.dto.HistogramChartDTO;
import com.garnedor.spc.core.analysisInstrument.histogram.model.HistogramChart;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 直方图服务接口
 * </p>
 *
 */
public interface HistogramChartService extends HussarService<HistogramChart> {


    /**
     * 直方图分析
     *
     * @param histogramChartDTO dto
     * @return 分析工具id
     */
    Long histogramChartAnalysis(HistogramChartDTO histogramChartDTO);

    /**
     * 文件导入模板下载
     *
     * @param response 响应
     */
    void downLoadTemplate(HttpServletResponse response);

    /**
     * 文件导入
     *
     * @param file 文件
     * @return 文件id
     */
    Long histogramChartFileImport(MultipartFile file);
}
