/*
 * Gson target for the geocoding answer, mirroring the JSON nesting of results, geometry and
 * location. The JSON keys come from SerializedName, not from the field names. A key missing from
 * the JSON leaves its field null, or 0.0 for lat and lng.
 */
package cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the geocoding service: results[].geometry.location.{lat,lng}.
 */
public class GeoCodingResponse {

    @SerializedName("results")
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        @SerializedName("geometry")
        private Geometry geometry;

        public Geometry getGeoLocationGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        @SerializedName("location")
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        @SerializedName("lat")
        private double latitude;

        @SerializedName("lng")
        private double longtitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongtitude() {
            return longtitude;
        }
    }
}
