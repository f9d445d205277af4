package unnamed;

/** A city found by the weather city search. */
public class CityItem {
    public String id;
    public String name;
    public String region;
    public String description;

    public CityItem(String id, String name, String region, String description) {
        this.id = id;
        this.name = name;
        this.region = region;
        this.description = description;
    }
}
