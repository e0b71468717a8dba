package com.lormevio.notate.service.ews;

/**
 * A mailbox folder known by its Exchange id.
 */
public interface IExchangeFolder {
    String getEwsId();
}
