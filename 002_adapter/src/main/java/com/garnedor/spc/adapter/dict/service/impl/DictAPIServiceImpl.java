/*
 * Serves dictionary lookups by passing each request, keyed by dictionary type name, to the
 * platform dictionary reference service. Label and value translation and the map lookup return the
 * platform's result unchanged. Only the list lookup rebuilds each entry, so callers receive the
 * adapter's own DictApiVo rather than the platform DicVo type.
 */
package com.garnedor.spc.adapter.dict.service.impl;

import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.general.dict.vo.DicVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DictAPIServiceImpl implements IDictAPIService {

    @Resource
    private ISysDicRefService sysDicRefService;

    @Override
    public List<DictApiVo> getDictList(String typeName) {
        List<DicVo> dicVoList = sysDicRefService.getDicListByType(typeName);
        // The list starts empty, so an unknown type or an empty or null platform result still
        // yields an empty list and never null.
        List<DictApiVo> dictApiVoList = new ArrayList<>();
        if (HussarUtils.isNotEmpty(dicVoList)) {
            for (DicVo dicVo : dicVoList) {
                // Copies four fields per entry: label, value, ifUse and labelLangKey. Any other
                // DicVo content is left out, and the platform's order is kept.
                DictApiVo dictApiVo = new DictApiVo();
                dictApiVo.setLabel(dicVo.getLabel());
                dictApiVo.setValue(dicVo.getValue());
                dictApiVo.setIfUse(dicVo.getIfUse());
                dictApiVo.setLabelLangKey(dicVo.getLabelLangKey());
                dictApiVoList.add(dictApiVo);
            }
        }
        return dictApiVoList;
    }

    @Override
    public String getDictLabel(String typeName, String value) {
        // The platform answer is passed through with no fallback or conversion. getDictValue and
        // getDictMapByType below behave the same way.
        return sysDicRefService.getDictLabel(typeName, value);
    }

    @Override
    public String getDictValue(String typeName, String label) {
        return sysDicRefService.getDictValue(typeName, label);
    }

    @Override
    public LinkedHashMap<String, Object> getDictMapByType(String typeName) {
        return sysDicRefService.getDictMapByType(typeName);
    }

}
