package com.garnedor.spc.adapter.oss.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 描述：  附件文件存储记录表 服务类
 * </p>
 */
public interface IAttachmentManagerApiService {

    /**
     * 根据文件ID获取文件信息
     *
     * @param fileID 文件ID
     * @return 文件信息
     */
    AttachmentManagerModelApiVo getByFileId(Long fileID);

    /**
    * <p>
    * 描述：附件管理上传拖拽
    * </p>
    * @param file 上传的文件
    * @param businessId 业务id
    * @return 结果
     * @throws Exception 异常
    **/
    ApiResponse<AttachmentManagerModelApiVo> uploadFileWithDrag(MultipartFile file, Long businessId) throws Exception;

    /**
     * <p>
     * 描述：根据附件id修改业务id
     * </p>
     * @param businessId 业务id
     * @param id ID
     * @return 结果
     **/
    boolean updateBusinessIdByFileId(Long businessId, Long id);
}
