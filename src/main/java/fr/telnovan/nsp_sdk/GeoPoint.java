package fr.telnovan.nsp_sdk;

/**
 * A geozone site: its address, its position as "lat;lon" and its title (the site id).
 */
public class GeoPoint {
    public String address;
    public String position;
    public String title;

    public GeoPoint(String address, String position, String title) {
        this.address = address;
        this.position = position;
        this.title = title;
    }
}
