package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisInstrument.dataSource.vo.ToolDataSourceConvertVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.dto.InstrumentBoxplotDto;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.model.InstrumentBoxplot;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.InstrumentBoxplotImportVo;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 比对箱线图服务接口
 */
public interface IInstrumentBoxplotService extends IService<InstrumentBoxplot> {

    /**
     * 下载比对箱线图导入模板
     */
    void downLoadInstrumentBoxplotTemplate(HttpServletResponse response, String controlProjectName);

    /**
     * 比对箱线图导入
     */
    InstrumentBoxplotImportVo instrumentBoxplotImportExcel(MultipartFile file);

    /**
     * 比对箱线图分析
     */
    Long analysis(InstrumentBoxplotDto dto);

    /**
     * 比对箱线图计算
     */
    void analysisInstrumentBoxplot(InstrumentBoxplotDto dto, InstrumentBoxplot instrumentBoxplot,
                                   List<ToolDataSourceConvertVo> dataSourceList) throws Exception;

}
