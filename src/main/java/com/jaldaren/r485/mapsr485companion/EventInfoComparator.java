/*
 * Orders EventInfo objects by ascending start time, comparing the boxed Long millis values.
 */
package com.jaldaren.r485.mapsr485companion;

import java.util.Comparator;

public class EventInfoComparator implements Comparator<EventInfo> {
    @Override
    public int compare(EventInfo bb1, EventInfo bb2) {
        return bb1.gettimeInMiliseconds().compareTo(bb2.gettimeInMiliseconds());
    }
}
