/*
 * Null-tolerant list helpers: an emptiness check that treats null as empty, and a string joiner.
 */
package app.util;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<? extends Object> list){
		return ((null==list)||list.isEmpty());
	}

	/**
	 * ["a","b"] with "," gives "a,b"; a null or empty list gives "", and a null element appears as
	 * "null".
	 */
	public static String join(List<String> set, String seperate){
		StringBuilder sb=new StringBuilder();
		if(!ListUtils.isEmpty(set)){
			String object;
			for(int i=0;i<set.size();i++){
				object=set.get(i);
				if(i!=0){
					sb.append(seperate);
				}
				sb.append(object);
			}
		}
		return sb.toString();
	}
}
