package com.fenreren.product.error;

/**
 * Base class of the messages (errors and warnings) reported by the products.
 * A message is the entry <code>kind</code> of {@link #getMessages()} in which
 * the placeholders <code>\0</code>, <code>\1</code>... are replaced by <code>parts</code>.
 */
@SuppressWarnings("serial")
public abstract class ErrorMessage extends RuntimeException {
    /**
     * kind is the index of the message text within getMessages().
     */
    public int kind;
    public String[] parts;

    public abstract String[] getMessages();

    protected String getCategory() {
        return "GENERIC";
    }

    public boolean isFatal() {
        return !isWarning();
    }

    public boolean isWarning() {
        return false;
    }

    public int startPosition() {
        return -1;
    }

    public int stopPosition() {
        return -1;
    }

    /**
     * Placeholders are a backslash followed by one digit, so only parts 0 to 9 can be used. For
     * example, "file \0 missing" with parts {"a.c"} gives "file a.c missing".
     */
    public String getErrorMessage() {
        String message = getMessages()[kind];
        String[] parts = this.parts;
        StringBuilder result = new StringBuilder();
        for (int i = 0, length = message.length(); i < length; i++) {
            char c = message.charAt(i);
            if (c == '\\' && i + 1 < length) {
                int index = Character.digit(message.charAt(i + 1), 10);
                // A digit with no matching part, or any other backslash, is copied through as it
                // is.
                if (index >= 0 && parts != null && index < parts.length) {
                    result.append(parts[index]);
                    i++;
                    continue;
                }
            }
            result.append(c);
        }
        return result.toString();
    }
}
