/*
 * Collator comparators that order IconTextItem objects by their getDate strings: sortByDiaryUp
 * passes its arguments reversed for descending order, while sortByDiaryDown sorts ascending.
 */
package com.brisatec.simplediary;

import java.text.Collator;
import java.util.Comparator;

public class Compare {

    public static final Comparator<IconTextItem> sortByDiaryUp = new Comparator<IconTextItem>() {
        // Each comparator keeps its own default-locale Collator.
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(IconTextItem iconTextItem, IconTextItem t1) {
            return sCollator.compare(t1.getDate(), iconTextItem.getDate());
        }
    };

    public static final Comparator<IconTextItem> sortByDiaryDown = new Comparator<IconTextItem>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(IconTextItem iconTextItem, IconTextItem t1) {
            return sCollator.compare(iconTextItem.getDate(), t1.getDate());
        }
    };
}
