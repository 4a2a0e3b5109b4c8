package app.tax;

/** A suggestion: a job or receipt name with its category path ("label - spinner item"). */
public class JobItem {
    private final String name;
    private final String categoryPath;
    private final int index;

    public JobItem(String name, String categoryPath, int index) {
        this.name = name;
        this.categoryPath = categoryPath;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    @Override
    public String toString() {
        return name;
    }
}
