package com.garnedor.spc.core.analysismsa.msarunchart.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.msarunchart.dto.MsaRunChartDTO;
import com.garnedor.spc.core.analysismsa.msarunchart.model.MsaRunChart;
import com.garnedor.spc.core.analysismsa.msarunchart.vo.RunChartItem;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * MSA量具运行图
 */
public interface MsaRunChartService extends HussarService<MsaRunChart> {
    /**
     * 量具运行图分析
     *
     * @param dto 分析数据
     * @return 量具运行图分析工具id
     */
    Long msaRunChartAnalysis(MsaRunChartDTO dto);

    /**
     * 量具运行图分析
     *
     * @param analysisMsaId 分析工具id
     * @param runChartItems 运行图数据
     * @param historicalMean 历史均值
     */
    void analysisMsaRunChart(Long analysisMsaId, List<RunChartItem> runChartItems, BigDecimal historicalMean);

    /**
     * 下载导入模板
     *
     * @param response response
     */
    void downLoadTemplate(HttpServletResponse response);

    /**
     * 量具运行图导入
     *
     * @param file 文件
     * @return 量具运行图分析工具id
     */
    Long msaRunChartFileImport(MultipartFile file);
}
