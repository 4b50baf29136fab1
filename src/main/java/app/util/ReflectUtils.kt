package app.util

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reads private members by reflection (a field by name, searched up the class hierarchy).
 */
object ReflectUtils {

    /** The value of the named field of obj (declared in its class or a superclass), or null. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getFieldValue(obj: Any, name: String): T? = getFieldValue(obj.javaClass, obj, name) as T?

    /** The value of the named field, looked up from clazz upwards, of obj; null when absent. */
    @JvmStatic
    fun getFieldValue(clazz: Class<*>, obj: Any?, name: String): Any? {
        // A missing field gives null, not an exception.
        val field = findField(clazz, name) ?: return null
        return try {
            // obj may be null for a static field. Access errors are printed and give null.
            field.get(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** The named method of clazz (or a superclass), made accessible; null when absent. */
    @JvmStatic
    fun getMethod(clazz: Class<*>, name: String, vararg parameterTypes: Class<*>): Method? {
        var c: Class<*>? = clazz
        while (c != null) {
            try {
                // getDeclaredMethod sees only this class's own methods, so the search walks up the
                // superclasses. Parameter types must match exactly.
                return c.getDeclaredMethod(name, *parameterTypes).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                c = c.superclass
            }
        }
        return null
    }

    private fun findField(clazz: Class<*>, name: String): Field? {
        var c: Class<*>? = clazz
        while (c != null) {
            try {
                // The nearest class wins, so a field in a subclass hides a same-named field higher
                // up.
                return c.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        return null
    }
}
