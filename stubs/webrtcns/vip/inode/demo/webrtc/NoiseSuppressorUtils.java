// Stand-in for the WebRTC NSX noise-suppression JNI wrapper: no native suppressor here, so each frame is passed
// through unchanged at the same length.
package vip.inode.demo.webrtc;

public class NoiseSuppressorUtils {
    private static long nextHandle = 1;

    public synchronized long nsxCreate() {
        return nextHandle++;
    }

    public int nsxInit(long handle, int sampleRate) {
        return 0;
    }

    public int nsxSetPolicy(long handle, int mode) {
        return 0;
    }

    public int nsxProcess(long handle, short[] in, int bands, short[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
        return 0;
    }

    public int nsxFree(long handle) {
        return 0;
    }
}
