/*
 * Turns LangeTransactionEnum entries into display text, using the Spring ILangApiService
 * translation when multi-language is enabled and each entry's default text otherwise. The service
 * and the enable flag are read once when the class is loaded, so the class must not be touched
 * before the Spring context is ready, and later changes to the flag are not seen.
 */
package com.garnedor.spc.core.common.util;

import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * 多语言翻译工具类
 */
public class LangeTransactionUtil {

    /**
     * Looked up from the Spring context during class initialization.
     */
    private static final ILangApiService langApiService = SpringContextUtil.getBean(ILangApiService.class);

    /**
     * 是否开启多语
     */
    private static final boolean enableLange = langApiService.getIsEnable();


    /**
     * 单个翻译
     * @param transactionEnum 枚举
     * @return 翻译后的文本
     */
    public static String transactionString(LangeTransactionEnum transactionEnum) {
        if (enableLange) {
            return langApiService.getTranslateName(transactionEnum.getKey(), transactionEnum.getDefaultValue());
        } else {
            return transactionEnum.getDefaultValue();
        }
    }

    /**
     * 批量翻译方法
     * @param list 要翻译的数据列表
     * @param getTranslateTagFunction 获取翻译key的函数
     * @param setProcessNameFunction 设置翻译结果的函数
     * @param <T> 列表元素类型
     */
    public static <T> void transactionList(List<T> list,
                                           Function<T, String> getTranslateTagFunction,
                                           BiConsumer<T, String> setProcessNameFunction) {
        // When multi-language is disabled the list is left untouched.
        if (enableLange) {
            langApiService.translateBatch(list, getTranslateTagFunction, setProcessNameFunction);
        }
    }

    public static boolean getEnableLange() {
        return enableLange;
    }


    /**
     * 格式化文本
     * @param key  枚举
     * @param args 参数
     * @return 文本
     */
    public static String formatMessage(LangeTransactionEnum key, Object... args) {
        String pattern = transactionString(key); // 获取带 {0}, {1} 占位符的模板
        if (args == null || args.length == 0) {
            return pattern;
        }
        // MessageFormat applies locale number formatting and treats single quotes as escapes, so a
        // row argument of 1234 appears as "1,234".
        return MessageFormat.format(pattern, args);
    }
}
