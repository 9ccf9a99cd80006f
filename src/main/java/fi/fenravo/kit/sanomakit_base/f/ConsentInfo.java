/*
 * Gson fills these fields from the JSON keys named in the annotations, and ConsentManager copies
 * them into stored preferences when CMPPresent is true.
 */
package fi.fenravo.kit.sanomakit_base.f;

import com.google.gson.annotations.SerializedName;

public class ConsentInfo {

    @SerializedName("CMPPresent")
    private boolean cmpPresent;

    @SerializedName("SubjectToGDPR")
    private String subjectToGdpr;

    @SerializedName("ConsentString")
    private String consentString;

    public String getConsentString() {
        return consentString;
    }

    public String getSubjectToGdpr() {
        return subjectToGdpr;
    }

    public boolean isCmpPresent() {
        return cmpPresent;
    }
}
