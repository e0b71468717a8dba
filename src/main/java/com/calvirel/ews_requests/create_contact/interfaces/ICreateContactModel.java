package com.calvirel.ews_requests.create_contact.interfaces;

/**
 * What a new Exchange contact is made of.
 */
public interface ICreateContactModel {
    String getDisplayName();

    String getEmail();
}
