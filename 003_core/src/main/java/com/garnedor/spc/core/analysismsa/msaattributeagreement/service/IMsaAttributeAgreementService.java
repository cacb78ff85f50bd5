package com.garnedor.spc.core.analysismsa.msaattributeagreement.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.dto.MsaAttributeAgreementDto;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.model.MsaAttributeAgreement;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * msa属性一致性分析表 服务类
 * </p>
 */
public interface IMsaAttributeAgreementService extends HussarService<MsaAttributeAgreement> {

    /**
     * 下载属性一致性分析模板
     *
     * @param response
     */
    void downLoadMsaAttributeAgreementTemplate(HttpServletResponse response);


    /**
     * 属性一致性分析导入解析
     *
     * @param file
     * @return
     */
    Long msaAttributeAgreementImportExcel(MultipartFile file);


    /**
     * msa属性一致性分析计算
     *
     * @param msaAttributeAgreementDto
     * @return
     */
    Long analysisMsaAttributeAgreement(MsaAttributeAgreementDto msaAttributeAgreementDto);
}
