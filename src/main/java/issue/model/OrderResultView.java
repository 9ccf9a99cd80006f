/*
 * Bundles what an order bought, a single issue or a subscription, with its amount and currency,
 * into a Parcelable that the thank-you page reads through getters. The boolean travels as an int,
 * and all other fields follow in one fixed order. writeToParcel and the CREATOR must therefore
 * always change together.
 */
package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of an order, handed to the thank-you page.
 */
public class OrderResultView implements Parcelable {
  private final boolean isSinglePurchase;
  private final int publicationId;
  private final int issueId;
  private final int issueLegacyId;
  private final String publicationName;
  private final String issueName;
  private final String coverImage;
  private final int numberOfIssues;
  private final double orderAmount;
  private final String currencyCode;

  public static final Creator<OrderResultView> CREATOR = new Creator<OrderResultView>() {
    @Override public OrderResultView createFromParcel(Parcel in) {
      // The first int is the purchase flag: 1 gives true and any other value gives false, matching
      // writeToParcel, which writes 1 or 0. The rest follows the constructor's argument order:
      // three ints for publication, issue and legacy ids come before the three strings.
      return new OrderResultView(in.readInt() == 1, in.readInt(), in.readInt(), in.readInt(), in.readString(),
          in.readString(), in.readString(), in.readInt(), in.readDouble(), in.readString());
    }

    @Override public OrderResultView[] newArray(int size) {
      return new OrderResultView[size];
    }
  };

  public OrderResultView(boolean isSinglePurchase, int publicationId, int issueId, int issueLegacyId,
      String publicationName, String issueName, String coverImage, int numberOfIssues, double orderAmount,
      String currencyCode) {
    this.isSinglePurchase = isSinglePurchase;
    this.publicationId = publicationId;
    this.issueId = issueId;
    this.issueLegacyId = issueLegacyId;
    this.publicationName = publicationName;
    this.issueName = issueName;
    this.coverImage = coverImage;
    this.numberOfIssues = numberOfIssues;
    this.orderAmount = orderAmount;
    this.currencyCode = currencyCode;
  }

  public boolean isSinglePurchase() {
    return isSinglePurchase;
  }

  public int getPublicationId() {
    return publicationId;
  }

  public int getIssueId() {
    return issueId;
  }

  public String getPublicationName() {
    return publicationName;
  }

  public String getIssueName() {
    return issueName;
  }

  public String getCoverImage() {
    return coverImage;
  }

  public int getNumberOfIssues() {
    return numberOfIssues;
  }

  public double getOrderAmount() {
    return orderAmount;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The flag is stored as 1 or 0 so that createFromParcel can compare it with 1.
    dest.writeInt(isSinglePurchase ? 1 : 0);
    dest.writeInt(publicationId);
    dest.writeInt(issueId);
    dest.writeInt(issueLegacyId);
    dest.writeString(publicationName);
    dest.writeString(issueName);
    dest.writeString(coverImage);
    // numberOfIssues sits between the strings and the double, and the read side expects an int
    // here too.
    dest.writeInt(numberOfIssues);
    dest.writeDouble(orderAmount);
    dest.writeString(currencyCode);
  }
}
