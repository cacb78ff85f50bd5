package com.garnedor.spc.core.common.model;

/**
 * <p>
 * SPC模块公用的常量类
 * </p>
 */
public interface SPCCommonConstant {

    /**
     * spc参数配置redis前缀
     */
    String SPC_CONFIG_PREFIX = "spc_config_prefix:";

    /**
     * spc默认数据更新时间
     */
    String UPDATE_CRON = "update_cron";

    /**
     * 计算保留小数位数
     */
    String DECIMAL_NUM = "decimal_num";

    /**
     * 虚子组大小
     */
    String VIRTUAL_SUB_GROUP_SIZE = "virtual_sub_group_size";

    /**
     * spc系统配置项目分类名称
     */
    String SPC_PROJECT_TYPE = "project_type_name";

    /**
     * spc系统配置项目分类名称key
     */
    String SPC_PROJECT_TYPE_KEY = "project_type_name_key";

    /**
     * spc系统配置项目id
     */
    String SPC_PROJECT_ID = "control_project_id";

    /**
     * spc系统配置项目id的key
     */
    String SPC_PROJECT_ID_KEY = "control_project_id_key";

    /**
     * spc系统配置项目名称
     */
    String SPC_PROJECT_NAME = "control_project_name";

    /**
     * spc系统配置项目名称key
     */
    String SPC_PROJECT_NAME_KEY = "control_project_name_key";

}
