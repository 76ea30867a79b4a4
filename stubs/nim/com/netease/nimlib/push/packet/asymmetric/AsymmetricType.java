// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.push.packet.asymmetric;

public enum AsymmetricType {
    RSA, SM2, RSA_OAEP_1, RSA_OAEP_256;
}
