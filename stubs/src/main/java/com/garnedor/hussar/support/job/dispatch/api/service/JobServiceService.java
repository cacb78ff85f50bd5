// Stand-in for the platform's job dispatch service (com.garnedor.hussar): an in-process scheduler.
package com.garnedor.hussar.support.job.dispatch.api.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.job.core.enums.TimeExpressionType;
import com.garnedor.hussar.support.job.core.request.http.SaveJobInfoRequest;
import com.garnedor.hussar.support.job.core.response.InstanceInfoDTO;
import com.garnedor.hussar.support.job.dispatch.core.instance.InstanceService;
import com.garnedor.hussar.support.job.dispatch.dao.service.JobInfoService;
import com.garnedor.hussar.support.job.execution.core.processor.ProcessResult;
import com.garnedor.hussar.support.job.execution.core.processor.TaskContext;
import com.garnedor.hussar.support.job.execution.core.processor.sdk.BasicProcessor;

import java.text.ParseException;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

/**
 * Saves, enables, disables and deletes jobs, and fires each enabled job on its CRON expression or
 * every FIXED_RATE milliseconds (first firing one period after scheduling). Each firing records an
 * instance and calls the BasicProcessor bean named by processorInfo with that instance's id.
 */
@Service
public class JobServiceService {

  private static final Logger log = LoggerFactory.getLogger(JobServiceService.class);

  private final JobInfoService jobInfoService;

  private final InstanceService instanceService;

  private final ApplicationContext applicationContext;

  private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();

  private final Map<Long, ScheduledFuture<?>> scheduledJobs = new ConcurrentHashMap<>();

  public JobServiceService(JobInfoService jobInfoService, InstanceService instanceService, ApplicationContext applicationContext) {
    this.jobInfoService = jobInfoService;
    this.instanceService = instanceService;
    this.applicationContext = applicationContext;
  }

  @PostConstruct
  public void init() {
    scheduler.setPoolSize(4);
    scheduler.setThreadNamePrefix("hussar-job-");
    scheduler.initialize();
  }

  /**
   * Schedules the enabled jobs kept from earlier runs once the application is up.
   */
  @EventListener(ApplicationReadyEvent.class)
  public void scheduleSavedJobs() {
    for (SaveJobInfoRequest job : jobInfoService.listEnabled()) {
      try {
        schedule(job);
      } catch (ParseException | RuntimeException e) {
        log.error("job {} cannot be scheduled: {}", job.getId(), e.getMessage());
      }
    }
  }

  @PreDestroy
  public void shutdown() {
    scheduler.shutdown();
  }

  /**
   * Saves the job (new when id is null) and schedules it unless enable is false.
   * @return the job id
   */
  public ApiResponse<Long> saveJobApi(SaveJobInfoRequest request) throws ParseException {
    check(request);
    boolean enable = !Boolean.FALSE.equals(request.getEnable());
    Long jobId = jobInfoService.save(request, enable ? JobInfoService.STATUS_ENABLED : JobInfoService.STATUS_DISABLED);
    cancel(jobId);
    if (enable) {
      schedule(jobInfoService.findById(jobId));
    }
    return ApiResponse.success(jobId);
  }

  public void disableJobApi(Long jobId) throws ParseException {
    jobInfoService.updateStatus(jobId, JobInfoService.STATUS_DISABLED);
    cancel(jobId);
  }

  public void enableJobApi(Long jobId) throws ParseException {
    SaveJobInfoRequest job = jobInfoService.findById(jobId);
    if (job == null) {
      log.warn("job {} is not kept, nothing to enable", jobId);
      return;
    }
    jobInfoService.updateStatus(jobId, JobInfoService.STATUS_ENABLED);
    cancel(jobId);
    schedule(job);
  }

  /**
   * Marks the job deleted and stops it.
   */
  public void deleteJobApi(Long jobId) {
    jobInfoService.updateStatus(jobId, JobInfoService.STATUS_DELETED);
    cancel(jobId);
  }

  /**
   * Stops the job and removes its row.
   */
  public ApiResponse<Boolean> physicalDeleteJob(Long jobId) {
    cancel(jobId);
    return ApiResponse.success(jobInfoService.delete(jobId));
  }

  private void check(SaveJobInfoRequest job) throws ParseException {
    String expression = job.getTimeExpression() == null ? "" : job.getTimeExpression().trim();
    if (job.getTimeExpressionType() == TimeExpressionType.CRON) {
      if (!CronExpression.isValidExpression(expression)) {
        throw new ParseException("invalid cron expression: " + expression, 0);
      }
    } else if (job.getTimeExpressionType() == TimeExpressionType.FIXED_RATE) {
      try {
        if (Long.parseLong(expression) <= 0) {
          throw new ParseException("fixed rate must be positive: " + expression, 0);
        }
      } catch (NumberFormatException e) {
        throw new ParseException("fixed rate is not a number of milliseconds: " + expression, 0);
      }
    } else {
      throw new ParseException("no time expression type", 0);
    }
  }

  private void schedule(SaveJobInfoRequest job) throws ParseException {
    check(job);
    Runnable task = () -> fire(job);
    String expression = job.getTimeExpression().trim();
    ScheduledFuture<?> future;
    if (job.getTimeExpressionType() == TimeExpressionType.FIXED_RATE) {
      long period = Long.parseLong(expression);
      future = scheduler.scheduleAtFixedRate(task, Instant.now().plusMillis(period), Duration.ofMillis(period));
    } else {
      future = scheduler.schedule(task, new CronTrigger(expression));
    }
    scheduledJobs.put(job.getId(), future);
  }

  private void cancel(Long jobId) {
    ScheduledFuture<?> future = scheduledJobs.remove(jobId);
    if (future != null) {
      future.cancel(false);
    }
  }

  private void fire(SaveJobInfoRequest job) {
    // The job table may be shared by several processes: a job disabled or deleted elsewhere is skipped.
    SaveJobInfoRequest kept = jobInfoService.findById(job.getId());
    if (kept == null || !Boolean.TRUE.equals(kept.getEnable())) {
      return;
    }
    InstanceInfoDTO instance = instanceService.start(job);
    TaskContext taskContext = new TaskContext();
    taskContext.setInstanceId(instance.getInstanceId());
    taskContext.setJobId(job.getId());
    taskContext.setJobParams(job.getJobParams());
    try {
      ProcessResult result = findProcessor(job.getProcessorInfo()).process(taskContext);
      instanceService.finish(instance, result != null && result.isSuccess(), result == null ? null : result.getMsg());
    } catch (Exception e) {
      log.error("job {} instance {} failed", job.getId(), instance.getInstanceId(), e);
      instanceService.finish(instance, false, e.toString());
    }
  }

  /**
   * The processor bean, looked up by class name, else by bean name.
   */
  private BasicProcessor findProcessor(String processorInfo) {
    Class<?> processorClass;
    try {
      processorClass = ClassUtils.forName(processorInfo, applicationContext.getClassLoader());
    } catch (ClassNotFoundException | LinkageError e) {
      return applicationContext.getBean(processorInfo, BasicProcessor.class);
    }
    return (BasicProcessor) applicationContext.getBean(processorClass);
  }
}
