// Stand-in for the platform's attachment service (com.garnedor.hussar): files in the folder named
// by hussar.stub.attachment-dir, records in SYS_ATTACHMENT.
package com.garnedor.hussar.support.oss.core.support.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.oss.core.support.dao.AttachmentManagerMapper;
import com.garnedor.hussar.support.oss.core.support.entity.AttachmentManagerModel;
import com.garnedor.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * The project scans only its own mappers, so this stand-in registers its mapper package itself.
 */
@Service
@MapperScan("com.garnedor.hussar.support.oss.core.support.dao")
public class AttachmentManagerServiceImpl extends HussarServiceImpl<AttachmentManagerMapper, AttachmentManagerModel>
    implements AttachmentManagerService {

  @Value("${hussar.stub.attachment-dir:${java.io.tmpdir}/spc-attachments}")
  private String attachmentDir;

  @Override
  public AttachmentManagerModelVo getByFileId(Long fileId) {
    AttachmentManagerModel model = fileId == null ? null : getById(fileId);
    return model == null ? null : toVo(model);
  }

  @Override
  public ApiResponse<AttachmentManagerModelVo> uploadFileWithDrag(MultipartFile file, Long businessId) throws Exception {
    if (file == null || file.isEmpty()) {
      return ApiResponse.fail("上传文件为空");
    }
    String fileName = StringUtils.getFilename(StringUtils.cleanPath(String.valueOf(file.getOriginalFilename())));
    String fileType = StringUtils.getFilenameExtension(fileName);
    Long id = IdWorker.getId();
    Path dir = Paths.get(attachmentDir);
    Files.createDirectories(dir);
    Path target = dir.resolve(fileType == null ? String.valueOf(id) : id + "." + fileType);
    // Copied from the stream so that the caller can still read the uploaded file afterwards.
    try (InputStream in = file.getInputStream()) {
      Files.copy(in, target);
    }
    AttachmentManagerModel model = new AttachmentManagerModel();
    model.setId(id);
    model.setBusinessId(businessId);
    model.setFileName(fileName);
    model.setFilePath(target.toAbsolutePath().toString());
    model.setFileSize(file.getSize());
    model.setFileType(fileType);
    model.setCreator(BaseSecurityUtil.getUser().getUserId());
    model.setCreateTime(LocalDateTime.now());
    save(model);
    return ApiResponse.success(toVo(model));
  }

  private AttachmentManagerModelVo toVo(AttachmentManagerModel model) {
    AttachmentManagerModelVo vo = new AttachmentManagerModelVo();
    BeanUtils.copyProperties(model, vo);
    return vo;
  }
}
