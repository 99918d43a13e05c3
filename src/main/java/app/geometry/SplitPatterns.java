/*
 * Shared regexes for splitting on dots, colons and slashes, plus the dash used to join file-name
 * parts.
 */
package app.geometry;

import kotlin.text.Regex;

public abstract class SplitPatterns {

    public static final Regex dotRegex = new Regex("\\.");
    public static final Regex colonRegex = new Regex(":");
    public static final Regex slashRegex = new Regex("\\/");
    public static final String separator = "-";
}
