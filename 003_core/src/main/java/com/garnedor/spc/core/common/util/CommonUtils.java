/*
 * Static helpers shared across the SPC core: id generation, one preconfigured Jackson ObjectMapper
 * behind every JSON helper, list grouping and transposing, number formatting and validation,
 * stack-trace capture, field lookup on data-pool entities and Chinese collation. The static block
 * configures objectMapper when the class loads, before any method can use it. JSON conversion
 * therefore reads and writes fields directly, ignores getters and setters, and writes Java time
 * values as text rather than timestamps. copyJsonVarToObject serialises an object, overlays input
 * fields through mergeJsonNodes and rebuilds the object. validateDataSourceColumnFormats gathers
 * every column error before throwing once.
 */
package com.garnedor.spc.core.common.util;

import com.baomidou.mybatisplus.core.incrementer.DefaultIdentifierGenerator;
import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 通用工具类
 */
public class CommonUtils {
    /**
     * id生成器
     */
    private static IdentifierGenerator identifierGenerator = new DefaultIdentifierGenerator();
    /**
     * json转换器
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();
    public static final char ESCAPE_CHAR = '/';

    static{
        // 注册 JavaTimeModule，支持 Java 8 日期时间 API
        objectMapper.registerModule(new JavaTimeModule());
        // 忽略 JSON 中未知的字段，不会抛出异常
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 禁用将日期序列化为时间戳，默认情况下日期会被序列化为时间戳
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // 配置 ObjectMapper 的可见性策略，ANY 表示所有字段（私有、公有等）都会被序列化和反序列化
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // With getters and setters hidden and all fields visible, JSON mirrors the declared
        // fields. Values computed only in getters are not written, and reading JSON sets fields
        // without running setter logic.
        objectMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
    }

    /**
     * 生成id
     * @param entity 实体对象
     * @return id
     */
    public static String generateAssignId(Object entity) {
        // The generator's numeric id is returned as its decimal string.
        return identifierGenerator.nextId(entity).toString();
    }

    /**
     * 平均分割并记录块编号
     * @param list 输入的BigDecimal列表
     * @param n 每组的元素个数（>0）
     * @return 分组后的Map，键为组编号（从1开始），值为该组元素列表
     * @throws IllegalArgumentException 如果n小于等于0
     */
    public static Map<Integer, List<BigDecimal>> groupEquallyWithIndex(List<BigDecimal> list, int n) {
        // 校验参数合法性
        if (n <= 0) {
            // Checked before the empty-list test, so n <= 0 throws even for a null or empty list.
            throw new IllegalArgumentException("每组大小n必须大于0，当前n=" + n);
        }
        if (list == null || list.isEmpty()) {
            return new LinkedHashMap<>(); // 空列表直接返回空Map
        }

        // 计算有效分组的总元素数（不足一组的丢弃）
        int totalSize = list.size();
        // Integer division drops the remainder. For 10 elements and n=3, validSize is 9, the
        // groups are {1:[e0..e2], 2:[e3..e5], 3:[e6..e8]}, and e9 is discarded.
        int validSize = (totalSize / n) * n;

        // 截取有效元素并初始化Map
        List<BigDecimal> validList = new ArrayList<>(list.subList(0, validSize));
        // LinkedHashMap keeps the group numbers in ascending insertion order.
        Map<Integer, List<BigDecimal>> groupedMap = new LinkedHashMap<>();

        // 遍历有效元素，按n个一组分割
        for (int i = 0; i < validList.size(); i += n) {
            // 组编号从1开始
            int groupIndex = (i / n) + 1;
            // 截取当前组的元素
            List<BigDecimal> currentGroup = validList.subList(i, i + n);
            // Each group is copied so it is independent of the input list.
            groupedMap.put(groupIndex, new ArrayList<>(currentGroup));
        }

        return groupedMap;
    }

    /**
     * 数组结构转换
     * @param valueList 待处理的二维列表
     * @return 处理后的二维列表
     */
    public static <T> List<List<T>> arrayStructureConversion(List<List<T>> valueList){
        // Transposes a rectangular matrix. After row-major flattening, row j column i sits at
        // index i + j*width. Example: [[1,2,3],[4,5,6]] gives width 3, height 2 and the result
        // [[1,4],[2,5],[3,6]]. Width comes from the first row, so every row needs that length, and
        // an empty outer list makes get(0) throw.
        List<T> totalValueList = valueList.stream().flatMap(Collection::stream).collect(Collectors.toList());
        List<List<T>> result = new ArrayList<>();
        int width = valueList.get(0).size();
        int height = valueList.size();
        for (int i = 0; i < width; i++) {
            List<T> data = new ArrayList<>();
            for (int j = 0; j < height; j++) {
                data.add(totalValueList.get(i+j*width));
            }
            result.add(data);
        }
        return result;
    }

    /**
     * 数字转字符串 0.000001 -> 0.000001 （如果数字是科学计数法表示，则转为普通字符串表示）
     * @param value 待转换的数字
     * @return 普通字符串表示，value为null时返回空字符串
     */
    public static String numberToString(Number value){
        if(value == null){
            return "";
        }
        // toPlainString avoids exponent notation, so 1E-6 is written as 0.000001.
        return Calc.getBigDecimal(value).toPlainString();
    }

    /**
     * 将元素对象中，存在json字符串中的数据赋值到vo对象中
     * @Param [jsonStr, vo]
     * @return 合并后的vo对象
     **/
    public static <T> T copyJsonVarToObject(String jsonStr, T vo) {
        // An empty JSON string or empty object returns the object unchanged.
        if (HussarUtils.isEmpty(jsonStr) || HussarUtils.isEmpty(vo)) {
            return vo;
        }
        try {
            // The object is round-tripped through a JSON tree so input fields can overlay its own.
            // treeToValue builds a new instance, so callers must use the returned value. On any
            // failure the message is printed to stderr and the original object is returned.
            String existingJson = objectMapper.writeValueAsString(vo);
            JsonNode existingNode = objectMapper.readTree(existingJson);
            JsonNode inputNode = objectMapper.readTree(jsonStr);
            JsonNode mergedNode = mergeJsonNodes(existingNode, inputNode);
            vo = objectMapper.treeToValue(mergedNode, (Class<T>) vo.getClass());
        }catch (Exception e){
            System.err.println("jsonStr: " + e.getMessage());
        }
        return vo;
    }

    /**
     * Each element of a top-level JSON array is re-serialised as its own JSON text: [{"a":1},"x"]
     * gives {"a":1} and "x" with its quotes kept. A non-array or unparsable input returns null,
     * not an empty list.
     */
    public static List<String> convertJsonToList(String jsonStr){
        try {
            List<String> jsonStringList = new ArrayList<>();
            JsonNode jsonNode = objectMapper.readTree(jsonStr);
            if(!jsonNode.isArray()){
                return null;
            }
            for(JsonNode node : jsonNode){
                jsonStringList.add(node.toString());
            }
            return jsonStringList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 合并两个json节点，input中的字段覆盖existing中的同名字段
     * @Param [existing, input]
     * @return com.fasterxml.jackson.databind.JsonNode
     **/
    private static JsonNode mergeJsonNodes(JsonNode existing, JsonNode input) {
        ObjectNode result = objectMapper.createObjectNode();
        // The merge is shallow and covers top-level fields only. Existing fields are copied first,
        // then same-named input fields replace them. A nested object in the input therefore
        // replaces the whole existing nested object.
        existing.fields().forEachRemaining(entry -> result.set(entry.getKey(), entry.getValue()));
        input.fields().forEachRemaining(entry -> result.set(entry.getKey(), entry.getValue()));
        return result;
    }

    /**
     * 排序，缺失值排在最前，其余按自然顺序排序
     * @param values 待排序的值
     * @param missing 缺失值
     * @return 排序结果
     */
    public static <T extends Comparable<T>> List<T> sortWithMissingFirst(Collection<? extends T> values, T missing) {
        // Example: values [5, -1, 2, -1] with missing -1 give [-1, 2, 5]. The missing value
        // appears at most once, so the result can be shorter than the input.
        if (HussarUtils.isEmpty(values)) {
            return new ArrayList<>();
        }

        List<T> nonMissingValues = values.stream()
                .filter(v -> !HussarUtils.equalsSafe(v, missing))
                .sorted(Comparator.naturalOrder())
                .collect(Collectors.toList());

        List<T> result = new ArrayList<>(values.size());
        if (values.contains(missing)) result.add(missing);
        result.addAll(nonMissingValues);
        return result;
    }

    /**
     * 校验数据源列值格式是否符合规则
     * @param list     数据源列值列表
     * @param valueMapper 值映射函数
     * @param mode        校验模式
     * @param <T>         数据源列值类型
     * @throws HussarException 校验失败时抛出异常
     */
    public static <T> void validateDataSourceColumnFormats(
            List<T> list,
            Function<T, String> valueMapper,
            NumberValidationMode mode) {
        List<String> errorItems = new ArrayList<>();
        // The loop keeps going after a failure so every bad column is reported. The position is
        // reported counting from 1.
        for (int colIndex = 0; colIndex < list.size(); colIndex++) {
            T item = list.get(colIndex);
            String value = valueMapper.apply(item);
            try {
                // 使用安全方法进行格式校验，同时利用结果进行符号检查
                BigDecimal bd = Calc.getBigDecimal(value);

                // 执行符号校验逻辑
                switch (mode) {
                    case NON_NEGATIVE:
                        if (bd.compareTo(BigDecimal.ZERO) < 0) {
                            throw new IllegalArgumentException("Negative number not allowed: " + value);
                        }
                        break;
                    case POSITIVE_ONLY:
                        if (bd.compareTo(BigDecimal.ZERO) <= 0) {
                            throw new IllegalArgumentException("Non-positive number not allowed: " + value);
                        }
                        break;
                    case ANY_NUMBER:
                        // 所有数字都允许
                        break;
                    // stripTrailingZeros lets 5.00 reach scale 0 and be accepted. 5.5 keeps scale
                    // 1 and is rejected, and 0 fails the sign test.
                    case POSITIVE_INTEGER_ONLY:
                        if(bd.compareTo(BigDecimal.ZERO) > 0 && bd.stripTrailingZeros().scale() <= 0){
                            // 正数且小数位为0
                            break;
                        } else {
                            throw new IllegalArgumentException("Non-positive-integer number not allowed: " + value);
                        }
                    default:
                        // AssertionError is an Error, not an Exception, so the catch below does
                        // not collect it and it propagates at once.
                        throw new AssertionError("Unhandled mode: " + mode);
                }
            } catch (Exception e) {
                // 列号从1开始计数
                int excelColNum = colIndex + 1;
                // 使用模板消息，确保列号被正确格式化
                String msg = LangeTransactionUtil.formatMessage(LangeTransactionEnum.DATA_SOURCE_ERROR, excelColNum);
                // Any Exception raised while parsing or checking the value adds one column message
                // here.
                errorItems.add(msg);
            }
        }
        String fullMessage = "";
        if(HussarUtils.isNotEmpty(errorItems)){
            // 构建前缀，错误项之间用换行连接
            String prefix = LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_ERRORS_PREFIX);
            // The message is the prefix, then each column error on its own line.
            fullMessage = prefix + "\n" + HussarUtils.join(errorItems, "\n");
            // 根据语言补齐最后一个错误的标点
            if (fullMessage.endsWith("；")) {
                // Only the last character of the whole message is adjusted: a full-width semicolon
                // becomes a full-width period, and an ASCII ';' becomes '.'.
                fullMessage = fullMessage.substring(0, fullMessage.length() - 1) + "。";
            } else if (fullMessage.endsWith(";")) {
                fullMessage = fullMessage.substring(0, fullMessage.length() - 1) + ".";
            }
            throw new HussarException(fullMessage);
        }
    }

    /**
     * 对对象转json
     * @param obj 传入对象
     * @return json
     */
    public static String toJson(Object obj) {
        if(obj == null){
            // Null yields the literal text null, and a serialisation failure yields {}.
            return "null";
        }
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }

    public static <T> String toJsonArray(List<T> list) {
        // A null or empty list, or a serialisation failure, all yield [].
        if (list == null || list.isEmpty()) {
            return "[]";
        }
        try {
            return objectMapper.writeValueAsString(list);
        } catch (JsonProcessingException e) {
            return "[]";
        }
    }

    public static String getStackTraceAsString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        // 限制长度，避免日志过长
        String stackTrace = sw.toString();
        // The stack text is cut to its first 10000 characters.
        int end = Math.min(stackTrace.length(), 10000);
        return stackTrace.substring(0, end);
    }

    public static String getFieldValue(DataPoolDataEntity source, String fieldName) {
        // Only detectTime and field1 to field10 map to getters. Any other name, or a null name,
        // returns null.
        if (fieldName == null) {
            return null;
        }
        switch (fieldName) {
            case "detectTime":
                return source.getDetectTime();
            case "field1":
                return source.getField1();
            case "field2":
                return source.getField2();
            case "field3":
                return source.getField3();
            case "field4":
                return source.getField4();
            case "field5":
                return source.getField5();
            case "field6":
                return source.getField6();
            case "field7":
                return source.getField7();
            case "field8":
                return source.getField8();
            case "field9":
                return source.getField9();
            case "field10":
                return source.getField10();
            default:
                return null;
        }
    }

    public static <T> Comparator<T> comparingByChineseNullsFirst(Function<T, String> keyExtractor) {
        Collator collator = Collator.getInstance(ULocale.SIMPLIFIED_CHINESE);
        // PRIMARY strength compares base characters only, ignoring case and accent differences.
        // nullsFirst handles null elements, not null keys returned by keyExtractor.
        collator.setStrength(Collator.PRIMARY);
        return Comparator.nullsFirst(Comparator.comparing(keyExtractor, collator));
    }
}
