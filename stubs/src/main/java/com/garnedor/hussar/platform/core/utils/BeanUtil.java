// Stand-in for the platform's BeanUtil: property copying over Spring's BeanUtils and conversion service.
package com.garnedor.hussar.platform.core.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.core.MethodParameter;
import org.springframework.core.ResolvableType;
import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Bean 属性拷贝：同名属性被复制；类型不同时（如 Long 与 String）按 Spring 的转换服务转换，不能转换的跳过
 */
public final class BeanUtil {

  private static final ConversionService CONVERSION = DefaultConversionService.getSharedInstance();

  private static final Map<List<Class<?>>, List<PropertyCopy>> PLANS = new ConcurrentHashMap<>();

  private BeanUtil() {
  }

  /**
   * A null source gives null.
   */
  public static <T> T copy(Object source, Class<T> targetClass) {
    if (source == null) {
      return null;
    }
    T target = BeanUtils.instantiateClass(targetClass);
    copyProperties(source, target);
    return target;
  }

  /**
   * A null list gives an empty list.
   */
  public static <T> List<T> copy(Collection<?> sources, Class<T> targetClass) {
    List<T> result = new ArrayList<>();
    if (sources != null) {
      for (Object source : sources) {
        result.add(copy(source, targetClass));
      }
    }
    return result;
  }

  public static <T> T copyProperties(Object source, Class<T> targetClass) {
    return copy(source, targetClass);
  }

  public static <T> List<T> copyProperties(Collection<?> sources, Class<T> targetClass) {
    return copy(sources, targetClass);
  }

  public static void copyProperties(Object source, Object target) {
    List<PropertyCopy> plan = PLANS.computeIfAbsent(Arrays.asList(source.getClass(), target.getClass()),
        key -> plan(key.get(0), key.get(1)));
    for (PropertyCopy copy : plan) {
      Object value = ReflectionUtils.invokeMethod(copy.read, source);
      if (value == null) {
        if (!copy.primitiveTarget) {
          ReflectionUtils.invokeMethod(copy.write, target, (Object) null);
        }
      } else if (copy.assignable) {
        ReflectionUtils.invokeMethod(copy.write, target, value);
      } else {
        try {
          ReflectionUtils.invokeMethod(copy.write, target, CONVERSION.convert(value, copy.from, copy.to));
        } catch (ConversionException e) {
          // a value that does not convert leaves the target property as it is
        }
      }
    }
  }

  /**
   * The properties with a setter on the target and a getter of the same name on the source.
   */
  private static List<PropertyCopy> plan(Class<?> sourceClass, Class<?> targetClass) {
    List<PropertyCopy> plan = new ArrayList<>();
    for (PropertyDescriptor targetPd : BeanUtils.getPropertyDescriptors(targetClass)) {
      Method write = targetPd.getWriteMethod();
      PropertyDescriptor sourcePd = write == null ? null : BeanUtils.getPropertyDescriptor(sourceClass, targetPd.getName());
      Method read = sourcePd == null ? null : sourcePd.getReadMethod();
      if (read == null) {
        continue;
      }
      ReflectionUtils.makeAccessible(read);
      ReflectionUtils.makeAccessible(write);
      MethodParameter readParam = new MethodParameter(read, -1).withContainingClass(sourceClass);
      MethodParameter writeParam = new MethodParameter(write, 0).withContainingClass(targetClass);
      ResolvableType readType = ResolvableType.forMethodParameter(readParam);
      ResolvableType writeType = ResolvableType.forMethodParameter(writeParam);
      boolean assignable = readType.hasUnresolvableGenerics() || writeType.hasUnresolvableGenerics()
          ? ClassUtils.isAssignable(writeType.toClass(), readType.toClass())
          : writeType.isAssignableFrom(readType);
      TypeDescriptor from = new TypeDescriptor(readParam);
      TypeDescriptor to = new TypeDescriptor(writeParam);
      if (assignable || CONVERSION.canConvert(from, to)) {
        plan.add(new PropertyCopy(read, write, assignable, writeType.toClass().isPrimitive(), from, to));
      }
    }
    return plan;
  }

  private static final class PropertyCopy {
    private final Method read;
    private final Method write;
    private final boolean assignable;
    private final boolean primitiveTarget;
    private final TypeDescriptor from;
    private final TypeDescriptor to;

    private PropertyCopy(Method read, Method write, boolean assignable, boolean primitiveTarget,
        TypeDescriptor from, TypeDescriptor to) {
      this.read = read;
      this.write = write;
      this.assignable = assignable;
      this.primitiveTarget = primitiveTarget;
      this.from = from;
      this.to = to;
    }
  }
}
