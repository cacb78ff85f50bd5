/*
 * Registers the Pattern implementations found through ServiceLoader once, at class load, under
 * names built from their simple class names, and runs them over one set of analysis nodes. analyze
 * keeps only the DTO's pattern entities whose names match a registered key. For each match it asks
 * the instance for an AbnormalAnalysis through getAnalysis, runs it over the nodes and records the
 * event count under the entity's name. Subclasses supply getAnalysis and can read and check their
 * settings with getParam and checkPositiveNumber. The registry cannot be changed after loading, so
 * a parallel run reads it without locking.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis;

import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AbnormalAnalysis;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity.PatternEntity;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity.PatternParam;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 模式抽象类 - 提供模式实例的缓存和工具方法
 */
public abstract class Pattern {

    // 模式映射表 - 在static块中初始化，类加载时执行一次
    private static final Map<String, Pattern> PATTERN_MAP;

    // ==================== 静态初始化块 ====================

    static {
        // 初始化阶段使用局部变量，确保线程安全
        Map<String, Pattern> tempMap = new ConcurrentHashMap<>();

        // 初始化阶段创建一个Loader
        ServiceLoader<Pattern> serviceLoader = ServiceLoader.load(Pattern.class);

        // Providers are created one by one as the loop advances; when two classes map to the same
        // name, the first one the loader yields is kept and later ones are dropped.
        for (Pattern pattern : serviceLoader) {
            String patternName = extractPatternName(pattern.getClass());
            if (patternName != null && !tempMap.containsKey(patternName)) {
                tempMap.put(patternName, pattern);
            }
        }

        // 转换为不可变映射
        PATTERN_MAP = Collections.unmodifiableMap(tempMap);
    }

    /**
     * 从类名提取模式名称
     * 如: Pattern1 -> pattern1，后缀不是数字时返回null
     */
    private static String extractPatternName(Class<?> clazz) {
        // getSimpleName ignores the package, so classes named Pattern3 in different packages
        // produce the same key.
        String className = clazz.getSimpleName();

        if (className.startsWith("Pattern") && className.length() > 7) {
            try {
                String numStr = className.substring(7);
                // Only rejects suffixes that are not an int: "Pattern12" gives "pattern12", while
                // "PatternA" or a suffix too large for an int such as "Pattern99999999999" throws
                // here and yields null, so that provider is not registered.
                Integer.parseInt(numStr); // 验证是否为数字
                return "pattern" + numStr.toLowerCase();
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }


    }

    /**
     * 获取异常分析实例（由子类实现）
     */
    public abstract AbnormalAnalysis getAnalysis(AbnormalPatternDto dto);


    // ==================== 工具方法 ====================

    /**
     * 验证正数参数（子类可使用）
     * 
     * @param numStr 数字字符串
     * @param isInteger 是否要求整数：true-必须是整数，false-小数或整数都可以
     * @return 是否有效
     */
    protected boolean checkPositiveNumber(String numStr, boolean isInteger) {
        if (numStr == null || numStr.trim().isEmpty()) {
            return false;
        }
        
        try {
            double value = Double.parseDouble(numStr);
            // Zero and negatives fail, so "-2" returns false, and "0.5" passes only when isInteger
            // is false.
            if (value <= 0) {
                return false;
            }
            
            // 如果要求整数，检查是否为整数
            if (isInteger) {
                // A whole-number check on the parsed double, so "3.0" counts as an integer while
                // "3.5" does not.
                return value % 1 == 0;
            }
            
            return true;
            
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 获取参数值（供子类使用）
     */
    protected String getParam(AbnormalPatternDto dto, String patternName, String paramName, String defaultValue) {
        if (dto == null || dto.getPatternList() == null) {
            return defaultValue;
        }

        // Searches every entity whose name equals patternName, not just the first, and takes the
        // first parameter named paramName across them; a missing entity, a missing parameter or a
        // null value all fall back to defaultValue, and a found value is returned through
        // toString.
        return dto.getPatternList().stream()
                .filter(pattern -> Objects.equals(patternName, pattern.getName()))
                .flatMap(pattern -> {
                    List<PatternParam> params = pattern.getParams();
                    return params != null ? params.stream() : Stream.empty();
                })
                .filter(param -> Objects.equals(paramName, param.getName()))
                .findFirst()
                .map(param -> {
                    Object paramValue = param.getValue();
                    return paramValue != null ? paramValue.toString() : defaultValue;
                })
                .orElse(defaultValue);
    }


    // ==================== 分析方法 - 精简版 ====================

    /**
     * 批量分析模式中的所有异常 - 精简版
     *
     * @param dto DTO对象
     * @param nodes 分析节点列表
     * @return 模式名称到异常事件数量的映射 (key: 模式名称, value: 异常事件数量，分析失败为-1)
     */
    public static Map<String, Integer> analyze(AbnormalPatternDto dto, List<AnalysisNode> nodes) {
        // 1. 提前过滤无效模式，减少流操作
        List<PatternEntity> validPatterns = dto.getPatternList().stream()
                .filter(pattern -> PATTERN_MAP.containsKey(pattern.getName()))
                .collect(Collectors.toList());

        // 2. 构建流
        boolean useParallel = validPatterns.size() > 5 && nodes.size() > 1000;
        // Parallel streams are used only when both thresholds are exceeded, for example 6 patterns
        // over 1001 nodes; 5 patterns or exactly 1000 nodes run sequentially.
        Stream<PatternEntity> patternStream = useParallel ?
                validPatterns.stream().parallel() :
                validPatterns.stream();

        // 3. 使用LinkedHashMap保持顺序
        return patternStream.collect(Collectors.toMap(
                PatternEntity::getName,
                pattern -> {
                    try {
                        // Entities were already filtered to names present in the map, so this
                        // lookup returns a registered instance.
                        Pattern instance = PATTERN_MAP.get(pattern.getName());

                        AbnormalAnalysis analysis = instance.getAnalysis(dto);
                        analysis.analyze(nodes);
                        return analysis.getAbnormalEventCount();
                    } catch (Exception e) {
                        // Any exception from creating or running the analysis becomes -1 for that
                        // pattern, so the other patterns still produce their counts.
                        return -1;
                    }
                },
                (v1, v2) -> v1, // 冲突时保留第一个
                LinkedHashMap::new // 保持顺序
        ));
    }
}
