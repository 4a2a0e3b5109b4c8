package app.tax;

/** A vehicle (table fahrt: marke = name, kennzeichen = type), not a trip; the route is Trip2. */
public class Trip {
    private final String name;
    private final String type;
    private int id;
    private final long km;

    public Trip(String name, String type, int id, long km) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.km = km;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getKm() {
        return km;
    }
}
