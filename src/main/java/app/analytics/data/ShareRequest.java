/*
 * Carries the settings for one share action, namely titles, text, message, URL, flags, attachment
 * list and string extras, and copies them through an Android Parcel. Setters return the same
 * instance so calls can be chained. The collection getters return the live list and map, so
 * changes made through them go into the request.
 */
package app.analytics.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareRequest implements Parcelable {
    /**
     * Defaults: the title is "Share" and the other strings are empty, so a request whose setters
     * were never called still parcels non-null strings.
     */
    private String title = "Share";
    private String text = "";
    private String message = "";
    private int flags = 0;
    private String chooserTitle = "";
    private String url = "";
    private final ArrayList<String> attachments;
    private final HashMap<String, String> extras;

    public ShareRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareRequest setChooserTitle(String chooserTitle) {
        this.chooserTitle = chooserTitle;
        return this;
    }

    public ShareRequest putExtra(String key, String value) {
    	extras.put(key, value);
    	return this;
    }
    
    public String getChooserTitle() {
        return this.chooserTitle;
    }

    public HashMap<String, String> getExtras() {
    	return this.extras;
    }

    public String getTitle() {
        return this.title;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getMessage() {
        return this.message;
    }

    public ArrayList<String> getAttachments() {
        return this.attachments;
    }

    public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}

	public ShareRequest() {
        super();
        this.attachments = new ArrayList<String>();
        this.extras = new HashMap<String, String>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(message);
        dest.writeString(chooserTitle);
        dest.writeString(url);
        dest.writeInt(this.flags);
        dest.writeSerializable(attachments);
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
        	dest.writeString(entry.getKey());
        	dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ShareRequest createFromParcel(Parcel in) {
            return new ShareRequest(in);
        }

        @Override
        public ShareRequest[] newArray(int size) {
            return new ShareRequest[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes. Calling this() first creates the final
     * collections that the read values are copied into.
     */
    private ShareRequest(Parcel in) {
        this();
        title = in.readString();
        text = in.readString();
        message = in.readString();
        chooserTitle = in.readString();
        url = in.readString();
        this.flags = in.readInt();
        ArrayList attachments = (ArrayList) in.readSerializable();
        this.attachments.addAll(attachments);
        int extraCount = in.readInt();
        for (int i = 0; i < extraCount; i++) {
        	extras.put(in.readString(), in.readString());
        }
    }
}
