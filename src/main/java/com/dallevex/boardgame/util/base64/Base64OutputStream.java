/*
 * Encodes written bytes to Base64, packing up to three into a 24-bit group and emitting four
 * characters per group, with optional CRLF line breaks; close or flushBlock must run to emit a
 * final partial group.
 */
package com.dallevex.boardgame.util.base64;

import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends OutputStream {
	
	private OutputStream out = null;
	private int pending = 0;
	private int pendingCount = 0;
	private int charsOnLine = 0;
	private int lineLength = 0;

	public Base64OutputStream(OutputStream out, int lineLength) {
		this.out = out;
		this.lineLength = lineLength;
	}

	@Override
	public void write(int b) throws IOException {
		// First byte fills bits 16-23, second 8-15, third 0-7.
		pending = pending | ((b & 0xFF) << (16 - pendingCount * 8));
		pendingCount++;
		if (pendingCount == 3) {
			flushBlock();
		}
	}

	@Override
	public void close() throws IOException {
		flushBlock();
		out.close();
	}

	protected void flushBlock() throws IOException {
		if (pendingCount > 0) {
			
			// See if there's a line break needed
			if (lineLength > 0 && charsOnLine == lineLength) {
				out.write("\r\n".getBytes());
				charsOnLine = 0;
			}
			
			// Calculate characters
			char c1 = Base64Constants.ALPHABET.charAt((pending << 8) >>> 26);
			char c2 = Base64Constants.ALPHABET.charAt((pending << 14) >>> 26);
			char c3 = pendingCount < 2 ? Base64Constants.PAD : Base64Constants.ALPHABET.charAt((pending << 20) >>> 26);
			char c4 = pendingCount < 3 ? Base64Constants.PAD : Base64Constants.ALPHABET.charAt((pending << 26) >>> 26); 
			
			// Write characters
			out.write(c1);
			out.write(c2);
			out.write(c3);
			out.write(c4);
			
			// Adjust state
			charsOnLine += 4;
			pendingCount = 0;
			pending = 0;
		}
	}

}
