// Stand-in for the platform's job store (com.garnedor.hussar): jobs kept in the table SYS_JOB_INFO.
package com.garnedor.hussar.support.job.dispatch.dao.service;

import com.garnedor.hussar.support.job.core.enums.ExecuteType;
import com.garnedor.hussar.support.job.core.enums.ProcessorType;
import com.garnedor.hussar.support.job.core.enums.TimeExpressionType;
import com.garnedor.hussar.support.job.core.request.http.SaveJobInfoRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

/**
 * Reads and writes saved jobs. STATUS is 1 enabled, 2 disabled, 99 deleted.
 */
@Service
public class JobInfoService {

  public static final int STATUS_ENABLED = 1;

  public static final int STATUS_DISABLED = 2;

  public static final int STATUS_DELETED = 99;

  private static final String COLUMNS = "ID, APP_ID, JOB_NAME, JOB_DESCRIPTION, JOB_PARAMS, TIME_EXPRESSION_TYPE, "
      + "TIME_EXPRESSION, EXECUTE_TYPE, PROCESSOR_TYPE, PROCESSOR_INFO, MAX_INSTANCE_NUM, INSTANCE_RETRY_NUM, STATUS, TENANT_CODE";

  private final JdbcTemplate jdbcTemplate;

  public JobInfoService(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  /**
   * Inserts the job (id assigned by the table) or, when it has the id of a kept job, replaces it.
   * @return the job id
   */
  public Long save(SaveJobInfoRequest job, int status) {
    Object[] values = {job.getAppId(), job.getJobName(), job.getJobDescription(), job.getJobParams(),
        name(job.getTimeExpressionType()), job.getTimeExpression(), name(job.getExecuteType()), name(job.getProcessorType()),
        job.getProcessorInfo(), job.getMaxInstanceNum(), job.getInstanceRetryNum(), status, job.getTenantCode()};
    if (job.getId() != null && findById(job.getId()) != null) {
      Object[] withId = Arrays.copyOf(values, values.length + 1);
      withId[values.length] = job.getId();
      jdbcTemplate.update("UPDATE SYS_JOB_INFO SET APP_ID = ?, JOB_NAME = ?, JOB_DESCRIPTION = ?, JOB_PARAMS = ?, "
          + "TIME_EXPRESSION_TYPE = ?, TIME_EXPRESSION = ?, EXECUTE_TYPE = ?, PROCESSOR_TYPE = ?, PROCESSOR_INFO = ?, "
          + "MAX_INSTANCE_NUM = ?, INSTANCE_RETRY_NUM = ?, STATUS = ?, TENANT_CODE = ?, GMT_MODIFIED = NOW() WHERE ID = ?", withId);
      return job.getId();
    }
    KeyHolder keyHolder = new GeneratedKeyHolder();
    jdbcTemplate.update(connection -> {
      PreparedStatement ps = connection.prepareStatement("INSERT INTO SYS_JOB_INFO (APP_ID, JOB_NAME, JOB_DESCRIPTION, "
          + "JOB_PARAMS, TIME_EXPRESSION_TYPE, TIME_EXPRESSION, EXECUTE_TYPE, PROCESSOR_TYPE, PROCESSOR_INFO, MAX_INSTANCE_NUM, "
          + "INSTANCE_RETRY_NUM, STATUS, TENANT_CODE, GMT_CREATE, GMT_MODIFIED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW(), NOW())",
          Statement.RETURN_GENERATED_KEYS);
      for (int i = 0; i < values.length; i++) {
        ps.setObject(i + 1, values[i]);
      }
      return ps;
    }, keyHolder);
    return keyHolder.getKey().longValue();
  }

  /**
   * The job with this id, unless missing or deleted; enable tells whether it is enabled.
   */
  public SaveJobInfoRequest findById(Long id) {
    List<SaveJobInfoRequest> jobs = jdbcTemplate.query("SELECT " + COLUMNS + " FROM SYS_JOB_INFO WHERE ID = ? AND STATUS <> ?",
        this::mapRow, id, STATUS_DELETED);
    return jobs.isEmpty() ? null : jobs.get(0);
  }

  public List<SaveJobInfoRequest> listEnabled() {
    return jdbcTemplate.query("SELECT " + COLUMNS + " FROM SYS_JOB_INFO WHERE STATUS = ? ORDER BY ID", this::mapRow, STATUS_ENABLED);
  }

  public boolean updateStatus(Long id, int status) {
    return jdbcTemplate.update("UPDATE SYS_JOB_INFO SET STATUS = ?, GMT_MODIFIED = NOW() WHERE ID = ?", status, id) > 0;
  }

  public boolean delete(Long id) {
    return jdbcTemplate.update("DELETE FROM SYS_JOB_INFO WHERE ID = ?", id) > 0;
  }

  private SaveJobInfoRequest mapRow(ResultSet rs, int rowNum) throws SQLException {
    SaveJobInfoRequest job = new SaveJobInfoRequest();
    job.setId(rs.getLong("ID"));
    job.setAppId(rs.getObject("APP_ID", Long.class));
    job.setJobName(rs.getString("JOB_NAME"));
    job.setJobDescription(rs.getString("JOB_DESCRIPTION"));
    job.setJobParams(rs.getString("JOB_PARAMS"));
    String timeExpressionType = rs.getString("TIME_EXPRESSION_TYPE");
    job.setTimeExpressionType(timeExpressionType == null ? null : TimeExpressionType.valueOf(timeExpressionType));
    job.setTimeExpression(rs.getString("TIME_EXPRESSION"));
    String executeType = rs.getString("EXECUTE_TYPE");
    job.setExecuteType(executeType == null ? null : ExecuteType.valueOf(executeType));
    String processorType = rs.getString("PROCESSOR_TYPE");
    job.setProcessorType(processorType == null ? null : ProcessorType.valueOf(processorType));
    job.setProcessorInfo(rs.getString("PROCESSOR_INFO"));
    job.setMaxInstanceNum(rs.getObject("MAX_INSTANCE_NUM", Integer.class));
    job.setInstanceRetryNum(rs.getObject("INSTANCE_RETRY_NUM", Integer.class));
    job.setEnable(rs.getInt("STATUS") == STATUS_ENABLED);
    job.setTenantCode(rs.getString("TENANT_CODE"));
    return job;
  }

  private static String name(Enum<?> value) {
    return value == null ? null : value.name();
  }
}
