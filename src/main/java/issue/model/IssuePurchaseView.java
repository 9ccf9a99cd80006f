/*
 * Bundles a user's payment profile with the issue being bought and passes both through a Parcel,
 * writing and reading the two objects in the same sequence. getPriceView delegates to the
 * contained IssueDetailView, choosing the single-issue price or the subscription price for a
 * platform.
 */
package issue.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment.model.UserPaymentProfile;

//region IssuePurchaseView
public class IssuePurchaseView implements Parcelable {
  private UserPaymentProfile userPaymentProfileView;
  private IssueDetailView issueDetailView;

  public static final Creator<IssuePurchaseView> CREATOR = new Creator<IssuePurchaseView>() {
    @Override public IssuePurchaseView createFromParcel(Parcel in) {
      return new IssuePurchaseView(in);
    }

    @Override public IssuePurchaseView[] newArray(int size) {
      return new IssuePurchaseView[size];
    }
  };

  public IssuePurchaseView() {
  }

  /**
   * Reads the profile first and the issue second, matching writeToParcel; each read uses its own
   * class's loader.
   */
  protected IssuePurchaseView(Parcel in) {
    userPaymentProfileView = in.readParcelable(UserPaymentProfile.class.getClassLoader());
    issueDetailView = in.readParcelable(IssueDetailView.class.getClassLoader());
  }

  @Override public int describeContents() {
    return 0;
  }

  //region Getter & Setters
  public IssueDetailView getIssueDetailView() {
    return issueDetailView;
  }

  /**
   * Requires issueDetailView to be set, since it is dereferenced directly; returns null when the
   * chosen lookup finds no price for the platform.
   */
  public PriceView getPriceView(boolean isSingleIssue, int distributionPlatform) {
    PriceView priceView;
    if (isSingleIssue) {
      priceView = getIssueDetailView().getSinglePurchasePriceView(distributionPlatform);
    } else {
      priceView = getIssueDetailView().getSubscriptionPriceView(distributionPlatform);
    }
    return priceView;
  }

  public UserPaymentProfile getUserPaymentProfileView() {
    return userPaymentProfileView;
  }

  public void setIssueDetailView(IssueDetailView issueDetailView) {
    this.issueDetailView = issueDetailView;
  }

  public void setUserPaymentProfileView(UserPaymentProfile userPaymentProfileView) {
    this.userPaymentProfileView = userPaymentProfileView;
  }
  //endregion

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(userPaymentProfileView, flags);
    dest.writeParcelable(issueDetailView, flags);
  }
}
//endregion
