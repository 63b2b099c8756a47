package com.android.lock;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip backup of the database files to and from a document Uri picked through the storage access
 * framework. Each file is stored under its own name, so the database is the entry "money".
 */
public class ZipHelper {

    public static boolean zipFiles(Context context, ArrayList<String> paths, Uri dest) throws IOException {
        OutputStream out = context.getContentResolver().openOutputStream(dest);
        if (out == null) {
            return false;
        }
        ZipOutputStream zip = new ZipOutputStream(out);
        try {
            for (String path : paths) {
                File file = new File(path);
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
        return !paths.isEmpty();
    }

    /**
     * Writes the archive's entry named like destFilePath's file over that file. Returns false
     * when the archive holds no such entry, leaving the file untouched.
     */
    public static boolean unzipFile(Context context, Uri src, String destFilePath) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(src);
        if (in == null) {
            return false;
        }
        File dest = new File(destFilePath);
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory() && new File(entry.getName()).getName().equals(dest.getName())) {
                    // Written beside the database first, so a broken archive does not leave half a file.
                    File tmp = new File(destFilePath + ".restore");
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                    return tmp.renameTo(dest);
                }
            }
        } finally {
            zip.close();
        }
        return false;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
