/*
 * Compares two instances of the same type field by field and turns each difference into a JsonItem
 * holding before and after display text for an operation log. Callers describe the fields with
 * FieldMapping objects built by the of, ofTime and ofWithSuffix factories, each pairing a label
 * with a getter and a formatter supplier. diff first compares both values through formatValue, and
 * only when those texts differ does it ask the mapping's supplier for a formatter, passing true,
 * and render both sides with it. The dictionary-backed formatters wrap their lookup data in a
 * LazyCache, so the list or map is fetched on the first changed value and reused for every later
 * call on the same formatter.
 */
package com.garnedor.spc.core.operatelog.util;

import com.garnedor.spc.core.operatelog.vo.ChangeValue;
import com.garnedor.spc.core.operatelog.vo.JsonItem;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 *
 * <p> 通用的对象比较记录 工具类
 *
 */
public class DiffUtil {

    /**
     * 显示固定值
     */
    public static final String DISPLAY_ABSENT = "无";
    /**
     * 时区
     */
    private static final ZoneId DEFAULT_ZONE = ZoneId.systemDefault();
    /**
     * 通用时间格式
     */
    public static final DateTimeFormatter FORMATTER= DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // 默认格式化方法
    private static final Function<Object, String> DEFAULT_FORMATTER = DiffUtil::formatValue;

    // 时间类格式化方法
    private static final Function<Object, String> DATE_FORMATTER = obj -> {
        // Null renders as the shared absent marker, matching formatValue, so a cleared time field
        // shows the same text as any other empty field.
        if (obj == null) return DISPLAY_ABSENT;
        // A java.util.Date carries no zone, so it is shifted to the JVM default zone before being
        // printed with the seconds-precision pattern, which drops milliseconds.
        if (obj instanceof Date) {
            return formatDateTime(toLocalDateTime((Date) obj), FORMATTER);
        }
        if (obj instanceof LocalDate) {
            // LocalDate 不含时分秒，只能按日期格式输出
            return formatDate((LocalDate) obj, DateTimeFormatter.ISO_LOCAL_DATE);
        }
        // A LocalDateTime is printed as is with the same pattern, with no zone conversion.
        if (obj instanceof LocalDateTime) {
            return formatDateTime((LocalDateTime) obj, FORMATTER);
        }
        // Other types, for example an already formatted string, fall through to the default
        // trim-and-blank rule.
        return formatValue(obj);
    };

    /**
     * 比较两个对象的差异并返回变更项列表
     *
     * @param before 变更前的对象
     * @param after 变更后的对象
     * @param fieldMappings 字段映射筛选范围
     * @param <T> 对象类型
     * @return 变更项列表
     */
    @SafeVarargs
    public static <T> List<JsonItem> diff(T before, T after, FieldMapping<T> ...fieldMappings) {
        // Items are appended in the order the mappings are passed, and an empty varargs array
        // yields an empty list. Each getter is applied to both objects, so how a null before or
        // after object is handled is up to the getter.
        List<JsonItem> result = new ArrayList<>();

        // 遍历所有字段映射
        for (FieldMapping<T> mapping : fieldMappings) {
            String fieldName = mapping.fieldName;
            Function<T, ?> getter = mapping.getter;
            Function<Boolean, Function<Object, String>> valueFormatterSupplier = mapping.valueFormatterSupplier;

            // 获取字段值
            Object beforeValue = getter.apply(before);
            Object afterValue = getter.apply(after);

            // 使用默认格式化方法
            String beforeDisplay = formatValue(beforeValue);
            String afterDisplay = formatValue(afterValue);

            // 比较默认格式化后的值
            if (!Objects.equals(beforeDisplay, afterDisplay)) {
                // 值不同，获取变更后的显示值
                Function<Object, String> valueFormatter = valueFormatterSupplier.apply(true);
                beforeDisplay = valueFormatter.apply(beforeValue);
                afterDisplay = valueFormatter.apply(afterValue);

                // 构建变更项
                ChangeValue changeValue = new ChangeValue();
                changeValue.setBeforeValue(beforeDisplay);
                changeValue.setAfterValue(afterDisplay);

                // The item key is the mapping's display label, and the item value wraps the two
                // rendered strings.
                JsonItem jsonItem = new JsonItem();
                jsonItem.setItemKey(fieldName);
                jsonItem.setItemValue(changeValue);

                result.add(jsonItem);
            }
        }

        return result;
    }

    /**
     * 创建无特殊格式的映射
     */
    public static <T> FieldMapping<T> of(String fieldName, Function<T, ?> getter) {
        // Uses the default formatter for both comparison and display, so the logged text is the
        // trimmed toString of each value.
        return new FieldMapping<>(fieldName, getter);
    }

    /**
     * 创建带特殊格式的映射
     */
    public static <T> FieldMapping<T> of(String fieldName, Function<T, ?> getter,
                                        Function<Boolean, Function<Object, String>> valueFormatterSupplier) {
        // The supplied function receives the changed flag and must return the formatter used to
        // render both sides of a changed field.
        return new FieldMapping<>(fieldName, getter, valueFormatterSupplier);
    }

    /**
     * 创建时间类型映射
     */
    public static <T> FieldMapping<T> ofTime(String fieldName, Function<T, ?> getter) {
        // The flag is ignored, and every changed value goes through DATE_FORMATTER.
        return new FieldMapping<>(fieldName, getter, isChanged -> DATE_FORMATTER);
    }

    /**
     * 创建带单位的数值映射
     */
    public static <T> FieldMapping<T> ofWithSuffix(String fieldName, Function<T, ?> getter, String suffix) {
        // Example: with suffix "%", 12.6 renders as "13%" because Math.round rounds the double
        // half up. Change detection compares the unrounded text, so a change from 12.3 to 12.4 is
        // still logged, shown as "12%" on both sides.
        return new FieldMapping<>(fieldName, getter, isChanged -> value -> {
            if (value == null) return DISPLAY_ABSENT;

            // 处理数字类型
            String formattedValue;
            if (value instanceof Number) {
                // 对于数字类型，先四舍五入为整数，再转为字符串
                formattedValue = String.valueOf(Math.round(((Number) value).doubleValue()));
            } else {
                // 非数字类型，直接转为字符串
                formattedValue = String.valueOf(value);
            }
            // Unlike formatValue, this path does not turn an empty non-number string into the
            // absent marker, so such a value renders as the suffix alone.
            return formattedValue + suffix;
        });
    }

    /**
     * 懒加载映射值（字符串键类型）
     *
     * @param dicListSupplier 懒加载的字典列表
     * @param keyExtractor Map键提取方法
     * @param valueExtractor Map值提取方法
     * @param <V> 元素类型
     * @return 格式化器
     */
    public static <V> Function<Boolean, Function<Object, String>> mapKeyStringFormatterLazy(
            Supplier<List<V>> dicListSupplier,
            Function<V, String> keyExtractor,
            Function<V, String> valueExtractor) {
        // The list becomes a key-to-label map only on the first changed lookup. Collectors.toMap
        // throws if two elements share a key or a label is null, and that failure surfaces from
        // diff, not from this call.
        return FormatterFactory.createStringKeyFormatter(dicListSupplier, keyExtractor, valueExtractor);
    }

    /**
     * 懒加载映射值（Long键类型）
     *
     * @param dicListSupplier 懒加载的字典列表
     * @param keyExtractor Map键提取方法
     * @param valueExtractor Map值提取方法
     * @param <V> 元素类型
     * @return 格式化器
     */
    public static <V> Function<Boolean, Function<Object, String>> mapKeyLongFormatterLazy(
            Supplier<List<V>> dicListSupplier,
            Function<V, Long> keyExtractor,
            Function<V, String> valueExtractor) {
        // Keys are matched as Long, so the formatter parses each value's text instead of looking
        // up the raw object. For example, an Integer 5 becomes key 5L.
        return FormatterFactory.createLongKeyFormatter(dicListSupplier, keyExtractor, valueExtractor);
    }

    /**
     * 懒加载Map格式化器（字符串键）
     *
     * @param mapSupplier 懒加载的字典供应器
     * @return 格式化方法函数
     */
    public static Function<Boolean, Function<Object, String>> stringMapFormatterLazy(Supplier<Map<String, String>> mapSupplier) {
        // The supplied map is fetched once per returned formatter and then reused, and values are
        // looked up by their String.valueOf text.
        return FormatterFactory.createMapFormatter(mapSupplier);
    }

    /**
     * 懒加载Map格式化器（Long键）
     *
     * @param mapSupplier 懒加载的字典供应器
     * @return 格式化方法函数
     */
    public static Function<Boolean, Function<Object, String>> longMapFormatterLazy(Supplier<Map<Long, String>> mapSupplier) {
        // Works like the string-key variant, but each value's text is parsed to Long before the
        // lookup.
        return FormatterFactory.createLongMapFormatter(mapSupplier);
    }

    /**
     * 默认值格式化
     */
    private static String formatValue(Object value) {
        // Shared default: null, or text that is blank after trimming, becomes the absent marker.
        // Otherwise the trimmed toString is returned.
        if (value == null) return DISPLAY_ABSENT;
        String strValue = value.toString().trim();

        // 针对非时间类型的默认处理
        return strValue.isEmpty() ? DISPLAY_ABSENT : strValue;
    }

    /**
     * 字段映射定义
     */
    public static class FieldMapping<T> {
        /**
         * Label written as the item key of a JsonItem when this field changes.
         */
        private final String fieldName;
        /**
         * Applied to the before and after objects in turn. Its result may be of any type and may
         * be null.
         */
        private final Function<T, ?> getter;
        /**
         * Given the changed flag, returns the formatter that produces the display text.
         */
        private final Function<Boolean, Function<Object, String>> valueFormatterSupplier;

        // 默认字段名和字段值获取，无特殊格式化
        private FieldMapping(String fieldName, Function<T, ?> getter) {
            // The default formatter ignores the flag, so the display text equals the comparison
            // text.
            this(fieldName, getter, isChanged -> DEFAULT_FORMATTER);
        }

        // 字段名、字段值获取和字段值格式化
        private FieldMapping(String fieldName, Function<T, ?> getter,
                             Function<Boolean, Function<Object, String>> valueFormatterSupplier) {
            this.fieldName = fieldName;
            this.getter = getter;
            this.valueFormatterSupplier = valueFormatterSupplier;
        }
    }

    /**
     * 懒加载缓存包装类
     */
    private static class LazyCache<T> {
        /**
         * Volatile flag for double-checked locking. The value is written before the flag, so a
         * thread that sees true also sees the value without taking the lock.
         */
        private volatile boolean initialized;
        private T value;
        private final Supplier<T> supplier;

        private LazyCache(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        private T get() {
            if (!initialized) {
                synchronized (this) {
                    if (!initialized) {
                        // If the supplier throws, the flag stays false and the next get retries. A
                        // null result is cached like any other value, and it makes all four
                        // formatters return the absent marker.
                        value = supplier.get();
                        initialized = true;
                    }
                }
            }
            return value;
        }

        private static <T> LazyCache<T> of(Supplier<T> supplier) {
            return new LazyCache<>(supplier);
        }
    }

    /**
     * 格式化器工厂类
     */
    private static class FormatterFactory {

        /**
         * 创建字符串键的懒加载格式化器
         */
        private static <V> Function<Boolean, Function<Object, String>> createStringKeyFormatter(
                Supplier<List<V>> dicListSupplier,
                Function<V, String> keyExtractor,
                Function<V, String> valueExtractor) {

            // 懒加载缓存
            LazyCache<Map<String, String>> mapCache = LazyCache.of(() ->
                    dicListSupplier.get().stream().collect(Collectors.toMap(keyExtractor, valueExtractor))
            );

            // Null values, and calls with the flag false, skip the dictionary and use the default
            // text. Otherwise the value's String.valueOf text is looked up, and an empty map or a
            // missing key gives the absent marker.
            return isChanged -> value -> {
                if (value == null || !isChanged) {
                    return formatValue(value);
                }
                // 检查字段值是否发生变化，只有发生变化时才查找字典值
                Map<String, String> map = mapCache.get();
                if (map == null || map.isEmpty()) return DISPLAY_ABSENT;
                return map.getOrDefault(String.valueOf(value), DISPLAY_ABSENT);
            };
        }

        /**
         * 创建Long键的懒加载格式化器
         */
        private static <V> Function<Boolean, Function<Object, String>> createLongKeyFormatter(
                Supplier<List<V>> dicListSupplier,
                Function<V, Long> keyExtractor,
                Function<V, String> valueExtractor) {

            // 懒加载转换器
            LazyCache<Map<Long, String>> dicMap = LazyCache.of(() ->
                    dicListSupplier.get().stream().collect(Collectors.toMap(keyExtractor, valueExtractor))
            );

            // Example: the Integer 5 and the string "5" both parse to 5L and find the same label,
            // while "5.0" or "abc" fail to parse and render as the absent marker.
            return isChanged -> value -> {
                if (value == null || !isChanged) {
                    return formatValue(value);
                }
                // 检查字段值是否发生变化，只有发生变化时才查找字典值
                Map<Long, String> map = dicMap.get();
                if (map == null || map.isEmpty()) return DISPLAY_ABSENT;
                try {
                    Long key = Long.valueOf(String.valueOf(value));
                    return map.getOrDefault(key, DISPLAY_ABSENT);
                } catch (NumberFormatException e) {
                    // 如果不能将值转换为Long，返回默认值
                    return DISPLAY_ABSENT;
                }
            };
        }

        /**
         * 创建通用Map格式化器（字符串键）
         */
        private static Function<Boolean, Function<Object, String>> createMapFormatter(
                Supplier<Map<String, String>> mapSupplier) {

            // 懒加载缓存
            LazyCache<Map<String, String>> cache = LazyCache.of(mapSupplier);

            // Only a null map is checked here. An empty map still reaches getOrDefault and so also
            // yields the absent marker.
            return isChanged -> value -> {
                if (value == null || !isChanged) return formatValue(value);

                Map<String, String> map = cache.get();
                if (map == null) return DISPLAY_ABSENT;

                return map.getOrDefault(String.valueOf(value), DISPLAY_ABSENT);
            };
        }

        /**
         * 创建通用Map格式化器（Long键）
         */
        private static Function<Boolean, Function<Object, String>> createLongMapFormatter(
                Supplier<Map<Long, String>> mapSupplier) {

            // 懒加载缓存
            LazyCache<Map<Long, String>> cache = LazyCache.of(mapSupplier);

            // Mirrors createLongKeyFormatter, but reads a ready map instead of building one from a
            // list.
            return isChanged -> value -> {
                if (value == null || !isChanged) return formatValue(value);

                Map<Long, String> map = cache.get();
                if (map == null) return DISPLAY_ABSENT;

                try {
                    Long key = Long.valueOf(String.valueOf(value));
                    return map.getOrDefault(key, DISPLAY_ABSENT);
                } catch (NumberFormatException e) {
                    return DISPLAY_ABSENT;
                }
            };
        }
    }

    /**
     * 将日期格式化为字符串
     *
     * @param dateTime LocalDateTime 对象
     * @param formatter 日期格式化器
     * @return 格式化后的日期时间字符串
     */
    public static String formatDateTime(LocalDateTime dateTime, DateTimeFormatter formatter) {
        // Null gives an empty string, not the absent marker. DATE_FORMATTER checks for null before
        // calling, so this path applies only to direct callers.
        if (dateTime == null) {
            return "";
        }
        return dateTime.format(formatter);
    }

    /**
     * 将日期格式化为字符串
     *
     * @param date LocalDate 对象
     * @param formatter 日期格式化器
     * @return 格式化后的日期字符串
     */
    public static String formatDate(LocalDate date, DateTimeFormatter formatter) {
        // Null likewise gives an empty string. With ISO_LOCAL_DATE the output contains year, month
        // and day only.
        if (date == null) {
            return "";
        }
        return date.format(formatter);
    }

    /**
     * Date 转 LocalDateTime
     * @param date Date对象
     * @return LocalDateTime对象
     */
    public static LocalDateTime toLocalDateTime(Date date) {
        // Uses the default zone captured when the class loaded, so the same instant prints
        // differently on servers in other zones. A null date throws NullPointerException.
        return date.toInstant().atZone(DEFAULT_ZONE).toLocalDateTime();
    }

}
