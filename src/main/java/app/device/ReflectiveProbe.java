/*
 * Loads a class by name at call time, creates it with its no-arg constructor and invokes a
 * declared no-arg method, even if that method is private. A true result returns a fixed string. A
 * false result, or any failure such as a missing class or method, returns null.
 */
package app.device;

import java.lang.reflect.Method;

import com.volcengine.mobsecBiz.matrix.NativeCallHandler;

final class ReflectiveProbe extends CallRouter.Handler2 {
	
	@Override
	public final Object handleCall(long id, String clsName, Object extra) throws Throwable {
		try {
			Class<?> cls = Class.forName((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			Method method = cls.getDeclaredMethod((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			method.setAccessible(true);
			Object instance = cls.newInstance();
			// A return value that is not a Boolean causes a ClassCastException, which the catch
			// block turns into null.
			boolean detected = (instance != null) ? (boolean) method.invoke(instance) : false;
			return detected ? (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}) : null;
		} catch (Throwable t) {
			NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
			return null;
		}
	}
}
