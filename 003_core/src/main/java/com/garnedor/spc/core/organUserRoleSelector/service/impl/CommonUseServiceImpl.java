/*
 * Records and lists the current user's frequently chosen organizations, people and roles.
 * addCommonUse loads the user's stored rows and splits the incoming entries by businessId: matches
 * go to updateCountBatch, and the rest are inserted with count 1. listCommonUseAndOrganAndRole
 * reads a page size and a department id from base configuration, pages entry ids with
 * listCommonUseId, loads their details with listCommonInfo, and passes them to multiStruJoin to
 * fold repeated entries into one. Both public methods act on whichever user BaseSecurityUtil
 * reports.
 */
package com.garnedor.spc.core.organUserRoleSelector.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.core.exception.HussarCoreException;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.organUserRoleSelector.constant.OrganUserConstant;
import com.garnedor.spc.core.organUserRoleSelector.dao.CommonUseMapper;
import com.garnedor.spc.core.organUserRoleSelector.dto.CommonUseDto;
import com.garnedor.spc.core.organUserRoleSelector.model.CommonUse;
import com.garnedor.spc.core.organUserRoleSelector.service.ICommonUseService;
import com.garnedor.spc.core.organUserRoleSelector.vo.CommonUseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 组织用户常用实现
 *
 */

@Service
public class CommonUseServiceImpl extends HussarServiceImpl<CommonUseMapper, CommonUse> implements ICommonUseService {

    @Resource
    private CommonUseMapper commonUseMapper;

    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * 新增常用
     * @param commonUseDtoList 需要加入常用的用户组织角色的信息
     * @return
     */
    @Override
    public int addCommonUse(List<CommonUseDto> commonUseDtoList) {
        // A null or empty list is rejected with HussarCoreException before any query runs.
        if(CollectionUtil.isEmpty(commonUseDtoList)){
            throw new HussarCoreException("缺少必填参数");
        }
        //获取当前登录用户
        SecurityUser user = BaseSecurityUtil.getUser();
        Long userId = user.getUserId();
        // Only this owner's rows are loaded, so matching by businessId never touches other users'
        // entries.
        LambdaQueryWrapper<CommonUse> queryWrapper = new LambdaQueryWrapper<CommonUse>()
                .eq(CommonUse::getCommonUseOwner, userId);
        //获取当前登录人之前已经添加的常用数据
        List<CommonUse> commonUseList = list(queryWrapper);
        //需要新增的常用数据
        List<CommonUseDto> insertCommonUseDtoList = new ArrayList<>();
        //需要更新的常用数据
        List<CommonUse> updateCommonUseList = new ArrayList<>();
        //判断之前是否存在添加过的常用数据
        if(CollectionUtil.isEmpty(commonUseList)){
            //如果之前不存在，则所有的都是要新增的
            insertCommonUseDtoList = commonUseDtoList;
        }else{
            //找出需要新增的还有需要更新的常用数据
            //要添加常用的id
            List<Long> addBusinessId = commonUseDtoList.stream()
                    .map(CommonUseDto::getBusinessId).collect(Collectors.toList());
            //已经存在的id
            List<Long> exitBusinessId =  commonUseList.stream().map(CommonUse::getBusinessId)
                            .collect(Collectors.toList());
            //取两个list的交集，即需要更新常用次数的数据
            exitBusinessId.retainAll(addBusinessId);
            // Example: stored ids [10, 20] and incoming [20, 30] give the intersection [20], so
            // the stored row for 20 goes to the update list.
            if(CollectionUtil.isNotEmpty(exitBusinessId)){
                updateCommonUseList = commonUseList.stream().filter(
                        commonUse -> exitBusinessId.contains(commonUse.getBusinessId())
                        ).collect(Collectors.toList());
            }
            // removeAll drops every incoming id that is already stored, which leaves [30] in the
            // example. If all incoming ids already exist, nothing is inserted.
            addBusinessId.removeAll(exitBusinessId);
            if(CollectionUtil.isNotEmpty(addBusinessId)){
                insertCommonUseDtoList = commonUseDtoList.stream().filter(commonUseDto -> addBusinessId.contains(
                        commonUseDto.getBusinessId())
                ).collect(Collectors.toList());
            }

        }
        //更新已存在的数据
        if(CollectionUtil.isNotEmpty(updateCommonUseList)){
            // Updates run before inserts. The list holds stored entities, so their owner and ids
            // are already set.
            commonUseMapper.updateCountBatch(updateCommonUseList);
        }
        //新增常用
        if(CollectionUtil.isNotEmpty(insertCommonUseDtoList)){
            List<CommonUse> insertCommonUseList = new ArrayList<>();
            for (CommonUseDto commonUseDto: insertCommonUseDtoList) {
                CommonUse commonUse = new CommonUse();
                // Copies same-named fields from the DTO. Owner and count are overwritten next, so
                // client values for them are ignored.
                BeanUtil.copyProperties(commonUseDto, commonUse);
                //所属用户id
                commonUse.setCommonUseOwner(userId);
                //次数默认为1
                commonUse.setCount(1);
                insertCommonUseList.add(commonUse);
            }

            this.saveBatch(insertCommonUseList);
        }
        // The result is 1 on every path that does not throw, however many rows changed.
        return 1;
    }

    /**
     * 处理同一个人在多個组织中情況
     *
     * @param commonUseVoList
     * @param dimissionStruId
     * @return
     */
    private List<CommonUseVo> multiStruJoin(List<CommonUseVo> commonUseVoList, long dimissionStruId) {
        // Groups entries by businessId and skips null ids. Entries without an id stay in the list
        // unchanged.
        Map<Long, List<CommonUseVo>> commonUserVoListMap= commonUseVoList.stream()
                .filter(commonUseVo -> commonUseVo.getBusinessId()!=null).collect(Collectors.groupingBy(CommonUseVo::getBusinessId));
        for (Long commonUserId:commonUserVoListMap.keySet()) {
            List<CommonUseVo> list=commonUserVoListMap.get(commonUserId);
            if (CollectionUtil.isEmpty(list)||list.size()<=1){
                continue;
            }
            // Example: two rows for business id 7, in departments A (id 1) and B (id 2), become
            // one row named "A,B" with id "1,2". distinct removes repeated values.
            String departmentName= list.stream().map(CommonUseVo::getDepartmentName).distinct().collect(Collectors.joining(","));
            String departmentId= list.stream().map(CommonUseVo::getDepartmentId).distinct().collect(Collectors.joining(","));
            // The group's first entry is kept and edited in place, so it stays at its original
            // position in the result.
            CommonUseVo commonUseVo = list.get(0);
            commonUseVo.setDepartmentId(departmentId);
            commonUseVo.setDepartmentName(departmentName);

            // The other entries of the group are removed from the caller's own list, and that list
            // is then returned.
            for (int i = 1; i < list.size(); i++) {
                commonUseVoList.remove(list.get(i));
            }
        }

        return commonUseVoList;
    }

    /**
     * 查询常用组织角色人
     * @param types
     * @return
     */
    @Override
    public List<CommonUseVo> listCommonUseAndOrganAndRole(List<String> types){
        SecurityUser user = BaseSecurityUtil.getUser();
        Long userId = user.getUserId();
        // If a config entry is missing, the defaults of 20 entries and dimission id 100122 apply.
        // An unparsable value prints a stack trace and also keeps the default.
        SpcBaseConfigVo config = spcBaseConfigService.getSpcBaseConfigByKey("common_use_size");
        SpcBaseConfigVo dimissionConfig = spcBaseConfigService.getSpcBaseConfigByKey("dimission_department_id");
        long pageSize = 20;
        long dimissionStruId = 100122;
        if(config!=null){
            try {
                pageSize = Long.parseLong(config.getConfigValue());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if(dimissionConfig!=null){
            try {
                dimissionStruId = Long.parseLong(dimissionConfig.getConfigValue());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Only the first page is read, so pageSize caps how many entries are listed.
        Page<CommonUseVo> pager = new Page<>(1, pageSize);
        List<String> typeList = new ArrayList<>();
        // Translates requested TYPE_* codes into the stored TYPES_* codes. Any other code adds
        // nothing to typeList.
        if(types.contains(OrganUserConstant.TYPE_ROLE)){
            typeList.add(OrganUserConstant.TYPES_ROLE);
        }
        if(types.contains(OrganUserConstant.TYPE_USER)){
            typeList.add(OrganUserConstant.TYPES_USER);
        }
        if(types.contains(OrganUserConstant.TYPE_ORGAN)){
            typeList.add(OrganUserConstant.TYPES_ORGAN);
        }
        List<Long> commonUseIdList = commonUseMapper.listCommonUseId(pager, userId, typeList,dimissionStruId);
        // With no ids, an empty list is returned and listCommonInfo is never called with an empty
        // id list.
        if(CollectionUtil.isEmpty(commonUseIdList)){
            return new ArrayList<>();
        }
        // The details can hold several rows for one business id, differing by department;
        // multiStruJoin merges them.
        List<CommonUseVo> commonUseVoList = commonUseMapper.listCommonInfo(commonUseIdList,dimissionStruId);
        return multiStruJoin(commonUseVoList, dimissionStruId);
    }

}
