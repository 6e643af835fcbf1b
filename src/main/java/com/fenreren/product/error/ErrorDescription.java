/*
 * Mutable record describing one error kind, with a name, a category, a numeric kind, a match
 * message and a warning flag, filled in through setters.
 */
package com.fenreren.product.error;

public class ErrorDescription {
    public String 
        errorName,
        category;
    public int kind;
    public String matchMessage;
    public boolean isWarning;
    
    public void setKind(int val) {
        this.kind = val;
    }
    public void setMatchMessage(String val) {
        // Input that is blank after trimming is ignored and any earlier value is kept; category
        // and error name follow the same rule.
        val = val.trim();
        if (!val.isEmpty()) {
            this.matchMessage = val;            
        }
    }
    
    public void setCategory(String val) {
        val = val.trim();
        if (!val.isEmpty()) {
            this.category = val;            
        }
    }
    
    public void setErrorName(String val) {
        val = val.trim();
        if (!val.isEmpty()) {
            this.errorName = val;            
        }
    }
    
    public void setWarning(boolean w) {
        this.isWarning = w;
    }
}
