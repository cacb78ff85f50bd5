/*
 * Adapts the platform attachment service to this module's API model. Each method delegates to the
 * injected AttachmentManagerService. Results are turned into AttachmentManagerModelApiVo by
 * copying properties by name, so fields the API class lacks are dropped.
 */
package com.garnedor.spc.adapter.oss.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.support.oss.core.support.entity.AttachmentManagerModel;
import com.garnedor.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 描述：  附件文件存储记录表 服务实现类
 * </p>
 */
@Service
public class AttachmentManagerApiServiceImpl implements IAttachmentManagerApiService{

    @Resource
    private AttachmentManagerService attachmentManagerService;

    /**
     * Whatever the platform returns for fileID is copied into a new API object; only properties
     * both classes share carry over.
     */
    @Override
    public AttachmentManagerModelApiVo getByFileId(Long fileID) {
        //获取附件信息
        AttachmentManagerModelVo fileVo = attachmentManagerService.getByFileId(fileID);
        //转换为附件信息api模型
        return BeanUtil.copyProperties(fileVo, AttachmentManagerModelApiVo.class);
    }

    /**
     * A failed inner response answers failed with its message; otherwise its data is copied, by
     * property name, into the API model.
     */
    @Override
    public ApiResponse<AttachmentManagerModelApiVo> uploadFileWithDrag(MultipartFile file, Long businessId) throws Exception {
        //上传附件
        ApiResponse<AttachmentManagerModelVo> response = attachmentManagerService.uploadFileWithDrag(file, businessId);
        // On failure only the inner message is kept, so any data in the failed response is not
        // passed on.
        if (!response.isSuccess()) {
            return ApiResponse.fail(response.getMsg());
        }
        //返回结果
        return ApiResponse.success(
                BeanUtil.copyProperties(response.getData(), AttachmentManagerModelApiVo.class)
        );
    }

    @Override
    public boolean updateBusinessIdByFileId(Long businessId, Long id) {
        // Sets businessId only on the attachment row whose id equals id; the boolean is returned
        // unchanged from the service's update call.
        LambdaUpdateWrapper<AttachmentManagerModel> wrapper = new LambdaUpdateWrapper<>();
        wrapper.set(AttachmentManagerModel::getBusinessId, businessId).eq(AttachmentManagerModel::getId, id);
        return attachmentManagerService.update(wrapper);
    }
}
