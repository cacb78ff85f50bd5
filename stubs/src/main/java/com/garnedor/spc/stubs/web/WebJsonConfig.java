// Stand-in for the platform's web configuration: JSON answers write Long and long values as strings,
// so that generated ids (about 2.1e18) survive a browser's JSON.parse and can be sent back.
package com.garnedor.spc.stubs.web;

import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebJsonConfig {

  @Bean
  public Jackson2ObjectMapperBuilderCustomizer longAsStringCustomizer() {
    return builder -> builder.serializerByType(Long.class, ToStringSerializer.instance)
        .serializerByType(Long.TYPE, ToStringSerializer.instance);
  }
}
