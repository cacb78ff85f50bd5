package com.garnedor.spc.core.analysisInstrument.paretochart.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisInstrument.paretochart.dto.ParetoChartDTO;
import com.garnedor.spc.core.analysisInstrument.paretochart.model.ParetoChart;
import com.garnedor.spc.core.analysisInstrument.paretochart.vo.ParetoItem;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * @desc 帕累托图业务接口
 */

public interface ParetoChartService extends HussarService<ParetoChart> {
    /**
     * 分析Pareto图的数据。
     *
     * @param dto 用于返回分析结果的DTO对象,在ParetoChartDTO的paretoType中指定哪个类型的Pareto图，value=0返回全部、value=1返回不合格品、value=2返回缺陷、value=3返回不良品缺陷
     * @return 分析结果的ID
     */
    Long paretoChartAnalysis(ParetoChartDTO dto);

    /**
     * 分析用于生成Pareto图的数据。
     *
     * @param paretoItemList 待分析的数据列表
     * @param fileChange    文件是否发生变化
     * @param paretoChartInstrumentId 数据的uuid
     */
    void analysisParetoChart(boolean fileChange,List<ParetoItem> paretoItemList,Long paretoChartInstrumentId);


    /**
     * 下载导入模板。
     *
     * @param paretoType 指定哪个类型的Pareto图，0返回全部、1返回不合格品、2返回缺陷、3返回不良品缺陷
     * @param response    响应对象
     */
    void downLoadTemplate(String paretoType,HttpServletResponse response);

    /**
     * 文件导入
     *
     * @param file 上传的文件
     * @param paretoType 指定哪个类型的Pareto图
     * @return 分析工具id
     */
    Long paretoChartFileImport(MultipartFile file,String paretoType);
}
