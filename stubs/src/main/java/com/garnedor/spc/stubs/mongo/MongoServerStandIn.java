// Stand-in for the MongoDB server: an in-memory mongo-java-server on 127.0.0.1 at ${hussar.stub.mongo.port:27018}.
package com.garnedor.spc.stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Starts the server while the bean factory is post-processed, that is before any ordinary bean
 * (the MongoClient and MongoTemplate among them) is created, and stops it when the context closes.
 * Several contexts in one JVM (tests) share one server; the last one to close stops it.
 */
@Component
public class MongoServerStandIn implements BeanFactoryPostProcessor, EnvironmentAware, DisposableBean {

  private static final Logger logger = LoggerFactory.getLogger(MongoServerStandIn.class);

  private static MongoServer server;

  private static int users;

  private Environment environment;

  private boolean started;

  @Override
  public void setEnvironment(Environment environment) {
    this.environment = environment;
  }

  @Override
  public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    int port = environment.getProperty("hussar.stub.mongo.port", Integer.class, 27018);
    synchronized (MongoServerStandIn.class) {
      if (started) {
        return;
      }
      if (server == null) {
        MongoServer newServer = new MongoServer(new MemoryBackend());
        newServer.bind("127.0.0.1", port);
        server = newServer;
        logger.info("in-memory MongoDB stand-in listening on 127.0.0.1:{}", port);
      }
      users++;
      started = true;
    }
  }

  @Override
  public void destroy() {
    synchronized (MongoServerStandIn.class) {
      if (!started) {
        return;
      }
      started = false;
      users--;
      if (users == 0 && server != null) {
        server.shutdownNow();
        server = null;
        logger.info("in-memory MongoDB stand-in stopped");
      }
    }
  }
}
