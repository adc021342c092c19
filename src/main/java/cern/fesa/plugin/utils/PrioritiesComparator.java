/*
 * Orders DOM elements by an integer read from one named attribute, for use with sorting calls.
 * REAL sorts by that value from high to low, and a missing or non-numeric value counts as 1. ORDER
 * sorts from low to high, and such a value counts as 9999999, so those elements go last.
 */
package cern.fesa.plugin.utils;

import java.util.Comparator;

import org.w3c.dom.Element;

public class PrioritiesComparator implements Comparator<Element> {

	// enumeration type to sort
	public enum TypePriority{
		REAL,
		ORDER
	};
	
	private String attribute;
	private TypePriority type;
	
	public PrioritiesComparator(String attribute, TypePriority type){
		this.attribute = attribute;
		this.type = type;
	}
	
	@Override
	public int compare(Element element1, Element element2) {
		switch(type){
		case REAL:{
			Integer prio1;
			try{//if the attribute isn't defined, the default value will be 1
				prio1 = Integer.valueOf(element1.getAttribute(attribute));
			}catch(Exception e){
				prio1 = 1;
			}
			
			Integer prio2;
			try{
				prio2 = Integer.valueOf(element2.getAttribute(attribute));
			}catch(Exception e){
				prio2 = 1;
			}
				
			// The reversed test gives descending order: with prio1=3 and prio2=5 this returns 1,
			// so the element holding 5 comes first.
			if(prio2 < prio1)
				return -1;
			if(prio2 > prio1)
				return 1;

			return 0;
		}
		case ORDER:{
			Integer prio1;
			try{//if the attribute isn't defined, the default value will be 9999999
				prio1 = Integer.valueOf(element1.getAttribute(attribute));
			}catch(Exception e){
				prio1 = 9999999;
			}
			
			Integer prio2;
			try{
				prio2 = Integer.valueOf(element2.getAttribute(attribute));
			}catch(Exception e){
				prio2 = 9999999;
			}
				
			if(prio1 < prio2)
				return -1;
			if(prio1 > prio2)
				return 1;

			return 0;
		}
		default:return 0;
		}
	}

	
}
