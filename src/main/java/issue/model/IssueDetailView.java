/*
 * Holds the details of one issue and its publication, passes them between Android components by
 * writing each field to a Parcel and reading them back in the same sequence, and picks prices and
 * subscriptions for a distribution platform. getSinglePurchasePriceView scans the issue's own
 * price list. getSubscription scans the subscription list, and getSubscriptionPriceView then
 * narrows that subscription's prices to the platform. getNumberOfIssuesInSubscription and
 * isFreeIssue build on these lookups and fall back to 0 or false when a lookup finds nothing. A
 * nested latestIssue of the same type is parceled recursively.
 */
package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.navigation.util.StringUtils;

/**
 * The parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
public class IssueDetailView implements Parcelable {
  /**
   * Declaration order is not parcel order: hasXml and allowXml sit beside the other format flags
   * here but are written near the end, after googleIapPriceAmount, so a new field's position is
   * set by the two parcel methods, not by this list.
   */
  private String issueName;
  private int publicationId;
  private String publicationName;
  private String issueDescription;
  private String coverImage;
  private String country;
  private String language;
  private String frequency;
  private String publisher;
  private String shareUrl;
  private int type;
  private int issueId;
  private int issueLegacyId;
  private boolean hasHtml;
  private boolean allowHtml;
  private boolean hasPdf;
  private boolean allowPdf;
  private boolean hasXml;
  private boolean allowXml;
  private boolean paymentCountryRestricted;
  private boolean isCheckout;
  private double googleIapPriceAmount;
  private boolean rightToLeft;
  private List<SubscriptionView> subscriptionViews;
  private List<IssueView> specialIssueList;
  private List<IssueView> recentIssueList;
  private List<IssueCategory> categories;
  private List<PriceView> priceViews;
  private ProductView productView;
  /**
   * Same type as this class; when set it is written inside this object through its own
   * writeToParcel, so a chain of latest issues is parceled in full.
   */
  private IssueDetailView latestIssue;

  /**
   * Android calls createFromParcel to rebuild an instance from what writeToParcel wrote, and
   * newArray to allocate typed arrays.
   */
  public static final Creator<IssueDetailView> CREATOR = new Creator<IssueDetailView>() {
    @Override public IssueDetailView createFromParcel(Parcel in) {
      return new IssueDetailView(in);
    }

    @Override public IssueDetailView[] newArray(int size) {
      return new IssueDetailView[size];
    }
  };

  /**
   * Each read consumes the next value, so adding, dropping or moving one read shifts every later
   * field and pairs values with the wrong types.
   */
  protected IssueDetailView(Parcel in) {
    issueName = in.readString();
    publicationId = in.readInt();
    publicationName = in.readString();
    issueDescription = in.readString();
    coverImage = in.readString();
    country = in.readString();
    language = in.readString();
    frequency = in.readString();
    publisher = in.readString();
    shareUrl = in.readString();
    // createTypedArrayList gives null when writeTypedList was handed a null list, so null lists
    // stay null after the round trip instead of becoming empty.
    subscriptionViews = in.createTypedArrayList(SubscriptionView.CREATOR);
    productView = in.readParcelable(ProductView.class.getClassLoader());
    priceViews = in.createTypedArrayList(PriceView.CREATOR);
    // Rebuilds the nested issue through this same constructor; a null latestIssue reads back as
    // null.
    latestIssue = in.readParcelable(IssueDetailView.class.getClassLoader());
    type = in.readInt();
    issueId = in.readInt();
    issueLegacyId = in.readInt();
    // Booleans travel as single bytes; writeToParcel writes 1 or 0, and any nonzero byte reads as
    // true.
    hasHtml = in.readByte() != 0;
    allowHtml = in.readByte() != 0;
    hasPdf = in.readByte() != 0;
    allowPdf = in.readByte() != 0;
    rightToLeft = in.readByte() != 0;
    specialIssueList = in.createTypedArrayList(IssueView.CREATOR);
    recentIssueList = in.createTypedArrayList(IssueView.CREATOR);
    categories = in.createTypedArrayList(IssueCategory.CREATOR);
    googleIapPriceAmount = in.readDouble();
    hasXml = in.readByte() != 0;
    allowXml = in.readByte() != 0;
    paymentCountryRestricted = in.readByte() != 0;
    isCheckout = in.readByte() != 0;
  }

  /**
   * Leaves lists and objects null, numbers 0 and flags false; the lookups below check priceViews
   * and subscriptionViews for null before scanning.
   */
  public IssueDetailView() {
  }

  @Override public int describeContents() {
    return 0;
  }

  public List<IssueCategory> getCategories() {
    return categories;
  }

  public String getCountry() {
    return country;
  }

  public String getCoverImage() {
    return coverImage;
  }

  public String getFrequency() {
    return frequency;
  }

  public double getGoogleIapPriceAmount() {
    return googleIapPriceAmount;
  }

  public String getIssueDescription() {
    return issueDescription;
  }

  public int getIssueId() {
    return issueId;
  }

  public int getIssueLegacyId() {
    return issueLegacyId;
  }

  public String getIssueName() {
    return issueName;
  }

  public String getLanguage() {
    return language;
  }

  public IssueDetailView getLatestIssue() {
    return latestIssue;
  }

  /**
   * Returns 0 when no subscription matches the platform. Otherwise a mini-sub coupon on the
   * platform's subscription price overrides the product's credits: a coupon amountOne of 3 gives
   * 3, and the int cast drops any fraction.
   */
  public int getNumberOfIssuesInSubscription(int distributionPlatform) {
    int number = 0;
    SubscriptionView subscriptionView = getSubscription(distributionPlatform);
    if (subscriptionView != null) {
      PriceView priceView = getSubscriptionPriceView(distributionPlatform);
      // The coupon is null-checked before its type is read; a missing price, a missing coupon or
      // any other coupon type falls through to the product credits.
      if (priceView != null && priceView.getCoupon() != null
          && priceView.getCoupon().getType() == PriceView.Coupon.MINI_SUB_COUPON_ID.intValue()) {
        number = (int) priceView.getCoupon().getAmountOne();
      } else {
        number = subscriptionView.getProduct().getCredits();
      }
    }
    return number;
  }

  public List<PriceView> getPriceViews() {
    return priceViews;
  }

  public ProductView getProductView() {
    return productView;
  }

  public int getPublicationId() {
    return publicationId;
  }

  public String getPublicationName() {
    return publicationName;
  }

  public String getPublisher() {
    return publisher;
  }

  public List<IssueView> getRecentIssueList() {
    return recentIssueList;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  /**
   * Returns the first entry whose platform equals the argument, so among duplicates the earlier
   * wins; null when the list is null, empty or has no match.
   */
  public PriceView getSinglePurchasePriceView(int distributionPlatform) {
    if (priceViews != null) {
      for (PriceView priceView : priceViews) {
        if (distributionPlatform == priceView.getDistributionPlatform()) {
          return priceView;
        }
      }
    }
    return null;
  }

  public List<IssueView> getSpecialIssueList() {
    return specialIssueList;
  }

  public SubscriptionView getSubscription(int distributionPlatform) {
    if (subscriptionViews != null) {
      for (SubscriptionView subscriptionView : subscriptionViews) {
        for (PriceView priceView : subscriptionView.getPrices()) {
          // && binds tighter than ||, so a price matches when it is the default product (value 1)
          // for this platform, or when the subscription's first price has a non-empty sku on any
          // platform; the first subscription with a matching price is returned.
          if (priceView.getDefaultProduct() == 1
              && priceView.getDistributionPlatform() == distributionPlatform
              || isGiaProduct(subscriptionView)) {
            return subscriptionView;
          }
        }
      }
    }
    return null;
  }

  //TODO: declarar tipos de distributionPlatform
  public PriceView getSubscriptionPriceView(int distributionPlatform) {
    // Returns that subscription's first price for the platform whose display currency is present
    // with a non-empty symbol; if the subscription was chosen by the sku rule and has no such
    // price for this platform, the result is null.
    SubscriptionView subscriptionView = getSubscription(distributionPlatform);
    if (subscriptionView != null) {
      for (PriceView priceView : subscriptionView.getPrices()) {
        if (priceView.getDistributionPlatform() == distributionPlatform) {
          if (priceView.getDisplayCurrency() != null) {
            if (!StringUtils.isEmptyOrNull(priceView.getDisplayCurrency().getSymbol())) {
              return priceView;
            }
          }
        }
      }
    }
    return null;
  }

  public List<SubscriptionView> getSubscriptionViews() {
    return subscriptionViews;
  }

  public int getType() {
    return type;
  }

  public boolean isAllowHtml() {
    return allowHtml;
  }

  public boolean isAllowPdf() {
    return allowPdf;
  }

  public boolean isAllowXml() {
    return allowXml;
  }

  public boolean isCheckout() {
    return isCheckout;
  }

  /**
   * True only when the first single-purchase price for the platform has a display price of exactly
   * 0; with no such price the result is false.
   */
  public boolean isFreeIssue(int distributionPlatform) {
    PriceView priceView = getSinglePurchasePriceView(distributionPlatform);
    if (priceView != null) {
      return 0 == priceView.getDisplayPrice();
    }
    return false;
  }

  public boolean isHasHtml() {
    return hasHtml;
  }

  public boolean isHasPdf() {
    return hasPdf;
  }

  public boolean isHasXml() {
    return hasXml;
  }

  public boolean isPaymentCountryRestricted() {
    return paymentCountryRestricted;
  }

  public boolean isRightToLeft() {
    return rightToLeft;
  }

  public void setAllowHtml(boolean allowHtml) {
    this.allowHtml = allowHtml;
  }

  public void setAllowPdf(boolean allowPdf) {
    this.allowPdf = allowPdf;
  }

  public void setAllowXml(boolean allowXml) {
    this.allowXml = allowXml;
  }

  public void setCategories(List<IssueCategory> categories) {
    this.categories = categories;
  }

  public void setCheckout(boolean checkout) {
    isCheckout = checkout;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setCoverImage(String coverImage) {
    this.coverImage = coverImage;
  }

  public void setFrequency(String frequency) {
    this.frequency = frequency;
  }

  public void setGoogleIapPriceAmount(double googleIapPriceAmount) {
    this.googleIapPriceAmount = googleIapPriceAmount;
  }

  public void setHasHtml(boolean hasHtml) {
    this.hasHtml = hasHtml;
  }

  public void setHasPdf(boolean hasPdf) {
    this.hasPdf = hasPdf;
  }

  public void setHasXml(boolean hasXml) {
    this.hasXml = hasXml;
  }

  public void setIssueDescription(String issueDescription) {
    this.issueDescription = issueDescription;
  }

  public void setIssueId(int issueId) {
    this.issueId = issueId;
  }

  public void setIssueLegacyId(int issueLegacyId) {
    this.issueLegacyId = issueLegacyId;
  }

  public void setIssueName(String issueName) {
    this.issueName = issueName;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setLatestIssue(IssueDetailView latestIssue) {
    this.latestIssue = latestIssue;
  }

  public void setPaymentCountryRestricted(boolean paymentCountryRestricted) {
    this.paymentCountryRestricted = paymentCountryRestricted;
  }

  public void setPriceViews(List<PriceView> priceViews) {
    this.priceViews = priceViews;
  }

  public void setProductView(ProductView productView) {
    this.productView = productView;
  }

  public void setPublicationId(int publicationId) {
    this.publicationId = publicationId;
  }

  public void setPublicationName(String publicationName) {
    this.publicationName = publicationName;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  public void setRecentIssueList(List<IssueView> recentIssueList) {
    this.recentIssueList = recentIssueList;
  }

  public void setRightToLeft(boolean rightToLeft) {
    this.rightToLeft = rightToLeft;
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  public void setSpecialIssueList(List<IssueView> specialIssueList) {
    this.specialIssueList = specialIssueList;
  }

  public void setSubscriptionViews(List<SubscriptionView> subscriptionViews) {
    this.subscriptionViews = subscriptionViews;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Writes in the sequence the parcel constructor reads; any field added here needs a matching
   * read at the same position there.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(issueName);
    dest.writeInt(publicationId);
    dest.writeString(publicationName);
    dest.writeString(issueDescription);
    dest.writeString(coverImage);
    dest.writeString(country);
    dest.writeString(language);
    dest.writeString(frequency);
    dest.writeString(publisher);
    dest.writeString(shareUrl);
    dest.writeTypedList(subscriptionViews);
    dest.writeParcelable(productView, flags);
    dest.writeTypedList(priceViews);
    dest.writeParcelable(latestIssue, flags);
    dest.writeInt(type);
    dest.writeInt(issueId);
    dest.writeInt(issueLegacyId);
    dest.writeByte((byte) (hasHtml ? 1 : 0));
    dest.writeByte((byte) (allowHtml ? 1 : 0));
    dest.writeByte((byte) (hasPdf ? 1 : 0));
    dest.writeByte((byte) (allowPdf ? 1 : 0));
    dest.writeByte((byte) (rightToLeft ? 1 : 0));
    dest.writeTypedList(specialIssueList);
    dest.writeTypedList(recentIssueList);
    dest.writeTypedList(categories);
    dest.writeDouble(googleIapPriceAmount);
    dest.writeByte((byte) (hasXml ? 1 : 0));
    dest.writeByte((byte) (allowXml ? 1 : 0));
    dest.writeByte((byte) (paymentCountryRestricted ? 1 : 0));
    dest.writeByte((byte) (isCheckout ? 1 : 0));
  }

  /**
   * True only when the subscription has at least one price and the first one's sku is non-null and
   * non-empty; later prices are not checked. The boxed result is unboxed inside getSubscription's
   * condition.
   */
  private Boolean isGiaProduct(SubscriptionView subscriptionView) {
    List<PriceView> priceViews = subscriptionView.getPrices();
    if (priceViews != null && !subscriptionView.getPrices().isEmpty()) {
      String sku = subscriptionView.getPrices().get(0).getSku();
      return sku != null && !sku.isEmpty();
    }
    return false;
  }
}
