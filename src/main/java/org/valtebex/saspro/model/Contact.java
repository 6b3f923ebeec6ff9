package org.valtebex.saspro.model;

public class Contact {
    Integer contactId;
    String name;
    String position;
    String organization;
    String department;
    String email;

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
