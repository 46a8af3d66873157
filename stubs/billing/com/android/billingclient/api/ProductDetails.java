// Stand-in for the Play Billing library's ProductDetails, which no registry here serves.
package com.android.billingclient.api;

public class ProductDetails {
  public static class OneTimePurchaseOfferDetails {
    final String mFormattedPrice;

    OneTimePurchaseOfferDetails(String formattedPrice) { mFormattedPrice = formattedPrice; }

    public String getFormattedPrice() { return mFormattedPrice; }
  }

  final String mProductId;
  final OneTimePurchaseOfferDetails mOffer;

  // a null price: the product has no one-time purchase offer
  public ProductDetails(String productId, String formattedPrice) {
    mProductId = productId;
    mOffer = formattedPrice != null ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
  }

  public String getProductId() { return mProductId; }
  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return mOffer; }
}
