/*
 * Builds errors with fixed wording for internal limits, unsupported features, memory exhaustion
 * and stack overflow. Each builder sets kind, which indexes the shared static messages table, and
 * parts, the arguments for that text, then returns this for chaining. A later builder call
 * overwrites the kind and parts set by an earlier one.
 */
package com.fenreren.product.error;

public class SpecialError extends ErrorMessage {
    
    /**
     * Shared by every instance and indexed by the private kind constants 0 to 3.
     */
    public static String []  messages = new String[5];

    public static final int InternalLimitUncaughtException = -1;
    private static final int INTERNAL_LIMIT = 0;
    private static final int UNSUPPORTED_FEATURE = 1;
    private static final int OUT_OF_MEMORY = 2;
    private static final int STACK_OVERFLOW = 3;
    private static final int MESSAGE_COUNT = 5;

    static {
        messages[INTERNAL_LIMIT] = "Internal limits reached (\\0).";
        messages[UNSUPPORTED_FEATURE] = "Unsupported feature (\\0).";
        messages[OUT_OF_MEMORY] = "OutOfMemory error. Try to increase heap space using JVM option '-Xmx' (e.g. '-Xmx4096M')";
        messages[STACK_OVERFLOW] = "StackOverflow error. Try to increase stack space using JVM option '-Xss' (e.g. '-Xss2048M')";
    }
    
    public SpecialError() {
    }
    
    public SpecialError internalLimit(int line) {
        this.kind = INTERNAL_LIMIT;
        // The line number becomes the single text argument, so 120 becomes "120".
        this.parts = new String [] {String.valueOf(line)};
        return this;
    }
    
    public SpecialError outOfMemory() {
        this.kind = OUT_OF_MEMORY;
        // The wording for this kind has no placeholder, so parts is an empty array, not null.
        this.parts = new String [] {};
        return this;
    }
    public SpecialError stackOverflow() {
        this.kind = STACK_OVERFLOW;
        this.parts = new String [] {};
        return this;
    }
    public SpecialError featureNotSupported(String feature) {
        this.kind = UNSUPPORTED_FEATURE;
        this.parts = new String [] {feature};
        return this;
    }
    
    @Override
    public String[] getMessages() {
        return messages;
    }
    
}
