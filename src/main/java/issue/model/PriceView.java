/*
 * Holds one price row together with its currency and an optional coupon, and moves it across a
 * Parcel. The CREATOR fills a fresh instance field by field, reaching into the private fields of
 * the nested Currency and Coupon, which Java allows from the enclosing class. writeToParcel writes
 * the same sequence, ending in a 0/1 flag that says whether six coupon fields follow.
 */
package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One price of a product on one distribution platform (1 = the app's own store), in the display
 * currency, with and without tax, before and after a coupon.
 */
public class PriceView implements Parcelable {

  private int id;
  private int productId;
  private int defaultProduct;
  /**
   * Boxed so it can be absent; it goes through writeValue and readValue, which keep a null as
   * null.
   */
  private Double taxRate;
  /**
   * Created up front so createFromParcel can assign code and symbol straight into it; the Currency
   * object itself is therefore never null.
   */
  private Currency displayCurrency = new Currency();
  private int distributionPlatform;
  private double displayPrice;
  private double taxInclusiveDisplayPrice;
  private double displayPriceAfterCoupon;
  private double taxInclusiveDisplayPriceAfterCoupon;
  private String sku;
  private Coupon coupon;

  public static final Creator<PriceView> CREATOR = new Creator<PriceView>() {
    @Override public PriceView createFromParcel(Parcel in) {
      PriceView view = new PriceView();
      view.id = in.readInt();
      view.productId = in.readInt();
      view.defaultProduct = in.readInt();
      // Reading with Double's class loader returns the boxed value or null, mirroring writeValue
      // on the write side.
      view.taxRate = (Double) in.readValue(Double.class.getClassLoader());
      view.displayCurrency.code = in.readString();
      view.displayCurrency.symbol = in.readString();
      view.distributionPlatform = in.readInt();
      view.displayPrice = in.readDouble();
      view.taxInclusiveDisplayPrice = in.readDouble();
      view.displayPriceAfterCoupon = in.readDouble();
      view.taxInclusiveDisplayPriceAfterCoupon = in.readDouble();
      view.sku = in.readString();
      // A 1 here means a coupon follows. Five fields go to the constructor, and the short code,
      // which the constructor does not take, is set afterwards. Any other value leaves coupon
      // null.
      if (in.readInt() == 1) {
        view.coupon = new Coupon(in.readInt(), in.readString(), in.readDouble(), in.readInt(), in.readString());
        view.coupon.campaignShortCode = in.readString();
      }
      return view;
    }

    @Override public PriceView[] newArray(int size) {
      return new PriceView[size];
    }
  };

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(productId);
    dest.writeInt(defaultProduct);
    dest.writeValue(taxRate);
    dest.writeString(displayCurrency.code);
    dest.writeString(displayCurrency.symbol);
    dest.writeInt(distributionPlatform);
    dest.writeDouble(displayPrice);
    dest.writeDouble(taxInclusiveDisplayPrice);
    dest.writeDouble(displayPriceAfterCoupon);
    dest.writeDouble(taxInclusiveDisplayPriceAfterCoupon);
    dest.writeString(sku);
    // The presence flag goes first so the read side knows whether to consume the six coupon
    // fields. With no coupon, nothing more is written.
    dest.writeInt(coupon == null ? 0 : 1);
    if (coupon != null) {
      dest.writeInt(coupon.id);
      dest.writeString(coupon.name);
      dest.writeDouble(coupon.amountOne);
      dest.writeInt(coupon.type);
      dest.writeString(coupon.campaignCode);
      dest.writeString(coupon.campaignShortCode);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  public int getId() {
    return id;
  }

  public int getProductId() {
    return productId;
  }

  /** 1 when this is the product's default price. */
  public int getDefaultProduct() {
    return defaultProduct;
  }

  public void setDefaultProduct(int defaultProduct) {
    this.defaultProduct = defaultProduct;
  }

  public Double getTaxRate() {
    return taxRate;
  }

  public Currency getDisplayCurrency() {
    return displayCurrency;
  }

  public int getDistributionPlatform() {
    return distributionPlatform;
  }

  public double getDisplayPrice() {
    return displayPrice;
  }

  public void setDisplayPrice(double displayPrice) {
    this.displayPrice = displayPrice;
  }

  public double getTaxInclusiveDisplayPrice() {
    return taxInclusiveDisplayPrice;
  }

  public double getDisplayPriceAfterCoupon() {
    return displayPriceAfterCoupon;
  }

  public double getTaxInclusiveDisplayPriceAfterCoupon() {
    return taxInclusiveDisplayPriceAfterCoupon;
  }

  public String getSku() {
    return sku;
  }

  public Coupon getCoupon() {
    return coupon;
  }

  /**
   * Filled only by the enclosing PriceView, which writes the private code and symbol directly;
   * other code can only read them.
   */
  public static class Currency {
    private String code;
    private String symbol;

    public String getCode() {
      return code;
    }

    public String getSymbol() {
      return symbol;
    }
  }

  /**
   * Built only through the five-argument constructor. campaignShortCode stays null unless the
   * enclosing PriceView sets it, as createFromParcel does.
   */
  public static class Coupon {
    /** The coupon type of a mini subscription: amountOne is its number of issues. */
    public static final Integer MINI_SUB_COUPON_ID = 3;

    private int id;
    private String name;
    private double amountOne;
    private int type;
    private String campaignCode;
    /** The code a user types in to redeem the coupon. */
    private String campaignShortCode;

    public Coupon(int id, String name, double amountOne, int type, String campaignCode) {
      this.id = id;
      this.name = name;
      this.amountOne = amountOne;
      this.type = type;
      this.campaignCode = campaignCode;
    }

    public int getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public double getAmountOne() {
      return amountOne;
    }

    public int getType() {
      return type;
    }

    public String getCampaignCode() {
      return campaignCode;
    }

    public String getCampaignShortCode() {
      return campaignShortCode;
    }
  }
}
