/*
 * Groups the errors and warnings of a KBA transaction; each is null until set, so callers reaching
 * nested error lists must check both levels.
 */
package org.quavero.app.safe.models.kba;

public class TransactionDetail {
    private Errors errors;
    private Warnings warnings;

    public void setWarnings(Warnings warnings) {
        this.warnings = warnings;
    }

    public Warnings getWarnings() {
        return warnings;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }
}
