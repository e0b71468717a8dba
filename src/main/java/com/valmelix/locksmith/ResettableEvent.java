package com.valmelix.locksmith;

/**
 * ResettableEvent is a simple event that threads can wait on until it is
 * signaled, and that can be reset afterwards.
 *
 */
public class ResettableEvent {
    private boolean signaled;
    private int waiting;

    /**
     * Wait for this event to become signaled.
     * 
     * @param millis time to wait in milliseconds; a value of 0 indicates to
     *     wait until the event is signaled.
     * @return {@code true} if the event is signaled, or {@code false} if the
     *     wait timed out or was interrupted and the event has not been signaled.
     */
    public boolean await(int millis) {
        synchronized(this) {
            if (signaled) {
                return true;
            }
            
            waiting++;
            try {
                // There is no loop, so a timeout or spurious wakeup simply returns the current
                // state. 0 means wait with no time limit.
                wait((long)millis);
                waiting--;
            } catch (InterruptedException e) {
                // Interruption is handled like a timeout: the method returns whether the event is
                // signaled.
                waiting--;
            }
            
            return signaled;
        }
    }

    /**
     * Wait for this event to become signaled.
     * 
     * @return {@code true} if the event is signaled, or {@code false} if the
     *     wait was interrupted and the event has not been signaled.
     */
    public boolean await() {
        return await(0);
    }
    
    /**
     * Signal the waiting threads that the event has occurred.  If the event
     * has already been signaled, and not reset, this does nothing.
     */
    public void signal() {
        synchronized(this) {
            if (signaled) {
                return;
            }
            
            signaled = true;
            // With no waiter, the flag alone is enough; a later await() returns true at once.
            if (waiting == 0) {
                return;
            }
            
            notifyAll();
        }
    }
    
    /**
     * Reset the event.
     * 
     * @throws IllegalStateException if called while waiting.
     */
    public void reset() {
        synchronized (this) {
            // Refused while a thread waits, so the signal cannot be cleared before that waiter
            // reads it.
            if (waiting > 0) {
                throw new IllegalStateException(
                        "reset called while waiting for an event");
            }
            
            signaled = false;
        }
    }
}
