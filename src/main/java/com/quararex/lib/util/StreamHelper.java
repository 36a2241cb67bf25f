/*
 * Converts between strings and byte streams: a string becomes an in-memory stream, and a stream is
 * read fully into a string in a given encoding or in UTF-8.
 */
package com.quararex.lib.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public class StreamHelper {
    public static InputStream string2InputStream(String str) {
        // getBytes() without a charset uses the platform default, so for non-ASCII text these
        // bytes may not match the UTF-8 that stream2String assumes by default.
        return new ByteArrayInputStream(str.getBytes());
    }

    /**
     * Reads the whole stream and closes it, also when reading fails. Returns "" for a null stream,
     * an unsupported encoding name or a read failure.
     */
    public static String stream2String(InputStream is, String strEncoding) {
        if (null == is) {
            return "";
        }

        try {
            InputStreamReader isReader = new InputStreamReader(is, strEncoding);
            BufferedReader bufferedReader = new BufferedReader(isReader);

            char[] buffer = new char[1024];
            StringWriter stringWrite = new StringWriter();
            int count = 0;

            while (true) {
                // Reads up to 1024 chars per call and appends only the count returned, so a final
                // partial chunk adds no stale characters from earlier reads.
                count = bufferedReader.read(buffer);
                if (count == -1) {
                    break;
                } else {
                    stringWrite.write(buffer, 0, count);
                }
            }

            return stringWrite.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String stream2String(InputStream is) {
        return stream2String(is, "UTF-8");
    }
}
