package com.garnedor.spc.core.analysismsa.msasysstability.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.msasysstability.dto.MsaSysStabilityDTO;
import com.garnedor.spc.core.analysismsa.msasysstability.model.MsaSysStability;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 系统稳定性表 服务类
 * </p>
 */
public interface MsaSysStabilityService extends HussarService<MsaSysStability> {
    /**
     * 系统稳定性分析
     *
     * @param dto
     * @return
     */
    Long msaSysStabilityAnalysis(MsaSysStabilityDTO dto);


    /**
     * MSA系统稳定性分析计算
     *
     * @param analysisMsaId
     * @param values
     * @param msaSysStability
     */
    void analysisMsaSysStability(Long analysisMsaId, List<BigDecimal> values, MsaSysStability msaSysStability);

    /**
     * 下载模板
     *
     * @param response
     */
    void downLoadTemplate(HttpServletResponse response);

    /**
     * 文件导入
     *
     * @param file
     * @return
     */
    Long msaSysStabilityFileImport(MultipartFile file);
}
