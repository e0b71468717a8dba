package com.lormevio.notate.service.ews;

/**
 * Asked between server operations whether the sync of a notebook may go on; throws when the sync
 * was stopped.
 */
public interface IContinueChecker {
    void continueQ(long notebookId) throws InterruptedException;
}
