package com.lanretro.starmobile.stapler.reputation;

import com.lanretro.starmobile.stapler.FileReputation;
import com.lanretro.starmobile.stapler.StaplerException;

/**
 * Decodes the encoded reputation buffer of a type-1 Beryllium reputation. The buffer is a
 * stapler.message.ScanResult; that message package is not in the build (see README), so every
 * buffer is refused and the caller falls back to an unknown (type 4) reputation.
 */
public final class ReputationBytesDecoder {
    private ReputationBytesDecoder() {
    }

    public static FileReputation decode(int bufferType, byte[] buffer) throws StaplerException {
        // Always throws with code 5, whatever bufferType or buffer is, even null; callers must
        // handle the failure.
        throw new StaplerException("Cannot decode reputation buffer of type " + bufferType, 5);
    }
}
