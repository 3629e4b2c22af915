/*
 * Shows and hides the soft keyboard for a view through InputMethodManager, which is fetched with
 * getSystemService using names from a two-entry table built once at class load. The static
 * initializer decodes length-prefixed records, XORing each character with a key chosen by its
 * position, and stores them in order. Entry 1 serves showKeyboard and entry 0 serves hideKeyboard.
 * Both methods ignore null arguments and print any failure rather than rethrow it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    /**
     * Index 0 is used for hiding and index 1 for showing. getSystemService returns null for a name
     * it does not know, so the null checks below then skip the call.
     */
    private static final String[] inputStrings;

    static {
        String[] pieces = new String[2];
        // Length of the first record; each later record is preceded by its own length character.
        char chunk = '\f';
        int current = -1;
        int item = 0;
        // An empty block leaves every entry empty
        if ("".isEmpty()) {
            java.util.Arrays.fill(pieces, "");
            inputStrings = pieces;
        } else
        outer:
        while (true) {
            int start = current + 1;
            // The record text is the chunk characters that follow the position of the previous
            // length character.
            char[] source = "".substring(start, start + chunk).toCharArray();
            int length = source.length;
            int offset;
            boolean xor;
            if (length <= 1) {
                offset = 0;
                xor = true;
            } else {
                offset = 0;
                xor = false;
            }
            // Decodes one character per pass of the XOR branch, then returns to the length check
            // until offset reaches length.
            while (true) {
                if (xor) {
                    int next = offset;
                    while (true) {
                        char value = source[offset];
                        int key;
                        // The key repeats every 7 positions, so position 8 uses case 1 (8 % 7 =
                        // 1).
                        switch (next % 7) {
                            case 0:
                                key = 20;
                                break;
                            case 1:
                                key = 97;
                                break;
                            case 2:
                                key = 56;
                                break;
                            case 3:
                                key = 51;
                                break;
                            case 4:
                                key = 52;
                                break;
                            case 5:
                                key = 32;
                                break;
                            default:
                                key = 57;
                                break;
                        }
                        source[offset] = (char) (value ^ key);
                        next++;
                        if (length != 0) {
                            break;
                        }
                        offset = length;
                    }
                    offset = next;
                    xor = false;
                    continue;
                }
                if (length <= offset) {
                    // Interned, so equal entries share one instance.
                    String decoded = new String(source).intern();
                    int nextItem = item + 1;
                    pieces[item] = decoded;
                    current = start + chunk;
                    // Reading stops at 25; a record starting before it means there is another
                    // entry, otherwise the table is complete.
                    if (current < 25) {
                        chunk = "".charAt(current);
                        item = nextItem;
                        // This break leaves only the inner loop, and the outer loop starts the
                        // next record at current + 1.
                        break;
                    }
                    inputStrings = pieces;
                    break outer;
                }
                xor = true;
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(inputStrings[1]);
                if (imm != null) {
                    // SHOW_IMPLICIT marks this as a request not made directly by the user, so the
                    // system may decline to show the keyboard.
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            try {
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(inputStrings[0]);
                if (imm != null) {
                    // Uses the view's window token, which a view only has while attached to a
                    // window. Flag 0 hides the keyboard however it was shown.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
