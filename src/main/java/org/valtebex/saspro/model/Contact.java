/*
 * Contact card with a numeric id and five text fields: name, position, organization, department
 * and email. Each text field has a plain getter and setter pair with no checks.
 */
package org.valtebex.saspro.model;

public class Contact {
    /**
     * Boxed Integer id, set through setContactId and null until then.
     */
    Integer contactId;
    String name;
    String position;
    String organization;
    String department;
    String email;

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
