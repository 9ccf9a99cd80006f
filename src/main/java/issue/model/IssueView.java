package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An issue as a list shows it and as the issue profile opens it.
 */
public class IssueView implements Parcelable {
  private final int id;
  private final int publicationId;
  private final String name;
  private final String coverImage;
  private final String publicationName;

  public static final Creator<IssueView> CREATOR = new Creator<IssueView>() {
    @Override public IssueView createFromParcel(Parcel in) {
      return new IssueView(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
    }

    @Override public IssueView[] newArray(int size) {
      return new IssueView[size];
    }
  };

  public IssueView(int id, int publicationId, String name, String coverImage, String publicationName) {
    this.id = id;
    this.publicationId = publicationId;
    this.name = name;
    this.coverImage = coverImage;
    this.publicationName = publicationName;
  }

  public int getId() {
    return id;
  }

  public int getPublicationId() {
    return publicationId;
  }

  public String getName() {
    return name;
  }

  public String getCoverImage() {
    return coverImage;
  }

  public String getPublicationName() {
    return publicationName;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(publicationId);
    dest.writeString(name);
    dest.writeString(coverImage);
    dest.writeString(publicationName);
  }
}
