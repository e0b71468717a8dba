/*
 * Holds an address type with its own copy of a byte range. Two instances count as equal when their
 * types match and their bytes match in order. The hash and text form are also built from the type
 * and the bytes.
 */
package com.bralalix.naming;

public class BinaryRefAddr extends RefAddr {
    private byte buf[]=null;

    public BinaryRefAddr (String addrType, byte src[], int offset, int length) {
	super (addrType);
	// Copies exactly `length` bytes starting at `offset`, so later writes to `src` do not reach
	// this address.
	buf = new byte[length];
	System.arraycopy (src, offset, buf, 0, length);
    }

    public BinaryRefAddr (String addrType, byte src[]) {
	this (addrType, src, 0, src.length);
    }

    public Object getContent() {
	return buf;
    }

    public boolean equals (Object obj) {
	if (obj != null && obj instanceof BinaryRefAddr) {
	    BinaryRefAddr target = (BinaryRefAddr) obj;
	    // The types must compare equal, and the arrays must be equal in length and in each byte.
	    // For example, {1,2} equals {1,2} but not {1,2,0}.
	    if (addrType.compareTo (target.addrType) == 0) {
		if (buf == null && target.buf == null) {
		    return true;
		} else if (buf != null && target.buf != null &&
		    buf.length == target.buf.length) {
		    for (int i = 0; i < buf.length; i++) {
			if (buf[i] != target.buf[i]) {
			    return false;
			}
		    }
		    return true;
		}
	    }
	}
	return false;
    }

    public int hashCode () {
	int result = addrType.hashCode();
	for (int i = 0; i < buf.length; i++) {
	    // Adds each signed byte to the type's hash, so equal addresses hash alike and byte order
	    // does not change the sum.
	    result += buf[i];
	}
	return result;
    }
    
    public String toString() {
	StringBuffer result = new StringBuffer ("Address Type: ");
	result.append (addrType + "\n");
	result.append ("AddressContents: ");
	// Prints at most the first 32 bytes, as hex.
	for (int i=0; i < buf.length && i < 32; i++) {
	    result.append (Integer.toHexString (buf[i]) + " ");
	}
	if (buf.length >= 32) {
	    result.append (" ...\n");
	}
	return result.toString();
    }
}
