/*
 * Reads and writes SPC run-parameter configuration, with a cache of per-key trees in front of the
 * SPC_BASE_CONFIG table. A read checks the cache under SPC_CONFIG_PREFIX plus the key. On a miss
 * it queries the mapper, builds a one-level tree from the matching item and its direct children,
 * and caches that tree. A write saves the rows, then rebuilds the cache entry for each written key
 * and for every ancestor up the parentId chain, so parent entries whose child lists hold the
 * changed values are refreshed too.
 */
package com.garnedor.spc.core.common.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.common.exception.BaseException;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.core.util.ToolUtil;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.common.dao.SpcBaseConfigMapper;
import com.garnedor.spc.core.common.model.SPCCommonConstant;
import com.garnedor.spc.core.common.model.SpcBaseConfig;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * spc运行参数配置服务实现类
 * </p>
 */
@Service
public class SpcBaseConfigServiceImpl extends HussarServiceImpl<SpcBaseConfigMapper, SpcBaseConfig> implements
        ISpcBaseConfigService {

    /**
     * spc运行参数配置mapper层类
     */
    @Resource
    private SpcBaseConfigMapper spcBaseConfigMapper;


    @Override
    public SpcBaseConfigVo getSpcBaseConfigByKey(String configKey) {
        // An empty key returns null without touching the cache or the database.
        if (StringUtil.isEmpty(configKey)) {
            return null;
        }
        // A cached tree is returned as it is. A miss falls through to the database, and a key with
        // no rows goes to the database on every call because nothing is cached for it.
        SpcBaseConfigVo configVo = DefaultCacheUtil.get(SPCCommonConstant.SPC_CONFIG_PREFIX + configKey, SpcBaseConfigVo.class);
        if (configVo != null){
            return configVo;
        }
        return getInfoAndPutToRedis(configKey);
    }
    private SpcBaseConfigVo getInfoAndPutToRedis(String configKey) {
        // makeBaseConfigTree splits these rows into the row whose key equals configKey and the
        // rows whose parentId is that row's id; any other rows are dropped.
        List<SpcBaseConfig> configList = spcBaseConfigMapper.selectByConfigKey(configKey);
        if (CollectionUtil.isEmpty(configList)) {
            return null;
        }
        SpcBaseConfigVo configVo = makeBaseConfigTree(configList, configKey);
        DefaultCacheUtil.put(SPCCommonConstant.SPC_CONFIG_PREFIX + configKey, configVo);
        return configVo;
    }
    /**
     * Does the same rebuild as getInfoAndPutToRedis, then recurses on the parent's key. Updating a
     * leaf therefore refreshes the leaf's entry, its parent's entry, and so on up to a row with no
     * parentId.
     */
    private void getInfoAndPutToRedisAndParent(String configKey) {
        List<SpcBaseConfig> configList = spcBaseConfigMapper.selectByConfigKey(configKey);
        if (CollectionUtil.isEmpty(configList)) {
            return;
        }
        SpcBaseConfigVo configVo = makeBaseConfigTree(configList, configKey);
        DefaultCacheUtil.put(SPCCommonConstant.SPC_CONFIG_PREFIX + configKey, configVo);
        //查自己的父节点
        Long parentId = configVo.getParentId();
        if (parentId != null) {
            SpcBaseConfig parentConfig = spcBaseConfigMapper.selectById(parentId);
            getInfoAndPutToRedisAndParent(parentConfig.getConfigKey());
        }
    }
    private SpcBaseConfigVo makeBaseConfigTree(List<SpcBaseConfig> configList,String configKey) {

        // Converts the rows into view objects. The first one whose key equals configKey becomes
        // the root, so later rows with the same key are ignored.
        List<SpcBaseConfigVo> allVos = BeanUtil.copyProperties(configList, SpcBaseConfigVo.class);
        List<SpcBaseConfigVo> matched = allVos.stream().filter(vo ->
                configKey.equals(vo.getConfigKey())
        ).collect(Collectors.toList());
        //找到配置
        SpcBaseConfigVo rootVo = matched.get(0);
        //找父id下的所有子
        Long rootId = rootVo.getId();
        List<SpcBaseConfigVo> childList = allVos.stream().filter(vo ->
                vo.getParentId() != null
                        && rootId.equals(vo.getParentId())
        ).collect(Collectors.toList());
        // When there are no children, childList is left unset rather than set to an empty list.
        if (CollectionUtil.isNotEmpty(childList)) {
            rootVo.setChildList(childList);
        }
        return rootVo;
    }
    @Override
    public List<SpcBaseConfigVo> getSpcBaseConfigByParentKey(String parentKey) {
        // Returns only the direct children of the cached root, one level deep.
        SpcBaseConfigVo configVo = getSpcBaseConfigByKey(parentKey);
        return configVo.getChildList();
    }


    @Override
    public boolean updateConfigValue(String configValue, String configKey) {
        if (StringUtil.isEmpty(configKey)) {
            return false;
        }
        // Matches rows by exact key. If several rows match, only the first is updated; if none
        // match, a new row with just the key and value is inserted.
        List<SpcBaseConfig> configList = spcBaseConfigMapper.selectList(new LambdaQueryWrapper<SpcBaseConfig>().eq(SpcBaseConfig::getConfigKey, configKey));
        SpcBaseConfig config = null;
        if (CollectionUtil.isNotEmpty(configList)) {
            config = configList.get(0);
        } else {
            config = new SpcBaseConfig();
            config.setConfigKey(configKey);
        }
        config.setConfigValue(configValue);
        this.saveOrUpdate(config);
        // The refresh runs after the save so that the rebuilt cache entry reads the new value from
        // the database.
        getInfoAndPutToRedisAndParent(configKey);
        return true;
    }

    @Override
    @Transactional
    public Boolean updateConfigBatch(List<SpcBaseConfig> configList) {
        // Every row in the batch gets the same timestamp and editor id before the single batch
        // save.
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = BaseSecurityUtil.getUser();
        for (SpcBaseConfig baseConfig : configList) {
            baseConfig.setLastEditor( user.getId());
            baseConfig.setLastTime(date);
        }
        boolean saved = saveOrUpdateBatch(configList);
        // The refresh runs for each row inside the transaction, after the batch save, so it reads
        // the just-saved values. Rows that share a parent cause that parent's entry to be rebuilt
        // once per row.
        configList.forEach(baseConfig -> {
            getInfoAndPutToRedisAndParent(baseConfig.getConfigKey());
        });
        return saved;
    }

    @Override
    @Transactional
    public Boolean updateBatchSecurity(List<SpcBaseConfig> configList) {
        // Unlike updateConfigBatch, this rejects an empty list with a BaseException before
        // delegating.
        if (ToolUtil.isEmpty(configList)) {
            throw new BaseException("未传入安全配置信息");
        }
        return updateConfigBatch(configList);
    }

    /**
     * Flattens a view-object tree depth-first into entity copies, adding each parent before its
     * children to allConfigs.
     */
    private void collectConfigs(SpcBaseConfigVo configVo, List<SpcBaseConfig> allConfigs) {
        SpcBaseConfig baseConfig = BeanUtil.copyProperties(configVo, SpcBaseConfig.class);
        allConfigs.add(baseConfig);
        if (ToolUtil.isNotEmpty(configVo.getChildList())) {
            for (SpcBaseConfigVo child : configVo.getChildList()) {
                collectConfigs(child, allConfigs);
            }
        }
    }
}
