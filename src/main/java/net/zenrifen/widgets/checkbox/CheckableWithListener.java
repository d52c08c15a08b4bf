/*
 * Marks a widget that accepts a listener for checked-state changes.
 */
package net.zenrifen.widgets.checkbox;

public interface CheckableWithListener {	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener);	
}
