/*
 * Stand-in for PDFTron's com.pdftron.pdf.PDFViewCtrl (not the library, which no registry serves):
 * a plain view that holds the document it is given and renders nothing, so that the reader runs.
 */
package com.pdftron.pdf;

import android.content.Context;
import android.view.View;

import com.pdftron.common.PDFNetException;

public class PDFViewCtrl extends View {

    private PDFDoc doc;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        invalidate();
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void setRightToLeftLanguage(boolean rightToLeft) throws PDFNetException {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void purgeMemory() {
    }

    public void destroy() {
        doc = null;
    }
}
