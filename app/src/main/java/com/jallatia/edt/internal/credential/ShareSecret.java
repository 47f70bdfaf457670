/*
 * Splits a byte array into threshold shares and rebuilds it from enough of them, treating each
 * byte as two 4-bit values in GF(16). splitKey starts every share with the threshold and the
 * share's x coordinate. Then, for each nibble, it picks a random polynomial whose constant term is
 * that nibble and stores the polynomial's value at each x. Recombining takes three calls in order:
 * initializeForCombine copies the shares, updateForCombine picks shares with distinct x values and
 * computes their Lagrange coefficients, and finishCombine evaluates the interpolated polynomial at
 * zero, one nibble at a time. The combine state lives in instance fields, so all three calls must
 * be made on the same instance.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.pki.EDTPKIException;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;

/**
 * Threshold secret sharing over GF(16): each 4-bit half of a secret byte is
 * split into shares and recombined by Lagrange interpolation.
 */
public class ShareSecret {
    // start index of each row in the triangular Product table
    private static int[] Offset =
            {
            0, 1, 3, 6, 10, 15, 21, 28, 36, 45, 55, 66, 78, 91, 105, 120};


    // GF(16) multiplication table, stored as lower triangle (row >= column)
    private static int[] Product =
            {
            0, 0, 1, 0, 2, 4, 0, 3, 6, 5, 0, 4, 8, 12, 3, 0, 5, 10, 15, 7, 2, 0,
            6, 12, 10, 11,
            13, 7, 0, 7, 14, 9, 15, 8, 1, 6, 0, 8, 3, 11, 6, 14, 5, 13, 12, 0,
            9, 1, 8, 2, 11, 3,
            10, 4, 13, 0, 10, 7, 13, 14, 4, 9, 3, 15, 5, 8, 0, 11, 5, 14, 10,
            1, 15, 4, 7, 12, 2,
            9, 0, 12, 11, 7, 5, 9, 14, 2, 10, 6, 1, 13, 15, 0, 13, 9, 4, 1,
            12, 8, 5, 2, 15, 11,
            6, 3,
            14, 0, 14, 15, 1, 13, 3, 2, 12, 9, 7, 6, 8, 4, 10, 11, 0, 15, 13,
            2, 9, 6, 4, 11, 1,
            14, 12,
            3, 8, 7, 5, 10};

    // multiplicative inverses in GF(16)
    private static int[] Reciprocal =
            {
            0, 1, 9, 14, 13, 11, 7, 6, 15, 2, 12, 5, 10, 4, 3, 8};

    /**
     * True when the next RecoveryOneByte call must read a fresh share byte for its high nibble;
     * false when it must use the low nibble held over from the previous call.
     */
    private boolean mOdd;
    /**
     * Threshold read from byte 0 of the first share by CheckSharedArray; while it is zero,
     * finishCombine and RecoveryOneByte refuse to run.
     */
    int minRequired = 0;
    /**
     * Share count and per-share length in bytes, both set by initializeForCombine; the length
     * includes the two header bytes.
     */
    int numOfPieces = 0;
    int lenOfEach = 0;
    /**
     * Lagrange coefficient for each chosen share, indexed like mPositions; it has 15 slots, the
     * largest share count accepted.
     */
    private int[] mC = new int[15];
    /**
     * Current nibble (y value) of each chosen share for the pass in progress.
     */
    private int[] mY = new int[15];
    /**
     * Indices into mShares of the minRequired shares chosen by CheckSharedArray, each with a
     * distinct x coordinate.
     */
    private int[] mPositions =
            {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Low nibble of each chosen share's current byte, kept for the second pass over that byte.
     */
    private int[] mHoldover = new int[15];
    private byte[][] mShares = (byte[][]) null;

    /**
     * Used only by processOneByte, to get the random polynomial coefficients.
     */
    protected CryptographyFacade fCryptoHelper = (CryptographyFacade)
            HandlerRegistry.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);

    /**
     * Computes each chosen share's Lagrange basis value at x = 0: c_i is the product over j != i
     * of xj / (xi - xj), and in GF(16) subtraction is XOR, hence xi ^ xj. Duplicate x values are
     * excluded earlier, so the divisor is nonzero. A -1 from GFDiv or GFMult stops both loops and
     * yields false, leaving mC partly filled. Example with x values 1 and 2: c_0 = 2/(1^2) = 2/3
     * and c_1 = 1/(2^1) = 1/3.
     */
    private boolean BuildC() {
        boolean retval = false;
        boolean ok_to_continue = true;

        int i;
        for (i = 0; (i < this.minRequired) && (ok_to_continue); ++i) {
            byte xi = this.mShares[this.mPositions[i]][1];
            int build_product = 1;

            for (int j = 0; (j < this.minRequired) && (ok_to_continue); ++j) {
                if (j != i) {
                    byte xj = this.mShares[this.mPositions[j]][1];
                    build_product =
                            GFMult(build_product, GFDiv(xj, (xi ^ xj)));

                    ok_to_continue = (build_product >= 0);
                }
            }

            if (ok_to_continue)
                this.mC[i] = build_product;
        }

        if (ok_to_continue)
            retval = true;
        return retval;
    }

    /**
     * Accepts 2 to 15 shares and takes the threshold from byte 0 of the first one; minRequired is
     * stored before the range check, so it stays set even when validation fails. Shares are
     * scanned in order. The scan stops at the first share whose threshold differs, skips any share
     * whose x coordinate (byte 1) repeats an earlier one, and ends once minRequired distinct
     * shares are recorded in mPositions. Example: threshold 2 with x values 1, 1, 3 selects
     * positions 0 and 2.
     */
    private boolean CheckSharedArray() {
        int num_required;
        boolean retval = false;

        if ((numOfPieces >= 2) && (numOfPieces <= 15)) {
            num_required = this.mShares[0][0];
            this.minRequired = num_required;

            if ((num_required >= 2) && (num_required <= numOfPieces))
			{
                int num_found = 0;
                int i;
                for (i = 0; i < numOfPieces; ++i) {
                    if (num_required != this.mShares[i][0]) {
                        break;
                    }

                    byte mine = this.mShares[i][1];
                    int j;
                    for (j = 0; j < i; ++j) {
                        if (mine == this.mShares[j][1]) {
                            break;
                        }
                    }

                    // j reaching i means no earlier share had this x coordinate.
                    if (j >= i) {
                        this.mPositions[num_found] = i;
                        ++num_found;
                        if (num_found == num_required) {
                            break;
                        }
                    }
                }
                if (num_found == num_required) {
                    retval = true;
                }
            }
        }

        return retval;
    }

    /**
     * Divides by multiplying with the value from the Reciprocal table. For non-negative inputs the
     * OR exceeds 15 exactly when either operand has a bit above the low four, and then -1 is
     * returned as the failure value that callers check for.
     */
    private int GFDiv(int n, int d) {
        int retval = -1;

        if ((n | d) <= 15)
            retval = GFMult(n, Reciprocal[d]);
        return retval;
    }

    /**
     * Multiplication is commutative, so the larger operand picks the row of the lower-triangle
     * table and the smaller picks the column; GFMult(3, 5) and GFMult(5, 3) both read
     * Product[Offset[5] + 3]. Returns -1 under the same range test as GFDiv.
     */
    private int GFMult(int n, int m) {
        int retval = -1;

        if ((n | m) <= 15) {
            if (n < m)
                retval = Product[(Offset[m] + n)];
            else {
                retval = Product[(Offset[n] + m)];
            }
        }

        return retval;
    }

    /**
     * Loads mY with one nibble per chosen share, alternating on mOdd. On an odd call it reads the
     * byte at offset from each chosen share, puts the high nibble in mY and keeps the low nibble
     * in mHoldover. On the next call it moves the held low nibbles into mY without reading offset.
     * Returns false only when minRequired is zero.
     */
    private boolean RecoveryOneByte(int offset) {
        boolean retval = false;

        if (this.minRequired != 0) {
            if (this.mOdd) {
                int i;
                for (i = 0; i < this.minRequired; ++i) {
                    byte curr = this.mShares[this.mPositions[i]][offset];

                    int tempnum = curr >>> 4;
                    // The byte is sign-extended to int before the shift, so the mask is needed:
                    // byte 0xC5 shifts to 0xFFFFFFFC and masks to 0xC.
                    tempnum = tempnum & 0xF;
                    this.mY[i] = tempnum;
                    tempnum = curr & 0xF;
                    this.mHoldover[i] = tempnum;
                }
            } else {
                for (int i = 0; i < this.minRequired; ++i) {
                    this.mY[i] = this.mHoldover[i];
                }
            }
            this.mOdd = (!(this.mOdd));
            retval = true;
        }
        return retval;
    }

    /**
     * Splits the low nibble of abyte. p[0] is the secret nibble and p[1] to p[num_required-1] are
     * random nibbles, giving a polynomial of degree num_required - 1. The method returns its
     * values at x = 1 to num_total, so s[k] belongs to the share with x coordinate k + 1.
     */
    private int[] processOneByte(int abyte, int num_total, int num_required) {
        int[] p = new int[15];
        int[] s = new int[num_total];

        p[0] = (abyte & 0xF);

        // Only indices 1 to num_required - 1 of this buffer are read, each masked to four bits.
        byte[] bytes = this.fCryptoHelper.generateRandomData(num_required * 8);

        for (int i = 1; i < num_required; ++i) {
            p[i] = (bytes[i] & 0xF);
        }

        boolean ok_to_continue = true;

        int i = 1;
        // Horner evaluation with XOR as GF(16) addition: for num_required = 3, fx starts at p[2],
        // becomes i*p[2] ^ p[1], then i*(i*p[2] ^ p[1]) ^ p[0].
        while ((i <= num_total) && (ok_to_continue)) {
            int fx = p[(num_required - 1)];
            int j = num_required - 2;
            while (j >= 0) {
                fx = GFMult(i, fx);

                ok_to_continue = (fx >= 0);
                if (!ok_to_continue) {
                    throw new EDTPKIException(
                            "Negative value found in a byte");
                }

                fx ^= p[j];

                --j;
            }

            s[(i - 1)] = fx;

            ++i;
        }

        return s;
    }

    /**
     * Requires initializeForCombine and a successful updateForCombine first, and returns null
     * while that state is unset. It skips the two header bytes, so the result has lenOfEach - 2
     * bytes, and is empty when the shares hold only headers. Each share byte takes two loop
     * passes: the first interpolates the high nibble and saves it, and the second interpolates the
     * low nibble, packs both into one output byte and only then advances byteidx.
     */
    public byte[] finishCombine() {
        // Resetting mOdd makes the first RecoveryOneByte call read a fresh byte instead of
        // held-over nibbles from an earlier run.
        this.mOdd = true;
        byte[] retval = (byte[]) null;

        if ((this.lenOfEach != 0) && (this.minRequired != 0) &&
                 (this.numOfPieces != 0)) {
            int byteidx = 2;
            boolean ok_to_continue = true;

            boolean first_update_of_byte = true;
            int savebyte = 0;

            retval = new byte[this.lenOfEach - 2];
            while ((byteidx != this.lenOfEach) && (ok_to_continue)) {
                ok_to_continue = RecoveryOneByte(byteidx);
                if (!ok_to_continue) {
                    retval = (byte[]) null;
                    break;
                }

                int value = 0;

                // Interpolation at x = 0: the XOR sum of c_j * y_j over the chosen shares gives
                // the secret nibble.
                for (int j = 0; j < this.minRequired; ++j)
                    value ^= GFMult(this.mC[j], this.mY[j]);
                if (first_update_of_byte)
                    savebyte = value;
                else {
                    retval[(byteidx - 2)] = (byte) (value | savebyte << 4);

                    ++byteidx;
                }

                first_update_of_byte = !(first_update_of_byte);
            }
        }

        return retval;
    }

    /**
     * Accepts 2 to 15 shares whose lengths all match the first share's, and stores copies, so
     * later changes to the caller's arrays do not reach the combine. Otherwise it returns false
     * and leaves the state untouched. Share contents are checked later, by updateForCombine.
     */
    public boolean initializeForCombine(byte[][] shares) {
        int num_pieces = shares.length;
        boolean retval = false;

        if ((num_pieces >= 2) && (num_pieces <= 15)) {
            int pieces_len = shares[0].length;

            boolean still_ok = true;

            for (int i = 1; (i < num_pieces) && (still_ok); ++i) {
                still_ok = (pieces_len == shares[i].length);
            }

            if (still_ok) {
                this.numOfPieces = num_pieces;
                this.lenOfEach = pieces_len;
                this.mShares = new byte[this.numOfPieces][];
                for (int i = 0; i < this.numOfPieces; ++i) {
                    this.mShares[i] = new byte[this.lenOfEach];
                    System
                            .arraycopy(shares[i], 0, this.mShares[i], 0,
                            this.lenOfEach);
                }

                retval = true;
            }
        }
        return retval;
    }

    /**
     * Each returned share is data_bytes.length + 2 bytes long: byte 0 is the threshold, byte 1 the
     * x coordinate from 1 to num_total, and the rest hold one share byte per secret byte. Throws
     * EDTPKIException for an empty secret, a threshold above the share count, or more than 15
     * shares.
     */
    public byte[][] splitKey(byte[] data_bytes, int num_total,
                             int num_required) {
        byte[][] retval = new byte[num_total][data_bytes.length + 2];
        int datalen = data_bytes.length;
        if ((data_bytes == null) || (datalen < 1) ||
                 (num_total < num_required) || (num_total > 15)) {
            throw new EDTPKIException(
                    "Invalid Secret Key or uunsupported escrow model");
        }

        for (int i = 0; i < num_total; ++i) {
            retval[i][0] = (byte) (num_required & 0xFF);

            retval[i][1] = (byte) (i + 1 & 0xFF);
        }

        for (int i = 0; i < datalen; ++i) {
            byte abyte = data_bytes[i];

            // The shift sign-extends negative bytes, but processOneByte keeps only the low four
            // bits, so byte 0xC5 splits into nibbles 0xC and 0x5.
            int[] top4bits = processOneByte(abyte >> 4, num_total,
                    num_required);

            int[] bottom4bits = processOneByte(abyte, num_total, num_required);

            for (int j = 0; j < num_total; ++j) {
                // Both nibble values belong to x coordinate j + 1 and are packed high then low,
                // the order in which RecoveryOneByte unpacks them.
                int sval = (top4bits[j] << 4) + bottom4bits[j];

                retval[j][(i + 2)] = (byte) (sval & 0xFF);
            }
        }

        return retval;
    }

    /**
     * Second combine step: selects distinct shares and computes their coefficients. Returns false
     * when either the validation or the coefficient computation fails.
     */
    public boolean updateForCombine() {
        boolean retval = false;

        if (CheckSharedArray())
            retval = BuildC();
        return retval;
    }
}
