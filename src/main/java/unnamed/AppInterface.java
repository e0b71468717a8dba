package unnamed;

/**
 * Marks a class of the app that already routes its own calls through the wrapper (its overrides
 * call LockSmithWrapper), so the wrapper calls it directly instead of resolving again.
 */
public interface AppInterface {
}
