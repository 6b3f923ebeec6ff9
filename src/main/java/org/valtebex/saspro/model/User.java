/*
 * Holds a user account: first and last names, email, password, auth token, string id, admin flag,
 * list index and a farm reference. Each value is set field by field with no checks.
 */
package org.valtebex.saspro.model;

public class User {
    /**
     * Null when the server sends no admin value.
     */
    Boolean admin;
    String authToken;
    String email;
    /**
     * Nothing sets it, so callers skip the farm while it is null.
     */
    Farm farm;
    /**
     * Boxed, so it is null until setIndex is called.
     */
    Integer index;
    String name;
    /**
     * The first name (name) and lastName are kept apart; nothing here joins them into a full name.
     */
    String lastName;
    String password;
    String userId;

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Farm getFarm() {
        return farm;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
