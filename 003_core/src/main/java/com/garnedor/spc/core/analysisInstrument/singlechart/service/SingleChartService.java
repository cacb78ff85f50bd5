package com.garnedor.spc.core.analysisInstrument.singlechart.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisInstrument.singlechart.dto.SingleChartDTO;
import com.garnedor.spc.core.analysisInstrument.singlechart.model.SingleChart;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleChartImportVO;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleItem;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 单值图 服务类接口
 *
 */
public interface SingleChartService extends HussarService<SingleChart> {


    /**
     * 单值图分析
     *
     * @param singleChartDTO 参数
     * @return Long 结果
     */
    Long singleChartAnalysis(SingleChartDTO singleChartDTO);


    /**
     * 单值图分析
     *
     * @param singleChartDTO 参数
     * @param singleItemList 分析记录
     * @param recordId 记录Id
     */
    void analysisSingleChart(SingleChartDTO singleChartDTO, List<SingleItem> singleItemList, Long recordId);


    /**
     * 下载导入模板
     *
     * @param response 响应
     * @param controlProjectName 控制项目名称
     */
    void downLoadTemplate(HttpServletResponse response, String controlProjectName);

    /**
     * 文件导入
     *
     * @param file 文件
     * @return SingleChartImportVO
     */
    SingleChartImportVO singleChartFileImport(MultipartFile file);

    /**
     * 设置参考线
     *
     * @param singleChartDTO 参数
     * @return Boolean 结果
     */
    Boolean setRefLines(SingleChartDTO singleChartDTO);
}
