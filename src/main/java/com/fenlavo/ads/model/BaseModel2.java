/*
 * Abstract JsonModel subclass that adds no members of its own.
 */
package com.fenlavo.ads.model;

import app.json.JsonModel;

public abstract class BaseModel2 extends JsonModel {
}
