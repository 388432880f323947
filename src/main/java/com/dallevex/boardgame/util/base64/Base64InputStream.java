/*
 * Decodes Base64 text from a wrapped stream, one byte per read() call. When buffer is used up,
 * read calls decodeChunk, which reads the next four characters and turns them into one to three
 * bytes. position walks that buffer, and finished records that the source ended or that padding
 * closed the data.
 */
package com.dallevex.boardgame.util.base64;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream {

    private InputStream source = null;
    private int[] buffer = null;
    private int position = 0;
    private boolean finished = false;

    public Base64InputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        int result = -1;
        if (buffer == null || position == buffer.length) {
            if (!finished) {
                decodeChunk();
                // An empty buffer means the source ended on a chunk boundary, so this is end of
                // data.
                if (buffer.length == 0) {
                    buffer = null;
                    return result;
                } {
                    position = 0;
                }
            } else {
                return result;
            }
        }

        // Values are 0 to 255, so a byte is never mistaken for the -1 end marker.
        result = buffer[position++];
        return result;
    }

    private void decodeChunk() throws IOException {

        // Read 4 bytes (or try to)
        char[] chunk = new char[4];
        int chunkPos = 0;
        while (true) {
            int ch = source.read();
            if (ch == -1) {
                if (chunkPos == 0) {
                    buffer = new int[0];
                    finished = true;
                    return;
                } else {
                    throw new IOException("Bad base64 stream");
                }
            }

            char c = (char)ch;
            if (Base64Constants.ALPHABET.indexOf(c) != -1 || c == Base64Constants.PAD) {
                chunk[chunkPos++] = c;
                if (chunkPos == 4) {
                    break;
                }
            } else if (c != '\r' && c != '\n') {
                throw new IOException("Bad base64 stream");
            }
        }

        // Padding may only appear at the end of a chunk
        boolean foundPadChar = false;
        for (int i = 0; i < 4; ++i) {
            if (chunk[i] == Base64Constants.PAD) {
                if (!foundPadChar) {
                    foundPadChar = true;
                }
            } else if (foundPadChar) {
                throw new IOException("Bad base64 stream");
            }
        }

        // See how much we're actually using, depending on what we read (3, 2 or 1 octets)
        int numberOfOctets = 3;
        if (chunk[3] == Base64Constants.PAD) {
            numberOfOctets = 2;
            // Padding ends the data: any further byte, even a line break, is an error.
            if (source.read() != -1) {
                throw new IOException("Bad base64 stream");
            } else {
                finished = true;
            }

            if (chunk[2] == Base64Constants.PAD) {
                numberOfOctets = 1;
            }
        }

        // Rebuild bit pattern
        int totalBits = 0;
        // Each character adds six bits from the top down; TWFu has indices 19, 22, 5, 46, giving
        // 0x4D616E.
        for (int i = 0; i < 4; ++i) {
            if (chunk[i] != Base64Constants.PAD) {
                int currentBits = Base64Constants.ALPHABET.indexOf(chunk[i]) << ((3-i) * 6);
                totalBits = totalBits | currentBits;
            }
        }

        // Split resulting octets
        this.buffer = new int[numberOfOctets];
        // Bytes come off the top of the 24 bits: 0x4D616E yields 77, 97, 110, while TWE= keeps
        // just 77 and 97.
        for (int i = 0; i < numberOfOctets; ++i) {
            int currentBits = totalBits >>> ((2-i) * 8);
            buffer[i] = currentBits & 0xFF;
        }
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

}
