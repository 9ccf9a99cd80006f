/*
 * Stand-in for PDFTron's com.pdftron.pdf.PDFDoc (not the library, which no registry serves): a PDF
 * file that exists and starts as a PDF does; nothing of it is parsed.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PDFDoc {

    public PDFDoc(String path) throws PDFNetException {
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(new File(path))) {
            if (in.read(head) != 5 || !new String(head, "US-ASCII").equals("%PDF-")) {
                throw new PDFNetException("Not a PDF: " + path);
            }
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        }
    }
}
