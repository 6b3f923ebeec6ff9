/*
 * Pairs a group code with the source it came from, both plain strings with no checks.
 */
package org.valtebex.saspro.model;

public class Group {
    String code;
    String source;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
