/*
 * Value wrapper for a short identifier, compared and hashed by its string, plus a generator that
 * rewrites a random UUID's 128 bits in base 57 over an alphabet without 0, 1, I, O and l.
 */
package com.tencent.captcha.sdk;

import java.math.BigInteger;
import java.util.UUID;

public final class ShortId {

    public final String value;

    public ShortId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShortId)) {
            return false;
        }
        return ((ShortId) o).value.equals(value);
    }

    public static class IdGenerator {

        public char[] alphabet =
                "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
        public int alphabetLength = this.alphabet.length;

        public IdGenerator() {
        }

        /**
         * 基于随机 UUID 生成短 ID
         */
        public ShortId generate() {
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            // len works out to 13: ln 25 / ln 57 is about 0.796, times 16 is about 12.74, rounded
            // up.
            double size = Math.ceil(Math.log(Math.pow(5, 2.0D)) / Math.log(this.alphabetLength) * 16.0D);
            int len = (int) size;
            BigInteger number = new BigInteger(uuid, 16);
            BigInteger radix = BigInteger.valueOf(alphabetLength);
            StringBuilder id = new StringBuilder();
            // Digits come out least significant first, so the id spells the number backwards; a
            // 128-bit value needs at most 22 base-57 digits.
            while (number.compareTo(BigInteger.ZERO) > 0) {
                BigInteger[] rest = number.divideAndRemainder(radix);
                id.append(alphabet[rest[1].intValue()]);
                number = rest[0];
            }
            if (len > 0) {
                // Pads with alphabet[0] ('2') up to 13 characters, which only happens for numbers
                // below 57^12; a zero value gives thirteen '2's.
                int offset = Math.max(len - id.length(), 0);
                for (int k = 0; k < offset; ++k) {
                    id.append(alphabet[0]);
                }
            }
            return new ShortId(id.toString());
        }
    }
}
