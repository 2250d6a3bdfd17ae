/*
 * Declares reusable AspectJ pointcuts for Spring transactions, @Transactional methods,
 * JdbcTemplate, EntityManager and raw JDBC work. No advice is defined here, so they only take
 * effect when other advice names them.
 */
package net.telreria.performance.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

@Aspect // 使用了AspectJ的Annotation
public class TestAop {
    /**
     * Matches any PlatformTransactionManager method whose single parameter is a
     * TransactionDefinition, such as the one that starts a transaction, and binds that definition
     * for advice.
     */
    @Pointcut(value="(execution(* org.springframework.transaction.PlatformTransactionManager.*(org.springframework.transaction.TransactionDefinition)) && args(txDefinition))", argNames="txDefinition")
    public void transactionBegin(TransactionDefinition txDefinition) {}
    
    /**
     * Matches methods that take a TransactionStatus instead, which covers commit and rollback.
     */
    @Pointcut(value="(execution(* org.springframework.transaction.PlatformTransactionManager.*(org.springframework.transaction.TransactionStatus)) && args(txStatus))", argNames="txStatus")
    public void transactionEnd(TransactionStatus txStatus) {}
    
    @Pointcut(value="(execution(@org.springframework.transaction.annotation.Transactional * *(..)) || execution(* (@org.springframework.transaction.annotation.Transactional *).*(..)))", argNames="")
    public void transactionalExecution() {};
    
    /**
     * call() is woven at the calling site, so it matches even when the JdbcTemplate classes
     * themselves are not woven; the execution variant below needs them woven.
     */
    @Pointcut(value="(call(* org.springframework.jdbc.core.JdbcOperations+.*(..)) || call(* org.springframework.jdbc.core.JdbcTemplate+.*(..)))", argNames="")
    public void jdbcTemplateCall() {};
    
    @Pointcut(value="(execution(* org.springframework.jdbc.core.JdbcTemplate+.*(..)) || execution(* org.springframework.jdbc.core.JdbcOperations+.*(..)))", argNames="")
    public void jdbcTemplateExecution() {};
    
    @Pointcut(value="execution(* javax.persistence.EntityManager.*(..))", argNames="")
    public void entityManagerExecution() {};
    
    @Pointcut(value="(call(* java.sql..*.*(..)) || call(* javax.sql..*.*(..)))", argNames="")
    public void jdbcCall() {};
    
    @Pointcut(value="(execution(* java.sql..*.*(..)) || execution(* javax.sql..*.*(..)))", argNames="")
    public void jdbcExecution() {};
    
    // 另外，我们还需要声明一个方法level的pointcut
    @Pointcut(value="execution(public * *(..))", argNames="")
    void publicOperation() {};
}
