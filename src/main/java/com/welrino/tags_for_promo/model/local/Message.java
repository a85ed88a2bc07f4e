/*
 * Stores a single text column in the Message table through ActiveAndroid.
 */
package com.welrino.tags_for_promo.model.local;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Message")
public class Message extends BaseModel {
    @Column(name = "text")
    public String text;
}
