package com.garnedor.spc.core.analysismsa.msatype1.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.msatype1.dto.MsaType1DTO;
import com.garnedor.spc.core.analysismsa.msatype1.model.MsaType1;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 短期偏倚测试(类型1研究) 服务类
 * </p>
 *
 */
public interface MsaType1Service extends HussarService<MsaType1> {

    /**
     * 第一类测量系统分析
     * @param msaType1Dto
     * @return 分析ID
     */
    Long msaType1Analysis(MsaType1DTO msaType1Dto);
    /**
     * MSA-类型1-分析
     * @param id
     * @param measureList 测量数据
     * @param msaType1Dto
     * @param msaType1
     */
    void analysisMsaType1(Long id, List<BigDecimal> measureList, MsaType1DTO msaType1Dto, MsaType1 msaType1);


    /**
     * 下载类型1测量系统分析导入模板
     */
    void downLoadTemplate(HttpServletResponse response);

    /**
     * 类型1测量系统分析文件导入
     */
    Long msaType1FileImport(MultipartFile file);


}
