/*
 * File helpers that report failure by return value rather than by exception: create returns null,
 * copy returns -1 and move returns false. move builds on copy and copy builds on create, so the
 * parent-directory creation in create serves both.
 */
package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 附件文件的创建、复制、移动
 */
public class AttachmentStore {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** 创建文件（含父目录）；已存在时直接返回；失败返回 null */
    public static File create(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File f = new File(filePath);
        if (f.exists()) {
            // An existing file is returned as is. copy then overwrites its contents through
            // FileOutputStream.
            return f;
        }
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If the directory is still missing,
            // createNewFile throws or returns false, which ends in null.
            parent.mkdirs();
        }
        try {
            return f.createNewFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** 复制文件，返回复制的字节数，失败返回 -1 */
    public static long copy(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return -1;
        }
        File source = new File(srcPath);
        if (!source.exists()) {
            return -1;
        }
        // For an identical path string, no copy is made and the current length is reported as the
        // byte count.
        if (srcPath.equals(dstPath)) {
            return source.length();
        }
        File target = create(dstPath);
        if (target == null) {
            return -1;
        }
        long total = 0;
        // try-with-resources closes both streams even when a read or write fails. A failure midway
        // returns -1 and leaves the partly written target in place.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
        } catch (IOException e) {
            return -1;
        }
        return total;
    }

    /** 移动文件；不能重命名时复制后删除原文件 */
    public static boolean move(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File source = new File(srcPath);
        if (!source.exists()) {
            return false;
        }
        File target = new File(dstPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A rename is tried first. It can fail, for example across file systems, and the data is
        // then copied instead.
        if (source.renameTo(target)) {
            return true;
        }
        if (copy(srcPath, dstPath) == -1) {
            return false;
        }
        // The source is deleted only after a successful copy. The result of delete is not checked.
        source.delete();
        return true;
    }
}
