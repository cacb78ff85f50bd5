/*
 * Keeps the system's base settings in two stores: process-variable rows, handled through
 * IProcessVariableService, and key/value rows, handled through ISpcBaseConfigService. save writes
 * both inside one Spring transaction and marks it for rollback when any step throws. formQuery
 * reads both back and turns the stored name keys into display text with LangeTransactionUtil. It
 * builds the project label part by calling getProjectLabelConfig. The field list methods return
 * the variables whose string flag column equals "1".
 */
package com.garnedor.spc.core.baseManage.baseConfig.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.core.baseManage.baseConfig.dto.BaseConfigDto;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IBaseConfigService;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.baseManage.baseConfig.vo.BaseConfigVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProcessVariableVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProjectLabelConfigVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.UpdateCron;
import com.garnedor.spc.core.common.model.SpcBaseConfig;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.dataPool.dao.DataPoolDataMapper;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class BaseConfigServiceImpl implements IBaseConfigService {

    /**
     * Reads and writes the process-variable definitions that save and the list queries work on.
     */
    @Autowired
    private IProcessVariableService processVariableService;
    /**
     * Gives access to the key/value config rows, for example update_cron and decimal_num, that
     * save rewrites in one batch and the query methods read one key at a time.
     */
    @Autowired
    private ISpcBaseConfigService spcBaseConfigService;
    @Autowired
    private DataPoolDataMapper dataPoolDataMapper;
    @Resource
    private ILangApiService langApiService;

    /**
     * The catch block swallows every exception, so the transactional proxy never sees one. The
     * explicit setRollbackOnly is what undoes the variable rows already written when a later step
     * fails. Without it they would commit even though the method returns false.
     */
    @Override
    @Transactional
    public Boolean save(BaseConfigDto baseConfigDto) {
        boolean isSuccess = false;
        try {
            List<ProcessVariableVo> processVariableVoList = baseConfigDto.getProcessVariableList();
            List<ProcessVariableEntity> processVariableEntityList = HussarUtils.copyProperties(processVariableVoList, ProcessVariableEntity.class);
            // Every row records the current user as last editor. Only rows without a variableId
            // get a creator, and saveOrUpdateBatch inserts those rows instead of updating them.
            SecurityUser securityUser = BaseSecurityUtil.getUser();
            processVariableEntityList.stream().forEach(processVariableEntity -> {
                processVariableEntity.setLastEditor(securityUser.getUserId());
                if (processVariableEntity.getVariableId() == null) {
                    processVariableEntity.setCreator(securityUser.getUserId());
                }
                // List position sets the stored column name, counting from 1, so the third entry
                // becomes "field3". Reordering the incoming list therefore renames fields. indexOf
                // gives the position of the first element equal to this one.
                int index = processVariableEntityList.indexOf(processVariableEntity) + 1;
                processVariableEntity.setVariableFileName("field"+index);
            });
            // MyBatis-Plus decides insert or update for each row by its id. A false result skips
            // every config update below.
            isSuccess = processVariableService.saveOrUpdateBatch(processVariableEntityList);
            if (!isSuccess) {
                return false;
            }

            // Every config row is loaded, changed in memory and written back in one batch at the
            // end. Only keys that already exist in the table can change, and no new rows are
            // created.
            List<SpcBaseConfig> spcBaseConfigList = spcBaseConfigService.list();
            String updateCronStr;
            UpdateCron updateCron = baseConfigDto.getUpdateCron();
            // A structured UpdateCron with num set takes precedence and is stored as JSON.
            // Otherwise the raw updateCronStr is used. If the result is empty, the stored
            // update_cron stays as it is.
            if (updateCron != null && updateCron.getNum() != null) {
                updateCronStr = JSONObject.toJSONString(updateCron);
            } else {
                updateCronStr = baseConfigDto.getUpdateCronStr();
            }
            if (HussarUtils.isNotEmpty(updateCronStr)) {
                spcBaseConfigList.forEach(spcBaseConfig -> {
                    if ("update_cron".equals(spcBaseConfig.getConfigKey())) {
                        spcBaseConfig.setConfigValue(updateCronStr);
                    }
                });
            }
            // This block and the other "Label" blocks overwrite a value only when the dto field is
            // non-empty. Blank input therefore keeps the stored decimal places, sub-group size or
            // label.
            if (HussarUtils.isNotEmpty(baseConfigDto.getDecimalNum())) {
                spcBaseConfigList.forEach(spcBaseConfig -> {
                    if ("decimal_num".equals(spcBaseConfig.getConfigKey())) {
                        spcBaseConfig.setConfigValue(baseConfigDto.getDecimalNum());
                    }
                });
            }
            if (HussarUtils.isNotEmpty(baseConfigDto.getVirtualSubGroupSize())) {
                spcBaseConfigList.forEach(spcBaseConfig -> {
                    if ("virtual_sub_group_size".equals(spcBaseConfig.getConfigKey())) {
                        spcBaseConfig.setConfigValue(baseConfigDto.getVirtualSubGroupSize());
                    }
                });
            }
            if (HussarUtils.isNotEmpty(baseConfigDto.getControlProjectIdLabel())) {
                spcBaseConfigList.forEach(spcBaseConfig -> {
                    if ("control_project_id".equals(spcBaseConfig.getConfigKey())) {
                        spcBaseConfig.setConfigValue(baseConfigDto.getControlProjectIdLabel());
                    }
                });
            }
            // The key fields are written without an emptiness check. A null or empty key in the
            // dto clears the stored control_project_id_key, and the same holds for the two key
            // blocks below.
            spcBaseConfigList.forEach(spcBaseConfig -> {
                if ("control_project_id_key".equals(spcBaseConfig.getConfigKey())) {
                    spcBaseConfig.setConfigValue(baseConfigDto.getControlProjectIdKey());
                }
            });
            if (HussarUtils.isNotEmpty(baseConfigDto.getControlProjectNameLabel())) {
                spcBaseConfigList.forEach(spcBaseConfig -> {
                    if ("control_project_name".equals(spcBaseConfig.getConfigKey())) {
                        spcBaseConfig.setConfigValue(baseConfigDto.getControlProjectNameLabel());
                    }
                });
            }
            spcBaseConfigList.forEach(spcBaseConfig -> {
                if ("control_project_name_key".equals(spcBaseConfig.getConfigKey())) {
                    spcBaseConfig.setConfigValue(baseConfigDto.getControlProjectNameKey());
                }
            });
            if (HussarUtils.isNotEmpty(baseConfigDto.getProjectTypeNameLabel())) {
                spcBaseConfigList.forEach(spcBaseConfig -> {
                    if ("project_type_name".equals(spcBaseConfig.getConfigKey())) {
                        spcBaseConfig.setConfigValue(baseConfigDto.getProjectTypeNameLabel());
                    }
                });
            }
            spcBaseConfigList.forEach(spcBaseConfig -> {
                if ("project_type_name_key".equals(spcBaseConfig.getConfigKey())) {
                    spcBaseConfig.setConfigValue(baseConfigDto.getProjectTypeNameKey());
                }
            });
            // The outcome of the batch update becomes the method's result.
            isSuccess = spcBaseConfigService.updateConfigBatch(spcBaseConfigList);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            // The method is @Transactional, so a current transaction exists to mark. The rollback
            // covers the variable rows and the config rows together.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
        return isSuccess;
    }
    @Override
    public BaseConfigVo formQuery() {
        // Loads all variables regardless of isShow, then fills variableName from the translation
        // of variableNameKey.
        List<ProcessVariableEntity> processVariableList = processVariableService.list();
        List<ProcessVariableVo> processVariableVoList = HussarUtils.copyProperties(processVariableList, ProcessVariableVo.class);
        LangeTransactionUtil.transactionList(processVariableVoList,ProcessVariableVo::getVariableNameKey,ProcessVariableVo::setVariableName);
        BaseConfigVo baseConfigVo = new BaseConfigVo();
        baseConfigVo.setProcessVariableVoList(processVariableVoList);
        SpcBaseConfigVo updateCronConfig = spcBaseConfigService.getSpcBaseConfigByKey("update_cron");
        // These three reads use the returned config object without a check, so the update_cron,
        // decimal_num and virtual_sub_group_size rows must exist. getProjectLabelConfig instead
        // checks each of its rows.
        UpdateCron updateCron =  JSONObject.parseObject(updateCronConfig.getConfigValue(), UpdateCron.class);
        baseConfigVo.setUpdateCron(updateCron);
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        baseConfigVo.setDecimalNum(decimalNumConfig.getConfigValue());
        SpcBaseConfigVo virtualSubGroupSizeConfig = spcBaseConfigService.getSpcBaseConfigByKey("virtual_sub_group_size");
        baseConfigVo.setVirtualSubGroupSize(virtualSubGroupSizeConfig.getConfigValue());
        // The stored labels and their keys are copied first. The translations below then replace
        // each label with the text looked up by its key.
        ProjectLabelConfigVo projectLabelConfigVo = getProjectLabelConfig();
        baseConfigVo.setControlProjectId(projectLabelConfigVo.getControlProjectId());
        baseConfigVo.setControlProjectName(projectLabelConfigVo.getControlProjectName());
        baseConfigVo.setProjectTypeName(projectLabelConfigVo.getProjectTypeName());
        baseConfigVo.setControlProjectIdKey(projectLabelConfigVo.getControlProjectIdKey());
        baseConfigVo.setControlProjectNameKey(projectLabelConfigVo.getControlProjectNameKey());
        baseConfigVo.setProjectTypeNameKey(projectLabelConfigVo.getProjectTypeNameKey());
        // The single vo is wrapped in a list to fit the list-based helper, with the key getter and
        // the label setter passed for each of the three pairs.
        LangeTransactionUtil.transactionList(Collections.singletonList(baseConfigVo),BaseConfigVo::getControlProjectIdKey,BaseConfigVo::setControlProjectId);
        LangeTransactionUtil.transactionList(Collections.singletonList(baseConfigVo),BaseConfigVo::getControlProjectNameKey,BaseConfigVo::setControlProjectName);
        LangeTransactionUtil.transactionList(Collections.singletonList(baseConfigVo),BaseConfigVo::getProjectTypeNameKey,BaseConfigVo::setProjectTypeName);
        return baseConfigVo;
    }

    /**
     * Ignores the dto and returns the same list as filedShortList.
     */
    @Override
    public List<ProcessVariableVo> filedList(BaseConfigDto baseConfigDto)  {
        return filedShortList();
    }
    @Override
    public List<ProcessVariableVo> filedShortList() {
        LambdaQueryWrapper<ProcessVariableEntity> queryWrapper = new LambdaQueryWrapper<>();
        // isShow is compared as the string "1". With no matching rows the method returns a new
        // empty list rather than the copy result.
        queryWrapper.eq(ProcessVariableEntity::getIsShow,"1");
        List<ProcessVariableEntity> processVariableList = processVariableService.list(queryWrapper);
        if (CollectionUtil.isEmpty(processVariableList)) {
            return new ArrayList<>();
        } else {
            return  HussarUtils.copyProperties(processVariableList, ProcessVariableVo.class);
        }
    }

    @Override
    public List<ProcessVariableVo> analysisInfoFiledList(BaseConfigDto baseConfigDto) {
        LambdaQueryWrapper<ProcessVariableEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Same shape as filedShortList, but filters on the isControlShow flag, so the two lists
        // can differ.
        queryWrapper.eq(ProcessVariableEntity::getIsControlShow,"1");
        List<ProcessVariableEntity> processVariableList = processVariableService.list(queryWrapper);
        if (CollectionUtil.isEmpty(processVariableList)) {
            return new ArrayList<>();
        } else {
            return  HussarUtils.copyProperties(processVariableList, ProcessVariableVo.class);
        }
    }

    /**
     * Reads one String field, chosen by name, from each DataPoolDataEntity by reflection and
     * removes duplicates, keeping first-seen order. For example, values A, B, A give [A, B], and
     * an empty input gives an empty list. An unknown field name is rethrown as RuntimeException,
     * and a non-String field fails at the cast.
     */
    private List<String> getFieldValues(List<DataPoolDataEntity> dataPoolDataList, String fieldName) {
        Class<DataPoolDataEntity> clazz = DataPoolDataEntity.class;
        List<String> fieldValuesList = new ArrayList<>();
        try {
            Field field = clazz.getDeclaredField(fieldName);
            for (DataPoolDataEntity dataPoolDataEntity : dataPoolDataList) {
                field.setAccessible(true);
                String fieldValue = (String) field.get(dataPoolDataEntity);
                fieldValuesList.add(fieldValue);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (CollectionUtil.isNotEmpty(fieldValuesList)) {
            return fieldValuesList.stream().distinct().collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the six label and key rows one at a time. A missing row leaves its field null instead
     * of failing, and formQuery relies on this when it copies the values.
     */
    @Override
    public ProjectLabelConfigVo getProjectLabelConfig() {
        ProjectLabelConfigVo projectLabelConfig = new ProjectLabelConfigVo();
        SpcBaseConfigVo projectTypeConfig =spcBaseConfigService.getSpcBaseConfigByKey("project_type_name");
        if(HussarUtils.isNotEmpty(projectTypeConfig)) {
            projectLabelConfig.setProjectTypeName(projectTypeConfig.getConfigValue());
        }
        SpcBaseConfigVo controlProjectIdConfig = spcBaseConfigService.getSpcBaseConfigByKey("control_project_id");
        if(HussarUtils.isNotEmpty(controlProjectIdConfig)) {
            projectLabelConfig.setControlProjectId(controlProjectIdConfig.getConfigValue());
        }
        SpcBaseConfigVo controlProjectNameConfig = spcBaseConfigService.getSpcBaseConfigByKey("control_project_name");
        if(HussarUtils.isNotEmpty(controlProjectNameConfig)) {
            projectLabelConfig.setControlProjectName(controlProjectNameConfig.getConfigValue());
        }
        SpcBaseConfigVo controlProjectNameKeyConfig = spcBaseConfigService.getSpcBaseConfigByKey("control_project_name_key");
        if(HussarUtils.isNotEmpty(controlProjectNameKeyConfig)) {
            projectLabelConfig.setControlProjectNameKey(controlProjectNameKeyConfig.getConfigValue());
        }
        SpcBaseConfigVo controlProjectIdKeyConfig = spcBaseConfigService.getSpcBaseConfigByKey("control_project_id_key");
        if(HussarUtils.isNotEmpty(controlProjectIdKeyConfig)) {
            projectLabelConfig.setControlProjectIdKey(controlProjectIdKeyConfig.getConfigValue());
        }
        SpcBaseConfigVo projectTypeNameKeyConfig = spcBaseConfigService.getSpcBaseConfigByKey("project_type_name_key");
        if(HussarUtils.isNotEmpty(projectTypeNameKeyConfig)) {
            projectLabelConfig.setProjectTypeNameKey(projectTypeNameKeyConfig.getConfigValue());
        }
        return projectLabelConfig;
    }
}
