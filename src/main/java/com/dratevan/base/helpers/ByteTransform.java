package com.dratevan.base.helpers;

/**
 * Turns one block of a stream into the bytes written in its place.
 */
public interface ByteTransform {

	byte[] transform(byte[] block, int size) throws WrappedException, InterruptedException;
}
