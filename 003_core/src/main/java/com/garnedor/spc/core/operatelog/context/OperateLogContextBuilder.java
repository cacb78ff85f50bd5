/*
 * Fluent builder that assembles an OperateLogContext and defaults its time and operator. Each
 * setter returns the builder for chaining. build resolves the operator first and then calls the
 * package-private context constructor.
 */
package com.garnedor.spc.core.operatelog.context;

import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;

import java.time.LocalDateTime;

/**
 * <p>
 * 操作日志内容Builder
 * </p>
 *
 */
public class OperateLogContextBuilder {

    /**
     * 日志实体
     */
    private OperateLogAPIDTO dto;

    /**
     * 操作人id
     */
    private Long operatorId;
    /**
     * 操作人名称
     */
    private String operatorName;

    /**
     * 操作时间
     */
    private LocalDateTime operateTime = LocalDateTime.now();

    public static OperateLogContextBuilder create(OperateLogAPIDTO dto) {
        return new OperateLogContextBuilder().dto(dto);
    }

    public OperateLogContextBuilder dto(OperateLogAPIDTO dto) {
        this.dto = dto;
        return this;
    }

    public OperateLogContextBuilder operator(Long id, String name) {
        this.operatorId = id;
        this.operatorName = name;
        return this;
    }

    /**
     * Overrides the default time, which is the moment the builder was created, not the moment
     * build runs.
     */
    public OperateLogContextBuilder operateTime(LocalDateTime time) {
        this.operateTime = time;
        return this;
    }

    public OperateLogContext build() {
        // The fallback runs only when neither an id nor a name was supplied. For example,
        // operator(5L, null) keeps id 5 with a null name and never looks up the current user.
        if (HussarUtils.isEmpty(operatorId) && HussarUtils.isBlank(operatorName)) {
            SecurityUser user = BaseSecurityUtil.getUser();
            if (HussarUtils.isNotEmpty(user)) {
                this.operatorId = user.getUserId();
                this.operatorName = user.getUserName();
            } else {
                // 采取默认用户id和名称
                this.operatorId = CommonConstant.SYS_USE_ID;
                // When no security user is present, the entry is attributed to the constant system
                // id and this fixed name.
                this.operatorName = "系统";
            }
        }
        return new OperateLogContext(dto, operatorId, operatorName, operateTime);
    }
}
