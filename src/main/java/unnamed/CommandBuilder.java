/*
 * Collects command-line arguments as a list, with a chaining add, a space-joined string form and
 * conversion to a String array.
 */
package unnamed;

import java.util.ArrayList;

public class CommandBuilder extends ArrayList<String> {

    public CommandBuilder addArg(String arg) {
        this.add(arg);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String arg : this) {
            // Each argument gets a leading space, so ["-i", "a"] prints as " -i a".
            sb.append(" ").append(arg);
        }
        return sb.toString();
    }

    public String[] toStringArray() {
        return toArray(new String[this.size()]);
    }
}
