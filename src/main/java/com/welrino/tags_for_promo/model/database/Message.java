/*
 * Stores a single text message as a database row with one column.
 */
package com.welrino.tags_for_promo.model.database;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Message")
public class Message extends BaseModel {

    @Column(name = "text")
    public String text;


}
