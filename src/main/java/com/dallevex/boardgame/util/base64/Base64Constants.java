/*
 * Shared Base64 alphabet, index equals six-bit value, and padding character.
 */
package com.dallevex.boardgame.util.base64;

class Base64Constants {

	static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char PAD = '=';
}
