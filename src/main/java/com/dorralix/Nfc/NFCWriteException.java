/*
 * Checked exception for failed tag writes and clears that carries an NFCErrorType; the
 * two-argument constructor also keeps the underlying exception as its cause.
 */
package com.dorralix.Nfc;

public class NFCWriteException extends Exception {

    private static final long serialVersionUID = 4647185067874734143L;
    NFCErrorType type;

    public NFCWriteException(NFCErrorType type) {
        this.type = type;
    }

    public NFCErrorType getType() {
        return type;
    }

    public NFCWriteException(NFCErrorType type, Exception e) {
        super(e);
        this.type = type;
    }

    public enum NFCErrorType {
        ReadOnly,NoEnoughSpace,tagLost,formattingError,noNdefError,unknownError
    }

}
