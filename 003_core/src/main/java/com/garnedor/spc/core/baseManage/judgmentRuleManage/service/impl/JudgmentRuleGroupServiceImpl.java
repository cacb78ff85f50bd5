/*
 * Manages judgment-rule groups: saving with name and default checks, deleting, copying a group
 * with its rules, switching the default group, and listing by creation time. isDefault and
 * isSystem hold the strings "1" or "0", and clearing or deleting a default hands the flag back to
 * every group whose isSystem is "1". Copying reads and batch-inserts rules through
 * JudgmentRuleServiceImpl. Delete, copy and updateDefault are HussarTransactional, so their
 * several writes commit or roll back together.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.dao.JudgmentRuleGroupMapper;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRule;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleGroup;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleGroupService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 基础管理-判异规则分组表 服务实现类
 * </p>
 *
 */
@Service("baseMange.judgmentRuleManage.JudgmentRuleGroupServiceImpl")
public class JudgmentRuleGroupServiceImpl extends ServiceImpl<JudgmentRuleGroupMapper, JudgmentRuleGroup> implements JudgmentRuleGroupService {

    @Autowired
    private JudgmentRuleGroupMapper judgmentRuleGroupMapper;
    @Resource
    private JudgmentRuleServiceImpl judgmentRuleService;

    /**
     * 规则分组新增保存
     *
     * @param ruleGroup
     * @return
     */
    @Override
    public ApiResponse saveRuleGroup(JudgmentRuleGroup ruleGroup) {
        // Counts other groups with the same name; the ne condition is added only for a non-null
        // id, so renaming group 7 to its current name counts 0 instead of clashing with itself.
        long count = this.count(new LambdaQueryWrapper<JudgmentRuleGroup>().eq(JudgmentRuleGroup::getGroupName, ruleGroup.getGroupName())
                .ne(ruleGroup.getGroupId() != null, JudgmentRuleGroup::getGroupId, ruleGroup.getGroupId()));
        if (count > 0) {
            return ApiResponse.fail(LangeTransactionUtil.transactionString(LangeTransactionEnum.JUDGMENT_RULE_GROUP_SAVE_MESSAGE));
        }
        // Only a request marking the group as default ("1") is checked; "0" or null skips this and
        // the group is saved without touching other groups.
        if ("1".equals(ruleGroup.getIsDefault())){
            List<JudgmentRuleGroup> list = this.list(new LambdaQueryWrapper<JudgmentRuleGroup>().eq(JudgmentRuleGroup::getIsDefault, ruleGroup.getIsDefault()));
            // Rejects when other groups are already default. Re-saving a current default
            // passes because its own id matches.
            if (!list.isEmpty() && list.stream().noneMatch(g -> g.getGroupId().equals(ruleGroup.getGroupId()))){
                return ApiResponse.fail(LangeTransactionUtil.transactionString(LangeTransactionEnum.DEFAULT_GROUP_ALREADY_MESSAGE));
            }
        }
        // A non-null id means an update and stamps only last-editor fields; a null id is an insert
        // and gets creator fields from the current user.
        if (ruleGroup.getGroupId() != null) {
            ruleGroup.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
            ruleGroup.setLastEditor(BaseSecurityUtil.getUser().getUserId());
            ruleGroup.setLastTime(LocalDateTime.now());
        } else {
            ruleGroup.setCreatorName(BaseSecurityUtil.getUser().getUserName());
            ruleGroup.setCreator(BaseSecurityUtil.getUser().getUserId());
            ruleGroup.setCreateTime(LocalDateTime.now());
            //新增的分组不是系统分组
            ruleGroup.setIsSystem("0");
            ruleGroup.setIsDefault(ruleGroup.getIsDefault());
        }
        // saveOrUpdate inserts or updates by id; after an insert, the id returned is the one the
        // save just filled into the entity.
        this.saveOrUpdate(ruleGroup);
        return ApiResponse.success(ruleGroup.getGroupId());
    }

    /**
     * 规则分组删除
     *
     * @param ruleGroup
     */
    @Override
    @HussarTransactional
    public Boolean deleteRuleGroup(JudgmentRuleGroup ruleGroup) {
        JudgmentRuleGroup judgmentRuleGroup = this.getById(ruleGroup.getGroupId());
        // Deleting the default group first sets the default flag on the system groups, so a
        // default remains after removal.
        if ("1".equals(judgmentRuleGroup.getIsDefault())) {
            this.update(new LambdaUpdateWrapper<JudgmentRuleGroup>().eq(JudgmentRuleGroup::getIsSystem, "1").set(JudgmentRuleGroup::getIsDefault, "1"));
        }
        return this.removeById(ruleGroup.getGroupId());
    }

    /**
     * 复制方案
     *
     * @param ruleGroup
     */
    @Override
    @HussarTransactional
    public Long copyRuleGroup(JudgmentRuleGroup ruleGroup) {
        JudgmentRuleGroup copyGroup = new JudgmentRuleGroup();
        JudgmentRuleGroup judgmentRuleGroup = this.getById(ruleGroup.getGroupId());
        copyGroup.setIsDefault("0");
        copyGroup.setIsSystem("0");
        copyGroup.setCreateTime(LocalDateTime.now());
        copyGroup.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        copyGroup.setCreator(BaseSecurityUtil.getUser().getUserId());
        String copy = LangeTransactionUtil.transactionString(LangeTransactionEnum.COPY);
        // The copy's name is the source name, a hyphen and the translated copy word, e.g. "GroupA"
        // becomes "GroupA-" followed by that word.
        copyGroup.setGroupName(judgmentRuleGroup.getGroupName() + "-" + copy);
        boolean cpyGroupFlag = save(copyGroup);
        if (cpyGroupFlag) {
            //复制组规则
            List<JudgmentRule> list = judgmentRuleService.queryList(ruleGroup.getGroupId());
            // Clearing each rule id makes saveBatch insert new rows instead of touching the source
            // rules, and the id that save() put on copyGroup ties them to the copy.
            list.forEach(rule -> {
                rule.setJudgmentRuleId(null);
                rule.setGroupId(copyGroup.getGroupId());
            });
            judgmentRuleService.saveBatch(list);
        }
        return copyGroup.getGroupId();
    }

    /**
     * 更新默认
     *
     * @param ruleGroup
     * @return
     */
    @Override
    @HussarTransactional
    public ApiResponse updateDefault(JudgmentRuleGroup ruleGroup) {
        // Making a group default first clears the flag on every other group, leaving one default.
        if ("1".equals(ruleGroup.getIsDefault())){
            this.update(new LambdaUpdateWrapper<JudgmentRuleGroup>().ne(JudgmentRuleGroup::getGroupId, ruleGroup.getGroupId()).set(JudgmentRuleGroup::getIsDefault, "0"));
        }
        if ("0".equals(ruleGroup.getIsDefault())){
            // Clearing a default hands the flag to the system groups; if the target is itself a
            // system group, the final update below sets it back to "0", so this order matters.
            this.update(new LambdaUpdateWrapper<JudgmentRuleGroup>().eq(JudgmentRuleGroup::getIsSystem, "1").set(JudgmentRuleGroup::getIsDefault, "1"));
        }
        // Finally writes the requested flag on the target; a value other than "1" or "0" skips
        // both updates above.
        this.update(new LambdaUpdateWrapper<JudgmentRuleGroup>().eq(JudgmentRuleGroup::getGroupId, ruleGroup.getGroupId()).set(JudgmentRuleGroup::getIsDefault, ruleGroup.getIsDefault()));
        return ApiResponse.success(LangeTransactionUtil.transactionString(LangeTransactionEnum.UPDATE_DEFAULT_MESSAGE));
    }

    @Override
    public List<JudgmentRuleGroup> queryList() {
        List<JudgmentRuleGroup> list = this.list();
        // Sorts in memory by creation time, oldest first.
        list.sort(Comparator.comparing(JudgmentRuleGroup::getCreateTime));
        return list;
    }
}
