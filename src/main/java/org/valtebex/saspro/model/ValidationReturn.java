/*
 * Carries the outcome of a validation: whether it passed, a message for the user and, where
 * relevant, an index.
 */
package org.valtebex.saspro.model;

public class ValidationReturn {
    /**
     * Null until set, so check it before unboxing.
     */
    Boolean valid;
    String message;
    /**
     * Index of the product whose rate is missing; null otherwise.
     */
    Integer index;

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
