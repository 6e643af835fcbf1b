/*
 * Collects messages in two parallel lists, each message with an optional source location, and
 * prints and clears them on demand. Each public add method funnels into the private add, which
 * keeps both lists index-aligned. hasError scans for any non-warning. outputError prints one line
 * per message, with the location's excerpt when it has one, then empties both lists so the next
 * run starts fresh.
 */
package com.fenreren.product.error;

import java.util.ArrayList;

/**
 * Collects the errors and warnings of a product run and prints them.
 */
public class ErrorHandler implements ErrorReporter {
    final ArrayList<ErrorMessage> messages = new ArrayList<>();
    /**
     * Parallel to messages: entry i is the location of message i, or null when it has none.
     */
    final ArrayList<SourceLocation> locations = new ArrayList<>();

    public void add(ErrorMessage message) {
        add(message, null);
    }

    /**
     * Same effect as add: no location is recorded.
     */
    public void addNoFile(ErrorMessage message) {
        add(message, null);
    }

    public void addErrorOnFile(String filename, ErrorMessage message) {
        add(message, new SourceLocation(filename));
    }

    public void addErrorOnSource(char[] text, String filename, ErrorMessage m) {
        add(m, new SourceLocation(filename, text, m.startPosition(), m.stopPosition()));
    }

    /**
     * Both lists must grow together, since outputError reads them by the same index.
     */
    private void add(ErrorMessage message, SourceLocation location) {
        messages.add(message);
        locations.add(location);
    }

    /**
     * @return true if a message that is not a warning has been added
     */
    public boolean hasError() {
        for (ErrorMessage message : messages) {
            if (!message.isWarning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the messages added so far and forgets them.
     * @return true if there were errors (not only warnings)
     */
    public boolean outputError() {
        // Computed before printing because the lists are cleared at the end.
        boolean hasError = hasError();
        for (int i = 0; i < messages.size(); i++) {
            ErrorMessage message = messages.get(i);
            SourceLocation location = locations.get(i);
            StringBuilder line = new StringBuilder();
            line.append(message.isWarning() ? "WARNING" : "ERROR");
            line.append(" [").append(message.getCategory()).append('-').append(message.kind).append("]: ");
            if (location != null) {
                line.append(location.filename).append(": ");
            }
            line.append(message.getErrorMessage());
            // The excerpt is printed only when the location carries text and start..stop is a
            // valid range within it, which also filters out the default -1 positions; for example
            // start 4, stop 9 appends the five chars text[4] to text[8].
            if (location != null && location.hasTextInfos() && location.start >= 0 && location.start <= location.stop && location.stop <= location.text.length) {
                line.append('\n').append(location.text, location.start, location.stop - location.start);
            }
            System.out.println(line);
        }
        // Clearing both lists keeps them aligned and makes hasError false until new messages
        // arrive.
        messages.clear();
        locations.clear();
        return hasError;
    }
}
