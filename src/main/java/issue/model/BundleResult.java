/*
 * Carries a bundle order's product id, description, currency and price across an Android Parcel,
 * so it can travel in an Intent or a Bundle. writeToParcel and the CREATOR must keep the same
 * field order.
 */
package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a bundle order, handed to the bundle thank-you page.
 */
public class BundleResult implements Parcelable {
  private final int productId;
  private final String description;
  private final String currency;
  private final double price;

  public static final Creator<BundleResult> CREATOR = new Creator<BundleResult>() {
    @Override public BundleResult createFromParcel(Parcel in) {
      // Reads in exactly the order writeToParcel writes: int, string, string, double. Swapping the
      // two string reads would silently mix up description and currency.
      return new BundleResult(in.readInt(), in.readString(), in.readString(), in.readDouble());
    }

    @Override public BundleResult[] newArray(int size) {
      return new BundleResult[size];
    }
  };

  public BundleResult(int productId, String description, String currency, double price) {
    this.productId = productId;
    this.description = description;
    this.currency = currency;
    this.price = price;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(productId);
    dest.writeString(description);
    dest.writeString(currency);
    dest.writeDouble(price);
  }
}
