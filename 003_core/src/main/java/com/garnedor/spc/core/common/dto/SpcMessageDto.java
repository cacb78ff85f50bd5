/*
 * Carries one message through the sending path: MessageSendServiceImpl.defaultMessage fills it
 * from a title, content, timestamp, recipient and sending user, and sendMessage passes that same
 * instance to the SPC and extension message services. It is a plain mutable bean with no
 * validation, so any field may be null. Department, role, user and post ids are held as strings,
 * while creator and lastEditor are Long user ids.
 */
package com.garnedor.spc.core.common.dto;

/**
 * @Description 信息表DTO
 */
public class SpcMessageDto {

    /**
     * 信息类型的id
     */
    private Long messageTypeId;

    /**
     * 消息标题
     */
    private String messageTitle;

    /**
     * 发布日期
     */
    private String releaseDate;

    /**
     * 消息内容
     */
    private String messageContent;

    /**
     * 部门id
     */
    private String departmentId;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 岗位id
     */
    private String postId;
    /**
     * 创建人部门id
     */
    private String creatoeDepartmentId;
    /**
     * 信息发起人姓名
     */
    private String messageIssue;

    /**
     * Id of the sending user. defaultMessage copies it from SecurityUser.getUserId, which is null
     * for a sender built without an id, as in pushMessageDemo.
     */
    private Long creator;

    /**
     * defaultMessage sets this to the same user id as creator.
     */
    private Long lastEditor;

    /**
     * 部门或者角色名称
     */
    private String deptRoleName;

    /**
     * 跳转业务地址
     */
    private String businessAddress;

    /**
     * 跳转打开创建业务界面的业务地址
     */
    private String mobileBusinessAddress;

    /**
     * 跳转方式
     */
    private String openWay;

    /**
     * 用来判断是代办还是已办
     */
    private String businessType;

    /**
     * defaultMessage sets this to CommonConstant.MESSAGE_TYPE_OTHER in every case.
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

    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * Stored as text. defaultMessage formats it with the pattern yyyy-MM-dd HH:mm:ss, so values
     * built there have zero-padded fields and a 24-hour clock.
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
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

    /**
     * This is the recipient. defaultMessage stores its userId argument here unchanged, separate
     * from creator, which is the sender.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreatoeDepartmentId() {
        return creatoeDepartmentId;
    }

    /**
     * defaultMessage leaves this null when the sending user has no department id; otherwise it
     * stores that id as a decimal string.
     */
    public void setCreatoeDepartmentId(String creatoeDepartmentId) {
        this.creatoeDepartmentId = creatoeDepartmentId;
    }

    public String getMessageIssue() {
        return messageIssue;
    }

    /**
     * Display name of the sender, which defaultMessage takes from SecurityUser.getUserName.
     */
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

    public String getBusinessAddress() {
        return businessAddress;
    }

    /**
     * defaultMessage stores both addresses exactly as given, so an empty string stays empty and is
     * not turned into null.
     */
    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public String getMobileBusinessAddress() {
        return mobileBusinessAddress;
    }

    public void setMobileBusinessAddress(String mobileBusinessAddress) {
        this.mobileBusinessAddress = mobileBusinessAddress;
    }

    public String getOpenWay() {
        return openWay;
    }

    public void setOpenWay(String openWay) {
        this.openWay = openWay;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getDeptRoleName() {
        return deptRoleName;
    }

    public void setDeptRoleName(String deptRoleName) {
        this.deptRoleName = deptRoleName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
