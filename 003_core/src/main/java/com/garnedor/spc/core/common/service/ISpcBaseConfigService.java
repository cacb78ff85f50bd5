package com.garnedor.spc.core.common.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.common.model.SpcBaseConfig;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;

import java.util.List;

/**
 * <p>
 * spc运行参数配置服务类
 * </p>
 */
public interface ISpcBaseConfigService extends HussarService<SpcBaseConfig> {

    /**
     * 根据配置项key查询
     *
     * @param configKey 配置项key
     * @return 返回spc运行参数实体类
     */
    SpcBaseConfigVo getSpcBaseConfigByKey(String configKey);

    /**
     * 根据父key查询共同配置项
     *
     * @param parentKey 父key
     * @return 返回共同配置项列表
     */
    List<SpcBaseConfigVo> getSpcBaseConfigByParentKey(String parentKey);

    /**
     * 根据key修改配置项的值
     *
     * @param configValue 配置项的值
     * @param configKey 配置项的key
     * @return 返回修改结果
     */
     boolean updateConfigValue(String configValue, String configKey);

    /**
     * 批量传入配置中心树 ,更新整个数的配置中心内容
     *
     * @param configList 配置项列表
     * @return 返回批量修改结果
     */
    Boolean updateConfigBatch(List<SpcBaseConfig> configList);

    /**
     * 批量更新安全配置信息
     *
     * @param configList 批量更新的安全配置信息
     * @return 返回批量修改安全信息的结果
     */
    Boolean updateBatchSecurity(List<SpcBaseConfig> configList);
}
