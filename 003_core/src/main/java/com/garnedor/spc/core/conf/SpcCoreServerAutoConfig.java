/*
 * Spring configuration that scans the core packages for components, for MyBatis mappers in dao
 * packages and for Mongo repositories in repository packages, and supplies a MyBatis database id
 * provider. The provider opens one connection, reads the database product name and maps it to
 * mysql, oracle or dm, so that mapper statements can be chosen per database.
 */
package com.garnedor.spc.core.conf;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.DatabaseIdProvider;
import org.apache.ibatis.mapping.VendorDatabaseIdProvider;
import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * 自动加载配置
 */
@Configuration
@ComponentScan("com.garnedor.spc.core")
@MapperScan("com.garnedor.spc.core.**.dao")
@EnableMongoRepositories(basePackages = "com.garnedor.spc.core.**.repository")
public class SpcCoreServerAutoConfig {

  private static final Logger logger = LoggerFactory.getLogger(SpcCoreServerAutoConfig.class);

  @Bean
  public DatabaseIdProvider spcDatabaseIdProvider(DataSource dataSource) {
    Properties p = new Properties();
    p.setProperty("MySQL", "mysql");
    p.setProperty("Oracle", "oracle");
    p.setProperty("DM DBMS", "dm");
    p.setProperty("DM", "dm");

    VendorDatabaseIdProvider synDatabaseIdProvider = new VendorDatabaseIdProvider() {
      @Override
      public String getDatabaseId(DataSource dataSource) {
        try {
          // 按数据库产品名称匹配对应的databaseId
          try (Connection connection = dataSource.getConnection()) {
            String productName = connection.getMetaData().getDatabaseProductName();
            // The match is a case-sensitive substring test, and Properties gives no fixed key
            // order, so the first key found inside the product name wins. "DM" and "DM DBMS" both
            // map to dm, so a name containing both gives the same result either way.
            for (String name : p.stringPropertyNames()) {
              if (productName.contains(name)) {
                return p.getProperty(name);
              }
            }
          }
        } catch (SQLException e) {
          logger.warn("Could not determine database product name; no databaseId will be used", e);
        }
        // Null is returned when no key matches or when getting the connection or its metadata
        // fails, and MyBatis then works without a databaseId.
        return null;
      }
    };

    synDatabaseIdProvider.setProperties(p);

    return synDatabaseIdProvider;
  }

}
