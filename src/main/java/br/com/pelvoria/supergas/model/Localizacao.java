/*
 * Holds one latitude and longitude pair. It isn't a DTO, and its annotation makes Jackson skip
 * unknown keys.
 */
package br.com.pelvoria.supergas.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Localizacao
{
    /**
     * Boxed, so a missing coordinate is null rather than 0.0.
     */
    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
