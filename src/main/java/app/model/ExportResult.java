/*
 * Reports the outcome of an export as a ResultCode, an optional message, an optional File and a
 * cached flag.
 */
package app.model;

import java.io.File;

public class ExportResult {

    // Constants

    public enum ResultCode {
        OK,
        INVALID_ARGUMENTS,
        FILE_NOT_FOUND,
        CANNOT_CONNECT_TO_SERVER,
        ACCESS_DENIED,
        ENTER_LINK,
        UNKNOWN;

        // Methods

        public static ResultCode fromCode(int ordinal) {
            // Maps 0 to 5 onto the constants in declaration order, so fromCode(5) gives
            // ENTER_LINK. Any other int, such as -1 or 6, returns UNKNOWN.
            switch(ordinal) {
                case 0: return OK;
                case 1: return INVALID_ARGUMENTS;
                case 2: return FILE_NOT_FOUND;
                case 3: return CANNOT_CONNECT_TO_SERVER;
                case 4: return ACCESS_DENIED;
                case 5: return ENTER_LINK;
                default: return UNKNOWN;
            }
        }
    }

    // Variables

    private ResultCode code;
    private String message;
    private File file;
    /**
     * False unless set through the four-argument constructor, since there is no setter.
     */
    private boolean cached;

    // Constructors

    /** New result with given code and message */
    public ExportResult(ResultCode code, String message) {
        // This form leaves file null and cached false.
        this.code = code;
        this.message = message;
    }

    /** New result with given code, message and file */
    public ExportResult(ResultCode code, String message, boolean cached, File file) {
        this.code = code;
        this.message = message;
        this.file = file;
        this.cached = cached;
    }

    // Getters

    /** Result code */
    public ResultCode getCode() {
        return this.code;
    }

    /** Returned file */
    public File getFile() {
        return this.file;
    }

    /** Cached flag */
    public boolean isCached() {
        return cached;
    }

}
