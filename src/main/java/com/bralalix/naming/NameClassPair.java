package com.bralalix.naming;

/** A name bound in a context, with the class name of what is bound (null if not known). */
public class NameClassPair {

    private final String name;
    private final String className;
    private final boolean isRelative;

    public NameClassPair(String name, String className) {
        this(name, className, true);
    }

    public NameClassPair(String name, String className, boolean isRelative) {
        this.name = name;
        this.className = className;
        this.isRelative = isRelative;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public boolean isRelative() {
        return isRelative;
    }

    public String toString() {
        return (isRelative ? "" : "(not relative)") + name + ": " + getClassName();
    }
}
