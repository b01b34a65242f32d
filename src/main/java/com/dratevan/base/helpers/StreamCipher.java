package com.dratevan.base.helpers;

/**
 * Base of the block ciphers, with their hex encoding of keys, IVs and fingerprints.
 */
public abstract class StreamCipher {

	/**
	 * Lowercase hex, two digits a byte.
	 */
	public static String toHex(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * The inverse of toHex.
	 */
	public static byte[] decode(final String hex) {
		final byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
