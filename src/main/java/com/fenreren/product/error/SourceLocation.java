/*
 * Records a file name plus an optional span of that file's text, which toString prints.
 */
package com.fenreren.product.error;

public class SourceLocation {
    public String filename;
    public char[] text;
    public int start, stop;
    
    public SourceLocation(String fileName) {
        this.filename = fileName;
    }
    /**
     * Copies the fields one by one, so the text array reference is shared, not duplicated.
     */
    public SourceLocation(SourceLocation other) {
        this(other.filename, other.text, other.start, other.stop);
    }
    
    public SourceLocation(String fileName, char[] text, int start, int stop) {
        this(fileName);        
        this.text = text;
        this.start = start;
        this.stop = stop;
    }
    
    public boolean hasTextInfos() {
        return this.text != null;
    }
    
    public String toString() {
        // start is inclusive and stop exclusive: start 4 and stop 9 print five characters, so 0 <=
        // start <= stop <= text.length must hold when text is set.
        return "file:" + this.filename + " start:" + this.start + " stop:" + this.stop + (hasTextInfos() ? '\n' + new String(this.text, this.start, this.stop - this.start) : "");
    }
}
