// Stand-in for the platform's dictionary translation: before an ApiResponse is written, each field
// marked @Trans in its data (one bean or a collection of beans) has its dictionary label written
// into the fields that the annotation's refs name ("field#label").
package com.garnedor.hussar.support.transdict.core;

import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.transdict.core.anno.Trans;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ControllerAdvice
public class TransResponseBodyAdvice implements ResponseBodyAdvice<Object> {

  private final ISysDicRefService sysDicRefService;

  private final Map<Class<?>, List<Field>> transFields = new ConcurrentHashMap<>();

  public TransResponseBodyAdvice(ISysDicRefService sysDicRefService) {
    this.sysDicRefService = sysDicRefService;
  }

  @Override
  public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
    return ApiResponse.class.isAssignableFrom(returnType.getParameterType());
  }

  @Override
  public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
      Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request,
      ServerHttpResponse response) {
    if (body instanceof ApiResponse && ((ApiResponse<?>) body).getData() != null) {
      Object data = ((ApiResponse<?>) body).getData();
      for (Object item : data instanceof Collection ? (Collection<?>) data : Collections.singletonList(data)) {
        if (item != null) {
          translate(item);
        }
      }
    }
    return body;
  }

  private void translate(Object item) {
    for (Field field : transFields.computeIfAbsent(item.getClass(), this::findTransFields)) {
      Trans trans = field.getAnnotation(Trans.class);
      Object value = ReflectionUtils.getField(field, item);
      String label = value == null ? null : sysDicRefService.getDictLabel(trans.key(), value.toString());
      for (String ref : trans.refs()) {
        Field target = ReflectionUtils.findField(item.getClass(), ref.split("#")[0]);
        if (target != null && label != null) {
          ReflectionUtils.makeAccessible(target);
          ReflectionUtils.setField(target, item, label);
        }
      }
    }
  }

  private List<Field> findTransFields(Class<?> type) {
    List<Field> fields = new ArrayList<>();
    ReflectionUtils.doWithFields(type, field -> {
      ReflectionUtils.makeAccessible(field);
      fields.add(field);
    }, field -> field.isAnnotationPresent(Trans.class));
    return fields;
  }
}
