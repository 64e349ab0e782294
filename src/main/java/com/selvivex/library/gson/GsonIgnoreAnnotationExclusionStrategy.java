/*
 * Gson consults this strategy for both fields and classes, and it excludes a field only when that
 * field carries the annotation at runtime.
 */
package com.selvivex.library.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips fields marked with {@link GsonIgnoreAnnotation}.
 */
public class GsonIgnoreAnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(GsonIgnoreAnnotation.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // Returning false keeps every type eligible, so filtering happens field by field only.
        return false;
    }
}
