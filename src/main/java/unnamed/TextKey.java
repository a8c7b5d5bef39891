/*
 * Wraps a piece of text together with a priority. Ordering, equality and hashing all ignore the
 * priority and compare the name case-insensitively, so "Hello" and "HELLO" are the same key.
 */
package unnamed;

public class TextKey implements Comparable {

    private final String name;
    private final int priority;

    public TextKey(String name) {
        this(name, 0);
    }

    public TextKey(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public int compareName(TextKey another) {
        return name.compareToIgnoreCase(another.name);
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        return compareName((TextKey) o);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof TextKey)) return false;
        if (compareName((TextKey) o) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each code point is folded to upper and then to lower case before hashing, which matches the
     * case folding that compareToIgnoreCase applies. For example, "Ab" hashes to 31*97+98 = 3105.
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }
}
