/*
 * Stores and queries operation log rows. Recording turns each OperateLogContext into an OperateLog
 * entity through getOperateLog, then saves it singly or in a batch. Querying runs the mapper with
 * the request's page, parses each row's stored JSON back into content items, and returns the page
 * with those rows as its records.
 */
package com.garnedor.spc.core.operatelog.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.operatelog.context.OperateLogContext;
import com.garnedor.spc.core.operatelog.dao.OperateLogMapper;
import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;
import com.garnedor.spc.core.operatelog.dto.OperateLogDTO;
import com.garnedor.spc.core.operatelog.model.OperateLog;
import com.garnedor.spc.core.operatelog.service.OperateLogService;
import com.garnedor.spc.core.operatelog.vo.JsonItem;
import com.garnedor.spc.core.operatelog.vo.OperateLogVO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 操作日志服务类
 * </p>
 *
 */
@Service
public class OperateLogServiceImpl extends HussarServiceImpl<OperateLogMapper, OperateLog> implements OperateLogService {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(OperateLogServiceImpl.class);

    /**
     * 操作日志Mapper
     */
    @Autowired
    private OperateLogMapper operateLogMapper;

    /**
     * 操作日志查询公共接口
     *
     * @param dto 操作日志DTO
     * @return Page<OperateLogVO> 日志列表
     */
    @Override
    public Page<OperateLogVO> queryOperateLogList(OperateLogDTO dto) {
        if (HussarUtils.isEmpty(dto)) {
            throw new HussarException("参数为空");
        }
        String businessType = dto.getBusinessType();
        if (HussarUtils.isEmpty(businessType)) {
            throw new HussarException("业务类型为空");
        }

        List<OperateLogVO> operateLogVOList = new ArrayList<>();
        Page page = dto.getPage();
        // The business type is matched as a string. Both "1" (the business code of every LogType
        // constant) and any other value run the same mapper query with the same parsing.
        switch (businessType) {
            // 分析项目
            case "1":
                // The same page object is handed to the mapper and then receives the found rows as
                // its records, so the returned page carries both the paging data and the list.
                List<OperateLogVO> analysisLogs = operateLogMapper.queryOperateLogList(page, dto);

                if (HussarUtils.isNotEmpty(analysisLogs)) {
                    convertAndSetContentItems(analysisLogs, true);
                    operateLogVOList.addAll(analysisLogs);
                }
                page.setRecords(analysisLogs);
                break;
            default:
                List<OperateLogVO> logs = operateLogMapper.queryOperateLogList(page, dto);

                if (HussarUtils.isNotEmpty(logs)) {
                    convertAndSetContentItems(logs, true);
                    operateLogVOList.addAll(logs);
                }
                page.setRecords(logs);
                break;
        }
        return page;
    }

    /**
     * 记录操作日志
     *
     * @param context 日志内容
     * @return Boolean 保存结果
     */
    @Override
    public Boolean recordOperateLog(OperateLogContext context) {
        if (HussarUtils.isEmpty(context)) {
            return false;
        }
        // Operator and time are taken as the context holds them, with no fallback here. A context
        // made by OperateLogContext.from without any with calls is therefore saved with a null
        // operator and a null time.
        Long operatorId = context.getOperatorId();
        String operatorName = context.getOperatorName();
        LocalDateTime operateTime = context.getOperateTime();
        OperateLogAPIDTO dto = context.getLogDTO();

        // A context without a DTO is rejected with false, because the entity's type codes come
        // from the DTO.
        if (HussarUtils.isEmpty(dto)) {
            return false;
        }

        OperateLog log = getOperateLog(dto, operatorId, operatorName, operateTime);
        return this.save(log);
    }

    /**
     * 批量记录操作日志
     *
     * @param contexts 日志内容列表
     * @return Boolean 保存结果
     */
    @Override
    public Boolean batchRecordOperateLogs(List<OperateLogContext> contexts) {
        if (HussarUtils.isEmpty(contexts)) {
            return false;
        }

        // Sized to the input, but contexts without a DTO are skipped, so the batch can be smaller.
        // With three contexts of which one has no DTO, two rows are saved.
        List<OperateLog> logList = new ArrayList<>(contexts.size());
        for (OperateLogContext context : contexts) {
            if (HussarUtils.isEmpty(context.getLogDTO())) {
                continue;
            }
            OperateLog log = getOperateLog(context.getLogDTO(), context.getOperatorId(), context.getOperatorName(), context.getOperateTime());
            logList.add(log);
        }

        return this.saveBatch(logList);
    }

    /**
     * 解析日志内容JSON并设置到日志内容项
     *
     * @param logs 日志列表
     * @param withBusinessName 是否包含业务名称
     */
    private static void convertAndSetContentItems(List<OperateLogVO> logs, boolean withBusinessName) {
        if (HussarUtils.isEmpty(logs)) {
            return;
        }
        // The handler is chosen once instead of per row. For every row, it parses recordJson into
        // items and sets them as the row's contentItems.
        Consumer<OperateLogVO> contentItemHandler = withBusinessName ?
                log -> {
                    List<JsonItem> items = parseRecordJson(log.getRecordJson());
                    String businessName = log.getBusinessName();
                    if (HussarUtils.isNotBlank(businessName)) {
                    }
                    log.setContentItems(items);
                } : log -> {
            List<JsonItem> items = parseRecordJson(log.getRecordJson());
            log.setContentItems(items);
        };
        for (OperateLogVO log : logs) {
            contentItemHandler.accept(log);
        }
    }

    /**
     * 解析日志内容JSON
     *
     * @param jsonStr 日志内容
     * @return List<JsonItem> 日志内容
     */
    private static List<JsonItem> parseRecordJson(String jsonStr) {
        // A blank value yields an empty list, so an entry saved without content items reads back
        // as an empty list.
        if (HussarUtils.isBlank(jsonStr)) {
            return new ArrayList<>();
        }
        // Malformed JSON makes fastjson throw, which aborts the whole query and not just that row.
        return JSON.parseArray(jsonStr, JsonItem.class);
    }

    /**
     * 构建操作日志实体
     *
     * @param dto 日志内容
     * @param operatorId 操作人id
     * @param operatorName 操作人名称
     * @param operateTime 操作时间
     * @return OperateLog 日志实体
     */
    private static OperateLog getOperateLog(OperateLogAPIDTO dto, Long operatorId, String operatorName, LocalDateTime operateTime) {
        OperateLog log = new OperateLog();
        // Both stored codes are read from the DTO's log type. For example, ANALYSIS_END gives the
        // row business type "1" and operate type "analysis_end".
        log.setBusinessType(dto.getLogType().getBusinessTypeCode());
        log.setOperateType(dto.getLogType().getOperateTypeCode());
        log.setBusinessId(dto.getBusinessId());
        log.setBusinessName(dto.getBusinessName());
        log.setOperator(operatorId);
        log.setOperatorName(operatorName);
        log.setOperateTime(operateTime);
        // The record is written only when there are items. Otherwise the field is left unset.
        if (HussarUtils.isNotEmpty(dto.getContentItems())) {
            log.setOperateRecord(JSON.toJSONString(dto.getContentItems()));
        }
        return log;
    }
}
