// Small stand-in for the com.clj.fastble library, which is not served by the registry.
// It hands on to android.bluetooth. Carries a plain-words reason for a failed operation.
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
