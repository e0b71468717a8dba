/*
 * Parses a single "Range: bytes=first-[last]" header line into rangeStart, an optional rangeEnd
 * and a parsed flag. RangeTokenizer skips whitespace and returns "-", "," and "/" as one-character
 * tokens, a run of digits as one token, and a run of other characters as one token, so "Range:
 * bytes=100-200" yields "Range:", "bytes=", "100", "-", "200". A suffix form like "bytes=-500"
 * fails because a number must follow "bytes=", and in a list like "bytes=0-9,20-29" only the first
 * range is read.
 */
package com.valmelix.transformer.wrapper.media;

import java.util.NoSuchElementException;

class RangeHeaderParser {
    long rangeStart;

    /**
     * Null when the header gives no end, as in "bytes=100-".
     */
    Long rangeEnd;
    
    boolean parsed;

    /**
     * Where the tokenizer stopped, recorded even on failure; after "Range: bytes=100-abc" it
     * points at "abc" because the optional end is rewound.
     */
    int position;

    /**
     * Parses given range header.
     *
     * @param request the header line
     * @return true if request has range, false otherwise.
     */
    boolean parseRangeHeader(String request) {
        // Reset first, so after a failed parse the fields may still hold earlier or partial
        // values, but parsed tells the caller not to use them.
        parsed = false;
        try {
            readRange(request);
            parsed = true;
        } catch (NoSuchElementException e) {
            return false;
        }
        return true;
    }

    private void readRange(String s) throws NoSuchElementException {
        final RangeTokenizer t = new RangeTokenizer(s);
        try {
            t.expectToken("Range:");
            t.expectToken("bytes=");

            // A digit run too long for a long makes Long.parseLong throw NumberFormatException,
            // which parseRangeHeader does not turn into a false return.
            rangeStart = t.nextLong();

            t.expectToken("-");

            // 'end' is optional:
            rangeEnd = t.nextOptionalLong();

        } finally {
            position = t.getPosition();
        }
    }

    /**
     * Simple tokenizer for HTTP Range header parsing.
     */
    static final class RangeTokenizer {
        /**
         * Characters used to split line into the tokens.
         */
        private static final String WHITESPACE = " \t\r\n";

        /**
         * Chars returned as tokens.
         */
        private static final String SEPARATORS = "-,/";

        /**
         * The input string.
         */
        private final String  input;

        /**
         * Current position at the input string.
         */
        private int position;

        /**
         * Position of token start.
         */
        private int tokenStart;

        RangeTokenizer(String input) {
            this.input = input;
            // initial positions
            position = 0;
            tokenStart = 0;
        }


        private static boolean isWhitespace(char c) {
            return (WHITESPACE.indexOf(c) != -1);
        }

        private static boolean isSeparator(char c) {
            return (SEPARATORS.indexOf(c) != -1);
        }

        private void skipWhitespace() {
            while (position < input.length()) {
                if (isWhitespace(input.charAt(position))) {
                    position++;
                } else {
                    return;
                }
            }
        }

        int getPosition() {
            return position;
        }

        /**
         * Returns next token or null if reached the end.
         *
         * @return the next token.
         */

        String nextToken() {
            skipWhitespace();

            // Null at the end lets expectToken and nextLong fail and lets nextOptionalLong report
            // an absent end.
            if (position >= input.length()) {
                return null;
            }

            tokenStart = position;
            char c = input.charAt(position);
            if (isSeparator(c)) {
                position++;
                return Character.toString(c);
            }
            StringBuilder result = new StringBuilder();
            // Digit tokens stop at the first non-digit, so "100-200" splits into "100", "-", "200"
            // without needing whitespace.
            if (Character.isDigit(c)) {
                while (position < input.length()) {
                    c = input.charAt(position);
                    if (!Character.isDigit(c)) {
                        break;
                    }
                    result.append(c);
                    position++;
                }
            } else {
                while (position < input.length()) {
                    c = input.charAt(position);
                    // Other runs also stop at a digit, which is why "bytes=100" yields "bytes="
                    // and then "100".
                    if (isWhitespace(c) ||
                            isSeparator(c) ||
                            Character.isDigit(c)) {
                        break;
                    }
                    result.append(c);
                    position++;
                }
            }
            return result.toString();
        }

        /**
         * Rewind current position back on one token.
         */
        private void rewind() {
            // Only the most recent token can be undone, since tokenStart is overwritten by each
            // nextToken call.
            position = tokenStart;
        }

        void expectToken(String expected) {
            String token = nextToken();
            if (token == null) {
                throw new NoSuchElementException();
            }
            if (!token.equals(expected)) {
                throw new NoSuchElementException();
            }
        }

        long nextLong() {
            String token = nextToken();
            if (token == null) {
                throw new NoSuchElementException();
            }
            // Digit runs are whole tokens, so a token starting with a digit is all digits and
            // parseLong sees no sign or letters.
            if (!Character.isDigit(token.charAt(0))) {
                throw new NoSuchElementException();
            }
            return Long.parseLong(token);
        }

        Long nextOptionalLong() {
            String token = nextToken();
            if (token == null) {
                return null;
            }
            // A non-numeric token such as "," is pushed back, leaving position before it.
            if (!Character.isDigit(token.charAt(0))) {
                rewind();
                return null;
            }
            return Long.parseLong(token);
        }
    }
}
