/*
 * Maps numeric call IDs to handler objects in CallRouter and copies asset trees to storage.
 * registerHandlers must run before routed calls arrive. It registers seven handlers under
 * 65537–65543 and one shared HttpRequester under 196609–196611. It also registers a MonitorBridge
 * under 131073–131074 and installs that same object as the global instance.
 */
package app.device;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.volcengine.mobsecBiz.matrix.NativeCallHandler;

public final class Initializer {
	
	public static void registerHandlers() {
		CallRouter.register(65537, new DeviceIdReader());
		CallRouter.register(65538, new PackageNameProvider());
		CallRouter.register(65539, new FilesDirProvider());
		CallRouter.register(65540, new KeyCheckHandler());
		CallRouter.register(65541, new AssetExtractor());
		CallRouter.register(65542, new EmbeddedConfigReader());
		CallRouter.register(65543, new ReflectiveProbe());
		// One instance serves all three IDs, so its SSL factory is built once for upload, download
		// and probe.
		HttpRequester requester = new HttpRequester();
		CallRouter.register(196609, requester);
		CallRouter.register(196610, requester);
		CallRouter.register(196611, requester);
		// The SDK-backed reporter is chosen only when the additional classes load. Otherwise a
		// reporter whose methods do nothing is installed, so the global instance is set either
		// way.
		MonitorBridge reporter = ClassAvailability.hasAdditionalSdkClasses() ? new SdkMonitorAdapter() : new NoopReporter();
		MonitorBridge.setInstance(reporter);
		CallRouter.register(131073, reporter);
		CallRouter.register(131074, reporter);
		NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
	}
	
	/**
	 * Recursively copies an asset path to a target path and returns false only when an exception
	 * reaches this level. The results of child copies are ignored, so a directory reports true
	 * even if some entries failed.
	 */
	static boolean copyAssets(Context context, String parent, String target) {
		try {
			String[] files = context.getAssets().list(parent);
			if (files.length <= 0) {
				// An empty listing is a file: its contents are copied. One that cannot be opened counts as a failure.
				try (InputStream in = context.getAssets().open(parent); OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					for (int read; (read = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, read);
					}
				}
				return true;
			}
			// The target folder is created before its entries are copied. Each child path is built
			// by joining the name onto both paths with the returned string.
			new File(target).mkdirs();
			for (String file: files) {
				copyAssets(context, parent + (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}) + file, target + (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}) + file);
			}
			return true;
		} catch (Exception e) {
			NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
			return false;
		}
	}
}
