/*
 * Writes a byte array to a file, and reads a whole file back as text in the platform's default
 * charset; errors are printed on write and turn into null on read.
 */
package com.dormeno.callrecorder.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    public void writeFile(File file, byte[] data) {
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file as text, or null when it can't be read.
     */
    public String readFile(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // The buffer is sized from file.length() up front, and the loop keeps reading because
            // one read may return fewer bytes; if the stream ends early at -1, only the bytes read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = inputStream.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            inputStream.close();
            return new String(data, 0, read);
        } catch (IOException e) {
            return null;
        }
    }
}
