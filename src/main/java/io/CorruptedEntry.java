package io;

import java.util.ArrayList;

/**
 * A file that could not be imported: its path and the kinds of bad values found in it
 * (RouteValidation.ValidationIssue), or null when the file could not be read at all.
 */
public class CorruptedEntry {
    public String path;
    public ArrayList issues;

    public CorruptedEntry(String path, ArrayList issues) {
        this.path = path;
        this.issues = issues;
    }
}
