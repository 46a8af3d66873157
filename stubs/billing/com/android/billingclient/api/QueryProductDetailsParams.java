// Stand-in for the Play Billing library's QueryProductDetailsParams, which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
  public static class Product {
    public static class Builder {
      final Product mProduct = new Product();

      public Builder setProductId(String productId) { mProduct.mProductId = productId; return this; }
      /**
       * The product type is dropped here, while the real builder keeps it and requires one.
       */
      public Builder setProductType(String productType) { return this; }
      public Product build() { return mProduct; }
    }

    String mProductId;

    public static Builder newBuilder() { return new Builder(); }
  }

  public static class Builder {
    final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

    public Builder setProductList(List<Product> products) { mParams.mProducts = products; return this; }
    public QueryProductDetailsParams build() { return mParams; }
  }

  List<Product> mProducts;

  public static Builder newBuilder() { return new Builder(); }
}
