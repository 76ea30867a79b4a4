/*
 * Checks whether classes, named by strings returned from NativeCallHandler.a, can be loaded. Each
 * public check passes a single name to classesExist, which stops at the first class that fails to
 * load.
 */
package app.device;

import com.volcengine.mobsecBiz.matrix.NativeCallHandler;

public final class ClassAvailability {
	
	public static boolean hasSdkClasses() {
		return classesExist((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
	}
	
	public static boolean hasAdditionalSdkClasses() {
		return classesExist((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
	}
	
	/**
	 * Any Throwable from Class.forName counts as the class being absent, including linkage errors
	 * as well as ClassNotFoundException. An empty argument list leaves the result true.
	 */
	private static boolean classesExist(String... classes) {
		boolean result = true;
		for (String currentClass: classes) {
			boolean found;
			try {
				Class.forName(currentClass);
				found = true;
			} catch (Throwable e) {
				found = false;
			}
			result = result & found;
			if (!result) {
				break;
			}
		}
		return result;
	}
}
