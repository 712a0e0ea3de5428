/*
 * Holds a contact's name and number and orders contacts by the pinyin of the name, placing pinyin
 * that starts with '#' after all other pinyin.
 */
package contacts;

import form.parser.PinyinConverter;

public class ContactItem implements Comparable<ContactItem> {
    private final String name;
    private final String number;
    private final String pinyin;
    private final String initial;

    ContactItem(String name, String number) {
        this.name = name;
        this.number = number;

        this.pinyin = PinyinConverter.getPinyin(name);
        // The pinyin must be non-empty or substring throws; its first character serves as the sort
        // initial.
        this.initial = this.pinyin.substring(0, 1);
    }

    @Override
    public int compareTo(ContactItem item) {
        if (this.pinyin.equals(item.pinyin)) {
            return 0;
        }

        boolean leftStartsWithNumberSign = this.pinyin.startsWith("#");

        if (item.pinyin.startsWith("#") ^ leftStartsWithNumberSign) {
            return leftStartsWithNumberSign ? 1 : -1;
        }

        // Only initials are compared, so "li" and "lu" compare equal; "#8" against "an" already
        // returned 1 above.
        return this.getInitial().compareTo(item.getInitial());
    }

    public String getInitial() {
        return this.initial;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }
}
