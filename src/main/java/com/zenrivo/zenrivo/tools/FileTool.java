package com.zenrivo.zenrivo.tools;

import com.zenrivo.zenrivo.module.AccessTokenKeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named text files in the app's private files folder, each holding the latest content written to it.
 */
public class FileTool {
    /**
     * Replaces the content of the named file.
     */
    public static void writeToSDCard(String content, String fileName) {
        // FileOutputStream without append truncates the file, so only the latest content remains.
        try (OutputStream out = new FileOutputStream(file(fileName))) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content of the named file, or "" when it is missing or can't be read.
     */
    public static String readFromSDCard(String fileName) {
        File file = file(fileName);
        // isFile is false both for a missing name and for a folder, and each gives "".
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The rest of the stream as UTF-8 text.
     */
    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 at the end of the stream.
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        // The bytes are decoded in one go, so a multi-byte character split across two 4096-byte
        // reads is not broken.
        return bytes.toString("UTF-8");
    }

    private static File file(String fileName) {
        return new File(AccessTokenKeeper.getContext().getFilesDir(), fileName);
    }
}
