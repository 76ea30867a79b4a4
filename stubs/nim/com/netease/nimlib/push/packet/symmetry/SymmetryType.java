// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.push.packet.symmetry;

public enum SymmetryType {
    RC4, AES, SM4;
}
