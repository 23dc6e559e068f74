/*
 * Implements single DES and two- or three-key triple DES over hex-digit strings, turning each
 * 16-digit block into a 64-character string of '0' and '1' and back. Key derivation, MAC and
 * check-value routines are built on top of it. desBlock is the core: every cipher call reaches it
 * directly or through tripleDesBlocks and retailMac, which run three DES steps per 16-digit block.
 * The two session-key derivations walk a chain of triple-DES levels steered by the bits of a
 * 4-digit counter, and the MAC, diversification, ARPC and CVV routines combine the same primitives
 * in other orders. The only shared state is the static permutation and substitution tables, which
 * the code only reads; many routines log a problem and carry on with padded or defaulted input.
 */
package com.synevia.syneViaCore.Main;

import com.synevia.syneViaCore.connection.Log;
import java.security.MessageDigest;

public final class DesCipher
{

    /**
     * 1-based bit positions that permuteHex picks from the 64-bit key to form the 56-bit C+D
     * register; no entry is a multiple of 8, so key bits 8, 16, up to 64 never reach the subkeys.
     */
    private static int[] permutedChoice1 =
            {
                    57, 49, 41, 33, 25, 17, 9, 1,
                    58, 50, 42, 34, 26, 18, 10, 2,
                    59, 51, 43, 35, 27, 19, 11, 3,
                    60, 52, 44, 36, 63, 55, 47, 39,
                    31, 23, 15, 7, 62, 54, 46, 38,
                    30, 22, 14, 6, 61, 53, 45, 37,
                    29, 21, 13, 5, 28, 20, 12, 4
            };

    /**
     * Left-rotation counts for the two 28-bit key halves in rounds 1 to 16; they add up to 28, so
     * after the last round C and D are back to the values of C[0] and D[0].
     */
    private static int[] keyRotations =
            {
                    1, 1, 2, 2, 2, 2, 2, 2,
                    1, 2, 2, 2, 2, 2, 2, 1
            };

    /**
     * 48 1-based positions taken from the rotated 56-character C+D string to form one round
     * subkey; the largest entry is 56, matching that length.
     */
    private static int[] keyCompression =
            {
                    14, 17, 11, 24, 1, 5, 3, 28, 15, 6,
                    21, 10, 23, 19, 12, 4, 26, 8, 16, 7,
                    27, 20, 13, 2, 41, 52, 31, 37, 47, 55,
                    30, 40, 51, 45, 33, 48, 44, 49, 39, 56,
                    34, 53, 46, 42, 50, 36, 29, 32
            };

    /**
     * 64 1-based positions applied to the data bits before round 1; desBlock undoes this with
     * inversePermutation after round 16.
     */
    private static int[] initialPermutation =
            {
                    58, 50, 42, 34, 26, 18, 10, 2,
                    60, 52, 44, 36, 28, 20, 12, 4,
                    62, 54, 46, 38, 30, 22, 14, 6,
                    64, 56, 48, 40, 32, 24, 16, 8,
                    57, 49, 41, 33, 25, 17, 9, 1,
                    59, 51, 43, 35, 27, 19, 11, 3,
                    61, 53, 45, 37, 29, 21, 13, 5,
                    63, 55, 47, 39, 31, 23, 15, 7
            };

    // each box is 4 rows of 16 columns, indexed row * 16 + column
    private static int[][] sBoxes = new int[][]{
            {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8, 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
            {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5, 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
            {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1, 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
            {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9, 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
            {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6, 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
            {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8, 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
            {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6, 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
            {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2, 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}
    };

    /**
     * Expands hex to a bit string and returns the bits at the table's 1-based positions, so the
     * output length equals the table length, not the input's. A hex string too short for the table
     * makes charAt throw; the exception is caught and logged, and the bits gathered up to that
     * point are returned, so callers get a shorter string instead of an exception.
     */
    private static String permuteHex(String hex, int[] permutation)
    {
        String permutedBits = "";
        try
        {
            String bits = hexToBinary(hex.toUpperCase());

            for (int i = 0; i < permutation.length; i++)
            {
                permutedBits = permutedBits + bits.charAt(permutation[i] - 1);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.logSystem("ERROR: permutating key");
        }
        return permutedBits;
    }


    /**
     * Cyclic left shift that moves the first rotations characters to the end, e.g. "1100" rotated
     * by 1 gives "1001"; rotations larger than the length make substring throw.
     */
    private static String rotateLeft(String cd, int rotations)
    {
        return cd.substring(rotations) + cd.substring(0, rotations);
    }

    /**
     * The split point rounds down, so for an odd length the extra character goes to the right
     * half.
     */
    private static String rightHalf(String cd)
    {
        return cd.substring(cd.length() / 2);
    }

    /**
     * Used both on bit strings and on 32-digit hex keys, where it returns the first 16 digits.
     */
    private static String leftHalf(String cd)
    {
        return cd.substring(0, cd.length() / 2);
    }

    /**
     * Needs at least one character, so an empty string fails; every character must be a hex digit
     * in either case, and a null argument throws.
     */
    static boolean isHexString(String s)
    {
        return s.matches("^[0-9a-fA-F]+$");
    }

    // when decrypt is true the subkeys are applied in reverse order
    public static String desBlock(String input, String key, boolean decrypt)
    {
        // A short block is right-padded with zeros to 16 digits. Longer input is not cut here, but
        // only its first 16 digits reach the rounds because initialPermutation addresses bits 1 to
        // 64. The input is not hex-checked; hexToBinary drops any non-hex character, which shifts
        // the remaining bits.
        if (input.length() < 16)
        {
            input = input + "0000000000000000";
            input = input.substring(0, 16);
            Log.logSystem("ERROR: DES operation on input block less than 16. Padded to:" + input);
        }

        // Only the key is validated; a rejected key ends the call with an empty string instead of
        // a block. Only its first 16 digits are read by permutedChoice1.
        if (!isHexString(key))
        {
            Log.logSystem("ERORR: DES operation with an invalid key, aborting");
            return "";
        }
        key = permuteHex(key, permutedChoice1);
        // The arrays have 17 slots so that round i can read slot i - 1 and write slot i.
        String[] C = new String[keyRotations.length + 1];
        String[] D = new String[keyRotations.length + 1];
        String[] K = new String[keyRotations.length + 1];

        C[0] = leftHalf(key);
        D[0] = rightHalf(key);
        K[0] = C[0] + D[0];

        for (int i = 1; i < keyRotations.length + 1; i++)
        {
            C[i] = rotateLeft(C[i - 1], keyRotations[i - 1]);
            D[i] = rotateLeft(D[i - 1], keyRotations[i - 1]);
            // For decryption the same 16 subkeys are stored in reverse: the subkey from rotation i
            // goes to K[17 - i], so the round loop, which always reads K[1] to K[16] in order,
            // uses the last subkey first. For example the subkey after rotation 1 lands in K[16].
            if (decrypt)
            {
                K[keyRotations.length + 1 - i] = permute(C[i] + D[i], keyCompression);
            } else
            {
                K[i] = permute(C[i] + D[i], keyCompression);
            }
        }
        // From here input is a 64-character bit string; L[0] and R[0] are its 32-bit halves.
        input = permuteHex(input, initialPermutation);
        String[] L = new String[17];
        String[] R = new String[17];

        L[0] = leftHalf(input);
        R[0] = rightHalf(input);

        int[] expansionPermutation =
                {
                        32, 1, 2, 3, 4, 5, 4, 5,
                        6, 7, 8, 9, 8, 9, 10, 11,
                        12, 13, 12, 13, 14, 15, 16, 17,
                        16, 17, 18, 19, 20, 21, 20, 21,
                        22, 23, 24, 25, 24, 25, 26, 27,
                        28, 29, 28, 29, 30, 31, 32, 1
                };

        String sBoxesInput;
        for (int i = 1; i < 17; i++)
        {

            // The 32-bit right half is widened to 48 bits by repeating the edge bits of each 4-bit
            // group, then XORed with the round subkey, giving eight 6-bit S-box inputs.
            sBoxesInput = xorBits(permute(R[i - 1], expansionPermutation), K[i]);

            String f = "";
            String line;
            String column;
            for (int j = 0; j < 8; j++)
            {
                String str = sBoxesInput.substring(6 * j, 6 * j + 6);
                // The outer two bits pick the row (0 to 3), the inner four the column (0 to 15);
                // "011011" gives row "01" = 1 and column "1101" = 13.
                line = str.substring(0, 1) + str.substring(5, 6);
                column = str.substring(1, 5);
                int lineNumber = Integer.parseInt(line, 2);
                int columnNumber = Integer.parseInt(column, 2);
                // lineNumber * 15 + columnNumber + lineNumber equals lineNumber * 16 +
                // columnNumber, the row-major index; for row 1, column 13 that is 15 + 13 + 1 =
                // 29.
                int returnedValue = sBoxes[j][(lineNumber * 15 + columnNumber) + lineNumber];
                // Left-pads the S-box value to exactly 4 bits: 5 is "101", becomes "000101", and
                // the last four characters give "0101".
                String aString = "000" + Integer.toBinaryString(returnedValue);
                aString = aString.substring(aString.length() - 4);
                f += aString;
            }

            int[] roundPermutation =
                    {
                            16, 7, 20, 21, 29, 12, 28, 17,
                            1, 15, 23, 26, 5, 18, 31, 10,
                            2, 8, 24, 14, 32, 27, 3, 9,
                            19, 13, 30, 6, 22, 11, 4, 25
                    };

            // f is the round function output; the new right half is the old left XOR f, and the
            // old right half becomes the new left half.
            f = permute(f, roundPermutation);
            R[i] = xorBits(L[i - 1], f);
            L[i] = R[i - 1];
        }
        int[] inversePermutation =
                {
                        40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
                        38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
                        36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
                        34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25
                };

        // The halves are joined as R then L, undoing the swap made by round 16, before the final
        // permutation; the result is 16 uppercase hex digits.
        String output = permute(R[16] + L[16], inversePermutation);
        output = binaryToHex(output);
        return output;
    }



    /**
     * Converts each full group of 4 characters to one uppercase hex digit; characters past the
     * last multiple of 4 are dropped, and a group not made only of 0s and 1s becomes "?".
     */
    private static String binaryToHex(String input)
    {

        String hexString = "";

        for (int i = 0; i < input.length() / 4; i++)
        {
            String nibble = input.substring(i << 2, (i << 2) + 4);

            switch (nibble)
            {
                case "0000":
                    hexString += "0";
                    break;
                case "0001":
                    hexString += "1";
                    break;
                case "0010":
                    hexString += "2";
                    break;
                case "0011":
                    hexString += "3";
                    break;
                case "0100":
                    hexString += "4";
                    break;
                case "0101":
                    hexString += "5";
                    break;
                case "0110":
                    hexString += "6";
                    break;
                case "0111":
                    hexString += "7";
                    break;
                case "1000":
                    hexString += "8";
                    break;
                case "1001":
                    hexString += "9";
                    break;
                case "1010":
                    hexString += "A";
                    break;
                case "1011":
                    hexString += "B";
                    break;
                case "1100":
                    hexString += "C";
                    break;
                case "1101":
                    hexString += "D";
                    break;
                case "1110":
                    hexString += "E";
                    break;
                case "1111":
                    hexString += "F";
                    break;
                default:
                    hexString += "?";
            }
        }
        return hexString;
    }

    /**
     * XORs two hex strings bit by bit; the result follows hex1's length, and hex2 must be at least
     * as long or xorBits throws.
     */
    private static String xorHexStrings(String hex1, String hex2)
    {
        String left = hexToBinary(hex1);
        String right = hexToBinary(hex2);

        String result = xorBits(left, right);

        return binaryToHex(result);
    }

    /**
     * Bit-string counterpart of permuteHex with no hex conversion and no exception handling, so an
     * out-of-range position throws to the caller.
     */
    private static String permute(String cd, int[] permutation)
    {
        String permuted = "";
        for (int i = 0; i < permutation.length; i++)
        {
            permuted += cd.charAt(permutation[i] - 1);
        }
        return permuted;
    }

    /**
     * The result length follows bits1; characters are compared for equality, so any two unequal
     * characters give 1, not only '0' against '1'.
     */
    public static String xorBits(String bits1, String bits2)
    {
        String xor = "";
        for (int i = 0; i < bits1.length(); i++)
        {
            String s1 = "1";
            if (bits1.charAt(i) == bits2.charAt(i))
            {
                s1 = "0";
            }
            xor += s1;
        }
        return xor;
    }

    /**
     * Each hex digit becomes 4 bits after uppercasing; characters that are not hex digits add
     * nothing, so "1G2" yields 8 bits, not 12.
     */
    private static String hexToBinary(String hexString)
    {
        String binaryString = "";
        for (int i = 0; i < hexString.length(); i++)
        {
            char a = Character.toUpperCase(hexString.charAt(i));
            switch (a)
            {
                case '0':
                    binaryString += "0000";
                    break;
                case '1':
                    binaryString += "0001";
                    break;
                case '2':
                    binaryString += "0010";
                    break;
                case '3':
                    binaryString += "0011";
                    break;
                case '4':
                    binaryString += "0100";
                    break;
                case '5':
                    binaryString += "0101";
                    break;
                case '6':
                    binaryString += "0110";
                    break;
                case '7':
                    binaryString += "0111";
                    break;
                case '8':
                    binaryString += "1000";
                    break;
                case '9':
                    binaryString += "1001";
                    break;
                case 'A':
                    binaryString += "1010";
                    break;
                case 'B':
                    binaryString += "1011";
                    break;
                case 'C':
                    binaryString += "1100";
                    break;
                case 'D':
                    binaryString += "1101";
                    break;
                case 'E':
                    binaryString += "1110";
                    break;
                case 'F':
                    binaryString += "1111";
                    break;
            }
        }
        return binaryString;
    }

    /**
     * Works byte by byte: a group of 8 bits with an even number of 1s has its lowest bit flipped,
     * otherwise it is kept, so 00 becomes 01 and 01 stays 01. The loop stops once fewer than 8
     * bits remain, so an odd number of hex digits loses its last digit.
     */
    public static String oddParity(String hexString)
    {
        String parityString = "";
        String binaryString = hexToBinary(hexString);
        for (int i = 0; i < binaryString.length() - 7; i += 8)

        {
            int count = 0;

            String sub;
            sub = binaryString.substring(i, i + 8);

            for (int j = 0; j < sub.length(); j++)

                if (sub.charAt(j) == '1')
                {
                    ++count;
                }
            if (count % 2 == 0)

            {
                parityString += binaryString.substring(i, i + 7) + (1 - Integer.parseInt(binaryString.substring(i + 7, i + 8)));

            } else
            {
                parityString += binaryString.substring(i, i + 8);
            }
        }
        return binaryToHex(parityString);
    }

    /**
     * Derives a 32-digit key over eight levels: each level takes one 2-bit value of sqnHex, builds
     * two 16-digit blocks from it, XORs them with the halves of the key two levels up and encrypts
     * them with triple DES under the key one level up. The joined results form that level's key.
     * The IV stands two levels above level 0 and masterKey one level above it.
     */
    public static String deriveSessionKeyDefault(String masterKey, String sqnHex, String stringIv)
    {
        String zeroBlock = "0000000000000000";

        // A missing or short IV becomes 32 zeros; a longer one is kept and only logged below, and
        // leftHalf and rightHalf then split it at half its length.
        if (stringIv == null || stringIv.length() < 32)
        {
            Log.logSystem("Err: IV length is less than 32! Defaulted to zeros!");
            stringIv = "00000000000000000000000000000000";
        }
        String strSessionKeyKey = stringIv;
        // A master key of the wrong length is only logged here, not padded or cut as in
        // deriveSessionKeyHeight.
        if (masterKey.length() != 32)
        {
            Log.logSystem("Err: MK must be 32 digits!");
        }
        if (strSessionKeyKey.length() != 32)
        {
            Log.logSystem("Err: IV must be 32 digits!");
        }

        // Keeps exactly the last 4 hex digits: "1A" becomes "001A" and "12345" becomes "2345".
        sqnHex = "0000" + sqnHex;
        sqnHex = sqnHex.substring(sqnHex.length() - 4);

        String[] nibbles;
        nibbles = new String[8];


        // The counter's 16 bits are cut into eight 2-bit values, each written as one digit 0 to 3;
        // "001A" = 0000 0000 0001 1010 gives 0,0,0,0,0,1,2,2.
        String bitString = hexToBinary(sqnHex);
        for (int i = 0; i < 8; i++)
        {
            nibbles[i] = twoBitsToHex(bitString.substring(i << 1, (i << 1) + 2));
        }
        // The left block is the level digit right-aligned in 16 zeros; the right block ends in F
        // followed by the digit, so digit 2 gives 0000000000000002 and 00000000000000F2.
        String leftBlock = zeroBlock + nibbles[0];
        leftBlock = leftBlock.substring(leftBlock.length() - 16);
        leftBlock = xorHexStrings(leftHalf(strSessionKeyKey), leftBlock);

        Log.logSystem("wkl:" + leftBlock);
        String rightBlock = zeroBlock + "F" + nibbles[0];
        rightBlock = rightBlock.substring(rightBlock.length() - 16);
        rightBlock = xorHexStrings(rightHalf(strSessionKeyKey), rightBlock);
        Log.logSystem("wkr:" + rightBlock);
        // Level 0 key: each block is encrypted separately under masterKey and the two 16-digit
        // results are joined into 32 digits.
        String strWK = tripleDesBlocks(leftBlock, masterKey, false) + tripleDesBlocks(rightBlock, masterKey, false);


        leftBlock = zeroBlock + nibbles[1];
        leftBlock = leftBlock.substring(leftBlock.length() - 16);
        leftBlock = xorHexStrings(leftHalf(masterKey), leftBlock);
        rightBlock = zeroBlock + "F" + nibbles[1];
        rightBlock = rightBlock.substring(rightBlock.length() - 16);
        rightBlock = xorHexStrings(rightHalf(masterKey), rightBlock);
        // Shift one level: the key just produced becomes the grandparent for the next level, and
        // strWK is replaced by this level's result.
        strSessionKeyKey = strWK;
        strWK = tripleDesBlocks(leftBlock, strWK, false) + tripleDesBlocks(rightBlock, strWK, false);

        // Covers levels 2 to 6; level 7 is done after the loop because its result is also XORed
        // with the grandparent key.
        for (int offset = 2; offset < nibbles.length - 1; offset++)
        {
            leftBlock = zeroBlock + nibbles[offset];
            leftBlock = leftBlock.substring(leftBlock.length() - 16);
            leftBlock = xorHexStrings(leftHalf(strSessionKeyKey), leftBlock);
            rightBlock = zeroBlock + "F" + nibbles[offset];
            rightBlock = rightBlock.substring(rightBlock.length() - 16);
            rightBlock = xorHexStrings(rightHalf(strSessionKeyKey), rightBlock);
            strSessionKeyKey = strWK;

            strWK = tripleDesBlocks(leftBlock, strWK, false) + tripleDesBlocks(rightBlock, strWK, false);
        }

        leftBlock = zeroBlock + nibbles[7];
        leftBlock = leftBlock.substring(leftBlock.length() - 16);
        leftBlock = xorHexStrings(leftHalf(strSessionKeyKey), leftBlock);
        rightBlock = zeroBlock + "F" + nibbles[7];
        rightBlock = rightBlock.substring(rightBlock.length() - 16);
        rightBlock = xorHexStrings(rightHalf(strSessionKeyKey), rightBlock);
        // The last level's 32-digit output is XORed with the grandparent key and then
        // parity-adjusted, so each byte of the returned key has an odd number of 1 bits.
        strWK = xorHexStrings(tripleDesBlocks(leftBlock, strWK, false) + tripleDesBlocks(rightBlock, strWK, false),
                strSessionKeyKey);
        return oddParity(strWK);
    }

    /**
     * The same level-by-level derivation as deriveSessionKeyDefault, but with 8 or 16 levels. A
     * wrongly sized IV or master key is right-padded with zeros or cut to 32 digits.
     */
    public static String deriveSessionKeyHeight(
            String masterKey,
            String sqnHex,
            String iv,
            String height)
    {
        String zeroBlock = "0000000000000000";

        // iv must not be null; a 3-digit IV gets 29 zeros appended.
        if (iv.length() != 32)
        {
            Log.logSystem("Session Key generation Error: IV must be 32 hex digits. Filling with zeroes and trimming.");
            iv += "00000000000000000000000000000000";
            iv = iv.substring(0, 32);
        }
        if (masterKey.length() != 32)
        {
            Log.logSystem("Session Key generation Error: Master Key (MK) must be 32 hex digits. Filling with zeroes and trimming.");
            masterKey += "00000000000000000000000000000000";
            masterKey = masterKey.substring(0, 32);
        }
        // A non-numeric height makes Integer.parseInt throw NumberFormatException; any number
        // other than 8 or 16 falls back to 8.
        int iHeight = Integer.parseInt(height);
        if (iHeight != 8 && iHeight != 16)
        {
            Log.logSystem("Session Key generation Error: height must be 8 or 16. Default to 8.");
            iHeight = 8;
        }

        String[] nibbles;
        nibbles = new String[iHeight];

        sqnHex = "0000" + sqnHex;
        sqnHex = sqnHex.substring(sqnHex.length() - 4);

        String bitString = hexToBinary(sqnHex);
        int iBits = 16 / iHeight; // bits of the ATC a level takes: 2 for height 8, 1 for height 16

        for (int i = 0; i < iHeight; i++)
        {
            // With height 16 each substring is a single bit, which twoBitsToHex maps to 0 or 1;
            // with height 8 it is two bits, as in the default method.
            nibbles[i] = twoBitsToHex(bitString.substring(i * iBits, (i + 1) * iBits));
        }

        String leftBlock = zeroBlock + nibbles[0];
        leftBlock = leftBlock.substring(leftBlock.length() - 16);
        leftBlock = xorHexStrings(leftHalf(iv), leftBlock);
        Log.logSystem("wkl:" + leftBlock);
        String rightBlock = zeroBlock + "F" + nibbles[0];
        rightBlock = rightBlock.substring(rightBlock.length() - 16);
        rightBlock = xorHexStrings(rightHalf(iv), rightBlock);
        Log.logSystem("wkr:" + rightBlock);
        String strWK = tripleDesBlocks(leftBlock, masterKey, false) + tripleDesBlocks(rightBlock, masterKey, false);


        leftBlock = zeroBlock + nibbles[1];
        leftBlock = leftBlock.substring(leftBlock.length() - 16);
        leftBlock = xorHexStrings(leftHalf(masterKey), leftBlock);
        rightBlock = zeroBlock + "F" + nibbles[1];
        rightBlock = rightBlock.substring(rightBlock.length() - 16);
        rightBlock = xorHexStrings(rightHalf(masterKey), rightBlock);
        // The local masterKey is reused from here on as the grandparent key of the next level.
        masterKey = strWK;

        strWK = tripleDesBlocks(leftBlock, strWK, false) + tripleDesBlocks(rightBlock, strWK, false);

        // Runs levels 2 to iHeight - 2, so 5 iterations for height 8 and 13 for height 16.
        for (int offset = 2; offset < iHeight - 1; offset++)
        {
            leftBlock = zeroBlock + nibbles[offset];
            leftBlock = leftBlock.substring(leftBlock.length() - 16);
            leftBlock = xorHexStrings(leftHalf(masterKey), leftBlock);

            rightBlock = zeroBlock + "F" + nibbles[offset];
            rightBlock = rightBlock.substring(rightBlock.length() - 16);
            rightBlock = xorHexStrings(rightHalf(masterKey), rightBlock);
            masterKey = strWK;

            strWK = tripleDesBlocks(leftBlock, strWK, false) + tripleDesBlocks(rightBlock, strWK, false);
        }

        leftBlock = zeroBlock + nibbles[iHeight - 1];
        leftBlock = leftBlock.substring(leftBlock.length() - 16);
        leftBlock = xorHexStrings(leftHalf(masterKey), leftBlock);
        rightBlock = zeroBlock + "F" + nibbles[iHeight - 1];
        rightBlock = rightBlock.substring(rightBlock.length() - 16);
        rightBlock = xorHexStrings(rightHalf(masterKey), rightBlock);
        // The final result is XORed with masterKey, which now holds the grandparent key, before
        // parity adjustment.
        strWK = xorHexStrings(tripleDesBlocks(leftBlock, strWK, false) + tripleDesBlocks(rightBlock, strWK, false),
                masterKey);

        return oddParity(strWK);
    }

    /**
     * Derives a per-card key from strCardMK, the PAN and the PAN sequence number, then encrypts a
     * counter block under it. Only the exact string "**EMV2000**" is handled; any other value is
     * logged and yields null.
     */
    public static String emvDiversify(String strCardMK,
                                      String strSqnN,
                                      String strPan,
                                      String strPanSqnN,
                                      String strCardStandard)
    {
        String strDiversifiedKey;
        if (strCardStandard.equals("**EMV2000**"))
        {
            // Keeps the rightmost 14 PAN digits, left-padding with zeros when shorter, and appends
            // a 2-digit sequence number, so sequence "1" becomes "01" and the block has 16 digits.
            String leftBlock = "0000000000" + strPan;
            leftBlock = leftBlock.substring(leftBlock.length() - 14);

            strPanSqnN = "0" + strPanSqnN;
            strPanSqnN = strPanSqnN.substring(strPanSqnN.length() - 2);
            leftBlock = leftBlock + strPanSqnN;

            // The second block is the bitwise complement of the first. Each block is triple-DES
            // encrypted under strCardMK and parity-adjusted into one half of the 32-digit key.
            String rightBlock = xorBits(hexToBinary(leftBlock), hexToBinary("FFFFFFFFFFFFFFFF"));
            String derivativeKeyA = oddParity(tripleDesBlocks(leftBlock, strCardMK, false));

            rightBlock = binaryToHex(rightBlock);
            String derivativeKeyB = oddParity(tripleDesBlocks(rightBlock, strCardMK, false));

            strDiversifiedKey = derivativeKeyA + derivativeKeyB;


            strSqnN = "0000" + strSqnN;
            strSqnN = strSqnN.substring(strSqnN.length() - 4);
            // Counter block: the last 4 counter digits followed by 12 zeros, so "5" becomes
            // 0005000000000000.
            strSqnN = strSqnN + "000000000000";

            // xorBits walks only the 64 bits of its first argument, so only derivativeKeyA's 16
            // digits take part in this XOR.
            strSqnN = xorHexStrings(strSqnN, derivativeKeyA + derivativeKeyB);

            // The 16-digit result is triple-DES encrypted under the 32-digit key, and that single
            // block is returned.
            strDiversifiedKey = tripleDesBlocks(strSqnN, strDiversifiedKey, false);


        } else
        {
            Log.logSystem("ERROR: EMV standard not implemented:" + strCardStandard);
            return null;
        }
        return strDiversifiedKey;
    }

    /**
     * Derives the session key from master, sqn and iv with deriveSessionKeyDefault, then computes
     * a chained single-DES MAC over data that ends with one triple-DES step.
     */
    public static String computeArqcMac(String data, String sqn, String iv, String master)
    {

        String encryptionKeyPart1;
        String encryptionKeyPart2;
        String ISK;
        ISK = DesCipher.deriveSessionKeyDefault(master, sqn, iv);

        encryptionKeyPart1 = ISK.substring(0, 16);
        encryptionKeyPart2 = ISK.substring(16, 32);

        // Data shorter than 16 digits gives null, but only after the key derivation has already
        // run.
        if (data.length() < 16)
        {
            Log.logSystem("System Error: ARQC input length is less than 16!:" + data);
            return null;
        }
        String ivBlock = data.substring(0, 16);

        // The running block is DES-encrypted under the left key half, then XORed with the next 16
        // data digits. The final chunk is cut or zero-padded to 16 digits; for 40 digits the loop
        // runs at 16 and 32, and the last 8 digits get 8 zeros.
        for (int i = 16; i < data.length(); i += 16)
        {
            ivBlock = desBlock(ivBlock, encryptionKeyPart1, false);

            String partOfData;
            if (i + 16 < data.length())
            {
                partOfData = data.substring(i, i + 16);
            } else
            {
                partOfData = data.substring(i, data.length());
                partOfData = partOfData + "0000000000000000";
                partOfData = partOfData.substring(0, 16);
            }

            ivBlock = xorHexStrings(ivBlock, partOfData);
        }
        // Finish: encrypt under the left half, decrypt under the right, encrypt under the left, so
        // only the last block passes through two-key triple DES.
        ivBlock = desBlock(ivBlock, encryptionKeyPart1, false);
        ivBlock = desBlock(ivBlock, encryptionKeyPart2, true);
        ivBlock = desBlock(ivBlock, encryptionKeyPart1, false);

        return ivBlock;
    }

    /**
     * The same MAC as computeArqcMac, using a 32-digit session key passed in directly; a key
     * shorter than 32 digits makes substring throw.
     */
    public static String computeArqcMacWithKey(String data, String sessionKey)
    {
        String encryptionKeyPart1 = sessionKey.substring(0, 16);
        String encryptionKeyPart2 = sessionKey.substring(16, 32);

        if (data.length() < 16)
        {
            Log.logSystem("System Error: ARQC input length is less than 16!:" + data);
            return null;
        }
        String ivBlock = data.substring(0, 16);

        for (int i = 16; i < data.length(); i += 16)
        {
            ivBlock = desBlock(ivBlock, encryptionKeyPart1, false);

            String partOfData;
            if (i + 16 < data.length())
            {
                partOfData = data.substring(i, i + 16);
            } else
            {
                partOfData = data.substring(i, data.length());
                partOfData = partOfData + "0000000000000000";
                partOfData = partOfData.substring(0, 16);
            }

            ivBlock = xorHexStrings(ivBlock, partOfData);
        }
        ivBlock = desBlock(ivBlock, encryptionKeyPart1, false);
        ivBlock = desBlock(ivBlock, encryptionKeyPart2, true);
        ivBlock = desBlock(ivBlock, encryptionKeyPart1, false);

        return ivBlock;
    }

    /**
     * ARPC method 1 without the key step: (ARC + pad, cut or right-filled with
     * zeros to 16 hex digits) XOR ARQC. un and atc are not used.
     *
     * @param arc ARC, 2 packed bytes (4 hex digits)
     * @param arq ARQC, 8 packed bytes (16 uppercase hex digits)
     * @return the ARPC, 16 hex digits
     */
    public static String arpc(String arc, String arq, String pad, String un, String atc)
    {
        // With arc "1234" and an empty pad the block is 1234000000000000; arq must have at least
        // 16 digits or xorBits throws.
        String block = (arc + pad + "0000000000000000").substring(0, 16);
        return xorHexStrings(block, arq);
    }

    // only parity mode "0" (odd parity) is supported
    public static String adjustParity(String hexString, String parityMode)
    {
        if (parityMode.equals("0"))
        {
            return oddParity(hexString);
        }
        return null;
    }

    /**
     * Triple DES applied to each 16-digit block on its own, with no chaining between blocks.
     */
    private static String tripleDesBlocks(String data, String key, boolean decrypt)
    {
        return retailMac(data, key, decrypt, false);
    }

    /**
     * Maps one- or two-character bit strings to a digit 0 to 3; any other input gives "?".
     */
    private static String twoBitsToHex(String bits)
    {
        String output = "";
        switch (bits)
        {
            case "0":
            case "00":
                return output + "0";
            case "1":
            case "01":
                return output + "1";
            case "10":
                return output + "2";
            case "11":
                return output + "3";
            default:
                return output + "?";
        }
    }

    /**
     * Hashes the UTF-8 bytes of input and returns 64 lowercase hex digits; a '0' is added before
     * byte values below 16 so each byte takes two digits. Checked exceptions are rethrown
     * unchecked.
     */
    public static String sha256Hex(String input)
    {
        try
        {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bDigest = md.digest(input.getBytes("UTF-8"));

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bDigest.length; i++)
            {
                String hex = Integer.toHexString(0xff & bDigest[i]);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // with uniqueDk the blocks are chained with the previous block
    public static String retailMac(String data, String key, boolean decrypt, boolean uniqueDk)
    {
        String keyLeft = "";
        String keyRight = "";
        String keySecondLeft = "";

        // A key under 32 digits is left-padded with zeros, so a 16-digit key ends up entirely in
        // keyRight.
        if (key.length() < 32)
        {
            key = "00000000000000000000000000000000" + key;
            key = key.substring(key.length() - 32);
            Log.logSystem("Key padded with zeroes to 32 digits");
        }

        keyLeft = key.substring(0, 16);
        if (key.length() > 16 && key.length() >= 32)
        {
            keyRight = key.substring(16, 32);
        } else
        {
            keyRight = keyLeft;
        }
        // Exactly 48 digits give a separate third key; any other length reuses keyLeft for the
        // third step, giving two-key triple DES.
        if (key.length() > 32 && key.length() == 48)
        {
            keySecondLeft = key.substring(32, 48);
        } else
        {
            keySecondLeft = keyLeft;
        }

        // Only the last block is zero-padded; 20 digits become the first 16 plus the last 4
        // followed by 12 zeros.
        if (data.length() % 16 != 0)
        {
            int iLenBlock = data.length() / 16;
            String lastBlock = data.substring(iLenBlock << 4);
            lastBlock = (lastBlock + "0000000000000000").substring(0, 16);
            data = data.substring(0, iLenBlock << 4) + lastBlock;
            Log.logSystem("MAC data input padded to:" + data);
        }
        String xorBlock = "";
        String output = "";
        String prevBlock = "0000000000000000";
        for (int i = 0; i < data.length(); i += 16)
        {
            xorBlock = data.substring(i, i + 16);
            // With uniqueDk, encryption XORs each plaintext block with the previous output block,
            // starting from 16 zeros. Decryption XORs each decrypted block with the previous input
            // block, which undoes that chaining.
            if (uniqueDk && !decrypt)
            {
                xorBlock = Functions.xorHex(xorBlock, prevBlock);
            }
            // In decrypt mode each of the three steps flips direction, while the key order stays
            // keyLeft, keyRight, keySecondLeft.
            xorBlock = desBlock(xorBlock, keyLeft, decrypt);
            xorBlock = desBlock(xorBlock, keyRight, !decrypt);
            xorBlock = desBlock(xorBlock, keySecondLeft, decrypt);

            if (uniqueDk && decrypt)
            {
                xorBlock = Functions.xorHex(prevBlock, xorBlock);
                prevBlock = data.substring(i, i + 16);
            }

            if (uniqueDk && !decrypt)
            {
                prevBlock = xorBlock;
            }
            // All processed blocks are joined, so the output is as long as the padded input.
            output += xorBlock;
        }
        return output;
    }

    /**
     * Chained MAC: each block is XORed with the previous result, starting from zeros, then
     * encrypted with single DES under keyLeft, or with triple DES when algorithm is "3DES". A
     * finishing of "3DES" adds a decrypt under keyRight and an encrypt under keyLeft on the last
     * block. Only the last block is returned.
     */
    public static String macWithAlgorithm(String data, String key, String algorithm, String finishing)
    {
        String keyLeft = "";
        String keyRight = "";
        String keySecondLeft = "";

        Log.logSystem("key length:" + key.length());
        Log.logSystem("text:" + data);
        Log.logSystem("algo:" + algorithm);
        Log.logSystem("finish:" + finishing);

        // Keys under 16 digits yield null, as do keys under 32 digits when either the algorithm or
        // the finishing asks for triple DES.
        if (key.length() < 16)
        {
            Log.logSystem("ERROR: Key length must be 16 or longer! [" + key.length() + "]");
            return null;
        }
        if (key.length() < 32)
        {
            if (algorithm.equals("3DES") || finishing.equals("3DES"))
            {
                Log.logSystem("ERROR: Key length must be 32 or longer! [" + key.length() + "]");
                return null;
            }
        }

        keyLeft = key.substring(0, 16);
        if (key.length() > 16 && key.length() >= 32)
        {
            keyRight = key.substring(16, 32);
        } else
        {
            keyRight = keyLeft;
        }
        if (key.length() > 32 && key.length() == 48)
        {
            keySecondLeft = key.substring(32, 48);
        } else
        {
            keySecondLeft = keyLeft;
        }

        if (data.length() % 16 != 0)
        {
            int iLenBlock = data.length() / 16;
            Log.logSystem("blocks:" + iLenBlock);
            String lastBlock = data.substring(iLenBlock << 4);
            lastBlock = (lastBlock + "0000000000000000").substring(0, 16);
            Log.logSystem("last block:" + lastBlock);
            data = data.substring(0, iLenBlock << 4) + lastBlock;
            Log.logSystem("MAC data input padded to:" + data);
        }
        String xorBlock = "";
        String prevBlock = "0000000000000000";
        for (int i = 0; i < data.length(); i += 16)
        {
            xorBlock = data.substring(i, i + 16);
            Log.logSystem("block  clear:" + xorBlock);
            xorBlock = Functions.xorHex(xorBlock, prevBlock);
            Log.logSystem("block    xor:" + xorBlock);
            xorBlock = desBlock(xorBlock, keyLeft, false);
            Log.logSystem("block des k1:" + xorBlock);

            if ("3DES".equals(algorithm))
            {
                xorBlock = desBlock(xorBlock, keyRight, true);
                xorBlock = desBlock(xorBlock, keySecondLeft, false);
                Log.logSystem("block  des3:" + xorBlock);
            }
            prevBlock = xorBlock;
        }
        // With empty data the loop never runs, so this step sees an empty block, which desBlock
        // pads with zeros; without a "3DES" finishing the empty string is returned.
        if ("3DES".equals(finishing))
        {
            xorBlock = desBlock(xorBlock, keyRight, true);
            xorBlock = desBlock(xorBlock, keyLeft, false);
            Log.logSystem("encrypt des3:" + xorBlock);
        }
        return xorBlock;
    }

    /**
     * Keeps the characters 0 to 9 in order; the "" + step turns null into "null", which has no
     * digits, so null gives "".
     */
    private static String extractDigits(String input)
    {
        input = "" + input;
        String output = "";
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            if ("0123456789".indexOf(c) >= 0)
            {
                output += c;
            }
        }
        return output;
    }

    /**
     * Keeps hex letters of either case in order; null becomes "null", which contains none of them.
     */
    private static String extractHexLetters(String input)
    {
        input = "" + input;
        String output = "";
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            if ("ABCDEFabcdef".indexOf(c) >= 0)
            {
                output += c;
            }
        }
        return output;
    }

    /**
     * Maps uppercase A to F onto 0 to 5 and passes every other character through unchanged,
     * lowercase letters included.
     */
    private static String hexLettersToDigits(String input)
    {
        input = "" + input;
        String output = "";
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            switch (c)
            {
                case 'A':
                    output += "0";
                    break;
                case 'B':
                    output += "1";
                    break;
                case 'C':
                    output += "2";
                    break;
                case 'D':
                    output += "3";
                    break;
                case 'E':
                    output += "4";
                    break;
                case 'F':
                    output += "5";
                    break;
                default:
                    output += c;
            }
        }
        return output;
    }

    /**
     * Derives a 3-digit code from pan, expiry and serviceCode under the 32-digit cvkHex. The
     * joined digits form two 16-digit blocks: the first is encrypted under key A and XORed with
     * the second, and the result then goes through encrypt A, decrypt B, encrypt A.
     */
    public static String computeCvv(String pan, String cvkHex, String expiry, String serviceCode)
    {
        String expiryDigits = expiry.replace("/", "");
        // The joined digits are zero-filled and then cut to 32, so 16 pan digits, 4 expiry digits
        // and 3 service digits leave 9 trailing zeros, and longer input loses its tail.
        String combined = pan + expiryDigits + serviceCode + "00000000000000000000000000";
        combined = combined.substring(0, 32);

        String msgLeft = combined.substring(0, 16);
        String msgRight = combined.substring(16, 32);

        // cvkHex needs at least 32 digits or substring throws.
        String cvkA = cvkHex.substring(0, 16);
        String cvkB = cvkHex.substring(16, 32);

        String y = desBlock(msgLeft, cvkA, false);

        String x = Functions.xorHex(y, msgRight);

        String z = desBlock(x, cvkA, false);

        String w = desBlock(z, cvkB, true);

        String y2 = desBlock(w, cvkA, false);


        // Decimalization: all digits of y2 in order, then its hex letters mapped to 0 to 5,
        // keeping the first three. "A1B2C3D4E5F6789A" gives digits 123456789 and letters ABCDEFA,
        // mapped to 0123450, so the result is 123. desBlock returns uppercase hex, which
        // hexLettersToDigits needs.
        String digitPart = extractDigits(y2);
        String letterPart = extractHexLetters(y2);
        String translated = hexLettersToDigits(letterPart);

        String block = digitPart + translated;
        return block.substring(0, 3);
    }
}
