package com.bralalix.naming;

/** One address of a reference: its type, and content that subclasses hold. */
public abstract class RefAddr {

    protected String addrType;

    protected RefAddr(String addrType) {
        this.addrType = addrType;
    }

    public String getType() {
        return addrType;
    }

    public abstract Object getContent();
}
