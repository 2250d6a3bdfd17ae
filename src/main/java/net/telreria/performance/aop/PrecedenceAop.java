/*
 * Ranks FilterHelper above every other aspect wherever their advice shares a join point.
 */
package net.telreria.performance.aop;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;

@DeclarePrecedence("(net.telreria.performance.aop.FilterHelper, *)")
@Aspect
public class PrecedenceAop {}
