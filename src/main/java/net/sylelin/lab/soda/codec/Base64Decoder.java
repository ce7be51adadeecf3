package net.sylelin.lab.soda.codec;

public final class Base64Decoder {
    /**
     * Indices run from 0 to 254. -1 marks bytes outside the alphabet.
     */
    private static byte[] DECODE_TABLE = new byte[255];
    static {
        for (int i = 0; i < 255; i++) {
            DECODE_TABLE[i] = -1;
        }
        // Standard alphabet: A-Z map to 0-25, a-z to 26-51, 0-9 to 52-61, '+' to 62 and '/' to 63.
        for (int j = 'Z'; j >= 'A'; j--) {
            DECODE_TABLE[j] = (byte) (j - 'A');
        }
        for (int j = 'z'; j >= 'a'; j--) {
            DECODE_TABLE[j] = (byte) (j - 'a' + 26);
        }
        for (int j = '9'; j >= '0'; j--) {
            DECODE_TABLE[j] = (byte) (j - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * 바이트 문자열을 디코딩 한다.
     * 
     * @param s 디코딩할 문자열
     * @return 디코딩 결과
     */
    public static byte[] decode(byte[] s) {
        int delta = 0;
        int len = 0;
        byte[] dbuf = new byte[s.length];

        // Drops every byte that is neither in the alphabet nor '=', such as line breaks, before
        // grouping.
        for (int i = 0; i < s.length; i++) {
            if ((s[i] == '=') || (s[i] >= 0 && DECODE_TABLE[s[i]] != -1)) {
                dbuf[len++] = s[i];
            } // if
        } // for

        byte[] newdbuf = new byte[len];
        System.arraycopy(dbuf, 0, newdbuf, 0, len);

        len = newdbuf.length;
        if (len == 0) {
            return new byte[0];
        } // if

        // Only complete four-character groups are decoded; one to three trailing characters are
        // ignored.
        int multiple = len / 4;

        for (int i = multiple << 2; i > 0; i--) {
            if (newdbuf[i - 1] == '=') {
                delta++;
            } else {
                break;
            } // if
        } // for

        // nothing but padding
        if (delta == (multiple << 2)) {
            return new byte[0];
        } // if

        // Three bytes per group minus the padding, e.g. "TWE=" gives 3 - 1 = 2 bytes.
        byte[] ret = new byte[multiple * 3 - delta];
        int count1 = 0;
        int count2 = 0;

        for (; count1 < multiple; count1++) {
            int baseIndex = (count1 << 2);

            // These stay raw so '=' can be checked before the table lookup.
            byte b3 = newdbuf[baseIndex + 2];
            byte b4 = newdbuf[baseIndex + 3];
            byte b1 = DECODE_TABLE[newdbuf[baseIndex]];
            byte b2 = DECODE_TABLE[newdbuf[baseIndex + 1]];

            // '=' in the third place yields one byte; '=' only in the fourth yields two.
            if ((b3 == '=') || (b4 == '=')) {
                if (b3 == '=') {
                    ret[count2] = (byte) ((b1 << 2) | (b2 >> 4));
                } else if (b4 == '=') {
                    byte b33 = DECODE_TABLE[b3];

                    ret[count2] = (byte) ((b1 << 2) | (b2 >> 4));
                    ret[count2 + 1] = (byte) (((b2 & 0xf) << 4) | ((b33 >> 2) & 0xf));
                } // if

            } else {
                byte b33 = DECODE_TABLE[b3];
                byte b44 = DECODE_TABLE[b4];

                // E.g. "TWFu" is 19, 22, 5, 46, which gives bytes 77, 97, 110 ("Man").
                ret[count2] = (byte) ((b1 << 2) | (b2 >> 4));
                ret[count2 + 1] = (byte) (((b2 & 0xf) << 4) | ((b33 >> 2) & 0xf));
                ret[count2 + 2] = (byte) ((b33 << 6) | b44);
            } // if

            count2 += 3;
        } // for
        return ret;
    } // decode
} // Base64Decoder
