/*
 * Holds one organization record as a mutable bean with a private field, getter and setter per
 * property and no logic. ISysStruServiceApiImpl.getById creates it with HussarUtils.copyProperties
 * from the platform SysStru model. Every field is a boxed or String type, so any property may be
 * null when unset. The class does not override equals, hashCode or toString, so two instances
 * compare by identity.
 */
package com.garnedor.spc.adapter.authorization.organ.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 组织表
 * </p>
 *
 */
public class SysStruVo {
    /**
     * Has no ApiModelProperty annotation, unlike most fields, so Swagger docs show it without a
     * description.
     */
    private Long id;
    /**
     * Plain String paired with id; the class never derives it from id and only carries what is
     * set.
     */
    private String idDesc;

    /**
     * Identifiers here mix types: organId, parentId, principalId, departmentId and
     * permissionStruId are Long, while corporationId is String, so comparing them across fields
     * needs a conversion.
     */
    @ApiModelProperty(value = "组织编码")
    private Long organId;

    @ApiModelProperty(value = "组织名翻译")
    private String transOrganName;

    @ApiModelProperty(value = "结构类型编码")
    private String struType;

    @ApiModelProperty(value = "组织别名")
    private String organAlias;

    @ApiModelProperty(value = "上级结构编码")
    private Long parentId;

    @ApiModelProperty(value = "负责人组织编码")
    private Long principalId;

    @ApiModelProperty(value = "负责人名称翻译")
    private String principalName;

    /**
     * Because this is a String, Objects.equals against a Long such as organId is false even for
     * the same digits, for example "42" and 42L.
     */
    @ApiModelProperty(value = "所属法人组织编码")
    private String corporationId;

    /**
     * Integer level, whereas orgmanLevel and financeOrgmanLevel further down are Strings, so do
     * not assume they sort or compare alike.
     */
    @ApiModelProperty(value = "级别")
    private Integer struLevel;

    @ApiModelProperty(value = "树形编码")
    private String struPath;

    /**
     * struOrder and globalOrder are Integers and compare numerically (9 before 10), unlike the
     * String order codes orderNumber and financeOrderNo, which compare lexically.
     */
    @ApiModelProperty(value = "成员局部排序值")
    private Integer struOrder;

    @ApiModelProperty(value = "成员全局排序值")
    private Integer globalOrder;

    /**
     * Flag held as a String, not a boolean, so its getter is getIsLeaf and callers must compare
     * string values; the class defines no accepted values.
     */
    @ApiModelProperty(value = "是否是叶子节点")
    private String isLeaf;

    @ApiModelProperty(value = "所属部门组织编码")
    private Long departmentId;

    /**
     * Paired with departmentId the way idDesc is paired with id; nothing here keeps the two
     * consistent.
     */
    private String departmentIdDesc;

    @ApiModelProperty(value = "所属权限组织编码")
    private Long permissionStruId;

    @ApiModelProperty(value = "行政区代码")
    private String provinceCode;

    /**
     * Another String flag like isLeaf; a null here means never set, not false.
     */
    @ApiModelProperty(value = "是否为职工")
    private String isEmployee;

    @ApiModelProperty(value = "职务编码")
    private String staffPosition;

    /**
     * struFid and struSeq are Strings with no format rule in this class, and no other field is
     * derived from them.
     */
    @ApiModelProperty(value = "全主键id")
    private String struFid;

    @ApiModelProperty(value = "全排序编号")
    private String struSeq;

    @ApiModelProperty(value = "信息涉密等级")
    private String inforLevel;

    /**
     * immeUpOrg, fillTwoOrg and fillThrOrg are Strings while parentId is Long, and the class does
     * not keep them consistent with parentId.
     */
    @ApiModelProperty(value = "直接上级机构")
    private String immeUpOrg;

    @ApiModelProperty(value = "所属二级机构")
    private String fillTwoOrg;

    @ApiModelProperty(value = "所属三级机构")
    private String fillThrOrg;

    @ApiModelProperty(value = "机构管理层级")
    private String orgmanLevel;

    /**
     * String sort key: lexical order puts "10" before "9", so sort numerically only after parsing.
     */
    @ApiModelProperty(value = "顺序码")
    private String orderNumber;

    @ApiModelProperty(value = "单位名称")
    private String affiliatedUnit;

    @ApiModelProperty(value = "集团内编码")
    private String groupCode;

    @ApiModelProperty(value = "机构类别")
    private String organType;

    @ApiModelProperty(value = "状态")
    private String mdmStatus;

    /**
     * String flag like isLeaf; its getter is getIsFinance.
     */
    @ApiModelProperty(value = "是否财务决算并表单位")
    private String isFinance;

    @ApiModelProperty(value = "上级财务并表单位")
    private String financeParentCode;

    @ApiModelProperty(value = "财务并表层级")
    private String financeOrgmanLevel;

    /**
     * Compares lexically like orderNumber, so "10" sorts before "2".
     */
    @ApiModelProperty(value = "财务并表排序码")
    private String financeOrderNo;

    /**
     * yl1 to yl5 are untyped String slots with no rules in this class; any value, including null,
     * is stored as given.
     */
    @ApiModelProperty(value = "预留1")
    private String yl1;

    @ApiModelProperty(value = "预留2")
    private String yl2;

    @ApiModelProperty(value = "预留3")
    private String yl3;

    @ApiModelProperty(value = "预留4")
    private String yl4;

    @ApiModelProperty(value = "预留5")
    private String yl5;

    /**
     * Getters return the stored reference as is; a field never set returns null.
     */
    public Long getId() {
        return id;
    }

    /**
     * Setters do no validation or conversion, so any value including null is stored as given.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getIdDesc() {
        return idDesc;
    }

    public void setIdDesc(String idDesc) {
        this.idDesc = idDesc;
    }

    public Long getOrganId() {
        return organId;
    }

    public void setOrganId(Long organId) {
        this.organId = organId;
    }

    public String getTransOrganName() {
        return transOrganName;
    }

    public void setTransOrganName(String transOrganName) {
        this.transOrganName = transOrganName;
    }

    public String getStruType() {
        return struType;
    }

    public void setStruType(String struType) {
        this.struType = struType;
    }

    public String getOrganAlias() {
        return organAlias;
    }

    public void setOrganAlias(String organAlias) {
        this.organAlias = organAlias;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(Long principalId) {
        this.principalId = principalId;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public void setCorporationId(String corporationId) {
        this.corporationId = corporationId;
    }

    public Integer getStruLevel() {
        return struLevel;
    }

    public void setStruLevel(Integer struLevel) {
        this.struLevel = struLevel;
    }

    public String getStruPath() {
        return struPath;
    }

    public void setStruPath(String struPath) {
        this.struPath = struPath;
    }

    public Integer getStruOrder() {
        return struOrder;
    }

    public void setStruOrder(Integer struOrder) {
        this.struOrder = struOrder;
    }

    public Integer getGlobalOrder() {
        return globalOrder;
    }

    public void setGlobalOrder(Integer globalOrder) {
        this.globalOrder = globalOrder;
    }

    /**
     * Named getIsLeaf rather than isLeaf because the field is a String; under JavaBeans naming the
     * property is still called isLeaf.
     */
    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Returns only what setDepartmentIdDesc stored; it is not looked up from departmentId.
     */
    public String getDepartmentIdDesc() {
        return departmentIdDesc;
    }

    public void setDepartmentIdDesc(String departmentIdDesc) {
        this.departmentIdDesc = departmentIdDesc;
    }

    public Long getPermissionStruId() {
        return permissionStruId;
    }

    public void setPermissionStruId(Long permissionStruId) {
        this.permissionStruId = permissionStruId;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getIsEmployee() {
        return isEmployee;
    }

    public void setIsEmployee(String isEmployee) {
        this.isEmployee = isEmployee;
    }

    public String getStaffPosition() {
        return staffPosition;
    }

    public void setStaffPosition(String staffPosition) {
        this.staffPosition = staffPosition;
    }

    public String getStruFid() {
        return struFid;
    }

    public void setStruFid(String struFid) {
        this.struFid = struFid;
    }

    public String getStruSeq() {
        return struSeq;
    }

    public void setStruSeq(String struSeq) {
        this.struSeq = struSeq;
    }

    public String getInforLevel() {
        return inforLevel;
    }

    public void setInforLevel(String inforLevel) {
        this.inforLevel = inforLevel;
    }

    public String getImmeUpOrg() {
        return immeUpOrg;
    }

    public void setImmeUpOrg(String immeUpOrg) {
        this.immeUpOrg = immeUpOrg;
    }

    public String getFillTwoOrg() {
        return fillTwoOrg;
    }

    public void setFillTwoOrg(String fillTwoOrg) {
        this.fillTwoOrg = fillTwoOrg;
    }

    public String getFillThrOrg() {
        return fillThrOrg;
    }

    public void setFillThrOrg(String fillThrOrg) {
        this.fillThrOrg = fillThrOrg;
    }

    public String getOrgmanLevel() {
        return orgmanLevel;
    }

    public void setOrgmanLevel(String orgmanLevel) {
        this.orgmanLevel = orgmanLevel;
    }

    /**
     * Returns the raw String; callers sorting organizations by it get lexical order unless they
     * parse it first.
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAffiliatedUnit() {
        return affiliatedUnit;
    }

    public void setAffiliatedUnit(String affiliatedUnit) {
        this.affiliatedUnit = affiliatedUnit;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getOrganType() {
        return organType;
    }

    public void setOrganType(String organType) {
        this.organType = organType;
    }

    public String getMdmStatus() {
        return mdmStatus;
    }

    public void setMdmStatus(String mdmStatus) {
        this.mdmStatus = mdmStatus;
    }

    public String getIsFinance() {
        return isFinance;
    }

    public void setIsFinance(String isFinance) {
        this.isFinance = isFinance;
    }

    public String getFinanceParentCode() {
        return financeParentCode;
    }

    public void setFinanceParentCode(String financeParentCode) {
        this.financeParentCode = financeParentCode;
    }

    public String getFinanceOrgmanLevel() {
        return financeOrgmanLevel;
    }

    public void setFinanceOrgmanLevel(String financeOrgmanLevel) {
        this.financeOrgmanLevel = financeOrgmanLevel;
    }

    public String getFinanceOrderNo() {
        return financeOrderNo;
    }

    public void setFinanceOrderNo(String financeOrderNo) {
        this.financeOrderNo = financeOrderNo;
    }

    /**
     * The yl accessors just pass through their reserved String slot, with no defaults.
     */
    public String getYl1() {
        return yl1;
    }

    public void setYl1(String yl1) {
        this.yl1 = yl1;
    }

    public String getYl2() {
        return yl2;
    }

    public void setYl2(String yl2) {
        this.yl2 = yl2;
    }

    public String getYl3() {
        return yl3;
    }

    public void setYl3(String yl3) {
        this.yl3 = yl3;
    }

    public String getYl4() {
        return yl4;
    }

    public void setYl4(String yl4) {
        this.yl4 = yl4;
    }

    public String getYl5() {
        return yl5;
    }

    /**
     * Last setter; like the others it overwrites the previous value without checks.
     */
    public void setYl5(String yl5) {
        this.yl5 = yl5;
    }
}
