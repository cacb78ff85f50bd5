/*
 * Keeps an in-memory set of analysis IDs that are running. A caller that gets true from tryLock
 * runs the task and must call unlock afterwards, or that ID stays locked.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 分析任务执行期间锁服务。
 */
@Service
public class AnalysisExecutionLockService {
    /**
     * Concurrent key set: add is atomic, so two threads locking the same ID cannot both get true.
     */
    private final Set<Long> runningAnalysisIdSet = ConcurrentHashMap.newKeySet();

    /**
     * 尝试标记分析任务开始执行。
     *
     * @param analysisId 分析任务ID
     * @return true-当前调用获得执行锁；false-任务已在执行
     */
    public boolean tryLock(Long analysisId) {
        if (analysisId == null) {
            return false;
        }
        // For example, a second tryLock(7L) before unlock(7L) gets false from add.
        return runningAnalysisIdSet.add(analysisId);
    }

    /**
     * 释放分析任务执行锁。
     *
     * @param analysisId 分析任务ID
     */
    public void unlock(Long analysisId) {
        if (analysisId != null) {
            runningAnalysisIdSet.remove(analysisId);
        }
    }
}
