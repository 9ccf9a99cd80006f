/*
 * Stand-in for PDFTron's com.pdftron.common.PDFNetException (not the library, which no registry
 * serves): the error of a PDF that cannot be opened or shown.
 */
package com.pdftron.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
