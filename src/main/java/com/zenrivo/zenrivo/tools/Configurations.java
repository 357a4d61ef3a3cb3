package com.zenrivo.zenrivo.tools;

/**
 * Fixed settings shared by the screens.
 */
public class Configurations {
    /**
     * Prefix of the database file names. Empty, so a name such as "data.db" is opened in the
     * app's own databases folder, which always exists.
     */
    public static final String PATH_DATABASE = "";
}
