package com.garnedor.spc.core.organUserRoleSelector.constant;

/**
 * 选组织选人员静态参数
 *
 */
public class OrganUserConstant {

    /**
     * 搜索结果类型标识0：组织
     */
    public static Integer RESULT_TYPE_ORGAN = 0;

    /**
     * 搜索结果类型标识1：用户
     */
    public static Integer RESULT_TYPE_USER = 1;

    /**
     * 搜索结果类型标识2：组织和用户
     */
    public static Integer RESULT_TYPE_ORGAN_USER = 2;

    /**
     * 组织
     */
    public static String TYPES_ORGAN = "1";

    /**
     * 用户
     */
    public static String TYPES_USER = "2";

    /**
     * 角色
     */
    public static String TYPES_ROLE = "3";

    /**
     * 用户
     */
    public static String TYPE_USER = "user";

    /**
     * 组织
     */
    public static String TYPE_ORGAN = "organ";

    /**
     * 角色
     */
    public static String TYPE_ROLE = "role";

    /**
     * 离职组织
     */
    public static String DIMISSION_DEPARTMENT_ID = "dimission_department_id";

}
