package app.ads;

import java.util.Comparator;

public class TimeComparator implements Comparator {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		String a = (String)lhs;
		String b = (String)rhs;
		if(a.equals("start")) a = "00:00:00";
		if(b.equals("start")) b = "00:00:00";
		return a.compareTo(b);
	}

	public TimeComparator(AdsPlayerView adsPlayerView) {
	}
}
