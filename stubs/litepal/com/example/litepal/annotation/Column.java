// Stand-in for com.example.litepal.annotation.Column (LitePal as the code names it): column options on a model field.
package com.example.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** An index is made on the column. */
    boolean index() default false;

    /** No two rows may hold the same value (a unique index). */
    boolean unique() default false;
}
