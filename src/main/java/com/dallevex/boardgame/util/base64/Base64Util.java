/*
 * Converts strings, byte arrays and streams to and from Base64 by piping data through
 * Base64OutputStream or Base64InputStream. The array and string forms wrap in-memory streams
 * around the streaming methods and turn any IOException into a checked Exception. The string forms
 * use the platform default charset for the plain text.
 */
package com.dallevex.boardgame.util.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64编码/解码实现
 */
public class Base64Util {
    
    public static String encode(String text) throws Exception {
        // Text becomes bytes in the default charset, and decode uses that charset again to rebuild
        // the string.
        byte[] encodedBytes = encode(text.getBytes());
        String encodeText = null;
        try {
            encodeText = new String(encodedBytes, "ASCII");
        } catch (UnsupportedEncodingException ex) {

            // ASCII is always there!
            throw new Exception("ASCII is not supported!", ex);
        }

        return encodeText;
    }

    public static String decode(String encodedText) throws Exception {

        // Encoded text should just contain ASCII characters...
        byte[] decodedBytes = null;
        try {
            decodedBytes = encodedText.getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {

            // ASCII is always there!
            throw new Exception("ASCII is not supported!", ex);
        }

        decodedBytes = decode(decodedBytes);
        return new String(decodedBytes);
    }

    public static byte[] encode(byte[] unencoded) throws Exception {
        // A line length of 0 writes all output on one line.
        return encodeWithLineLength(unencoded, 0);
    }

    public static byte[] encodeWithLineLength(byte[] unencoded, int lineLength) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(unencoded);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            encodeStream(in, out, lineLength);
        } catch (IOException ex) {
            throw new Exception("Unexpected I/O error", ex);
        } finally {
            try { in.close(); } catch (Throwable ignore) { }
            try { out.close(); } catch (Throwable ignore) { }
        }

        return out.toByteArray();
    }

    public static byte[] decode(byte[] encoded) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeStream(in, out);
        } catch (IOException ex) {
            throw new Exception("Unexpected I/O error", ex);
        } finally {
            try { in.close(); } catch (Throwable ignore) { }
            try { out.close(); } catch (Throwable ignore) { }
        }

        return out.toByteArray();
    }

    public static void encodeStream(InputStream in, OutputStream out, int lineLength)
            throws IOException {
        // flushBlock is called instead of close, so the final partial group is written while the
        // caller's output stream stays open.
        Base64OutputStream encodingOut = new Base64OutputStream(out, lineLength);
        copyStream(in, encodingOut);
        encodingOut.flushBlock();
    }

    public static void decodeStream(InputStream in, OutputStream out)
            throws IOException {
        // The decoder skips line breaks, so output from encodeWithLineLength decodes here too.
        copyStream(new Base64InputStream(in), out);
    }

    private static void copyStream(InputStream in, OutputStream out)
         throws IOException
    {
        byte buffer[] = new byte[1024];
        while (true) {
            // On the decoding stream this read fills the array through repeated single-byte reads
            // and returns -1 once decoding ends.
            int bytesRead = in.read(buffer);
            if (bytesRead == -1) {
                break;
            } else {
                out.write(buffer, 0, bytesRead);
            }
        }
    }
}
