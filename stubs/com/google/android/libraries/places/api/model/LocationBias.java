/*
 * STAND-IN (Places SDK replacement): an area whose places come first.
 */
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
