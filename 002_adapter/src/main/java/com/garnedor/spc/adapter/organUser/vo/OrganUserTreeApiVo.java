/*
 * Carries one node of a lazily loaded organisation and user tree. The parent class is typed with
 * this class and Long keys and supplies the tree structure. This class adds display fields that
 * are set and read only through plain getters and setters, with no checks or conversion.
 */
package com.garnedor.spc.adapter.organUser.vo;

import com.garnedor.hussar.common.treemodel.AbstractNoIconHussarLazyTreeDefinition;
import com.garnedor.hussar.support.transdict.core.anno.Trans;

/**
 * 组织用户懒加载树
 *
 */
public class OrganUserTreeApiVo extends AbstractNoIconHussarLazyTreeDefinition<OrganUserTreeApiVo, Long> {

    private String code;

    private String types;

    /**
     * Boxed Integer, so it stays null until a count is set, rather than defaulting to zero.
     */
    private Integer userCount;

    private String icon;

    /**
     * Translation is looked up under dictionary key account_state, querying by value and type; the
     * refs entry pairs the label of the result with transAccoutStatusName below.
     */
    @Trans(type = "field_trans", namespace = "TranslateDict", key = "account_state", queryFields = {"value", "type"},
            refs = {"transAccoutStatusName#label"})
    private String accountStatus;

    private String transAccoutStatusName;

    private String organType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getOrganType() {
        return organType;
    }

    public void setOrganType(String organType) {
        this.organType = organType;
    }

    public String getTransAccoutStatusName() {
        return transAccoutStatusName;
    }

    public void setTransAccoutStatusName(String transAccoutStatusName) {
        this.transAccoutStatusName = transAccoutStatusName;
    }
}
