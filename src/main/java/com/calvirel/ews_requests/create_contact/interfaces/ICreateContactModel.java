package com.calvirel.ews_requests.create_contact.interfaces;

/**
 * What a new Exchange contact is made of; a field that is not given is null and left out.
 */
public interface ICreateContactModel {
    String getDisplayName();

    String getEmail();

    default String getGivenName() { return null; }

    default String getSurname() { return null; }

    default String getJobTitle() { return null; }

    default String getCompanyName() { return null; }

    default String getDepartment() { return null; }

    default String getBusinessPhone() { return null; }

    default String getHomePhone() { return null; }

    default String getMobilePhone() { return null; }

    default String getBusinessFax() { return null; }

    default String getBusinessHomePage() { return null; }

    /** The street of the business address: the card's address as one line. */
    default String getStreet() { return null; }

    default String getPostalCode() { return null; }

    /** The contact's notes, as plain text. */
    default String getNotes() { return null; }
}
