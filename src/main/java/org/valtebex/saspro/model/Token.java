/*
 * Wraps a single token string, which is null until set.
 */
package org.valtebex.saspro.model;

public class Token {
    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
