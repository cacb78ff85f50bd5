package com.garnedor.spc.adapter.api.oss.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;

import org.springframework.web.multipart.MultipartFile;

/**
 * 获取文件信息的接口
 */
public interface IAttachmentManagerApiService {
    /**
     * 获取文件信息
     *
     * @param id 文件id
     * @return 文件信息
     */
    AttachmentManagerModelApiVo getByFileId(Long id);

    /**
     * 文件拖拽上传
     * @param filePart 文件
     * @param deviceId 设备id
     * @return 设备文件
     * @throws Exception 错误
     */
    ApiResponse<AttachmentManagerModelApiVo> uploadFileWithDrag(MultipartFile filePart, Long deviceId) throws Exception;


    /**
     * 附件保存，修改业务id
     *
     * @param id         附件id
     * @param businessId 业务id
     * @return boolean
     */
    boolean updateBusinessIdByFileId(Long id, Long businessId);
}
