/*
 * Orders alarm entries by comparing the decimal strings of their ALARM_DATA_ORA values, character
 * by character, with String.compareTo.
 */
package mxb.projects.utils;

import java.util.Comparator;

import mxb.projects.wsagenda.SveglieAttiveData;

public class SveglieAttiveComparator implements Comparator<SveglieAttiveData> {
	 
    @Override 
    public int compare(SveglieAttiveData o1, SveglieAttiveData o2) {
        String pl1 = Long.toString(o1.ALARM_DATA_ORA);
        String pl2 = Long.toString(o2.ALARM_DATA_ORA);
        return pl1.compareTo(pl2);
    }

}
