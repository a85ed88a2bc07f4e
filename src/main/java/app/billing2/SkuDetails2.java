package app.billing2;

import android.text.TextUtils;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Details of a product available for in-app purchase, parsed from its JSON
 * description (title, price, description and so on).
 */
public class SkuDetails2 {
  private final String skuJson;
  private final JSONObject details;

  // Begin deprecated members
  @Deprecated
  private final String productType;  // stored only, never read

  // Constructor

  /**
   * Constructor.
   *
   * @param productType - product type
   * @param skuDetailsJson - A response object format in JSON
   * @throws JSONException
   */
  public SkuDetails2(String productType, String skuDetailsJson) throws JSONException {
    this.productType = productType;
    this.skuJson = skuDetailsJson;
    details = new JSONObject(this.skuJson);
  }

  /**
   * Constructor with the "inapp" product type.
   *
   * @param skuDetailsJson - A response object format in JSON
   * @throws JSONException
   */
  public SkuDetails2(String skuDetailsJson) throws JSONException {
    this("inapp", skuDetailsJson);
  }

  // Methods

  public String normalizeDecimalSeparator(String origFormatted, String amount) {
    if (origFormatted.contains(",") && !origFormatted.contains(".")) {
      amount = amount.replace(".","," );
    } else if (origFormatted.contains(".") && !origFormatted.contains(",")) {
      amount = amount.replace(",",".");
    }

    return amount;
  }


  public String getCurrencySymbol(Locale priceLocale) {
    String symbol = getPriceCurrencyCode();
    try {
      Currency currency = Currency.getInstance(symbol);
      symbol = currency.getSymbol(priceLocale);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return symbol;
  }

  /**
   Returns the description of the product.
   Returns:
   The description of the product.
   */
  public String getDescription() {
    return details.optString("description");
  }

  public String getFormattedPrice(Locale priceLocale) {
    String result = "";
    String currencySymbol = null;
    try {
      String origFormatted = getPrice();

      double price = getPriceAmountMicros() / 1e6; // micro-units to units
      String amount = String.format(priceLocale,"%.2f", price);
      amount = normalizeDecimalSeparator(origFormatted, amount);

      if (origFormatted.contains(amount)) {
        currencySymbol = origFormatted.replace(amount, "").trim();
      }

      if (TextUtils.isEmpty(currencySymbol)) {
        currencySymbol = getCurrencySymbol(priceLocale);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    if (currencySymbol != null)
      result = currencySymbol;
    return result;
  }

  public String getSubscriptionPeriod() {
    return details.optString("subscriptionPeriod");
  }

  public String getFreeTrialPeriod() {
    return details.optString("freeTrialPeriod");
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SkuDetails2)) {
      return false;
    }
    SkuDetails2 otherDetails = (SkuDetails2) obj;
    // If SkuJson are the same, then our underlying data is the same
    return TextUtils.equals(this.skuJson, otherDetails.skuJson);
  }

  public String getJson() {
    return skuJson;
  }

  /**
   Formatted price of the item, including its currency sign.
   The price does not include tax.
   Returns:
   The formatted price of the item, including currency sign.
   */
  public String getPrice() {
    return details.optString("price");
  }

  /**
   Price in micro-units, where 1,000,000 micro-units equal one unit of the currency. For example,
   if price is "€7.99", price_amount_micros is "7990000". This value represents the localized,
   rounded price for a particular currency.
   Returns:
   The price of an item in micro-units.
   */
  public long getPriceAmountMicros() {
    return details.optLong("price_amount_micros");
  }

  @Override
  public int hashCode() {
    return skuJson.hashCode();
  }

  /**
   ISO 4217 currency code for price. For example, if price is specified in British pounds sterling, price_currency_code is "GBP".
   Returns:
   Currency code String for price
   */
  public String getPriceCurrencyCode() {
    return details.optString("price_currency_code");
  }

  /**
   Returns ProductId
   */
  public String getProductId() {
    return details.optString("productId");
  }

  /**
   Formats the given amount with the product's currency symbol, e.g. 100 EUR
   Returns:
   A String containing the amount and the currency symbol (i.e. 100 EUR)
   */
  public String formatAmount(double amount, Locale priceLocale) {
    String result = null;
    try {
      String origFormatted = getPrice();
      String currencySymbol = getFormattedPrice(priceLocale);
      result = String.format(priceLocale,"%.2f", amount);

      result = normalizeDecimalSeparator(origFormatted, result);

      if (origFormatted.startsWith(currencySymbol)) {
        if (origFormatted.charAt(currencySymbol.length()) == ' ') {
          currencySymbol += " ";
        }
        result = currencySymbol + result;
      } else {
        currencySymbol = currencySymbol.replace("\u00A0", "");  // strip no-break spaces
        result = result + " " + currencySymbol.trim();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   Returns the product title that was specified in the app
   Returns
   The title of the product
   */
  public String getTitle() {
    return details.optString("title");
  }

  @Override
  public String toString() {
    String valueOfSkuJson = String.valueOf(skuJson);
    return valueOfSkuJson.length() != 0 ? "SkuDetails: ".concat(valueOfSkuJson) : new String(
      "SkuDetails: ");
  }
}
