/**
 * Stand-in for the AMap search SDK (com.amap.api.services), not served here (remote web services): the answer
 * type of forward geocoding. The app only names it in its listener and never asks for forward geocoding, so
 * this stand-in never makes one.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
