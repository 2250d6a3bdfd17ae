/*
 * Holds an argument index and its class, set once by the constructor and read through the getters;
 * nothing checks the index.
 */
package net.telreria.performance.bean;

/**
 * 控制器方法参数的位置与类型
 */
public class Value {
    private int index;
    private Class clazz;

    public Value(int index, Class clazz) {
        this.index = index;
        this.clazz = clazz;
    }

    public int getIndex() {
        return index;
    }

    public Class getClazz() {
        return clazz;
    }
}
