/*
 * Empty final class declaring no fields, methods or constructors.
 */
package com.fenlavo.ads.model;

public final class AppLovinTag {
}
