// Stand-in for ActiveAndroid's @Table (see com.activeandroid.ActiveAndroid): the table a model class
// is stored in. Its row id column is "Id".
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
