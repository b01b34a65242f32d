/*
 * Hashes each block read from a stream into a MessageDigest while handing the block on through
 * StreamUtils.truncate. Only the first bytesRead bytes reach the digest, and a cancelled listener
 * stops the copy with InterruptedException before the block is hashed.
 */
package com.dratevan.base.helpers;

import com.dratevan.base.ProgressListener;

import java.security.MessageDigest;

final class DigestTransform implements ByteTransform {
    final ProgressListener cancelCheck;
    final MessageDigest digest;

    DigestTransform(ProgressListener cancelCheck, MessageDigest digest) {
        this.cancelCheck = cancelCheck;
        this.digest = digest;
    }

    @Override
    public final byte[] transform(byte[] block, int bytesRead) throws InterruptedException {
        if (cancelCheck != null && cancelCheck.isCancelled()) throw new InterruptedException();
        digest.update(block, 0, bytesRead);
        return StreamUtils.truncate(block, bytesRead);
    }

}
