package com.brareno.ui.widget;

/**
 * A row with a title and a button whose text follows a state, such as an SNS connection.
 */
public interface PPStatusButtonItem {

	String getTitle();

	boolean isSelected();

	String getButtonText();
}
