/*
 * Logs entry to traced methods at INFO level through log4j, recording the short signature, the
 * target object and the argument values.
 */
package net.telreria.performance.aop;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * percflow creates a separate aspect instance for each control flow that starts at a traced() join
 * point.
 */
@Aspect("percflow(traced())")
public class TrackingAspect {
    
    private Logger logger = Logger.getLogger(getClass());
    
    /**
     * The within exclusion stops the aspect from advising its own methods. The if(false) term is
     * checked at runtime and always fails, so no join point matches.
     */
    @Pointcut(value="(execution(* *(..)) && (!within(net.telreria.performance.aop.TrackingAspect) && if(false)))", argNames="")
    void traced() {}
    
    /**
     * Excludes Object methods such as toString, which building the log message calls on the target
     * and arguments, so those calls are not logged in turn.
     */
    @Before(value="(traced() && !execution(* Object.*(..)))", argNames="")
    public void logEntry(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // 使用log4j记录调用的方法信息
        // 使用log4j打印方法的参数与值等信息
        logger.log(Level.INFO, new StringBuilder("Entering [").append(sig.toShortString()).append("]").append(createParameterMessage(thisJoinPoint)).toString());
    }

    @SuppressWarnings("unchecked")
    private String createParameterMessage(JoinPoint joinPoint) {
        // 保存参数信息的缓冲区
        StringBuffer paramBuffer = new StringBuffer("\n\t[This: ");
        paramBuffer.append(joinPoint.getThis());
        // 格式化输出内容
        Object[] arguments = joinPoint.getArgs();
        paramBuffer.append("]\n\t[Args: (");
        // Arguments are joined with commas and no trailing comma: (5, "a") prints as (5,a) and no
        // arguments as (). A static method's target is null and prints as null.
        int length = arguments.length;
        for (int i = 0;i < length;i++) {
            Object argument = arguments[i];
            paramBuffer.append(argument);
            if (i != length - 1)
                paramBuffer.append(',');
        }
        paramBuffer.append(")]");
        return paramBuffer.toString();
    }
}
