// Stand-in for the Play Billing library's ProductDetailsResponseListener, which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
  void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
