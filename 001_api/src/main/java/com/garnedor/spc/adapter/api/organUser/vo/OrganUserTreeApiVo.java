/*
 * Describes one node of a lazily loaded organization-user tree, with the node type itself and a
 * Long key passed as the generic arguments of its base tree definition. Display fields are held
 * here through plain getters and setters. The account status is paired with a second field that
 * receives its translated label.
 */
package com.garnedor.spc.adapter.api.organUser.vo;

import com.garnedor.hussar.common.treemodel.AbstractNoIconHussarLazyTreeDefinition;
import com.garnedor.hussar.support.transdict.core.anno.Trans;

/**
 * @Description: 组织用户懒加载树节点
 */
public class OrganUserTreeApiVo  extends AbstractNoIconHussarLazyTreeDefinition<OrganUserTreeApiVo, Long> {

    /**
     * 节点编码
     */
    private String code;

    /**
     * 节点类型
     */
    private String types;

    /**
     * 子节点人数
     */
    private Integer userCount;

    /**
     * 树节点上的图标
     */
    private String icon;

    /**
     * Looks up the account_state dictionary under TranslateDict by value and type and writes the
     * label into transAccoutStatusName, so that field's name must stay matched with this refs
     * string.
     */
    @Trans(type = "field_trans", namespace = "TranslateDict", key = "account_state",queryFields = {"value","type"},refs = "transAccoutStatusName#label")
    private String accountStatus;
    /**
     * Receives the dictionary label for accountStatus through the translation above.
     */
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

    /**
     * An Integer, so it stays null until set rather than defaulting to zero.
     */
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
