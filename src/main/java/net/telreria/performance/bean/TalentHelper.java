/*
 * Binds request parameters to a controller method's arguments and then calls the method. paramMap
 * maps each parameter name to a Value that holds the argument's position and type. execute fills
 * an argument array from the request, converting strings with getValueByType, or, for names like
 * user.name, setting fields on an object built by setFieldValue. Invocation parameters receive the
 * current Invocation, and unfilled slots get getDefaultValueByType. Every argument is added to the
 * model before the call.
 */
package net.telreria.performance.bean;

import com.evdavan.utils.Invocation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.telreria.performance.aop.FilterHelper;
import net.telreria.performance.filter.HPFilter;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class TalentHelper {
    /**
     * The log category is HPFilter, so conversion messages appear under that class rather than
     * this one.
     */
    private static Log logger = LogFactory.getLog(HPFilter.class);
    private Object controller;
    private Method method;
    /**
     * Keys are method parameter names; each Value supplies the argument's index and class.
     */
    private Map<String,Value> paramMap = new HashMap<String,Value>();
    
    private TalentHelper(){}
    
    /**
     * The map is stored as given, not copied, so later changes to it are seen by execute.
     */
    public static TalentHelper getInstance(Object controller,Method method,Object[] objects,Map<String,Value> paramMap){
        TalentHelper helper = new TalentHelper();
        helper.setController(controller);
        helper.setMethod(method);
        helper.setParamMap(paramMap);
        return helper;
    }
    
    @SuppressWarnings("unchecked")
    public void execute(Map<String, String[]> params,MultipartHttpServletRequest request,Invocation inv){
        // The array length is the map size, so every Value index must lie between 0 and size minus
        // one, and no two may share one.
        Object[] objects = new Object[paramMap.size()];
        // Records which slots the request already filled, so the second loop can tell them apart
        // from slots that still need a default.
        Set index = new HashSet();
        for(String s : params.keySet()){
            // Only the first dot splits the name: user.name yields the key user and the field
            // name.
            int pos = s.indexOf(".");
            if(pos > -1){
                String key = s.substring(0, pos);
                if(paramMap.containsKey(key)){
                    Value v = paramMap.get(key);
                    // Only the first value of a repeated parameter is used. Passing the current
                    // slot back in lets user.name and user.age fill the same instance.
                    objects[v.getIndex()] = setFieldValue(v.getClazz(), s.substring(pos+1), params.get(s)[0], objects[v.getIndex()]);
                    index.add(v.getIndex());
                }
            }else{
                if(paramMap.containsKey(s)){
                    Value v = paramMap.get(s);
                    // A plain name is converted straight to the parameter's type and replaces
                    // anything already in that slot.
                    objects[v.getIndex()] = getValueByType(v.getClazz(), params.get(s)[0]);
                    index.add(v.getIndex());
                }
            }
        }
        // Runs after all request parameters are handled, so defaults go only to slots the request
        // left empty.
        for(String s : paramMap.keySet()){
            Value v = paramMap.get(s);
            // An Invocation slot always receives inv, even when a request parameter of that name
            // was converted first.
            if(v.getClazz() == Invocation.class){
                objects[v.getIndex()] = inv;
                index.add(v.getIndex());
            }
            if(!index.contains(v.getIndex()) && v.getClazz() != Invocation.class){
                objects[v.getIndex()] = getDefaultValueByType(request,v.getClazz(), s);
                index.add(v.getIndex());
            }
            // Every argument, the Invocation included, is published to the model under its
            // parameter name.
            inv.addModel(s, objects[v.getIndex()]);
        }
        // 此调用由FilterHelper切面环绕处理（拦截器、视图渲染、耗时日志）
        FilterHelper.aspectOf().aroundController(this.method, this.controller, objects, null);
    }

    public Object getController() {
        return controller;
    }
    public void setController(Object controller) {
        this.controller = controller;
    }
    public Method getMethod() {
        return method;
    }
    public void setMethod(Method method) {
        this.method = method;
    }
    public Map<String, Value> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Value> paramMap) {
        this.paramMap = paramMap;
    }
    /**
     * 根据不同的类型返回不同类型的值
     * @return java.lang.Object
     */
    public static Object getValueByType(Class<?> clazz,String value){
        if(clazz == String.class){
            return value;
        }
        // On a bad number a primitive type falls back to zero and a wrapper type to null. For
        // example, "abc" gives 0 for int but null for Integer, and the numeric branches below
        // follow the same rule.
        if(clazz == int.class || clazz == Integer.class){
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("NumberFormatException:").append(value).toString());
                }
                return clazz.isPrimitive() ? 0 : null;
            }
        }
        if(clazz == long.class || clazz == Long.class){
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("NumberFormatException:").append(value).toString());
                }
                return clazz.isPrimitive() ? 0L : null;
            }
        }
        if(clazz == double.class || clazz == Double.class){
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("NumberFormatException:").append(value).toString());
                }
                return clazz.isPrimitive() ? 0D : null;
            }
        }
        if(clazz == float.class || clazz == Float.class){
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("NumberFormatException:").append(value).toString());
                }
                return clazz.isPrimitive() ? 0F : null;
            }
        }
        if(clazz == short.class || clazz == Short.class){
            try {
                return Short.parseShort(value);
            } catch (NumberFormatException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("NumberFormatException:").append(value).toString());
                }
                return clazz.isPrimitive() ? (short) 0 : null;
            }
        }
        if(clazz == Date.class){
            try {
                // Patterns are tried in order and the first that parses wins; if none does, the
                // trace is printed and null is returned.
                return DateUtils.parseDate(value,new String[]{"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd","yyyyMMddHHmmss","yyyyMMdd"});
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        if(clazz == Time.class){
            try {
                // Missing parts are padded before Time.valueOf: "9" becomes 9:00:00 and "9:30"
                // becomes 9:30:00. Any failure yields null.
                String[] time = value.split(":");
                if(time.length == 1){
                    return Time.valueOf(new StringBuilder().append(value).append(":00:00").toString());
                }else if(time.length == 2){
                    return Time.valueOf(new StringBuilder().append(value).append(":00").toString());
                }else{
                    return Time.valueOf(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if(clazz == Boolean.class || clazz == boolean.class){
            try {
                // The result is true only for "true" in any letter case; every other string gives
                // false.
                return new Boolean(value);
            } catch (Exception e) {
                return false;
            }
        }
        if(clazz == Timestamp.class){
            try {
                // The value is read as milliseconds since the epoch, so "1000" is one second past
                // it; non-numbers give null.
                return new Timestamp(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * findField searches the class and its superclasses. The target is created with its
     * no-argument constructor only when o is null, and o is returned unchanged if anything fails.
     */
    public static Object setFieldValue(Class<?> clazz,String name,String value,Object o){
        try {
            Field field = ReflectionUtils.findField(clazz, name);
            if(field == null){
                // The empty handler below ignores an unknown field, leaving o unchanged and
                // possibly still null.
                throw new NoSuchFieldException(name);
            }
            field.setAccessible(true);
            if(o == null){
                o = clazz.newInstance();
            }
            // The string is converted according to the field's declared type. An unsupported type
            // yields null, which a primitive field rejects with an exception that the general
            // handler prints.
            field.set(o, getValueByType(field.getType(), value));
        } catch (NoSuchFieldException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
    
    public static Object getDefaultValueByType(MultipartHttpServletRequest request,Class<?> clazz,String name){
        // All four of these primitives get an Integer zero, not a zero boxed to their own type.
        if(clazz == int.class || clazz == long.class || clazz == double.class || clazz == float.class){
            return 0;
        }
        if(clazz == short.class){
            return (short) 0;
        }
        if(clazz == String.class){
            return null;
        }
        if(clazz == Boolean.class || clazz == boolean.class){
            return false;
        }
        if(clazz == MultipartFile.class){
            return getMultipartFile(request,name);
        }
        // Any other type gets a fresh instance from its no-argument constructor, or null when it
        // has none or cannot be created, as with interfaces or Integer.
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (Exception e) {
        }
        return null;
    }
    
    private static MultipartFile getMultipartFile(MultipartHttpServletRequest request,String name){
        try {
            // Any failure, including a null request, is printed and gives null.
            return request.getFile(name);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return null;
    }
    
    /**
     * Shows the key split used in execute; it prints user.
     */
    public static void main(String[] args){
        String name = "user.name";
        System.out.println(name.substring(0, name.indexOf(".")));
    }
}
