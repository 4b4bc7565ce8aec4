/*
 * Turns an object graph into a JSON string with org.json's JSONStringer through one recursive
 * dispatch. writeValue routes each value: nulls, arrays, collections and plain objects go to their
 * own writers, and booleans, numbers and strings go straight to the stringer. Each writer calls
 * writeValue again for its elements or fields. Every step appends to the one stringer that is
 * passed down, so the calls must nest in order. JSONException and other failures are printed and
 * swallowed, which can leave the output incomplete.
 */
package com.drabetro.mobile.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 可以序列化:
 * 1、实体对象Pojo类型的字段，支持递归对象
 * 2、数组类型
 * 3、可以序列化基本类型，及其对应的包装类类型
 *
 */
public class JsonSerializer {


    /**
     * A null argument becomes the JSON text null, because writeValue writes a null value for it.
     */
    public static String toJson(Object obj) {
        JSONStringer js = new JSONStringer();
        writeValue(js, obj);
        return js.toString();
    }

    private static void writeValue(JSONStringer js, Object value) {

        if(isNullValue(value)){
            try {
                js.value(null);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return;
        }

        Class<?> cls = value.getClass();
        // Plain objects are every class that is not boolean, numeric, string-like, array or
        // collection. Because isPlainObject already excludes those groups, only boolean, numeric
        // and string-like values reach the final branch.
        if(isPlainObject(cls)){
            writeObject(js, value);
        }else if (isArrayType(cls)) {
            writeArray(js, value);
        } else if(isCollectionType(cls)){
            writeCollection(js, (Collection<?>)value);
        } else {
            try{
                js.value(value);// set是基本类型的类型的值
            }catch (JSONException e){
                e.printStackTrace();
            } 
        }
    }

    /**
     * Writes the elements in the collection's iteration order; an exception stops the array at the
     * element where it happened.
     */
    private static void writeCollection(JSONStringer js, Collection<?> collection) {
        try {
            js.array();
            for (Object obj : collection) {
                writeValue(js, obj);
            }
            js.endArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isBooleanType(Class<?> type) {
        if (type == null) return false;
        if (boolean.class.isAssignableFrom(type)) return true;
        if (Boolean.class.isAssignableFrom(type)) return true;
        return false;
    }

    /**
     * Goes through java.lang.reflect.Array so primitive arrays work too: each element comes back
     * boxed, so an int[] element arrives as an Integer and is written as a number.
     */
    private static void writeArray(JSONStringer js, Object array) {
        try {

            js.array();
            final int len = Array.getLength(array);
            for (int i = 0; i < len; ++i) {
                Object element = Array.get(array, i);
                writeValue(js, element);
            }
            js.endArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断是否数值类型
     */
    public static boolean isNumberType(Class<?> type) {
        if (type == null) return false;
        if (byte.class.isAssignableFrom(type)) return true;
        if (short.class.isAssignableFrom(type)) return true;
        if (int.class.isAssignableFrom(type)) return true;
        if (long.class.isAssignableFrom(type)) return true;
        if (float.class.isAssignableFrom(type)) return true;
        if (double.class.isAssignableFrom(type)) return true;
        // Also matches boxed types and every other Number subclass, such as BigDecimal.
        if (Number.class.isAssignableFrom(type)) return true;
        return false;
    }

    private static boolean isNullValue(Object value){
        if(value instanceof JSONObject){
            return JSONObject.NULL.equals(value);
        }else{
            return value == null;
        }
    }

    /**
     * Only public instance fields are written, including inherited ones. Cyclic references recurse until
     * the stack overflows. On an exception the output is left with an unclosed object.
     */
    private static void writeObject(JSONStringer js, Object obj) {
        try {

            js.object();
            Class<?> cls = obj.getClass();
            Field[] fields = cls.getFields();
            for(Field f : fields){
                // Static public fields are skipped so constants don't become keys.
                if(Modifier.isStatic(f.getModifiers())) continue;
                Object value = f.get(obj);
                // The key must be written before its value so JSONStringer pairs them; key order
                // follows getFields, whose order the platform does not guarantee.
                js.key(f.getName());
                writeValue(js,value);
            }
            js.endObject();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * char and Character are grouped with String as string-like types.
     */
    public static boolean isStringType(Class<?> type) {
        if (type == null) return false;
        if (String.class.isAssignableFrom(type)) return true;
        if (char.class.isAssignableFrom(type)) return true;
        if (Character.class.isAssignableFrom(type)) return true;
        return false;
    }

    public static boolean isArrayType(Class<?> type) {
        if (type == null) return false;
        return type.isArray();
    }

    /**
     * Any Collection subtype matches; Map is not a Collection, so maps fall through to the
     * plain-object path.
     */
    public static boolean isCollectionType(Class<?> type){
        if (type == null) return false;
        return Collection.class.isAssignableFrom(type);
    }

    /**
     * 布尔、数值及字符串类型视为简单类型
     */
    private static boolean isPrimitiveLike(Class<?> cls){
        return isBooleanType(cls) || isNumberType(cls) || isStringType(cls);
    }

    private static boolean isPlainObject(Class<?> cls){
        if(cls == null) return false;
        return (!isPrimitiveLike(cls) && !isArrayType(cls) && !isCollectionType(cls));
    }
}
