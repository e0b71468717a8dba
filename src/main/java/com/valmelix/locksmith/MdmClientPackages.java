package com.valmelix.locksmith;

/** The MDM client app that the wrapper sends the user to. */
public final class MdmClientPackages {

    private MdmClientPackages() {
    }

    /** The package of the MDM client whose main class the wrapper launches. */
    public static String getName() {
        String mainClass = LockSmithWrapper.MI_CLIENT_MAIN_CLASS;
        return mainClass.substring(0, mainClass.lastIndexOf('.'));
    }
}
