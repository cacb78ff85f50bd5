/*
 * Spring service that implements ILangApiService by forwarding each call, arguments unchanged, to
 * TranslateUtil's static methods, keeping no state of its own.
 */
package com.garnedor.spc.adapter.lang.service.impl;

import com.garnedor.hussar.utils.TranslateUtil;
import com.garnedor.spc.adapter.lang.service.ILangApiService;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.stereotype.Service;

/**
 * @description 国际化API层实现类
 */
@Service
public class LangApiServiceImpl implements ILangApiService {

    /**
     * The getter and setter pair lets TranslateUtil read and write one text field on entities of
     * any type T without this class knowing that type.
     */
    @Override
    public <T> void translateBatch(List<T> entities, Function<T, String> getter, BiConsumer<T, String> setter) {
        TranslateUtil.translate(entities, getter, setter);
    }

    @Override
    public Boolean getIsEnable() {
        return TranslateUtil.getIsEnable();
    }

    @Override
    public String getTranslateName(String translateTag,String fallbackValue) {
        return TranslateUtil.getTranslateName(translateTag,fallbackValue);
    }

}
