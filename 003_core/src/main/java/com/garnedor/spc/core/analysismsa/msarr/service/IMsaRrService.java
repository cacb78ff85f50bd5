package com.garnedor.spc.core.analysismsa.msarr.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 量具重复性与再现性信息
 */
public interface IMsaRrService extends IService<MsaRr> {

    /**
     * 量具重复性与再现性信息保存
     *
     * @param msaRrParamDto 请求的参数
     * @return ApiResponse<Long>
     */
    ApiResponse<Long> analysisMsaRr(MsaRrParamDto msaRrParamDto);

    /**
     * 下载导入模板
     *
     * @param response response
     */
    void downLoadMsaRrTemplate(HttpServletResponse response);

    /**
     * 量具重复性与再现性分析导入
     *
     * @param file 文件
     */
    ApiResponse<Long> msaRrImportExcel(MultipartFile file);

    /**
     * 量具重复性与再现性嵌套分析
     *
     * @param msaRrParamDto 请求的参数
     * @return ApiResponse<Long>
     */
    ApiResponse<Long> analysisMsaRrNested(MsaRrParamDto msaRrParamDto);

    /**
     * 下载导入模板
     *
     * @param response response
     */
    void downLoadMsaRrNestedTemplate(HttpServletResponse response);

    /**
     * 嵌套分析导入
     *
     * @param file 文件
     */
    ApiResponse<Long> msaRrNestedImportExcel(MultipartFile file);
}
