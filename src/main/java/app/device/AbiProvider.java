/*
 * Reports the device's supported ABIs, preferring Build.SUPPORTED_ABIS and otherwise building a
 * list from CPU_ABI, plus CPU_ABI2 when it is non-empty.
 */
package app.device;

import android.os.Build;

final class AbiProvider implements AbiSupport.AbiSource {

	@Override
	public final String[] getSupportedAbis() {
		String[] supportedAbis = Build.SUPPORTED_ABIS;
		if (supportedAbis.length > 0) {
            return supportedAbis;
		}
		String cpuAbi2 = Build.CPU_ABI2;
		if (cpuAbi2 == null || cpuAbi2.length() == 0) {
			return new String[]{ Build.CPU_ABI };
		}
		return new String[]{ Build.CPU_ABI, cpuAbi2 };
	}
}
