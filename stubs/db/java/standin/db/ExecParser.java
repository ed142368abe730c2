/*
 * Stand-in for the app's MS SQL Server stored procedures (test scope only).
 * This file stands in for the server's T-SQL parser, for the two batch forms the app sends:
 *
 *   EXEC name a,b,...
 *   declare @pp int; EXEC @pp = name a,b,... select @pp
 *
 * Arguments are '...' string literals ('' escapes a quote; N'...' too), numbers (also negative
 * and decimal), NULL, and ? parameters, which are numbered left to right as JDBC binds them.
 * Keywords and procedure names are case-insensitive; whitespace, newlines, ';' and comments
 * may be anywhere between tokens.
 */
package standin.db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Splits a batch into tokens, then walks them with a Cursor to build an Exec holding the procedure
 * name, the arguments, the count of ? placeholders and whether the return code is selected. isExec
 * decides which batches come here at all.
 */
final class ExecParser {

    /** One argument as written: a literal value, or the n-th ? (1-based). */
    static final class Arg {
        final Object literal;      // String, BigDecimal or null
        final int parameter;       // 0 for literals

        private Arg(Object literal, int parameter) {
            this.literal = literal;
            this.parameter = parameter;
        }
    }

    /** A parsed batch. */
    static final class Exec {
        final String procedure;          // without schema / brackets, as written
        final List<Arg> args;
        final int parameterCount;
        /** true for "declare @v int; EXEC @v = ... select @v": the batch's one result is the return code. */
        final boolean selectsReturnCode;

        Exec(String procedure, List<Arg> args, int parameterCount, boolean selectsReturnCode) {
            this.procedure = procedure;
            this.args = Collections.unmodifiableList(args);
            this.parameterCount = parameterCount;
            this.selectsReturnCode = selectsReturnCode;
        }
    }

    private enum Kind { WORD, VAR, STRING, NUMBER, PARAM, PUNCT, END }

    private static final class Token {
        final Kind kind;
        final String text;     // WORD/VAR: the name; STRING: the value; NUMBER: digits; PUNCT: the char
        final int at;

        Token(Kind kind, String text, int at) {
            this.kind = kind;
            this.text = text;
            this.at = at;
        }

        boolean isWord(String w) {
            return kind == Kind.WORD && text.equalsIgnoreCase(w);
        }

        boolean isPunct(char c) {
            return kind == Kind.PUNCT && text.charAt(0) == c;
        }
    }

    private ExecParser() {
    }

    /** Whether this text is an EXEC batch for the stand-in (anything else goes to H2 as it is). */
    static boolean isExec(String sql) {
        if (sql == null) return false;
        try {
            List<Token> t = tokenize(sql);
            return !t.isEmpty() && (t.get(0).isWord("EXEC") || t.get(0).isWord("EXECUTE") || t.get(0).isWord("DECLARE"));
        } catch (SQLException e) {
            // An unterminated literal and the like: if it starts like an EXEC, let parse() report it.
            String s = sql.stripLeading().toUpperCase(Locale.ROOT);
            return s.startsWith("EXEC") || s.startsWith("DECLARE");
        }
    }

    static Exec parse(String sql) throws SQLException {
        List<Token> tokens = tokenize(sql);
        tokens.add(new Token(Kind.END, "", sql.length()));
        Cursor c = new Cursor(sql, tokens);

        String declared = null;
        if (c.peek().isWord("DECLARE")) {
            c.next();
            declared = c.expect(Kind.VAR, "a variable after DECLARE").text;
            c.expect(Kind.WORD, "a type after the variable");
            if (c.peek().isPunct('(')) {                  // e.g. varchar(10)
                while (!c.peek().isPunct(')') && c.peek().kind != Kind.END) c.next();
                c.expect(Kind.PUNCT, "')'");
            }
            c.skipSemicolons();
        }
        Token exec = c.next();
        if (!exec.isWord("EXEC") && !exec.isWord("EXECUTE")) throw c.error(exec, "EXEC");

        String returnVar = null;
        if (c.peek().kind == Kind.VAR) {
            returnVar = c.next().text;
            Token eq = c.next();
            if (!eq.isPunct('=')) throw c.error(eq, "'=' after " + returnVar);
            if (declared == null || !declared.equalsIgnoreCase(returnVar)) {
                throw new SQLSyntaxErrorException("stand-in: must declare the scalar variable \"" + returnVar + "\"", "42000");
            }
        }
        Token name = c.expect(Kind.WORD, "a procedure name");
        String procedure = name.text;
        int dot = procedure.lastIndexOf('.');
        // Only the part after the last dot is kept, so any database or schema prefix is dropped,
        // whereas SQL Server uses that prefix to find the procedure.
        if (dot >= 0) procedure = procedure.substring(dot + 1);

        List<Arg> args = new ArrayList<>();
        int params = 0;
        if (!atStatementEnd(c.peek())) {
            while (true) {
                // Arguments are positional only: a variable or a name = value argument is rejected
                // here, though SQL Server accepts both.
                Token a = c.next();
                switch (a.kind) {
                    case STRING -> args.add(new Arg(a.text, 0));
                    case NUMBER -> args.add(new Arg(new BigDecimal(a.text), 0));
                    case PARAM -> args.add(new Arg(null, ++params));
                    // NULL is the only bare word taken as an argument, whereas SQL Server also
                    // accepts DEFAULT and passes a plain unquoted identifier as a string.
                    case WORD -> {
                        if (a.isWord("NULL")) args.add(new Arg(null, 0));
                        else throw c.error(a, "an argument ('text', a number, NULL or ?)");
                    }
                    default -> throw c.error(a, "an argument ('text', a number, NULL or ?)");
                }
                if (c.peek().isPunct(',')) {
                    c.next();
                    continue;
                }
                break;
            }
        }
        c.skipSemicolons();

        boolean selects = false;
        if (c.peek().isWord("SELECT")) {
            c.next();
            Token v = c.expect(Kind.VAR, "a variable after SELECT");
            if (returnVar == null || !returnVar.equalsIgnoreCase(v.text)) {
                throw new SQLSyntaxErrorException("stand-in: SELECT " + v.text + " does not name the EXEC's return variable", "42000");
            }
            selects = true;
            c.skipSemicolons();
        }
        Token end = c.next();
        if (end.kind != Kind.END) throw c.error(end, "the end of the batch");
        return new Exec(procedure, args, params, selects);
    }

    private static boolean atStatementEnd(Token t) {
        return t.kind == Kind.END || t.isPunct(';') || t.isWord("SELECT");
    }

    private static final class Cursor {
        final String sql;
        final List<Token> tokens;
        int i;

        Cursor(String sql, List<Token> tokens) {
            this.sql = sql;
            this.tokens = tokens;
        }

        Token peek() {
            return tokens.get(i);
        }

        Token next() {
            Token t = tokens.get(i);
            if (t.kind != Kind.END) i++;
            return t;
        }

        Token expect(Kind kind, String what) throws SQLException {
            Token t = next();
            if (t.kind != kind) throw error(t, what);
            return t;
        }

        void skipSemicolons() {
            while (peek().isPunct(';')) next();
        }

        SQLException error(Token t, String expected) {
            String near = t.kind == Kind.END ? "the end" : "'" + sql.substring(t.at, Math.min(sql.length(), t.at + 20)) + "'";
            return new SQLSyntaxErrorException("stand-in: incorrect syntax near " + near + " (expected " + expected + ") in: " + sql, "42000");
        }
    }

    private static List<Token> tokenize(String s) throws SQLException {
        List<Token> out = new ArrayList<>();
        int n = s.length();
        int i = 0;
        while (i < n) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                while (i < n && s.charAt(i) != '\n') i++;
            } else if (ch == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                // The comment ends at the first closing mark, whereas SQL Server lets block
                // comments nest.
                int e = s.indexOf("*/", i + 2);
                if (e < 0) throw new SQLSyntaxErrorException("stand-in: unterminated comment in: " + s, "42000");
                i = e + 2;
            } else if (ch == '\'' || ((ch == 'N' || ch == 'n') && i + 1 < n && s.charAt(i + 1) == '\'')) {
                int start = i;
                i += ch == '\'' ? 1 : 2;
                StringBuilder b = new StringBuilder();
                while (true) {
                    if (i >= n) throw new SQLSyntaxErrorException("stand-in: unclosed quotation mark in: " + s, "42000");
                    char q = s.charAt(i);
                    if (q == '\'') {
                        if (i + 1 < n && s.charAt(i + 1) == '\'') {
                            b.append('\'');
                            i += 2;
                        } else {
                            i++;
                            break;
                        }
                    } else {
                        b.append(q);
                        i++;
                    }
                }
                out.add(new Token(Kind.STRING, b.toString(), start));
            } else if (Character.isDigit(ch) || ch == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))
                    || (ch == '-' || ch == '+') && startsNumber(s, i + 1)) {
                int start = i;
                StringBuilder b = new StringBuilder();
                if (ch == '-' || ch == '+') {
                    if (ch == '-') b.append('-');
                    i++;
                    while (i < n && Character.isWhitespace(s.charAt(i))) i++;
                }
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) b.append(s.charAt(i++));
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    b.append(s.charAt(i++));
                    if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) b.append(s.charAt(i++));
                    while (i < n && Character.isDigit(s.charAt(i))) b.append(s.charAt(i++));
                }
                try {
                    new BigDecimal(b.toString());
                } catch (NumberFormatException e) {
                    throw new SQLSyntaxErrorException("stand-in: bad number '" + b + "' in: " + s, "42000");
                }
                out.add(new Token(Kind.NUMBER, b.toString(), start));
            } else if (ch == '?') {
                out.add(new Token(Kind.PARAM, "?", i++));
            } else if (ch == '@') {
                int start = i++;
                while (i < n && isWordChar(s.charAt(i))) i++;
                if (i == start + 1) throw new SQLSyntaxErrorException("stand-in: bad variable in: " + s, "42000");
                out.add(new Token(Kind.VAR, s.substring(start, i), start));
            } else if (isWordChar(ch) || ch == '[') {
                int start = i;
                StringBuilder b = new StringBuilder();
                while (i < n) {
                    char w = s.charAt(i);
                    if (w == '[') {
                        // The name ends at the first ], whereas SQL Server reads ]] inside
                        // brackets as one ] and goes on.
                        int e = s.indexOf(']', i);
                        if (e < 0) throw new SQLSyntaxErrorException("stand-in: unclosed [ in: " + s, "42000");
                        b.append(s, i + 1, e);
                        i = e + 1;
                    } else if (isWordChar(w) || w == '.') {
                        b.append(w);
                        i++;
                    } else {
                        break;
                    }
                }
                out.add(new Token(Kind.WORD, b.toString(), start));
            } else if (",;=()".indexOf(ch) >= 0) {
                out.add(new Token(Kind.PUNCT, String.valueOf(ch), i++));
            } else {
                // Double-quoted identifiers fail here, whereas SQL Server accepts them when
                // QUOTED_IDENTIFIER is on.
                throw new SQLSyntaxErrorException("stand-in: unexpected character '" + ch + "' in: " + s, "42000");
            }
        }
        return out;
    }

    private static boolean startsNumber(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i < s.length() && (Character.isDigit(s.charAt(i))
                || s.charAt(i) == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)));
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }
}
