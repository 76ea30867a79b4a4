/*
 * Zips a directory tree. populateFilesList walks it recursively and collects the absolute path of
 * each regular file. zipDirectory then writes each file as an entry named by its path relative to
 * the root, copying in 1 KB chunks. Directories get no entries of their own, so empty ones are
 * absent from the archive. zipSingleFile stores one file under its bare name.
 */
package com.ixtavan.tata.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFilesUtils {
    public static void zipDirectory(File dir, String zipFilePath) throws Exception {
        List<String> filesListInDir = new ArrayList<String>();
        // The file list is gathered before the output is opened.
        populateFilesList(dir, filesListInDir);

        FileOutputStream fos = new FileOutputStream(zipFilePath);
        ZipOutputStream zos = new ZipOutputStream(fos);
        try {
        for (String filePath : filesListInDir) {
            //for ZipEntry we need to keep only relative file path, so we used substring on absolute path
            ZipEntry ze = new ZipEntry(filePath.substring(dir.getAbsolutePath().length() + 1, filePath.length()));
            zos.putNextEntry(ze);
            //read the file and write to ZipOutputStream
            FileInputStream fis = new FileInputStream(filePath);
            try {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
            } finally {
                // Each input is closed even when a write throws; the outer finally then closes the
                // zip stream, which writes the archive's closing data.
                fis.close();
            }
        }
        } finally {
            zos.close();
            fos.close();
        }
    }

    private static void populateFilesList(File dir, List<String> filesListInDir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error; nothing is added then, and
        // an unreadable root yields an empty archive.
        if (files == null){
            return;
        }
        for (File file : files) {
            // Anything that is not a regular file is recursed into; if it is not a directory, its
            // null listing makes it a no-op.
            if (file.isFile()) {
                filesListInDir.add(file.getAbsolutePath());
            } else {
                populateFilesList(file, filesListInDir);
            }
        }
    }

    /**
     * Catches IOException, prints the stack trace and returns normally, so the caller cannot tell
     * whether zipping failed.
     */
    private static void zipSingleFile(File file, String zipFilePath) {
        try {
            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos);
            zos.putNextEntry(new ZipEntry(file.getName()));
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
            zos.close();
            fis.close();
            fos.close();
            // The message goes to standard output only after every stream is closed.
            System.out.println(file.getCanonicalPath() + " is zipped to " + zipFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
