/*
 * Checks the messages of an ErrorHandler against expected descriptions added through Ant.
 * outputError copies the handler's messages, dropping warnings when omitWarnings is set. It then
 * prints and clears the handler, and pairs each description with the first remaining message that
 * matches it. Unmatched descriptions and leftover messages are reported together in one
 * BuildException; when both are empty the method just returns.
 */
package com.fenreren.product.error;

import java.util.ArrayList;

import org.apache.tools.ant.BuildException;

/**
 * Ant nested element listing the errors a product run is expected to report.
 */
public class ErrorTaskContainer {
    private final ArrayList<ErrorDescription> expectedErrors = new ArrayList<>();
    /**
     * When true, reported warnings are left out of the comparison, so a description of a warning
     * is then reported as missing.
     */
    private boolean omitWarnings;

    public void setOmitWarnings(boolean omitWarnings) {
        this.omitWarnings = omitWarnings;
    }

    public void addConfiguredErrorDescription(ErrorDescription description) {
        expectedErrors.add(description);
    }

    /**
     * Prints the errors of the handler and checks them against the expected ones.
     * @throws BuildException naming the differences if they do not match
     */
    public void outputError(ErrorHandler errors) {
        // Starts as the reported messages under comparison and shrinks as descriptions claim them;
        // whatever is left was not expected.
        ArrayList<ErrorMessage> unexpected = new ArrayList<>();
        for (ErrorMessage message : errors.messages) {
            if (!(omitWarnings && message.isWarning())) {
                unexpected.add(message);
            }
        }
        // Must come after the copy above, because outputError clears the handler's lists.
        errors.outputError();

        ArrayList<ErrorDescription> missing = new ArrayList<>();
        for (ErrorDescription description : expectedErrors) {
            ErrorMessage found = null;
            for (ErrorMessage message : unexpected) {
                if (matches(description, message)) {
                    found = message;
                    break;
                }
            }
            if (found == null) {
                missing.add(description);
            } else {
                // Removing the claimed message makes duplicate descriptions need as many matching
                // messages: two identical descriptions against one message leave one of them
                // missing.
                unexpected.remove(found);
            }
        }
        // Nothing missing and nothing extra means the run matched and no exception is thrown.
        if (missing.isEmpty() && unexpected.isEmpty()) {
            return;
        }

        StringBuilder text = new StringBuilder("Reported errors differ from the expected ones:");
        for (ErrorDescription description : missing) {
            text.append("\n  expected but not reported: ");
            text.append(description.isWarning ? "WARNING" : "ERROR");
            text.append(" [").append(description.category).append('-').append(description.kind).append(']');
            if (description.errorName != null) {
                text.append(' ').append(description.errorName);
            }
            if (description.matchMessage != null) {
                text.append(": ").append(description.matchMessage);
            }
        }
        for (ErrorMessage message : unexpected) {
            text.append("\n  reported but not expected: ");
            text.append(message.isWarning() ? "WARNING" : "ERROR");
            text.append(" [").append(message.getCategory()).append('-').append(message.kind).append("] ");
            text.append(message.getClass().getSimpleName()).append(": ").append(message.getErrorMessage());
        }
        throw new BuildException(text.toString());
    }

    /**
     * A null category, error name or match text acts as a wildcard, while kind and warning flag
     * must always agree. The match text is a substring test on the expanded message, and the error
     * name is compared with the message's simple class name.
     */
    private static boolean matches(ErrorDescription description, ErrorMessage message) {
        return description.kind == message.kind
            && description.isWarning == message.isWarning()
            && (description.category == null || description.category.equals(message.getCategory()))
            && (description.errorName == null || description.errorName.equals(message.getClass().getSimpleName()))
            && (description.matchMessage == null || message.getErrorMessage().contains(description.matchMessage));
    }
}
