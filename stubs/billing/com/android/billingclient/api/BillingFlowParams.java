// Stand-in for the Play Billing library's BillingFlowParams, which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
  public static class ProductDetailsParams {
    public static class Builder {
      final ProductDetailsParams mParams = new ProductDetailsParams();

      public Builder setProductDetails(ProductDetails productDetails) { mParams.mProductDetails = productDetails; return this; }
      public ProductDetailsParams build() { return mParams; }
    }

    ProductDetails mProductDetails;

    public static Builder newBuilder() { return new Builder(); }
  }

  public static class Builder {
    final BillingFlowParams mParams = new BillingFlowParams();

    public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) { mParams.mProducts = products; return this; }
    /**
     * build checks nothing here, while the real build rejects a missing or empty product list.
     */
    public BillingFlowParams build() { return mParams; }
  }

  List<ProductDetailsParams> mProducts;

  public static Builder newBuilder() { return new Builder(); }
}
