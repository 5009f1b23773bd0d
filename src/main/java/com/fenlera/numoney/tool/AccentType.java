/*
 * Declares an empty marker annotation that is kept only in source and discarded at compilation.
 */
package com.fenlera.numoney.tool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AccentType {
}
