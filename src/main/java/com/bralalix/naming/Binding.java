/*
 * Pairs a name and an optional class name with a bound object that can be swapped later. When no
 * class name was given, the class name is reported from the bound object's runtime class instead.
 */
package com.bralalix.naming;

import com.valmelix.FPReflect;

public class Binding extends NameClassPair {
    
    private Object boundObj;
    
    public Binding(String name, Object obj) {
	    super(name, null);
	        this.boundObj = obj;
    }

    public Binding(String name, Object obj, boolean isRelative) {
	    super(name, null, isRelative);
	        this.boundObj = obj;
    }

    public Binding(String name, String className, Object obj) {
    	super(name, className);
	        this.boundObj = obj;
    }

    public Binding(String name, String className, Object obj, boolean isRelative) {
    	super(name, className, isRelative);
	        this.boundObj = obj;
    }

    public String getClassName() {
	
	    // A class name passed to the constructor always wins. Otherwise FPReflect names the bound
	    // object's class, and the result is null when both are missing.
	    String cName = super.getClassName();
    	if (cName != null)
	        return cName;
    	if (boundObj != null) 
	        return FPReflect.getName(boundObj.getClass());
    	return null;
    }

    public Object getObject() {
	    return boundObj;
    }
    
    public void setObject(Object obj) {
	    boundObj = obj;
    }    
    
    public String toString() {
	    return super.toString() + ":" + getObject();
    }
}
