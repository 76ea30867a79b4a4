/*
 * Builds lists of FileBrowserAdapter items for a file picker: the direct entries of one folder, or
 * every qualifying file found by walking the app's download directory recursively, always sorted
 * newest first. The recursive walk fills two parallel lists of names and paths, which the callers
 * zip into items by index. A separate helper resolves a content Uri to a filesystem path through
 * the MediaStore DATA column.
 */
package com.netease.nim.demo.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ixtavan.tata.common.utils.CacheUtils;
import com.ixtavan.tata.library.config.AppConfig;
import com.netease.nim.demo.file.browser.FileBrowserAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtils {

    public static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Resolved once, when the class is first loaded, from the application instance; getCommonFile
     * scans this directory.
     */
    public static final String EI_PATH = CacheUtils.getDownloadDir(AppConfig.getApplication());

    /**
     * Lists only the immediate children of path, files and subfolders alike, without recursion.
     * For a missing or unreadable folder, listFiles returns null, which yields an empty list
     * rather than an exception.
     */
    public static List<FileBrowserAdapter.FileManagerItem> getSystemFile(String path){
        List<FileBrowserAdapter.FileManagerItem> fileList = new ArrayList<>();
        List<String> fileName = new ArrayList<>();
        List<String> filePath = new ArrayList<>();
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return fileList;
        }

        for (File f : files) {
            if(!getFormatName(dir.getName()).equals("0")){
                fileName.add(f.getName()); //文件名
                filePath.add(f.getPath()); //文件路径
            }
        }
        for (int i = 0; i < fileName.size(); i++){
            FileBrowserAdapter.FileManagerItem item = new FileBrowserAdapter.FileManagerItem(fileName.get(i), filePath.get(i));
            fileList.add(item);
        }
        sortData(fileList);
        return fileList;
    }

    /**
     * Unlike getSystemFile, this walks the whole download tree and keeps only files that pass the
     * filters in getAllFiles.
     */
    public static List<FileBrowserAdapter.FileManagerItem> getCommonFile(){
        List<FileBrowserAdapter.FileManagerItem> fileList = new ArrayList<>();
        List<String> fileName = new ArrayList<>();
        List<String> filePath = new ArrayList<>();
        // e&i path
        getEICommonFile(EI_PATH, fileName, filePath);
        for (int i = 0; i < fileName.size(); i++){
            FileBrowserAdapter.FileManagerItem item = new FileBrowserAdapter.FileManagerItem(fileName.get(i), filePath.get(i));
            fileList.add(item);
        }
        sortData(fileList);
        return fileList;
    }

    private static void getWeixinCommonFile(String filePath, List<String> fileName, List<String> fileList){
        getAllFiles(filePath, fileName, fileList);
    }
    private static void getWeixinWorkCommonFile(String filePath, List<String> fileName, List<String> fileList){
        getAllFiles(filePath, fileName, fileList);
    }
    private static void getEICommonFile(String filePath, List<String> fileName, List<String> fileList){
        getAllFiles(filePath, fileName, fileList);
    }

    /**
     * Depth-first recursion that appends to the caller's lists instead of returning, so one pair
     * of lists gathers files from every level. It stops quietly at a missing root or an unreadable
     * folder.
     */
    private static void getAllFiles(String root, List<String> fileName, List<String> fileList){
        File f = new File(root);
        if(!f.exists()){ //判断路径是否存在
            return;
        }
        File[] files = f.listFiles();
        if(files == null){ //判断权限
            return;
        }else{
            for(File _file : files){ //遍历目录
                if(_file.isFile()){
                    String filePath = _file.getAbsolutePath();
                    String fileN = _file.getName();
                    String ext = getFormatName(fileN);
                    Log.d(TAG, "fileName: " + fileN);
                    Log.d(TAG, "filePath: " + filePath);
                    Log.d(TAG, "ext: " + ext.length());
                    // A file is kept only if it has an extension, its name has no leading dot, the
                    // extension is not "0", and it holds at least one byte; ".nomedia" fails the
                    // dot rule and "notes" has no extension. Hidden folders are still descended
                    // into.
                    if(ext.length()!=0 &&
                            !fileN.startsWith(".") &&
                            !ext.equals("0") &&
                            _file.length()!=0){
                        fileName.add(fileN);
                        fileList.add(filePath);
                    }
                }else if(_file.isDirectory()){
                    getAllFiles(_file.getAbsolutePath(), fileName, fileList);
                }
            }
        }
    }

    /**
     * Returns the text after the last dot of the trimmed name, or an empty string if there is
     * none: "a.tar.gz" splits to [a, tar, gz] and gives "gz", "README" gives "", and "file." also
     * gives "" because split drops trailing empty pieces.
     */
    public static String getFormatName(String fileName) {
        fileName = fileName.trim();
        String formatName = "";

        String[] suffixList = fileName.split("\\.");
        if (suffixList.length>=2) {
            formatName = suffixList[suffixList.length-1];
        }
        return formatName;
    }

    /**
     * Sorts in place, newest first, by comparing modification times in reverse. The filesystem is
     * queried on every comparison, and a file that has vanished reports 0, so it sorts last.
     */
    public static void sortData(List<FileBrowserAdapter.FileManagerItem> data){

        //调用Collections.sort()方法排序
        Collections.sort(data,new Comparator<FileBrowserAdapter.FileManagerItem>(){
            public int compare(FileBrowserAdapter.FileManagerItem o1, FileBrowserAdapter.FileManagerItem o2) {
                Date d1 = new Date(new File(o1.getPath()).lastModified());
                Date d2 = new Date(new File(o2.getPath()).lastModified());
                return d2.compareTo(d1);
            }
        });
    }

    /**
     * Returns null when the provider gives no cursor, no rows or no DATA column; the finally block
     * closes the cursor on those early returns as well as on success.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver){
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0) {
                return null;
            }
            filePath =  cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return filePath;
    }

}
