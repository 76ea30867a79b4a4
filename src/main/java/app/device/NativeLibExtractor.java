/*
 * Copies a native library out of the app's installed APKs into a destination file. installLibrary
 * asks findNativeLibrary for the first lib/<abi>/<name> entry across the base APK and any split
 * APKs, trying ABIs in the given order, and gets back an open ZipFile with that entry. It then
 * streams the entry into the destination in up to five attempts, checks the written length, widens
 * the file permissions and closes the archive. When no APK holds the library for any requested
 * ABI, listLibNames collects the ABI directories that do contain it for the thrown
 * MissingLibraryException.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeLibExtractor implements LibraryLoader.Installer {
    /**
     * Searches the base APK first, then each split, and within each APK the ABIs in array order,
     * so an earlier ABI in an earlier APK wins. On a match the ZipFile is returned still open, and
     * the caller must close it. An APK without a match is closed before moving on. Returns null
     * when nothing matched or no APK could be opened.
     */
    private static NativeLibEntry findNativeLibrary(Context context, String[] abis, String libraryName, LibraryLoaderInstance loaderInstance) {
        String[] apkPaths;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        // Null or empty splitSourceDirs means a single-APK install. Otherwise the base APK goes
        // first, followed by the splits in their listed order.
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            apkPaths = new String[]{applicationInfo.sourceDir};
        } else {
            apkPaths = new String[(splitSourceDirs.length + 1)];
            apkPaths[0] = applicationInfo.sourceDir;
            System.arraycopy(splitSourceDirs, 0, apkPaths, 1, splitSourceDirs.length);
        }
        int length = apkPaths.length;
        int i = 0;
        while (i < length) {
            String apkPath = apkPaths[i];
            ZipFile zipFile = null;
            int attempt = 0;
            // try to open the APK up to five times
            while (true) {
                int nextAttempt = attempt + 1;
                if (attempt >= 5) {
                    break;
                }
                try {
                    // Mode 1 is ZipFile.OPEN_READ. If all five opens fail, zipFile stays null and
                    // this APK is skipped.
                    zipFile = new ZipFile(new File(apkPath), 1);
                    break;
                } catch (IOException unused) {
                    attempt = nextAttempt;
                }
            }
            if (zipFile != null) {
                int round = 0;
                while (true) {
                    int nextRound = round + 1;
                    if (round >= 5) {
                        break;
                    }
                    int abiCount = abis.length;
                    int abiIndex = 0;
                    while (abiIndex < abiCount) {
                        String abi = abis[abiIndex];
                        StringBuilder sb = new StringBuilder();
                        // On Android File.separatorChar is '/', matching the zip entry separator.
                        // For arm64-v8a and libfoo.so the name is lib/arm64-v8a/libfoo.so.
                        sb.append("lib");
                        sb.append(File.separatorChar);
                        sb.append(abi);
                        sb.append(File.separatorChar);
                        sb.append(libraryName);
                        String entryName = sb.toString();
                        loaderInstance.getClass();
                        String.format(Locale.US, "Looking for %s in APK %s...", new Object[]{entryName, apkPath});
                        ZipEntry entry = zipFile.getEntry(entryName);
                        if (entry != null) {
                            return new NativeLibEntry(zipFile, entry);
                        }
                        abiIndex++;
                    }
                    round = nextRound;
                }
                try {
                    zipFile.close();
                } catch (IOException unused2) {
                }
            }
            i++;
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Matches every entry named lib/<dir>/<libraryName> in all APKs and collects the <dir> parts,
     * with the set dropping repeats. An APK that cannot be opened is skipped. The returned order
     * follows the HashSet, not the APKs.
     */
    private static String[] listLibNames(Context context, String libraryName) {
        String[] apkPaths;
        Pattern compile = Pattern.compile("lib" + File.separatorChar + "([^" + File.separatorChar + "]*)" + File.separatorChar + libraryName);
        HashSet hashSet = new HashSet();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            apkPaths = new String[]{applicationInfo.sourceDir};
        } else {
            apkPaths = new String[(splitSourceDirs.length + 1)];
            apkPaths[0] = applicationInfo.sourceDir;
            System.arraycopy(splitSourceDirs, 0, apkPaths, 1, splitSourceDirs.length);
        }
        int length = apkPaths.length;
        int i = 0;
        while (i < length) {
            try {
                Enumeration entries = new ZipFile(new File(apkPaths[i]), 1).entries();
                while (entries.hasMoreElements()) {
                    Matcher matcher = compile.matcher(((ZipEntry) entries.nextElement()).getName());
                    if (matcher.matches()) {
                        hashSet.add(matcher.group(1));
                    }
                }
            } catch (IOException unused) {
            }
            i++;
        }
        return (String[]) hashSet.toArray(new String[hashSet.size()]);
    }

    /**
     * Throws MissingLibraryException when no requested ABI has the library. Otherwise it returns
     * after a successful copy, or silently after five failed attempts, closing the archive in both
     * cases. An exception escaping an attempt also closes the archive before propagating.
     */
    public final void installLibrary(Context context, String[] abis, String libraryName, File destination, LibraryLoaderInstance loaderInstance) {
        NativeLibEntry findNativeLibrary = findNativeLibrary(context, abis, libraryName, loaderInstance);
        if (findNativeLibrary != null) {
            InputStream inputStream = null;
            // Each attempt redoes the whole copy. An attempt that cannot create the destination,
            // hits an IOException, or ends with a size mismatch moves on to the next.
            for (int i = 0; i < 5; i++) {
                try {
                    Object[] formatArgs = {libraryName};
                    loaderInstance.getClass();
                    String.format(Locale.US, "Found %s! Extracting...", formatArgs);
                    try {
                        // The destination is created if missing. FileOutputStream below truncates
                        // an existing file, so a partial write from an earlier attempt is
                        // overwritten.
                        if (!destination.exists() && !destination.createNewFile()) {
                            continue;
                        }
                    } catch (IOException unused) {
                        continue;
                    }
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = findNativeLibrary.zipFile.getInputStream(findNativeLibrary.zipEntry);
                        fileOutputStream = new FileOutputStream(destination);
                        // Copies in 4096-byte chunks and counts the bytes; a 10000-byte library is
                        // read as 4096, 4096 and 1808.
                        byte[] buffer = new byte[4096];
                        long copied = 0;
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            copied += (long) read;
                        }
                        fileOutputStream.flush();
                        // Forces the written data to the storage device before the size is checked
                        // and the file is made executable.
                        fileOutputStream.getFD().sync();
                        // The attempt succeeds only when the bytes copied equal the file length on
                        // disk.
                        if (copied == destination.length()) {
                            closeQuietly(inputStream);
                            closeQuietly(fileOutputStream);
                            // Readable and executable by everyone, writable by the owner only.
                            destination.setReadable(true, false);
                            destination.setExecutable(true, false);
                            destination.setWritable(true);
                            try {
                                ZipFile zipFile = findNativeLibrary.zipFile;
                                if (zipFile != null) {
                                    zipFile.close();
                                    return;
                                }
                                return;
                            } catch (IOException unused) {
                                return;
                            }
                        } else {
                            // On a size mismatch the input is closed here and the output after the
                            // try, then the next attempt begins.
                            closeQuietly(inputStream);
                        }
                    } catch (IOException unused2) {
                        // An IOException while copying closes the input; the output is closed
                        // after the try and the loop retries.
                        closeQuietly(inputStream);
                    } catch (Throwable th) {
                        closeQuietly(inputStream);
                        closeQuietly(fileOutputStream);
                        throw th;
                    }
                    closeQuietly(fileOutputStream);
                } catch (Throwable th2) {
                    if (findNativeLibrary != null) {
                        try {
                            ZipFile zipFile = findNativeLibrary.zipFile;
                            if (zipFile != null) {
                                zipFile.close();
                            }
                        } catch (IOException unused3) {
                        }
                    }
                    throw th2;
                }
            }
            // All five attempts failed; the archive is closed and the method returns without an
            // error.
            loaderInstance.getClass();
            try {
                ZipFile zipFile = findNativeLibrary.zipFile;
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException unused4) {
            }
        } else {
            String[] foundLibraries;
            try {
                // Any exception while listing is reported in place of the list of ABIs found.
                foundLibraries = listLibNames(context, libraryName);
            } catch (Exception e) {
                foundLibraries = new String[]{e.toString()};
            }
            throw new MissingLibraryException(libraryName, abis, foundLibraries);
        }
    }

    /**
     * Keeps the archive open together with the entry found in it, because the entry can only be
     * read through its ZipFile. Whoever receives it is responsible for closing zipFile.
     */
    static final class NativeLibEntry {
        public ZipFile zipFile;
        public ZipEntry zipEntry;

        public NativeLibEntry(ZipFile zipFile, ZipEntry zipEntry) {
            this.zipFile = zipFile;
            this.zipEntry = zipEntry;
        }
    }
}
