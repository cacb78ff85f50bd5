/*
 * Stores and reads the judgment rules of one group. saveRule replaces a group's whole rule set: it
 * deletes the group's existing rows, copies each new rule's explanation text from the dictionary
 * entry with the same explanation key, stamps creator fields and batch-inserts the rules, all in
 * one transaction. queryList translates each rule's key into its international field, while
 * queryDefaultList translates into the explanation field and then overwrites the K, L and M
 * thresholds with the dictionary's values for each rule's dictionary id.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.dao.JudgmentRuleMapper;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.dto.JudgmentRuleDto;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRule;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleDict;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleDictService;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 基础管理-判异规则表 服务实现类
 * </p>
 *
 */
@Service("baseMange.judgmentRuleManage.JudgmentRuleServiceImpl")
public class JudgmentRuleServiceImpl extends ServiceImpl<JudgmentRuleMapper, JudgmentRule> implements JudgmentRuleService {

    @Autowired
    private JudgmentRuleMapper judgmentRuleMapper;
    @Resource
    private JudgmentRuleDictService judgmentRuleDictService;

    /**
     * 保存判异规则
     *
     * @param dto
     * @return
     */
    @Override
    @HussarTransactional
    public ApiResponse saveRule(JudgmentRuleDto dto) {
        // Deleting first gives replace semantics: rules absent from the dto disappear and an empty
        // list leaves the group with no rules; the transaction restores them if the insert fails.
        this.remove(new LambdaQueryWrapper<JudgmentRule>().eq(JudgmentRule::getGroupId, dto.getGroupId()));
        List<JudgmentRuleDict> dictList = judgmentRuleDictService.list();
        // Keyed by ruleExplainKey; Collectors.toMap throws IllegalStateException if two dictionary
        // rows share a key.
        Map<String, JudgmentRuleDict> dictMap = dictList.stream().collect(Collectors.toMap(JudgmentRuleDict::getRuleExplainKey, dict -> dict));
        if (!dto.getRuleList().isEmpty()) {
            dto.getRuleList().forEach(rule -> {
                rule.setCreateTime(LocalDateTime.now());
                rule.setCreatorName(BaseSecurityUtil.getUser().getUserName());
                rule.setCreator(BaseSecurityUtil.getUser().getUserId());
                // 保存当前阈值下的国际化数据
                rule.setJudgmentRuleExplain(dictMap.get(rule.getRuleExplainKey()).getJudgmentRuleExplain());
            });
            // Inserts the dto's rule objects as they arrive; this method does not set each rule's
            // group id itself.
            this.saveBatch(dto.getRuleList());
        }
        return ApiResponse.success(LangeTransactionUtil.transactionString(LangeTransactionEnum.SAVE_SUCCESS));
    }

    /**
     * 阈值赋值
     *
     * @param ruleExplain
     * @param ruleEntity
     * @return
     */
    private static String getReplaceColumn(String ruleExplain, JudgmentRule ruleEntity) {
        // Fills threshold placeholders in an explanation text from the rule's K, L and M values; a
        // null value leaves its placeholder untouched.
        Map<String, String> replacements = new HashMap<>();
        if (ruleEntity.getkValue() != null) {
            replacements.put("${K}", ruleEntity.getkValue());
        }
        if (ruleEntity.getlValue() != null) {
            replacements.put("${L}", ruleEntity.getlValue());
        }
        if (ruleEntity.getmValue() != null) {
            replacements.put("${M}", ruleEntity.getmValue());
        }
        if (ruleEntity.getkValue() != null) {
            // ${K-1} is computed as an integer, e.g. K "5" gives "4"; a K that is not an integer
            // string makes parseInt throw NumberFormatException.
            replacements.put("${K-1}", String.valueOf(Integer.parseInt(ruleEntity.getkValue()) - 1));
        }

        // 使用单个 replace() 方法逐一替换魔法值
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // HashMap order is unspecified, but no placeholder is a substring of another ("${K}"
            // is not inside "${K-1}"), so each gets its own value in any order; e.g. "${K} points,
            // ${K-1} rising" with K "6" becomes "6 points, 5 rising".
            ruleExplain = ruleExplain.replace(entry.getKey(), entry.getValue());
        }

        return ruleExplain;
    }

    /**
     * 查询列表
     *
     * @param groupId
     * @return
     */
    @Override
    public List<JudgmentRule> queryList(Long groupId) {
        List<JudgmentRule> list = this.list(new LambdaQueryWrapper<JudgmentRule>().eq(JudgmentRule::getGroupId, groupId));
        // Translation goes into judgmentRuleInternational, leaving the stored judgmentRuleExplain
        // as saveRule wrote it.
        LangeTransactionUtil.transactionList(list, JudgmentRule::getRuleExplainKey, JudgmentRule::setJudgmentRuleInternational);
        return list;
    }

    /**
     * 查询规则列表，并带出字典中的阈值
     *
     * @param groupId
     * @return
     */
    @Override
    public List<JudgmentRule> queryDefaultList(Long groupId) {
        // 首先根据组ID查询规则列表
        List<JudgmentRule> list = this.list(new LambdaQueryWrapper<JudgmentRule>().eq(JudgmentRule::getGroupId, groupId));
        // Unlike queryList, the translated text goes into judgmentRuleExplain; the thresholds are
        // then replaced by the dictionary's values and the list is returned, or null when the
        // group has no rules.
        LangeTransactionUtil.transactionList(list, JudgmentRule::getRuleExplainKey, JudgmentRule::setJudgmentRuleExplain);

        // 提取规则中的字典ID列表
        List<Long> dictIdList = list.stream().map(JudgmentRule::getRuleDictId).collect(Collectors.toList());
        // 如果字典ID列表不为空
        if (HussarUtils.isNotEmpty(dictIdList) && dictIdList.size() > 0) {

            // 根据字典ID列表查询判异规则字典列表
            List<JudgmentRuleDict> dictList = judgmentRuleDictService.list(new LambdaQueryWrapper<JudgmentRuleDict>().in(JudgmentRuleDict::getRuleDictId, dictIdList));
            // 遍历规则列表
            list.forEach(rule -> {
                // 遍历字典列表
                dictList.forEach(dict -> {
                    // 如果规则的字典ID与字典的字典ID相等
                    if (rule.getRuleDictId().equals(dict.getRuleDictId())) {
                        // 将字典中的参数值K赋给规则
                        rule.setkValue(dict.getkValue());
                        // 将字典中的参数值M赋给规则
                        rule.setmValue(dict.getmValue());
                        // 将字典中的参数值L赋给规则
                        rule.setlValue(dict.getlValue());
                    }
                });
            });
            // 返回规则列表
            return list;
        }
        // 如果字典ID列表为空，则返回null
        return null;
    }
}
