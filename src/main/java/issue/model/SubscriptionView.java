/*
 * Describes one subscription product with its prices per platform and parcels its fields in a
 * fixed sequence that the parcel constructor reads back. isSelected is neither written nor read,
 * so an unparceled instance always starts unselected while keeping every other field.
 */
package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionView implements Parcelable {
  private int productId;
  private boolean defaultProduct;
  private boolean isAllowFreeTrial;
  private boolean isSelected;
  private ProductView product;
  private List<PriceView> prices;

  public static final Creator<SubscriptionView> CREATOR = new Creator<SubscriptionView>() {
    @Override public SubscriptionView createFromParcel(Parcel in) {
      return new SubscriptionView(in);
    }

    @Override public SubscriptionView[] newArray(int size) {
      return new SubscriptionView[size];
    }
  };

  public SubscriptionView() {
  }

  protected SubscriptionView(Parcel in) {
    productId = in.readInt();
    defaultProduct = in.readByte() != 0;
    isAllowFreeTrial = in.readByte() != 0;
    product = in.readParcelable(ProductView.class.getClassLoader());
    // After unparceling, prices is never null: readList fills this fresh list, which stays empty
    // when the written list was null or empty.
    prices = new ArrayList<>();
    in.readList(prices, PriceView.class.getClassLoader());
  }

  @Override public int describeContents() {
    return 0;
  }

  public List<PriceView> getPrices() {
    return prices;
  }

  public ProductView getProduct() {
    return product;
  }

  public int getProductId() {
    return productId;
  }

  public boolean isAllowFreeTrial() {
    return isAllowFreeTrial;
  }

  public boolean isDefaultProduct() {
    return defaultProduct;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setAllowFreeTrial(boolean allowFreeTrial) {
    isAllowFreeTrial = allowFreeTrial;
  }

  public void setDefaultProduct(boolean defaultProduct) {
    this.defaultProduct = defaultProduct;
  }

  public void setPrices(List<PriceView> prices) {
    this.prices = prices;
  }

  public void setProduct(ProductView product) {
    this.product = product;
  }

  public void setProductId(int productId) {
    this.productId = productId;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(productId);
    dest.writeByte((byte) (defaultProduct ? 1 : 0));
    dest.writeByte((byte) (isAllowFreeTrial ? 1 : 0));
    dest.writeParcelable(product, flags);
    // writeList tags each element with its type, unlike the typed lists in IssueDetailView, so the
    // constructor must read it with readList and a class loader rather than createTypedArrayList.
    dest.writeList(prices);
  }
}
