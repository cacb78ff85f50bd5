package com.garnedor.spc.adapter.lang.service;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * 公共api方法提供
 *
 */
public interface ILangApiService {

    /**
     * 批量翻译字典名称
     *
     * @param list     集合参数
     * @param getTag   获取翻译标签的方法
     * @param setValue 设置翻译结果的方法
     * @param <T>      泛型参数
     */
    <T> void translateBatch(List<T> list, Function<T, String> getTag, BiConsumer<T, String> setValue);

    /**
     * 是否启用多语言翻译
     *
     * @return 结果
     */
    Boolean getIsEnable();

    /**
     * 获取翻译结果
     *
     * @param translateTag 翻译标签
     * @param tag          默认值
     * @return 翻译结果
     */
    String getTranslateName(String translateTag, String tag);
}
