package app.tax;

public class ReportItem {

    private int number;
    private String name, title, source, detail, code, note, extra;

    /**
     * Erstellt ein Item für den Report.
     *
     * @param number Nummer
     * @param name   Name
     * @param title  Titel, wird auch von toString geliefert
     * @param source Quelle
     * @param code   Code, wird in Großbuchstaben geliefert
     * @param detail Details
     * @param note   Eine Notiz
     * @param extra  Eine Zusatzangabe
     */
    public ReportItem(int number, String name, String title, String source, String code, String detail, String note, String extra) {
        this.number = number;
        this.name = name;
        this.title = title;
        this.source = source;
        this.detail = detail;
        this.code = code;
        this.note = note;
        this.extra = extra;
    }

    public String getSource() {
        return source;
    }

    public String getCode() {
        return code.toUpperCase();
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public String getNote() {
        return note;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return title;
    }

}
