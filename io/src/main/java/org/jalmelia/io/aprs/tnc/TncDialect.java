/*
 * Holds a TNC dialect read from properties whose keys name sentences (command.*, batch.*), their
 * expected replies (*.response) and framing settings. Each constructor loads the entries and then
 * runs prepare, which rejects a dialect lacking a required key and expands values that name other
 * keys. The lookup methods then turn a sentence key into text to send by filling its placeholders
 * with String.format. They also test received lines against reply keys, either as a
 * case-insensitive prefix or as a regular expression.
 */
package org.jalmelia.io.aprs.tnc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class TncDialect {
    private static final String  BATCH       = "batch.";
    private static final String  COMMAND     = "command.";
    private static final String  RESPONSE    = ".response";
    // default settings
    public static final String   S_HEAD      = "sentence.head",
                                 S_TAIL      = "sentence.tail",
                                 S_TIMEOUT   = "sentence.timeout",
                                 A_ON        = "argument.on",
                                 A_OFF       = "argument.off",
                                 A_DELIMITER = "key.delimiter",
                                 D_ON        = "ON",
                                 D_OFF       = "OFF",
                                 D_DELIMITER = ";",
                                 D_TIMEOUT   = "1000";
    // overrides in TNC dialect
    public static final String   K_ENTER     = "key.enter",
                                 R_TERMINAL  = "response.terminal";
    // batch commands
    public static final String   B_SETUP     = BATCH.concat("setup"),
                                 R_SETUP     = B_SETUP.concat(RESPONSE),
                                 B_RESET     = BATCH.concat("reset"),
                                 R_RESET     = B_RESET.concat(RESPONSE);
    // individual commands
    public static final String   C_BAUD      = COMMAND.concat("baud"),
                                 R_BAUD      = C_BAUD.concat(RESPONSE),
                                 C_MODE      = COMMAND.concat("mode"),
                                 R_MODE      = C_MODE.concat(RESPONSE),
                                 C_MYCALL    = COMMAND.concat("mycall"),
                                 R_MYCALL    = C_MYCALL.concat(RESPONSE),
                                 C_COMMENT   = COMMAND.concat("comment"),
                                 R_COMMENT   = C_COMMENT.concat(RESPONSE),
                                 C_COMPRESS  = COMMAND.concat("compress"),
                                 R_COMPRESS  = C_COMPRESS.concat(RESPONSE),
                                 C_POSITION  = COMMAND.concat("position"),
                                 R_POSITION  = C_POSITION.concat(RESPONSE),
                                 C_STATUS    = COMMAND.concat("status"),
                                 R_STATUS    = C_STATUS.concat(RESPONSE),
                                 C_SYMBOL    = COMMAND.concat("symbol"),
                                 R_SYMBOL    = C_SYMBOL.concat(RESPONSE),
                                 C_TIMESTAMP = COMMAND.concat("timestamp"),
                                 R_TIMESTAMP = C_TIMESTAMP.concat(RESPONSE),
                                 C_VELOCITY  = COMMAND.concat("velocity"),
                                 R_VELOCITY  = C_VELOCITY.concat(RESPONSE);
    public static final String   C_DISPLAY   = COMMAND.concat("display"),
                                 R_DISPLAY   = C_DISPLAY.concat(RESPONSE),
                                 C_VERSION   = COMMAND.concat("version"),
                                 R_VERSION   = C_VERSION.concat(RESPONSE);
    /**
     * Keys that prepare demands in every dialect; because the set is shared and static, an entry
     * added here applies to each dialect built afterwards.
     */
    public static final Set<String> REQUIRED   = new HashSet<String>();

    static {
        REQUIRED.add(S_HEAD);
        REQUIRED.add(S_TAIL);
        REQUIRED.add(K_ENTER);
    }

    /**
     * Working copy of the entries; after prepare, values that named other keys already hold the
     * expanded text.
     */
    private Properties dialect;

    public TncDialect(final String file) throws IOException {
        this.dialect = new Properties();
        try (FileInputStream is = new FileInputStream(file)) {
            this.dialect.load(is);
        }
        this.prepare();
    }

    public TncDialect(final URL url) throws IOException {
        this.dialect = new Properties();
        try (InputStream is = url.openStream()) {
            this.dialect.load(is);
        }
        this.prepare();
    }

    /**
     * The stream is read but not closed here, so the caller keeps ownership of it.
     */
    public TncDialect(InputStream is) throws IOException {
        this.dialect = new Properties();
        this.dialect.load(is);
        this.prepare();
    }

    /**
     * putAll copies only the entries held directly in the argument, not its defaults, and later
     * changes to the argument do not reach this dialect.
     */
    public TncDialect(final Properties dialect) {
        this.dialect = new Properties();
        this.dialect.putAll(dialect);
        this.prepare();
    }

    public boolean supports(final String sentence) {
        String s = this.dialect.getProperty(sentence);
        return (s != null) && !s.isEmpty();
    }

    /**
     * The prefix test ignores case, but supports looks up the exact key, so "Command.baud" passes
     * the prefix test yet needs its own "Command.baud" entry.
     */
    public boolean isCommand(final String sentence) {
        return (sentence != null) && !sentence.isEmpty()
            && sentence.toLowerCase().startsWith(COMMAND)
            && this.supports(sentence);
    }

    public boolean isBatch(final String sentence) {
        return (sentence != null) && !sentence.isEmpty()
            && sentence.toLowerCase().startsWith(BATCH)
            && this.supports(sentence);
    }

    public boolean isTerminal(final String response) {
        return this.isResponse(R_TERMINAL, response);
    }

    /**
     * The stored value is first compared as a literal prefix that ignores case; for example, the
     * value "cmd:" accepts "CMD: ok". Only if that fails is the value compiled as a regular
     * expression that must match the whole line. A null response throws when the key is set, and
     * so does a value that is not a valid regex once the prefix test has failed.
     */
    public boolean isResponse(final String command, final String response) {
        String s = this.dialect.getProperty(command);
        if ((s != null) && !s.isEmpty()) {
            return (response.regionMatches(true, 0, s, 0, s.length()) || TNC.matcher(s, response).matches());
        }
        return false;
    }

    public String get(final String sentence) {
        return this.dialect.getProperty(sentence);
    }

    public String get(final String sentence, final String use) {
        return this.dialect.getProperty(sentence, use);
    }

    /**
     * The sentence's format placeholder receives the argument.on or argument.off value (ON or OFF
     * when absent), e.g. "COMPRESS %s" with argument.on=ON gives "COMPRESS ON".
     */
    public String command(final String sentence, boolean isOn) {
        String s = this.get(sentence);
        if ((s != null) && !s.isEmpty()) {
            String f = isOn ? this.getON() : this.getOFF();
            s = String.format(s, f);
        }
        return s;
    }

    /**
     * A single Boolean argument is routed to the on/off form. With no arguments the template is
     * returned unformatted, so "MYCALL %s" stays as it is, while the one argument "X1" gives
     * "MYCALL X1".
     */
    public String command(final String sentence, final Object... args) {
        if ((args.length == 1) && (args[0] instanceof Boolean)) {
          return this.command(sentence, ((Boolean)args[0]).booleanValue());
        }
        String s = this.get(sentence);
        if ((args.length > 0) && (s != null) && !s.isEmpty()) {
            s = String.format(s, args);
        }
        return s;
    }

    /**
     * Splits on the delimiter, which String.split treats as a regular expression (default ";"),
     * and formats every part with the same arguments. For example, "A %s;B" with "x" gives "A x"
     * and "B", because format ignores surplus arguments. A missing or empty value yields an empty
     * array, not null.
     */
    public String[] batch(final String sentence, final Object... args) {
        String s = this.get(sentence);
        if ((s != null) && !s.isEmpty()) {
            String[] cmds = s.split(this.get(A_DELIMITER, D_DELIMITER));
            if (args.length > 0) {
                for (int i = 0; i < cmds.length; i++) {
                    cmds[i] = String.format(cmds[i], args);
                }
            }
            return cmds;
        }
        return new String[0];
    }

    public byte[] getHEAD() {
        String s = this.get(S_HEAD);
        // The bytes use the platform default charset; an unset or empty head gives an empty array,
        // and getTAIL below follows the same rule.
        return ((s != null) && !s.isEmpty()) ? s.getBytes() : new byte[0];
    }

    public byte[] getTAIL() {
        String s = this.get(S_TAIL);
        return ((s != null) && !s.isEmpty()) ? s.getBytes() : new byte[0];
    }

    /**
     * key.enter is required and substitute writes only strings, so after construction this is not
     * null, though it may be empty.
     */
    public String getENTER() { return this.get(K_ENTER); }

    public String getDELIMITER() { return this.get(A_DELIMITER, D_DELIMITER); }

    public String getTIMEOUT() { return this.get(S_TIMEOUT, D_TIMEOUT); }

    public String getON() { return this.get(A_ON, D_ON); }

    public String getOFF() { return this.get(A_OFF, D_OFF); }

    public String getTERMINAL() { return this.get(R_TERMINAL); }

    public String getCOMMENT(String comment) {
        return this.command(C_COMMENT, comment);
    }

    public String getCOMPRESS(boolean isOn) {
        return this.command(C_COMPRESS, isOn);
    }

    public String getPOSITION(String pos) {
        return this.command(C_POSITION, pos);
    }

    public String getSETUP() { return this.get(B_SETUP); }

    public String getRESET() { return this.get(B_RESET); }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer(this.getClass().getSimpleName());
        s.append("[dialect=");
        s.append(this.dialect.toString());
        s.append("]");
        return s.toString();
    }

    /**
     * Runs at the end of every constructor. The required-key check comes first, so a missing key
     * fails with IllegalArgumentException before any expansion. The key set is copied because
     * substitute writes back into the same Properties while it iterates.
     */
    protected void prepare() throws IllegalArgumentException {
        for (String it : REQUIRED) {
            if (!this.dialect.containsKey(it)) {
                throw new IllegalArgumentException("Required sentence [" + it + "] not found");
            }
        }
        TncDialect.substitute(this.dialect, new HashSet<Object>(this.dialect.keySet()), this.getDELIMITER());
    }

    /**
     * For each inspected key, every delimiter-separated part of its value that is itself a key
     * with a non-empty value is replaced by that value, and the joined replacements overwrite the
     * entry. Parts that name no key are left out, and a value with no such part is unchanged.
     * Example: batch.setup="command.mode;command.baud", with command.mode="MODE %s" and
     * command.baud="BAUD %s", becomes "MODE %s;BAUD %s".
     */
    private static void substitute(Properties dialect, Set<Object> inspect, String delimiter) {
        Set<Object> modified = new HashSet<Object>(dialect.size());
        for (Object it : inspect) {
            boolean isSet = false;
            String v = (String)dialect.get(it);
            if (v != null) {
                String s = "";
                String[] vs = v.split(delimiter);
                for (String cmd : vs) {
                    v = (String)dialect.get(cmd);
                    if ((v != null) && !v.isEmpty()) {
                        s = isSet ? s+delimiter+v : v;
                        dialect.put(it, s);
                        modified.add(it);
                        isSet = true;
                    }
                }
            }
        }
        // Recurses on only the entries changed in this pass, so a value that expanded into further
        // key names is expanded again. It stops when nothing changed or when every inspected key
        // changed, which also ends a cycle of keys naming each other.
        if ((modified.size() > 0) && !modified.equals(inspect)) {
            TncDialect.substitute(dialect, modified, delimiter);
        }
    }

}
