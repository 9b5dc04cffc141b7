/*
 * Turns Map, List, String, Number, Boolean and null into indented JSON text and back. write walks
 * the value recursively, passing the nesting depth so newline can indent; parse hands the text to
 * a private Parser whose one pos field is shared by all its read methods, each starting on the
 * first character of its value and leaving pos just past it. Parse errors report pos, so several
 * methods step pos back onto the offending character before throwing.
 */
package br.dordabex.bioinfo.erdesigner.diagram.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer over plain Java values.
 *
 * <p>Objects map to {@link Map} (insertion order kept), arrays to {@link List}, and scalars to
 * {@link String}, {@link Number}, {@link Boolean} or {@code null}. Integers are read as
 * {@link Long} and numbers with a fraction or exponent as {@link Double}.</p>
 */
public final class Json {

    private Json() {
    }

    /** Raised by {@link #parse(String)} when the text is not valid JSON. */
    public static class JsonException extends Exception {
        public JsonException(String message) {
            super(message);
        }
    }

    // ==================== write ====================

    /**
     * Writes the value indented by two spaces per level, one member or element per line. Map keys
     * are written with String.valueOf. Any value other than Map, List, String, Number, Boolean or
     * null throws IllegalArgumentException.
     */
    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value, 0);
        // The newline is added once after the top-level value, so the text ends with a line break.
        return sb.append('\n').toString();
    }

    private static void write(StringBuilder sb, Object value, int depth) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String s) {
            writeString(sb, s);
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map<?, ?> map) {
            // Empty containers stay on one line; otherwise each member or element gets its own
            // line.
            if (map.isEmpty()) {
                sb.append("{}");
                return;
            }
            sb.append('{');
            boolean first = true;
            // The comma goes before each later member's line break, so for {"a": 1, "b": [true]}
            // this writes "{", "  \"a\": 1,", "  \"b\": [", "    true", "  ]" and "}" on six
            // lines.
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                newline(sb, depth + 1);
                // Keys pass through String.valueOf, so a null key is written as "null" and an
                // Integer key as its digits.
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(": ");
                write(sb, e.getValue(), depth + 1);
            }
            newline(sb, depth);
            sb.append('}');
        } else if (value instanceof List<?> list) {
            if (list.isEmpty()) {
                sb.append("[]");
                return;
            }
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                newline(sb, depth + 1);
                write(sb, list.get(i), depth + 1);
            }
            newline(sb, depth);
            sb.append(']');
        } else {
            // Any other type, such as an array or a Set, stops the write with an exception.
            throw new IllegalArgumentException("Tipo nao suportado em JSON: " + value.getClass().getName());
        }
    }

    private static void newline(StringBuilder sb, int depth) {
        sb.append('\n');
        // Two spaces per level: depth 3 gives six spaces after the line break.
        for (int i = 0; i < depth; i++) sb.append("  ");
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    // ==================== parse ====================

    /** Parses one JSON value; only whitespace may follow it. */
    public static Object parse(String text) throws JsonException {
        Parser p = new Parser(text);
        // Leading and trailing whitespace are skipped and anything else after the value raises an
        // error, so "1 2" fails at position 2.
        p.skipWhitespace();
        Object value = p.readValue();
        p.skipWhitespace();
        if (p.pos < text.length()) throw p.error("conteudo extra apos o valor");
        return value;
    }

    private static final class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            this.s = s;
        }

        JsonException error(String what) {
            return new JsonException(what + " na posicao " + pos);
        }

        /**
         * Only space, tab, CR and LF count, the four JSON whitespace characters.
         */
        void skipWhitespace() {
            while (pos < s.length() && " \t\r\n".indexOf(s.charAt(pos)) >= 0) pos++;
        }

        Object readValue() throws JsonException {
            if (pos >= s.length()) throw error("fim inesperado do texto");
            char c = s.charAt(pos);
            // The first character picks the reader; a leading '+', '.' or single quote falls to
            // the default branch and is rejected.
            return switch (c) {
                case '{' -> readObject();
                case '[' -> readArray();
                case '"' -> readString();
                // Each literal must be spelled out in full from pos, so "tru" fails.
                case 't' -> readLiteral("true", Boolean.TRUE);
                case 'f' -> readLiteral("false", Boolean.FALSE);
                case 'n' -> readLiteral("null", null);
                default -> {
                    if (c == '-' || (c >= '0' && c <= '9')) yield readNumber();
                    throw error("caractere inesperado '" + c + "'");
                }
            };
        }

        Map<String, Object> readObject() throws JsonException {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++; // '{'
            skipWhitespace();
            // peek throws at the end of text, so an unclosed "{" is reported instead of read past.
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipWhitespace();
                if (peek() != '"') throw error("esperado nome de campo entre aspas");
                String key = readString();
                skipWhitespace();
                expect(':');
                skipWhitespace();
                // LinkedHashMap keeps the first position of a repeated key while the later value
                // replaces the earlier one.
                map.put(key, readValue());
                skipWhitespace();
                char c = peek();
                // The separator is consumed before it is checked; on a bad one pos steps back so
                // the error points at it. A trailing comma, as in {"a":1,}, fails on the next pass
                // because '}' is not a quoted key.
                pos++;
                if (c == '}') return map;
                if (c != ',') {
                    pos--;
                    throw error("esperado ',' ou '}'");
                }
            }
        }

        List<Object> readArray() throws JsonException {
            List<Object> list = new ArrayList<>();
            pos++; // '['
            skipWhitespace();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipWhitespace();
                // A trailing comma in an array reaches readValue with ']', which it rejects as an
                // unexpected character.
                list.add(readValue());
                skipWhitespace();
                char c = peek();
                pos++;
                if (c == ']') return list;
                if (c != ',') {
                    pos--;
                    throw error("esperado ',' ou ']'");
                }
            }
        }

        String readString() throws JsonException {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) throw error("texto sem aspas de fechamento");
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                // Raw control characters may not appear inside a string; pos steps back so the
                // error names their position.
                if (c < 0x20) {
                    pos--;
                    throw error("caractere de controle em texto");
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (pos >= s.length()) throw error("texto sem aspas de fechamento");
                char e = s.charAt(pos++);
                switch (e) {
                    case '"' -> sb.append('"');
                    case '\\' -> sb.append('\\');
                    case '/' -> sb.append('/');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    case 't' -> sb.append('\t');
                    case 'u' -> {
                        if (pos + 4 > s.length()) throw error("escape \\u incompleto");
                        try {
                            // Four hex digits form one char, so a character outside the BMP takes
                            // two escapes, one for each half of its surrogate pair.
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("escape \\u invalido");
                        }
                        // pos moves past the digits only after a successful parse, so an error
                        // reports the position of the first digit.
                        pos += 4;
                    }
                    default -> {
                        pos--;
                        throw error("escape invalido '\\" + e + "'");
                    }
                }
            }
        }

        /**
         * Reads an optional minus, at least one digit, an optional fraction and an optional
         * exponent, each part needing digits, so "-", "1." and "1e" all fail.
         */
        Number readNumber() throws JsonException {
            int start = pos;
            if (at('-')) pos++;
            if (!digits()) throw error("numero invalido");
            boolean fraction = false;
            if (at('.')) {
                pos++;
                fraction = true;
                if (!digits()) throw error("numero invalido");
            }
            if (at('e') || at('E')) {
                pos++;
                // An exponent also forces Double, so "1e2" gives 100.0, not a Long.
                fraction = true;
                if (at('+') || at('-')) pos++;
                if (!digits()) throw error("numero invalido");
            }
            String text = s.substring(start, pos);
            if (!fraction) {
                try {
                    // Plain integers become Long; 9223372036854775808, one past Long.MAX_VALUE,
                    // fails parseLong and is returned as a Double.
                    return Long.parseLong(text);
                } catch (NumberFormatException tooLarge) {
                    // Integers beyond the long range fall back to Double.
                }
            }
            return Double.parseDouble(text);
        }

        private boolean at(char c) {
            return pos < s.length() && s.charAt(pos) == c;
        }

        private boolean digits() {
            int start = pos;
            while (pos < s.length() && s.charAt(pos) >= '0' && s.charAt(pos) <= '9') pos++;
            return pos > start;
        }

        Object readLiteral(String word, Object value) throws JsonException {
            if (!s.startsWith(word, pos)) throw error("literal invalido");
            pos += word.length();
            return value;
        }

        /**
         * Throws at the end of text instead of returning a sentinel, so callers need no bounds
         * check of their own.
         */
        private char peek() throws JsonException {
            if (pos >= s.length()) throw error("fim inesperado do texto");
            return s.charAt(pos);
        }

        private void expect(char c) throws JsonException {
            if (peek() != c) throw error("esperado '" + c + "'");
            pos++;
        }
    }
}
