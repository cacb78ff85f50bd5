/*
 * Describes an attachment to API clients by its numeric id and its file name, as two nullable
 * fields with plain getters, setters and Swagger descriptions.
 */
package com.garnedor.spc.adapter.oss.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 附件信息api模型
 */
public class AttachmentManagerModelApiVo {

    @ApiModelProperty(value = "附件ID")
    private Long id;

    @ApiModelProperty(value = "文件名称")
    private String fileName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
