/*
 * Reads the whole judgment-rule dictionary and fills in each entry's rule explanation from its
 * explanation key through LangeTransactionUtil before returning it. Queries go through the
 * inherited ServiceImpl methods, not the injected mapper.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.dao.JudgmentRuleDictMapper;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleDict;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleDictService;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 基础管理-判异规则字典表 服务实现类
 * </p>
 *
 */
@Service("baseMange.judgmentRuleManage.JudgmentRuleDictServiceImpl")
public class JudgmentRuleDictServiceImpl extends ServiceImpl<JudgmentRuleDictMapper, JudgmentRuleDict> implements JudgmentRuleDictService {

    @Autowired
    private JudgmentRuleDictMapper judgmentRuleDictMapper;

    /**
     * 查询列表，翻译判异规则说明
     * @return
     */
    @Override
    public List<JudgmentRuleDict> queryList() {
        List<JudgmentRuleDict> list = this.list();
        // The translated text is written onto the same entity objects returned by list(), so
        // callers get the dictionary rows with judgmentRuleExplain set from ruleExplainKey.
        LangeTransactionUtil.transactionList(list, JudgmentRuleDict::getRuleExplainKey, JudgmentRuleDict::setJudgmentRuleExplain);
        return list;
    }
}
