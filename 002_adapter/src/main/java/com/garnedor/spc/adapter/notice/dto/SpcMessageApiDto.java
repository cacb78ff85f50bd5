/*
 * Carries the fields of a notice message that other modules hand to INoticeApiService.sendMessage:
 * title, content, type, approver, timestamps, the publishing scope as department, post, role and
 * user id strings, addresses, flags and attachments. It is a plain bean with no logic; every
 * getter returns its field as stored and every setter overwrites it without checks, so any field
 * may be null. NoticeApiServiceImpl.sendMessage passes the whole object to BeanUtil.copyProperties
 * to fill the platform's AddSysMessageNewDto. The ApiModel and ApiModelProperty annotations only
 * describe the fields for Swagger documentation.
 */
package com.garnedor.spc.adapter.notice.dto;

import com.garnedor.hussar.notice.model.SysMessageAttachment;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;
import java.util.List;

/**
 * spc消息DTO类
 *
 */
@ApiModel(value = "新增消息DTO")
public class SpcMessageApiDto {

    /**
     * 消息类型id
     */
    @ApiModelProperty(value = "消息类型ID")
    private Long messageTypeId;
    /**
     * 消息标题
     */
    @ApiModelProperty(value = "消息标题")
    private String messageTitle;
    /**
     * 审批人id
     */
    @ApiModelProperty(value = "审批人ID")
    private Long approverId;
    /**
     * 发布日期
     */
    @ApiModelProperty(value = "发布日期")
    private LocalDateTime releaseDate;
    /**
     * 创建日期
     */
    @ApiModelProperty(value = "创建日期")
    private LocalDateTime createTime;
    /**
     * 消息内容
     */
    @ApiModelProperty(value = "消息内容")
    private String messageContent;
    /**
     * 发布范围(部门ID)
     */
    @ApiModelProperty(value = "发布范围(部门ID)")
    private String departmentId;
    /**
     * 发布范围(岗位ID)
     */
    @ApiModelProperty(value = "发布范围(岗位ID)")
    private String postId;
    /**
     * 发布范围(角色ID)
     */
    @ApiModelProperty(value = "发布范围(角色ID)")
    private String roleId;
    /**
     * 发布范围(用户ID)
     */
    @ApiModelProperty(value = "发布范围(用户ID)")
    private String userId;
    /**
     * 创建者部门Id
     */
    @ApiModelProperty(value = "创建者部门ID")
    private Long creatoeDepartmentId;
    /**
     * 发布者(公司或部门名称)
     */
    @ApiModelProperty(value = "发布者(公司或部门名称)")
    private String messageIssue;
    /**
     * 创建者
     */
    @ApiModelProperty(value = "消息创建者(ID)")
    private Long creator;
    /**
     * 最后一次修改人
     */
    @ApiModelProperty(value = "最后一次修改人")
    private Long lastEditor;
    /**
     * 最后一次修改时间
     */
    @ApiModelProperty(value = "最后一次修改时间")
    private LocalDateTime lastTime;
    /**
     * 删除标识
     */
    @ApiModelProperty(value = "删除标识")
    private String delFlag;
    /**
     * 发布范围名称
     */
    @ApiModelProperty(value = "发布范围名称")
    private String deptRoleName;

    /**
     * 业务地址
     */
    @ApiModelProperty(value = "业务地址")
    private String businessAddress;

    /**
     * 业务地址
     */
    @ApiModelProperty(value = "业务地址")
    private String mobileBusinessAddress;

    /**
     * 消息状态
     */
    @ApiModelProperty(value = "消息状态")
    private String readFlag;

    /**
     * 打开方式 0：内部 1：外部
     */
    @ApiModelProperty(value = "打开方式 0：内部 1：外部")
    private String openWay;

    /**
     * 附件
     */
    @ApiModelProperty(value = "附件")
    private List<SysMessageAttachment> messageAttachmentList;

    /**
     * The type id is a wrapped Long, so an unset type stays null rather than 0.
     */
    public Long getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(Long messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public Long getApproverId() {
        return approverId;
    }

    public void setApproverId(Long approverId) {
        this.approverId = approverId;
    }

    /**
     * Both dates are LocalDateTime and carry no time zone, so the caller decides which zone they
     * mean.
     */
    public LocalDateTime getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(LocalDateTime releaseDate) {
        this.releaseDate = releaseDate;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * The four scope ids are Strings, while the creator, editor and approver ids are Longs; the
     * setters store whatever text is given, and nothing here checks or parses it.
     */
    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Holds the creator's department as a single Long id, separate from the departmentId scope
     * string.
     */
    public Long getCreatoeDepartmentId() {
        return creatoeDepartmentId;
    }

    public void setCreatoeDepartmentId(Long creatoeDepartmentId) {
        this.creatoeDepartmentId = creatoeDepartmentId;
    }

    public String getMessageIssue() {
        return messageIssue;
    }

    public void setMessageIssue(String messageIssue) {
        this.messageIssue = messageIssue;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * The delete and read flags are free Strings; no value is checked or defaulted here, so an
     * unset flag stays null.
     */
    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getDeptRoleName() {
        return deptRoleName;
    }

    public void setDeptRoleName(String deptRoleName) {
        this.deptRoleName = deptRoleName;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    /**
     * Kept apart from businessAddress even though both carry the same documentation label; each
     * getter and setter touches only its own field.
     */
    public String getMobileBusinessAddress() {
        return mobileBusinessAddress;
    }

    public void setMobileBusinessAddress(String mobileBusinessAddress) {
        this.mobileBusinessAddress = mobileBusinessAddress;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * The field documentation gives 0 as internal and 1 as external, but the value is a String and
     * any text, or null, is stored as given.
     */
    public String getOpenWay() {
        return openWay;
    }

    public void setOpenWay(String openWay) {
        this.openWay = openWay;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list show
     * up in this object.
     */
    public List<SysMessageAttachment> getMessageAttachmentList() {
        return messageAttachmentList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are seen
     * through this object.
     */
    public void setMessageAttachmentList(List<SysMessageAttachment> messageAttachmentList) {
        this.messageAttachmentList = messageAttachmentList;
    }
}
