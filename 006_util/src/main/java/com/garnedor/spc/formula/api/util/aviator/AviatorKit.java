/*
 * Compiles and runs Aviator expressions and, on first use, registers the functions nested in
 * AviatorCustomFunction with the global AviatorEvaluator. Both execute overloads go through
 * getInstance, whose first call does the registration, and then cast the expression result to
 * Number. getExpression only compiles and does not call getInstance, so the custom functions are
 * registered only once an execute call has run.
 */
package com.garnedor.spc.formula.api.util.aviator;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;
import com.googlecode.aviator.runtime.type.AviatorFunction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * @Description  自定义函数工具类
 */
public class AviatorKit {

    private static AviatorKit aviatorKit;

    private static AviatorKit getInstance() {
        // Lazy initialization: registration runs when the field is still null, and the field is
        // assigned only after every function has been added.
        if (aviatorKit == null) {
            // 加载自定义函数
            AviatorCustomFunction config = new AviatorCustomFunction();
            Class<?>[] innerClazz = AviatorCustomFunction.class.getDeclaredClasses();
            for (Class<?> cls : innerClazz) {
                try {
                    // Each nested class is built through a constructor taking an
                    // AviatorCustomFunction and added under its getName; a class without that
                    // constructor or failing to instantiate is skipped.
                    Constructor<?> constructor = cls.getDeclaredConstructor(AviatorCustomFunction.class);
                    constructor.setAccessible(true);
                    AviatorFunction aviatorFunction = (AviatorFunction)constructor.newInstance(config);
                    AviatorEvaluator.addFunction(aviatorFunction);
                } catch (IllegalAccessException | InvocationTargetException | InstantiationException
                    | NoSuchMethodException ignored) {
                    // 无法实例化的内部类不注册
                }
            }
            aviatorKit = new AviatorKit();
        }
        return aviatorKit;
    }

    private Number executeExp(Expression compiledExp,Map<String, Object> env) {
        // A result that is not a Number throws ClassCastException.
        return (Number) compiledExp.execute(env);
    }

    /**
     * 获取Expression对象
     * @param expression 计算表达式
     * @return 计算表达式Expression对象
     */
    public static Expression getExpression(String expression) {
        return AviatorEvaluator.compile(expression);
    }

    /**
     * 执行表达式计算
     * @param expression 计算表达式
     * @param env 流程环境变量
     * @return 计算结果
     */
    public static Number execute(String expression,Map<String, Object> env) {
        // The expression text is compiled on every call; for repeated evaluation, compile once
        // with getExpression and use the Expression overload.
        return AviatorKit.getInstance().executeExp(AviatorEvaluator.compile(expression), env);
    }

    /**
     * 执行表达式计算
     * @param compiledExp 计算表达式Expression对象
     * @param env 流程环境变量
     * @return 计算结果
     */
    public static Number execute(Expression compiledExp,Map<String, Object> env) {
        return AviatorKit.getInstance().executeExp(compiledExp, env);
    }

}
