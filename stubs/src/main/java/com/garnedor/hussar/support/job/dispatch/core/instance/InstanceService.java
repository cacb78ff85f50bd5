// Stand-in for the platform's job instance service (com.garnedor.hussar): instances kept in memory.
package com.garnedor.hussar.support.job.dispatch.core.instance;

import com.garnedor.hussar.support.job.core.request.http.SaveJobInfoRequest;
import com.garnedor.hussar.support.job.core.response.InstanceInfoDTO;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

/**
 * Records each firing of a job; the latest 1000 instances are kept.
 */
@Service
public class InstanceService {

  public static final int STATUS_RUNNING = 3;

  public static final int STATUS_FAILED = 4;

  public static final int STATUS_SUCCEED = 5;

  private static final int MAX_KEPT = 1000;

  private final AtomicLong nextId = new AtomicLong();

  private final Map<Long, InstanceInfoDTO> instances = Collections.synchronizedMap(
      new LinkedHashMap<Long, InstanceInfoDTO>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, InstanceInfoDTO> eldest) {
          return size() > MAX_KEPT;
        }
      });

  /**
   * The instance with this id, or null when it is unknown.
   */
  public InstanceInfoDTO getInstanceInfo(Long instanceId) {
    return instances.get(instanceId);
  }

  /**
   * Records a new running instance of the job.
   */
  public InstanceInfoDTO start(SaveJobInfoRequest job) {
    InstanceInfoDTO instance = new InstanceInfoDTO();
    instance.setInstanceId(nextId.incrementAndGet());
    instance.setJobId(job.getId());
    instance.setAppId(job.getAppId());
    instance.setJobParams(job.getJobParams());
    instance.setStatus(STATUS_RUNNING);
    instance.setActualTriggerTime(System.currentTimeMillis());
    instances.put(instance.getInstanceId(), instance);
    return instance;
  }

  /**
   * Records the end of a run.
   */
  public void finish(InstanceInfoDTO instance, boolean success, String result) {
    instance.setStatus(success ? STATUS_SUCCEED : STATUS_FAILED);
    instance.setResult(result);
    instance.setFinishedTime(System.currentTimeMillis());
  }
}
