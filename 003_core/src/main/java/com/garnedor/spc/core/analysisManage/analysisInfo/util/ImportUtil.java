/*
 * Copies one imported template row into an AnalysisDataSource. buildFieldMap pairs each header
 * position with the getVariableFileName of the visible variable whose name equals that header.
 * setFieldValues then takes the row's string at each mapped position and writes it, by reflection,
 * into the AnalysisDataSource field of that name. The map depends only on the headers and the
 * variables, so one map can serve many rows.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.util;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.util.ReflectionUtils;

/**
 * 导入工具类
 */
public class ImportUtil {

    /**
     * 构建模板列与数据源字段之间的映射关系
     *
     * @param visibleVariables 可见的过程变量列表
     * @param templateAliases  模板中是别名的字符串列表
     * @return 返回模板列与数据源字段之间的映射关系
     */
    public static Map<Integer, String> buildFieldMap(List<ProcessVariableEntity> visibleVariables, List<String> templateAliases) {
        // 对 `visibleVariables` 按 `variableId` 排序
        List<ProcessVariableEntity> sortedVariables = visibleVariables.stream()
                .sorted(Comparator.comparing(ProcessVariableEntity::getVariableId))
                .collect(Collectors.toList());

        // 构建映射
        Map<Integer, String> fieldMap = new HashMap<>();
        for (int i = 0; i < templateAliases.size(); i++) {
            String templateAlias = templateAliases.get(i);
            // Variables are sorted by variableId, so if two share a name the one with the smaller
            // id wins. Example: headers [A, B, C] with variables A→x and C→z give {0=x, 2=z}.
            for (ProcessVariableEntity variable : sortedVariables) {
                // 比较 模板显示项名称 和 变量名称
                if (variable.getVariableName().equals(templateAlias)) {
                    fieldMap.put(i, variable.getVariableFileName());
                    break;
                }
            }
        }

        return fieldMap;
    }

    /**
     * 通过反射给数据源字段直接赋值
     *
     * @param entity         分析数据源实体对象，方法会直接修改此对象的字段值。
     * @param fieldMap       模板列与数据源字段之间的映射关系
     * @param templateValues 从模板中提取到的值组成的列表
     */
    public static void setFieldValues(AnalysisDataSource entity, Map<Integer, String> fieldMap, List<String> templateValues) {
        for (Map.Entry<Integer, String> entry : fieldMap.entrySet()) {
            int valueIndex = entry.getKey();
            String fieldName = entry.getValue();
            // Positions past the end of a short row are skipped: {0=x, 2=z} with values [1, 2]
            // sets only x.
            if (valueIndex < templateValues.size()) {
                String value = templateValues.get(valueIndex);
                // 使用反射来设置值
                Field field = ReflectionUtils.findField(AnalysisDataSource.class, fieldName);
                if (field != null) {
                    ReflectionUtils.makeAccessible(field);
                    // Assigns the raw String, so the target field must accept a String value.
                    ReflectionUtils.setField(field, entity, value);
                }
            }
        }
    }


}
