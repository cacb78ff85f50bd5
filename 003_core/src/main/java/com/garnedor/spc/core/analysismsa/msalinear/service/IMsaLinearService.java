package com.garnedor.spc.core.analysismsa.msalinear.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.msalinear.dto.MsaLinearDto;
import com.garnedor.spc.core.analysismsa.msalinear.model.MsaLinear;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 量具线性研究 服务类
 * </p>
 *
 */
public interface IMsaLinearService extends HussarService<MsaLinear> {

    /**
     * 下载量具线性和偏倚研究导入模板
     *
     * @param response response
     */
    void downLoadMsaLinearTemplate(HttpServletResponse response);

    /**
     * 量具线性和偏倚研究导入
     *
     * @param file file
     * @return Long
     */
    Long msaLinearImportExcel(MultipartFile file);

    /**
     * 量具线性和偏倚研究分析
     *
     * @param msaLinearDto msaLinearDto
     * @return Long
     */
    Long analysis(MsaLinearDto msaLinearDto);
}
